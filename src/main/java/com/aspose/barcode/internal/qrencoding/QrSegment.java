package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.internal.text.Encoding;

/**
 * Attributed segment of the QR code string.
 */

public class QrSegment {
    /**
     * Marker segments leave data null; only Data and FNC1_SecondPos carry bytes.
     */
    private SegmentType mode;
    private EncodingMode encodingMode;

    /**
     * Value of ECI attribute for custom text encoding.
     */
    int eci;
    private Encoding utfHeader;
    private java.util.List<Byte> data;


    /**
     * Type of the segment.
     */
    public SegmentType getMode() {
        return mode;
    }

    /**
     * Text encoding mode of segment data.
     */
    public EncodingMode getEncodingMode() {
        return encodingMode;
    }

    public void setEncodingMode(EncodingMode value) {
        encodingMode = value;
    }

    /**
     * Value of ECI attribute for custom text encoding.
     */
    public int getEci() {
        return eci;
    }

    public Encoding getUtfHeader() {
        return utfHeader;
    }

    public java.util.List<Byte> getData() {
        return data;
    }


    /**
     * .ctor
     *
     * @param type String type.
     * @param data Binary data.
     */
    public QrSegment(SegmentType type, java.util.List<Byte> data)
    {
        this(type, data, EncodingMode.None);
    }

    /**
     * .ctor
     *
     * @param type String type.
     * @param data Binary data.
     * @param textEncoding Text encoding mode.
    
     * @exception IllegalArgumentException Invalid segment parameters.
     */
    public QrSegment(SegmentType type, java.util.List<Byte> data, EncodingMode textEncoding)
    {
        // Only Data and FNC1_SecondPos may carry bytes, so FNC1_FirstPos must be built with null
        // data.
        if (type != SegmentType.Data && type != SegmentType.FNC1_SecondPos && data != null)
        {
            throw new IllegalArgumentException("QR encoding error! Special items can't have nested data.");
        }

        // A Data segment always holds at least one byte, so splitByMode never produces an empty
        // segment from it.
        if (type == SegmentType.Data && (data == null || data.size() == 0))
        {
            throw new IllegalArgumentException("QR encoding error! Data segment can't be empty.");
        }

        setEncodingMode(textEncoding);
        this.mode = type;
        this.data = data;
    }

    /**
     * .ctor
     *
     * @param type String type.
     */
    public QrSegment(SegmentType type)
    {
        this.mode = type;
    }

    /**
     * .ctor
     *
     * @param eci ECI value.
     */
    public QrSegment(int eci)
    {
        this.mode = SegmentType.EciHeader;
        this.eci = eci;
    }

    /**
     * .ctor
     *
     * @param utfHeader Unicode encoding schema.
     */
    public QrSegment(Encoding utfHeader)
    {
        this.mode = SegmentType.UtfWithBomHeader;
        this.utfHeader = utfHeader;
    }

    /**
     * .ctor
     *
     * @param segment Segment to deep copy.
     */
    public QrSegment(QrSegment segment)
    {
        this.mode = segment.mode;
        this.eci = segment.eci;
        this.utfHeader = segment.utfHeader;
        this.encodingMode = segment.encodingMode;
        if (segment.data != null)
        {
            this.data = new java.util.ArrayList<Byte>(segment.getData().size());
            this.data.addAll(segment.getData());
        }
    }
}
