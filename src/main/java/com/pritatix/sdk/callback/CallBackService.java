/*
 * The game's callback is passed along with the login or pay data, and an implementation may ignore
 * it.
 */
package com.pritatix.sdk.callback;

/**
 * 渠道登录、支付成功后，SDK内部的统一处理（如监控插件上报）
 */
public interface CallBackService {

    void loginCallBack(String loginData, IPritaTixCallback callback);

    void payCallBack(String payData, IPritaTixCallback callback);
}
