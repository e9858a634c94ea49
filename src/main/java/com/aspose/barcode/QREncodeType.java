/*
 * Symbol class choice; QrExample parses it by name from its third argument.
 */
package com.aspose.barcode;

/**
 * Symbol class to encode: the smallest that fits, regular QR only, or Micro QR only.
 */
public enum QREncodeType {
    AUTO,
    FORCE_QR,
    FORCE_MICRO_QR
}
