/*
 * Stand-in for the Umeng update SDK, which no registry serves: the update check listener type.
 */
package com.umeng.a;

public interface e {
	/** status 0 = update, 1 = no update, 2 = no wifi, 3 = time out. */
	void a(int status, f response);
}
