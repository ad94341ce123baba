// Stand-in for com.adobe.xfa.ut.Numeric (the XFA forms engine of Adobe, not served by any registry):
// number parsing helpers.
package com.adobe.xfa.ut;

public class Numeric {
    /** The number at the start of text; with strict set, text must be only a number. NaN when none. */
    public static double stringToDouble(String text, boolean strict) {
        if (text == null)
            return Double.NaN;
        String s = text.trim();
        if (!strict) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?").matcher(s);
            if (!m.find())
                return Double.NaN;
            s = m.group();
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
