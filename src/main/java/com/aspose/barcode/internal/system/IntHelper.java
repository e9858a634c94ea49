/*
 * Parses decimal text to int through Integer.parseInt, with no fallback value.
 */
package com.aspose.barcode.internal.system;

public class IntHelper {
    /**
     * Throws NumberFormatException for text that is not a decimal integer.
     */
    public static int parse(String s) {
        return Integer.parseInt(s);
    }
}
