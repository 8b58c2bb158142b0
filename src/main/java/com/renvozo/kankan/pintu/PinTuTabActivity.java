/*
 * Hosts three child activities, template, freedom and joint, in a TabHost. It restores the last
 * tab from the "editType" preferences key "tabID" and colours that tab's title white. The three
 * indicator views are published in static fields so other code can hide or show them through the
 * static helpers. It also resets the PuzzleState ready flags. When request 121 returns OK with the
 * "backAlbums" extra set, it passes that result to its own caller and finishes.
 */
package com.renvozo.kankan.pintu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvozo.kankan.R;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

import java.lang.ref.WeakReference;

public class PinTuTabActivity extends MTTabActivity {
    TabHost tabHost;

    int selectedTab = 0;
    public static View templateIndicator;
    public static View freedomIndicator;
    public static View jointIndicator;
    /**
     * tabCount is 2, so tabTitleViews gets 3 slots: index 0 template, 1 freedom, 2 joint.
     */
    private final int tabCount = 2;
    TextView[] tabTitleViews;
    /**
     * Build.VERSION.SDK is a string, parsed to int here.
     */
    private final int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    private int tabId;
    /**
     * Static so other classes can write the "editType" preferences; it is created in onCreate and
     * not committed here.
     */
    public static SharedPreferences.Editor editor;
    public static int currentTab;
    /**
     * Shared by all three indicators and loaded in onCreate.
     */
    private static Animation indicatorAnimation;

    public PinTuTabActivity() {
        tabTitleViews = new TextView[tabCount + 1];
    }

    /**
     * These static helpers use views assigned in onCreate, so they need onCreate to have run
     * first.
     */
    public static void hideIndicators() {
        freedomIndicator.setVisibility(View.INVISIBLE);
        templateIndicator.setVisibility(View.INVISIBLE);
        jointIndicator.setVisibility(View.INVISIBLE);
    }

    public static boolean isIndicatorVisible() {
        // Only the freedom indicator is checked; hideIndicators and showIndicators always switch
        // all three together.
        return freedomIndicator.getVisibility() == View.VISIBLE;
    }

    public static void showIndicators() {
        freedomIndicator.startAnimation(indicatorAnimation);
        templateIndicator.startAnimation(indicatorAnimation);
        jointIndicator.startAnimation(indicatorAnimation);
        freedomIndicator.setVisibility(View.VISIBLE);
        templateIndicator.setVisibility(View.VISIBLE);
        jointIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        switch (requestCode) {
            case 121: {
                // Both checks must pass, RESULT_OK and backAlbums true; otherwise the tab host
                // stays open.
                if (resultCode == RESULT_OK) {
                    if (data.getExtras().getBoolean("backAlbums", false)) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Activity被创建时调用方法
     * @param savedInstanceState 如果Activity再创建不再重新加载；否则，将会加载过去的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_host);
        System.gc();
        // finish() only schedules the close, so the rest of onCreate still runs and builds the
        // tabs.
        if (ShareState.scaleFactor == 0) {
            finish();
        }
        DebugLog.traceEnd();
        SharedPreferences appPreferences = getSharedPreferences("editType", MODE_PRIVATE);
        editor = appPreferences.edit();
        // The saved tab position is stored in ShareState.collageTabIndex and later passed to
        // setCurrentTab, so it must stay within 0 to 2.
        ShareState.collageTabIndex = appPreferences.getInt("tabID", 0);
        // The one saved value sets tabId, the static currentTab and the first selected tab.
        tabId = ShareState.collageTabIndex;
        currentTab = tabId;
        /*
         * 标签栏区域 begin
         */
        tabHost = getTabHost();
        // 添加一个自由拼图选择列表 begin

        freedomIndicator = View.inflate(this, R.layout.tab_view, null);
        ImageView iv = (ImageView)freedomIndicator.findViewById(R.id.tab_item_icon);
        iv.setBackgroundResource(R.drawable.icon_freedom_puzzle_bg);
        tabTitleViews[1] = (TextView)freedomIndicator
                .findViewById(R.id.tab_item_title);
        tabTitleViews[1].setText("自由拼图");
        // 添加一个自由拼图 end

        // 添加一个模板拼图选择列表 begin
        templateIndicator = View.inflate(this, R.layout.tab_view, null);
        iv = (ImageView)templateIndicator.findViewById(R.id.tab_item_icon);
        iv.setBackgroundResource(R.drawable.icon_model_puzzle_bg);
        tabTitleViews[0] = (TextView)templateIndicator
                .findViewById(R.id.tab_item_title);
        tabTitleViews[0].setText("模板拼图");
        // 添加一个模板拼图 end

        // 添加一个拼接图选择列表 begin
        jointIndicator = View.inflate(this, R.layout.tab_view, null);
        iv = (ImageView)jointIndicator.findViewById(R.id.tab_item_icon);
        iv.setBackgroundResource(R.drawable.icon_pic_splice_bg);
        tabTitleViews[2] = (TextView)jointIndicator
                .findViewById(R.id.tab_item_title);
        tabTitleViews[2].setText("图片拼接");
        // 添加一个图片拼接 end
        /*
         * 标签栏区域 end
         */

        // 先加入"模板"的TabSpec begin
        Intent intentTemplate = new Intent();
        intentTemplate.setClass(this, TemplateActivity.class);
        TabHost.TabSpec spec = tabHost.newTabSpec("模板拼图");
        spec.setIndicator(templateIndicator);
        spec.setContent(intentTemplate);
        tabHost.addTab(spec);
        // 先加入"模板"的TabSpec end

        // 添加自由拼图的TabSpec begin
        Intent intentFreedom = new Intent();
        intentFreedom.setClass(this, FreedomActivity.class);
        spec = tabHost.newTabSpec("自由拼图");
        spec.setIndicator(freedomIndicator);
        spec.setContent(intentFreedom);
        tabHost.addTab(spec);
        // 添加自由拼图的TabSpec end

        // 添加图片拼接的TabSpec begin
        Intent intentJoint = new Intent();
        intentJoint.setClass(this, JointActivity.class);
        spec = tabHost.newTabSpec("图片拼接");
        spec.setIndicator(jointIndicator);
        spec.setContent(intentJoint);
        tabHost.addTab(spec);
        // 添加图片拼接的TabSpec end

        // 设置默认选中的选项卡
        tabHost.setCurrentTab(ShareState.collageTabIndex);
        // Only the first tab's title is coloured here; later changes go to TabChangeListener.
        tabTitleViews[tabHost.getCurrentTab()].setTextColor(Color.WHITE);

        // The listener gets this activity so it can reach tabHost and tabTitleViews.
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        // The ready flags start false each time the tab host is created.
        PuzzleState.freedomReady = false;
        PuzzleState.templateReady = false;
        PuzzleState.jointReady = false;
        indicatorAnimation = AnimationUtils.loadAnimation(PinTuTabActivity.this,
                R.anim.closetabmenu);
        DebugLog.traceEnd();
        // Weak reference so a static holder does not keep this activity alive; CrashHandler
        // finishes it before the process exits.
        ShareState.secondPreviewRef = new WeakReference(this);
    }
}
