/*
 * Loads a JSON array of material entries from a file holding a serialized String. For each entry
 * whose material, thumbnail and diwen files all exist, it keeps the three paths; it then rewrites
 * the file without the other entries. The three lists are parallel, so one index gives matching
 * paths. Any exception stops parsing without a report, leaving whatever was collected so far.
 */
package com.renvozo.kankan.tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MaterialList {
	private final ArrayList materialPaths;
	private final ArrayList thumbnailPaths;
	private final ArrayList diwenPaths;
	private int mode = 0;
	public MaterialList(String jsonFilePath, int mode) {
		this.mode = mode;
		this.materialPaths = new ArrayList();
		this.thumbnailPaths = new ArrayList();
		this.diwenPaths = new ArrayList();
		parseMaterials(jsonFilePath);
	}

	// 解析材质配置，删除Json中失效的材质引用
	private void parseMaterials(String jsonFilePath) {
		try {
			
            ObjectFileStore objStore = new ObjectFileStore();
            String jsonStr = (String) (objStore.readObjectFromFile(jsonFilePath));
			boolean updated = false;
			JSONArray jsonArr = new JSONArray(jsonStr);
			String jsonResult = jsonStr;

			for (int loop = 0; loop < jsonArr.length(); loop++) {
				JSONObject jsonObj = jsonArr.getJSONObject(loop);
				String materialPath = jsonObj.getString("rootpath") + jsonObj.getString("material");
				String thumbPath = jsonObj.getString("rootpath") + jsonObj.getString("thumbnail");
				String diwenPath = jsonObj.getString("rootpath") + jsonObj.getString("diwen");
				if (IoUtils.fileExists(materialPath) && IoUtils.fileExists(thumbPath) && IoUtils.fileExists(diwenPath)) {
					materialPaths.add(materialPath);
					thumbnailPaths.add(thumbPath);
					diwenPaths.add(diwenPath);
				} else {
					// 删除Json中失效的材质引用
					int begin = IoUtils.indexOfOccurrence(jsonStr, "{", loop + 1);
					// Entries are found by counting opening braces in the unmodified jsonStr, so
					// positions stay valid after earlier removals; the +2 takes the closing brace
					// and the comma after it. In [{"a":1},{"b":2}], entry 0 spans 1 to 9 and
					// removes {"a":1},.
					int end = jsonStr.indexOf("}", begin) + 2;
					// For the last entry there is no trailing comma, so the window ends at the
					// closing brace and a comma left before the closing bracket is dropped below.
					if (end == jsonStr.length()) {
						end--;
					}
					// replace removes every identical copy of that text from jsonResult.
					jsonResult = jsonResult.replace(jsonStr.substring(begin, end), "");
					if (jsonResult.endsWith(",]")) {
						jsonResult = jsonResult.substring(0, jsonResult.length() - 2) + "]";
					}
					updated = true;
				}
			}
			// 将删除了非法材质的配置文件重新写入磁盘
			if (updated) {
                objStore.writeObjectToFile(jsonResult, jsonFilePath);
			}
		} catch (Exception e) {
			
		}
	}

	public final int getMaterialCount() {
		return this.materialPaths.size();
	}

	/**
	 * The index must be below getMaterialCount(), or ArrayList.get throws.
	 */
	public final String getMaterialPath(final int index) {
		return (String) this.materialPaths.get(index);
	}

	
	public final String getDiwenPath(final int index) {
		return (String) this.diwenPaths.get(index);
	}
}
