/*
 * Wraps Character.isDigit, which also accepts non-ASCII Unicode decimal digits.
 */
package com.aspose.barcode.internal.system;

public class CharHelper {
    public static boolean isDigit(char c) {
        return Character.isDigit(c);
    }
}
