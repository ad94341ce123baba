/*
 * Holds UTCTime and GeneralizedTime values as their ASCII content octets, and converts between
 * them and java.util.Date. `of` formats a Date in UTC into the fixed form with seconds and a
 * trailing Z. `getDate` parses the looser forms a decoder may meet: optional minutes or seconds, a
 * fractional part, a Z or ±hhmm offset, or, for GeneralizedTime, no zone at all. `parse` builds a
 * value and calls `getDate` once, so bad content fails at decode time. The universal tag of the
 * type passed in decides which of the two syntaxes applies.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A UTCTime or GeneralizedTime value (see {@link Asn1UtcTime}, {@link Asn1GeneralizedTime}).
 * Values made here are written in UTC with seconds and a trailing "Z", as DER asks.
 */
public final class Asn1Time extends AsnBaseValue
{
    Asn1Time(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    /**
     * A value of the given time type for the date.
     */
    static Asn1Time of(Asn1Type type, Date date)
    {
        // UTCTime keeps only two year digits, so the century is dropped here and restored on
        // reading by the 1950 pivot in getDate.
        SimpleDateFormat format = new SimpleDateFormat(isUtcTime(type) ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Asn1Time(type, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean isUtcTime(Asn1Type type)
    {
        return type.getUniversalTag() == Asn1Codec.TAG_UTC_TIME;
    }

    /**
     * Checks that the content is a time of the given type.
     */
    static Asn1Time parse(Asn1Type type, byte[] content)
    {
        Asn1Time time = new Asn1Time(type, content);
        // The Date is thrown away; the call only makes malformed content throw Asn1DecodeException
        // here instead of on a later read.
        time.getDate();
        return time;
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        return new Asn1Time(asn1Type, this.content);
    }

    /**
     * @return the time; a UTCTime year below 50 is taken as 20xx, others as 19xx
     * @throws Asn1DecodeException if the content is not a valid time
     */
    public Date getDate()
    {
        String text = new String(content, StandardCharsets.US_ASCII);
        boolean utc = isUtcTime(anyType);
        int yearDigits = utc ? 2 : 4;
        try {
            String zone = "Z";
            String body = text;
            if (body.endsWith("Z")) {
                body = body.substring(0, body.length() - 1);
            } else {
                // Only a sign after position 0 counts as an offset: for 20240101120000-0500 the
                // zone becomes -0500 and the body the first 14 characters.
                int sign = Math.max(body.lastIndexOf('+'), body.lastIndexOf('-'));
                if (sign > 0) {
                    zone = body.substring(sign);
                    body = body.substring(0, sign);
                } else if (utc) {
                    throw new Asn1DecodeException("UTCTime without time zone: " + text);
                } else {
                    // GeneralizedTime with no zone is local time, and is read below in the default
                    // time zone.
                    zone = null;
                }
            }
            String fraction = "";
            int dot = Math.max(body.indexOf('.'), body.indexOf(','));
            if (dot > 0) {
                fraction = body.substring(dot + 1);
                body = body.substring(0, dot);
            }
            // These are the digits after the year: 6 means day and hour, 8 adds minutes, 10 adds
            // seconds. For example, UTCTime 491231235959 has 12 characters, minus 2 year digits,
            // which gives 10.
            int digits = body.length() - yearDigits;
            if (digits != 6 && digits != 8 && digits != 10) {
                throw new Asn1DecodeException("Invalid time: " + text);
            }
            StringBuilder pattern = new StringBuilder(utc ? "yyMMdd" : "yyyyMMdd");
            if (digits >= 8) {
                pattern.append("HHmm");
            } else {
                pattern.append("HH");
            }
            if (digits == 10) {
                pattern.append("ss");
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern.toString(), Locale.ROOT);
            format.setLenient(false);
            if (utc) {
                // Two-digit years then fall in 1950 to 2049, so 49 parses as 2049 and 50 as 1950.
                format.set2DigitYearStart(new SimpleDateFormat("yyyy", Locale.ROOT).parse("1950"));
            }
            // An offset is turned into a GMT id: +0530 becomes GMT+05:30, while +05 stays GMT+05.
            format.setTimeZone(zone == null ? TimeZone.getDefault()
                               : TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + zone.substring(0, 3)
                                                      + (zone.length() > 3 ? ":" + zone.substring(3) : "")));
            long millis = format.parse(body).getTime();
            if (fraction.length() > 0) {
                // The fraction is added as milliseconds: a fraction of 5 gives round(0.5 × 1000) =
                // 500.
                millis += Math.round(Double.parseDouble("0." + fraction) * 1000);
            }
            return new Date(millis);
        } catch (ParseException e) {
            throw new Asn1DecodeException("Invalid time: " + text);
        } catch (NumberFormatException e) {
            throw new Asn1DecodeException("Invalid time: " + text);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Asn1Time && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        return new String(content, StandardCharsets.US_ASCII);
    }
}
