/*
 * Singleton parser for date strings of this form: an optional D:, a four-digit year and up to five
 * two-digit fields, ending with one character from the bracketed class plus an apostrophe. A match
 * is written into the caller's calendar in a zero-offset zone. parseWithZone never succeeds.
 */
package com.adobe.pdfjt.core.types;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DateParserNoTimeZone implements DateParser
{
	
	private static final Pattern pattern = Pattern.compile("^(D:)?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(?:([\\+-Z])')\\z");
	private static DateParserNoTimeZone instance = new DateParserNoTimeZone();
	private static TimeZone utc = new SimpleTimeZone(0, "");
	
	private DateParserNoTimeZone(){}
	
	static DateParserNoTimeZone getInstance()
	{
		return instance;
	}
	
	public GregorianCalendar parse(GregorianCalendar cal, String dateStr)
    {
		Matcher m = pattern.matcher(dateStr);
		// No match returns null and leaves the calendar untouched.
		if(!m.find())
		{
			return null;
		}
		final int year = Integer.parseInt(m.group(2));
		final int month = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
		final int day = m.group(4) == null ? 1 : Integer.parseInt(m.group(4));
		final int hour = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
		final int minute = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
		final int second = m.group(7) == null ? 0 : Integer.parseInt(m.group(7));
		// Cleared so that nothing of the calendar's earlier value survives. The month is made
		// zero-based for Calendar.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		cal.setTimeZone(utc);
		
		return cal;
    }
	
	public boolean parseWithZone(GregorianCalendar cal, String dateStr)
	{
		return false;
	}
	
}
