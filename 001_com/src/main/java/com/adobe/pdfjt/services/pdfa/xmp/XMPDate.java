/*
 * Validates XMP date values. The date or date-time part is parsed with a strict SimpleDateFormat
 * chosen by its length, and any time zone offset is parsed separately as HH:mm.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class XMPDate extends XMPSimpleType implements XMPValueType {

    private static XMPDate instance = new XMPDate();
	
	private XMPDate() {
	}
	
	public static XMPDate getInstance()
	{
		return instance;
	}
	
    /**
     * Equals 16: the pattern is 18 characters, and the two quotes around T are not part of the
     * input. A '-' or '+' at or past this index must therefore follow the time, since the date
     * hyphens sit at indexes 4 and 7.
     */
    private static int tzMinIndex = "yyyy-MM-dd'T'HH:mm".length() - 2;
	
	/**
	 * Maps input length to a pattern: 4, 7 and 10 for year, month and day, 16 for minutes and 19
	 * for seconds. The last two are the pattern lengths minus the two quote characters. Any other
	 * length gets null. Leniency is off, so out-of-range fields such as a month of 13 fail to
	 * parse.
	 */
	private SimpleDateFormat formatForLength(int l) {
		if (l == "yyyy".length()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy");
			f.setLenient(false);
			return f;
		} else if (l == "yyyy-MM".length()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
			f.setLenient(false);
			return f;
		} else if (l == "yyyy-MM-dd".length()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f;
		} else if (l == "yyyy-MM-dd'T'HH:mm".length() - 2) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			f.setLenient(false);
			return f;
		} else if (l == "yyyy-MM-dd'T'HH:mm:ss".length() - 2) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			f.setLenient(false);
			return f;
		} else return null;
	}
	
	public boolean isValid(MetadataUsageTreeNode n)
	{
        if (!super.isValid(n)) return false;
		String s = n.getValue().trim();
        if (s.length() == 0)
            return false;		
		
        String tz = "";
        // A trailing Z marks UTC, and every Z is removed before the length is measured.
        if (s.endsWith("Z"))
        {
            s = s.replaceAll("Z", "");
        }
        else
        {
            int pos = Math.max(s.lastIndexOf('-'), s.lastIndexOf('+'));
            if (pos >= tzMinIndex)
            {
                tz = s.substring(pos + 1);
                s = s.substring(0, pos);
            }
            else
            {
                // A time with no zone designator is rejected.
                pos = s.indexOf("T");
                if (pos != -1)
                {
                    return false;
                }
            }
        }
        
        SimpleDateFormat dateFormat = formatForLength(s.length());
        if (dateFormat == null) {
        	// Any other length is tried as a date-time with fractional seconds.
        	dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
        	dateFormat.setLenient(false);
        }
        
        try
        {
            dateFormat.parse(s.toString());
        }
        catch (ParseException e)
        {
            return false;
        }
        
        if (tz.length() > 0)
        {
            try
            {
                // The time zone offset must parse as HH:mm
                SimpleDateFormat tzSdf = new SimpleDateFormat("HH:mm");
                tzSdf.setLenient(false);
                tzSdf.parse(tz);
            }
            catch (ParseException e)
            {
                return false;
            }
        }
        return true;
	}
}
