/*
 * Reads one named value at a time from JSON, parsing the text afresh on each call and turning
 * errors into a fallback value instead of throwing. The fallbacks differ per helper: null for the
 * double, object, array and long readers, and 0 for getInt. getString on text returns "" when the
 * text is null or empty, but null when parsing or the lookup fails. escape prepares a value for a
 * single-quoted string, and recursionTreeNode copies a nested SOAP tree into TreeElement nodes.
 */
package com.briroro.waiqintong.tools;

import com.briroro.waiqintong.tree.TreeElement;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class JsonUtils {

	/** 转义单引号字符串中的反斜杠和单引号 **/
	public static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public static Double getDouble(String name, String param) {
		try { 
			JSONObject obj = new JSONObject(param);
			return obj.getDouble(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONObject getJSONObject(String name, String param) {
		try {
			if (param != null) {
				JSONObject obj = new JSONObject(param);
				return obj.getJSONObject(name);
			}else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONArray getJSONArray(String name, String param) {
		try {
			JSONObject obj = new JSONObject(param);
			return obj.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getInt(String name, String param){
        int flat=0;
        try {
            JSONObject obj = new JSONObject(param);
            // A missing key or a non-numeric value leaves 0, which cannot be told apart from a
            // stored 0.
            flat=obj.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return flat;
    }
	

    public static String getString(String name, String param){
    	String flat="";
    	 if(param==null || param.equals(""))
    		 return "";
    	 
        try { 
            JSONObject object = new JSONObject(param); 
            flat = object.getString(name);  
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors and missing keys give null here, unlike the "" returned above for null
            // or empty text.
            flat = null;
        } 
        
        return flat;
    }
    
    public static String getString(String name, JSONObject object){
    	String flat=null;
    	// An empty or single-space name returns null without touching object.
    	if(name==null||name.equals("")||name.equals(" "))
    		return null;
        try {
        	 flat=object.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return flat;
    }
    
    
    public static Long getLong(String name, JSONObject object){
    	Long flat=null;
        try { 
        	 flat=object.getLong(name);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return flat;
    }
    
    public static Long getLong(String name, String param){
    	Long flat=null;
        try { 
            JSONObject object = new JSONObject(param);
            flat=object.getLong(name);
           
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return flat;
    }
    
    
    /**
     * Walks the "childList" property depth first. Each child gets a TreeElement built from its
     * "id" and "outlineTitle", is attached to pelement, and then has its own children added. The
     * whole tree is therefore reached through the pelement passed in, and the return value is
     * null.
     */
    public static TreeElement recursionTreeNode(SoapObject pnode,TreeElement pelement){ 
	 	//获取子节点 
	 	SoapObject childNodes = (SoapObject)pnode.getProperty("childList");
	 	 
	 	int length = childNodes.getPropertyCount();
	 	for(int i=0;i<length;i++){
	 		SoapObject childNode = (SoapObject) childNodes.getProperty(i); 
	 		String id = childNode.getPropertyAsString("id");
	 	    String name = childNode.getPropertyAsString("outlineTitle");
	 	    System.out.println("------------------------------创建了"+name);
	 		TreeElement childElement = new TreeElement(id, name);
	 		pelement.addChild(childElement);
	 		System.out.println("------------------------------在节点"+pelement.getOutlineTitle()+"创建了"+name);
	 	    recursionTreeNode(childNode,childElement); 
	 	} 
	 	return null;
	}

	public static List<TreeElement> formateTreeList(String jsonResult) {
		try {
			JSONArray array = new JSONArray(jsonResult);
			int lenth = array.length();
			for (int i = 0; i < lenth; i++) {
				String title = array.getJSONObject(i).getString("outlineTitle");
				System.out.println("-------------------------------------------" + title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
