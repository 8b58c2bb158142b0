/*
 * Plain holder for an OAuth token, its secret and a user id.
 */
package com.mt.share.weibo;

public final class AuthInfo {
	public String token, tokenSecret, userId;
}
