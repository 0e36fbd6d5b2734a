package com.pritatix.sdk.plug.base;

/**
 * Base for monitoring plugs. Every hook is an empty no-op, so a subclass overrides only the events
 * it reports. Each message is a JSON string whose fields are all optional.
 */
public abstract class MonitorPlug extends PlugBase {

	/**
	 * 注册监控
	 * 
	 * @param message
	 *            json格式数据, 可选参数 {channel:渠道号, account:用户id}
	 */
	public void register(String message) {
	}

	/**
	 * 登录监控
	 * 
	 * @param message
	 *            json格式数据, 可选参数 {channel:渠道号, account:用户id}
	 */
	public void login(String message) {
	}

	/**
	 * 退出帐号监控, 不可操作
	 * 
	 * @param message
	 *            json格式数据
	 */
	public void logout(String message) {
	}

	/**
	 * 退出游戏监控
	 * 
	 * @param message
	 *            json格式, 可选参数 {channel:渠道号, account:用户id}
	 */
	public void quit(String message) {
	}

	/**
	 * 支付监控
	 * 
	 * @param message
	 *            json格式, 可选参数 {channel:渠道号, account:用户id, price:价格, orderid:订单号,
	 *            paychannel:渠道号}
	 */
	public void pay(String message) {
	}

	/**
	 * 玩家事件上报
	 * 
	 * @param message
	 *            json格式, 可选参数 {channel:渠道号, account:用户id}
	 */
	public void eventReport(String reportType, String message) {
	}
}
