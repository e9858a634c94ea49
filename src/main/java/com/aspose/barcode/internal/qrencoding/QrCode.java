/*
 * Takes a QrCodeResult whose bit stream the encoder has written. finish pads that stream to the
 * capacity, and build then turns it into a module matrix. build draws and reserves every function
 * area first, places the Reed-Solomon protected codewords in the free modules, then tries each
 * mask with its format information drawn and keeps the best score. The modules and function arrays
 * are shared by all drawing steps: function marks the modules that placement and masking must
 * skip. build expects the stream that finish completed.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.BitUtils;
import com.aspose.barcode.InvalidCodeException;
import com.aspose.barcode.QRErrorLevel;
import com.aspose.barcode.internal.symbols.EncodedSymbol;

/**
 * Completes the data bit stream of a QR or Micro QR symbol and builds its module matrix: error
 * correction, blocks, function patterns, codeword placement, mask, format and version information.
 */
class QrCode {

    /**
     * The symbol that QrEncoder chose and the data bit stream that it wrote.
     */
    static class QrCodeResult {
        /**
         * True for a regular QR symbol (model 2), false for Micro QR.
         */
        public final boolean isRegularQr;

        /**
         * 1 ... 40, or 1 ... 4 for M1 ... M4; -1 when the data does not fit.
         */
        public final int version;

        /**
         * Selects the capacity, the error correction tables and the level indicator in the format
         * information.
         */
        public final QRErrorLevel level;

        /**
         * Data bit stream, one 0 or 1 per element.
         */
        public java.util.List<Byte> bits;

        /**
         * bits starts null; finish and build both read it, so it must be set before either is
         * called.
         */
        public QrCodeResult(boolean isModel2, int version, QRErrorLevel level) {
            this.isRegularQr = isModel2;
            this.version = version;
            this.level = level;
        }
    }

    /**
     * Format information level indicators of L, M, Q and H.
     */
    private static final int[] LEVEL_BITS = {1, 0, 3, 2};

    /**
     * The regular QR mask that each of the four Micro QR masks is.
     */
    private static final int[] MICRO_MASKS = {1, 4, 6, 7};

    /**
     * GF(256) with polynomial 0x11D: powers of 2 and their logarithms.
     */
    private static final int[] EXP = new int[512];
    private static final int[] LOG = new int[256];

    static {
        // Doubles x in GF(256), reducing by 0x11D when it reaches 0x100. EXP has 512 entries
        // repeating with period 255, so multiply can index LOG[a] + LOG[b] (at most 508) without
        // reducing mod 255. LOG[0] stays unset, and multiply never reads it.
        int x = 1;
        for (int i = 0; i < 512; ++i) {
            EXP[i] = x;
            if (i < 255) {
                LOG[x] = i;
            }
            x <<= 1;
            if (0x100 <= x) {
                x ^= 0x11D;
            }
        }
    }

    private final QrCodeResult result;
    private final int size;
    /**
     * True for a dark module; this is the matrix handed to EncodedSymbol.
     */
    private final boolean[][] modules;
    /**
     * True where a finder, separator, timing, alignment, dark module, format or version module
     * sits; placement and masking leave those modules alone.
     */
    private final boolean[][] function;

    private QrCode(QrCodeResult result) {
        this.result = result;
        // Side length in modules: version 1 gives 21, version 40 gives 177, M1 gives 11 and M4
        // gives 17.
        this.size = result.isRegularQr ? 17 + 4 * result.version : 9 + 2 * result.version;
        this.modules = new boolean[size][size];
        this.function = new boolean[size][size];
    }

