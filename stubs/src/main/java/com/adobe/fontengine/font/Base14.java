// Stand-in for com.adobe.fontengine.font.Base14 (Adobe's font engine AFE, not served by any registry):
// the 14 standard PDF fonts, found by PostScript name. The stand-in engine has their AFM metrics, no programs
// (see Base14Font).
package com.adobe.fontengine.font;

import com.adobe.fontengine.fontmanagement.Base14Font;

public final class Base14 {
    public static final Font courierRegular = new Base14Font("Courier", "Courier", false);
    public static final Font courierBold = new Base14Font("Courier-Bold", "Courier", false);
    public static final Font courierOblique = new Base14Font("Courier-Oblique", "Courier", false);
    public static final Font courierBoldOblique = new Base14Font("Courier-BoldOblique", "Courier", false);
    public static final Font helveticaRegular = new Base14Font("Helvetica", "Helvetica", false);
    public static final Font helveticaBold = new Base14Font("Helvetica-Bold", "Helvetica", false);
    public static final Font helveticaOblique = new Base14Font("Helvetica-Oblique", "Helvetica", false);
    public static final Font helveticaBoldOblique = new Base14Font("Helvetica-BoldOblique", "Helvetica", false);
    public static final Font timesRoman = new Base14Font("Times-Roman", "Times", false);
    public static final Font timesBold = new Base14Font("Times-Bold", "Times", false);
    public static final Font timesItalic = new Base14Font("Times-Italic", "Times", false);
    public static final Font timesBoldItalic = new Base14Font("Times-BoldItalic", "Times", false);
    public static final Font symbol = new Base14Font("Symbol", "Symbol", true);
    public static final Font zapfDingbats = new Base14Font("ZapfDingbats", "ZapfDingbats", true);

    private static final Font[] ALL = {courierRegular, courierBold, courierOblique, courierBoldOblique,
        helveticaRegular, helveticaBold, helveticaOblique, helveticaBoldOblique,
        timesRoman, timesBold, timesItalic, timesBoldItalic, symbol, zapfDingbats};

    private Base14() {
    }

    /** The standard font with the PostScript name, or null. */
    public static Font fromPSName(String psName) {
        for (Font f : ALL) {
            if (((FontImpl) f).getBase14Name().equals(psName)) {
                return f;
            }
        }
        return null;
    }
}
