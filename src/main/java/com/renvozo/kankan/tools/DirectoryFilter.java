/*
 * Accepts a listing entry only when it names an existing directory that is not hidden, and any
 * exception counts as a rejection.
 */
package com.renvozo.kankan.tools;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件夹过滤
 */
public final class DirectoryFilter implements FilenameFilter 
{

	@Override
	public boolean accept(File dir, String filename) {
		boolean returnValue = false;
		try {
		
			File file = new File(dir + "/" + filename);
			if (file.exists()) {
				if (file.isDirectory() && !file.isHidden()) {
					returnValue = true;
				}
			}		
		
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		
		return returnValue;
	}
	
}
