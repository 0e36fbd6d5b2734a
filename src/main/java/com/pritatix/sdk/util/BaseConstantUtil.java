/*
 * Server status codes are strings, so callers compare them by equals against the response text.
 */
package com.pritatix.sdk.util;

public class BaseConstantUtil {

    // 服务端状态
    public static final String STATUS = "status";
    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_NEED_ACTIVATE = "10010";
    public static final String HTTP_RESULT_SUC = "success";

    // 页面返回
    public static final String RESULT = "result";
    public static final int REQUEST_CODE_NO_BACK = 100;
}
