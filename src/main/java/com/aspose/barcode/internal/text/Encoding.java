/*
 * Wraps a Charset so callers convert text to bytes through shared UTF-8 and big-endian UTF-16
 * instances, which the QR tests pass to the encoder.
 */
package com.aspose.barcode.internal.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A text encoding: converts strings to bytes.
 */
public class Encoding {
    /**
     * Created once and handed out by the static getters, so repeated calls return the same object.
     */
    private static final Encoding UTF8 = new Encoding(StandardCharsets.UTF_8);
    private static final Encoding BIG_ENDIAN_UNICODE = new Encoding(StandardCharsets.UTF_16BE);

    private final Charset charset;

    private Encoding(Charset charset) {
        this.charset = charset;
    }

    public static Encoding getUtf8() {
        return UTF8;
    }

    /**
     * UTF-16 with the high byte first, and no byte order mark of its own.
     */
    public static Encoding getBigEndianUnicode() {
        return BIG_ENDIAN_UNICODE;
    }

    public byte[] getBytes(String text) {
        return text.getBytes(charset);
    }
}
