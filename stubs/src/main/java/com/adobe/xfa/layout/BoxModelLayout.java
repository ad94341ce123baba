// Stand-in for com.adobe.xfa.layout.BoxModelLayout (the XFA forms engine of Adobe, not served by any
// registry): the box of a field as its template gives it: x, y, w and h, the margin insets and the
// rotation. Growable sizes and caption reserves are not computed.
package com.adobe.xfa.layout;

import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.XFA;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.Angle;
import com.adobe.xfa.ut.Margins;
import com.adobe.xfa.ut.Rect;
import com.adobe.xfa.ut.UnitSpan;

public class BoxModelLayout {
    private final Rect extent;
    private final Margins margins;
    private final Angle angle;

    private BoxModelLayout(Rect extent, Margins margins, Angle angle) {
        this.extent = extent;
        this.margins = margins;
        this.angle = angle;
    }

    /** The box of the field. */
    public static BoxModelLayout newBoxModel(Field field, LayoutEnv env, boolean forDisplay) {
        UnitSpan x = span(field, XFA.XTAG);
        UnitSpan y = span(field, XFA.YTAG);
        UnitSpan w = span(field, XFA.WTAG);
        UnitSpan h = span(field, XFA.HTAG);
        Rect extent = new Rect(x, y, new UnitSpan(x.value() + w.value()), new UnitSpan(y.value() + h.value()));
        Element margin = field.peekElement(XFA.MARGINTAG, false, 0);
        Margins margins = margin == null
                ? new Margins(new UnitSpan(0), new UnitSpan(0), new UnitSpan(0), new UnitSpan(0))
                : new Margins(span(margin, XFA.LEFTINSETTAG), span(margin, XFA.TOPINSETTAG),
                        span(margin, XFA.RIGHTINSETTAG), span(margin, XFA.BOTTOMINSETTAG));
        Attribute rotate = field.getAttribute(XFA.ROTATETAG);
        int degrees = 0;
        if (rotate != null) {
            try {
                degrees = (int) Math.round(Double.parseDouble(rotate.toString().trim()));
            } catch (NumberFormatException e) {
                degrees = 0;
            }
        }
        return new BoxModelLayout(extent, margins, new Angle(degrees));
    }

    private static UnitSpan span(Element e, int tag) {
        Attribute a = e.getAttribute(tag);
        return new UnitSpan(a != null ? a.toString() : "0");
    }

    public Rect getNominalExtent() {
        return extent;
    }

    public Margins getNominalExtentMargins() {
        return margins;
    }

    public Angle getAngle() {
        return angle;
    }
}
