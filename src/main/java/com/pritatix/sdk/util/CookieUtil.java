/*
 * Builds a cookie by DES-encrypting "sid#millis" through DesUtil with name as the key string.
 */
package com.pritatix.sdk.util;

/**
 * 移动端cookie工具
 */
public class CookieUtil {

    /**
     * 以name为密钥，把用户sid和当前时间加密成cookie，sid为空或加密失败时返回空串
     */
    public static String encryptMobileCookie(String sid, String name) {
        if (PreCheck.isAnyBlank(sid)) {
            return "";
        }
        try {
            // For sid "abc" the plaintext is "abc#" plus the current milliseconds, so two calls
            // rarely produce the same cookie.
            return DesUtil.encrypt(sid + "#" + System.currentTimeMillis(), name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
