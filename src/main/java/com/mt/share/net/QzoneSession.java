/*
 * Login state and album list held in QzoneClient's static session.
 */
package com.mt.share.net;

import java.util.List;

public final class QzoneSession {
	public String openid;
	public String nickname;
	public String accessToken;
	public int albumCount;
	public List albums;
}
