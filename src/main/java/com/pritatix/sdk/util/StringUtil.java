/*
 * Small string helpers: an emptiness test, conversion of an object to display text, and reading a
 * whole stream as UTF-8 text.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、空串或文本"null"（String.valueOf(null)的结果）视为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /**
     * null返回空串；Gson解析出的整数值（Double）去掉小数部分
     */
    public static String getString(Object obj) {
        if (obj == null) {
            return "";
        }
        // Whole-number Doubles lose their ".0": 3.0 gives "3", while 3.5 fails the rint test and
        // gives "3.5".
        if (obj instanceof Double && (Double) obj == Math.rint((Double) obj)) {
            return String.valueOf(((Double) obj).longValue());
        }
        return String.valueOf(obj);
    }

    /**
     * 读取流中的全部文本（UTF-8），不关闭流
     */
    public static String is2Str(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads until read returns -1. The loop blocks as long as the stream blocks.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decodes only after every byte is collected, so a multi-byte UTF-8 character split across
        // two reads still decodes whole.
        return out.toString("UTF-8");
    }
}
