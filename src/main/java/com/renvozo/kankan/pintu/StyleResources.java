/*
 * Reads groups of string-array resources into ArrayLists of String arrays, one loader per
 * category, each in a fixed order, and reports the length of one entry. Entries are positional, so
 * callers pick a group by its list index. The style and pattern loaders return null when a
 * resource is not found, so their callers must handle null. The frame and border loaders let
 * Resources.NotFoundException reach the caller.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.content.res.Resources;

import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;

import java.util.ArrayList;

/**
 * 获取样式资源信息
 */
public final class StyleResources {
    /**
     * 获取样式资源数量
     * 
     * @param tabID - the id of tabID
     * @param resarray - the resarray.
     * @return the number of style resources, -1 if resarray is null
     */
    public static int getStringArraySize(int tabID, ArrayList resarray) {
        // Returns -1 only for a null list. An index outside the list throws
        // IndexOutOfBoundsException, and an entry that is not a String array throws
        // ClassCastException.
        int orientation = -1;
        if (null == resarray) {
            DebugLog.markSegment();
        } else {
            orientation = ((String[]) resarray.get(tabID)).length;
        }
        return orientation;
    }

    /**
     * 获取pintu资源信息<br>
     * 
     * @param context Context
     * @return 字符串数组列表，出错时为null
     */
    public static ArrayList loadStyleCategories(Context context) {
        ArrayList list = null;
        try {
            list = new ArrayList();
            // Index 0 holds PinTu and index 1 holds PinTu2.
            list.add(context.getResources().getStringArray(R.array.PinTu));
            list.add(context.getResources().getStringArray(R.array.PinTu2));
            // 列表为空时记录日志
            if (0 == list.size()) {
                DebugLog.markSegment();
            }
        } catch (Resources.NotFoundException e) {
            DebugLog.logException(e);
            // When a resource is not found, the partly filled list is dropped and null is
            // returned.
            list = null;
        }
        return list;
    }

    /**
     * 获取样式资源信息<br>
     * 
     * @param context Context
     * @return 字符串数组列表，出错时为null
     */
    public static ArrayList loadPatternCategories(Context context) {
        ArrayList list = null;
        try {
            list = new ArrayList();
            // Indexes 0 to 3 hold Pattern1_1 to Pattern1_4, indexes 4 to 7 hold Pattern2_1 to
            // Pattern2_4, index 8 holds Pattern3 and index 9 holds Pattern4.
            list.add(context.getResources().getStringArray(R.array.Pattern1_1));
            list.add(context.getResources().getStringArray(R.array.Pattern1_2));
            list.add(context.getResources().getStringArray(R.array.Pattern1_3));
            list.add(context.getResources().getStringArray(R.array.Pattern1_4));
            list.add(context.getResources().getStringArray(R.array.Pattern2_1));
            list.add(context.getResources().getStringArray(R.array.Pattern2_2));
            list.add(context.getResources().getStringArray(R.array.Pattern2_3));
            list.add(context.getResources().getStringArray(R.array.Pattern2_4));
            list.add(context.getResources().getStringArray(R.array.Pattern3));
            list.add(context.getResources().getStringArray(R.array.Pattern4));
            // 列表为空时记录日志
            if (0 == list.size()) {
                DebugLog.markSegment();
            }
        } catch (Resources.NotFoundException e) {
            DebugLog.logException(e);
            // As in loadStyleCategories, one resource that is not found makes the whole result
            // null.
            list = null;
        }
        return list;
    }

    /**
     * 获取样式资源信息<br>
     * 
     * @param context Context
     * @return 字符串数组列表
     */
    public static ArrayList loadFrameCategories(Context context) {
        ArrayList list = null;
        list = new ArrayList();
        // There is no catch here, so a resource that is not found throws
        // Resources.NotFoundException to the caller. Indexes 0 to 3 hold Frame1_1 to Frame1_4,
        // indexes 4 and 5 hold Frame2_1 and Frame2_2, index 6 holds Frame3 and index 7 holds
        // Frame4.
        list.add(context.getResources().getStringArray(R.array.Frame1_1));
        list.add(context.getResources().getStringArray(R.array.Frame1_2));
        list.add(context.getResources().getStringArray(R.array.Frame1_3));
        list.add(context.getResources().getStringArray(R.array.Frame1_4));
        list.add(context.getResources().getStringArray(R.array.Frame2_1));
        list.add(context.getResources().getStringArray(R.array.Frame2_2));
        list.add(context.getResources().getStringArray(R.array.Frame3));
        list.add(context.getResources().getStringArray(R.array.Frame4));
        return list;
    }

    /**
     * 获取样式资源信息<br>
     * 
     * @param context Context
     * @return 字符串数组列表
     */
    public static ArrayList loadBorderCategories(Context context) {
        ArrayList list = null;
        list = new ArrayList();
        // Index 0 holds Border1 through index 13 holding Border14. As with frames, a resource that
        // is not found throws to the caller instead of giving null.
        list.add(context.getResources().getStringArray(R.array.Border1));
        list.add(context.getResources().getStringArray(R.array.Border2));
        list.add(context.getResources().getStringArray(R.array.Border3));
        list.add(context.getResources().getStringArray(R.array.Border4));
        list.add(context.getResources().getStringArray(R.array.Border5));
        list.add(context.getResources().getStringArray(R.array.Border6));
        list.add(context.getResources().getStringArray(R.array.Border7));
        list.add(context.getResources().getStringArray(R.array.Border8));
        list.add(context.getResources().getStringArray(R.array.Border9));
        list.add(context.getResources().getStringArray(R.array.Border10));
        list.add(context.getResources().getStringArray(R.array.Border11));
        list.add(context.getResources().getStringArray(R.array.Border12));
        list.add(context.getResources().getStringArray(R.array.Border13));
        list.add(context.getResources().getStringArray(R.array.Border14));
        return list;
    }
}
