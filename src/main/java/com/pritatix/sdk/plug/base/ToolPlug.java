package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * Base for tool plugs. start, close and eventReport do nothing here. A subclass overrides what it
 * supports, and calling a method it did not override is a silent no-op.
 */
public abstract class ToolPlug extends PlugBase {

	/**
	 * 启动监控
	 * 
	 * @param activity
	 *            Activity实例
	 * @param callback
	 *            返回内容
	 * @param message
	 */
	public void start(Context activity, Callable<Object> callback,
			String message) {
	}

	/**
	 * 关闭监控
	 * 
	 */
	public void close() {
	}

	/**
	 * 客服事件上报
	 * 
	 * @param activity
	 *            Activity实例
	 * @param eventKey
	 *            事件名
	 * @param eventValue
	 *            事件内容
	 * @param callback
	 *            返回内容
	 */
	public void eventReport(Context activity, String eventKey, String eventValue,
			Callable<Object> callback) {
	}
}
