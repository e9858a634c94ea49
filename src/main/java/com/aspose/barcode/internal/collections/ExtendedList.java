/*
 * ArrayList that is also an Enumerable, so one list can be appended to another with addRange.
 */
package com.aspose.barcode.internal.collections;

public class ExtendedList<T> extends java.util.ArrayList<T> implements Enumerable<T> {
    public ExtendedList() {
    }

    public ExtendedList(int capacity) {
        super(capacity);
    }

    public static <T> ExtendedList<T> fromList(java.util.List<T> list) {
        // Sized to the source list so the copy does not have to grow.
        ExtendedList<T> result = new ExtendedList<T>(list.size());
        result.addAll(list);
        return result;
    }

    public void addRange(Enumerable<? extends T> items) {
        for (T item : items) {
            add(item);
        }
    }
}
