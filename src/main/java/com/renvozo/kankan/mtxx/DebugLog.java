/*
 * Debug helpers for a fixed log file on external storage, heap and native memory summaries, and
 * simple timing marks. logException writes a stack trace both to standard error and to
 * logFilePath. The memory getters read Runtime and Debug values and format them in megabytes.
 * markStartTime and recordTimestamp store wall-clock milliseconds in static fields shared by every
 * caller, so concurrent callers overwrite each other's marks.
 */
package com.renvozo.kankan.mtxx;

import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public final class DebugLog {
	private static long startTime = 0;
	/**
	 * Eight slots; within this class only index 1 is written, by recordTimestamp.
	 */
	private static long[] timestamps = new long[8]; // 8个时间戳
	/**
	 * Resolved once at class load from the external storage root, so a later change of that root
	 * is not picked up.
	 */
	public static final String logFilePath = Environment
			.getExternalStorageDirectory().toString() + "/MTKK/test.log";

	public static void trace() {
	}

	public static void logException(Exception e) {
		e.printStackTrace();

		File f = new File(logFilePath);

		try {
			// FileWriter opened without append mode truncates the file, so the log holds only the
			// most recent exception.
			PrintWriter printWriter = new PrintWriter(new FileWriter(f));
			e.printStackTrace(printWriter);
			printWriter.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 将长字符串按150字符分段
	 */
	public static void logLong(String str) {
		int max_len = 150;
		int str_len = str.length();
		int start_pos = 0;
		int end_pos = 0;
		String generatedString;

		// Strings of at most 150 characters skip segmentation. For 400 characters the loop cuts
		// [0,150), then [150,300) with two leading tabs, and the tail from 300 also gets two tabs;
		// for exactly 300 only [0,150) is cut in the loop because 300 < 300 fails, leaving
		// [150,300) as the tail.
		if (str_len > max_len) {
			end_pos = max_len;

			while (end_pos < str_len) {
				generatedString = str.substring(start_pos, end_pos);

				if (end_pos != max_len) { // 后续分段前添加2个TAB
					generatedString = "\t\t" + generatedString;
				}

				start_pos = end_pos;
				end_pos += max_len;
			}

			generatedString = "\t\t" + str.substring(start_pos);
		}

	}
	

	public static void traceEnd() {
	}

	/**
	 * 获取当前内存的一些状态
	 */
    public static String getMemoryState() {
        double maxMemory = (Runtime.getRuntime().maxMemory() * 1.0) / (1024 * 1024);
        double allocatedMemory = (Runtime.getRuntime().totalMemory() * 1.0) / (1024 * 1024);
        double nativeMemory = (Debug.getNativeHeapAllocatedSize() *1.0) / 1024 / 1024;
        // Despite its name this holds the free part of the Java heap, so allocated minus it gives
        // the used heap in MB.
        double pureJavaMemory = (Runtime.getRuntime().freeMemory() * 1.0) / (1024 * 1024);

        // Three decimals, e.g. 12.5 MB prints as 12.500.
        DecimalFormat df = new DecimalFormat("0.000");// 格式化小数

        String state = "";
        state = "[Memery State] " + "[used]=" + df.format(allocatedMemory - pureJavaMemory)+
                "[exernalMem]=" + df.format(nativeMemory)+
                " [totalUsed]=" + df.format(allocatedMemory - pureJavaMemory + nativeMemory) +
                " [maxMem]=" + df.format(maxMemory);
        
        return state;
    }

	/**
	 * 获取最大内存
	 * 
	 */
	public static String getMaxMemoryMb() {
		// Integer division truncates: a 100663296-byte limit gives "96", and anything under 1 MB
		// gives "0".
		return (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "";
	}

	public static void markStartTime() {
		startTime = System.currentTimeMillis();
	}

	public static boolean checkStartTime() {
		long now = System.currentTimeMillis();
		long span = now - startTime;

		// Returns true whatever the elapsed time.
		return true;
	}

	public static void recordTimestamp() {
		timestamps[1] = System.currentTimeMillis();
	}

	public static boolean checkTimestamps() {
		long now = System.currentTimeMillis();
		long[] marks = timestamps;

		return true;
	}
	
	
	public static void markBegin() {
	}

	public static void markEnd() {
	}

	public static void markStep() {
	}

	public static void markSegment() {
	}

	public static void markFinish() {
	}

}
