// Stand-in for com.adobe.pdfjt.agm.AGMLineDashPattern (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// a dash array and phase; the no-argument form is a solid line.
package com.adobe.pdfjt.agm;

public class AGMLineDashPattern {
    /**
     * Both arrays are kept, not copied; the no-argument form makes a new empty array on each call,
     * so such patterns share nothing.
     */
    private final double[] pattern;
    private final double phase;

    public AGMLineDashPattern() {
        this(new double[0], 0);
    }

    public AGMLineDashPattern(double[] pattern, double phase) {
        this.pattern = pattern;
        this.phase = phase;
    }

    public double[] getPattern() {
        return pattern;
    }

    public double getPhase() {
        return phase;
    }
}
