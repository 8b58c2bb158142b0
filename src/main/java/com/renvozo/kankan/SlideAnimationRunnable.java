/*
 * Shows one slideshow frame, posted by DelayedSlideLoader once its image has loaded, and does
 * nothing once mode is 1, so a stopped slideshow drops pending frames. Otherwise it swaps two
 * touch views with matching in and out animations and records and caches the new current item. It
 * then either ends the run or asks for the next slide.
 */
package com.renvozo.kankan;

import android.view.View;
import android.view.animation.Animation;

final class SlideAnimationRunnable implements Runnable {
    final DelayedSlideLoader owner;
	private final RotatedBitmap image;
    private final int position;
    private final boolean instant;
	
	SlideAnimationRunnable(DelayedSlideLoader delayedslideloader, RotatedBitmap loadresult, int i, boolean flag) {
        owner = delayedslideloader;
        image = loadresult;
        position = i;
        instant = flag;
    }
	
	public final void run() {
        if(owner.activity.mode == 1)
            return;
        // visibleTouchViews is used as a ring: the view at touchCount is outgoing and the next
        // one, wrapping to 0, is incoming. With two views, touchCount 0 shows view 1 and leaves
        // touchCount at 1; the next frame shows view 0.
        ImageViewTouch imageviewtouch = owner.activity.visibleTouchViews[owner.activity.touchCount];
        owner.activity.touchCount = 1 + owner.activity.touchCount;
        if(owner.activity.touchCount == owner.activity.visibleTouchViews.length)
            owner.activity.touchCount = 0;
        ImageViewTouch imageviewtouch1 = owner.activity.visibleTouchViews[owner.activity.touchCount];
        imageviewtouch1.setVisibility(View.VISIBLE);
        imageviewtouch1.setRotatedBitmap(image, true);
        imageviewtouch1.bringToFront();
        if(ImageManager.isVideo(owner.activity.imageList.get(position)))
            owner.activity.videoOverlay.setVisibility(View.VISIBLE);
        else
            owner.activity.videoOverlay.setVisibility(View.INVISIBLE);
        int i;
        // A transitionType of -1 picks a random animation each frame; any other value is used
        // directly. The same index selects the out animation, so slideOutAnims needs at least as
        // many entries as slideInAnims.
        if(owner.activity.transitionType == -1)
            i = owner.activity.random.nextInt(owner.activity.slideInAnims.length);
        else
            i = owner.activity.transitionType;
        imageviewtouch1.startAnimation(owner.activity.slideInAnims[i]);
        imageviewtouch1.setVisibility(View.VISIBLE);
        Animation animation = owner.activity.slideOutAnims[i];
        imageviewtouch.setVisibility(View.INVISIBLE);
        imageviewtouch.startAnimation(animation);
        owner.activity.currentIndex = position;
        owner.activity.bitmapCache.put(owner.activity.currentIndex, image.getBitmap());
        // Reaching lastPosition ends a non-repeating run with mode 1 and a fresh label, while a
        // repeating run reshuffles first when shuffle is set. The first slide, passed as instant,
        // never stops here.
        if(owner.activity.currentIndex == owner.activity.lastPosition && !instant)
           if(!owner.activity.repeat) {
                owner.activity.setMode(1);
                owner.activity.positionText.setText((new StringBuilder(String.valueOf(owner.activity.currentIndex + 1))).append("/").append(owner.activity.imageList.size()).toString());
                return;
            } else if(owner.activity.shuffle)
                owner.activity.shuffleOrder();
        // The next index wraps, so with five items index 4 is followed by 0, delayed by
        // slideshowInterval.
        ViewImageActivity.loadSlide(owner.activity, (1 + owner.activity.currentIndex) % owner.activity.imageList.size(), owner.activity.slideshowInterval, false);
    }
}
