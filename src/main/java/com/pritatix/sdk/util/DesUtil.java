/*
 * DES in ECB mode with PKCS5 padding: encrypt turns UTF-8 text into single-line Base64, and
 * decrypt reverses it only when given the same key string.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为Base64文本
 */
public class DesUtil {

    public static String encrypt(String data, String key) throws Exception {
        byte[] result = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        // Input that is not valid Base64, or a key string different from the one used to encrypt,
        // makes this throw to the caller.
        byte[] result = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(result, "UTF-8");
    }

    /**
     * 密钥取key的MD5的前8个字节，同一个key总得到同一个密钥
     */
    private static Cipher getCipher(int mode, String key) throws Exception {
        // MD5 yields 16 bytes and copyOf keeps the first 8, the length DESKeySpec requires, so a
        // key string of any length maps to a valid DES key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), 8);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }
}
