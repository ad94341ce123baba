/*
 * Maps each PDF path-painting operator, noted beside its constant, to four fixed flags: fill,
 * stroke, clip, and the even-odd rule instead of nonzero winding. The constructor sets the flags
 * once and the getters read them.
 */
package com.adobe.pdfjt.graphicsDOM;

public enum PathPainting {

    /**
     * The flags do not record closing, so STROKE and STROKEANDCLOSE report identical values; code
     * needing that difference must check the constant itself.
     */
    STROKE(false, true, false, false),   // S
    STROKEANDCLOSE(false, true, false, false),   // s
    FILL(true, false, false, false),   // f
    FILLODDEVEN(true, false, false, true),   // f*
    FILLANDSTROKE(true, true, false, false),   // B
    FILLANDSTROKEODDEVEN(true, true, false, true),   // B*
    CLOSEFILLANDSTROKE(true, true, false, false),   // b
    CLOSEFILLANDSTROKEODDEVEN(true, true, false, true),   // b*
    
    CLIPPATHNONZERO(false, false, true, false),   // W
    CLIPPATHODDEVEN(false, false, true, true),   // W*
    ENDPATH(false, false, false, false);   // n

    private boolean fill;
    private boolean stroke;
    private boolean clipPath;
    private boolean oddEven;

    PathPainting(boolean f, boolean s, boolean c, boolean oe) {
        fill = f;
        stroke = s;
        clipPath = c;
        oddEven = oe;
    }

    public boolean isFill() {
        return fill;
    }

    public boolean isStroke() {
        return stroke;
    }

    public boolean isClipPath() {
        return clipPath;
    }

    public boolean isOddEven() {
        return oddEven;
    }
}
