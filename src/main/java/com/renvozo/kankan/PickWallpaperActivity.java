package com.renvozo.kankan;

/**
 * 选择将图片设置为壁纸的页面.
 */
public class PickWallpaperActivity extends WallpaperActivity {

}
