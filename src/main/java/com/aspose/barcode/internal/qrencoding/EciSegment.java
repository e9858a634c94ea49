package com.aspose.barcode.internal.qrencoding;

/**
 * QR string segment connected with ECI attribute.
 */
public class EciSegment {

	/**
	 * Extended Channel Interpretation (ECI) number.
	 */
	public int eci = -1;

	/**
	 * Index of start character for this segment.
	 */
	public int start = 0;

	/**
	 * Text of this segment.
	 */
    public String text = "";
}