    /**
     * Adds the terminator (4 zero bits, or 3, 5, 7, 9 in M1 ... M4, fewer where the capacity ends
     * first), zeros up to a codeword boundary, then pad codewords 0xEC and 0x11 in turn; a last
     * 4-bit codeword is filled with zeros.
     */
    public static void finish(QrCodeResult result) {
        if (result.version < 0) {
            throw new InvalidCodeException("Impossible to encode current data to the version asked for");
        }
        // Capacity in bits, e.g. 152 for version 1 at level L and 20 for M1.
        int capacity = QrCodeTables.CapacityTable.getInstance().capacity(result.isRegularQr, result.version, result.level).getCapacity();
        java.util.List<Byte> bits = result.bits;
        int terminator = result.isRegularQr ? 4 : 2 * result.version + 1;
        // Stops at the capacity, so a stream that already fills the symbol gets a shorter
        // terminator or none.
        for (int i = 0; i < terminator && bits.size() < capacity; ++i) {
            bits.add((byte)0);
        }
        // Also bounded by the capacity, because in M1 and M3 the capacity ends 4 bits into a byte.
        while (bits.size() % 8 != 0 && bits.size() < capacity) {
            bits.add((byte)0);
        }
        // XOR with 0xEC ^ 0x11 swaps pad between 0xEC and 0x11 on each pass. Trace for M1
        // (capacity 20) with 10 data bits: the terminator reaches 13, boundary zeros reach 16, no
        // pad byte fits, and 4 zeros reach 20.
        for (int pad = 0xEC; bits.size() + 8 <= capacity; pad ^= 0xEC ^ 0x11) {
            for (byte bit : BitUtils.toBits(pad, 8)) {
                bits.add(bit);
            }
        }
        while (bits.size() < capacity) {
            bits.add((byte)0);
        }
    }

    /**
     * Builds the finished symbol from a result that finish has completed.
     */
    public static EncodedSymbol build(QrCodeResult result) {
        // Function patterns come first because they fill function, which placement and masking
        // read. The drawFormat(0) call inside them also reserves the format areas so that no data
        // lands there.
        QrCode symbol = new QrCode(result);
        symbol.drawFunctionPatterns();
        symbol.placeCodewords(codewords(result));
        // Regular QR has 8 masks and Micro QR has 4, mapped through MICRO_MASKS.
        int masks = result.isRegularQr ? 8 : 4;
        int bestMask = 0;
        // Starting at the lowest int makes the first mask win. With a strict comparison, a tie
        // keeps the lower mask number.
        int bestScore = Integer.MIN_VALUE;
        for (int mask = 0; mask < masks; ++mask) {
            symbol.applyMask(mask);
            // Format bits are drawn for each mask before scoring, because they encode the mask and
            // lie inside the scored matrix.
            symbol.drawFormat(mask);
            int score = symbol.maskScore();
            if (bestScore < score) {
                bestScore = score;
                bestMask = mask;
            }
            // Applying the same mask a second time restores the unmasked data for the next try.
            symbol.applyMask(mask);
        }
        // Reapplies the winning mask and rewrites its format information over that of the last
        // mask tried.
        symbol.applyMask(bestMask);
        symbol.drawFormat(bestMask);
        return new EncodedSymbol(symbol.modules);
    }

    /**
     * The codewords in the order they are placed: the data codewords split into blocks (the
     * blocks with one codeword more come last), each block's error correction codewords, then
     * both interleaved block by block. A 4-bit last data codeword (M1, M3) is its high nibble.
     */
    static byte[] codewords(QrCodeResult result) {
        // Example, version 5 at level Q: 134 total and 72 error correction codewords in 4 blocks,
        // so 62 data codewords and 18 error correction codewords per block.
        int total = QrCodeTables.totalCodewords(result.isRegularQr, result.version);
        int ecTotal = QrCodeTables.ecCodewords(result.isRegularQr, result.version, result.level);
        int blocks = QrCodeTables.blockCount(result.isRegularQr, result.version, result.level);
        int dataCount = total - ecTotal;
        int ecPerBlock = ecTotal / blocks;
        // One generator serves every block, since all blocks of a symbol carry the same error
        // correction count.
        int[] generator = generator(ecPerBlock);
        byte[] data = new byte[dataCount];
        // Packs bits most significant first: bit i goes to byte i / 8 at position 7 - i % 8. In M1
        // and M3 the stream ends 4 bits short, which leaves the low nibble of the last codeword
        // zero.
        for (int i = 0; i < result.bits.size(); ++i) {
            data[i / 8] |= result.bits.get(i) << (7 - i % 8);
        }
        byte[][] dataBlocks = new byte[blocks][];
        byte[][] ecBlocks = new byte[blocks][];
        // With 62 data codewords in 4 blocks, shortLength is 15 and longBlocks is 2. Blocks 0 and
        // 1 take 15 codewords, and blocks 2 and 3 take 16.
        int shortLength = dataCount / blocks;
        int longBlocks = dataCount % blocks;
        for (int b = 0, offset = 0; b < blocks; ++b) {
            int length = shortLength + (blocks - longBlocks <= b ? 1 : 0);
            dataBlocks[b] = java.util.Arrays.copyOfRange(data, offset, offset + length);
            ecBlocks[b] = reedSolomon(dataBlocks[b], generator);
            offset += length;
        }
        byte[] sequence = new byte[total];
        int n = 0;
        // Runs one step past shortLength to collect the extra codeword of the long blocks. When
        // every block is short, that last pass adds nothing.
        for (int i = 0; i <= shortLength; ++i) {
            for (int b = 0; b < blocks; ++b) {
                if (i < dataBlocks[b].length) {
                    sequence[n++] = dataBlocks[b][i];
                }
            }
        }
        // Every error correction block has ecPerBlock codewords, so this interleave needs no
        // length check.
        for (int i = 0; i < ecPerBlock; ++i) {
            for (int b = 0; b < blocks; ++b) {
                sequence[n++] = ecBlocks[b][i];
            }
        }
        return sequence;
    }

