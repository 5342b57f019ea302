/*
 * Static helpers that convert dp to pixels, join strings, and split a URL query into key/value
 * pairs.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;

import java.util.HashMap;

public class CommonUtils {

  public static int dpToPx(Context context, float dp)
  {
      // Adding 0.5 before the int cast rounds to nearest: 10.3 dp at density 1.5 gives 15.45 + 0.5
      // = 15.95, which becomes 15.
      return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }
  
  public static String join(String[] array, String split){ 
	   String result = ""; 

	       // Null elements are skipped with no separator added, so {"a", null, "b"} joined with
	       // "," gives "a,b".
	       for (int i = 0; i < array.length; i++) { 
	           if (array[i] == null) 
	           { 
	               continue; 
	           } 
	           if (!result.equals("")) 
	   { 
	               result += split; 
	           } 
	           result += array[i]; 
	       } 
	   if (result.equals(",")) 
	   { 
	       return ""; 
	   } 
	       return result; 
	   } 
  
  public static HashMap<String, String> parseUrlParams(String sectionKey , String url){
	  if(url != null && !url.equals("")){
		  // Removes each occurrence of sectionKey followed by '?', then splits pairs on '&' and on
		  // the first '='. A pair without '=' is dropped, a repeated key keeps its last value, and
		  // null or empty input returns null.
		  url = url.replace(sectionKey + "?" , "");
		  HashMap<String, String> valueMap = new HashMap<String, String>();
		  String[] params = url.split("&");
		  if(params!= null && params.length>0){
			  for(String param:params){
				  String[] keyValue = param.split("=" , 2);
				  if(keyValue != null && keyValue.length == 2)
					  valueMap.put(keyValue[0], keyValue[1]);
			  }
		  }
		  return valueMap;
	  }
	  
	  return null;
  }
  
}
