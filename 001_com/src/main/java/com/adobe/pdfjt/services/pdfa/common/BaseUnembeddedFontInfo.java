/*
 * Holds the mutable state gathered while an unembedded font is repaired: the character codes used,
 * name sets, cmap choices, and the font program, widths, CIDSet and CharSet made for it. The class
 * is plain getters and setters over protected fields, with nothing computed or validated. Each
 * setter stores the given reference as is, so a set, map or array passed in stays shared with the
 * caller. getLastFontInfo is left to the subclasses. Integer fields start at 0, except the two
 * cmap identifiers, which start at -1.
 */
package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.Map;
import java.util.Set;

/**
 * What is known about a font that is not embedded while it is being repaired: the
 * character codes it is used with and the font data made for its first instance,
 * which later instances of the same font reuse. The subclasses chain the states of
 * one font; getLastFontInfo gives the state of the instance before.
 */
public abstract class BaseUnembeddedFontInfo
{
    /**
     * This is a raw Set: the element type of the codes is not fixed here, so the code that fills
     * it and the code that reads it must agree.
     */
    protected Set charCodes;
    protected ASName name;
    protected PDFFont lastFontInstance;
    protected CosStream fontFile;
    protected int fontDataType;
    protected Set<String> glyphNames;
    protected Set<Integer> codePoints;
    protected Set<String> postNames;
    /**
     * This is a raw Map, like charCodes; its key and value types are set by the code that fills
     * it.
     */
    protected Map charNamesMap;
    /**
     * Each character code maps to an int array, whose layout comes from the code that fills it.
     */
    protected Map<Integer, int[]> charcodeCidGidMap;
    protected ASName subsetFontName;
    /**
     * The cmap fields start at -1, not the int default 0, because 0 is a valid platform number in
     * a TrueType cmap.
     */
    protected int platformID = -1;
    protected int platformSpecificID = -1;
    protected CosObject cidFontWidths;
    protected CosStream cID2GIDMap;
    protected CosObject cIDSet;
    protected CosObject charSet;
    /**
     * firstChar and lastChar stay 0 until set. A PDF Widths array holds lastChar - firstChar + 1
     * entries, so 32 to 126 gives 95; nothing here checks that the saved array matches.
     */
    protected int firstChar;
    protected int lastChar;
    protected CosArray widths;

    /**
     * The state of the previous instance of the same font, or null.
     */
    public abstract BaseUnembeddedFontInfo getLastFontInfo();

    /**
     * The character codes the font is used with.
     */
    public Set getCharCodes()
    {
        return charCodes;
    }

    public void setCharCodes(Set charCodes)
    {
        // Stores the caller's set itself, so later changes to that set show through getCharCodes.
        this.charCodes = charCodes;
    }

    /**
     * The name of the font.
     */
    public ASName getName()
    {
        return name;
    }

    public void setName(ASName name)
    {
        this.name = name;
    }

    /**
     * The first instance of the font that was repaired; later instances reuse its data.
     */
    public PDFFont getLastFontInstance()
    {
        return lastFontInstance;
    }

    public void setLastFontInstance(PDFFont lastFontInstance)
    {
        this.lastFontInstance = lastFontInstance;
    }

    /**
     * The embedded font program made for the font.
     */
    public CosStream getFontFile()
    {
        return fontFile;
    }

    public void setFontFile(CosStream fontFile)
    {
        this.fontFile = fontFile;
    }

    /**
     * The kind of font program: 0 Type 0 (or a simple font made Type 0), 1 Type 1, 2 TrueType.
     */
    public int getFontDataType()
    {
        // Before setFontDataType is called this returns 0, which reads as Type 0 in the numbering
        // above.
        return fontDataType;
    }

    public void setFontDataType(int fontDataType)
    {
        this.fontDataType = fontDataType;
    }

    public Set<String> getGlyphNames()
    {
        return glyphNames;
    }

    public void setGlyphNames(Set<String> glyphNames)
    {
        this.glyphNames = glyphNames;
    }

    public Set<Integer> getCodePoints()
    {
        return codePoints;
    }

    public void setCodePoints(Set<Integer> codePoints)
    {
        this.codePoints = codePoints;
    }

    public Set<String> getPostNames()
    {
        return postNames;
    }

    public void setPostNames(Set<String> postNames)
    {
        this.postNames = postNames;
    }

    /**
     * The glyph names by character code, for the Differences of a rebuilt encoding.
     */
    public Map getCharNamesMap()
    {
        return charNamesMap;
    }

    public void setCharNamesMap(Map charNamesMap)
    {
        this.charNamesMap = charNamesMap;
    }

    public Map<Integer, int[]> getCharcodeCidGidMap()
    {
        return charcodeCidGidMap;
    }

    public void setCharcodeCidGidMap(Map<Integer, int[]> charcodeCidGidMap)
    {
        this.charcodeCidGidMap = charcodeCidGidMap;
    }

    /**
     * The tagged name of the embedded subset.
     */
    public ASName getSubsetFontName()
    {
        return subsetFontName;
    }

    public void setSubsetFontName(ASName subsetFontName)
    {
        this.subsetFontName = subsetFontName;
    }

    /**
     * The platform of the TrueType cmap subtable used, -1 when none was chosen.
     */
    public int getPlatformID()
    {
        return platformID;
    }

    public void setPlatformID(int platformID)
    {
        // Passing -1 again marks the subtable as not chosen.
        this.platformID = platformID;
    }

    /**
     * The encoding of the TrueType cmap subtable used, -1 when none was chosen.
     */
    public int getPlatformSpecificID()
    {
        return platformSpecificID;
    }

    public void setPlatformSpecificID(int platformSpecificID)
    {
        this.platformSpecificID = platformSpecificID;
    }

    /**
     * The W array made for the descendant font.
     */
    public CosObject getCidFontWidths()
    {
        return cidFontWidths;
    }

    public void setCidFontWidths(CosObject cidFontWidths)
    {
        this.cidFontWidths = cidFontWidths;
    }

    /**
     * The CIDToGIDMap stream made for the descendant font.
     */
    public CosStream getCID2GIDMap()
    {
        return cID2GIDMap;
    }

    public void setCID2GIDMap(CosStream cID2GIDMap)
    {
        this.cID2GIDMap = cID2GIDMap;
    }

    /**
     * The CIDSet stream made for the font descriptor.
     */
    public CosObject getCIDSet()
    {
        return cIDSet;
    }

    public void setCIDSet(CosObject cIDSet)
    {
        this.cIDSet = cIDSet;
    }

    /**
     * The CharSet string made for the font descriptor.
     */
    public CosObject getCharSet()
    {
        return charSet;
    }

    public void setCharSet(CosObject charSet)
    {
        this.charSet = charSet;
    }

    /**
     * The FirstChar of the widths saved for the font.
     */
    public int getFirstChar()
    {
        return firstChar;
    }

    public void setFirstChar(int firstChar)
    {
        this.firstChar = firstChar;
    }

    /**
     * The LastChar paired with getFirstChar for the saved widths.
     */
    public int getLastChar()
    {
        return lastChar;
    }

    public void setLastChar(int lastChar)
    {
        this.lastChar = lastChar;
    }

    /**
     * The Widths array saved for the font.
     */
    public CosArray getWidths()
    {
        return widths;
    }

    public void setWidths(CosArray widths)
    {
        // Like the other setters, keeps the given array itself.
        this.widths = widths;
    }
}
