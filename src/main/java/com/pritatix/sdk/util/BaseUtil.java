package com.pritatix.sdk.util;

import android.util.Log;

/**
 * Logging wrapper over android.util.Log, plus channel checks and a click throttle. Output is off
 * unless the log switch property is ON or setDebug(true) is called.
 */
public class BaseUtil {

	private static final String DEFAULT_TAG = "BaseUtil";
	private static final String DEFAULT_MSG = "The message is null!";

	private static boolean s_DEBUG;
	private static boolean s_inited;

	/**
	 * True only for these four channel numbers. The match is exact, and null gives false.
	 */
	public static boolean isOfficial(String useChannelNo) {
		return "110001".equals(useChannelNo) || "610001".equals(useChannelNo)
				|| "610002".equals(useChannelNo)
				|| "710001".equals(useChannelNo);
	}

	/**
	 * True only for these three channel numbers, by exact match.
	 */
	public static boolean userGpLogin(String useChannelNo) {
		return "310001".equals(useChannelNo) || "310006".equals(useChannelNo)
				|| "310012".equals(useChannelNo);
	}

	/**
	 * The switch is compared case-insensitively, and any value other than ON turns output off.
	 * Marks the config as read so log() calls this only once.
	 */
	public static void configLog() {
		String logLevel = PropertiesUtil.getPropertiesValue(PropertiesUtil.LOG_SWITCH).toUpperCase();
		if ("ON".equals(logLevel)) {
			s_DEBUG = true;
		} else {
			s_DEBUG = false;
		}
		s_inited = true;
	}

	public static void logErrorMsg(String tag, String msg, Exception e) {
		BaseUtil.e(tag, msg, e);
	}

	public static void logErrorMsg(String tag, String msg) {
		BaseUtil.e(tag, msg);
	}

	public static void logDebugMsg(String tag, String msg, Exception e) {
		BaseUtil.d(tag, msg, e);
	}

	public static void logDebugMsg(String tag, String msg) {
		BaseUtil.d(tag, msg);
	}

	/**
	 * Shared by all callers, so one throttle window spans every view.
	 */
	private static final int FAST_CLICK_DELAY_TIME = 1000;
	private static long lastClickTime;

	/**
	 * 设置是否需要开启调试输出模式
	 * 
	 * @param debug
	 *            boolean
	 */
	public static void setDebug(boolean debug) {
		// Marks the log as configured, so a later first log call keeps this value.
		s_DEBUG = debug;
		s_inited = true;
	}

	/**
	 * 底层输出
	 * 
	 * @param level
	 *            日志等级
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息
	 * @param needLocateCode
	 *            是否需要定位行号
	 * @param throwable
	 *            Throwable
	 */
	private static void log(int level, String tag, String msg,
			boolean needLocateCode, Throwable throwable) {
		// Lazy configuration on the first log call.
		if (!s_inited) {
			configLog();
		}

		if (!s_DEBUG) {
			return;
		}

		if (tag == null)
			tag = DEFAULT_TAG;
		if (msg == null)
			msg = DEFAULT_MSG;

		switch (level) {
			case Log.DEBUG:
				// When no throwable is given, a new Throwable is passed only so Log prints the
				// stack of this call site.
				if (needLocateCode) {
					Log.d(tag, msg, throwable != null ? throwable
							: new Throwable());
				} else {
					Log.d(tag, msg);
				}
				break;
			case Log.INFO:
				if (needLocateCode) {
					Log.i(tag, msg, throwable != null ? throwable
							: new Throwable());
				} else {
					Log.i(tag, msg);
				}
				break;
			case Log.VERBOSE:
				if (needLocateCode) {
					Log.v(tag, msg, throwable != null ? throwable
							: new Throwable());
				} else {
					Log.v(tag, msg);
				}
				break;
			case Log.WARN:
				if (needLocateCode) {
					Log.w(tag, msg, throwable != null ? throwable
							: new Throwable());
				} else {
					Log.w(tag, msg);
				}
				break;
			// ASSERT is written at error level.
			case Log.ERROR:
			case Log.ASSERT:
				if (needLocateCode) {
					Log.e(tag, msg, throwable != null ? throwable
							: new Throwable());
				} else {
					Log.e(tag, msg);
				}
				break;
			// Any other level is dropped silently.
			default:
				break;
		}
	}

	/**
	 * 输出Debug
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param needLocateCode
	 *            是否需要定位到出错的行
	 */
	public static void d(String tag, String msg, boolean needLocateCode) {
		log(Log.DEBUG, tag, msg, needLocateCode, null);
	}

	/**
	 * 输出INFO
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param needLocateCode
	 *            是否需要定位到出错的行
	 */
	public static void i(String tag, String msg, boolean needLocateCode) {
		log(Log.INFO, tag, msg, needLocateCode, null);
	}

	/**
	 * 输出WARNING
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param needLocateCode
	 *            是否需要定位到出错的行
	 */
	public static void w(String tag, String msg, boolean needLocateCode) {
		log(Log.WARN, tag, msg, needLocateCode, null);
	}

	/**
	 * 输出ERROR
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param needLocateCode
	 *            是否需要定位到出错的行
	 */
	public static void e(String tag, String msg, boolean needLocateCode) {
		log(Log.ERROR, tag, msg, needLocateCode, null);
	}

	/**
	 * DEBUG
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 */
	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, false, null);
	}

	/**
	 * INFO
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 */
	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg, false, null);
	}

	/**
	 * WARNING
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 */
	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg, false, null);
	}

	/**
	 * ERROR
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 */
	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, false, null);
	}

	/**
	 * DEBUG
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param t
	 *            导致出错的原因
	 */
	public static void d(String tag, String msg, Throwable t) {
		// Throwable overloads locate code exactly when t is non-null.
		log(Log.DEBUG, tag, msg, t != null, t);
	}

	/**
	 * INFO
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param t
	 *            导致出错的原因
	 */
	public static void i(String tag, String msg, Throwable t) {
		log(Log.INFO, tag, msg, t != null, t);
	}

	/**
	 * WARNING
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param t
	 *            导致出错的原因
	 */
	public static void w(String tag, String msg, Throwable t) {
		log(Log.WARN, tag, msg, t != null, t);
	}

	/**
	 * ERROR
	 * 
	 * @param tag
	 *            消息的TAG
	 * @param msg
	 *            消息内容
	 * @param t
	 *            导致出错的原因
	 */
	public static void e(String tag, String msg, Throwable t) {
		log(Log.ERROR, tag, msg, t != null, t);
	}

	/**
	 * 是否是连续点击
	 * 
	 * @return true 是快速点击，需要在View中拦截
	 */
	public static boolean isFastClick() {
		// Returns false and restarts the window once at least 1000 ms have passed since the last
		// accepted click. Clicks inside the window return true and do not extend it. Example:
		// clicks at 5000, 5600 and 6000 ms give false, true, false.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			return false;
		}
		return true;
	}
}
