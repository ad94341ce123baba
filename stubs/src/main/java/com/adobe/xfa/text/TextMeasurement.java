// Stand-in for com.adobe.xfa.text.TextMeasurement (the XFA forms engine of Adobe, not served by any
// registry): a text length such as "2pt" (type 0), "0.5em" (type 1, a factor of the font size) or
// "50%" (type 2, a percentage of the width of the space glyph).
package com.adobe.xfa.text;

import com.adobe.xfa.Measurement;

public class TextMeasurement {
    public static final int LENGTH = 0;
    public static final int EM = 1;
    public static final int PERCENT = 2;

    private final int type;
    private final double scale;

    private TextMeasurement(int type, double scale) {
        this.type = type;
        this.scale = scale;
    }

    public static TextMeasurement fromString(String text) {
        String s = text != null ? text.trim().toLowerCase() : "";
        try {
            if (s.endsWith("%"))
                return new TextMeasurement(PERCENT, Double.parseDouble(s.substring(0, s.length() - 1).trim()));
            if (s.endsWith("em"))
                return new TextMeasurement(EM, Double.parseDouble(s.substring(0, s.length() - 2).trim()));
        } catch (NumberFormatException e) {
            return new TextMeasurement(LENGTH, 0);
        }
        return new TextMeasurement(LENGTH, new Measurement("", s).getValue());
    }

    public int getType() {
        return type;
    }

    /** The number: points for a length, the factor for em, the percentage for percent. */
    public double getScale() {
        return scale;
    }
}
