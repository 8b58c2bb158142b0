/*
 * Opens, and on first use creates, a SQLite database holding the tb_thumbs table. It is
 * thumb_kk.db in the app's external cache directory when that directory already exists, and
 * otherwise a private database opened through ThumbnailDatabase.context. getWritableDatabase
 * caches the open handle, blocks re-entry with the opening flag, and sets up the schema according
 * to the stored user version. When opening or setup fails, it deletes the entries in the cache
 * directory, removes the directory if it is then empty, and returns null.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;

public final class ThumbnailDatabase2 {
  // thumb_kk.db
  private final File file;
  private       SQLiteDatabase database   = null;
  private       boolean         opening   = false;
  private final int             version;
  private       boolean         useExternal = false;

  public ThumbnailDatabase2() {
    File path = Environment.getExternalStorageDirectory();
    File video = new File(path, "/Android/data/com.renvozo.kankan/cache");
    // useExternal is decided once, so a cache directory created later does not switch this
    // instance to external storage.
    this.useExternal = video.exists();
    this.file = new File(video, "thumb_kk.db");
    this.version = 2;
  }

  public final synchronized SQLiteDatabase getWritableDatabase() {
    // The cached handle is reused only while it is open and writable; otherwise a new one is
    // opened and replaces it.
    if (this.database != null && this.database.isOpen()
        && !this.database.isReadOnly()) {
      return this.database; //如果数据库已经“open”和“not readOnly”，返回获得的可用数据库
    }

    // Because the method is synchronized, another thread waits instead of seeing opening; the flag
    // is only seen as true again when this open re-enters itself on the same thread.
    if (this.opening) {
      throw new IllegalStateException(
          "getWritableDatabase called recursively");
    }

    boolean succeeded = false; //SQLiteDatabase象是否执行成功的标志
    SQLiteDatabase db = null; //可返回SQLiteDatabase对象
    try {
      this.opening = true;

      if (this.file == null) {
        db = SQLiteDatabase.create(null);
      } else {
        if(this.useExternal){
          db = SQLiteDatabase.openOrCreateDatabase(this.file, null);
        }else{
          db = ThumbnailDatabase.context.openOrCreateDatabase("thumb_kk.db", Context.MODE_PRIVATE, null);
        }
      }

      // Version 0 means a fresh database, where the table is created. An older version, such as 1,
      // drops and recreates the table, losing the cached thumbnails. A newer version, such as 3,
      // is only traced and then set to 2.
      int version = db.getVersion();
      if (version != this.version) {
        db.beginTransaction();
        try {
          if (version == 0) {
            db.execSQL("CREATE TABLE  IF NOT EXISTS tb_thumbs ( col_path TEXT PRIMARY KEY,col_thumb  BLOB,col_modified LONG,col_folder TEXT,col_hide INTEGER DEFAULT 0)");
          } else {
            if (version > this.version) {
              String mes = "Can't downgrade read-only database from version "
                  + version + " to " + this.version + ": "
                  + db.getPath();

              DebugLog.trace();

            }
            if (this.version > version) {
              db.execSQL("DROP TABLE IF EXISTS tb_thumbs");
              db.execSQL("CREATE TABLE  IF NOT EXISTS tb_thumbs ( col_path TEXT PRIMARY KEY,col_thumb  BLOB,col_modified LONG,col_folder TEXT,col_hide INTEGER DEFAULT 0)");
            }

          }
          // Writing the version inside the transaction makes the schema change and the version
          // commit together or not at all.
          db.setVersion(this.version);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
      succeeded = true;
    } catch (Exception e1) {

      try {
        DebugLog.logLong("__________catch the exc!");
        File localFile = file.getParentFile();
        if (localFile.exists()) {
          File[] arrayOfFile = localFile.listFiles();
          for (File localFile2 : arrayOfFile) {
            localFile2.delete();
          }
          int qq = localFile.listFiles().length;
          if (qq == 0) {
            localFile.delete();
          }
        } else {
          DebugLog.logLong("__________[" + this.file.getParent()
              + "] not exists!");
        }
        succeeded = false;
      } finally {
        opening = false;
      }


    } finally {
      opening = false;

      // On success, any previous handle is closed before the new one replaces it; on failure, the
      // new handle is closed so it does not leak.
      if (succeeded) {

        if (this.database != null) {
          try {
            this.database.close();
          } catch (Exception e) {

          }
        }
        this.database = db;
      } else {
        if (db != null)
          db.close();
      }
    }

    return succeeded ? this.database : null;
  }

}
