/*
 * Returns the last path segment of the trimmed input; null and empty input are returned unchanged.
 */
package com.lanvavio.android.baselib.util;

import java.io.File;

public class FileUtils {
  public static String getFileName(String data) {
	  if (data != null && data.length() > 0) {
		  data = data.trim();
		  File file = new File(data);
		  return file.getName();
	  }
	  return data;
  }
}
