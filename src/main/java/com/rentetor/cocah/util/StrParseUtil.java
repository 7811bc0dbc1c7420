/*
 * Null-safe helpers: NotEmpty is false for null or "", and parseLong returns null instead of
 * throwing.
 */
package com.rentetor.cocah.util;

/**
 * 字符串判断与转换
 */
public class StrParseUtil {

    public static boolean NotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 不能转换时返回null
     */
    public static Long parseLong(String str) {
        try {
            // Long.valueOf(null) throws NumberFormatException, so null input also gives null.
            return Long.valueOf(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
