package com.adobe.pdfjt.graphicsDOM;

import java.awt.geom.GeneralPath;
import java.lang.ref.WeakReference;

/**
 * A glyph keeps its character code, GID, position and ID, plus an outline cache that does not keep
 * the outline alive.
 */
public class Glyph {

    // Character code (viewable text). This may not be used to generate the outlines
    // (the GID is used for that).
    private int charCode;

    // The GID of the glyph
    private int gid;

    // X and Y co-ordinates of the glyph
    private double xPos, yPos;

    // Unique Id of the glyph.
    protected int id;

    //
    // Cached glyph outline, held in a WeakReference so the garbage collector
    // can clear it automatically
    //
    private WeakReference<GeneralPath> outlineRef;

    /**
     * Leaves every field zero and no outline.
     */
    protected Glyph(){}

    public Glyph(int charCode, int gid, double xPos, double yPos, int id) {
        setCharCode(charCode);
        setGID(gid);
        setXPos(xPos);
        setYPos(yPos);

        // The ID has no setter and is assigned only here or by subclasses.
        this.id = id;
    }

    /**
     * Get Unique ID for each glyph
     * @return Value of the ID.
     */
    public int getID() {
        return this.id;
    }

    public int getCharCode() {
        return this.charCode;
    }

    public void setCharCode(int charCode) {
        this.charCode = charCode;
    }
    public int getGID() {
        return this.gid;
    }

    public void setGID(int gid) {
        this.gid = gid;
    }
    public double getXPos() {
        return this.xPos;
    }

    public void setXPos(double xPos) {
        this.xPos = xPos;
    }
    public double getYPos() {
        return this.yPos;
    }

    public void setYPos(double yPos) {
        this.yPos = yPos;
    }


    // Caching support for glyph outlines

    public GeneralPath getGlyphOutline() {
        GeneralPath path = null;
        // Null before any outline is set, or once the collector has cleared it; callers must then
        // rebuild the outline.
        if (this.outlineRef != null) {
            path = this.outlineRef.get();
            }
        return path;
    }

    public void setGlyphOutline(GeneralPath outline) {
        // Only a weak reference is kept, so the outline may vanish once no other code holds it.
        this.outlineRef = new WeakReference<GeneralPath>(outline);
    }

    @Override
    public String toString() {
        return "Glyph{" +
               "charCode=" + charCode +
               ", gid=" + gid +
               ", xPos=" + xPos +
               ", yPos=" + yPos +
               ", id=" + id +
               '}';
    }
}
