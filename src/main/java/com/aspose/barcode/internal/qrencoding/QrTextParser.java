/*
 * Parses codetext markup: parseEciSegments cuts the text at backslash-prefixed six-digit ECI
 * marks, splitFnc1Parts cuts a piece at <FNC1> and <FNC1>(x) tags into text and FNC1 tokens, and
 * classifyByte gives the QR encoding mode of one byte. All methods are static and share no state.
 */
package com.aspose.barcode.internal.qrencoding;

import com.aspose.barcode.internal.collections.GenericList;
import com.aspose.barcode.internal.regex.Match;
import com.aspose.barcode.internal.regex.Regex;
import com.aspose.barcode.internal.system.ArgumentException;
import com.aspose.barcode.internal.system.CharHelper;
import com.aspose.barcode.internal.system.IntHelper;
import com.aspose.barcode.internal.system.StringHelper;

/**
 * QR string parser for issue of ECI, FNC1 characters and different encoding modes.
 */
public class QrTextParser {

	/**
	 * Macro for FNC1 character.
	 */
	public static final String FNC1_TAG = "<FNC1>";

	/**
	 * Macro for FNC1 with value
	 */
	public static final String FNC1_SECOND_TAG = "<FNC1>(";

	/**
	 * Macro for escaped FNC1 character.
	 */
	public static final String FNC1_ESCAPED = "<\\FNC1>";

	/**
	 * Minimal value of ECI.
	 */
	public static final int MIN_ECI_ID = 3;
	
	 /**
     * Split text to parts with ECI marks.
     *
     * @param text Text with interleaved multiple numeric ECI codes.
     * @return ECI parts.
     */
    public static GenericList<EciSegment> parseEciSegments(String text)
    {
    	// The first segment starts at 0 with ECI -1, meaning unmarked, and holds any text before
    	// the first mark.
    	GenericList<EciSegment> result = new GenericList<>();
        EciSegment segment = new EciSegment();
        segment.start = 0;
        segment.eci = -1;
        result.add(segment);

        for (Match match : Regex.matches(text, "\\\\+\\d{6}"))
        {
        	String escapedValue = match.getValue();
            int escapedStart = 0;
            // escapedStart ends at the last leading backslash, so escapedStart + 1 is the
            // backslash count; an even count means escaped pairs and the digits stay text, so two
            // backslashes are skipped while one or three form a mark.
            for (int i = 0; i < escapedValue.length() && escapedValue.charAt(i) == '\\'; ++i)
            {
                escapedStart = i;
            }
            if ((escapedStart + 1) % 2 != 1)
            {
                continue;
            }

            segment = new EciSegment();
            segment.start = match.getIndex() + escapedValue.length();
            segment.eci = -1;
            segment.text = "";
            // Reads the six digits after the last backslash: one backslash then 000026 gives ECI
            // 26.
            segment.eci = IntHelper.parse(StringHelper.substring(escapedValue, escapedStart + 1, 6));

            EciSegment lastSegment = result.get(result.size() - 1);
            // The previous text ends at the last backslash, keeping escaped pairs: for "ab" then a
            // mark at index 2 the length is 2 + 0 - 0 = 2, giving "ab".
            int lastLength = match.getIndex() + escapedStart - lastSegment.start;
            lastSegment.text = StringHelper.substring(text, lastSegment.start, lastLength);
            result.add(segment);
        }

        EciSegment lastResultSegment = result.get(result.size() - 1);
        lastResultSegment.text = StringHelper.substring(text, lastResultSegment.start, text.length() - lastResultSegment.start);

        // Segments with empty text are dropped, such as the first when the text starts with a
        // mark; i-- rechecks the shifted index. Empty input yields an empty list.
        for(int i=0;i<result.size(); i++)
        {
        	EciSegment item = result.get(i);
            if (item.text.equals(""))
            {
                result.removeAt(i);
                i--;
    		}
    	}

        return result;
    }
    
    /**
     * Accepts a second-position FNC1 value: a parsed integer passes when at most 99, so 5 passes
     * and 100 fails; when parsing fails, only one letter a–z or A–Z passes.
     */
    protected static boolean isShortSymbol(String value)
    {
  	  try
  	  {
  		  int code = IntHelper.parse(value);
  		  return 99 >= code;
  	  }
  	  catch(Exception ex)
  	  {
  	  }
  	  
  	  if ((1 >= value.length()) && (value.length() > 0)) {
  		  if (value.charAt(0) >= 'a' & value.charAt(0) <= 'z')
  		  {
  			  return true;
  		  }
  		  if (value.charAt(0) >= 'A' & value.charAt(0) <= 'Z')
  		  {
  			  return true;
  		  }
  	  }
  	  return false;
    }

