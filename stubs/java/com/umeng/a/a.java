/*
 * Stand-in for the Umeng update SDK, which no registry serves: the download listener type.
 */
package com.umeng.a;

public interface a {
	/** The update package has been downloaded. */
	void a();
}
