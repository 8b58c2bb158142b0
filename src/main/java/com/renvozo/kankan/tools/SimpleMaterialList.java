/*
 * Applies the same pruning as MaterialList to entries that have only material and thumbnail paths.
 * It loads the serialized JSON string, keeps the paths whose two files exist in parallel lists,
 * and rewrites the file without the other entries. Any exception ends parsing, leaving the lists
 * only partly filled.
 */
package com.renvozo.kankan.tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SimpleMaterialList {
	private final ArrayList materialPaths;
	private final ArrayList thumbnailPaths;
	private int mode = 0;
	public SimpleMaterialList(String jsonFilePath, int mode) {
		this.mode = mode;
		this.materialPaths = new ArrayList();
		this.thumbnailPaths = new ArrayList();
		parseMaterials(jsonFilePath);
	}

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
				
				
				if (IoUtils.fileExists(materialPath) && IoUtils.fileExists(thumbPath)) {
					materialPaths.add(materialPath);
					thumbnailPaths.add(thumbPath);
					
				} else {
					// 删除Json中失效的材质引用
					int begin = IoUtils.indexOfOccurrence(jsonStr, "{", loop + 1);
					// Braces are counted in the unmodified jsonStr, and the window takes the
					// closing brace plus the comma after it. For the last entry, where that would
					// reach the end of the string, the window stops at the brace, and a leftover
					// ",]" is trimmed below.
					int end = jsonStr.indexOf("}", begin) + 2;
					if (end == jsonStr.length()) {
						end--;
					}
					jsonResult = jsonResult.replace(jsonStr.substring(begin, end), "");
					if (jsonResult.endsWith(",]")) {
						jsonResult = jsonResult.substring(0, jsonResult.length() - 2) + "]";
					}
					updated = true;
				}
			}
			if (updated) {
                objStore.writeObjectToFile(jsonResult, jsonFilePath);
			}
		} catch (Exception e) {
			
		}
	}

	public final int getMaterialCount() {
		return this.materialPaths.size();
	}

	public final String getMaterialPath(final int index) {
		return (String) this.materialPaths.get(index);
	}
}
