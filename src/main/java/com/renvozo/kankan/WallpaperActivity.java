package com.renvozo.kankan;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.InputStream;

/**
 * 设置壁纸：在图库中选择并剪切一张图片（剪切大小取壁纸的大小），再把它设为壁纸。
 */
public class WallpaperActivity extends MTBaseActivity {
	private static final int PHOTO_PICKED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restart the picker is already open and its result comes back here.
		if (savedInstanceState != null) {
			return;
		}
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		int width = wallpaperManager.getDesiredMinimumWidth();
		int height = wallpaperManager.getDesiredMinimumHeight();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setClass(this, GalleryPickerActivity.class);
		intent.setType("image/*");
		intent.putExtra("setWallpaper", true);
		// The crop is the wallpaper's desired size.
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		startActivityForResult(intent, PHOTO_PICKED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_PICKED && resultCode == RESULT_OK) {
			try {
				if (data != null) {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					Bitmap bitmap = data.getParcelableExtra("data");
					// The picture comes back inline, or as the uri of the saved file (in the data
					// or, from the crop screen, in the action).
					Uri uri = data.getData();
					if (uri == null && data.getAction() != null) {
						uri = Uri.parse(data.getAction());
					}
					// An inline bitmap is used before a uri.
					if (bitmap != null) {
						wallpaperManager.setBitmap(bitmap);
					} else if (uri != null) {
						InputStream in = getContentResolver().openInputStream(uri);
						try {
							wallpaperManager.setStream(in);
						} finally {
							// The stream is closed even when setStream fails.
							in.close();
						}
					}
				}
				// Also OK when no data came back.
				setResult(RESULT_OK);
			} catch (Exception e) {
				// On any failure the error is only logged, and RESULT_OK is not set.
				DebugLog.logException(e);
			}
		}
		// Finishes in every case, including when the picker was cancelled.
		finish();
	}
}
