/*
 * Loads key/value settings from asset property files into one static Properties table and reads
 * them back as strings, and also saves and loads Properties files on disk. defaultProperties must
 * run first: it creates the singleton and fills the table once, and later calls of either overload
 * return the same instance without reloading. getPropertiesValue and getPropertiesValues read that
 * shared table. saveConfig and loadConfig work only on Properties objects passed in or built
 * fresh.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 游戏自己的渠道参数
 */
public class PropertiesUtil {

	private static PropertiesUtil _instance;
	private static Properties properties;
	private static String PROPERTY_NAME = "pritatix.properties";

	public static String CHANNEL_TYPE ="channelType";
	public static String SDK_VERSION_CODE = "versionCode";
	public static String SDK_VERSION_NAME = "sdkVersionName";


	public static String LOADING = "loading";
	//是否已经登录过账号了
	public static String HAD_LOGINED = "logined";
	public static String SYSTEM_ERROR = "systemError";
	public static String NOLOGIN = "nologin";

	public static String GAME ="game";
	public static String LOG_SWITCH ="pritatixLog";
	public static String GAME_NAME = "gameName";
	public static String CHANNEL_PAY_PROXY = "payProxy";
	private static String PROPERTY_SDKCONFIG ="sdkConfig.properties";
	private static String PROPERTY_VERSION ="version.properties";


	/**
	 * Creates the shared table only once. Before any instance exists, getPropertiesValue hits a
	 * NullPointerException, catches it and returns an empty string.
	 */
	public PropertiesUtil() {
		if (properties == null) {
			properties = new Properties();
		}
	}

	/**
	 * Loads three asset files into one table in order, so a key in a later file overrides the same
	 * key from an earlier file. If any open fails, the exception is printed, the remaining files
	 * are skipped, and the instance is returned with whatever was loaded.
	 */
	public static synchronized PropertiesUtil defaultProperties(Context context) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
					properties.load(in);
				}
				try (InputStream in = context.getAssets().open(PROPERTY_SDKCONFIG)) {
					properties.load(in);
				}
				try (InputStream in = context.getAssets().open(PROPERTY_VERSION)) {
					properties.load(in);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _instance;
	}

	public static synchronized PropertiesUtil defaultProperties(Context context, String fileName) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				// A null or empty name falls back to the default asset file.
				if (null == fileName || "".equals(fileName)) {
					try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
						properties.load(in);
					}
				} else {
					try (InputStream in = context.getAssets().open(fileName)) {
						properties.load(in);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _instance;
	}

	public static String getPropertiesValue(String key) {
		String value = "";
		try {
			String property = properties.getProperty(key);
			if(!TextUtils.isEmpty(property)){
				// Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding with that
				// charset recovers the raw bytes and decoding them as UTF-8 restores text from
				// UTF-8 files; a missing or empty key stays "".
				value = new String(property.getBytes("ISO-8859-1"),"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 取(指定的配置值)，获取多渠道的情况
	 * @param key
	 * @param split
	 * @return
	 */
	public static String[] getPropertiesValues(String key,String split) {
		String value = getPropertiesValue(key);
		if(TextUtils.isEmpty(value)){
			return null;
		}
		// split takes a regular expression; e.g. the value "a, b ,c" with "," gives [a, b, c]
		// after the trim.
		String[] arr = value.split(split);
		for (int i=0;i<arr.length;i++){
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	public static boolean saveConfig(String filePath, String file,
			Properties properties) {
		try {
			File folder = new File(filePath);
			if(!folder.exists()){
				// mkdir creates only the last folder, so if a parent folder is missing the file
				// write throws and the method returns false.
				folder.mkdir();
			}
			File f = new File(folder,file);
			if (!f.exists())
				f.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(f)) {
				properties.store(fos, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static Properties loadConfig(String filePath, String file) {
		Properties properties = new Properties();
		try {
			// A missing file gives an empty Properties rather than null; a read error returns
			// whatever was loaded before it.
			String path = filePath + File.separator + file;
			File f = new File(path);
			if (!f.exists())
				return properties;
			try (FileInputStream fis = new FileInputStream(f)) {
				properties.load(fis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

}