   /**
	 * Split test string to the ordinary substrings and FNC1 flags substrings.
	 *
	 * @param text Input text.
	 * @return Text tokens as list.
	 */
	public static GenericList<TextToken> splitFnc1Parts(String text) 
	{
		// For example A<FNC1>(1)B<FNC1>C gives text A, FNC1 "1", text B, FNC1 "", text C; empty
		// text gives no tokens.
		GenericList<TextToken> tokens = new GenericList<>();
		int start = 0;
		while(start < text.length())
		{
			int fnc1Index = text.indexOf(FNC1_TAG, start);
			int fnc1SecondIndex = text.indexOf(FNC1_SECOND_TAG, start);
			if (fnc1Index >= 0 || fnc1SecondIndex >= 0)
			{
				String value;
				boolean isTokenFound = false;
				TextToken token = null;
				// "<FNC1>(" starts with "<FNC1>", so when fnc1SecondIndex is found fnc1Index is at
				// most fnc1SecondIndex; equal indexes mean the nearest tag is second-position.
				if (0 <= fnc1SecondIndex && fnc1SecondIndex <= fnc1Index)
				{
					int stopFnc1 = fnc1SecondIndex - start;
					// Preceding text becomes a plain token only when non-empty.
					if (0 < stopFnc1)
					{
						value = StringHelper.substring(text, start, stopFnc1);
						token = new TextToken(false, value);
						tokens.add(token);
					}
					start += stopFnc1 + FNC1_SECOND_TAG.length();
					int stopValue = -1;
					for(int i=start;i<text.length();i++){
						if(')' == text.charAt(i)){
							stopValue = i;
							break;
						}
					}
					// A missing ')' or a value rejected by isShortSymbol throws ArgumentException
					// and ends the parse.
					if (stopValue < 0)
					{	
						throw new ArgumentException("FNC1 in second position doesn't have closing bracket");
					}
					value = StringHelper.substring(text, start, stopValue - start);
					if (isShortSymbol(value))
					{
						token = new TextToken(true, value);
						tokens.add(token);
					}
					else
					{
						throw new ArgumentException("FNC1 in second position " + value + " must have only one symbol or value, which is less 255.");
					}
					isTokenFound = true;
					start = stopValue + 1;
				}

				// Both found indexes are stale after the second-position branch, so the loop
				// searches again.
				if (isTokenFound)
				{
					continue;
				}

				// Plain <FNC1> is nearest; its token carries an empty value, which the segment
				// builder maps to first position.
				int stopFnc1First = fnc1Index - start;
				if (0 < stopFnc1First)
				{
					value = StringHelper.substring(text, start, stopFnc1First);
					token = new TextToken(false, value);
					tokens.add(token);
				}

				start += stopFnc1First;

				value = "";
				token = new TextToken(true, value);
				tokens.add(token);
				start += FNC1_TAG.length();
			}
			else
			{
				// No tag remains: the rest becomes one token and the loop ends.
				int stopFnc1Last = text.length() - start;
				String value = StringHelper.substringFrom(text, start);
				TextToken token = new TextToken(false, value);
				tokens.add(token);
				start += stopFnc1Last;
				break;
			}
		}

		return tokens;
	}

	/**
	 * Classify byte value by QR encoding mode.
	 *
	 * @param value Input byte value.
	 * @return Encoding mode.
	 */
	public static EncodingMode classifyByte(byte value) {
		// Digits are tested first, so a digit is always Numeric.
		if(CharHelper.isDigit((char)value)){
			return EncodingMode.Numeric;
		}
		else if((value & 0xff) < QrCodeTables.alphanumericValues.length && QrCodeTables.alphanumericValues[value & 0xff] >= 0){
			return EncodingMode.AlphaNumeric;
		}
		else if((value & 0xff) <= 0xff){
			return EncodingMode.Bytes;
		}
		else if((QrCodeTables.kanjiRange1[0] <= value && value <= QrCodeTables.kanjiRange1[1])
				|| (QrCodeTables.kanjiRange2[0] <= value && value <= QrCodeTables.kanjiRange2[1])){
			return EncodingMode.Kanji;
		}
		return EncodingMode.Bytes;
	}
}
