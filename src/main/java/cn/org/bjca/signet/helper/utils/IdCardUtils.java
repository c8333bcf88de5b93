/*
 * Static checks on strings: an 18-character ID number with a weighted mod-11 check character, a
 * six-digit code, HASH or TEXT, RSA or SM2 names, and a DOCU_ prefix. isValidIdCard first checks
 * the shape with a regex and then recomputes the check character from the first 17 digits.
 * computeCheckCode repeats the same arithmetic without the regex. No state is shared, so the
 * methods can be called in any order.
 */
package cn.org.bjca.signet.helper.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public final class IdCardUtils {
    public static boolean isValidIdCard(String idCard) {
        boolean bool = false;
        // Lower-case x is upper-cased first, so both the regex and the final endsWith compare
        // against X only. A null idCard throws NullPointerException here.
        String normalized = idCard.replace("x", "X");
        // The pattern fixes the length at 18: six digits starting 1-9, a four-digit year starting
        // 1-9, a month up to 12, a day, three digits and a final digit or X. After a match the
        // first 17 characters are always digits, so the parseInt calls below cannot throw.
        if (!Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}(\\d|X|x)$").matcher(normalized).matches()) {
            return bool;
        }
        // Weight i multiplies the digit at position i of the first 17 characters.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
        // Maps the weighted-sum remainder, 0 to 10, to the expected last character. Index 1 keeps
        // Java's default 0. Index 2 is never read, because remainder 2 is turned into X below.
        int[] validationCode = new int[11];
        validationCode[0] = 1;
        validationCode[2] = 88;
        validationCode[3] = 9;
        validationCode[4] = 8;
        validationCode[5] = 7;
        validationCode[6] = 6;
        validationCode[7] = 5;
        validationCode[8] = 4;
        validationCode[9] = 3;
        validationCode[10] = 2;
        int[] idCardDigits = new int[18];
        String body = normalized;
        if (normalized.length() == 18) {
            body = normalized.substring(0, 17);
        }
        int remainder = 0;
        // After a regex match the string is always 18 long, so body always has 17 digits and this
        // branch always runs; remainder 0 is only a default.
        if (body.length() == 17) {
            for (int idx = 0; idx < 17; idx++) {
                idCardDigits[idx] = Integer.parseInt(body.substring(idx, idx + 1));
            }
            int sum = 0;
            for (int idx = 0; idx < 17; idx++) {
                sum += weights[idx] * idCardDigits[idx];
            }
            // Example: a weighted sum of 190 gives 190 % 11 = 3, so the number must end in
            // validationCode[3] = 9. A sum of 189 gives remainder 2 and needs an X ending.
            remainder = sum % 11;
        }
        String checkCode;
        if (remainder == 2) {
            checkCode = "X";
        } else {
            checkCode = String.valueOf(validationCode[remainder]);
        }
        // checkCode is a single character, so endsWith compares only the last character of the
        // number.
        bool = normalized.endsWith(checkCode);
        return bool;
    }

    /**
     * True only when s has exactly six characters and each is an ASCII 0-9. Any other length,
     * including empty, returns false without scanning. A null s throws NullPointerException.
     */
    public static boolean isSixDigitCode(String s) {
        if (s.length() == 6) {
            boolean allDigits = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < '0' || c > '9') {
                    allDigits = false;
                    break;
                }
                allDigits = true;
            }
            if (allDigits) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHashOrText(String s) {
        // Matches HASH or TEXT in any letter case, and only after the emptiness check passes.
        return !StringUtils.isEmpty(s)
                && (s.equalsIgnoreCase("HASH") || s.equalsIgnoreCase("TEXT"));
    }

    public static boolean isRsaOrSm2Algorithm(String s) {
        // Substring test on the lower-cased name, so a name such as SHA256withRSA, or one
        // containing SM2 anywhere, returns true.
        return s.toLowerCase(Locale.getDefault()).contains("rsa")
                || s.toLowerCase(Locale.getDefault()).contains("sm2");
    }

    // Computes the check character of an 18-character ID card number
    private static String computeCheckCode(String s) {
        // An 18-character input is cut to 17. An input whose length is neither 17 nor 18 skips the
        // sum and returns validationCode[0], which is 1. A non-digit among the 17 makes
        // Integer.parseInt throw NumberFormatException.
        int remainder = 0;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
        int[] validationCode = new int[11];
        validationCode[0] = 1;
        validationCode[2] = 88;
        validationCode[3] = 9;
        validationCode[4] = 8;
        validationCode[5] = 7;
        validationCode[6] = 6;
        validationCode[7] = 5;
        validationCode[8] = 4;
        validationCode[9] = 3;
        validationCode[10] = 2;
        int[] idCardDigits = new int[18];
        if (s.length() == 18) {
            s = s.substring(0, 17);
        }
        if (s.length() == 17) {
            for (int idx = 0; idx < 17; idx++) {
                idCardDigits[idx] = Integer.parseInt(s.substring(idx, idx + 1));
            }
            int sum = 0;
            // remainder doubles as the loop index here and is overwritten with the real remainder
            // right after the loop.
            for (; remainder < 17; remainder++) {
                sum += weights[remainder] * idCardDigits[remainder];
            }
            remainder = sum % 11;
        }
        return remainder == 2 ? "X" : String.valueOf(validationCode[remainder]);
    }

    private static boolean hasSixChars(String s) {
        return s.length() == 6;
    }

    // True only for a non-empty string made of ASCII digits
    private static boolean isAllDigits(String s) {
        boolean result = false;
        boolean sawDigit = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return result;
            }
            sawDigit = true;
        }
        // sawDigit is only set inside the loop, so an empty string returns false.
        result = sawDigit;
        return result;
    }

    private static boolean isDocuId(String s) {
        boolean empty = StringUtils.isEmpty(s);
        // By De Morgan this is "starts with DOCU_ and not empty". The non-short-circuit | means
        // s.startsWith is evaluated even when empty is true.
        return !(!s.startsWith("DOCU_") | empty);
    }
}
