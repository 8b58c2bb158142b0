/*
 * Wraps the SQLite table tb_thumbs, whose rows each describe an image by path, modification time,
 * folder, hidden flag and an optional JPEG thumbnail blob. getInstance creates one shared instance
 * that opens the writable database once, and each call replaces the static context used to build
 * MediaFile objects. Rows are first added by insertFolders or replaceFolder, and thumbnails are
 * attached later by saveThumbnail. Folders exist only as distinct col_folder values, so getFolders
 * rebuilds MediaBucket lists from them. Multi-row writes run inside a transaction that commits
 * only when no exception escapes to the outer catch.
 */
package com.renvozo.kankan.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.kankan.MediaBucket;
import com.renvozo.kankan.MediaFile;
import com.renvozo.kankan.mtxx.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**缩略图数据库的访问接口*/
public final class ThumbnailDatabase {
	private ThumbnailDatabase2 dbHelper = null;
	public SQLiteDatabase database = null;
	private static ThumbnailDatabase instance = null;
	/**
	 * Overwritten by every getInstance call, so MediaFile objects built later use the most recent
	 * caller's ContentResolver.
	 */
	static Context context;

	private ThumbnailDatabase(Context context) {
		ThumbnailDatabase.context = context;
		if (dbHelper == null) {
			dbHelper = new ThumbnailDatabase2();
		}
		// The writable database is opened in the constructor and kept for the life of the
		// instance. A failed open has deleted the broken files, so a new helper opens afresh.
		database = dbHelper.getWritableDatabase();
		if (database == null) {
			dbHelper = new ThumbnailDatabase2();
			database = dbHelper.getWritableDatabase();
		}
	}

	public static ThumbnailDatabase getInstance(Context context) {
		ThumbnailDatabase.context = context;
		// Only the first call constructs; later calls change nothing but the stored context.
		if (instance == null) {
			instance = new ThumbnailDatabase(context);
		}
		return instance;
	}

	/**得到图片的缩略图*/
	public final Bitmap getThumbnail(String path) {
		Cursor cursor = null;
		Bitmap bmp = null;
		String sql ="SELECT col_thumb" +" FROM tb_thumbs"+
		 " WHERE col_path=?";
		try {
			// String.valueOf binds a null path as the text "null" instead of failing.
			cursor = database.rawQuery(sql, new String[] { String.valueOf(path) });
			// Only the first matching row is decoded; a row without a blob, or bytes BitmapFactory
			// cannot decode, yields null.
			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		} catch (SQLiteException e) {
			DebugLog.logLong(String.format(
					"_____________!!!exc_select[ %s ]", sql));
		}
		
		try {
			if (cursor != null) {
				// Cursors are closed on every platform SDK level.
				cursor.close();
			}
		} catch (Exception e) {
			String msg = "error:" + e;
			DebugLog.trace();
		}
		 
		return bmp;
	}

