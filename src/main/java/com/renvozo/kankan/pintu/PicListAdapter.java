/*
 * Feeds a list or grid view with one ImageView per joint picture. The count comes from the static
 * JointActivity.jointPicPaths. Each view gets its bitmap from
 * activity.jointRenderer.loadPiece(position), and that bitmap is also stored as a weak reference
 * in activity.bitmapRefs at the same index.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.DebugLog;

import java.lang.ref.WeakReference;

/** 用于图片列表处理的Adapter*/
public final class PicListAdapter extends BaseAdapter {
    private final Context context;
    final JointActivity activity;

    private PicListAdapter(JointActivity paramJointActivity, Context paramContext) {
        activity = paramJointActivity;
        context = paramContext;
    }

    /**
     * The byte argument is ignored; it only picks this package-visible constructor, which passes
     * on to the private one.
     */
    PicListAdapter(JointActivity paramJointActivity, Context paramContext, byte ignored) {
        this(paramJointActivity, paramContext);
    }

    /** 返回图片集合中图片的数量*/
    @Override
    public final int getCount() {
        return JointActivity.jointPicPaths.size();
    }

    /** 返回position本身*/
    @Override
    public final Object getItem(int position) {
        // The item and the id are both the position itself, so callers index into jointPicPaths on
        // their own.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DebugLog.trace();
        String str = "PicList " + JointActivity.jointPicPaths.size();
        DebugLog.trace();
        ImageView imageView = null;
        // A recycled view is reused; a new ImageView is made only when none is given.
        if (convertView == null) {
            imageView = new ImageView(activity);
        } else {
            imageView = (ImageView)convertView;
        }
        Bitmap bitmap = activity.jointRenderer.loadPiece(position);
        imageView.setImageBitmap(bitmap);
        // bitmapRefs must have at least getCount() slots, or this throws. The weak reference lets
        // the array find the bitmap without keeping it alive.
        activity.bitmapRefs[position] = new WeakReference(bitmap);
        return imageView;
    }

}
