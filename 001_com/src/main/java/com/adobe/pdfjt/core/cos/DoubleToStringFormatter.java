/*
 * Turns a double into PDF number text. It scales the value to a whole count of its last fraction
 * digit, rounds once, and splits that count into integer and fraction parts with integer
 * arithmetic. The constructor fixes the digit count, separator, minus sign and whole-number style,
 * and every call is independent of the others.
 */
package com.adobe.pdfjt.core.cos;

/**
 * Fast plain-decimal formatting of doubles for PDF output: no exponent, no grouping, at most a
 * fixed number of fraction digits (rounded half up), trailing zeros dropped. It declines (returns
 * null) where plain fixed-point output would be wrong: NaN, infinities, magnitudes of 1e15 and
 * above, and non-zero values that round to zero. Callers then use their own fallback.
 */
public class DoubleToStringFormatter
{
    private static final double LIMIT = 1e15;

    private final int fractionDigits;
    private final char decimalSeparator;
    private final char minusSign;
    private final boolean keepPoint;
    /**
     * Holds 10 to the power fractionDigits, for example 1000 for 3 digits; units / scale gives the
     * integer part and units % scale the fraction digits.
     */
    private final long scale;

    /**
     * @param fractionDigits the most digits after the separator
     * @param decimalSeparator the character between the integer and the fraction digits
     * @param minusSign the character in front of negative values
     * @param keepPoint whether a whole number keeps the separator and one zero ("2.0"); without it
     *        a whole number has no fraction part ("2")
     */
    public DoubleToStringFormatter(int fractionDigits, char decimalSeparator, char minusSign, boolean keepPoint)
    {
        this.fractionDigits = fractionDigits;
        this.decimalSeparator = decimalSeparator;
        this.minusSign = minusSign;
        this.keepPoint = keepPoint;
        long s = 1;
        for (int i = 0; i < fractionDigits; i++)
        {
            s *= 10;
        }
        this.scale = s;
    }

    /**
     * @return the formatted value, or null when this formatter declines it
     */
    public String appendFormatted(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value) || Math.abs(value) >= LIMIT)
        {
            return null;
        }
        boolean negative = value < 0;
        double magnitude = Math.abs(value);
        // The scaled value fits a long: 1e15 * 10^fractionDigits stays below 2^63 for up to 3
        // digits; beyond that the product is checked.
        double scaled = magnitude * scale;
        // Keeps the later cast to long below 2^63 (about 9.22e18); above that the cast would clamp
        // to Long.MAX_VALUE and print a wrong number.
        if (scaled >= 9.0e18)
        {
            return null;
        }
        // Rounds half up on the magnitude, so -2.5 with 0 fraction digits gives 3 units and prints
        // as "-3".
        long units = (long) Math.floor(scaled + 0.5);
        // Example: -0.0004 with 3 digits scales to 0.4 and rounds to 0 units, so null is returned
        // rather than the misleading "0".
        if (units == 0 && magnitude != 0)
        {
            return null;
        }
        long whole = units / scale;
        long fraction = units % scale;

        StringBuilder sb = new StringBuilder(24);
        // units can be 0 here only for a zero input, so -0.0 prints with no minus sign.
        if (negative && units != 0)
        {
            sb.append(minusSign);
        }
        sb.append(whole);
        if (fraction != 0)
        {
            // Adding scale before converting keeps leading zeros. For 0.05 with 3 digits, fraction
            // is 50; "1050" becomes "050", which is trimmed to "05", giving "0.05".
            String digits = Long.toString(fraction + scale).substring(1);
            int end = digits.length();
            while (end > 0 && digits.charAt(end - 1) == '0')
            {
                end--;
            }
            sb.append(decimalSeparator).append(digits, 0, end);
        }
        else if (keepPoint)
        {
            sb.append(decimalSeparator).append('0');
        }
        return sb.toString();
    }
}
