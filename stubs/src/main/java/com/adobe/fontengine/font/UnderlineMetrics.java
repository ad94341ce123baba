// Stand-in for com.adobe.fontengine.font.UnderlineMetrics (Adobe's font engine AFE, not served by any
// registry): position and thickness of the underline, in font units.
package com.adobe.fontengine.font;

public class UnderlineMetrics {
    public final double position;
    public final double thickness;

    public UnderlineMetrics(double position, double thickness) {
        this.position = position;
        this.thickness = thickness;
    }
}
