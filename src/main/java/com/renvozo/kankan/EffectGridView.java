/*
 * A GridView that swallows every ACTION_MOVE event before dispatch, so dragging never reaches the
 * grid or its children while other touch actions pass through normally.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class EffectGridView extends GridView
{

  public EffectGridView(Context paramContext)
  {
    super(paramContext);
  }

  public EffectGridView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public EffectGridView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // Returning true reports the move as handled without calling super.
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
      return true;
    return super.dispatchTouchEvent(paramMotionEvent);
  }
}
