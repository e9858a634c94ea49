/*
 * Builds the bit stream for a QR or Micro QR symbol from a list of segments, and picks the symbol
 * version that holds it. encode drives the pipeline. It works on a copy of the segments and picks
 * the smallest symbol class that the error level, the encode type and the segment kinds allow. It
 * then merges neighbouring numeric, alphanumeric and byte segments when that saves bits, and
 * either grows the class until the data fits or takes the class of the requested version. Each
 * segment is then turned into bits by a per-mode encoder, whose length totalBits predicts through
 * a matching size method, and buildResult searches the capacity table for a version that holds
 * that many bits. The size and encode methods read the same table cells: rows 0, 1 and 2 of
 * qrCharCountBits for the three QR classes, rows 0 to 3 of the micro tables for M1 to M4, and
 * columns for numeric, alphanumeric, bytes and kanji in that order.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.BarCodeException;
import com.aspose.barcode.BitUtils;
import com.aspose.barcode.InvalidCodeException;
import com.aspose.barcode.QREncodeType;
import com.aspose.barcode.QRErrorLevel;
import com.aspose.barcode.QRVersion;
import com.aspose.barcode.internal.collections.ExtendedList;
import com.aspose.barcode.internal.conversion.StringConverter;

import java.util.List;

/**
 * Has only static members: encode is the entry point and every other method is a helper it reaches
 * directly or through segmentBits and segmentBitSize.
 */
class QrEncoder
{
    /**
     * Returns the model flag, version and error level, with the bit list attached. In AUTO mode
     * the final class is the lowest one in the order M1, M2, M3, M4, QR1_9, QR10_26, QR27_40, no
     * lower than chooseSymbol's pick, whose largest version holds totalBits. For a fixed version
     * the class comes only from that version, and no fit check happens here. A result version of
     * -1 then means the bits do not fit.
     */
    public static QrCode.QrCodeResult encode(SegmentList segments, QREncodeType encodeType, QRVersion qrVersion, QRErrorLevel errorLevel) {
        SegmentList copy = new SegmentList(segments);
        // Gives a lower bound: no class below it can encode every segment kind in the list under
        // this error level, because the size and encode methods throw for those kinds in smaller
        // classes.
        SymbolVersion symbolVersion = chooseSymbol(copy, encodeType, errorLevel);
        // Merging is judged with the starting class. The segment boundaries chosen here stay in
        // place even if the loop below moves to a larger class with wider count fields.
        optimizeSegments(copy, symbolVersion);
        if (qrVersion == QRVersion.AUTO) {
            // grow the symbol class until the encoded data fits
            while (capacityOf(symbolVersion, errorLevel) < totalBits(copy, symbolVersion)) {
                // totalBits is recomputed on every round, because mode indicator and count field
                // widths change with the class. nextSymbol throws InvalidCodeException once
                // QR27_40 is still too small, which ends encode.
                symbolVersion = nextSymbol(symbolVersion);
            }
        }
        else {
            // Replaces the class from chooseSymbol rather than combining with it, so the requested
            // version alone sets the header widths used below.
            symbolVersion = symbolForVersion(qrVersion);
        }
        // Bits are produced only once the class is final, since every header width depends on it.
        final ExtendedList<Byte> encodeBits = toBitStream(copy, symbolVersion);
        // The list length is passed as the bit count, so each list entry stands for one bit.
        final QrCode.QrCodeResult result = buildResult(symbolVersion, qrVersion, errorLevel, encodeBits.size());
        // The bits are attached after construction because the QrCodeResult constructor takes only
        // the model flag, version and error level.
        result.bits = encodeBits;
        return result;
    }
    
    /**
     * Maps an explicit version to its class: 1 to 9 give QR1_9, 10 to 26 give QR10_26, 27 to 40
     * give QR27_40, and M1 to M4 map to themselves. Any value without a case, AUTO included, keeps
     * the default QR1_9. encode calls this only for non-AUTO versions.
     */
    protected static SymbolVersion symbolForVersion(QRVersion qrv) {
        SymbolVersion symbolVersion = SymbolVersion.QR1_9;
        switch (qrv) {
            case VERSION_M4: {
                symbolVersion = SymbolVersion.M4;
                break;
            }
            case VERSION_M3: {
                symbolVersion = SymbolVersion.M3;
                break;
            }
            case VERSION_M2: {
                symbolVersion = SymbolVersion.M2;
                break;
            }
            case VERSION_M1: {
                symbolVersion = SymbolVersion.M1;
                break;
            }
            case VERSION_27:
            case VERSION_28:
            case VERSION_29:
            case VERSION_30:
            case VERSION_31:
            case VERSION_32:
            case VERSION_33:
            case VERSION_34:
            case VERSION_35:
            case VERSION_36:
            case VERSION_37:
            case VERSION_38:
            case VERSION_39:
            case VERSION_40: {
                symbolVersion = SymbolVersion.QR27_40;
                break;
            }
            case VERSION_10:
            case VERSION_11:
            case VERSION_12:
            case VERSION_13:
            case VERSION_14:
            case VERSION_15:
            case VERSION_16:
            case VERSION_17:
            case VERSION_18:
            case VERSION_19:
            case VERSION_20:
            case VERSION_21:
            case VERSION_22:
            case VERSION_23:
            case VERSION_24:
            case VERSION_25:
            case VERSION_26: {
                symbolVersion = SymbolVersion.QR10_26;
                break;
            }
            case VERSION_01:
            case VERSION_02:
            case VERSION_03:
            case VERSION_04:
            case VERSION_05:
            case VERSION_06:
            case VERSION_07:
            case VERSION_08:
            case VERSION_09: {
                symbolVersion = SymbolVersion.QR1_9;
                break;
            }
        }
        return symbolVersion;
    }
    
