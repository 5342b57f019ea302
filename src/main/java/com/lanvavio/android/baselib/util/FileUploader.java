/*
 * Sends form fields and files to a URL as one multipart/form-data POST and reports progress
 * through an UploadListener, which must not be null. upload calls doUpload with the fixed part
 * name file[]. doUpload writes each field part, then each file streamed in 1 KB blocks, then the
 * closing boundary, and reads the body only on status 200. The listener gets onStart, onParamSent
 * once per field, onFileStart and onFileProgress for each file, and then onResult, with 999 on URL
 * or I/O failure. The return value is the response text, or null.
 */
package com.lanvavio.android.baselib.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class FileUploader {
  /**
   * One boundary is generated per process and reused by every request; it separates the parts and
   * must match the Content-Type header.
   */
  private static final String boundary = UUID.randomUUID().toString();

  private static int readTimeout = 20000;

  private static int connectTimeout = 20000;

  private static String fileKey = "file[]";

  public static String upload(final String actionUrl,
    final HashMap<String, File> fileMap,
    final HashMap<String, String> paramMap, final UploadListener listener) {
    return doUpload(fileKey, actionUrl, fileMap, paramMap, listener);
  }

  private static String doUpload(final String fileKey, final String actionUrl,
    final HashMap<String, File> fileMap,
    final HashMap<String, String> paramMap, final UploadListener listener) {
    String result = null;
    InputStream is = null;
    StringBuffer responseText = new StringBuffer();
    long totalTime = System.currentTimeMillis();
    try {
      URL url = new URL(actionUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // A chunk length of 0 makes HttpURLConnection use its default chunk size, so the body
      // streams without its total length being known first.
      conn.setChunkedStreamingMode(0);
      conn.setReadTimeout(readTimeout);
      conn.setConnectTimeout(connectTimeout); // 连接超时时间
      conn.setDoInput(true); // 允许输入
      conn.setDoOutput(true); // 允许输出
      conn.setUseCaches(false); // 不允许使用缓存
      conn.setRequestMethod("POST"); // 请求方式
      conn.setRequestProperty("Charset", "utf-8"); // 设置编码
      conn.setRequestProperty("connection", "keep-alive");
      conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
        + boundary);

      final DataOutputStream dos = new DataOutputStream(
        conn.getOutputStream());
      listener.onStart();
      if (paramMap != null && paramMap.size() > 0) {
        final Iterator keys = paramMap.keySet().iterator();
        while (keys.hasNext()) {
          final StringBuffer sb = new StringBuffer();
          final String key = (String) keys.next();
          final String value = paramMap.get(key);

          // Each field part is: --boundary, CRLF, a Content-Disposition line naming the field, a
          // blank line, the value, and CRLF. getBytes uses the platform default charset.
          sb.append("--");
          sb.append(boundary);
          sb.append("\r\n");
          sb.append("Content-Disposition: form-data; name=\"");
          sb.append(key);
          sb.append("\"");
          sb.append("\r\n");
          sb.append("\r\n");
          sb.append(value);
          sb.append("\r\n");
          dos.write(sb.toString().getBytes());
          listener.onParamSent();
        }
      }
      if (fileMap != null && fileMap.size() > 0) {
        final int fileCount = fileMap.size();
        final Iterator fileEntrys = fileMap.entrySet().iterator();
        int index = 0;
        while (fileEntrys.hasNext()) {
          Map.Entry<String, File> file = (Map.Entry<String, File>) fileEntrys
            .next();
          if (file != null) {
            final StringBuffer sb1 = new StringBuffer();
            sb1.append("--");
            sb1.append(boundary);
            sb1.append("\r\n");
            // Every file part carries the same field name, fileKey, and only the file's base name
            // goes in filename; the map keys are never sent.
            sb1.append("Content-Disposition:form-data; name=\"" + fileKey
              + "\"; filename=\"" + file.getValue().getName() + "\""
              + "\r\n");
            sb1.append("Content-Type:multipart/form-data" + "\r\n");
            sb1.append("\r\n");
            dos.write(sb1.toString().getBytes());
            InputStream is1 = new FileInputStream((File) file.getValue());
            final int fileTotalSize = (int) ((File) file.getValue())
              .length();
            listener.onFileStart(index, fileCount, fileTotalSize);
            byte[] buffer = new byte[1024];
            int lenth = 0;
            int progress = 0;
            while ((lenth = is1.read(buffer)) != -1) {
              progress += lenth;
              // The long product keeps progress * 100 from overflowing. Example: after 3072 bytes
              // of a 4096-byte file, 307200 / 4096 = 75 percent.
              int percent = (int) (progress * 100L / fileTotalSize);
              dos.write(buffer, 0, lenth);
              listener.onFileProgress(index, fileCount, percent);
            }
            is1.close();
            dos.write("\r\n".getBytes());
          }
          index++;
        }
      }
      // The closing delimiter is the boundary followed by two dashes; it marks the end of the last
      // part.
      final byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
      dos.write(end_data);
      dos.flush();
      dos.close();
      is = null;
      // 获取相应码
      final int code = conn.getResponseCode();
      // Only 200 counts as success. Any other code, including other 2xx codes, gives a null result
      // while onResult still receives the code.
      if (code == 200) {
        is = conn.getInputStream();
        int ch;
        while ((ch = is.read()) != -1) {
          // Each byte becomes one char, so a multi-byte UTF-8 character comes out as several
          // chars.
          responseText.append((char) ch);
        }

        result = responseText.toString();
      } else {
        result = null;
      }
      listener.onResult(code, result);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      // The exception message goes to the listener with code 999, and the method returns null.
      listener.onResult(999, e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      listener.onResult(999, e.getMessage());
    }
    long T = System.currentTimeMillis();
    System.out.printf("upload total time:" + (T - totalTime));
    return result;

  }

  /**
   * Callbacks run on the thread that called upload, in the order the request is written.
   */
  public interface UploadListener {
    public void onStart();

    public void onFileStart(int index, int fileCount, int size);

    public void onResult(int statusCode, String result);

    public void onParamSent();

    public void onFileProgress(int index, int fileCount, int percent);
  }
}
