package com.aspose.barcode.internal.qrencoding;

/**
 * Text substring with FNC1 flag.
 */
public class TextToken {

	/**
	 * This substring is a macro for FNC1 character.
	 */
    public boolean isFnc1 = false;

	/**
	 * Plain text substring.
	 */
    public String value = "";

    public TextToken()
    {
    }

    /**
     * For FNC1 tokens, value is empty for first position, or the bracketed text for second
     * position.
     */
    public TextToken(boolean isFnc1, String value)
    {
        this.isFnc1 = isFnc1;
        this.value = value;
    }
}
