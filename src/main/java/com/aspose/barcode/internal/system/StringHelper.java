/*
 * String helpers that take a start and a length instead of an end index, plus a null-or-empty
 * check.
 */
package com.aspose.barcode.internal.system;

public class StringHelper {
    /**
     * length characters from start.
     */
    public static String substring(String s, int start, int length) {
        // The end index is start plus length, so a range past the end of s throws
        // StringIndexOutOfBoundsException.
        return s.substring(start, start + length);
    }

    public static String substringFrom(String s, int start) {
        return s.substring(start);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
