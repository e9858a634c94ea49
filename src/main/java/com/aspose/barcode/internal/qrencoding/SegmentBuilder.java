/*
 * Turns codetext into an ordered SegmentList for the QR encoder. buildSegments picks one builder
 * per QREncodeMode, each returning header segments plus Data segments, and splitByMode then splits
 * every Data segment still in mode None into runs of one encoding mode. The extended-codetext path
 * parses ECI marks and FNC1 tags with QrTextParser, splits its plain text by mode at once, and
 * ends with applyFnc1, which needs those modes set.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.QREncodeMode;
import com.aspose.barcode.internal.system.StringHelper;
import com.aspose.barcode.internal.text.Encoding;

class SegmentBuilder {
    public static SegmentList buildSegments(QREncodeMode encodeMode, Encoding encoding, int nEciValue,
    		String szText)
    {
        SegmentList segments;

        switch (encodeMode)
        {
            case ECI_ENCODING:
                segments = buildEciSegments(nEciValue, szText);
                break;

            case UTF_8_BOM:
                segments = buildUtfWithBom(Encoding.getUtf8(), szText);
                break;

            case UTF_16_BEBOM:
                segments = buildUtfWithBom(Encoding.getBigEndianUnicode(), szText);
                break;

            case BYTES:
                segments = buildBytesSegments(szText);
                break;

            case EXTENDED_CODETEXT:
                segments = buildExtendedSegments(encoding, szText);
                break;

            default:
                segments = buildCharsetSegments(encoding, szText);
                break;
        }

        // Data built with the two-argument QrSegment constructor has mode None, so ECI, BOM and
        // charset payloads are split here; Bytes and already-split extended segments are left as
        // they are.
        return splitByMode(segments);
    }

    
    /**
     * True when every char fits in one byte (0–255); an empty string counts as Latin-1.
     */
    protected static boolean isLatin1(String text)
    {
        for (int i = 0; i < text.length(); i++)
	        if (255 < text.charAt(i))
	            return false;
        return true;
    }

    protected static SegmentList buildExtendedSegments(Encoding encoding, String szText)
    {
        return buildCodetextSegments(encoding, szText);
    }
    
    protected static SegmentList buildCodetextSegments(Encoding encoding, String szText)
    {
    	SegmentList prefixedSegments = new SegmentList();
        java.util.List<EciSegment> eciStringSegments = QrTextParser.parseEciSegments(szText);

        for (int i = 0; i < eciStringSegments.size(); i++)
        {
        	EciSegment eciStringSegment = eciStringSegments.get(i);
            String text = eciStringSegment.text;

            // Only marks numbered MIN_ECI_ID or higher get an ECI header, payload and terminator;
            // unmarked text (ECI -1) and lower numbers fall to FNC1 parsing.
            if (QrTextParser.MIN_ECI_ID <= eciStringSegment.eci)
            {
                prefixedSegments.getSegments().add(new QrSegment(eciStringSegment.eci));
                // Collapses doubled backslashes, the escape form kept in the text by
                // parseEciSegments.
                text = text.replace("\\\\", "\\");
                prefixedSegments.getSegments().add(new QrSegment(SegmentType.Data, EciTextEncoder.encode(eciStringSegment.eci, text)));
                prefixedSegments.getSegments().add(new QrSegment(SegmentType.EciTerminator));
            }
            else
            {
            	java.util.List<TextToken> fnc1Segments = QrTextParser.splitFnc1Parts(text);
                for (int k = 0; k < fnc1Segments.size(); k++)
                {
                	TextToken token = fnc1Segments.get(k);
                    if (token.isFnc1)
                    {
                    	// An empty value marks first position; toByteList returns null for it,
                    	// which the QrSegment constructor requires of FNC1_FirstPos, while a
                    	// second-position value such as "1" becomes its byte data.
                    	SegmentType fnc1Type = "".equals(token.value) ? SegmentType.FNC1_FirstPos : SegmentType.FNC1_SecondPos;
                        prefixedSegments.getSegments().add(new QrSegment(fnc1Type, toByteList(token.value)));
                    }
                    else
                    {
                        // Order matters: restoring escaped tags before collapsing backslashes
                        // turns "<\FNC1>" into literal "<FNC1>" while "<\\FNC1>" becomes literal
                        // "<\FNC1>".
                        token.value = token.value.replace(QrTextParser.FNC1_ESCAPED, QrTextParser.FNC1_TAG);
                        token.value = token.value.replace("\\\\", "\\");
                        // Split by mode right away so applyFnc1 can see AlphaNumeric and Bytes
                        // segments.
                        prefixedSegments.getSegments().addAll(splitByMode(buildCharsetSegments(encoding, token.value)).getSegments());
                    }
                }
            }
        }

        applyFnc1(prefixedSegments);

        return prefixedSegments;
    }

    
    /**
     * Apply FNC1 transformations to the segment data.
     */
    protected static void applyFnc1(SegmentList data)
    {
        // Nothing changes unless at least one FNC1 segment is present.
        boolean validFnc1Present = false;

        for (int i = 0; i < data.getSegments().size(); i++)
            if (data.getSegments().get(i).getMode() == SegmentType.FNC1_FirstPos || data.getSegments().get(i).getMode() == SegmentType.FNC1_SecondPos)
            {
            	validFnc1Present = true;
                break;
            }

        if (!validFnc1Present)
            return;

        
        // Escape '%' in alphanumeric segments
        for (int i = 0; i < data.getSegments().size(); i++)
        {
        	QrSegment segment = data.getSegments().get(i);
            if (segment.getEncodingMode() == EncodingMode.AlphaNumeric)
            {
                // Doubles each '%' (0x25) in AlphaNumeric data, walking backwards so inserts do
                // not shift bytes still to be checked; for example A % B becomes A % % B.
                for (int k = segment.getData().size() - 1; k >=0; k--)
                {
                    if (0x25 == segment.getData().get(k))
                    {
                        segment.getData().add(k, (byte)0x25);
                    }
                }
            }
        }

        for (int i = 0; i < data.getSegments().size(); i++)
        {
        	QrSegment segment = data.getSegments().get(i);
            // A Bytes segment holding only one 0x1D byte is replaced by an AlphaNumeric '%'
            // segment; this runs after the doubling so the new '%' stays single, and a 0x1D inside
            // a longer Bytes run is left unchanged.
            if (segment.getEncodingMode() == EncodingMode.Bytes && segment.getData().size() == 1 && 0x1D == segment.getData().get(0))
            {
                data.getSegments().remove(i);
                java.util.List<Byte> percent = new java.util.ArrayList<Byte>();
                percent.add((byte)0x25);
                data.getSegments().add(i, new QrSegment(SegmentType.Data, percent, EncodingMode.AlphaNumeric));
            }
        }
    }


    protected static SegmentList buildBytesSegments(String text)
    {
        java.util.List<Byte> bytes;

        // Latin-1 text maps one char to one byte; otherwise chars up to 0xFF take one byte and
        // higher chars two, low byte first, so U+0100 becomes 0x00, 0x01.
        if (!isLatin1(text))
        {
            bytes = new java.util.ArrayList<Byte>();
            for(int i=0;i<text.length();i++)
            {
                char codepoint = text.charAt(i);
                if (codepoint <= 255)
                {
                    /* One-byte encoding. */
                    bytes.add((byte)codepoint);
                }
                else
                {
                    /* Char above 0xFF: low byte first. */
                    bytes.add((byte)codepoint);   /* LSB. */
                    bytes.add((byte)(codepoint >> 8)); /* MSB. */
                }
            }
        }
        else
        {
            // Empty text gives null here, and the Data constructor then throws
            // IllegalArgumentException.
            bytes = toByteList(text);
        }

        SegmentList segments = new SegmentList();
        QrSegment segment = new QrSegment(SegmentType.Data, bytes);
        segment.setEncodingMode(EncodingMode.Bytes);

        segments.getSegments().add(segment);

        return segments;
    }

    protected static SegmentList buildUtfWithBom(Encoding encoding, String text) {
        SegmentList bomSegments = new SegmentList();
        bomSegments.getSegments().add(new QrSegment(encoding));

        java.util.List<Byte> bytes = new java.util.ArrayList<Byte>();
        final String BOM_CHARACTER = "\ufeff";
        // The U+FEFF byte order mark is encoded with the text, so the payload starts with the BOM
        // and is not empty even for empty text.
        byte array[] = encoding.getBytes(BOM_CHARACTER+text);
        for(int i=0;i<array.length;i++)
            bytes.add(array[i]);
		bomSegments.getSegments().add(new QrSegment(SegmentType.Data, bytes));

        return bomSegments;
    }

    protected static SegmentList buildEciSegments(int eciNumber, String text)
    {
        SegmentList eciSegments = new SegmentList();
        // No EciTerminator is appended on this path, unlike ECI marks in extended codetext.
        eciSegments.getSegments().add(new QrSegment(eciNumber));
        eciSegments.getSegments().add(new QrSegment(SegmentType.Data, EciTextEncoder.encode(eciNumber, text)));

        return eciSegments;
    }

    private static java.util.List<Byte> toByteList(String text)
    {
        // Returns null for null or empty text; the cast keeps only the low 8 bits of each char,
        // giving one byte per char.
        if (StringHelper.isNullOrEmpty(text))
            return null;

        java.util.List<Byte> list = new java.util.ArrayList<Byte>(text.length());

        for(int i=0;i<text.length();i++)
        {
            list.add((byte)text.charAt(i));
        }
        return list;
    }

    protected static SegmentList buildCharsetSegments(Encoding encoding, String text)
    {
        // Default text QR segment.
        java.util.List<Byte> bytes;

        // Text outside ISO-8859-1 is converted with the given encoding.
        if (!isLatin1(text))
        {
            bytes = new java.util.ArrayList<Byte>();
            byte array[] = encoding.getBytes(text);
            for(int i=0;i<array.length;i++)
                bytes.add(array[i]);
        }
        else
        {
            bytes = toByteList(text);
        }

        SegmentList defaultSegments = new SegmentList();
        // The segment keeps mode None, so splitByMode must run on it before encoding.
        defaultSegments.getSegments().add(new QrSegment(SegmentType.Data, bytes));

        return defaultSegments;
    }

    protected static SegmentList splitByMode(SegmentList segments)
    {
        // Walks backwards so replacing one segment with several does not move the segments still
        // to be visited.
        for(int s = segments.getSegments().size()-1; s >= 0; s--){
        	QrSegment segment = segments.getSegments().get(s);
        	if(segment.getMode() == SegmentType.Data
        			&& segment.getEncodingMode() == EncodingMode.None)
        	{
                // Uncertain segments.
                java.util.List<Byte> data = segment.getData();
                java.util.List<QrSegment> modeSegments = new java.util.ArrayList<QrSegment>();

                // Current text encoding mode.
                EncodingMode mode = EncodingMode.None;
                java.util.List<Byte> currentData = new java.util.ArrayList<Byte>();
                for(final byte b : data){
                	// A change of class closes the current run as its own segment, so digits
                	// followed by a non-digit byte give a Numeric segment and then another.
                	EncodingMode byteMode = QrTextParser.classifyByte(b);

                    if (mode != EncodingMode.None && mode != byteMode){
                        // Split when mode changed for current segment.
                        modeSegments.add(new QrSegment(SegmentType.Data, currentData, mode));

                        // Switch to next segment.
                        currentData = new java.util.ArrayList<Byte>();
                    }

                    // Update mode.
                    mode = byteMode;
                    currentData.add(b);
                }

                // Last segment
                modeSegments.add(new QrSegment(SegmentType.Data, currentData, mode));

                // Replace uncertain segment.
                segments.getSegments().remove(s);
                // The runs go in at the removed segment's index, keeping the original order.
                segments.getSegments().addAll(s, modeSegments);
            }
        }

        return segments;
    }
}
