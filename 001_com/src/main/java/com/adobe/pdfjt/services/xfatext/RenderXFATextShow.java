/*
 * Describes a stretch of a shaped run, from startIndex up to but not including the end index, as
 * an AGMText. The constructor does the work. It detects right-to-left direction from the bidi
 * level and shifts the origin for that case. It also derives the effective font size from the font
 * size attribute, the scale, and any subscript or superscript preset size. The getters hand out
 * these values, and getGlyphPointsIterator passes the same font size the char matrix uses, so
 * glyph offsets divided by it scale back correctly.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.ElementAttribute;
import com.adobe.internal.afml.AFMLAttributeMap;
import com.adobe.internal.afml.AFMLAttribute_EMLength;
import com.adobe.internal.afml.AFMLAttribute_Integer;
import com.adobe.internal.afml.AFMLAttribute_Keyword;
import com.adobe.internal.afml.AFMLAttribute_Length;
import com.adobe.internal.afml.AFMLAttribute_Number;
import com.adobe.internal.afml.AFMLAttribute_Percentage;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMText;
import com.adobe.pdfjt.core.types.ASMatrix;

import java.util.Iterator;

public class RenderXFATextShow implements AGMText  
{
    AFMLResultTree_WordCacheAttributedRun run;
    AFMLAttributeMap attributes;
    double originX, originY;
    double fontSize;
    boolean rightToLeft;
    int startIndex, endIndex;
    double scale;
    double spacing;
    
    public RenderXFATextShow(AFMLResultTree_WordCacheAttributedRun run, AFMLAttributeMap attributes, double originX, double originY, int startIndex, int index, double scale, double spacing) 
              throws UnsupportedFontException, InvalidFontException, FontLoadingException 
    {
        this.run = run;
        this.attributes = attributes;
        this.originX = originX;
        this.originY = originY;
        this.rightToLeft = false;
        this.startIndex = startIndex;
        this.endIndex = index;
        this.scale = scale;
        this.spacing = spacing;

        Object bidiLevel = run.getElementStyle(startIndex, ElementAttribute.bidiLevel);
        if (bidiLevel != null && (bidiLevel instanceof Integer)) 
        {
            int val = ((Integer)bidiLevel).intValue();
            // An odd bidi level marks right-to-left text.
            if ((val & 1) != 0)
            {
                rightToLeft = true;

                // add up width
                for (int i = startIndex; i < index; ++i)
                    this.originX += run.getAdvanceXInScaledPoints(i);
            }
        }
        
        // Calculate displacement of baseline for subscript or superscript text
        AFMLAttribute__Abstract offsetAbstract;
        // d stays 1 unless a subscript or superscript keyword finds a preset size of one of the
        // four handled classes. Any other class or keyword leaves the size unscaled.
        double d = 1;
        offsetAbstract = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_BaselineShift);
        if (offsetAbstract.getAttributeTypeId() != AFMLAttribute__TypeId.unset
            && offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword)
        {
            if (((AFMLAttribute_Keyword)offsetAbstract).getKeyword().equalsIgnoreCase("subscript"))
            {
                offsetAbstract = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_SubscriptPresetSize);
                if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
                    d = ((AFMLAttribute_Percentage)offsetAbstract).getFactor();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
                    d = ((AFMLAttribute_Integer)offsetAbstract).getInteger();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Number)
                    d = ((AFMLAttribute_Number)offsetAbstract).getNumber();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
                    d = ((AFMLAttribute_EMLength)offsetAbstract).getEMLengthFactor();
            }
            else if (((AFMLAttribute_Keyword)offsetAbstract).getKeyword().equalsIgnoreCase("superscript"))
            {
                offsetAbstract = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_SuperscriptPresetSize);
                if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
                    d = ((AFMLAttribute_Percentage)offsetAbstract).getFactor();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
                    d = ((AFMLAttribute_Integer)offsetAbstract).getInteger();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Number)
                    d = ((AFMLAttribute_Number)offsetAbstract).getNumber();
                else if (offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
                    d = ((AFMLAttribute_EMLength)offsetAbstract).getEMLengthFactor();
            }
        }

        // font size
        this.fontSize = 10;
        offsetAbstract = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_FontSize);
        if (offsetAbstract.getAttributeTypeId() != AFMLAttribute__TypeId.unset
            && offsetAbstract.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
            this.fontSize = ((AFMLAttribute_Length)offsetAbstract).getLength();
        fontSize *= this.scale;
        // Example: a length of 12, scale 2 and a Number preset of 0.6 give 12 * 2 * 0.6 = 14.4.
        fontSize *= d;
    }

    public AGMGState getAGMGState() 
    {
        // Each call builds a new state object over the same attribute map.
        return new RenderXFATextGState(this.attributes);
    }

    // The font is taken from the style of the run's first element
    public Font getFont() 
    {
        // Returns null when the style is absent or is not a Font.
        Font f = null;
        Object o = this.run.getElementStyle(this.startIndex, ElementAttribute.font);
        if (o != null && (o instanceof Font))
            f = (Font)o;
        return f;
    }

    public ASMatrix getCharMatrix() 
    {
        // Scales uniformly by the effective font size and translates to the origin. For
        // right-to-left text that origin already includes the shift.
        return new ASMatrix(this.fontSize, 0, 0, this.fontSize, this.originX, this.originY);
    }

    public int[] getUnicodeValues() 
    {
        // Uses run.getString() regardless of startIndex and the end index. It yields one value per
        // UTF-16 char, so a surrogate pair becomes two values.
        String s = this.run.getString();
        char[] c = s.toCharArray();
        int[] v = new int[c.length];
        for (int i=0; i<c.length; ++i)
        {
            v[i] = (int)c[i];
        }
        return v;
    }

    public Iterator getGlyphPointsIterator() 
    {
        // Each call returns a new iterator whose pen starts at zero. The font size is given for
        // both axes.
        return new RenderXFATextGlyphIterator(this.run, this.rightToLeft, this.fontSize, this.fontSize, this.originX, this.originY, this.startIndex, this.endIndex, this.scale, this.spacing);
    }
    public double getX() 
    {
        // For right-to-left text this is the shifted origin, not the one passed to the
        // constructor.
        return originX;
    }

    public double getY() 
    {
        return originY;
    }
}
