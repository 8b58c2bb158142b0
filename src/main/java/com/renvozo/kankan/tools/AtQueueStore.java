/*
 * Saves one AtQueue object by Java serialization to a file under "sdcard/atContacts/" and reads it
 * back through a class filter. The constructor sets the static storagePath that all the static
 * methods share, so an instance must be built before save, load, exists2 or delete is called.
 * Building another instance with a different name moves every later call to that file. save
 * creates the folder and file through prepareFile, and load returns null when the file is absent
 * or cannot be read.
 */
package com.renvozo.kankan.tools;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

//at相关任务保存 和 加载

public final class AtQueueStore {
	private final String ownerName;
	private static String folderName = "atContacts/";
	public static String queueFileName = "queue";
	private static String storagePath;
	
	public AtQueueStore(String fileName) {
		this.ownerName = fileName;
		// storagePath is static, so the last instance built decides which file all static methods
		// use; "sdcard/" is a relative path and resolves against the process working directory.
		storagePath = "sdcard/" + folderName + this.ownerName;
	}
	
	public static boolean exists2() {
		File file = new File(storagePath);
		return file.exists();
	}
	
	public static boolean save(AtQueue objects) {
		boolean res = false;
		try {
			@SuppressWarnings("unused")
			String localFilePath = storagePath;
			// prepareFile returns null when it fails, and FileOutputStream then throws
			// NullPointerException, which the catch below reports as false.
			FileOutputStream localFileOutputStream = new FileOutputStream(AtQueueStore.prepareFile());
			ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
			localObjectOutputStream.writeObject(objects);
			localObjectOutputStream.flush();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			} 
		return res;
	}

	public static AtQueue load() {
		AtQueue localObject = new AtQueue();
		try {
			File localFile = new File(storagePath);
			if (!localFile.exists()){
				localObject = null;
			}
			else{
				FileInputStream localFileInputStream = new FileInputStream(localFile);
				// resolveClass rejects every class name that isAllowedClass refuses before any
				// class is loaded, and proxy classes are refused outright.
				ObjectInputStream localObjectInputStream = new ObjectInputStream(localFileInputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isAllowedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in queue file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Proxy classes are not expected in queue file");
					}
				};
				// A stream whose top object is not an AtQueue raises ClassCastException, which
				// becomes null like any other failure.
				localObject = (AtQueue) localObjectInputStream.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
			localObject = null;
		}
		
		return localObject;
	}

	/**
	 * Drops array markers first, so "[[I" becomes "I", a one-letter primitive code, which passes,
	 * and "[Ljava.lang.String;" becomes "java.lang.String"; only names under java. or
	 * com.renvozo.kankan. pass after that.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.") || n.startsWith("com.renvozo.kankan.");
	}

	public static void delete() {
		try {
			File localFile = new File(storagePath);
			if (localFile.exists())
				localFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the folder and then an empty file; the results of mkdirs and createNewFile are
	 * ignored, and only an exception makes this return null.
	 */
	private static File prepareFile() {
		File localFile = null;
		try {
			String path = "sdcard/" + folderName;
			localFile = new File(path);
			if (!localFile.exists())
				localFile.mkdirs();

			localFile = new File(storagePath);
			if (!localFile.exists())
				localFile.createNewFile();
		} catch (Exception localException) {
			DebugLog.logException(localException);
			localFile = null;
		}
		return localFile;
	}
}
