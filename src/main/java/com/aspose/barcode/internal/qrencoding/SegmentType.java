package com.aspose.barcode.internal.qrencoding;

/**
 * Code values are fixed per constant and independent of declaration changes only if both are kept
 * in step.
 */
public enum SegmentType {
	
	 /**
     * Data segment to encode.
     */
    Data(0),
    
    /**
     * ECI indicator before Data.
     */
    EciHeader(1),
    
    /**
     * Indicator before Data in case of FNC1 first position case.
     */
    FNC1_FirstPos(2),
    
    /**
     * Indicator before Data in case of FNC1 second position case.
     */
    FNC1_SecondPos(3),
    
    /**
     * Unicode header after ECI indicator.
     */
    UtfWithBomHeader(4),
    
    /**
     * ECI terminator.
     */
    EciTerminator(5);

    public static SegmentType [] allTypes() {
        return SegmentType.values().clone();
    }

    public static SegmentType fromName(String name)
    {
        return java.lang.Enum.valueOf(SegmentType.class, name);
    }


    private int code;
    SegmentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    };
}
