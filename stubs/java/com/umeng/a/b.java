/*
 * Stand-in for the Umeng update SDK (its obfuscated class com.umeng.a.b), which no registry
 * serves. There is no update server here: every check answers "no update" through the listener
 * that the app set, and no download or dialog ever happens.
 */
package com.umeng.a;

import android.content.Context;

public class b {
	static e updateListener;
	static a downloadListener;

	/** Sets the listener told of a finished download. */
	public static void a(a listener) {
		downloadListener = listener;
	}

	/** Sets the listener told of the check's result. */
	public static void a(e listener) {
		updateListener = listener;
	}

	/** Checks for an update: answers "no update". */
	public static void b(Context context) {
		if (updateListener != null) {
			updateListener.a(1, null);
		}
	}

	/** Shows the update dialog for an answer; with no update there is nothing to show. */
	public static void a(Context context, f response) {
	}
}
