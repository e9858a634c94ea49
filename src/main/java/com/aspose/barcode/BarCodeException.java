/*
 * Unchecked base exception for encoding errors, so callers need not declare it.
 */
package com.aspose.barcode;

/**
 * Error raised while a barcode is encoded.
 */
public class BarCodeException extends RuntimeException {
    public BarCodeException(String message) {
        super(message);
    }
}
