/*
 * The parameter is a boxed Boolean, so null is possible as well as true or false.
 */
package com.pritatix.sdk.callback;

/**
 * 初始化结果回调
 */
public interface IPritaTixInitCallback {

    void initCommplete(Boolean result);
}
