/*
 * Supplies the per-version sizes that QrCode relies on. totalCodewords computes the regular QR
 * codeword count from the module layout, and ecCodewords and blockCount read the per-level tables.
 * CapacityTable combines them into a data capacity in bits, subtracting 4 where the last data
 * codeword is half width.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.QRErrorLevel;

/**
 * Tables of the QR Code standard (ISO/IEC 18004): field widths, the alphanumeric set, the Kanji
 * ranges, the block structure and the data capacities. Levels are indexed in QRErrorLevel order:
 * L, M, Q, H.
 */
class QrCodeTables {

    /**
     * Width of the mode field in M1 ... M4.
     */
    static final int[] microModeBits = {0, 1, 2, 3};

    /**
     * Width of the character count field; rows M1 ... M4, columns numeric, alphanumeric, byte,
     * Kanji. 0 where the class has no such mode.
     */
    static final int[][] microCharCountBits = {{3, 0, 0, 0}, {4, 3, 0, 0}, {5, 4, 4, 3}, {6, 5, 5, 4}};

    /**
     * Width of the character count field; rows versions 1-9, 10-26 and 27-40, columns numeric,
     * alphanumeric, byte, Kanji.
     */
    static final int[][] qrCharCountBits = {{10, 9, 8, 8}, {12, 11, 16, 10}, {14, 13, 16, 12}};

    /**
     * Value of each character of the alphanumeric set, by char code; -1 for the others.
     */
    static final int[] alphanumericValues = new int[128];

    /**
     * Shift JIS code ranges that Kanji mode encodes.
     */
    static final int[] kanjiRange1 = {0x8140, 0x9FFC};
    static final int[] kanjiRange2 = {0xE040, 0xEBBF};

    static {
        // Chars outside the set keep -1; the array covers char codes below 128 only.
        java.util.Arrays.fill(alphanumericValues, -1);
        String set = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        for (int i = 0; i < set.length(); ++i) {
            // A char's position in the set is its value: '0' is 0, 'A' is 10, space is 36 and ':'
            // is 44.
            alphanumericValues[set.charAt(i)] = i;
        }
    }

    /**
     * Error correction codewords per block, by level, then version 1 ... 40.
     */
    private static final int[][] ecCodewordsPerBlock = {
        {7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28,
            28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
        {10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26,
            26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
        {13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30,
            28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
        {17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28,
            30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}
    };

    /**
     * Error correction blocks, by level, then version 1 ... 40.
     */
    private static final int[][] blockCounts = {
        {1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8,
            8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
        {1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16,
            17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
        {1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20,
            23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
        {1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25,
            25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81}
    };

    /**
     * Micro QR: total codewords of M1 ... M4, and error correction codewords by version, then
     * level; 0 where the class has no such level. Each has one block.
     */
    private static final int[] microTotalCodewords = {5, 10, 17, 24};
    private static final int[][] microEcCodewords = {{2, 0, 0, 0}, {5, 6, 0, 0}, {6, 8, 0, 0}, {8, 10, 14, 0}};

    /**
     * All codewords of the symbol: its modules that no function pattern, format or version
     * information takes, in whole bytes.
     */
    static int totalCodewords(boolean isModel2, int version) {
        // Micro QR totals come from a table indexed by M number 1 ... 4.
        if (!isModel2) {
            return microTotalCodewords[version - 1];
        }
        // Module count before alignment and version areas: the whole symbol minus finders,
        // separators, timing, format bits and the dark module. Version 1 gives 441 - 192 - 10 - 31
        // = 208, which is 26 codewords.
        int modules = (16 * version + 128) * version + 64;
        if (2 <= version) {
            int alignments = version / 7 + 2;
            // Takes 25 for each of the count squared minus 3 patterns. It gives back 5 for each of
            // the 2 * (count - 2) patterns that cross a timing line. Version 2 loses 25, leaving
            // 359.
            modules -= (25 * alignments - 10) * alignments - 55;
            if (7 <= version) {
                // Two 18-module version information blocks.
                modules -= 36;
            }
        }
        // The leftover 0 ... 7 modules are remainder bits; 359 gives 44 codewords and 7 remainder
        // bits.
        return modules / 8;
    }

    /**
     * All error correction codewords of the symbol; 0 for a Micro QR level that does not exist.
     */
    static int ecCodewords(boolean isModel2, int version, QRErrorLevel level) {
        if (!isModel2) {
            // The level ordinal picks the column; a level that a Micro version lacks reads 0.
            return microEcCodewords[version - 1][level.ordinal()];
        }
        // All blocks of a level carry the same count; for version 5-Q, 18 times 4 is 72.
        return ecCodewordsPerBlock[level.ordinal()][version - 1] * blockCounts[level.ordinal()][version - 1];
    }

    static int blockCount(boolean isModel2, int version, QRErrorLevel level) {
        return isModel2 ? blockCounts[level.ordinal()][version - 1] : 1;
    }

    /**
     * True where the last data codeword has only 4 bits: M1 and M3.
     */
    static boolean hasHalfCodeword(boolean isModel2, int version) {
        // The odd Micro versions are M1 and M3.
        return !isModel2 && version % 2 == 1;
    }

    static class CapacityResult {
        private final int capacity;

        CapacityResult(int capacity) {
            this.capacity = capacity;
        }

        /**
         * Data capacity in bits.
         */
        public int getCapacity() {
            return capacity;
        }
    }

    static class CapacityTable {
        /**
         * A single shared instance; the class keeps no state.
         */
        private static final CapacityTable instance = new CapacityTable();

        public static CapacityTable getInstance() {
            return instance;
        }

        /**
         * Data capacity of a version at a level; 0 for a Micro QR level that does not exist.
         */
        public CapacityResult capacity(boolean isModel2, int version, QRErrorLevel level) {
            // A zero count marks a level that the Micro version lacks, e.g. M1 at level M.
            int ec = ecCodewords(isModel2, version, level);
            if (ec == 0) {
                return new CapacityResult(0);
            }
            // For version 1-L this is (26 - 7) * 8 = 152.
            int bits = (totalCodewords(isModel2, version) - ec) * 8;
            // For M1 this is (5 - 2) * 8 - 4 = 20.
            return new CapacityResult(hasHalfCodeword(isModel2, version) ? bits - 4 : bits);
        }
    }
}
