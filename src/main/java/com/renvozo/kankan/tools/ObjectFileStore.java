/*
 * Stores one Java-serialized object per file and reads it back. Both methods are static and log
 * exceptions instead of throwing them. Callers cast the read result to the type they wrote.
 */
package com.renvozo.kankan.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * The Class ObjectFileStore. 实现直接将Object写入文件，或从文件读出object
 */
public final class ObjectFileStore {
    /**
     * 直接从文件中读出object.
     * 
     * @param filePath
     *            the file path
     * @return the object
     */
    public static Object readObjectFromFile(final String filePath) {
        // Returns null when the file is absent or any step fails, including a class or stream
        // format error.
        Object temp = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                ObjectInputStream objIn = new ObjectInputStream(in);
                temp = objIn.readObject();
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return temp;
    }

    /**
     * 把object直接写入文件.
     * 
     * @param temp
     *            the temp
     * @param filePath
     *            the file path
     * @return true, if successful
     */
    public static boolean writeObjectToFile(final Object temp,
            final String filePath) {
        boolean flag = false;
        // A null object returns false without touching the existing file.
        if (temp != null) {
            try {
                File file = new File(filePath);
                File pFile = file.getParentFile();
                // An existing file is deleted before it is rewritten; otherwise any missing parent
                // directories are created so that createNewFile can succeed.
                if (file.exists()) {
                    file.delete();
                } else {
                    if (pFile != null && !pFile.exists()) {
                        pFile.mkdirs();
                    }
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                ObjectOutputStream objOut = new ObjectOutputStream(out);
                objOut.writeObject(temp);
                objOut.flush();
                // True only once writeObject and flush have both completed without an exception.
                flag = true;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return flag;
    }
}
