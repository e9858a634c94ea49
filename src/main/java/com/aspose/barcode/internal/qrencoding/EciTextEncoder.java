/*
 * Turns text into the bytes of an ECI segment. The ECI number picks a charset name from a table;
 * when that name is missing or the runtime cannot use it, the text goes through QrEncoder.toBytes
 * instead.
 */
package com.aspose.barcode.internal.qrencoding;

import java.nio.charset.Charset;

/**
 * Encodes text in the charset that an ECI number assigns.
 */
class EciTextEncoder {

    /**
     * Charset name by ECI number; null where the number has no charset here.
     */
    private static final String[] CHARSETS = {
        null, null, null, "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5",
        "ISO-8859-6", "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "ISO-8859-10", "ISO-8859-11", null,
        "ISO-8859-13", "ISO-8859-14", "ISO-8859-15", "ISO-8859-16", null, "Shift_JIS",
        "windows-1250", "windows-1251", "windows-1252", "windows-1256", "UTF-16BE", "UTF-8",
        "US-ASCII", "Big5", "GB2312", "EUC-KR"
    };

    /**
     * A number with no charset, or one that this Java runtime lacks (ISO-8859-10 and -14 on
     * some), keeps each char's low byte.
     */
    public static java.util.List<Byte> encode(int eci, String text) {
        // Negative or too large numbers count as having no charset. For example, eci 26 picks
        // UTF-8, while eci 40 falls back.
        String name = 0 <= eci && eci < CHARSETS.length ? CHARSETS[eci] : null;
        if (name == null || !Charset.isSupported(name)) {
            return QrEncoder.toBytes(text);
        }
        java.util.List<Byte> result = new java.util.ArrayList<Byte>(text.length());
        // String.getBytes(Charset) puts the charset's replacement bytes in place of chars it
        // cannot map.
        for (byte b : text.getBytes(Charset.forName(name))) {
            result.add(b);
        }
        return result;
    }
}
