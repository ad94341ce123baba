// Stand-in for com.adobe.xfa.ut.UnitSpan (the XFA forms engine of Adobe, not served by any registry):
// a length held in millipoints (72000 per inch), read from text such as "10pt", "0.5in", "2mm",
// "1cm" or a plain number of inches.
package com.adobe.xfa.ut;

public class UnitSpan {
    /** Units per inch of the held value. */
    public static final int MILLIPOINTS_PER_INCH = 72000;

    private final int value;

    /** A span of the given number of millipoints. */
    public UnitSpan(int millipoints) {
        this.value = millipoints;
    }

    public UnitSpan(UnitSpan other) {
        this.value = other.value;
    }

    public UnitSpan(String text) {
        this.value = parse(text);
    }

    private static int parse(String text) {
        if (text == null)
            return 0;
        String s = text.trim().toLowerCase();
        String num = s.replaceAll("[a-z]+$", "");
        String unit = s.substring(num.length());
        double v;
        try {
            v = num.length() > 0 ? Double.parseDouble(num) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
        double inches;
        switch (unit) {
        case "pt": inches = v / 72; break;
        case "mp": inches = v / MILLIPOINTS_PER_INCH; break;
        case "mm": inches = v / 25.4; break;
        case "cm": inches = v / 2.54; break;
        case "pc": inches = v / 6; break;
        default: inches = v; break;
        }
        return (int) Math.round(inches * MILLIPOINTS_PER_INCH);
    }

    /** The value in units of the span (millipoints). */
    public int value() {
        return value;
    }

    public int unitsPerInch() {
        return MILLIPOINTS_PER_INCH;
    }

    /** The span in the given unit; millipoints are the only unit held, so this is a copy. */
    public UnitSpan valueAsUnit(int unit) {
        return new UnitSpan(this);
    }

    public UnitSpan divide(int divisor) {
        return new UnitSpan(value / divisor);
    }

    public double points() {
        return value / 1000.0;
    }

    @Override
    public String toString() {
        return (value % 1000 == 0 ? Integer.toString(value / 1000) : Double.toString(value / 1000.0)) + "pt";
    }
}
