package com.aspose.barcode;

/**
 * How the text becomes QR data.
 */
public enum QREncodeMode {
    /**
     * Text outside ISO-8859-1 is converted with the given encoding.
     */
    AUTO,
    /**
     * Each char as one byte; a char above 0xFF as two bytes, low byte first.
     */
    BYTES,
    /**
     * Byte order mark, then the text in UTF-8.
     */
    UTF_8_BOM,
    /**
     * Byte order mark, then the text in UTF-16BE.
     */
    UTF_16_BEBOM,
    /**
     * ECI header, then the text in the charset of that ECI.
     */
    ECI_ENCODING,
    /**
     * Text with ECI markers (backslash and six digits) and FNC1 tags.
     */
    EXTENDED_CODETEXT
}
