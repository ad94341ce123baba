// Stand-in for com.adobe.fontengine.font.LineMetrics (Adobe's font engine AFE, not served by any registry):
// ascender, descender and line gap of a font, in font units (the descender is positive below the baseline).
package com.adobe.fontengine.font;

public class LineMetrics {
    public final double ascender;
    public final double descender;
    public final double linegap;

    public LineMetrics(double ascender, double descender, double linegap) {
        this.ascender = ascender;
        this.descender = descender;
        this.linegap = linegap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LineMetrics)) {
            return false;
        }
        LineMetrics m = (LineMetrics) o;
        return ascender == m.ascender && descender == m.descender && linegap == m.linegap;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {ascender, descender, linegap});
    }
}
