/*
 * Text helpers: a blank check limited to four whitespace characters, and an escape that adds a
 * backslash before quotes, backslashes, newlines and braces.
 */
package com.lanvavio.android.baselib.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class StringUtils {

  /**
   * 判断字符串是否为 null、空串或只包含空格、制表符和换行符
   */
  public static boolean isBlank(String str) {
    if (null == str || "".equals(str))
      return true;
    int strLen = str.length();
    for (int i = 0; i < strLen; i++) {
      char ch = str.charAt(i);
      // Only space, tab, CR and LF count as blank, so a string holding a form feed is not blank.
      if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
        return false;
      }
    }
    return true;
  }

  /**
   * escape 转义字符串中的 \", \\, 换行和花括号, 单引号变为 ''
   */
  public static String escape(String s) {
    if (s == null)
      return "";
    // The capacity is twice the input length because each character adds at most one more.
    // Example: it's {x} becomes it''s \{x\}.
    StringBuffer sb = new StringBuffer(s.length() * 2);
    StringCharacterIterator sci = new StringCharacterIterator(s);
    for (char ch = sci.current(); ch != CharacterIterator.DONE; ch = sci.next()) {
      switch (ch) {
        case '"':
          sb.append("\\\"");
          break;
        case '\'':
          sb.append("''");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '{':
          sb.append("\\{");
          break;
        case '}':
          sb.append("\\}");
          break;
        default:
          sb.append(ch);
      }
    }
    return sb.toString();
  }

}
