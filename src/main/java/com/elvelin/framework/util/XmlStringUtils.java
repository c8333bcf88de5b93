/*
 * Filters out characters outside the ranges XML allows, checking each UTF-16 char on its own.
 */
package com.elvelin.framework.util;

import android.text.TextUtils;

public class XmlStringUtils {

    public static boolean containsValidXmlChar(String xml) {
        boolean flag = false;
        if (!TextUtils.isEmpty(xml)) {

            for (int i = 0, count = xml.length(); i < count; i++) {
                char tempchar = xml.charAt(i);
                if (isValidXmlChar(tempchar)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Surrogate values 0xD800 to 0xDFFF fall in no range, so both halves of a surrogate pair count
     * as invalid.
     */
    private static boolean isValidXmlChar(char c) {
        return (c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                ((0x20 <= c) && (c <= 0xD7FF)) ||
                ((0xE000 <= c) && (c <= 0xFFFD)) ||
                ((0x10000 <= c) && (c <= 0x10FFFF));
    }


    public static String removeInvalidXmlChars(String xml) {
        // Null or empty input, and input with no valid char at all, is returned as given, because
        // removal runs only when at least one char is valid.
        if (containsValidXmlChar(xml)) {
            int count = xml.length();
            StringBuilder result = null;
            for (int i = 0; i < count; i++) {
                char tempchar = xml.charAt(i);
                if (isValidXmlChar(tempchar)) {
                    if (result == null) {
                        result = new StringBuilder(xml.length());
                    }
                    result.append(tempchar);
                }
            }

            // The original string comes back when nothing was dropped; otherwise a, U+0001, b
            // becomes ab.
            if (result != null && result.length() != count) {
                return result.toString();
            }
        }
        return xml;
    }
}
