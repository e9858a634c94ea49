/*
 * Ordinals index the level tables in QrCodeTables and QrCode, so this order must stay.
 */
package com.aspose.barcode;

/**
 * Error correction level: about 7%, 15%, 25% and 30% of the codewords can be restored.
 */
public enum QRErrorLevel {
    LEVEL_L,
    LEVEL_M,
    LEVEL_Q,
    LEVEL_H
}
