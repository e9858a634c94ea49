/*
 * Holds an ordered list of QR segments; getSegments returns the live list for callers to edit, and
 * the copy constructor deep-copies each segment, including its data bytes.
 */
package com.aspose.barcode.internal.qrencoding;

public class SegmentList {
    private java.util.List<QrSegment> segments = new java.util.ArrayList<QrSegment>();

    public java.util.List<QrSegment> getSegments() {
        return segments;
    }

    public SegmentList()
    {
    }

    public SegmentList(SegmentList toCopy)
    {
        this();
        for (int i=0;i < toCopy.getSegments().size();i++)
        {
            QrSegment segment = new QrSegment(toCopy.getSegments().get(i));
            getSegments().add(segment);
        }
    }
}
