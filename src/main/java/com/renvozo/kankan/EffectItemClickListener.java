/*
 * Handles taps on EffectActivity's grid of effects by reading and replacing the activity's fields
 * directly. Positions 0 to 8 each rebuild workBitmap from sourceBitmap, mark the tapped cell in
 * the adapter and push the result to effectView as a RotatedBitmap. Position 9 offers sharing
 * through one explicit external activity, using a PopupWindow whose visibility is tracked by
 * sharePopupShown. Any exception inside a tap is printed and dropped.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;

final class EffectItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The activity whose bitmaps, adapter, popup and views every tap reads and replaces; the
	 * listener keeps no state of its own.
	 */
	final EffectActivity activity;

    EffectItemClickListener(EffectActivity par) {
    	activity = par;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The whole dispatch sits in one try block, so a failure partway through a tap, for
        // example while copying or processing the bitmap, leaves any fields already changed in
        // place, such as a new workBitmap copy.
        try{
	    	// Every effect tap starts from a new mutable ARGB_8888 copy of sourceBitmap, so effects never
	    	// stack. The previous copy is recycled first to free its pixels.
	    	if (position >= 0 && position <= 8) {
	    		if (activity.workBitmap != null && !activity.workBitmap.isRecycled()) {
	    			activity.workBitmap.recycle();
	    		}
	    		// The copy is made only for effect positions; share and unmatched positions keep
	    		// the displayed bitmap.
	    		activity.workBitmap = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    	}
	    	
	        // Positions 0 to 8 all follow the same order: close the share popup, select the cell,
	        // then display the fresh copy, processed by one ImageStyleProcessor method for
	        // positions 1 to 8.
	        switch (position) {
	        case 0:
	        	// Choosing a style closes an open share popup and clears sharePopupShown, so it reflects
	        	// the popup state.
	        	if (activity.sharePopupShown) {
	    	    	activity.popupWindow.dismiss();
	    	    	activity.sharePopupShown = false;
	    	    } 
	        	// setSelectedIndex followed by notifyDataSetInvalidated makes the grid redraw so
	        	// the highlight moves to the tapped cell. Position 0 applies no processing, so the
	        	// copy is shown with currentItem's rotation applied at display time.
	        	activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();	        	
	        	//无效果
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, activity.currentItem.getRotation()), false);
	        	break;
	        case 9://分享
	        	// The share intent sends imageUri as a JPEG stream to one explicit component, so
	        	// the package query below decides between the share popup and the download prompt.
	        	Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_STREAM, activity.imageUri);
				intent.setType("image/jpeg");
				intent.setClassName("com.mt.mtxx.mtxx", "com.renvozo.mtxx.img.IMGMainActivity");
				List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
				// An empty query result means no installed activity matches that component, so
				// downloadDialog is shown instead of the popup.
				if(list.isEmpty()){
					activity.downloadDialog.show();
				} else {
					// sharePopupShown toggles the popup, so a second tap on share closes it.
					if (activity.sharePopupShown) {
				    	activity.popupWindow.dismiss();
				    	activity.sharePopupShown = false;
				    } else {
				    	activity.sharePopupShown = true;
				    	// A new content view is inflated on each opening; a new PopupWindow wraps
				    	// it only when no popup exists yet or the old one is no longer showing.
				    	View viewContent = LayoutInflater.from(activity).inflate(R.layout.share_content_view, null);
					    if (activity.popupWindow == null) {
					    	activity.popupWindow = new PopupWindow(viewContent);
					    	activity.popupWindow.showAtLocation(activity.gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					    } else if (!activity.popupWindow.isShowing()) {
					    	activity.popupWindow = new PopupWindow(viewContent);
					    	activity.popupWindow.showAtLocation(activity.gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					    }
					    // Moves the popup to x = grid width minus popup width and y = grid height;
					    // for example, a 720 px wide grid and a 200 px popup give x = 520.
					    activity.popupWindow.update(activity.gridView.getWidth() - activity.popupWindow.getWidth(), activity.gridView.getHeight(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					    
				    	// Both share buttons in the inflated view are made visible and routed to
				    	// the activity's clickListener.
				    	int[] arrayOfInt = new int[2];
				    	arrayOfInt[0] = R.id.share_xx_beauty;
				    	arrayOfInt[1] = R.id.share_mt_beauty;
				    	int i = arrayOfInt.length;
				    	for (int j = 0; j < i; j++) {
				    		View v = viewContent.findViewById(arrayOfInt[j]);
				    		v.setVisibility(View.VISIBLE);
				    		v.setOnClickListener(activity.clickListener);
				    	}
				    }
				}
	        	break;
	        case 1://FP风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//FP风格
	        	activity.workBitmap = ImageStyleProcessor.applyFpStyle(activity.workBitmap, activity.baseContext, activity.currentItem.getRotation());
	        	// The processor received workBitmap and the rotation, and its return value
	        	// replaced workBitmap, so it is shown with rotation 0; only position 0 leaves
	        	// rotation to display time.
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 2://moloHDR风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
			    //moloHDR风格
	        	activity.workBitmap = ImageStyleProcessor.applyLomoHdrStyle(activity.workBitmap, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 3://卡通风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();  
	        	//卡通风格
	        	activity.workBitmap = ImageStyleProcessor.applyCartoonStyle(activity.workBitmap, activity.baseContext, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 4://胶片风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//胶片风格
	        	activity.workBitmap = ImageStyleProcessor.applyFilmStyle(activity.workBitmap, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 5://优雅风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//优雅风格
	        	activity.workBitmap = ImageStyleProcessor.applyElegantStyle(activity.workBitmap, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 6://红亮风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//红亮风格
	        	activity.workBitmap = ImageStyleProcessor.applyLomoBrightRedStyle(activity.workBitmap, activity.baseContext, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 7://魔幻风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//魔幻风格
	        	activity.workBitmap = ImageStyleProcessor.applyLomoC(activity.workBitmap, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        case 8://黑白风格
	        	if (activity.sharePopupShown) {
			    	activity.popupWindow.dismiss();
			    	activity.sharePopupShown = false;
			    } 
				activity.adapter.setSelectedIndex(position);
	        	activity.adapter.notifyDataSetInvalidated();
	        	//黑白风格
	        	activity.workBitmap = ImageStyleProcessor.applyGrayStyle(activity.workBitmap, activity.currentItem.getRotation());
	        	activity.effectView.setRotatedBitmap(new RotatedBitmap(activity.workBitmap, 0), false);
				break;
	        default:
	        	break;
	    	}
        }catch (Exception e) {
    		// Printing and swallowing here keeps a failed effect from propagating out of the click
    		// callback.
    		e.printStackTrace();
    	}
    }
}
