/*
 * Stand-in for the Umeng analytics SDK (its obfuscated class com.umeng.analytics.a), which no
 * registry serves. Only the members that the app calls; statistics are not collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class a {
	/** onPause of a screen. */
	public static void a(Context context) {
	}

	/** onResume of a screen. */
	public static void b(Context context) {
	}

	/** onCreate of a screen: reports pending errors. */
	public static void c(Context context) {
	}

	/** Reports an error text. */
	public static void a(Context context, String error) {
	}

	/** Counts an event. */
	public static void b(Context context, String event) {
	}
}
