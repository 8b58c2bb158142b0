package com.renvozo.kankan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.kankan.tools.ThumbnailDatabase;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * 查看图片：一个文件夹的图片逐张显示，左右滑动翻页，可缩放、播放 GIF 和幻灯片，底栏可美化、删除、
 * 旋转、设为和查看详情。Started with the picture's uri as data and its "filepath" (from the
 * grid), or with "slideshow", "filedir" and "selectIndex" for a slideshow of a folder. It returns
 * change, mcurrent, isRotated and itemPos.
 */
public class ViewImageActivity extends MTBaseActivity implements View.OnClickListener {
    /**
     * Set while the viewer's delete confirmation is open.
     */
    static boolean confirmationPending = false;
    /**
     * Load order of a slide: only the slide itself.
     */
    static final int[] lockArray = {0};
    /**
     * Load order of a page: the page, then the next one and the previous one.
     */
    static final int[] rotationSigns = {0, 1, -1};

    // Hide the bars this long after the last touch
    private static final long HIDE_CONTROLS_DELAY = 5000L;

    boolean paused = true;
    /**
     * Set while the page is zoomed by a double tap; see ImageGestureListener.
     */
    boolean doubleTapZoomed = false;
    boolean zoomed = false;
    boolean controlsVisible = true;
    boolean menuShowing = false;
    boolean shareRequested = false;
    boolean isContentUri = false;
    boolean changed = false;
    boolean repeat = false;
    boolean shuffle = false;
    boolean inputBlocked = false;

    int currentIndex = 0;
    int itemPos = -1;
    /**
     * 1 shows the pages, 2 runs the slideshow.
     */
    int mode = 1;
    int lastPosition = 0;
    int touchCount = 0;
    int transitionType = 0;
    int pendingRotation;
    int rotationState;
    long slideshowInterval = 3000L;

    /**
     * The pictures of the folder; the same list as album.items.
     */
    ArrayList<MediaFile> imageList = new ArrayList<MediaFile>();
    MediaBucket album;
    ScrollLayout pager;
    TextView positionText;
    View videoOverlay;
    PopupWindow popupWindow;
    /**
     * uiHandler takes the loader results, the hide timer and title updates. Page changes go
     * through handler so that cancelChange can drop them by what.
     */
    final LoadListener uiHandler = new LoadListener();
    final Handler handler = new Handler();
    /**
     * The page views before (0), at (1) and after (2) the current page.
     */
    final ImageViewTouch[] touchViews = new ImageViewTouch[3];
    /**
     * The two slideshow views, shown in turn.
     */
    final ImageViewTouch[] visibleTouchViews = new ImageViewTouch[2];
    final BitmapCache bitmapCache = new BitmapCache();
    ThumbnailDatabase thumbnailDb;
    GestureDetector gestureDetector;
    ImageTouchListener imageTouchListener;
    Runnable menuTask;
    Runnable deleteAction;
    Runnable slideshowTask;
    Runnable delayedTask;
    final Random random = new Random();
    Animation[] slideInAnims;
    Animation[] slideOutAnims;

    private ImageLoader imageLoader;
    // Slide number -> position, while a shuffled slideshow runs
    private int[] shuffleList;
    private View topBar;
    private View bottomBar;
    private View slideShowPanel;
    private View normalPanel;

    /**
     * A single instance, so removeCallbacks can find the pending hide.
     */
    private final Runnable hideControlsTask = new Runnable() {
        public void run() {
            hideControls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewimage);
        thumbnailDb = ThumbnailDatabase.getInstance(this);
        loadImageList();
        // Finishing before the views are looked up leaves pager null; onStart and onResume test
        // for that.
        if (imageList.isEmpty()) {
            finish();
            return;
        }

        pager = (ScrollLayout) findViewById(R.id.myScorllLayout);
        positionText = (TextView) findViewById(R.id.imagename);
        videoOverlay = findViewById(R.id.videoButton);
        topBar = findViewById(R.id.action_icon_panel);
        bottomBar = findViewById(R.id.action_icon_panel2);
        slideShowPanel = findViewById(R.id.slideShowContainer);
        normalPanel = findViewById(R.id.abs);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.head_share).setOnClickListener(this);
        findViewById(R.id.bottom_retouch).setOnClickListener(this);
        findViewById(R.id.bottom_slide).setOnClickListener(this);
        findViewById(R.id.bottom_shanchu).setOnClickListener(this);
        findViewById(R.id.bottom_more).setOnClickListener(this);

