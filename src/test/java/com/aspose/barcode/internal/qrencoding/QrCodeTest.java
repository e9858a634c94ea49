/*
 * Shared helpers and tests for regular QR. Symbols are encoded with UTF-8, rendered to pixels and
 * read back with the ZXing reader, and codewords are taken from the encoder's result after
 * finishing. The other test classes reuse encode, decode, bytes and codewords. The tests cover
 * every version and level, a known codeword sequence, and failure on oversized or empty text.
 */
package com.aspose.barcode.internal.qrencoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.barcode.InvalidCodeException;
import com.aspose.barcode.QREncodeMode;
import com.aspose.barcode.QREncodeType;
import com.aspose.barcode.QRErrorLevel;
import com.aspose.barcode.QRVersion;
import com.aspose.barcode.internal.symbols.EncodedSymbol;
import com.aspose.barcode.internal.text.Encoding;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.jupiter.api.Test;

class QrCodeTest {

    /**
     * Always passes UTF-8 as the text encoding and forwards the other choices unchanged.
     */
    static EncodedSymbol encode(QREncodeMode mode, QREncodeType type, int eci, QRVersion version, QRErrorLevel level, String text) {
        return QrEncoder2.encode(type, mode, eci, version, level, Encoding.getUtf8(), text);
    }

    /**
     * Reads a regular QR symbol with ZXing: 4 pixels a module, quiet zone of 4 modules.
     */
    static Result decode(EncodedSymbol symbol) throws Exception {
        boolean[][] modules = symbol.getModules();
        // Adds four quiet modules on each side, then scales by four; a 21-module symbol gives (21
        // + 8) * 4 = 116 pixels a side.
        int width = (modules.length + 8) * 4;
        int[] pixels = new int[width * width];
        for (int y = 0; y < width; ++y) {
            for (int x = 0; x < width; ++x) {
                // Pixel 16 maps to module 0; pixels 0 to 15 give a negative index and stay light
                // as quiet zone.
                int row = y / 4 - 4;
                int column = x / 4 - 4;
                boolean dark = 0 <= row && row < modules.length && 0 <= column && column < modules.length && modules[row][column];
                pixels[y * width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, width, pixels)));
        // PURE_BARCODE tells the reader the image holds one unrotated symbol, so it skips
        // searching for one.
        return new QRCodeReader().decode(bitmap, java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            // The cast keeps the low eight bits, so 0xEC is stored as -20 and compares equal to
            // the encoder's byte.
            result[i] = (byte)values[i];
        }
        return result;
    }

    /**
     * The codewords that build places, for text at a fixed version and level.
     */
    static byte[] codewords(String text, QRVersion version, QRErrorLevel level) {
        // The segments are built in automatic mode with UTF-8, then finish must run before
        // codewords reads the result.
        QrCode.QrCodeResult result = QrEncoder.encode(SegmentBuilder.buildSegments(QREncodeMode.AUTO, Encoding.getUtf8(), 0, text), QREncodeType.AUTO, version, level);
        QrCode.finish(result);
        return QrCode.codewords(result);
    }

    @Test
    void encodesTextToReadableSymbol() throws Exception {
        Result result = decode(encode(QREncodeMode.AUTO, QREncodeType.FORCE_QR, 0, QRVersion.AUTO, QRErrorLevel.LEVEL_Q, "HELLO WORLD"));
        assertEquals("HELLO WORLD", result.getText());
        assertEquals(0, result.getResultMetadata().get(ResultMetadataType.ERRORS_CORRECTED));
    }

    @Test
    void everyVersionAndLevelDecodes() throws Exception {
        for (int v = 1; v <= 40; ++v) {
            for (QRErrorLevel level : QRErrorLevel.values()) {
                // Character 6 of a name such as LEVEL_Q is its letter, so the text is for example
                // "V7Q".
                String text = "V" + v + level.name().charAt(6);
                EncodedSymbol symbol = encode(QREncodeMode.AUTO, QREncodeType.AUTO, 0, QRVersion.values()[v], level, text);
                // The side must be 17 + 4v modules, for example 21 for version 1, which also
                // checks that values()[v] is version v.
                assertEquals(17 + 4 * v, symbol.getModules().length, text);
                Result result = decode(symbol);
                assertEquals(text, result.getText());
                assertEquals(0, result.getResultMetadata().get(ResultMetadataType.ERRORS_CORRECTED), text);
            }
        }
    }

    @Test
    void standardWorkedExampleCodewords() {
        // Version 1 level M has 16 data codewords, here padded with alternating EC and 11,
        // followed by 10 error correction codewords.
        assertArrayEquals(bytes(0x10, 0x20, 0x0C, 0x56, 0x61, 0x80, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11,
                0xA5, 0x24, 0xD4, 0xC1, 0xED, 0x36, 0xC7, 0x87, 0x2C, 0x55), codewords("01234567", QRVersion.VERSION_01, QRErrorLevel.LEVEL_M));
    }

    @Test
    void failsWhenDataDoesNotFit() {
        // One hundred 'x' characters; version 1 level L holds far fewer bytes, so a fixed version
        // must throw InvalidCodeException.
        String text = new String(new char[100]).replace('\0', 'x');
        assertThrows(InvalidCodeException.class, () -> encode(QREncodeMode.AUTO, QREncodeType.AUTO, 0, QRVersion.VERSION_01, QRErrorLevel.LEVEL_L, text));
        // Empty text fails with a plain IllegalArgumentException carrying this exact message, even
        // with automatic version.
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> encode(QREncodeMode.AUTO, QREncodeType.AUTO, 0, QRVersion.AUTO, QRErrorLevel.LEVEL_L, ""));
        assertEquals("QR encoding error! Data segment can't be empty.", empty.getMessage());
    }
}
