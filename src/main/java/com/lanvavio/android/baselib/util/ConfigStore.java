/*
 * Keeps key/value settings in a Properties file named config inside an app-private directory of
 * the same name. Every read loads the whole file again. putAll and remove each load the file,
 * change that copy in memory and write the full set back, so each call is a complete
 * read-modify-write with nothing cached between calls.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ConfigStore {

	private Context context;

	private static ConfigStore instance;

	private static String fileName = "config";

	/**
	 * The first context passed is kept, and contexts passed later are ignored.
	 */
	public static ConfigStore getInstance(Context context) {

		if (instance == null) {
			instance = new ConfigStore();
			instance.context = context;
		}

		return instance;

	}

	/**
	 * 私有的类方法:写入文件
	 */
	private void save(Properties properties) {
		File configFile;
		FileOutputStream fos = null;

		try {
			File dir = context.getDir(fileName, Context.MODE_PRIVATE);
			configFile = new File(dir, fileName);
			fos = new FileOutputStream(configFile);

			properties.store(fos, null);
			fos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 获取key的值
	 */
	public String getString(String key) {
		Properties props = load();
		if (props != null) {
			return props.getProperty(key);
		}
		return null;
	}

	/**
	 * 获取文件，并加载进配置集合中
	 * 
	 */
	public Properties load() {
		FileInputStream fis = null;
		Properties properties = new Properties();

		try {
			File dir = context.getDir(fileName, Context.MODE_PRIVATE);
			String path = dir.getPath();
			fis = new FileInputStream(path+File.separator+fileName);

			properties.load(fis);

		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {
			}
		}
		// A missing or unreadable file yields an empty Properties rather than null, so getString
		// then returns null for any key.
		return properties;
	}

	/**
	 * set config
	 */
	public void putAll(Properties pro) {
		Properties properties = load();
		properties.putAll(pro);
		save(properties);
	}

	/**
	 * del config
	 */
	public void remove(String... key) {
		Properties properties = load();
		for (String k : key)
			properties.remove(k);
		save(properties);
	}

}
