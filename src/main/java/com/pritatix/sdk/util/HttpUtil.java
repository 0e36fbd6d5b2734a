package com.pritatix.sdk.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步http请求，只能在子线程调用
 */
public class HttpUtil {

    /**
     * 以表单文本POST，返回响应内容，失败时返回空串
     */
    public static String httpPost(String url, String params, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求失败：" + url + "，状态码：" + code);
                return "";
            }
            InputStream in = conn.getInputStream();
            try {
                return StringUtil.is2Str(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求异常：" + url + "，" + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST后把响应解析为clazz，请求或解析失败时返回null
     */
    public static <T> T httpPostJson(Class<T> clazz, String url, String params, int timeoutMs) {
        String result = httpPost(url, params, timeoutMs);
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
