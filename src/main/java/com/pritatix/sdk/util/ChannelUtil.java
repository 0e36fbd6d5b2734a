/*
 * Two static lookup tables, filled once when the class loads, map channel numbers given as
 * strings, and channel type integers, to display names.
 */
package com.pritatix.sdk.util;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtil {
	public final static String PRITATIX_CHANNEL = "110001";
	
	/**
	 * Package-visible and mutable, so other code in this package can add or change entries after
	 * loading.
	 */
	static Map<String, String> mChannelMap = new HashMap<String, String>();
	static {
		mChannelMap.put(PRITATIX_CHANNEL, "Pritatix");
		mChannelMap.put("130009", "M4399");
		mChannelMap.put("120003", "Anzhi");
		mChannelMap.put("110005", "Baidu");
		mChannelMap.put("130007", "Coolpad");
		mChannelMap.put("110004", "Dl");
		mChannelMap.put("130024", "Douyu");
		mChannelMap.put("130005", "Huawei");
		mChannelMap.put("130003", "Jinli");
		mChannelMap.put("120001", "Ysdk");
		mChannelMap.put("130001", "Lenovo");
		mChannelMap.put("130023", "Ly");
		mChannelMap.put("130011", "Mz");
		mChannelMap.put("130002", "Oppo");
		mChannelMap.put("110002", "Qihoo");
		mChannelMap.put("110003", "Uc");
		mChannelMap.put("130008", "Vivo");
		mChannelMap.put("120002", "Wandou");
		mChannelMap.put("110006", "Xiaomi");
		mChannelMap.put("130045", "Xiaowo");
		mChannelMap.put("130013", "Ydmg");
		mChannelMap.put("130019", "Yiwan");
		mChannelMap.put("130025", "Yy");
		mChannelMap.put("130026", "Mangguo");
		mChannelMap.put("130044", "Iapppay");
		mChannelMap.put("130047", "Ydmm");
		mChannelMap.put("130048", "Yod");
		mChannelMap.put("130049", "Dianhun");
		mChannelMap.put("130050", "Gamecat");
	}

	/**
	 * These three values are the keys of mChannelTypeMap and the only ints that
	 * getChannelName(int) resolves.
	 */
	public final static int CHANNEL_GOOGLEPLAY = 1;
	public final static int CHANNEL_FACEBOOK = 2;
	public final static int CHANNEL_TWITTER = 4;
	
	static Map<Integer, String> mChannelTypeMap = new HashMap<Integer, String>();
	static {
		mChannelTypeMap.put(CHANNEL_GOOGLEPLAY, "Googleplay");
		mChannelTypeMap.put(CHANNEL_FACEBOOK, "Facebook");
		mChannelTypeMap.put(CHANNEL_TWITTER, "Twitter");
	}
	
	/**
	 * Returns null for any number not in the table, including null input, which HashMap accepts as
	 * a key.
	 */
	public static String getChannelName(String channel) {
		return mChannelMap.get(channel);
	}
	
	/**
	 * The int is boxed to an Integer key, so any value other than 1, 2 or 4, such as 3, gives
	 * null.
	 */
	public static String getChannelName(int channelType) {
		return mChannelTypeMap.get(channelType);
	}
}
