/*
 * Stores one PNG-encoded picture per widget id in a SQLite table: setPhoto compresses a bitmap and
 * replaces that id's row, getPhoto reads the blob back and decodes it, and deletePhoto removes the
 * row.
 */
package com.renvozo.kankan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 相框小部件的图片库：每个 appWidgetId 一行，图片以 PNG 保存。
 */
final class PhotoWidgetDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "photo_widget.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_PHOTOS = "photos";

	PhotoWidgetDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key on appWidgetId is what lets replace in setPhoto overwrite the old row
		// instead of adding a second one.
		db.execSQL("CREATE TABLE " + TABLE_PHOTOS + " (appWidgetId INTEGER PRIMARY KEY, photoBlob BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored pictures are lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
		onCreate(db);
	}

	/** 保存小部件的图片，已有的图片被替换 */
	final void setPhoto(int appWidgetId, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored and the stored picture keeps full
		// detail.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues values = new ContentValues();
		values.put("appWidgetId", appWidgetId);
		values.put("photoBlob", out.toByteArray());
		getWritableDatabase().replace(TABLE_PHOTOS, null, values);
	}

	/** 小部件的图片，没有保存过时为 null */
	final Bitmap getPhoto(int appWidgetId) {
		Bitmap bitmap = null;
		Cursor cursor = getReadableDatabase().query(TABLE_PHOTOS, new String[] { "photoBlob" },
				"appWidgetId=?", new String[] { String.valueOf(appWidgetId) }, null, null, null);
		try {
			// Only the first row is read; with the primary key there is at most one.
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		} finally {
			cursor.close();
		}
		return bitmap;
	}

	/** 删除小部件的图片 */
	final void deletePhoto(int appWidgetId) {
		getWritableDatabase().delete(TABLE_PHOTOS, "appWidgetId=?",
				new String[] { String.valueOf(appWidgetId) });
	}
}
