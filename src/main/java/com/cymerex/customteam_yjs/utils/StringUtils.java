/*
 * Blank check that treats null, whitespace-only text and the literal "null" in any letter case as
 * empty.
 */
package com.cymerex.customteam_yjs.utils;

/**
 * 描述：字符串工具
 */
public class StringUtils {

    /** null、空串或 "null" 视为空 */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
