/*
 * Encodes codetext as a QR symbol: segments built from the text and encode mode go to the QR
 * encoder, and the result is finished and built into the symbol.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.internal.text.Encoding;

public class QrEncoder2
{
		
	public static com.aspose.barcode.internal.symbols.EncodedSymbol encode(com.aspose.barcode.QREncodeType encodeType, com.aspose.barcode.QREncodeMode encodeMode, int encodeECI, com.aspose.barcode.QRVersion version, com.aspose.barcode.QRErrorLevel errorLevel, Encoding encoding, String text) 
	{
		QrCode.QrCodeResult qrCode = QrEncoder.encode(SegmentBuilder.buildSegments(encodeMode, encoding, encodeECI, text), encodeType, version, errorLevel);
		// A result that needed a regular QR fails when MicroQR is forced.
		if (qrCode.isRegularQr && (com.aspose.barcode.QREncodeType.FORCE_MICRO_QR == encodeType)) {
			throw new com.aspose.barcode.InvalidCodeException("Impossible to encode current data to the MicroQR");
		}
		QrCode.finish(qrCode);
		return QrCode.build(qrCode);
	}
}
