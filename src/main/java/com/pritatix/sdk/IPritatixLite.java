/*
 * Contract for the fast-login module. init gives it the Activity, the game callback and the
 * CallBackService, and setChannelMap gives it the channel SDKs keyed by string. The other methods
 * drive login, logout, account pages and order-status queries. getLoginUser is the only method
 * that returns a result; the rest report through callbacks.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * 快速登录服务（独立模块，按 ResId.clazz.pritatix_service_lite 加载），仅用于 isFastLogin() 为 true 的渠道
 */
public interface IPritatixLite {

    void init(Activity activity, IPritaTixCallback callback, CallBackService callBackService);

    void setChannelMap(Map<String, ChannelSdkBase> channelMap);

    void login();

    void pritatixLogin();

    void fastLogin();

    void openSdkActivity(String page);

    void logout();

    void accountCenter();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setConnectCallback(Callable<Integer> callable);

    UserBean getLoginUser();

    void getPayOrderStatus(String orderNo, Callable<String> callable);
}
