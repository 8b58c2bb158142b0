/*
 * Picks the place an error happened out of a flattened stack trace for error reports; substring(3)
 * drops the "at_" prefix, so "at_com.mt.X.run(X.java)" yields "com.mt.X.run(X.java)".
 */
package com.renvozo.kankan.tools;

/**
 * 错误报告用的工具方法
 */
public final class ErrorTools {

	/**
	 * 从整理过的堆栈（空格换成 "_"，换行换成 "~~"，去掉了数字）中找出错误位置：
	 * 第一个属于本程序（com.renvozo / com.mt）的调用帧，没有时取第一个调用帧，都没有时为 ""。
	 */
	public static String getBugPosition(String stack) {
		String firstFrame = null;
		String[] lines = stack.split("~~");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.startsWith("at_")) {
				continue;
			}
			// A frame from the app's own packages wins at once; otherwise the first frame seen is
			// kept as the fallback.
			String frame = line.substring(3);
			if (frame.startsWith("com.renvozo.") || frame.startsWith("com.mt.")) {
				return frame;
			}
			if (firstFrame == null) {
				firstFrame = frame;
			}
		}
		return firstFrame != null ? firstFrame : "";
	}
}
