/*
 * Wraps HttpUtils.post, passing one timeout for both of its timeout arguments, turns its error
 * text into an empty string, and can map the body to a class through JsonUtil.
 */
package com.pritatix.sdk.util;

/**
 * 同步http请求，只能在子线程调用
 */
public class HttpUtil {

    /**
     * 以表单文本POST（经HttpUtils），返回响应内容，失败时返回空串
     */
    public static String httpPost(String url, String params, int timeoutMs) {
        String result = HttpUtils.post(url, params, null, timeoutMs, timeoutMs);
        // A body starting with this error text is treated as a failed request.
        return result.startsWith("网络请求异常，请稍后重试") ? "" : result;
    }

    /**
     * POST后把响应解析为clazz，请求或解析失败时返回null
     */
    public static <T> T httpPostJson(Class<T> clazz, String url, String params, int timeoutMs) {
        String result = httpPost(url, params, timeoutMs);
        // An empty or whitespace body, which includes every failed request, returns null before
        // any parsing.
        if (PreCheck.isAnyBlank(result)) {
            return null;
        }
        try {
            return JsonUtil.getInstance().fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析异常：" + result);
            return null;
        }
    }
}
