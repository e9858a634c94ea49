/*
 * Forwards integer parsing to IntHelper.parse.
 */
package com.aspose.barcode.internal.conversion;

import com.aspose.barcode.internal.system.IntHelper;

public class StringConverter {
    public static int parseInt(String s) {
        return IntHelper.parse(s);
    }
}