    /**
     * The generator polynomial, the product of (x - 2^i) for i = 0 ... ecCount - 1, highest
     * coefficient first.
     */
    private static int[] generator(int ecCount) {
        // Each step multiplies by (x + 2^i), since subtraction is XOR in GF(256). Example for 2
        // codewords: {1}, then {1, 1}, then {1, 3, 2}.
        int[] generator = {1};
        for (int i = 0; i < ecCount; ++i) {
            int[] next = new int[generator.length + 1];
            for (int j = 0; j < generator.length; ++j) {
                next[j] ^= generator[j];
                next[j + 1] ^= multiply(generator[j], EXP[i]);
            }
            generator = next;
        }
        return generator;
    }

    /**
     * Remainder of the data polynomial times x^ecCount divided by the generator polynomial.
     */
    private static byte[] reedSolomon(byte[] data, int[] generator) {
        // Shift register division. The leading generator coefficient is 1, so only generator[1
        // ...] take part.
        int ecCount = generator.length - 1;
        int[] remainder = new int[ecCount];
        for (byte d : data) {
            // The coefficient leaving the register, combined with the next data codeword, gives
            // the multiple of the generator to subtract.
            int factor = (d & 0xFF) ^ remainder[0];
            System.arraycopy(remainder, 1, remainder, 0, ecCount - 1);
            remainder[ecCount - 1] = 0;
            for (int j = 0; j < ecCount; ++j) {
                remainder[j] ^= multiply(generator[j + 1], factor);
            }
        }
        byte[] ec = new byte[ecCount];
        for (int j = 0; j < ecCount; ++j) {
            ec[j] = (byte)remainder[j];
        }
        return ec;
    }

    private static int multiply(int a, int b) {
        // Multiplies by adding logarithms; zero has no logarithm, so it is handled first.
        return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
    }

    /**
     * data followed by its BCH remainder for the generator polynomial (0x537 for format
     * information, 0x1F25 for version information).
     */
    private static int bch(int data, int generator) {
        // The generator's degree is the count of check bits appended: 10 for 0x537 and 12 for
        // 0x1F25.
        int degree = 31 - Integer.numberOfLeadingZeros(generator);
        int value = data << degree;
        // Clears every bit at or above the degree, from the top down, which leaves the remainder.
        // Example, level L with mask 0: data 8 gives 0x23D6, which becomes 0x77C4 after the XOR
        // with 0x5412.
        for (int bit = 31 - Integer.numberOfLeadingZeros(value); degree <= bit; --bit) {
            if (((value >> bit) & 1) != 0) {
                value ^= generator << (bit - degree);
            }
        }
        return data << degree | value;
    }

    /**
     * Every function module is drawn through here, which keeps function complete.
     */
    private void set(int row, int column, boolean dark) {
        modules[row][column] = dark;
        function[row][column] = true;
    }

