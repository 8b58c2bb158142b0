/*
 * Loads a JSON array of material entries from a stored file. For each entry, it keeps the full
 * material and thumbnail paths only when both files exist. It then writes the stored JSON back
 * without the entries whose files are missing. The constructor runs the load, so the lists are
 * filled once construction returns. getMaterialPath reads by position among the kept entries, not
 * among the JSON entries.
 */
package com.renvozo.kankan.pintu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renvozo.kankan.tools.IoUtils;
import com.renvozo.kankan.tools.ObjectFileStore;

public final class MaterialList {
    private int index = 0;
    private final ArrayList materialPaths;
    private final ArrayList thumbnailPaths;
    private ArrayList pending = null;
    private boolean changed = false;

    public MaterialList(String path, int index) {
        this.index = index;
        materialPaths = new ArrayList();
        thumbnailPaths = new ArrayList();
        this.pending = new ArrayList();
        loadMaterials(path);
    }

    private void loadMaterials(String xmlName) {
        String jsonContent;
        JSONArray array;
        try {
            boolean isReplace = false;
            jsonContent = (String) (new ObjectFileStore())
                    .readObjectFromFile(xmlName);
            array = new JSONArray(jsonContent);
            int i = 0;
            String content = jsonContent;
            // Each full path is the entry's rootpath joined to its relative name, so a rootpath of
            // "/a/" with a material of "m1.png" gives "/a/m1.png".
            while (i < array.length()) {
                JSONObject object = array.getJSONObject(i);
                String rootpath = object.getString("rootpath");
                String mPath = object.getString("material");
                String tPath = object.getString("thumbnail");
                rootpath = rootpath + mPath;
                tPath = object.getString("rootpath") + tPath;
                if (IoUtils.fileExists(rootpath) && IoUtils.fileExists(tPath)) {
                    materialPaths.add(rootpath);
                    thumbnailPaths.add(tPath);
                } else {
                    // cut the entry of the missing files out of the saved JSON
                    String str = "";
                    // Entry i is taken to start at the (i+1)-th "{" of the unchanged text, so
                    // spans are found in the original even after earlier entries were removed from
                    // the working copy.
                    int start = IoUtils.indexOfOccurrence(jsonContent, "{",
                            i + 1);
                    int end = jsonContent.indexOf("}", start);
                    // Moves past the "}" and the character after it, which is the comma between
                    // entries, so "{...},{" loses "{...},".
                    end += 2;
                    // For the last entry that reaches the array's closing "]", so the span stops
                    // before it and a comma left in front of the "]" is dropped afterwards.
                    if (end == jsonContent.length()) {
                        end--;
                    }
                    str = jsonContent.substring(start, end);
                    content = content.replace(str, "");
                    if (content.endsWith(",]")) {
                        content = content.substring(0, content.length() - 2) + "]";
                    }
                    isReplace = true;
                }
                i++;
            }
            // The file is rewritten only when at least one entry was removed.
            if (isReplace) {
                ObjectFileStore.writeObjectToFile(content, xmlName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The index counts kept entries only, and one out of range throws IndexOutOfBoundsException.
     */
    public final String getMaterialPath(int index) {
        return (String) materialPaths.get(index);
    }
    
}