    /**
     * Steps one class up, following the same order as the ranks, with M4 going on to QR1_9.
     * QR27_40 has no successor, so it throws InvalidCodeException. All seven constants have a
     * case, so the default branch is reached only if a constant is added without one.
     */
    protected static SymbolVersion nextSymbol(SymbolVersion sv) {
        switch (sv) {
            case M1: {
                return SymbolVersion.M2;
            }
            case M2: {
                return SymbolVersion.M3;
            }
            case M3: {
                return SymbolVersion.M4;
            }
            case M4: {
                return SymbolVersion.QR1_9;
            }
            case QR1_9: {
                return SymbolVersion.QR10_26;
            }
            case QR10_26: {
                return SymbolVersion.QR27_40;
            }
            case QR27_40: {
                throw new InvalidCodeException("Impossible to encode current data to the QR 40");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
    }
    
    /**
     * Turns a class or an explicit version into a concrete version number. In AUTO mode it
     * searches only the version range of the chosen class. For an explicit version it tests only
     * that version. The version is -1 when the bits do not fit, and isModel2 is false for every
     * Micro choice.
     */
    protected static QrCode.QrCodeResult buildResult(SymbolVersion sv, QRVersion qrv, QRErrorLevel el, int bitSize) {
        QrCodeTables.CapacityTable.getInstance();
        int qrVersion = 0;
        boolean isModel2 = true;
        if (qrv == QRVersion.AUTO) {
            switch (sv) {
                case QR27_40: {
                    qrVersion = capacityVersion(40, 27, el, bitSize);
                    break;
                }
                case QR10_26: {
                    qrVersion = capacityVersion(26, 10, el, bitSize);
                    break;
                }
                case QR1_9: {
                    qrVersion = capacityVersion(9, 1, el, bitSize);
                    break;
                }
                case M4: {
                    qrVersion = searchVersion(4, 4, false, el, bitSize);
                    isModel2 = false;
                    break;
                }
                case M3: {
                    qrVersion = searchVersion(3, 3, false, el, bitSize);
                    isModel2 = false;
                    break;
                }
                case M2: {
                    qrVersion = searchVersion(2, 2, false, el, bitSize);
                    isModel2 = false;
                    break;
                }
                case M1: {
                    qrVersion = searchVersion(1, 1, false, el, bitSize);
                    isModel2 = false;
                    break;
                }
                default: {
                    throw new BarCodeException("Unknown capability bits");
                }
            }
        }
        else if (qrv.getValue() < QRVersion.VERSION_M1.getValue()) {
            // Numbered versions use getValue directly as the version number and as both ends of
            // the search. For example, VERSION_12 tests only version 12 and returns 12 or -1. This
            // branch relies on every numbered version having a value below VERSION_M1's.
            qrVersion = capacityVersion(qrv.getValue(), qrv.getValue(), el, bitSize);
        }
        else {
            // Has no default case, so a value at or above VERSION_M1 other than the four Micro
            // versions leaves qrVersion at 0.
            switch (qrv) {
                case VERSION_M1: {
                    qrVersion = searchVersion(1, 1, false, el, bitSize);
                    break;
                }
                case VERSION_M2: {
                    qrVersion = searchVersion(2, 2, false, el, bitSize);
                    break;
                }
                case VERSION_M3: {
                    qrVersion = searchVersion(3, 3, false, el, bitSize);
                    break;
                }
                case VERSION_M4: {
                    qrVersion = searchVersion(4, 4, false, el, bitSize);
                    break;
                }
            }
            isModel2 = false;
        }
        return new QrCode.QrCodeResult(isModel2, qrVersion, el);
    }
    
    /**
     * Regular-model form of searchVersion. start is the larger version, so (26, 10, ...) scans 26
     * down to 10.
     */
    protected static int capacityVersion(int start, int finish, QRErrorLevel el, int bitSize) {
        return searchVersion(start, finish, true, el, bitSize);
    }
    
    // walks down from the largest version and keeps the smallest one that still holds the data
    protected static int searchVersion(int start, int finish, boolean isModel2, QRErrorLevel el, int bitSize) {
        final QrCodeTables.CapacityTable capacityTable = QrCodeTables.CapacityTable.getInstance();
        int version = -1;
        // The loop stops at the first version that is too small, so the result is the smallest
        // fitting one only if capacity never rises as the version falls. For example, if versions
        // 9 to 5 hold 500 bits and version 4 holds 400, a bitSize of 450 sets version to 9, 8, 7,
        // 6, 5 and stops at 4, returning 5. If start itself is too small, the body never runs and
        // -1 is returned.
        for (int v = start; v >= finish && capacityTable.capacity(isModel2, v, el).getCapacity() >= bitSize; --v) {
            version = v;
        }
        return version;
    }
    
    /**
     * Gives the capacity of the largest version in the class (9, 26 or 40, or the single version
     * of a Micro class). encode uses it to test whether a class can hold the data at all.
     */
    protected static int capacityOf(SymbolVersion sv, QRErrorLevel el) {
        final QrCodeTables.CapacityTable instance = QrCodeTables.CapacityTable.getInstance();
        QrCodeTables.CapacityResult result = null;
        switch (sv) {
            case QR1_9: {
                result = instance.capacity(true, 9, el);
                break;
            }
            case QR10_26: {
                result = instance.capacity(true, 26, el);
                break;
            }
            case QR27_40: {
                result = instance.capacity(true, 40, el);
                break;
            }
            case M1: {
                result = instance.capacity(false, 1, el);
                break;
            }
            case M2: {
                result = instance.capacity(false, 2, el);
                break;
            }
            case M3: {
                result = instance.capacity(false, 3, el);
                break;
            }
            case M4: {
                result = instance.capacity(false, 4, el);
                break;
            }
            default: {
                throw new BarCodeException("Unknown capability bits");
            }
        }
        // Reached only with result set, since every case either assigns it or throws.
        return result.getCapacity();
    }
    
    /**
     * Raises the class from M1 to meet each requirement, using maxSymbol. Because the maximum is
     * taken by rank, the order of the segments does not change the result. For example, LEVEL_Q
     * with one byte segment gives max(M4, M3) = M4, and numeric data with no other requirement
     * stays at M1.
     */
    protected static SymbolVersion chooseSymbol(SegmentList segments, QREncodeType encodeType, QRErrorLevel el) {
        SymbolVersion sv = SymbolVersion.M1;
        if (encodeType == QREncodeType.FORCE_QR) {
            sv = maxSymbol(sv, SymbolVersion.QR1_9);
        }
        // Error levels without a case here add no requirement.
        switch (el) {
            case LEVEL_M: {
                sv = maxSymbol(sv, SymbolVersion.M2);
                break;
            }
            case LEVEL_Q: {
                sv = maxSymbol(sv, SymbolVersion.M4);
                break;
            }
            case LEVEL_H: {
                sv = maxSymbol(sv, SymbolVersion.QR1_9);
                break;
            }
        }
        for (int i = 0; i < segments.getSegments().size(); ++i) {
            final QrSegment seg = segments.getSegments().get(i);
            switch (seg.getMode()) {
                case EciHeader: {
                    sv = maxSymbol(sv, SymbolVersion.QR1_9);
                    break;
                }
                case Data: {
                    switch (seg.getEncodingMode()) {
                        case Numeric: {
                            // A continue inside the inner switch moves on to the next segment of
                            // the for loop, not just out of the switch. Numeric data adds no
                            // requirement.
                            continue;
                        }
                        case AlphaNumeric: {
                            sv = maxSymbol(sv, SymbolVersion.M2);
                            continue;
                        }
                        case Bytes: {
                            sv = maxSymbol(sv, SymbolVersion.M3);
                            continue;
                        }
                        case Kanji: {
                            sv = maxSymbol(sv, SymbolVersion.M3);
                            continue;
                        }
                    }
                    // Reached only for a Data segment whose encoding mode is none of the four
                    // listed.
                    break;
                }
                case FNC1_FirstPos: {
                    sv = maxSymbol(sv, SymbolVersion.QR1_9);
                    break;
                }
                case FNC1_SecondPos: {
                    sv = maxSymbol(sv, SymbolVersion.QR1_9);
                    break;
                }
                // A UTF header needs at least M3. EciTerminator and any other segment type without
                // a case add nothing.
                case UtfWithBomHeader: {
                    sv = maxSymbol(sv, SymbolVersion.M3);
                    break;
                }
            }
        }
        return sv;
    }
    
    /**
     * Returns the class with the higher rank. fromRank cannot fail here because both ranks come
     * from existing constants.
     */
    protected static SymbolVersion maxSymbol(SymbolVersion s1, SymbolVersion s2) {
        return SymbolVersion.fromRank(Math.max(s1.getRank(), s2.getRank()));
    }
    
    // merges neighbouring segments whose combined encoding is not longer than the separate ones
    protected static void optimizeSegments(SegmentList segments, SymbolVersion sv) {
        // Computed once before merging. That stays valid because merging only replaces Data pairs
        // and removes ECI terminators, never FNC1 segments.
        final boolean hasFNC1 = hasFnc1(segments);
        int i = 0;
        // The bound is read again on every pass because merges and removals shrink the list.
        while (i < segments.getSegments().size() - 1) {
            final QrSegment seg1 = segments.getSegments().get(i);
            final QrSegment seg2 = segments.getSegments().get(i + 1);
            // Only numeric, alphanumeric and byte neighbours are merge candidates, and bytes only
            // when the list has no FNC1 segment.
            if (isCompactMode(seg1.getEncodingMode(), hasFNC1) && isCompactMode(seg2.getEncodingMode(), hasFNC1)) {
                // The cost of keeping the pair apart, each segment paying its own mode indicator
                // and count field.
                final int separateSize = modeBitSize(sv, seg1.getEncodingMode(), seg1.getData().size()) + modeBitSize(sv, seg2.getEncodingMode(), seg2.getData().size());
                // The merged mode is the one with the larger code, found by using that code as an
                // index into allValues, so each code must equal its position in that array.
                final EncodingMode mode = EncodingMode.allValues()[Math.max(seg1.getEncodingMode().getCode(), seg2.getEncodingMode().getCode())];
                // For example, two numeric segments of 2 and 3 digits in QR1_9, with count width
                // C, cost (4+C+7)+(4+C+10) = 2C+25 apart and 4+C+17 = C+21 merged, so they are
                // merged. A tie also merges.
                if (modeBitSize(sv, mode, seg1.getData().size() + seg2.getData().size()) <= separateSize) {
                    // Both removals use index i: the first drops seg1 and shifts seg2 into
                    // position i, where the second drops it.
                    segments.getSegments().remove(i);
                    segments.getSegments().remove(i);
                    final ExtendedList<Byte> data = new ExtendedList<Byte>();
                    data.addRange(ExtendedList.fromList(seg1.getData()));
                    data.addRange(ExtendedList.fromList(seg2.getData()));
                    // i is not advanced, so the merged segment is next compared with the one after
                    // it, and a run of mergeable segments collapses step by step.
                    segments.getSegments().add(i, new QrSegment(SegmentType.Data, data, mode));
                }
                else {
                    // Merging would cost more bits, so the pair stays apart and the scan moves on.
                    ++i;
                }
            }
            else {
                // An ECI terminator directly followed by a new ECI header is removed, saving its
                // bits. The header then sits at i and is skipped by the increment below.
                if (seg1.getMode() == SegmentType.EciTerminator && seg2.getMode() == SegmentType.EciHeader) {
                    segments.getSegments().remove(i);
                }
                ++i;
            }
        }
    }
    
    /**
     * Kanji and any other mode give false, so they are never merged. Bytes give false when FNC1 is
     * present.
     */
    protected static boolean isCompactMode(EncodingMode em, boolean hasFNC1) {
        boolean ok = false;
        if (em == EncodingMode.Numeric) {
            ok = true;
        }
        if (em == EncodingMode.AlphaNumeric) {
            ok = true;
        }
        if (em == EncodingMode.Bytes) {
            ok = true;
        }
        if (em == EncodingMode.Bytes && hasFNC1) {
            ok = false;
        }
        return ok;
    }
    
    /**
     * Handles only the three modes that isCompactMode admits. Kanji reaches the throwing default
     * only if a caller skips that check.
     */
    protected static int modeBitSize(SymbolVersion sv, EncodingMode em, int length) {
        int size = 0;
        switch (em) {
            case Numeric: {
                size += numericBitSize(sv, length);
                break;
            }
            case AlphaNumeric: {
                size += alphanumericBitSize(sv, length);
                break;
            }
            case Bytes: {
                size += byteBitSize(sv, length);
                break;
            }
            default: {
                throw new BarCodeException("Size of appended items cannot be detected");
            }
        }
        return size;
    }
    
    /**
     * Sums segmentBitSize over the list. Capacity decisions in encode hold only while this sum
     * equals the length toBitStream produces for the same class.
     */
    protected static int totalBits(SegmentList segments, SymbolVersion sv) {
        int size = 0;
        for (int i = 0; i < segments.getSegments().size(); ++i) {
            final QrSegment seg = segments.getSegments().get(i);
            size += segmentBitSize(sv, seg);
        }
        return size;
    }
    
    /**
     * Concatenates the segment bits in list order. No terminator or padding is added here.
     */
    protected static ExtendedList<Byte> toBitStream(SegmentList segments, SymbolVersion sv) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        for (int i = 0; i < segments.getSegments().size(); ++i) {
            final QrSegment seg = segments.getSegments().get(i);
            result.addRange(segmentBits(sv, seg));
        }
        return result;
    }
    
    protected static int segmentBitSize(SymbolVersion sv, QrSegment seg) {
        int size = 0;
        switch (seg.getMode()) {
            case EciHeader: {
                size = eciBits(sv, seg.getEci());
                break;
            }
            // The terminator is costed as ECI 0: one byte after the 4-bit mode, so 12 bits in the
            // QR classes.
            case EciTerminator: {
                size = eciBits(sv, 0);
                break;
            }
            case Data: {
                switch (seg.getEncodingMode()) {
                    case Numeric: {
                        size = numericBitSize(sv, seg.getData().size());
                        break;
                    }
                    case AlphaNumeric: {
                        size = alphanumericBitSize(sv, seg.getData().size());
                        break;
                    }
                    case Bytes: {
                        size = byteBitSize(sv, seg.getData().size());
                        break;
                    }
                    case Kanji: {
                        size = kanjiBitSize(sv, seg.getData().size());
                        break;
                    }
                }
                break;
            }
            case FNC1_FirstPos: {
                size = fnc1FirstBitSize(sv);
                break;
            }
            case FNC1_SecondPos: {
                size = fnc1SecondBitSize(sv);
                break;
            }
            // Zero bits, because segmentBits writes nothing for this segment type.
            case UtfWithBomHeader: {
                size = 0;
                break;
            }
            // A Data segment with an unlisted encoding mode does not reach this default; it keeps
            // size 0.
            default: {
                throw new BarCodeException("Imposible to get item size");
            }
        }
        return size;
    }
    
    /**
     * A segment type with no case, such as UtfWithBomHeader, returns the empty list created first,
     * which matches the zero size segmentBitSize gives it.
     */
    protected static ExtendedList<Byte> segmentBits(SymbolVersion sv, QrSegment seg) {
        ExtendedList<Byte> bits = new ExtendedList<Byte>();
        switch (seg.getMode()) {
            case EciHeader: {
                bits = encodeEciHeader(sv, seg.getEci());
                break;
            }
            case EciTerminator: {
                bits = encodeEciHeader(sv, 0);
                break;
            }
            case Data: {
                switch (seg.getEncodingMode()) {
                    case Numeric: {
                        bits = encodeNumeric(sv, seg.getData());
                        break;
                    }
                    case AlphaNumeric: {
                        bits = encodeAlphanumeric(sv, seg.getData());
                        break;
                    }
                    case Bytes: {
                        bits = encodeBytes(sv, seg.getData());
                        break;
                    }
                    case Kanji: {
                        bits = encodeKanji(sv, seg.getData());
                        break;
                    }
                }
                break;
            }
            case FNC1_FirstPos: {
                bits = encodeFnc1First(sv);
                break;
            }
            case FNC1_SecondPos: {
                bits = encodeFnc1Second(sv, seg.getData());
                break;
            }
        }
        return bits;
    }
    
    /**
     * True as soon as any segment is an FNC1 marker in either position. optimizeSegments uses this
     * to keep byte segments apart.
     */
    protected static boolean hasFnc1(SegmentList segs) {
        for (final QrSegment seg : segs.getSegments()) {
            if (seg.getMode() == SegmentType.FNC1_FirstPos || seg.getMode() == SegmentType.FNC1_SecondPos) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gives the byte count of an ECI designator: 0 to 127 take 1 byte, 128 to 16383 take 2, and
     * 16384 to 999999 take 3. For example, 900 takes 2. Negative values and values of 1000000 or
     * more throw BarCodeException.
     */
    protected static int eciSize(int eci) {
        if (eci < 0) {
            throw new BarCodeException("Impossible ECI ID:" + eci);
        }
        if (1000000 <= eci) {
            throw new BarCodeException("Impossible ECI ID:" + eci);
        }
        if (eci < 128) {
            return 1;
        }
        if (eci < 16384) {
            return 2;
        }
        return 3;
    }
    
    /**
     * Adds the header and the digit bits. For example, 8 digits in QR1_9 give 4 +
     * qrCharCountBits[0][0] for the header, 2 triples at 10 bits = 20, and 7 bits for the last two
     * digits, so 27 data bits.
     */
    protected static int numericBitSize(SymbolVersion sv, int length) {
        int size = 0;
        switch (sv) {
            case M1: {
                size += QrCodeTables.microModeBits[0] + QrCodeTables.microCharCountBits[0][0];
                break;
            }
            case M2: {
                size += QrCodeTables.microModeBits[1] + QrCodeTables.microCharCountBits[1][0];
                break;
            }
            case M3: {
                size += QrCodeTables.microModeBits[2] + QrCodeTables.microCharCountBits[2][0];
                break;
            }
            case M4: {
                size += QrCodeTables.microModeBits[3] + QrCodeTables.microCharCountBits[3][0];
                break;
            }
            case QR1_9: {
                size += 4 + QrCodeTables.qrCharCountBits[0][0];
                break;
            }
            case QR10_26: {
                size += 4 + QrCodeTables.qrCharCountBits[1][0];
                break;
            }
            case QR27_40: {
                size += 4 + QrCodeTables.qrCharCountBits[2][0];
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        // Three digits fit in 10 bits (up to 999), two in 7 bits (up to 99) and one in 4 bits (up
        // to 9).
        final int triples = length / 3;
        final int rest = length % 3;
        size += triples * 10;
        if (rest == 1) {
            size += 4;
        }
        if (rest == 2) {
            size += 7;
        }
        return size;
    }
    
    /**
     * Each byte is turned into a digit by subtracting 48, the character code of '0'. The bytes are
     * not checked to be digits, so callers must pass only digit characters.
     */
    protected static ExtendedList<Byte> encodeNumeric(SymbolVersion sv, List<Byte> chars) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        switch (sv) {
            case QR1_9: {
                // Regular classes write mode value 1 in 4 bits before the count. M2 to M4 write
                // mode value 0 in the micro mode width, and M1 writes only the count.
                result.addRange(bytesToBits(BitUtils.toBits(1, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[0][0])));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(1, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[1][0])));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(1, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[2][0])));
                break;
            }
            case M1: {
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[0][0])));
                break;
            }
            case M2: {
                result.addRange(bytesToBits(BitUtils.toBits(0, QrCodeTables.microModeBits[1])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[1][0])));
                break;
            }
            case M3: {
                result.addRange(bytesToBits(BitUtils.toBits(0, QrCodeTables.microModeBits[2])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[2][0])));
                break;
            }
            case M4: {
                result.addRange(bytesToBits(BitUtils.toBits(0, QrCodeTables.microModeBits[3])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[3][0])));
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        // For example, "12345" gives one triple, 123 in 10 bits, and a remainder of two digits, 45
        // in 7 bits.
        final int triples = chars.size() / 3;
        final int rest = chars.size() % 3;
        for (int i = 0; i < triples; ++i) {
            // Three digits read as one decimal number, so "123" is written as the value 123.
            result.addRange(bytesToBits(BitUtils.toBits((chars.get(i * 3) - 48) * 100 + (chars.get(i * 3 + 1) - 48) * 10 + (chars.get(i * 3 + 2) - 48), 10)));
        }
        // At most one of the two remainder groups applies, since rest is 0, 1 or 2.
        if (rest == 2) {
            // Two leftover digits form one number from 0 to 99.
            result.addRange(bytesToBits(BitUtils.toBits((chars.get(triples * 3) - 48) * 10 + (chars.get(triples * 3 + 1) - 48), 7)));
        }
        if (rest == 1) {
            result.addRange(bytesToBits(BitUtils.toBits(chars.get(triples * 3) - 48, 4)));
        }
        return result;
    }
    
    /**
     * Each pair of characters takes 11 bits and a final odd one takes 6. For example, 5 characters
     * give 22 + 6 = 28 data bits plus the header. M1 throws because it has no alphanumeric mode
     * here.
     */
    protected static int alphanumericBitSize(SymbolVersion sv, int charCount) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 4 + QrCodeTables.qrCharCountBits[0][1];
                break;
            }
            case QR10_26: {
                size += 4 + QrCodeTables.qrCharCountBits[1][1];
                break;
            }
            case QR27_40: {
                size += 4 + QrCodeTables.qrCharCountBits[2][1];
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR1 as alphanumeric.");
            }
            case M2: {
                size += QrCodeTables.microModeBits[1] + QrCodeTables.microCharCountBits[1][1];
                break;
            }
            case M3: {
                size += QrCodeTables.microModeBits[2] + QrCodeTables.microCharCountBits[2][1];
                break;
            }
            case M4: {
                size += QrCodeTables.microModeBits[3] + QrCodeTables.microCharCountBits[3][1];
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        final int pairs = charCount / 2;
        final int rest = charCount % 2;
        size += pairs * 11;
        if (rest == 1) {
            size += 6;
        }
        return size;
    }
    
    /**
     * Regular classes write mode value 2 in 4 bits, and Micro classes write value 1 in the micro
     * mode width.
     */
    protected static ExtendedList<Byte> encodeAlphanumeric(SymbolVersion sv, List<Byte> chars) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        switch (sv) {
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR1 as alphanumeric.");
            }
            case M2: {
                result.addRange(bytesToBits(BitUtils.toBits(1, QrCodeTables.microModeBits[1])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[1][1])));
                break;
            }
            case M3: {
                result.addRange(bytesToBits(BitUtils.toBits(1, QrCodeTables.microModeBits[2])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[2][1])));
                break;
            }
            case M4: {
                result.addRange(bytesToBits(BitUtils.toBits(1, QrCodeTables.microModeBits[3])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[3][1])));
                break;
            }
            case QR1_9: {
                result.addRange(bytesToBits(BitUtils.toBits(2, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[0][1])));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(2, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[1][1])));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(2, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[2][1])));
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        final int pairs = chars.size() / 2;
        final int rest = chars.size() % 2;
        for (int i = 0; i < pairs; ++i) {
            // Each raw byte is used as an index into alphanumericValues, so the bytes must be
            // non-negative and inside that table. If the looked-up values are a and b, the pair
            // value is a*45+b, which fits 11 bits for values below 45: 44*45+44 = 2024 < 2048.
            result.addRange(bytesToBits(BitUtils.toBits(QrCodeTables.alphanumericValues[chars.get(i * 2)] * 45 + QrCodeTables.alphanumericValues[chars.get(i * 2 + 1)], 11)));
        }
        if (rest == 1) {
            // A trailing odd character is written alone in 6 bits.
            result.addRange(bytesToBits(BitUtils.toBits(QrCodeTables.alphanumericValues[chars.get(pairs * 2)], 6)));
        }
        return result;
    }
    
    /**
     * Each byte takes 8 bits after the header. For example, 10 bytes give 80 data bits. M1 and M2
     * throw because byte mode starts at M3 here.
     */
    protected static int byteBitSize(SymbolVersion sv, int byteCount) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 4 + QrCodeTables.qrCharCountBits[0][2];
                break;
            }
            case QR10_26: {
                size += 4 + QrCodeTables.qrCharCountBits[1][2];
                break;
            }
            case QR27_40: {
                size += 4 + QrCodeTables.qrCharCountBits[2][2];
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR1 as bytes.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR2 as bytes.");
            }
            case M3: {
                size += QrCodeTables.microModeBits[2] + QrCodeTables.microCharCountBits[2][2];
                break;
            }
            case M4: {
                size += QrCodeTables.microModeBits[3] + QrCodeTables.microCharCountBits[3][2];
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        size += byteCount * 8;
        return size;
    }
    
    /**
     * Regular classes write mode value 4 in 4 bits, and M3 and M4 write value 2 in the micro mode
     * width.
     */
    protected static ExtendedList<Byte> encodeBytes(SymbolVersion sv, List<Byte> bytes) {
        // The argument only sizes the list in advance; the list starts empty.
        final ExtendedList<Byte> result = new ExtendedList<Byte>(bytes.size() * 8);
        switch (sv) {
            case QR1_9: {
                result.addRange(bytesToBits(BitUtils.toBits(4, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(bytes.size(), QrCodeTables.qrCharCountBits[0][2])));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(4, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(bytes.size(), QrCodeTables.qrCharCountBits[1][2])));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(4, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(bytes.size(), QrCodeTables.qrCharCountBits[2][2])));
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR1 as bytes.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR2 as bytes.");
            }
            case M3: {
                result.addRange(bytesToBits(BitUtils.toBits(2, QrCodeTables.microModeBits[2])));
                result.addRange(bytesToBits(BitUtils.toBits(bytes.size(), QrCodeTables.microCharCountBits[2][2])));
                break;
            }
            case M4: {
                result.addRange(bytesToBits(BitUtils.toBits(2, QrCodeTables.microModeBits[3])));
                result.addRange(bytesToBits(BitUtils.toBits(bytes.size(), QrCodeTables.microCharCountBits[3][2])));
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        // Each byte becomes 8 bits, in input order.
        for (int i = 0; i < bytes.size(); ++i) {
            result.addRange(bytesToBits(BitUtils.toBits(bytes.get(i), 8)));
        }
        return result;
    }
    
    /**
     * The cast to byte keeps only the low 8 bits of each char, so a char above 255 loses its high
     * bits.
     */
    protected static ExtendedList<Byte> toBytes(String c) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>(c.length());
        for (int i = 0; i < c.length(); ++i) {
            result.add((byte)c.charAt(i));
        }
        return result;
    }
    
    /**
     * Encodes the string as one byte-mode segment with its header, under the same class limits as
     * encodeBytes.
     */
    protected static ExtendedList<Byte> encodeString(SymbolVersion sv, String c) {
        return encodeBytes(sv, toBytes(c));
    }
    
    /**
     * Each character takes 13 bits after the header. M1 and M2 throw because kanji mode starts at
     * M3 here.
     */
    protected static int kanjiBitSize(SymbolVersion sv, int length) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 4 + QrCodeTables.qrCharCountBits[0][3];
                break;
            }
            case QR10_26: {
                size += 4 + QrCodeTables.qrCharCountBits[1][3];
                break;
            }
            case QR27_40: {
                size += 4 + QrCodeTables.qrCharCountBits[2][3];
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR1 as Kanji.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR2 as Kanji.");
            }
            case M3: {
                size += QrCodeTables.microModeBits[2] + QrCodeTables.microCharCountBits[2][3];
                break;
            }
            case M4: {
                size += QrCodeTables.microModeBits[3] + QrCodeTables.microCharCountBits[3][3];
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        size += length * 13;
        return size;
    }
    
    /**
     * Regular classes write mode value 8 in 4 bits, and M3 and M4 write value 3 in the micro mode
     * width.
     */
    protected static ExtendedList<Byte> encodeKanji(SymbolVersion sv, List<Byte> chars) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>(chars.size() * 13);
        switch (sv) {
            case QR1_9: {
                result.addRange(bytesToBits(BitUtils.toBits(8, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[0][3])));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(8, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[1][3])));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(8, 4)));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.qrCharCountBits[2][3])));
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR2 as Kanji.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR2 as Kanji.");
            }
            case M3: {
                result.addRange(bytesToBits(BitUtils.toBits(3, QrCodeTables.microModeBits[2])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[2][3])));
                break;
            }
            case M4: {
                result.addRange(bytesToBits(BitUtils.toBits(3, QrCodeTables.microModeBits[3])));
                result.addRange(bytesToBits(BitUtils.toBits(chars.size(), QrCodeTables.microCharCountBits[3][3])));
                break;
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        for (int i = 0; i < chars.size(); ++i) {
            final byte val = chars.get(i);
            // A value inside neither range throws. The bits appended so far go with the discarded
            // result.
            if ((QrCodeTables.kanjiRange1[0] > val || val > QrCodeTables.kanjiRange1[1]) && (QrCodeTables.kanjiRange2[0] > val || val > QrCodeTables.kanjiRange2[1])) {
                throw new BarCodeException("Non Kanji Character");
            }
            int code;
            // Values in the first range are offset from that range's start. Values in the second
            // range have a fixed constant subtracted instead.
            if (QrCodeTables.kanjiRange1[0] <= val && val <= QrCodeTables.kanjiRange1[1]) {
                code = val - QrCodeTables.kanjiRange1[0];
            }
            else {
                code = val - 49472;
            }
            // The offset code is compacted as high byte * 192 + low byte and written in 13 bits.
            // For example, high byte 1 and low byte 2 give 1*192+2 = 194.
            result.addRange(bytesToBits(BitUtils.toBits((code >> 8 & 0xFF) * 192 + (code & 0xFF), 13)));
        }
        return result;
    }
    
    /**
     * Counts the 4-bit mode plus eciSize bytes: ECI 26 takes 12 bits and ECI 900 takes 20. Every
     * Micro class throws because ECI needs a regular QR class.
     */
    protected static int eciBitSize(SymbolVersion sv, int eci) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 4 + eciSize(eci) * 8;
                break;
            }
            case QR10_26: {
                size += 4 + eciSize(eci) * 8;
                break;
            }
            case QR27_40: {
                size += 4 + eciSize(eci) * 8;
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return size;
    }
    
    /**
     * The three regular branches are identical and must stay in step with each other and with
     * eciBitSize.
     */
    protected static ExtendedList<Byte> encodeEci(SymbolVersion sv, int eci) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        switch (sv) {
            case QR1_9: {
                // Mode value 7 in 4 bits comes before the designator.
                result.addRange(bytesToBits(BitUtils.toBits(7, 4)));
                final int size = eciSize(eci);
                int code = eci;
                int proc = 0;
                switch (size) {
                    case 1: {
                        proc = 0x7F;
                        break;
                    }
                    case 2: {
                        proc = 0x3FFF;
                        break;
                    }
                    case 3: {
                        proc = 0x1FFFFF;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                // The mask keeps 7, 14 or 21 bits, which always holds the value because eciSize
                // chose the size from the same ranges.
                code &= proc;
                switch (size) {
                    case 1: {
                        proc = 0;
                        break;
                    }
                    case 2: {
                        proc = 32768;
                        break;
                    }
                    case 3: {
                        proc = 12582912;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                // The prefix marks the length. One byte leaves the top bit 0. Two bytes set bit 15
                // (0x8000) while the mask clears bit 14, giving leading bits 10. Three bytes set
                // bits 23 and 22 (0xC00000) while the mask clears bit 21, giving leading bits 110.
                code |= proc;
                // For example, ECI 900 gives 900 | 32768 = 33668 in 16 bits, so with the mode the
                // total is 20 bits, as eciBitSize predicts.
                result.addRange(bytesToBits(BitUtils.toBits(code, size * 8)));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(7, 4)));
                final int size = eciSize(eci);
                int code = eci;
                int proc = 0;
                switch (size) {
                    case 1: {
                        proc = 0x7F;
                        break;
                    }
                    case 2: {
                        proc = 0x3FFF;
                        break;
                    }
                    case 3: {
                        proc = 0x1FFFFF;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                code &= proc;
                switch (size) {
                    case 1: {
                        proc = 0;
                        break;
                    }
                    case 2: {
                        proc = 32768;
                        break;
                    }
                    case 3: {
                        proc = 12582912;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                code |= proc;
                result.addRange(bytesToBits(BitUtils.toBits(code, size * 8)));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(7, 4)));
                final int size = eciSize(eci);
                int code = eci;
                int proc = 0;
                switch (size) {
                    case 1: {
                        proc = 0x7F;
                        break;
                    }
                    case 2: {
                        proc = 0x3FFF;
                        break;
                    }
                    case 3: {
                        proc = 0x1FFFFF;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                code &= proc;
                switch (size) {
                    case 1: {
                        proc = 0;
                        break;
                    }
                    case 2: {
                        proc = 32768;
                        break;
                    }
                    case 3: {
                        proc = 12582912;
                        break;
                    }
                    default: {
                        throw new BarCodeException("Unknown ECI Size");
                    }
                }
                code |= proc;
                result.addRange(bytesToBits(BitUtils.toBits(code, size * 8)));
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as ECI designator.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return result;
    }
    
    /**
     * Size counterpart of encodeEciHeader, used for both ECI headers and terminators.
     */
    protected static int eciBits(SymbolVersion sv, int eci) {
        return eciBitSize(sv, eci);
    }
    
    /**
     * Copies encodeEci's bits into a new list. Called with ECI 0 for a terminator, it writes mode
     * 7 followed by one zero byte.
     */
    protected static ExtendedList<Byte> encodeEciHeader(SymbolVersion sv, int eci) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        result.addRange(encodeEci(sv, eci));
        return result;
    }
    
    /**
     * Only the 4-bit mode is counted, since encodeFnc1First writes no data.
     */
    protected static int fnc1FirstBitSize(SymbolVersion sv) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 4;
                break;
            }
            case QR10_26: {
                size += 4;
                break;
            }
            case QR27_40: {
                size += 4;
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return size;
    }
    
    /**
     * Mode value 5 in 4 bits, with nothing after it.
     */
    protected static ExtendedList<Byte> encodeFnc1First(SymbolVersion sv) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        switch (sv) {
            case QR1_9: {
                result.addRange(bytesToBits(BitUtils.toBits(5, 4)));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(5, 4)));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(5, 4)));
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return result;
    }
    
    /**
     * 12 bits: the 4-bit mode plus the 8-bit code written by encodeFnc1Second.
     */
    protected static int fnc1SecondBitSize(SymbolVersion sv) {
        int size = 0;
        switch (sv) {
            case QR1_9: {
                size += 12;
                break;
            }
            case QR10_26: {
                size += 12;
                break;
            }
            case QR27_40: {
                size += 12;
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as FNC1 First Position.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return size;
    }
    
    // a single letter is stored as its code plus 100, otherwise the data is a number below 100
    protected static ExtendedList<Byte> encodeFnc1Second(SymbolVersion sv, List<Byte> id) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        switch (sv) {
            case QR1_9: {
                // Mode value 9 is written first, so the 8-bit code follows it.
                result.addRange(bytesToBits(BitUtils.toBits(9, 4)));
                // Empty data throws before id.get(0) is read.
                if (id.size() < 1) {
                    throw new BarCodeException("FNC1 data must be at least one symbol.");
                }
                int code;
                // The letter form applies only to exactly one ASCII letter: 'a' (97) gives 197 and
                // 'Z' (90) gives 190. The largest, 'z', gives 222, which still fits 8 bits. Two
                // characters such as "a1" go to the numeric branch.
                if (((97 <= id.get(0) && id.get(0) <= 122) || (65 <= id.get(0) && id.get(0) <= 90)) && id.size() == 1) {
                    code = id.get(0) + 100;
                }
                else {
                    // The data is read as decimal text, so "37" gives 37. Values above 99 throw.
                    code = StringConverter.parseInt(bytesToString(id));
                    if (99 < code) {
                        throw new BarCodeException("FNC1 numbers must be at less then 100.");
                    }
                }
                // The letter or number code is written in 8 bits after the mode.
                result.addRange(bytesToBits(BitUtils.toBits(code, 8)));
                break;
            }
            case QR10_26: {
                result.addRange(bytesToBits(BitUtils.toBits(9, 4)));
                if (id.size() < 1) {
                    throw new BarCodeException("FNC1 data must be at least one symbol.");
                }
                int code;
                if (((97 <= id.get(0) && id.get(0) <= 122) || (65 <= id.get(0) && id.get(0) <= 90)) && id.size() == 1) {
                    code = id.get(0) + 100;
                }
                else {
                    code = StringConverter.parseInt(bytesToString(id));
                    if (99 < code) {
                        throw new BarCodeException("FNC1 numbers must be at less then 100.");
                    }
                }
                result.addRange(bytesToBits(BitUtils.toBits(code, 8)));
                break;
            }
            case QR27_40: {
                result.addRange(bytesToBits(BitUtils.toBits(9, 4)));
                if (id.size() < 1) {
                    throw new BarCodeException("FNC1 data must be at least one symbol.");
                }
                int code;
                if (((97 <= id.get(0) && id.get(0) <= 122) || (65 <= id.get(0) && id.get(0) <= 90)) && id.size() == 1) {
                    code = id.get(0) + 100;
                }
                else {
                    code = StringConverter.parseInt(bytesToString(id));
                    if (99 < code) {
                        throw new BarCodeException("FNC1 numbers must be at less then 100.");
                    }
                }
                result.addRange(bytesToBits(BitUtils.toBits(code, 8)));
                break;
            }
            case M1: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M2: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M3: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            case M4: {
                throw new BarCodeException("Impossible to Encode MicroQR as as FNC1 First Position.");
            }
            default: {
                throw new BarCodeException("Unknown encoding level");
            }
        }
        return result;
    }
    
    /**
     * Returns null for null or empty input. Each byte is cast straight to char, so a negative byte
     * becomes a char of 0xFF80 or more; only non-negative bytes keep their character code.
     */
    private static String bytesToString(final List<Byte> input) {
        String result = null;
        if (input != null && input.size() != 0) {
            result = "";
            for (int i = 0; i < input.size(); ++i) {
                byte c = input.get(i);
                result += (char)c;
            }
        }
        return result;
    }
    
    /**
     * Boxes the array from BitUtils.toBits into a list, one entry per element, in the same order.
     */
    private static ExtendedList<Byte> bytesToBits(final byte[] input) {
        final ExtendedList<Byte> result = new ExtendedList<Byte>();
        for (int i = 0; i < input.length; ++i) {
            result.add(input[i]);
        }
        return result;
    }
    
    /**
     * The seven symbol classes, from smallest to largest. Declaration order, rank order and the
     * order nextSymbol follows all agree.
     */
    enum SymbolVersion
    {
        M1(1),
        M2(2),
        M3(3),
        M4(4),
        /**
         * Ranks jump from 4 to 11. maxSymbol only depends on their order, but fromRank needs an
         * exact match.
         */
        QR1_9(11),
        QR10_26(12),
        QR27_40(13);
        
        // rank used to pick the larger of two symbol classes
        private int rank;
        
        /**
         * Returns a copy of the constants in declaration order, which fromRank scans.
         */
        public static SymbolVersion[] copyValues() {
            return values().clone();
        }
        
        /**
         * Looks up a constant by its exact name. Enum.valueOf throws IllegalArgumentException for
         * a name that matches no constant.
         */
        public static SymbolVersion parse(final String name) {
            return Enum.valueOf(SymbolVersion.class, name);
        }
        
        private SymbolVersion(final int rank) {
            this.rank = rank;
        }
        
        public int getRank() {
            return this.rank;
        }
        
        /**
         * Linear search for the constant with exactly this rank. For example, fromRank(12) gives
         * QR10_26, while ranks 5 to 10 or any value outside 1 to 4 and 11 to 13 throw
         * IllegalArgumentException.
         */
        public static SymbolVersion fromRank(final int rank) {
            for (final SymbolVersion v : copyValues()) {
                if (v.getRank() == rank) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
