/*
 * An immutable pair of matched text and start index. Only code in this package can construct one,
 * as Regex does.
 */
package com.aspose.barcode.internal.regex;

/**
 * One match: its text and the index where it starts in the input.
 */
public class Match {
    private final String value;
    private final int index;

    Match(String value, int index) {
        this.value = value;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