        slideInAnims = new Animation[] {
                AnimationUtils.loadAnimation(this, R.anim.transition_in),
                AnimationUtils.loadAnimation(this, R.anim.slide_in),
                AnimationUtils.loadAnimation(this, R.anim.slide_in_vertical)};
        slideOutAnims = new Animation[] {
                AnimationUtils.loadAnimation(this, R.anim.transition_out),
                AnimationUtils.loadAnimation(this, R.anim.slide_out),
                AnimationUtils.loadAnimation(this, R.anim.slide_out_vertical)};

        gestureDetector = new GestureDetector(this, new ImageGestureListener(this));
        imageTouchListener = new ImageTouchListener(this);
        pager.setOnTouchListener(imageTouchListener);
        ImageTouchForwarder forwarder = new ImageTouchForwarder(this);
        visibleTouchViews[0] = (ImageViewTouch) findViewById(R.id.image1_slideShow);
        visibleTouchViews[1] = (ImageViewTouch) findViewById(R.id.image2_slideShow);
        for (int i = 0; i < visibleTouchViews.length; i++) {
            visibleTouchViews[i].setOnTouchListener(forwarder);
            visibleTouchViews[i].setRecycler(bitmapCache);
        }

        // Deleting: the file goes with album.deleteItem in DeletePageRunnable
        deleteAction = new Runnable() {
            public void run() {
                confirmationPending = false;
                changed = true;
                new DeletePageRunnable(ViewImageActivity.this).run();
            }
        };
        // The same runnable is handed to MenuActions as the task to run after an action.
        menuTask = deleteAction;
        slideshowTask = new PageViewsRefresher(this);
        delayedTask = new CurrentPageRefresher(this);

        // One page per picture; PageViewsRefresher and CurrentPageRefresher fill in the pages
        // around the current one
        for (int i = 0; i < imageList.size(); i++) {
            pager.addView(new View(this));
        }
        pager.setOnScreenChangeListener(new PageSelectedListener(this));
        // needsRealign makes the pager scroll to currentItem again once it can.
        pager.currentItem = currentIndex;
        pager.needsRealign = true;

