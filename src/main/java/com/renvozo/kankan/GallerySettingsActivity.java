/*
 * Builds the settings screen from an XML preference resource when the activity is created;
 * PreferenceActivity stores each change itself.
 */
package com.renvozo.kankan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 设置界面：图库和幻灯片的选项，以及隐藏项的管理。选项保存在默认的 SharedPreferences 中，
 * ImageGalleryActivity 和 ViewImageActivity 从那里读取。
 */
public class GallerySettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, which sets up the preference manager this call needs.
		addPreferencesFromResource(R.xml.gallery_preferences);
	}
}
