/*
 * An ImageViewTouchBase subclass that adds only the two standard view constructors, so it can be
 * created in code or from a layout.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.util.AttributeSet;

public class EffectView extends ImageViewTouchBase
{
  public EffectView(Context paramContext)
  {
    super(paramContext);
  }

  public EffectView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
}