	private ArrayList queryFolders(boolean hidden) {
		Cursor cursor = null;
		ArrayList tempList = null;
		// The flag is inlined as 1 or 0, so rows whose col_hide holds any other value appear in
		// neither list.
		final String sql = 
					  "SELECT  DISTINCT col_folder"
					+ " FROM tb_thumbs"
					+ " WHERE col_hide = "
					+ ((hidden) ? 1 : 0);
		cursor = database.rawQuery(sql, null);
		tempList = new ArrayList();
		// No rows gives an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				tempList.add(path);
			}
		}

		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			String msg = "error:" + e;
			DebugLog.trace();
		}

		return tempList;
	}

	/**得到有所以图片的文件夹列表*/
	public final ArrayList getFolders(boolean hidden) {
		long start = System.currentTimeMillis();
		ArrayList ret = new ArrayList();

		ArrayList folderList = queryFolders(hidden);

		ArrayList fileList = null;
		Cursor filesOfFolder = null;
		for (Object f : folderList) {
			String folder = (String) f;
			// Descending col_modified puts the newest file first, and its time becomes the
			// bucket's date.
			filesOfFolder = database.rawQuery(
					"SELECT col_path, col_modified"
							+ "  FROM tb_thumbs"
							+ " WHERE col_folder=?"
							+ " ORDER BY col_modified DESC", new String[] { String.valueOf(folder) });
			fileList = new ArrayList();
			while (filesOfFolder != null && filesOfFolder.moveToNext()) {
				MediaFile mediaFile = new MediaFile(context.getContentResolver());
				mediaFile.path = filesOfFolder.getString(0);
				mediaFile.lastModified = filesOfFolder.getLong(1);
				fileList.add(mediaFile);
			}

			try {
				if (filesOfFolder != null) {
					filesOfFolder.close();
				}
			} catch (Exception e) {
				String msg = "error:" + e;
				DebugLog.trace();
			}

			// Folders whose query returns no rows are left out of the result.
			if (fileList.size() > 0) {
				MediaBucket bucket = new MediaBucket(folder,
						((MediaFile) fileList.get(0)).lastModified, fileList);
				// Example: "/sdcard/DCIM/Camera" gives "Camera"; a folder with no slash keeps its
				// whole path, since lastIndexOf returns -1.
				bucket.name = folder.substring(folder.lastIndexOf("/") + 1);
				ret.add(bucket);
			}
		}
		DebugLog.logLong(String.format("____________DB Gen List  [ %s ]____",
				(System.currentTimeMillis() - start)));
		return ret;
	}

	/**替换图片到某一个文件夹*/
	public final void replaceFolder(MediaBucket source) {
		ArrayList items = source.items;
		String sql;
		try {
			database.beginTransaction();
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				MediaFile mf = (MediaFile) iter.next();
				String folder = source.path;
				String image = mf.path;
				// REPLACE INTO lists only path, modified time and folder; if the table's
				// constraints make it replace an existing row, that row's thumbnail and hidden
				// flag fall back to their column defaults.
				sql = "replace into tb_thumbs(col_path,col_modified,col_folder)"
						+ " values (?, ?, ?)";
				try {
					database.execSQL(sql, new Object[] { image, mf.lastModified, folder });
				} catch (Exception e) {
					// A failed row is logged and skipped, so the transaction still commits the
					// rest.
					DebugLog.logLong(String.format(
							"_____________!!!exc_insert[ %s ]", image));
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();

		}
	}

	/**设置图片所在文件夹是否隐藏*/
	public final void setFolderHidden(String folderPath, int hide) {
		long start = System.currentTimeMillis();
		// hide is concatenated into the SQL; getFolders and hasHiddenFolders only recognise the
		// values 0 and 1.
		String sql = "update tb_thumbs"
				+ " set col_hide = " + hide
				+ " where col_folder = ?";
		database.execSQL(sql, new Object[] { folderPath });

		DebugLog.logLong(String.format("____________DB Gen List  [ %s ]____",
				(System.currentTimeMillis() - start)));
		return;
	}

	/**保存图片的缩略图*/
	public final void saveThumbnail(String path, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		String[] whereArgs = new String[] { path };
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 80; the update touches only rows already stored for the
		// path, so an image never inserted gets no thumbnail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		ContentValues values = new ContentValues();
		values.put("col_thumb", stream.toByteArray());
		database.update("tb_thumbs", values, "col_path=?", whereArgs);
	}

	/**重命名文件夹*/
	public final void renameFolder(String oldPath, String newPath) {
		String sql;
		try {
			// Only rows in the folder or its subfolders are changed, and only the leading part of
			// each path is swapped.
			sql = "UPDATE  tb_thumbs" +
					"  SET col_folder = ? || substr(col_folder, length(?) + 1)"
					+ ", col_path = ? || substr(col_path, length(?) + 1)"
					+ " WHERE col_folder = ? OR substr(col_folder, 1, length(?) + 1) = ? || '/'";
			database.beginTransaction();
			// Example with oldPath "/a/b" and newPath "/a/c": folder "/a/b/x" passes the prefix
			// test because its first five characters are "/a/b/". It becomes "/a/c" plus substr
			// from position 5, "/x", giving "/a/c/x", while "/a/bc" fails the test. The seven
			// arguments fill the placeholders in order.
			database.execSQL(sql, new Object[] { newPath, oldPath, newPath, oldPath,
					oldPath, oldPath, oldPath });

			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// An exception skips setTransactionSuccessful, so endTransaction rolls the update
			// back.
			database.endTransaction();
		}
	}

	/**删除特定的文件夹的所有图片*/
	public final void deleteFolders(ArrayList folders) {
		String sql;
		try {
			// All folders are deleted in one transaction; a failure on any of them also undoes the
			// deletes already made.
			database.beginTransaction();
			for (int i = 0; i < folders.size(); i++) {
				sql = "DELETE FROM tb_thumbs"
						+ " WHERE col_folder=?";
				database.execSQL(sql, new Object[] { (String) folders.get(i) });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
	}

	/**判断数据库是否为空*/
	public final boolean isEmpty() {
		Cursor cursor = null;
		try {
			// Returns true for a zero count and also for a null or rowless cursor or any
			// exception; false only when COUNT(*) is above zero, and finally closes the cursor on
			// every path.
			cursor = database.rawQuery("SELECT  COUNT (*) FROM tb_thumbs", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					int count = cursor.getInt(0);
					if (count <=0 ) {
						return true;
					}
				}else {
					return true;
				}
			}else {
				return true;
			}
		}catch (Exception e) {
			String msg = "error:" + e;
			DebugLog.trace();
			return true;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**判断是否含有隐藏文件夹 1含有，0不含有*/
	public final int hasHiddenFolders() {
		Cursor cursor = null;
		long start = System.currentTimeMillis();
		try {
			String sql = "select col_hide from tb_thumbs where col_hide = 1";
			cursor = database.rawQuery(sql, null);
			DebugLog.logLong(String.format(
					"____________DB Gen List  [ %s ]____",
					(System.currentTimeMillis() - start)));
		} catch (Exception e) {
			String msg = "error:" + e;
			DebugLog.trace();
		}
		
		// A null cursor from a failed query counts as no hidden folders; the query fetches every
		// hidden row only to test whether at least one exists.
		int result = (cursor == null || cursor.getCount() <= 0) ? 0 : 1;

		if (cursor != null) {
			cursor.close();
		}
		
		return result;
	}

	/**得到文件夹中最新图片的缩略图*/
	public final Bitmap getFolderThumbnail(String folder) {
		Cursor cursor = null;
		Bitmap bmp = null;
		if (folder != null) {
			// Only the newest row is read, so if it has no thumbnail yet the result is null even
			// when older images in the folder have one.
			String sql ="SELECT col_thumb" +" FROM tb_thumbs"+
			" WHERE col_folder=?"
			+ " ORDER BY col_modified DESC LIMIT 1";
			try {
				cursor = database.rawQuery(sql, new String[] { folder });
				if (cursor != null && cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						bmp = BitmapFactory.decodeByteArray(data, 0,
								data.length);
					}
				}
			} catch (SQLiteException e) {
				DebugLog.logLong(String.format(
						"_____________!!!exc_select[ %s ]", sql));
			}
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				String msg = "error:" + e;
				DebugLog.trace();
			}
			 
		}
		return bmp;
	}

	/**插入各文件夹中的所有图片*/
	public final void insertFolders(ArrayList folders) {
		
	  long start = System.currentTimeMillis();
	  try {
		  database.beginTransaction();
		  Iterator iter = folders.iterator();
		  
		  while (iter.hasNext()) {
			  MediaBucket bucket = (MediaBucket) iter.next();
			  ArrayList models = bucket.items; 
			  Iterator modelIter = models.iterator(); 
			  
			  while (modelIter.hasNext()) {
				  MediaFile image = (MediaFile) modelIter.next(); 
				  // Rows get path, modified time and folder only; the thumbnail is filled later by
				  // saveThumbnail and col_hide keeps its column default.
				  ContentValues values = new ContentValues();
		  values.put("col_path", image.path); 
		  values.put("col_modified", image.lastModified);
		  values.put("col_folder", bucket.path); try {
			  database.insert("tb_thumbs", null, values); 
		 
		  } catch (Exception e) {
			  DebugLog.logLong(String.format("_____________!!!exc_insert[ %s ]", image.path)); } }
		  }
		  database.setTransactionSuccessful(); }
	  catch (Exception e) { 
	  } 
	  finally {
		  // Per-row insert exceptions are caught inside the loop, so they do not stop the commit.
		  database.endTransaction(); 
	  }
	  DebugLog.logLong(String.format("____________insert Data [ %s ]____", (System.currentTimeMillis() - start)));
	  
	 }
	/**删除特定路径的缩略图*/
	public final void deleteThumbnail(String path) {
		String sql = "DELETE FROM tb_thumbs" + " WHERE col_path=?";
		database.execSQL(sql, new Object[] { path });
	}

	/**删除特定路径文件夹*/
	public final void deleteFolder(String folder) {
		// Matches the exact folder only, so subfolder rows stay, unlike in renameFolder.
		String sql = "DELETE FROM tb_thumbs"+ " WHERE col_folder=?";
		database.execSQL(sql, new Object[] { folder });
	}

	/**得到文件夹中仍存在的图片，并删除已不存在图片的记录*/
	public final ArrayList getExistingItems(String folder) {
		Cursor cursor = null;
		ArrayList list = null;
		if (folder != null) {
			String sql ="SELECT col_path, col_modified"+" FROM tb_thumbs"
					 + " WHERE col_folder=?";
			try {
				// Rows for files missing from disk are deleted during the scan, inside the same
				// transaction as the read.
				database.beginTransaction();
				cursor = database.rawQuery(sql, new String[] { folder });
				// Returns null when folder is null or no rows match; if every file is gone, the
				// result is an empty list.
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList();
					MediaFile item;
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						File file = new File(path);
						if (!file.exists()) {
							String sql1 = "DELETE FROM tb_thumbs" + " WHERE col_path=?";
							database.execSQL(sql1, new Object[] { path });
							continue;
						}
						item = new MediaFile(context.getContentResolver());
						item.path = path;
						item.lastModified = cursor.getLong(1);
						list.add(item);
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
			}
			try {
				// The cursor is closed only after endTransaction has run.
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				String msg = "error:" + e;
				DebugLog.trace();
			}
			 
		}
		return list;
	}
}
