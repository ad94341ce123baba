/*
 * Represents a date as a GregorianCalendar, built either from a java.util.Date or by parsing a
 * D:YYYYMMDDHHmmSS string with an optional time zone part. Parsing tries the strict pattern first.
 * If that fails, it tries each fallback DateParser in order. If none of them matches, the date is
 * marked invalid, and toDate and getTimeZone then return null. The text form is cached: a parsed
 * date keeps its input ASString, while a date built from a Date renders its text on first use.
 * Ordering, equality and hashing all go through toDate.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ASDate extends ASObject implements Comparable {
	/**
	 * Formatters shared by all instances. The year is padded to at least four digits and every
	 * other field to at least two, using ASCII digits and no grouping whatever the default locale
	 * is.
	 */
	private static final DecimalFormat decimalFormat;
	private static final DecimalFormat twoDigitFormat;
	static {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
		decimalFormatSymbols.setZeroDigit('0');
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormatSymbols.setMinusSign('-');
		decimalFormat = new DecimalFormat("####", decimalFormatSymbols);
		decimalFormat.setMinimumIntegerDigits(4);
		decimalFormat.setGroupingUsed(false);

		twoDigitFormat = new DecimalFormat( "#", decimalFormatSymbols );
		twoDigitFormat.setMinimumIntegerDigits(2);
		twoDigitFormat.setGroupingUsed(false);
	}


	/**
	 * Cleared when neither the strict pattern nor any fallback parser accepts the input string.
	 */
	private boolean dateValid = true;
	private GregorianCalendar calendar;
	/**
	 * True when the parsed string carried a zone part, and also for dates built from a Date.
	 */
	private boolean hasZone = true;
	/**
	 * The cached text form. It is set from the parsed input or lazily by cachedString, and it
	 * stays as first set even if the calendar's zone is changed afterwards.
	 */
	private ASString string;

	/**
	 * Fallback parsers, tried in list order once the strict pattern fails. The list holds one
	 * parser.
	 */
	private static ArrayList<DateParser> parsers;
	static {
		parsers = new ArrayList<DateParser>();
        parsers.add(DateParserNoTimeZone.getInstance());
	}

	/**
	 * Strict form: an optional "D:", a four-digit year, up to five optional two-digit fields
	 * (month, day, hour, minute, second), then an optional zone group, with nothing allowed after
	 * it.
	 */
	private static final Pattern strictPattern = Pattern.compile(
			"^(D:)?" + "(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?"
					+ "(?:" + "([\\+-Z])" + "(?:(\\d{2})')?(?:(\\d{2})')?" + ")?"
					+ "\\z");

	/**
	 * The same date fields as the strict form, but not anchored at the end, so any zone text or
	 * trailing text is ignored.
	 */
	private static final Pattern lenientPattern = Pattern.compile(
			"^(D:)?" + "(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?");

	/**
	 * Uses a purely Gregorian calendar, with the change date set to the earliest instant, in the
	 * default zone. Milliseconds are zeroed so that comparisons work at whole-second precision.
	 */
	public ASDate() {
		calendar  = (GregorianCalendar) Calendar.getInstance(Locale.US);
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public ASDate(Date date) {
		this();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public ASDate(Date date, TimeZone timeZone) {
		this();
		calendar.setTimeZone(timeZone);
		// The zone is set before the time, so the instant is kept and its fields are read in that
		// zone.
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public ASDate(String dateString) throws PDFParseException {
		this(new ASString(dateString));
	}

	/**
	 * A strict parse failure is not rethrown. The fallbacks are tried instead, and if they all
	 * return null, dateValid stays false. In every case the input ASString is kept as the text
	 * form, so toString returns the input unchanged.
	 */
	public ASDate(ASString aSString) throws PDFParseException {
		this();
		String dateString = aSString.toString();
		try {
			parseDate(dateString);
		} catch (PDFParseException e) {
			dateValid = false;
			GregorianCalendar parsedDate = null;
			DateParser parser = null;
			for (Iterator i = parsers.iterator(); i.hasNext();) {
				parser = (DateParser) i.next();
				parsedDate = parser.parse(calendar, dateString);
				if (parsedDate != null) {
					break;
				}
			}

			if (parsedDate != null) {
				calendar = parsedDate;
				dateValid = true;
				hasZone = parser.parseWithZone(parsedDate, dateString);
			}
		}
		string = aSString;
	}

	public boolean isDateValid() {
		return dateValid;
	}

	/**
	 * Any argument that is not an ASDate throws ClassCastException.
	 */
	public int compareTo(Object object) {
		return compareTo((ASDate) object);
	}

	/**
	 * Invalid dates, where toDate returns null, sort before valid ones and compare equal to each
	 * other.
	 */
	public int compareTo(ASDate asDate) {
		Date thisDate = toDate();
		Date thatDate = asDate.toDate();

		if (thisDate == null) {
			return (thatDate == null ? 0 : -1);
		}

		if (thatDate == null) {
			return +1;
		}

		return thisDate.compareTo(thatDate);
	}

	public boolean before(ASDate asDate) {
		return compareTo(asDate) < 0;
	}

	public boolean after(ASDate asDate) {
		return compareTo(asDate) > 0;
	}

	public boolean equals(Object date) {
		if (date == null) {
			return false;
		}

		if (!(date instanceof ASDate)) {
			return false;
		}

		return 0 == compareTo(date);
	}

	public int hashCode() {
		Date date = toDate();
		// invalid dates compare equal to each other, so they share one hash
		return date == null ? 0 : date.hashCode();
	}

	public String asString() {
		return cachedString().asString();
	}

	public String toString() {
		return cachedString().toString();
	}

	//  Drops the time zone part of the date string and rebuilds the date in the local time zone
	public String toStringTimezoneUnaware() {
		// Reads the cached text, so a date built from a Date uses its rendered "D:..." string.
		// Fields that are missing default to January, day 1 and midnight. For example, "D:2020"
		// gives "D:20200101000000".
		String dateString = this.cachedString().toString();

		if (dateString == null) {
			return null;
		}
		Matcher lenientMatcher = lenientPattern.matcher(dateString);

		if (!lenientMatcher.find()) {
			return null;
		}

		int year = Integer.parseInt(lenientMatcher.group(2));
		int month = lenientMatcher.group(3) == null ? 1 : Integer.parseInt(lenientMatcher.group(3));
		int day = lenientMatcher.group(4) == null ? 1 : Integer.parseInt(lenientMatcher.group(4));
		int hour = lenientMatcher.group(5) == null ? 0 : Integer.parseInt(lenientMatcher.group(5));
		int minutes = lenientMatcher.group(6) == null ? 0 : Integer.parseInt(lenientMatcher.group(6));
		int seconds = lenientMatcher.group(7) == null ? 0 : Integer.parseInt(lenientMatcher.group(7));

		// A fresh calendar in the default zone. Because it is lenient, out-of-range fields roll
		// over: month 13 of 2020 prints as 2021, month 01.
		GregorianCalendar localDate = (GregorianCalendar) Calendar.getInstance(Locale.US);
		localDate.set(year, month - 1, day, hour, minutes, seconds);

		StringBuilder dateStringBuilder = new StringBuilder("D:");
		dateStringBuilder.append(decimalFormat.format(localDate.get(Calendar.YEAR)));
		dateStringBuilder.append(twoDigitFormat.format(localDate.get(Calendar.MONTH) + 1));
		dateStringBuilder.append(twoDigitFormat.format(localDate.get(Calendar.DAY_OF_MONTH)));
		dateStringBuilder.append(twoDigitFormat.format(localDate.get(Calendar.HOUR_OF_DAY)));
		dateStringBuilder.append(twoDigitFormat.format(localDate.get(Calendar.MINUTE)));
		dateStringBuilder.append(twoDigitFormat.format(localDate.get(Calendar.SECOND)));
		return dateStringBuilder.toString();
	}

	/**
	 * Parses first and then swaps the zone. The instant is unchanged, but the cached text is still
	 * the original input.
	 */
	public ASDate( String dateString, TimeZone timeZone) throws PDFParseException {
		this(dateString);
		calendar.setTimeZone(timeZone);
	}

	public Date toDate() {
		if (!dateValid) {
			return null;
		}
		return calendar.getTime();
	}

	public boolean hasTimeZone() {
		return hasZone;
	}

	public TimeZone getTimeZone() {
		if (!dateValid) {
			return null;
		}
		return calendar.getTimeZone();
	}

	/**
	 * A missing month or day defaults to 1, and missing time fields default to 0.
	 */
	private void parseDate(String dateString) throws  PDFParseException {
		Matcher m = strictPattern.matcher(dateString);
		if (!m.find() ) {
			throw(new PDFParseException("Invalid date format - " + dateString));
		}

		int year = Integer.parseInt(m.group(2));
		int month = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
		int day = m.group(4) == null ? 1 : Integer.parseInt(m.group(4));
		int hour = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
		int minutes = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
		int seconds = m.group(7) == null ? 0 : Integer.parseInt(m.group(7));

		boolean hasTimeZone = m.group(8) != null ? true : false;

		int offsetSign = 0;
		int offsetHour = 0;
		int offsetMinutes = 0;

		if (hasTimeZone) {
			// Any zone designator other than "-" counts as positive, and a designator with no
			// digits gives a zero offset.
			offsetSign = m.group(8).equals("-") ? -1 : 1;
			offsetHour = m.group(9) == null ? 0 : Integer.parseInt(m.group(9));
			offsetMinutes = m.group(10) == null ? 0 : Integer.parseInt(m.group(10));
		}

		// clear resets every field, milliseconds included, before the parsed fields are set. With
		// no zone part, the calendar keeps the default zone from the constructor.
		calendar.clear();
		if (hasTimeZone) {
			final TimeZone timeZone  = TimeZone.getTimeZone("GMT");
			// For example, "-05'30'" gives -1 * (5*60 + 30) * 60 * 1000 = -19800000 ms.
			timeZone.setRawOffset(offsetSign * (offsetHour * 60 + offsetMinutes) * 60 * 1000);
			calendar.setTimeZone(timeZone);
		}
		this.hasZone = hasTimeZone;
		calendar.set(year, month - 1, day, hour, minutes, seconds);
	}

	private ASString cachedString() {
		if (string == null) {
			string = new ASString(buildString());
		}
		return string;
	}

	private String buildString() {
		StringBuilder dateStringBuilder = new StringBuilder("D:");
		dateStringBuilder.append(decimalFormat.format(calendar.get(Calendar.YEAR)));
		dateStringBuilder.append(twoDigitFormat.format(calendar.get(Calendar.MONTH) + 1));
		dateStringBuilder.append(twoDigitFormat.format(calendar.get(Calendar.DAY_OF_MONTH)));
		dateStringBuilder.append(twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)));
		dateStringBuilder.append(twoDigitFormat.format(calendar.get(Calendar.MINUTE)));
		dateStringBuilder.append(twoDigitFormat.format(calendar.get(Calendar.SECOND)));

		// The zone's offset at this instant, so daylight saving counts. -19800000 gives offsetHour
		// -5 (division truncates) and offsetMinutes 30, written as "-05'30'". A zero offset is
		// written as Z.
		int second = calendar.getTimeZone().getOffset(calendar.getTime().getTime());
		int offsetHour = (second / 3600000);
		int offsetMinutes = Math.abs((second % 3600000) / 60000);

		if (offsetHour == 0 && offsetMinutes == 0) {
			dateStringBuilder.append('Z');
		} else {
			if (offsetHour < 0) {
				dateStringBuilder.append('-');
				dateStringBuilder.append(twoDigitFormat.format(-offsetHour));
			} else {
				dateStringBuilder.append('+');
				dateStringBuilder.append(twoDigitFormat.format(offsetHour));
			}
			dateStringBuilder.append('\'');
			dateStringBuilder.append(twoDigitFormat.format(offsetMinutes));
			dateStringBuilder.append('\'');
		}

		return dateStringBuilder.toString();
	}

	public void write(OutputByteStream outStream) throws PDFIOException {
		cachedString().write(outStream);
	}
}
