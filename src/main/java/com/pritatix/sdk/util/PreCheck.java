/*
 * Input checks: blank text, digits only, and resident ID numbers in 15-digit form or 18-digit form
 * with checksum.
 */
package com.pritatix.sdk.util;

/**
 * 参数校验工具
 */
public class PreCheck {

    /**
     * One weight per digit of the first 17; the weighted sum mod 11 indexes ID_CARD_CHECK_CODES to
     * give the expected last character.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * 任一参数为null或空白时返回true
     */
    public static boolean isAnyBlank(String... strs) {
        // A null varargs array counts as blank, while calling with no arguments returns false.
        if (strs == null) {
            return true;
        }
        for (String s : strs) {
            // trim removes spaces and control characters, so " \t" counts as blank.
            if (s == null || s.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 空白或文本为"null"时返回true
     */
    public static boolean isAnyBlankOrNull(String str) {
        // isAnyBlank runs first, so trim never sees null; "  NULL " also counts.
        return isAnyBlank(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 只含数字
     */
    public static boolean isNum(String str) {
        // Needs at least one character, and Java's \d matches only ASCII 0–9 by default.
        return str != null && str.matches("\\d+");
    }

    /**
     * 18位身份证（校验末位校验码）或15位旧身份证
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.length() == 15) {
            // Area and two-digit year, month 01–12, day 01–31, then three digits; no checksum
            // exists in this form.
            return idCard.matches("[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}");
        }
        // Days are checked by pattern, not per month, so a month 02 with day 30 still passes here.
        if (!idCard.matches("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // If the weighted sum is 189, 189 % 11 = 2, so the last character must be 'X'; a lowercase
        // x is upper-cased before the comparison.
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
