/*
 * An ImageView that draws a state-aware frame and an optional badge in its bottom-right corner on
 * top of its image. The constructor picks the frame once from ShareState's display size. The frame
 * follows the view's drawable state. onDraw sizes both drawables whenever bounds has been emptied
 * by a size change or a new badge.
 */
package com.renvozo.kankan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.kankan.mtxx.ShareState;

class GalleryPickerItem extends ImageView
{
  private Drawable badge;
  private final Drawable background;
  private final Rect bounds = new Rect();

  public GalleryPickerItem(Context paramContext) {
    this(paramContext, null);
  }

  public GalleryPickerItem(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 0);
  }

  public GalleryPickerItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    // The frame depends on the product of ShareState.displayWidth and displayHeight. Two particular
    // products select list_selector_frame_2, and every other product selects frame_1.
    if ((ShareState.displayWidth * ShareState.displayHeight == 614400) || (ShareState.displayWidth * ShareState.displayHeight == 921600)){
    	background = getResources().getDrawable(R.drawable.list_selector_frame_2);
    }
    else{
        background = getResources().getDrawable(R.drawable.list_selector_frame_1);
    }
    this.background.setCallback(this);
  }

  /**
   * A negative resource id removes the badge; any other id loads it and empties bounds so the next
   * onDraw places it.
   */
  public final void setBadge(int paramInt) {
    if (paramInt >= 0) {
      this.badge = getResources().getDrawable(paramInt);
      this.bounds.setEmpty();
    } else {
      this.badge = null;
    }
  }

  /**
   * Pushing the view's state to the frame lets it show pressed or selected looks.
   */
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (this.background != null) {
      int[] arrayOfint = getDrawableState();
      this.background.setState(arrayOfint);
    }
  }

  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);

    Rect localRect = this.bounds;
    // An empty bounds works as a flag that the drawables must be laid out again; for a 100x80 view
    // and a 20x20 badge, the badge covers (80,60) to (100,80).
    if (localRect.isEmpty()) {
      int i = getWidth();
      int j = getHeight();
      localRect.set(0, 0, i, j);
      this.background.setBounds(localRect);
      if (this.badge != null) {
        this.badge.setBounds(i - this.badge.getIntrinsicWidth(), j - this.badge.getIntrinsicHeight(), i, j);
      }

    }

    // Frame and badge are drawn after super.onDraw, so they sit on top of the image.
    this.background.draw(paramCanvas);
    if (this.badge != null)
      this.badge.draw(paramCanvas);
  }

  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    this.bounds.setEmpty();
  }

  /**
   * Accepting both drawables here lets their invalidation requests redraw this view.
   */
  protected boolean verifyDrawable(Drawable paramDrawable) {
    return (super.verifyDrawable(paramDrawable)) || (paramDrawable == this.background) || (paramDrawable == this.badge);
  }
}
