package com.renvozo.kankan.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A mounted storage volume whose pictures are scanned: the primary external storage plus the
 * memory cards (vfat or exfat) that /proc/mounts lists under /mnt or /storage.
 */
public final class MountPoint {
	public String path;

	MountPoint(String path) {
		this.path = path;
	}

	public static MountPoint getPrimary() {
		return new MountPoint(Environment.getExternalStorageDirectory().getPath());
	}

	/** Mount points keyed by path, the primary storage first. */
	public static Map<String, MountPoint> getAll() {
		// Insertion order is kept, so the primary storage, added first, stays first.
		Map<String, MountPoint> points = new LinkedHashMap<String, MountPoint>();
		MountPoint primary = getPrimary();
		points.put(primary.path, primary);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// device, mount point, file system type, options ...
				String[] fields = line.split(" ");
				// Lines with fewer than three fields are skipped.
				if (fields.length > 2
						&& (fields[1].startsWith("/mnt/") || fields[1].startsWith("/storage/"))
						&& (fields[2].equals("vfat") || fields[2].equals("exfat"))
						&& !points.containsKey(fields[1])) {
					points.put(fields[1], new MountPoint(fields[1]));
				}
			}
		} catch (IOException e) {
			// Without the mount table only the primary storage is scanned.
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return points;
	}
}
