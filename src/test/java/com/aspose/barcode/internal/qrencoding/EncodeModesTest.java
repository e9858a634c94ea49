/*
 * Tests the QR text modes by encoding with each QREncodeMode and checking the bytes, segments or
 * bits that come out. Most tests round-trip a symbol through the ZXing reader in QrCodeTest.
 * Others call the parser, segment builder and encoder directly and print what they return as short
 * strings for comparison. In those strings parts end with '|', an FNC1 token starts with "F", and
 * text without an ECI marker shows ECI -1.
 */
package com.aspose.barcode.internal.qrencoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.barcode.QREncodeMode;
import com.aspose.barcode.QREncodeType;
import com.aspose.barcode.QRErrorLevel;
import com.aspose.barcode.QRVersion;
import com.aspose.barcode.internal.system.ArgumentException;
import com.aspose.barcode.internal.text.Encoding;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class EncodeModesTest {

    /**
     * Always forces regular QR at level M with automatic version, and fails unless the reader
     * corrected zero errors, so the symbol must be exact.
     */
    static Result decode(QREncodeMode mode, int eci, String text) throws Exception {
        Result result = QrCodeTest.decode(QrCodeTest.encode(mode, QREncodeType.FORCE_QR, eci, QRVersion.AUTO, QRErrorLevel.LEVEL_M, text));
        assertEquals(0, result.getResultMetadata().get(ResultMetadataType.ERRORS_CORRECTED));
        return result;
    }

    /**
     * The merged segments leave one byte segment.
     */
    static byte[] byteSegment(Result result) {
        // Takes the first entry of ZXing's BYTE_SEGMENTS metadata, which holds the raw bytes
        // before charset decoding.
        return (byte[])((List<?>)result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).get(0);
    }

    /**
     * Casts each byte to char, which gives the same characters back only for ASCII; a negative
     * byte becomes a char near 0xFFFF.
     */
    static String text(List<Byte> bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append((char)b);
        }
        return text.toString();
    }

    @Test
    void autoEncodesTextOutsideLatin1WithGivenEncoding() throws Exception {
        assertEquals("Привет", decode(QREncodeMode.AUTO, 0, "Привет").getText());
    }

    @Test
    void bytesModeTakesLowByteFirst() throws Exception {
        // 日 is U+65E5 and 本 is U+672C, so low byte first gives E5 65 then 2C 67.
        assertArrayEquals(QrCodeTest.bytes(0xE5, 0x65, 0x2C, 0x67), byteSegment(decode(QREncodeMode.BYTES, 0, "日本")));
    }

    @Test
    void utf8WithBom() throws Exception {
        // The three BOM bytes EF BB BF come first, then the two-byte UTF-8 sequence for each
        // Cyrillic letter, for example D0 9F for П.
        assertArrayEquals(QrCodeTest.bytes(0xEF, 0xBB, 0xBF, 0xD0, 0x9F, 0xD1, 0x80, 0xD0, 0xB8, 0xD0, 0xB2, 0xD0, 0xB5, 0xD1, 0x82),
                byteSegment(decode(QREncodeMode.UTF_8_BOM, 0, "Привет")));
    }

    @Test
    void utf16BigEndianWithBom() throws Exception {
        // The FE FF mark comes first, then each letter as two big-endian bytes, for example 04 1F
        // for П.
        assertArrayEquals(QrCodeTest.bytes(0xFE, 0xFF, 0x04, 0x1F, 0x04, 0x40, 0x04, 0x38, 0x04, 0x32, 0x04, 0x35, 0x04, 0x42),
                byteSegment(decode(QREncodeMode.UTF_16_BEBOM, 0, "Привет")));
    }

    @Test
    void eciEncodingUsesCharsetOfEci() throws Exception {
        assertEquals("日本", decode(QREncodeMode.ECI_ENCODING, 20, "日本").getText());
    }

    @Test
    void extendedCodetext() throws Exception {
        // The Java literal holds a backslash and six digits, an ECI marker, so "ABC" and "日本" sit
        // in different ECI segments and still read back as one string.
        assertEquals("ABC日本", decode(QREncodeMode.EXTENDED_CODETEXT, 0, "ABC\\000020日本").getText());
        // FNC1 in first position makes ZXing report the GS1 symbology identifier ]Q3, and the
        // reader's text omits the tag.
        Result gs1 = decode(QREncodeMode.EXTENDED_CODETEXT, 0, "<FNC1>0104912345123459");
        assertEquals("]Q3", gs1.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        assertEquals("0104912345123459", gs1.getText());
        // ZXing does not read the application indicator of FNC1 in second position: the bits.
        assertEquals("1001" + "11000101", bits("<FNC1>(a)ABC").substring(0, 12));
        assertEquals("1001" + "00100101", bits("<FNC1>(37)ABC").substring(0, 12));
    }

    /**
     * Builds the segments with UTF-8 and prints the encoder's bit list, each bit appended as its
     * number.
     */
    static String bits(String text) {
        QrCode.QrCodeResult result = QrEncoder.encode(SegmentBuilder.buildSegments(QREncodeMode.EXTENDED_CODETEXT, Encoding.getUtf8(), 0, text),
                QREncodeType.FORCE_QR, QRVersion.AUTO, QRErrorLevel.LEVEL_M);
        StringBuilder bits = new StringBuilder();
        for (byte bit : result.bits) {
            bits.append(bit);
        }
        return bits.toString();
    }

    static String eciParts(String text) {
        StringBuilder parts = new StringBuilder();
        for (EciSegment segment : QrTextParser.parseEciSegments(text)) {
            parts.append(segment.eci).append(':').append(segment.text).append('|');
        }
        return parts.toString();
    }

    @Test
    void parserSplitsAtEciMarkers() {
        // Text before the first marker gets ECI -1, and the marker's six digits give the following
        // segment's ECI.
        assertEquals("-1:AB|26:CD|", eciParts("AB\\000026CD"));
        // A doubled backslash is not a marker, so the whole text stays in one ECI -1 segment with
        // its backslashes kept.
        assertEquals("-1:\\\\000026CD|", eciParts("\\\\000026CD"));
        // The escaped pair stays in the first segment, and the backslash after it starts a real
        // marker with ECI 3.
        assertEquals("-1:A\\\\|3:B|", eciParts("A\\\\\\000003B"));
        // Two markers in a row leave no segment for ECI 26, so only the later marker's ECI applies
        // to X1.
        assertEquals("3:X1|", eciParts("\\000026\\000003X1"));
    }

    static String fnc1Parts(String text) {
        StringBuilder parts = new StringBuilder();
        for (TextToken token : QrTextParser.splitFnc1Parts(text)) {
            parts.append(token.isFnc1 ? "F" : "").append(token.value).append('|');
        }
        return parts.toString();
    }

    @Test
    void parserFindsFnc1Tags() {
        // A leading FNC1 tag becomes its own token with an empty value, and the rest follows as
        // text.
        assertEquals("F|AB|", fnc1Parts("<FNC1>AB"));
        // A tag after text takes the parenthesised two digits as its value, giving F01.
        assertEquals("AB|F01|CD|", fnc1Parts("AB<FNC1>(01)CD"));
        // A backslash inside the tag escapes it: the parser keeps it as text, and the segment
        // builder below drops the backslash.
        assertEquals("<\\FNC1>AB|", fnc1Parts("<\\FNC1>AB"));
        StringBuilder escaped = new StringBuilder();
        for (QrSegment segment : SegmentBuilder.buildSegments(QREncodeMode.EXTENDED_CODETEXT, Encoding.getUtf8(), 0, "<\\FNC1>AB").getSegments()) {
            escaped.append(text(segment.getData()));
        }
        assertEquals("<FNC1>AB", escaped.toString());
        // A tag with an unclosed parenthesis or a three-digit indicator is rejected with
        // ArgumentException.
        assertThrows(ArgumentException.class, () -> QrTextParser.splitFnc1Parts("<FNC1>(12"));
        assertThrows(ArgumentException.class, () -> QrTextParser.splitFnc1Parts("<FNC1>(123)"));
    }

    @Test
    void fnc1EscapesPercentAndGroupSeparator() {
        List<QrSegment> segments = SegmentBuilder.buildSegments(QREncodeMode.EXTENDED_CODETEXT, Encoding.getUtf8(), 0, "<FNC1>A%B").getSegments();
        // With FNC1 a literal '%' is doubled, so the data segment holds "A%%B".
        assertEquals("A%%B", text(segments.get(1).getData()));
        segments = SegmentBuilder.buildSegments(QREncodeMode.EXTENDED_CODETEXT, Encoding.getUtf8(), 0, "<FNC1>12\u001DAB").getSegments();
        // The group separator 0x1D becomes its own alphanumeric segment holding "%", the third
        // segment after the FNC1 header and "12".
        assertEquals(EncodingMode.AlphaNumeric, segments.get(2).getEncodingMode());
        assertEquals("%", text(segments.get(2).getData()));
    }

    /**
     * Runs the merge step for versions 1 to 9 and prints each data segment as mode:text and any
     * other segment by its type.
     */
    static String merged(String text) {
        SegmentList segments = SegmentBuilder.buildSegments(QREncodeMode.EXTENDED_CODETEXT, Encoding.getUtf8(), 0, text);
        QrEncoder.optimizeSegments(segments, QrEncoder.SymbolVersion.QR1_9);
        StringBuilder parts = new StringBuilder();
        for (QrSegment segment : segments.getSegments()) {
            parts.append(segment.getMode() == SegmentType.Data ? segment.getEncodingMode() + ":" + text(segment.getData()) : segment.getMode()).append('|');
        }
        return parts.toString();
    }

    @Test
    void encoderMergesNeighbouringSegments() {
        // Five digits before a letter are not worth a mode switch, so the whole run becomes one
        // alphanumeric segment.
        assertEquals("AlphaNumeric:12345A|", merged("12345A"));
        // Twelve digits are long enough to keep in numeric mode before the two letters.
        assertEquals("Numeric:123456789012|AlphaNumeric:AB|", merged("123456789012AB"));
        assertEquals("Bytes:ab12|", merged("ab12"));
        // After an FNC1 header the digits stay in their own numeric segment instead of merging
        // into the bytes as in "ab12".
        assertEquals("FNC1_FirstPos|Bytes:ab|Numeric:12|", merged("<FNC1>ab12"));
        // Each ECI marker emits its own header before its data, and the list closes with a
        // terminator.
        assertEquals("EciHeader|AlphaNumeric:A|EciHeader|AlphaNumeric:B|EciTerminator|", merged("\\000003A\\000004B"));
    }

    @Test
    void kanjiHeaderHasKanjiCountWidth() {
        for (QrEncoder.SymbolVersion sv : new QrEncoder.SymbolVersion[] {QrEncoder.SymbolVersion.QR1_9, QrEncoder.SymbolVersion.QR10_26,
                QrEncoder.SymbolVersion.QR27_40, QrEncoder.SymbolVersion.M3, QrEncoder.SymbolVersion.M4}) {
            // For each version group, encoding an empty Kanji list must give exactly the bits
            // kanjiBitSize counts for zero characters, that is, the header alone.
            assertEquals(QrEncoder.kanjiBitSize(sv, 0), QrEncoder.encodeKanji(sv, Collections.<Byte>emptyList()).size(), sv.name());
        }
    }
}
