/*
 * Wraps one private SharedPreferences file, named preferences by default, together with a single
 * editor created in the constructor. Writes made through putString or setValue are staged on that
 * editor and reach storage only after commit or save. Reads go straight to the preferences, so
 * they do not see staged values.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
  private SharedPreferences prefs = null;
  private SharedPreferences.Editor editor = null;

  public SharedPrefs(Context context) {
    init(context, "preferences");
  }

  public SharedPrefs(Context context, String name) {
    init(context, name);
  }

  private void init(Context context, String name) {
    this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    this.editor = this.prefs.edit();
  }

  public String getString(String key, String defaultValue) {
    if (prefs == null) {
      return "";
    }
    return prefs.getString(key, defaultValue);
  }

  public void commit() {
    if (editor == null) {
      return;
    }
    // commit writes synchronously on the calling thread, and its boolean result is dropped.
    editor.commit();
  }

  public void putString(String key, String value) {
    if (editor == null) {
      return;
    }
    editor.putString(key, value);
  }

  public String getValue(String key, String defaultValue) {
    return getString(key, defaultValue);
  }

  /**
   * Like putString: staged until save or commit.
   */
  public void setValue(String key, String value) {
    putString(key, value);
  }

  public void save() {
    commit();
  }

}
