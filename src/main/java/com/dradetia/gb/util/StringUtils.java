/*
 * Reports whether a string is null or has no characters.
 */
package com.dradetia.gb.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
