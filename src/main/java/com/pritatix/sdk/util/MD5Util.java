/*
 * Hex MD5 digest of a string's UTF-8 bytes.
 */
package com.pritatix.sdk.util;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Util {

    /**
     * 32位小写MD5（UTF-8），null或失败时返回空串
     */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0–255 and %02x pads it, so each byte gives
                // two digits: -1 gives "ff", 10 gives "0a"; 16 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
