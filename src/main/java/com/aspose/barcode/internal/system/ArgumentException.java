/*
 * Signals an invalid argument, such as a malformed FNC1 tag in codetext.
 */
package com.aspose.barcode.internal.system;

/**
 * An argument is not valid.
 */
public class ArgumentException extends IllegalArgumentException {
    public ArgumentException(String message) {
        super(message);
    }
}
