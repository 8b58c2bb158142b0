/*
 * Holds one album's fields as read from list or create replies, and toString joins them with
 * commas.
 */
package com.mt.share.net;

public final class QzoneAlbum {
	public String albumId;
	public long classId;
	public String desc;
	public String albumName;
	public long picCount;
	public String extra;

	public final String toString() {
		return "" + albumName + ", " + albumId + ", " + picCount + ", " + desc
				+ ", " + classId + "," + extra;
	}
}
