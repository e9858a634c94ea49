/*
 * removeAt always removes by index, even when T is Integer.
 */
package com.aspose.barcode.internal.collections;

public class GenericList<T> extends java.util.ArrayList<T> {
    public void removeAt(int index) {
        remove(index);
    }
}
