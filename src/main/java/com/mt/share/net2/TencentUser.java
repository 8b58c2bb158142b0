package com.mt.share.net2;

/**
 * One Tencent Weibo account: the OAuth token pair (the request token while authorizing, then the
 * access token) and the account's name and nick.
 */
public final class TencentUser {
    /**
     * userId and screenName stay null until fetchUserInfo succeeds.
     */
    public String accessToken, tokenSecret, userId, screenName;
}
