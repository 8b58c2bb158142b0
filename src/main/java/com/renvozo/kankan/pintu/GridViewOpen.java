/*
 * GridView that sets the public keyHeld flag while a key is down and logs each touch event before
 * the default handling runs.
 */
package com.renvozo.kankan.pintu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewOpen extends GridView
{
	/**
	 * True between onKeyDown and onKeyUp; other code can read it to tell whether a key is pressed.
	 */
	public boolean keyHeld = false;
	public GridViewOpen(Context context, AttributeSet attrs)
	{
		// Delegates with default style 0.
		this(context, attrs, 0);
	}
		
	public GridViewOpen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyHeld = true;
		return super.onKeyDown(keyCode, event);
	}
				
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyHeld = false;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.v(">>>>>>>>>>onTouchEvent" ,  ">>>>>>>>>>onTouchEvent" );
	
		return super.onTouchEvent(event);
	}

}