        if (getIntent().getBooleanExtra("slideshow", false)) {
            // The mode is set before onStart, so onStart loads a slide instead of positioning the
            // pages.
            setMode(2);
            lastPosition = currentIndex;
        }
    }

    /**
     * Builds imageList from the folder of "filepath", or of "filedir" for a slideshow, and finds
     * the current picture. A content uri without a file is shown alone.
     */
    private void loadImageList() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String folder = null;
        String path = null;
        boolean slideshow = intent.getBooleanExtra("slideshow", false);
        if (extras != null) {
            itemPos = extras.getInt("itemPos", -1);
            path = extras.getString("filepath");
            if (slideshow) {
                folder = extras.getString("filedir");
                // A negative index becomes 0. One past the end is clamped below.
                currentIndex = Math.max(0, extras.getInt("selectIndex", 0));
            }
        }
        Uri uri = intent.getData();
        if (path == null && folder == null && uri != null) {
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                // Looked up through the resolver; this may give null, which leads to the uri-only
                // case below.
                path = ShareIntents.queryPath(getContentResolver(), uri);
            }
        }
        if (folder == null && path != null) {
            // getParent is null for a bare name, which leaves the folder unknown.
            folder = new File(path).getParent();
        }
        if (folder != null) {
            ArrayList buckets = new ImageScanner().parseFolders(jniScan.ScanPictures(folder),
                    getContentResolver());
            if (buckets != null) {
                // Only the first bucket of the scan is used.
                album = (MediaBucket) buckets.get(0);
            }
        }
        if (album == null && uri != null && path == null) {
            // Only the uri: MediaFile decodes a "content" path through the resolver
            isContentUri = true;
            MediaFile file = new MediaFile(getContentResolver());
            file.path = uri.toString();
            ArrayList<MediaFile> single = new ArrayList<MediaFile>();
            single.add(file);
            album = new MediaBucket(null, 0L, single);
        }
        if (album == null) {
            return;
        }
        imageList = album.items;
        if (path != null && !slideshow) {
            // A negative index, such as for a path not in the folder, falls back to the first
            // picture.
            currentIndex = Math.max(0, album.indexOfPath(path));
        }
        // With an empty list this gives -1, but onCreate finishes on an empty list.
        if (currentIndex >= imageList.size()) {
            currentIndex = imageList.size() - 1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pager == null) {
            return;
        }
        // A new loader on every start, because onStop shuts the old one down and drops it.
        imageLoader = new ImageLoader(getContentResolver());
        if (mode == 2) {
            loadSlide(this, currentIndex, 0L, true);
        } else {
            pager.setPosition(currentIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pager != null && mode == 1) {
            uiHandler.post(new ViewImageTitleUpdater(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // A hide posted before the pause is dropped.
        uiHandler.removeCallbacks(hideControlsTask);
        if (menuShowing) {
            // The popup is closed while the activity is still showing.
            popupWindow.dismiss();
            menuShowing = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (imageLoader != null) {
            // With imageLoader null, loadSlide and createPageView load nothing while stopped.
            imageLoader.cancel();
            imageLoader.shutdown();
            imageLoader = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < touchViews.length; i++) {
            if (touchViews[i] != null) {
                touchViews[i].stopGif();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page width changes, so the pager scrolls to the current page again
        if (pager != null) {
            pager.needsRealign = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(R.string.slide_show).setOnMenuItemClickListener(new MenuCurrentPageListener(this));
        menu.add(R.string.camerasettings).setOnMenuItemClickListener(
                new OpenSettingsMenuListener(this));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before super, whose back handling finishes the activity.
            setResult(RESULT_OK, buildResult());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The effects screen (121) hands on "back to the albums" from its saving screen; it
        // goes on up
        if (requestCode == 121 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("backAlbums", false)) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // Any other return refreshes the page text.
        uiHandler.post(new RefreshPageTextRunnable(this));
    }

    public void onClick(View view) {
        // Any click restarts the wait before the bars hide.
        scheduleHideControls();
        switch (view.getId()) {
            case R.id.back:
                setResult(RESULT_OK, buildResult());
                finish();
                break;
            case R.id.head_share:
                // SaveImageRunnable clears shareRequested when it is done
                if (!shareRequested) {
                    // The flag is set before the thread starts, so a second tap during saving does
                    // nothing.
                    shareRequested = true;
                    new Thread(new SaveImageRunnable(this)).start();
                }
                break;
            case R.id.bottom_retouch:
                MenuActions.performAction(2, this, uiHandler, menuTask,
                        new LoadCurrentPageCallback(this), this,
                        imageList.get(currentIndex).path, null);
                break;
            case R.id.bottom_slide:
                setMode(2);
                lastPosition = currentIndex;
                loadSlide(this, currentIndex, 0L, true);
                break;
            case R.id.bottom_shanchu:
                // deleteAction clears this again when the delete is confirmed.
                confirmationPending = true;
                MenuActions.show(this, deleteAction);
                break;
            case R.id.bottom_more:
                if (menuShowing) {
                    popupWindow.dismiss();
                    menuShowing = false;
                } else {
                    showPopupMenu();
                }
                break;
            default:
                break;
        }
    }

    private void showPopupMenu() {
        View content = getLayoutInflater().inflate(R.layout.popwindow, null);
        ToolbarClickListener listener = new ToolbarClickListener(this);
        content.findViewById(R.id.popeditbt).setOnClickListener(listener);
        content.findViewById(R.id.poprotatebt).setOnClickListener(listener);
        content.findViewById(R.id.popsetasbt).setOnClickListener(listener);
        content.findViewById(R.id.popdetailsbt).setOnClickListener(listener);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(bottomBar, Gravity.BOTTOM | Gravity.RIGHT, 0,
                bottomBar.getHeight());
        menuShowing = true;
    }

    private Intent buildResult() {
        Intent intent = new Intent();
        intent.putExtra("change", changed);
        intent.putExtra("mcurrent", currentIndex);
        intent.putExtra("isRotated", ImageGalleryActivity.rotated);
        intent.putExtra("itemPos", itemPos);
        return intent;
    }

    /**
     * Whether the viewer was opened to pick a picture; then the centre key returns it.
     */
    final boolean isPickMode() {
        String action = getIntent().getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
    }

    /**
     * Switches between the pages (1) and the slideshow (2). The slideshow takes its interval,
     * transition, repeat and shuffle from the settings.
     */
    final void setMode(int newMode) {
        // Calling with the current mode does nothing, so changeImage can call setMode(1) every
        // time.
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        Window window = getWindow();
        if (newMode == 2) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The settings hold numbers as strings; readInt parses them and falls back on a bad
            // value.
            slideshowInterval = readInt(prefs, "pref_gallery_slideshow_interval_key", 3000);
            transitionType = readInt(prefs, "pref_gallery_slideshow_transition_key", 0);
            // Three animations are loaded, so a setting of 3 or more becomes -1.
            if (transitionType >= slideInAnims.length) {
                transitionType = -1;
            }
            repeat = prefs.getBoolean("pref_gallery_slideshow_repeat_key", false);
            shuffle = prefs.getBoolean("pref_gallery_slideshow_shuffle_key", false);
            hideControls();
            inputBlocked = true;
            normalPanel.setVisibility(View.GONE);
            slideShowPanel.setVisibility(View.VISIBLE);
            // The screen stays on and fullscreen only while the slideshow runs; leaving it clears
            // both.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (imageLoader != null) {
                // Drops queued slide loads, so a late slide does not appear after the slideshow
                // ends.
                imageLoader.cancel();
            }
            slideShowPanel.setVisibility(View.GONE);
            normalPanel.setVisibility(View.VISIBLE);
            videoOverlay.setVisibility(View.INVISIBLE);
            for (int i = 0; i < visibleTouchViews.length; i++) {
                visibleTouchViews[i].clear();
            }
            inputBlocked = false;
            if (shuffleList != null) {
                // Back from slide numbers to positions; the cache was filled by slide number
                currentIndex = shuffleList[currentIndex];
                shuffleList = null;
                bitmapCache.recycleAll();
            }
            restoreNormalView();
        }
    }

    private static int readInt(SharedPreferences prefs, String key, int defaultValue) {
        try {
            // For example "5000" gives 5000, and "" or "abc" gives the default.
            return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Shows the pages at the current picture again after a slideshow.
     */
    void restoreNormalView() {
        if (mode == 1 && !imageList.isEmpty()) {
            pager.setPosition(currentIndex);
        }
    }

    final void showControls() {
        // The bars exist only in the pages mode.
        if (mode != 1) {
            return;
        }
        controlsVisible = true;
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        scheduleHideControls();
    }

    final void hideControls() {
        controlsVisible = false;
        uiHandler.removeCallbacks(hideControlsTask);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (menuShowing) {
            popupWindow.dismiss();
            menuShowing = false;
        }
    }

    /**
     * Restarts the wait after which the bars hide.
     */
    final void scheduleHideControls() {
        uiHandler.removeCallbacks(hideControlsTask);
        if (controlsVisible) {
            // The hide is only scheduled while the bars show; otherwise the pending one is just
            // removed.
            uiHandler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY);
        }
    }

    /**
     * A new random order of the slides.
     */
    final void shuffleOrder() {
        int count = imageList.size();
        shuffleList = new int[count];
        for (int i = 0; i < count; i++) {
            shuffleList[i] = i;
        }
        // Swaps each slot with a random one at or below it (Fisher–Yates), so every order is
        // equally likely. With 0 or 1 pictures the list is left as is.
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = shuffleList[i];
            shuffleList[i] = shuffleList[j];
            shuffleList[j] = swap;
        }
    }

    /**
     * Drops a page change that is still queued under what.
     */
    final void cancelChange(int what) {
        handler.removeMessages(what);
    }

    /**
     * Goes to the picture at position, queued under what so that cancelChange can drop it.
     */
    final void changeImage(final int position, boolean showControls, int what) {
        // Leaving a slideshow first turns a shuffled slide number back into a position.
        setMode(1);
        if (showControls) {
            showControls();
        }
        // The runnable becomes the message's callback; what tags it for removeMessages.
        Message message = Message.obtain(handler, new Runnable() {
            public void run() {
                pager.setPosition(position);
            }
        });
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Makes the page view for position in the given slot of touchViews: the cached preview at
     * once, the GIF animation, and for the current page (slot 1) the loading of the full picture
     * and the neighbours' previews.
     */
    final View createPageView(int position, int slot) {
        View page = getLayoutInflater().inflate(R.layout.viewimage1, null);
        ImageViewTouch view = (ImageViewTouch) page.findViewById(R.id.adapterimage);
        view.setRecycler(bitmapCache);
        // The view that held this slot leaves the pager now
        if (touchViews[slot] != null) {
            touchViews[slot].stopGif();
        }
        touchViews[slot] = view;
        MediaFile file = imageList.get(position);
        // Lower-cased first, so ".GIF" counts too.
        boolean gif = file.path.toLowerCase().endsWith(".gif");
        if (gif) {
            // A GIF page draws its frames itself (ImageViewTouch.onDraw), with no still under
            // them: an empty cache entry keeps the loader from decoding one
            if (!bitmapCache.contains(position)) {
                bitmapCache.put(position, null);
            }
            // With no stream, the GIF page stays without a picture.
            InputStream input = file.openStream();
            if (input != null) {
                view.loadGif(input);
            }
        } else if (bitmapCache.contains(position)) {
            // The cached preview shows at once; the full picture comes from the loader.
            view.setRotatedBitmap(new RotatedBitmap(bitmapCache.getBitmap(position),
                    file.getRotation()), true);
        }
        if (slot == 1) {
            // Once in the pager, the current page takes the keys (ImageViewTouch.onKeyDown)
            final View focus = view;
            uiHandler.post(new Runnable() {
                public void run() {
                    focus.requestFocus();
                }
            });
            // No loader while stopped: the page shows only the cached preview.
            if (imageLoader != null) {
                imageLoader.load(position, new PreloadBitmapLoader(this, !gif, slot), album,
                        uiHandler);
            }
        }
        return page;
    }

    /**
     * Loads the slide at position (a slide number while shuffled) and shows it delay ms from now.
     */
    static void loadSlide(ViewImageActivity activity, int position, long delay, boolean first) {
        // A new order each time a slideshow starts.
        if (first && activity.shuffle) {
            activity.shuffleOrder();
        }
        // No loader while stopped; onStart starts the slideshow again
        if (activity.imageLoader == null || activity.mode != 2 || activity.imageList.isEmpty()) {
            return;
        }
        // While shuffled, position is a slide number and shuffleList gives the picture's position.
        int index = activity.shuffleList != null ? activity.shuffleList[position] : position;
        // The show time is fixed now, before loading starts.
        activity.imageLoader.load(index, new DelayedSlideLoader(activity,
                System.currentTimeMillis() + delay, position, first), activity.album,
                activity.uiHandler);
    }

    /**
     * After an action on the current picture: the folder counts as changed and the page is made
     * again, so it shows the new rotation.
     */
    static void refreshAfterChange(ViewImageActivity activity) {
        activity.changed = true;
        // Posted, not run now, so the current handler call finishes first.
        activity.handler.post(activity.delayedTask);
    }

    /**
     * Asks which way to rotate the current picture.
     */
    static void showRotateDialog(ViewImageActivity activity) {
        CharSequence[] items = {activity.getString(R.string.rotate_left),
                activity.getString(R.string.rotate_right)};
        new AlertDialog.Builder(activity).setTitle(R.string.rotate)
                .setItems(items, new ShareDialogClickListener(activity)).show();
    }
}
