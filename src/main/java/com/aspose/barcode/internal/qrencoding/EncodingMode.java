package com.aspose.barcode.internal.qrencoding;

/**
 * Represents text encoding modes supported by the QR code.
 */
public enum EncodingMode {
    /**
     * None marks a Data segment not yet classified; splitByMode replaces it.
     */
    None(0),
	/**
	 * Numbers 0-9, and FNC1.
	 */
	Numeric(1),
	
	/**
	 * 45 characters: 0-9; A-Z (upper-case only); space; and  $, %, *, +, -, ., /, :, ?. FNC1
	 */
	AlphaNumeric(2),
	
	/**
	 * 8-bit byte codes (0-255).
	 */
	Bytes(3),
	
	/**
	 * A subset of JIS X 0208 encoding.
	 */
	Kanji(4);

    /**
     * Returns a fresh array each call, so callers may modify it.
     */
    public static EncodingMode [] allValues() {
            return EncodingMode.values().clone();
    }
    /**
     * Enum.valueOf throws IllegalArgumentException for a name that is not a constant.
     */
    public static EncodingMode fromName(String name)
    {
            return java.lang.Enum.valueOf(EncodingMode.class, name);
    }


    private int code;
	
	EncodingMode(int code) {
        	this.code = code;
        }

    public int getCode() {
            return code;
    }
}
