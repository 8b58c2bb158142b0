/*
 * Serializable record for one picture folder: its paths, its picture list, a name, and a
 * last-modified time that starts at 0.
 */
package com.renvozo.kankan.pintu;

import java.io.Serializable;
import java.util.ArrayList;

public class ListFolderPic implements Serializable
{
	public String path[]=null;
	
	public ArrayList picList = new ArrayList();
	public String picname;
	public long lastmodified = 0;

}
