/*
 * Path helpers built around the external storage root. They add or strip a leading "/mnt", take a
 * parent folder's name, and list visible subfolders sorted case-insensitively. They also find an
 * existing parent directory, falling back to the storage root. externalRoot is rebuilt in the
 * static initializer, which runs after the field initializer, so it always ends with "/".
 */
package com.renvozo.kankan.tools;

import android.os.Environment;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StorageUtils {
	static String scheme = "file";
	
	public static String externalRoot = Environment.getExternalStorageDirectory().toString();

	static {
		externalRoot = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").toString();
	}

	/**
	 * For example, "/mnt/sdcard/a" becomes "/sdcard/a"; paths without the prefix are returned
	 * unchanged.
	 */
	public static String stripMntPrefix(String path) {
		if (path.startsWith("/mnt")) {
			return path.substring(4);
		}
		return path;
	}

	/**
	 * 获得Parent文件夹名
	 * @return String
	 */
	public static String getParentFolderName(String path) {
		// The path needs at least one "/", since otherwise substring(0, -1) throws;
		// "/sdcard/DCIM/a.jpg" is cut to "/sdcard/DCIM" and then gives "DCIM".
		String tempStr;
		int lastSprit = path.lastIndexOf("/");

		tempStr = path.substring(0, lastSprit);
		String mesg = "lastSprit=" + lastSprit + " tempStr="+ tempStr + "\"";		
		DebugLog.trace();
		
		lastSprit = tempStr.lastIndexOf("/");
		tempStr = tempStr.substring(lastSprit + 1, tempStr.length());
		mesg = "lastSprit=" + lastSprit + " tempStr="+ tempStr;
		DebugLog.trace();
		return tempStr;
	}
	
	/**
	 * 字符串排序（不分大小写）
	 * 
	 * @param arr
	 */
	private static String[] sortIgnoreCase(String[] arr) {
		// Sorts in natural order and then runs a stable bubble pass with compareToIgnoreCase, so
		// names equal apart from case keep natural order: {"b","a","A"} gives {"A","a","b"}. Null
		// input or any exception gives null.
		try {
			List al = new ArrayList();
			for (int i = 0; i < arr.length; i++) {
				al.add(arr[i]);
			}

			Collections.sort(al);
			arr = (String[]) al.toArray(new String[arr.length]);

			for (int i = 0; i < arr.length; i++) {
				for (int j = 0; j < arr.length - 1; j++) {
					if (arr[j].compareToIgnoreCase(arr[j + 1]) > 0) {
						String temp = arr[j + 1];
						arr[j + 1] = arr[j];
						arr[j] = temp;
					}
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
			arr = null;
		}

		return arr;
	}
	
	/**
	 * Prefixes only when the storage root itself is under /mnt; with root "/mnt/sdcard/",
	 * "/sdcard/x" becomes "/mnt/sdcard/x".
	 */
	public static String addMntPrefix(String path) {
		if (externalRoot.startsWith("/mnt") && !path.startsWith("/mnt")) {
			return new StringBuilder("/mnt").append(path).toString();
		}
		return path;
	}

	/**
	 * 获取文件夹列表
	 * @return String[]
	 */
	public static String[] listFolders(String path) {
		String[] list = null;
		
		String mesg = "getFolders->path=" + path;
		DebugLog.trace();
		
		try {
			File dir = null;

			// A null or empty path leaves dir null, and the result is null; a path to a plain file
			// makes list return null, which sortIgnoreCase also returns as null.
			if (path == null || "".equals(path)) {
			} else {
				dir = new File(path);
			}

			if (dir != null && dir.exists()) {
				DirectoryFilter df = new DirectoryFilter();
				list = dir.list(df);
				list = sortIgnoreCase(list);
			}
			return list;

		} catch (Exception ex) {
			DebugLog.logException(ex);
			return list;
		}
	}

	//返回一个Exist的对象！
	public static String getValidParentDir(String path) {
		// Returns the parent path with a trailing "/", so an existing "/sdcard/DCIM/a.jpg" gives
		// "/sdcard/DCIM/". A null parent becomes the path "null/", and a parent of "/" becomes
		// "//", which File treats as "/"; both fall back to the stripped root.
		String returnValue = StorageUtils.stripMntPrefix(externalRoot);
	      try{
	        if (path != null) {
	          File dir = new File(path);
	          if (dir.exists()) {
	              String parentFolderPath = (new StringBuilder(String.valueOf(dir.getParent()))).append("/").toString();
	              File folder = new File(parentFolderPath);
				if (!folder.exists() || folder.getPath().equals("") || folder.getPath().equals("/")) {
					returnValue = StorageUtils.stripMntPrefix(externalRoot);
				} else {
					returnValue = parentFolderPath;
				}
	          }
	        }
	      }catch(Exception e){
	        DebugLog.logException(e);
	        returnValue = StorageUtils.stripMntPrefix(externalRoot);
	      }
	      
	    return returnValue;

	}
}
