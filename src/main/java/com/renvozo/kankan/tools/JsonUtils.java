/*
 * Checks whether a string parses with org.json as a JSON object or as a JSON array. The first and
 * last characters are checked before any parse is attempted. Both methods return false for null,
 * and a parse error also gives false.
 */
package com.renvozo.kankan.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * 
 * 检测Json合法性相关工具类
 */
public final class JsonUtils {

    String tag = "jsontools";

    public final String successKey = "success";
    
    public final String errorKey = "error";
    
    public final String parseErrorMessage = "数据解析错误";
    
    /**
     * 判断字符串是否JSON对象
     * @return boolean true为Json对象
     */
    public static boolean isJsonObject(String input) {
        try{
            // The check is on the exact first and last characters, so leading or trailing
            // whitespace gives false without parsing; a parse error here is dropped silently,
            // while isJsonArray logs it.
            if(input != null && input.startsWith("{") && input.endsWith("}")){
                new JSONObject(input);
                
                return true;    
            }
        }catch(JSONException e){

        }
        
        return false;
    }
    
    /**
     * 判断字符串是否JSON数组
     * @return boolean true为JSON数据
     */
    public static boolean isJsonArray(String input) {
        try{
            if(input != null && input.startsWith("[") && input.endsWith("]")){
                new JSONArray(input);
                
                return true;    
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return false;
    }
}
