/*
 * Splits an integer into a bit array. toBits(5, 4) gives 0, 1, 0, 1, and bits above count are
 * dropped.
 */
package com.aspose.barcode;

public class BitUtils {
    /**
     * The count low bits of value, most significant first, one 0 or 1 per element.
     */
    public static byte[] toBits(int value, int count) {
        byte[] bits = new byte[count];
        for (int i = 0; i < count; ++i) {
            bits[i] = (byte)((value >> (count - 1 - i)) & 1);
        }
        return bits;
    }
}
