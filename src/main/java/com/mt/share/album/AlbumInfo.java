/*
 * Holds one album's fields as public, mutable values with no checks, and renders them all into a
 * single debug string for logging.
 */
package com.mt.share.album;

public final class AlbumInfo {
    public String albumId;
    public int userId;
    public String name;
    public String url;
    public String description;
    public String location;
    public int size;
    public int visible;
    public int type;
    public String createTime;
    public String updateTime;
    public int commentCount;

    @Override
    public final String toString() {
        // Fields are joined with labels and no escaping, and null strings print as "null".
        return "aid =" + albumId + " url =" + url + " uid =" + userId + " name = " + name + " create_time =" + createTime + " update_time ="
                + updateTime + " description =" + description + " location =" + location + " size =" + size
                + " visible =" + visible + " comment_count =" + commentCount + " type =" + type;
    }
}
