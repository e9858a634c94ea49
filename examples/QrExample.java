/*
 * Reads the encode options from the command line, passes them and the text to QrEncoder2.encode,
 * and prints the returned module matrix. Options are parsed by enum constant name, so a version is
 * written VERSION_05 or VERSION_M2 and a level LEVEL_Q. An unknown name makes valueOf throw
 * IllegalArgumentException. The ECI number defaults to 0.
 */
import com.aspose.barcode.QREncodeMode;
import com.aspose.barcode.QREncodeType;
import com.aspose.barcode.QRErrorLevel;
import com.aspose.barcode.QRVersion;
import com.aspose.barcode.internal.qrencoding.QrEncoder2;
import com.aspose.barcode.internal.symbols.EncodedSymbol;
import com.aspose.barcode.internal.text.Encoding;

/**
 * Encodes TEXT and prints the symbol, a row a line, "██" for a dark module.
 * Arguments: TEXT [ENCODE_MODE ENCODE_TYPE VERSION ERROR_LEVEL ECI]
 */
public class QrExample {
    public static void main(String[] args) {
        QREncodeMode mode = args.length > 1 ? QREncodeMode.valueOf(args[1]) : QREncodeMode.AUTO;
        QREncodeType type = args.length > 2 ? QREncodeType.valueOf(args[2]) : QREncodeType.AUTO;
        QRVersion version = args.length > 3 ? QRVersion.valueOf(args[3]) : QRVersion.AUTO;
        QRErrorLevel level = args.length > 4 ? QRErrorLevel.valueOf(args[4]) : QRErrorLevel.LEVEL_L;
        int eci = args.length > 5 ? Integer.parseInt(args[5]) : 0;
        // With no arguments at all, args[0] throws ArrayIndexOutOfBoundsException here, after the
        // other options have been read.
        EncodedSymbol symbol = QrEncoder2.encode(type, mode, eci, version, level, Encoding.getUtf8(), args[0]);
        for (boolean[] row : symbol.getModules()) {
            StringBuilder line = new StringBuilder();
            for (boolean dark : row) {
                line.append(dark ? "██" : "  ");
            }
            System.out.println(line);
        }
    }
}
