/*
 * Checks Micro QR output module by module against fixed grids, and checks that forcing Micro QR
 * fails when the data does not fit. Encoding goes through QrCodeTest.encode with automatic type
 * and version, so size alone selects Micro QR. The grid side shows the version: 11 is M1, 13 is M2
 * and 15 is M3.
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
import org.junit.jupiter.api.Test;

/**
 * The expected symbols are an independent encoder's, '#' dark.
 */
class MicroQrTest {

    /**
     * Turns each module row into a string, '#' for dark and '.' for light, so whole grids compare
     * as string arrays.
     */
    static String[] encode(String text, QRErrorLevel level) {
        boolean[][] modules = QrCodeTest.encode(QREncodeMode.AUTO, QREncodeType.AUTO, 0, QRVersion.AUTO, level, text).getModules();
        String[] rows = new String[modules.length];
        for (int i = 0; i < modules.length; ++i) {
            StringBuilder row = new StringBuilder();
            for (boolean dark : modules[i]) {
                row.append(dark ? '#' : '.');
            }
            rows[i] = row.toString();
        }
        return rows;
    }

    @Test
    void standardWorkedExampleIsM2() {
        // The data and error correction codewords for "01234567" at M2 level L must match these
        // ten bytes before any placement.
        assertArrayEquals(QrCodeTest.bytes(0x40, 0x18, 0xAC, 0xC3, 0x00, 0x86, 0x0D, 0x22, 0xAE, 0x30),
                QrCodeTest.codewords("01234567", QRVersion.VERSION_M2, QRErrorLevel.LEVEL_L));
        // A 13-module side shows that automatic selection also chose M2 for this text.
        assertArrayEquals(new String[] {
            "#######.#.#.#",
            "#.....#.###.#",
            "#.###.#..##.#",
            "#.###.#..####",
            "#.###.#.###..",
            "#.....#.#...#",
            "#######..####",
            ".........##..",
            "##.#....#...#",
            ".##.#.#.#.#.#",
            "###..#######.",
            "...#.#....##.",
            "###.#..##.###"}, encode("01234567", QRErrorLevel.LEVEL_L));
    }

    @Test
    void halfLastCodewordInM1AndM3() {
        // Five digits fit M1, which is 11 modules wide, where the last data codeword is only four
        // bits.
        assertArrayEquals(new String[] {
            "#######.#.#",
            "#.....#.##.",
            "#.###.#.#..",
            "#.###.#....",
            "#.###.#.###",
            "#.....#..##",
            "#######.#..",
            ".........##",
            "##..###..##",
            ".#.#...##..",
            "####.....##"}, encode("12345", QRErrorLevel.LEVEL_L));
        // Twenty-three digits need M3, which is 15 modules wide, where the last data codeword is
        // also four bits.
        assertArrayEquals(new String[] {
            "#######.#.#.#.#",
            "#.....#..##.##.",
            "#.###.#...#####",
            "#.###.#..#..##.",
            "#.###.#.##.#.#.",
            "#.....#.#.#.###",
            "#######.######.",
            "........#....#.",
            "####.##.....#..",
            ".####.##.#..###",
            "##.#####...####",
            "..####.##...#.#",
            "##....#.#.##...",
            ".#..##...#.##.#",
            "#..###.#...####"}, encode("12345678901234567890123", QRErrorLevel.LEVEL_L));
    }

    @Test
    void forcedMicroFailsWhenDataNeedsRegularQr() {
        // Twenty-four alphanumeric characters exceed every Micro QR version, so forcing Micro QR
        // throws instead of falling back to regular QR.
        InvalidCodeException error = assertThrows(InvalidCodeException.class,
                () -> QrCodeTest.encode(QREncodeMode.AUTO, QREncodeType.FORCE_MICRO_QR, 0, QRVersion.AUTO, QRErrorLevel.LEVEL_L, "HELLO WORLD, HELLO WORLD"));
        assertEquals("Impossible to encode current data to the MicroQR", error.getMessage());
    }
}
