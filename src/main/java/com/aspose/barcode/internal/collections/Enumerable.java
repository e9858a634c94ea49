package com.aspose.barcode.internal.collections;

/**
 * A sequence that can be appended to a list with addRange.
 */
public interface Enumerable<T> extends Iterable<T> {
}
