// Stand-in for com.adobe.xfa.Measurement (the XFA forms engine of Adobe, not served by any registry):
// a length such as "10pt", "0.5in", "2mm" or "1cm". Values are handed out in points.
package com.adobe.xfa;

public class Measurement extends Attribute {
    private final double points;
    private final String text;

    public Measurement(Attribute attr) {
        this(attr != null ? attr.getLocalName() : "", attr != null ? attr.toString() : "0in");
    }

    public Measurement(com.adobe.xfa.ut.UnitSpan span) {
        this("", span != null ? span.toString() : "0in");
    }

    public Measurement(String name, String text) {
        super(name);
        this.text = text != null ? text.trim() : "";
        this.points = parse(this.text);
    }

    private static double parse(String s) {
        String num = s.replaceAll("[a-zA-Z%]+$", "");
        String unit = s.substring(num.length()).toLowerCase();
        double v;
        try {
            v = num.length() > 0 ? Double.parseDouble(num) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
        switch (unit) {
        case "in": case "": return v * 72;
        case "mm": return v * 72 / 25.4;
        case "cm": return v * 72 / 2.54;
        case "mp": return v / 1000;
        case "pc": return v * 12;
        default: return v;
        }
    }

    /** The length in points. */
    public double getValue() {
        return points;
    }

    /** The length in points; the unit code is not interpreted. */
    public double getValueAsUnit(int unit) {
        return points;
    }

    @Override
    public String toString() {
        return text;
    }
}
