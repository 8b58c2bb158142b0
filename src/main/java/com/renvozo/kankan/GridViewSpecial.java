/*
 * A scrollable, custom-drawn thumbnail grid over a MediaBucket, with a selection highlight, D-pad
 * navigation, touch gestures and a fast-scroll overlay. Callers set the album, cell provider,
 * selection listener and cell drawer, then call startRendering. onLayout then picks a PixelSizes
 * entry, computes columns, margin, rows and scroll range, pre-renders three highlight bitmaps and
 * builds the GridRenderer. Once ready is set, drawing, key and touch handling proceed. Scroll
 * changes are clamped and passed to the selection listener and the overlay, and reset tears down
 * the renderer and any pending long press.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;

class GridViewSpecial extends View
{
  MediaBucket album;
  public int itemCount;
  private int columns;
  private ItemDrawer cellDrawer = null;
  private ProgressListener cellProvider;
  /**
   * Two sizes chosen in initLayouts from the screen's pixel count; layoutIndex picks the one
   * onLayout uses.
   */
  private PixelSizes[] itemLayouts;
  private int layoutIndex = 1;
  public boolean ready = false;
  private int rowCount;
  private int rowHeight;
  /**
   * In this code left is the cell width, top the cell height, right the gap between cells, and
   * bottom the left margin that onLayout writes into the shared PixelSizes to centre the columns.
   */
  private PixelSizes currentLayout;
  private GridRenderer gridRenderer;
  public Canvas canvas;
  private int selectedIndex = -1;
  /**
   * Bit 1 is set while a finger is down and bit 2 while the D-pad centre is held; any set bit
   * selects highlight bitmap 1 instead of 2.
   */
  int touchState = 0;
  /**
   * Largest scroll offset, computed in onLayout; when the content is shorter than the view it is
   * negative, and scrollTo then pins the offset at 0.
   */
  public int scrollRange;
  /**
   * Set by startRendering and cleared by reset; onLayout builds a renderer only while it is true.
   */
  private boolean layoutPending = false;
  public Scroller scroller = null;
  private final Runnable redrawRunnable = new GridInvalidateRunnable(this);

  public GridViewSpecial(Context context, AttributeSet paramAttributeSet)
  {
    super(context, paramAttributeSet);
    this.context = context;
    this.gestureDetector = new GestureDetector(context, new GridGestureListener(this, (byte)0));
    setFocusableInTouchMode(true);
    initLayouts();
    this.overlay = new FastScrollHelper(context, this);
  }

  /**
   * Multiplies by density and truncates, so 5 at density 1.5 gives 7.
   */
  public static int dpToPx(int paramInt, DisplayMetrics paramDisplayMetrics)
  {
    return (int)(paramDisplayMetrics.density * paramInt);
  }

  /**
   * With gap 5, rowHeight 90, scrollY 200 and height 400, the first row is (200-5)/90 = 2 and the
   * end is (594)/90+1 = 7, exclusive, before both are clamped to rowCount.
   */
  private void updateVisibleCells() {
    int i = (getScrollY() - this.currentLayout.right) / this.rowHeight;
    int j = (getScrollY() + getHeight() - this.currentLayout.right - 1) / this.rowHeight + 1;

    int l = Math.max(Math.min(i, this.rowCount - 1), 0);
    int k = Math.max(Math.min(j, this.rowCount), 0);

    this.gridRenderer.setVisibleRows(l, k);
  }

  /**
   * With 4 columns, index 6 is row 1, column 2; width is cell width plus gap and height is cell
   * height plus gap.
   */
  private Rect getCellRect(int paramInt)
  {
    int i = paramInt / this.columns;
    int j = paramInt - i * this.columns;

    PixelSizes localThumbnail = this.currentLayout;

    int l = localThumbnail.bottom + j * (localThumbnail.left + localThumbnail.right);
    int k = i * this.rowHeight;
    Rect localRect = new Rect(l, k, l + localThumbnail.left + localThumbnail.right, k + localThumbnail.top + localThumbnail.right);

    return localRect;
  }

  /**
   * With margin 10, cell 80, gap 5 and 4 columns, a touch at (200,100) unscrolled gives column
   * 190/85 = 2 and row 95/85 = 1, so position 6; the column is capped at columns-1.
   */
  final int getPositionAt(float paramFloat1, float paramFloat2)
  {
    PixelSizes localCellRect = this.currentLayout;
    int i = localCellRect.right;
    int j = localCellRect.bottom;
    int k = localCellRect.top + i;
    int l = (int)paramFloat2;
    int i1 = getScrollY();

    return Math.min(this.columns - 1, ((int)paramFloat1 - j) / (i + localCellRect.left)) + (l + i1 - i) / k * this.columns;
  }

  /**
   * Cell sizes are chosen by the display's width times height: three products have fixed pairs and
   * every other size uses 77 and 102.
   */
  public final void initLayouts()
  {
    Activity localActivity = (Activity)getContext();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    WindowManager localWindowManager = localActivity.getWindowManager();
    Display localDisplay = localWindowManager.getDefaultDisplay();
    localDisplay.getMetrics(localDisplayMetrics);
    if(localDisplayMetrics.widthPixels*localDisplayMetrics.heightPixels == 518400){
    	this.itemLayouts = new PixelSizes[] { new PixelSizes(85, 85, 5, localDisplayMetrics), new PixelSizes(115, 115, 8, localDisplayMetrics) };
    	
    }else
    	if(localDisplayMetrics.widthPixels*localDisplayMetrics.heightPixels == 921600 || localDisplayMetrics.widthPixels*localDisplayMetrics.heightPixels == 852480){
    	this.itemLayouts = new PixelSizes[] { new PixelSizes(84, 84, 5, localDisplayMetrics), new PixelSizes(112, 112, 5, localDisplayMetrics) };
    	}
    else
    	this.itemLayouts = new PixelSizes[] { new PixelSizes(77, 77, 3, localDisplayMetrics), new PixelSizes(102, 102, 5, localDisplayMetrics) };
    // In ImageGalleryActivity.pinTuMode, extraRows adds one row of scroll room below the last
    // items.
    if(ImageGalleryActivity.pinTuMode){
    	this.extraRows = 1;
    }

  }

  /**
   * With scrollRange 1000, a fraction of 0.25 scrolls to 250.
   */
  public final void scrollToFraction(float paramFloat)
  {
    scrollTo(0, Math.round(this.scrollRange * paramFloat));
  }

  /**
   * requestLayout is needed because onLayout is where currentLayout is swapped.
   */
  public final void setLayoutIndex(int paramInt)
  {
    if (this.layoutIndex != paramInt) {
      this.layoutIndex = paramInt;
      requestLayout();
    }
  }

  /**
   * A null folder is ignored and the old album and count stay; a new count takes effect at the
   * next onLayout.
   */
  public final void setAlbum(MediaBucket folder)
  {
    if (folder != null) {
      this.album = folder;
      this.itemCount = folder.getCount();
    }
  }

  public final void setCellDrawer(ItemDrawer cellDrawer) {
    this.cellDrawer = cellDrawer;
  }

  public final void setSelectionListener(SeekListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public final void setCellProvider(ProgressListener provider) {
    this.cellProvider = provider;
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final void setCurrentCell(int currentCell) {
    if (currentCell != -1)
      this.gridRenderer.invalidateItem(currentCell);
  }

  /**
   * Nothing renders until the following layout pass, which creates the renderer only if an album
   * is also set.
   */
  public final void startRendering()
  {
    ShareIntents.ensure(this.cellProvider != null);
    ShareIntents.ensure(this.selectionListener != null);
    ShareIntents.ensure(this.cellDrawer != null);

    this.layoutPending = true;
    requestLayout();
  }

  /**
   * The index is clamped to itemCount-1, so an empty album yields -1 and no highlight. A cell
   * below or above the visible area starts a 200 ms Scroller animation that brings its edge into
   * view.
   */
  public final void selectPosition(int selectedPosition) {
    if (this.selectedIndex != selectedPosition) {
      this.selectedIndex = Math.min(selectedPosition, this.itemCount - 1);
      if (this.selectedIndex != -1) {
        Rect localRect = getCellRect(this.selectedIndex);
        int j = getScrollY();
        int i = getHeight() + j;
        if (localRect.bottom > i)
         {
          this.scroller = new Scroller(getContext());
          this.scroller.startScroll(getScrollX(), getScrollY(), 0, localRect.bottom - getHeight() - getScrollY(), 200);
          computeScroll();
        }
        else if (localRect.top < j)
        {
          this.scroller = new Scroller(getContext());
          this.scroller.startScroll(getScrollX(), getScrollY(), 0, localRect.top - getScrollY(), 200);
          computeScroll();
        }
      }
      invalidate();
    }
  }

  /**
   * Each frame moves to the scroller's current y and invalidates until computeScrollOffset reports
   * the end, then drops the scroller.
   */
  public void computeScroll()
  {
    if (this.scroller != null) {
      boolean hasOffset = this.scroller.computeScrollOffset();
      scrollTo(0, this.scroller.getCurrY());
      if (hasOffset)
        invalidate();
      else
        this.scroller = null;
    } else {
      super.computeScroll();
    }
  }

  /**
   * Adds the view height, so the scrollbar's range is scrollRange plus one screen.
   */
  protected int computeVerticalScrollRange()
  {
    return this.scrollRange + getHeight();
  }

  /**
   * layoutPending is cleared, so startRendering must be called again before the grid renders.
   */
  public final void reset() {
    this.handler.removeCallbacks(this.longPressRunnable);
    this.scroller = null;
    if (this.gridRenderer != null) {
      this.gridRenderer.release();
      this.gridRenderer = null;
    }
    this.layoutPending = false;
    this.selectedIndex = -1;
  }

  /**
   * The argument is an item index; the view scrolls to the top of that item's row.
   */
  public final void scrollToRow(int row) {
    Rect rect = getCellRect(row);
    scrollTo(0, rect.top);
  }

  /**
   * Scrolls by the least amount that shows the whole cell, without animation.
   */
  public final void ensureVisible(int position) {
    Rect rect = getCellRect(position);
    int i = getScrollY();
    int j = getScrollY() + getHeight();
    if (rect.bottom > j)
      scrollTo(0, rect.bottom - getHeight());
    else if (rect.top < i)
      scrollTo(0, rect.top);
  }

  protected void onConfigurationChanged(Configuration newConfig)
  {
    this.overlay.setState(0);

    super.onConfigurationChanged(newConfig);
  }

  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // Nothing is drawn until onLayout has built a renderer and set ready.
    if ((this.ready) && (this.gridRenderer != null)) {
      this.canvas = canvas;

      GridRenderer localGridRenderer = this.gridRenderer;
      int j = getHeight();
      int k = getScrollY();

      localGridRenderer.draw(canvas, j, k);

      if (this.cellDrawer.isEnabled()) {
        // Uses the same visible rows as updateVisibleCells; items are drawn left to right and wrap
        // after columns items, so 4 columns over rows 2 to 5 draws items 8 up to min(20,
        // itemCount).
        int l = (getScrollY() - this.currentLayout.right) / this.rowHeight;
        int i1 = (getScrollY() + getHeight() - this.currentLayout.right - 1) / this.rowHeight + 1;

        int i2 = Math.max(Math.min(l, this.rowCount - 1), 0);
        int k1 = Math.max(Math.min(i1, this.rowCount), 0);

        int n = i2 * this.columns;
        int i3 = Math.min(k1 * this.columns, this.itemCount);

        int m = this.currentLayout.bottom + 0;

        int i4 = this.currentLayout.right + i2 * this.rowHeight + 0;
        for (int i5 = 0; n < i3; ++n)
        {
          MediaFile paramMediaFile = this.album.getItem(n);

          this.cellDrawer.drawItem(canvas, paramMediaFile, m, i4, this.currentLayout.left, this.currentLayout.top);

          ++i5;
          if (i5 == this.columns)
          {
            i5 = 0;
            i4 += this.rowHeight;

            m = this.currentLayout.bottom + 0;
          } else {
            m = this.currentLayout.left + this.currentLayout.right + m;
          }
        }
      }
      if (this.selectedIndex != -1) {
        int j1 = this.selectedIndex / this.columns;
        int i3 = this.selectedIndex - j1 * this.columns;

        PixelSizes paramInt = this.currentLayout;

        int i4 = paramInt.bottom + i3 * (paramInt.left + paramInt.right) + 0;
        int i5 = j1 * this.rowHeight + paramInt.right + 0;
        // A held press draws bitmap 1 and the idle state draws bitmap 2; bitmap 0 goes to the
        // renderer as the plain cell background.
        int i6 = this.touchState != 0 ? 1 : 2;
        canvas.drawBitmap(this.highlightBitmaps[i6], i4, i5, null);
      }

      updateVisibleCells();

      // The canvas is shifted by scrollY so the overlay stays fixed to the view, then restored
      // with the saved count.
      if (this.overlay != null) {
        int n = getScrollY();
        if (n != 0) {
          int saveCount = canvas.save();
          canvas.translate(0.0F, n);
          this.overlay.draw(canvas);
          canvas.restoreToCount(saveCount);
        } else {
          this.overlay.draw(canvas); }
      }
    }
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    if (!this.ready)
      bool = false;
    else {
      // With a selection, arrows move it but stop at row and grid edges, and centre sets bit 2 and
      // schedules the long-press runnable.
      int i = this.selectedIndex;
      if (i != -1) {
        switch (paramInt) {
        default:
          return super.onKeyDown(paramInt, paramKeyEvent);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          if ((i != this.itemCount - 1) && (i % this.columns < this.columns - 1)) ++i;
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          if ((i > 0) && (i % this.columns != 0)) --i;
          break;
        case KeyEvent.KEYCODE_DPAD_UP:
          if (i >= this.columns) i -= this.columns;
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          i = Math.min(this.itemCount - 1, i + this.columns);
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
          if (paramKeyEvent.getRepeatCount() == 0) {
            this.touchState |= 2;
            this.handler.postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
          }
          break;
        }
      }
      else {
        switch (paramInt) {
        default:
          return super.onKeyDown(paramInt, paramKeyEvent);
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // Without a selection, any arrow picks the first item of the top row, or of the next row
          // if that row is cut off above scrollY.
          int j = (getScrollY() - this.currentLayout.right) / this.rowHeight * this.columns;

          if (getCellRect(j).top < getScrollY()) j += this.columns;
          i = Math.min(this.itemCount - 1, j);
        }
      }
      selectPosition(i);

      bool = true;
    }

    return bool;
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    if (!this.ready)
      bool = false;
    else {
      switch (paramInt) {
      default:
        bool = super.onKeyUp(paramInt, paramKeyEvent);
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        // Adding -3 with AND clears only bit 2; the pending long press is cancelled and
        // selectedIndex is reported to the listener.
        this.touchState &= -3;
        invalidate();
        this.handler.removeCallbacks(this.longPressRunnable);
        selectionListener.setPosition(this.selectedIndex);
        bool = true;
      }
    }
    return bool;
  }

  public void onLayout(boolean a, int l, int t, int r, int b)
  {
    super.onLayout(a, l, t, r, b);
    this.currentLayout = this.itemLayouts[this.layoutIndex];

    int viewWidth = r - l;
    // With width 480, cell 102 and gap 5, columns = 378/107+1 = 4 and the margin is (480-15-408)/2
    // = 28.
    this.columns = ((viewWidth - this.currentLayout.left) / (this.currentLayout.left + this.currentLayout.right) + 1);
    this.currentLayout.bottom = ((viewWidth - (this.columns - 1) * this.currentLayout.right - this.columns * this.currentLayout.left) / 2);
    // Rounds up, so 10 items in 4 columns need 3 rows.
    this.rowCount = ((this.itemCount + this.columns - 1) / this.columns);
    this.rowHeight = (this.currentLayout.right + this.currentLayout.top);
    this.scrollRange = (this.currentLayout.right + (this.rowCount + this.extraRows) * this.rowHeight - (b - t));

    final int w = this.currentLayout.left;
    final int h = this.currentLayout.top;

    // The three highlight bitmaps are redrawn on every layout: index 0 plain, 1 pressed, focused
    // and selected, 2 focused and selected.
    for (int i = 0; i < this.highlightBitmaps.length; ++i) {
      this.highlightBitmaps[i] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    Drawable cellBackground = getResources().getDrawable(R.drawable.cell_background);
    cellBackground.setBounds(0, 0, w, h);
    Canvas renderCanvas = new Canvas();
    renderCanvas.setBitmap(this.highlightBitmaps[0]);
    cellBackground.setState(View.EMPTY_STATE_SET);
    cellBackground.draw(renderCanvas);

    renderCanvas.setBitmap(this.highlightBitmaps[1]);
    cellBackground.setState(PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
    cellBackground.draw(renderCanvas);

    renderCanvas.setBitmap(this.highlightBitmaps[2]);
    cellBackground.setState(ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
    cellBackground.draw(renderCanvas);

    // The old renderer is released on every layout pass before a new one may be built.
    if (this.gridRenderer != null) {
      this.gridRenderer.release();
    }
    // A renderer exists and ready becomes true only when rendering has started and an album and a
    // cell provider are set.
    if (this.layoutPending && (this.album != null) && (this.cellProvider != null)) {
      this.gridRenderer = new GridRenderer(this.handler, this.redrawRunnable, this.album, this.cellProvider, this.cellDrawer, this.currentLayout, this.columns, viewWidth, this.highlightBitmaps[0]);
      this.selectionListener.reset();
      updateVisibleCells();
      this.ready = true;
    }
  }

  protected void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    boolean bool;
    if (!this.ready)
      bool = false;
    else {
      // Touches on the overlay thumb go to the overlay first; any event it does not consume
      // updates bit 1 and reaches the gesture detector.
      if ((this.overlay == null) || (!this.overlay.hitsThumb(event.getX(), event.getY())) || (!this.overlay.onTouchEvent(event))) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
          this.touchState &= -2;
          if (!this.overlay.hitsThumb(event.getX(), event.getY())) {
            invalidate();
          }
          break;
        case MotionEvent.ACTION_DOWN:
          this.touchState |= 1;
          if (!this.overlay.hitsThumb(event.getX(), event.getY())) {
            invalidate();
          }

          break;
        }

        this.gestureDetector.onTouchEvent(event);
      }

      bool = true;
    }

    return bool;
  }

  public void scrollBy(int x, int y)
  {
    scrollTo(getScrollX() + x, getScrollY() + y);
  }

  public void scrollTo(int x, int y)
  {
    // Clamps y to the range 0 to scrollRange.
    y = Math.max(0, Math.min(this.scrollRange, y));

    if (this.currentLayout != null) {
      // These updates run before super.scrollTo, so getScrollY here still returns the offset from
      // before this call.
      this.selectionListener.setScale((float) getScrollY() / this.scrollRange);
      // The overlay gets the approximate first visible item as scrollY*columns/rowHeight, the
      // visible item count and the total.
      this.overlay.onPageScrolled(getScrollY() * this.columns / this.rowHeight, (float) getHeight() * this.columns / this.rowHeight, this.itemCount);
    }

    super.scrollTo(x, y);
  }

  private final Handler handler = new Handler();
  SeekListener selectionListener = null;
  Context context;
  private GestureDetector gestureDetector;
  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
  private int extraRows = 0;
  public Bitmap[] highlightBitmaps = new Bitmap[3];
  private final Runnable longPressRunnable = new GridContextMenuRunnable(this);

  FastScrollHelper overlay;
}
