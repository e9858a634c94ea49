/*
 * Unchecked; QrCode.finish throws it when the version is negative.
 */
package com.aspose.barcode;

/**
 * The data cannot be encoded in the symbol that was asked for.
 */
public class InvalidCodeException extends BarCodeException {
    public InvalidCodeException(String message) {
        super(message);
    }
}
