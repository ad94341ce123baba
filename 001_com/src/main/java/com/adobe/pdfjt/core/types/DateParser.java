/*
 * Contract for parsers that fill a GregorianCalendar from a PDF date string.
 */
package com.adobe.pdfjt.core.types;

import java.util.GregorianCalendar;

interface DateParser
{
	public GregorianCalendar parse(GregorianCalendar calendar, String dateStr);
	public boolean parseWithZone(GregorianCalendar calendar, String dateStr);
}