    /**
     * Finder patterns with their separators, timing patterns, alignment patterns, the dark module
     * and version information; the format information areas are reserved.
     */
    private void drawFunctionPatterns() {
        // Micro QR has only this finder, and its timing patterns run along row 0 and column 0
        // rather than row 6 and column 6.
        drawFinder(0, 0);
        int timing = 0;
        int timingEnd = size;
        if (result.isRegularQr) {
            drawFinder(0, size - 7);
            drawFinder(size - 7, 0);
            timing = 6;
            timingEnd = size - 8;
        }
        // Timing starts at 8, past the finder and its separator, and is dark on even positions.
        for (int i = 8; i < timingEnd; ++i) {
            set(timing, i, i % 2 == 0);
            set(i, timing, i % 2 == 0);
        }
        if (result.isRegularQr) {
            // Alignment patterns go at every pair of centres except the three corners taken by the
            // finders. Version 1 has no centres, so the loops do nothing.
            int[] positions = alignmentPositions();
            int last = positions.length - 1;
            for (int i = 0; i <= last; ++i) {
                for (int j = 0; j <= last; ++j) {
                    if (!(i == 0 && j == 0 || i == 0 && j == last || i == last && j == 0)) {
                        drawAlignment(positions[i], positions[j]);
                    }
                }
            }
            set(size - 8, 8, true);
            // From version 7 on, 18 version bits (6 data bits and 12 BCH bits) fill a 6 by 3 block
            // left of the top-right finder. Its transpose fills the block above the bottom-left
            // finder.
            if (7 <= result.version) {
                int bits = bch(result.version, 0x1F25);
                for (int i = 0; i < 18; ++i) {
                    boolean dark = ((bits >> i) & 1) != 0;
                    set(i / 3, size - 11 + i % 3, dark);
                    set(size - 11 + i % 3, i / 3, dark);
                }
            }
        }
        // Placeholder bits for mask 0, drawn only to mark the format modules as function; build
        // overwrites them.
        drawFormat(0);
    }

    private void drawFinder(int row, int column) {
        // Covers the 7 by 7 finder plus a one-module separator ring, clipped to the symbol, so
        // only the separator's inner sides remain.
        for (int dr = -1; dr <= 7; ++dr) {
            for (int dc = -1; dc <= 7; ++dc) {
                int r = row + dr;
                int c = column + dc;
                if (0 <= r && r < size && 0 <= c && c < size) {
                    // Chebyshev distance from the centre: 0 and 1 form the dark core, 2 the light
                    // ring, 3 the dark border and 4 the light separator.
                    int distance = Math.max(Math.abs(dr - 3), Math.abs(dc - 3));
                    set(r, c, distance != 2 && distance != 4);
                }
            }
        }
    }

    private void drawAlignment(int row, int column) {
        // Dark centre, light ring at distance 1 and dark border at distance 2, making a 5 by 5
        // pattern.
        for (int dr = -2; dr <= 2; ++dr) {
            for (int dc = -2; dc <= 2; ++dc) {
                set(row + dr, column + dc, Math.max(Math.abs(dr), Math.abs(dc)) != 1);
            }
        }
    }

