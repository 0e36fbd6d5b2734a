/*
 * One object handles all four results, so the game tells them apart by which method is called.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏接收登录、支付、登出、退出结果的回调，参数均为JSON字符串
 */
public interface IPritaTixCallback {

    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
