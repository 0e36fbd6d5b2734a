/*
 * Builds a request signature as the MD5 of five fields and the key, joined by '#'.
 */
package com.pritatix.sdk.util;

/**
 * 签名工具
 */
public class SignUtil {

    /**
     * 按 channelNo#game#idCard#realName#userId#key 的顺序拼接后取MD5
     */
    public static String genSign(String key, String channelNo, String game, String idCard, String realName, String userId) {
        // A null field is joined as the text "null", so the signature still differs from one built
        // with an empty string.
        return MD5Util.getMD5(channelNo + "#" + game + "#" + idCard + "#" + realName + "#" + userId + "#" + key);
    }
}