    /**
     * Row and column centres of the alignment patterns: 6, then evenly spaced up to size - 7;
     * none in version 1.
     */
    private int[] alignmentPositions() {
        if (result.version == 1) {
            return new int[0];
        }
        // Example, version 7: count is 3 and step is (28 + 6 + 1) / 4 * 2 = 16. With size 45 the
        // centres are 6, 22 and 38. Version 32 takes step 26 instead of the formula.
        int count = result.version / 7 + 2;
        int step = result.version == 32 ? 26 : (result.version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        int[] positions = new int[count];
        positions[0] = 6;
        // Filled from the far end backwards, so any slack ends up in the gap between 6 and the
        // second centre.
        for (int i = count - 1, position = size - 7; 1 <= i; --i, position -= step) {
            positions[i] = position;
        }
        return positions;
    }

    /**
     * Format information for the mask, bit 0 the least significant. QR: level and mask, BCH,
     * XOR 0x5412, in two copies. Micro QR: symbol number and mask, BCH, XOR 0x4445, in one.
     */
    private void drawFormat(int mask) {
        // The level ordinal indexes LEVEL_BITS and is also used in the Micro symbol number.
        int level = result.level.ordinal();
        if (result.isRegularQr) {
            // 5 data bits (2 for the level, 3 for the mask) become 15 with the BCH remainder.
            int bits = bch(LEVEL_BITS[level] << 3 | mask, 0x537) ^ 0x5412;
            for (int i = 0; i < 15; ++i) {
                boolean dark = ((bits >> i) & 1) != 0;
                // The first copy sits around the top-left finder. Bits 6 and 7 step over timing
                // row 6, and bits 9 ... 14 run along row 8 towards column 0, skipping column 6.
                if (i < 6) {
                    set(i, 8, dark);
                }
                else if (i < 8) {
                    set(i + 1, 8, dark);
                }
                else if (i == 8) {
                    set(8, 7, dark);
                }
                else {
                    set(8, 14 - i, dark);
                }
                // The second copy puts bits 0 ... 7 along row 8 from the right edge, and bits 8
                // ... 14 down column 8 below the dark module at size - 8.
                if (i < 8) {
                    set(8, size - 1 - i, dark);
                }
                else {
                    set(size - 15 + i, 8, dark);
                }
            }
        }
        else {
            // Symbol numbers: M1 is 0, M2-L 1, M2-M 2, M3-L 3, M3-M 4, M4-L 5, M4-M 6 and M4-Q 7.
            int symbolNumber = result.version == 1 ? 0 : 2 * result.version - 3 + level;
            // 3 symbol number bits and 2 mask bits take the same BCH code as QR, but a different
            // XOR mask.
            int bits = bch(symbolNumber << 2 | mask, 0x537) ^ 0x4445;
            for (int i = 0; i < 15; ++i) {
                boolean dark = ((bits >> i) & 1) != 0;
                // Bits 0 ... 6 run down column 8 from row 1, and bits 7 ... 14 run left along row
                // 8 from column 8 to column 1.
                if (i < 7) {
                    set(i + 1, 8, dark);
                }
                else {
                    set(8, 15 - i, dark);
                }
            }
        }
    }

    /**
     * From the bottom right corner, in two-module columns that run up and down in turn (the
     * vertical timing column of QR is skipped), over the modules that no pattern takes. Codewords
     * give 8 bits each, most significant first; a 4-bit last data codeword gives 4.
     */
    private void placeCodewords(byte[] codewords) {
        // dataCount locates the data codeword that may be half width.
        int dataCount = codewords.length - QrCodeTables.ecCodewords(result.isRegularQr, result.version, result.level);
        boolean half = QrCodeTables.hasHalfCodeword(result.isRegularQr, result.version);
        java.util.List<Boolean> bits = new java.util.ArrayList<Boolean>(codewords.length * 8);
        for (int i = 0; i < codewords.length; ++i) {
            // In M1 and M3 only the high nibble of the last data codeword is placed, so the error
            // correction codewords follow right after it.
            int count = half && i == dataCount - 1 ? 4 : 8;
            for (int k = 0; k < count; ++k) {
                bits.add(((codewords[i] >> (7 - k)) & 1) != 0);
            }
        }
        int n = 0;
        boolean upward = true;
        // Each pair covers (right, right - 1). Micro QR never reaches column 0, which is all
        // finder and timing.
        for (int right = size - 1; 1 <= right; right -= 2) {
            // Shifting to 5 once moves every later pair by one, to (5, 4), (3, 2) and (1, 0), so
            // column 6 is never visited.
            if (result.isRegularQr && right == 6) {
                right = 5;
            }
            for (int step = 0; step < size; ++step) {
                int row = upward ? size - 1 - step : step;
                for (int column = right; right - 1 <= column; --column) {
                    // Modules left over once the bits run out (the remainder bits) stay light
                    // before masking.
                    if (!function[row][column] && n < bits.size()) {
                        modules[row][column] = bits.get(n++);
                    }
                }
            }
            upward = !upward;
        }
    }

    /**
     * Inverts the modules that no pattern takes where the mask condition holds (i row, j column);
     * applying the same mask again undoes it.
     */
    private void applyMask(int mask) {
        // Micro masks 0 ... 3 use the QR conditions 1, 4, 6 and 7 in the switch.
        int pattern = result.isRegularQr ? mask : MICRO_MASKS[mask];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                boolean invert;
                switch (pattern) {
                    case 0: invert = (i + j) % 2 == 0; break;
                    case 1: invert = i % 2 == 0; break;
                    case 2: invert = j % 3 == 0; break;
                    case 3: invert = (i + j) % 3 == 0; break;
                    case 4: invert = (i / 2 + j / 3) % 2 == 0; break;
                    case 5: invert = i * j % 2 + i * j % 3 == 0; break;
                    case 6: invert = (i * j % 2 + i * j % 3) % 2 == 0; break;
                    default: invert = ((i + j) % 2 + i * j % 3) % 2 == 0; break;
                }
                // Function modules are never inverted, so finders, timing and format survive the
                // try-and-undo loop in build.
                if (invert && !function[i][j]) {
                    modules[i][j] = !modules[i][j];
                }
            }
        }
    }

    /**
     * Higher is better. QR: minus the penalty of the four rules. Micro QR: SUM1 and SUM2, the dark
     * modules of the right column and of the bottom row (each without module 0), give 16 times the
     * smaller plus the larger.
     */
    private int maskScore() {
        // Micro QR is scored from the right column and bottom row only. For example, SUM1 3 and
        // SUM2 5 give 16 * 3 + 5 = 53.
        if (!result.isRegularQr) {
            int sum1 = 0;
            int sum2 = 0;
            for (int i = 1; i < size; ++i) {
                sum1 += modules[i][size - 1] ? 1 : 0;
                sum2 += modules[size - 1][i] ? 1 : 0;
            }
            return 16 * Math.min(sum1, sum2) + Math.max(sum1, sum2);
        }
        // Rule 2 adds 3 for each 2 by 2 block of one colour, counted by top-left corner, so
        // overlapping blocks each count.
        int penalty = 0;
        int dark = 0;
        boolean[] column = new boolean[size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Column i is gathered while row i is scanned, and it is scored once the inner
                // loop has filled it.
                column[j] = modules[j][i];
                dark += modules[i][j] ? 1 : 0;
                if (i + 1 < size && j + 1 < size && modules[i][j] == modules[i][j + 1]
                        && modules[i][j] == modules[i + 1][j] && modules[i][j] == modules[i + 1][j + 1]) {
                    penalty += 3;
                }
            }
            penalty += linePenalty(modules[i]) + linePenalty(column);
        }
        int total = size * size;
        // Rule 4 adds 10 for each full 5 percent that the dark share lies away from 50 percent.
        // Example, version 1 with 265 dark modules of 441: |5300 - 4410| / 441 = 2, so 20.
        return -(penalty + Math.abs(dark * 20 - total * 10) / total * 10);
    }

    /**
     * Rule 1: 3 + (length - 5) for each run of five or more modules of one colour. Rule 3: 40 for
     * each dark-light-dark-dark-dark-light-dark pattern with four light modules before or after it
     * (outside the symbol is light).
     */
    private int linePenalty(boolean[] line) {
        int penalty = 0;
        int run = 1;
        // Runs to i == size so that the final run is closed and counted too.
        for (int i = 1; i <= size; ++i) {
            if (i < size && line[i] == line[i - 1]) {
                ++run;
                continue;
            }
            if (5 <= run) {
                // run - 2 equals 3 + (run - 5); a run of 7 adds 5.
                penalty += run - 2;
            }
            run = 1;
        }
        // A window needs 7 modules, so it cannot start in the last 6 positions. A pattern with
        // light space on both sides still adds 40 only once.
        for (int i = 0; i + 7 <= size; ++i) {
            if (line[i] && !line[i + 1] && line[i + 2] && line[i + 3] && line[i + 4] && !line[i + 5] && line[i + 6]
                    && (isLight(line, i - 4, i) || isLight(line, i + 7, i + 11))) {
                penalty += 40;
            }
        }
        return penalty;
    }

    private boolean isLight(boolean[] line, int from, int to) {
        // Clamping to the symbol treats positions outside it as light, so a pattern at the edge
        // can qualify.
        for (int i = Math.max(from, 0); i < Math.min(to, size); ++i) {
            if (line[i]) {
                return false;
            }
        }
        return true;
    }
}
