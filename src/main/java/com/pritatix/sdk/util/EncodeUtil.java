/*
 * AES encryption of UTF-8 text to single-line Base64, turning every failure into an empty string.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密，密文为Base64文本
 */
public class EncodeUtil {

    /**
     * key不足16字节补0，超出截断；value为null或加密失败时返回空串
     */
    public static String aesEncrypt(String value, String key) {
        if (value == null) {
            return "";
        }
        try {
            // copyOf pads with zero bytes or truncates to exactly 16 bytes, giving AES-128: key
            // "abc" becomes a, b, c then 13 zero bytes. A null key throws inside the try and
            // yields "".
            byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "aes加密失败：" + e.getMessage());
            return "";
        }
    }
}
