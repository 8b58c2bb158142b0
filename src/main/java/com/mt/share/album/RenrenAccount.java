/*
 * Plain mutable holder for one Renren account's username, password, session key, user ID and
 * nickname, with no validation.
 */
package com.mt.share.album;

/**
 * Every field is public and starts null until a caller assigns it.
 */
public final class RenrenAccount
{
    /**
     * 账户名
     */
    public String username;
    
    /**
     * 密码
     */
    public String password;
    
    /**
     * 会话密钥(session_key)
     */
    public String sessionKey;
    
    /**
     * 用户Id
     */
    public String userId;
    
    /**
     * 昵称
     */
    public String nickname;
}
