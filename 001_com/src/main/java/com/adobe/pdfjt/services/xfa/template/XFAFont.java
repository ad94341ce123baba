/*
 * Captures a template font element's typeface, weight, posture and point size at construction,
 * then compares them with a PDF font's descriptor. Weight and posture are small value classes
 * whose instances come only from fixed sets. They are matched ignoring case, and null input maps
 * to normal. The PDF comparison derives bold from a weight of 700 or more and italic from any
 * nonzero italic angle. It then requires typeface, weight and posture all to match; point size is
 * stored but not compared.
 */
package com.adobe.pdfjt.services.xfa.template;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.xfa.Element;
import com.adobe.xfa.XFA;
import com.adobe.xfa.ut.UnitSpan;

public class XFAFont extends XFAElement
{
    public static final class XFAFontPosture
    {

        /**
         * A missing value maps to normal. Any string other than normal or italic, ignoring case,
         * returns null.
         */
        public static XFAFontPosture getInstance(String value)
        {
            if(value == null)
                return NORMAL;
            for(int i = 0; i < values.length; i++)
                if(value.equalsIgnoreCase(values[i].value))
                    return values[i];

            return null;
        }

        public String toString()
        {
            return value;
        }

        public boolean isEmpty()
        {
            return value.trim().length() == 0;
        }

        /**
         * Equality compares the stored strings exactly. The constructor is private, so in practice
         * only the shared constants exist.
         */
        public boolean equals(Object other)
        {
            if(other == null)
                return false;
            if(!(other instanceof XFAFontPosture))
                return false;
            if(!((XFAFontPosture)other).value.equals(value))
                return false;
            else
                return true;
        }

        public int hashCode()
        {
            int hash = 1;
            hash = hash * 1000003 + (value != null ? value.hashCode() : 0);
            return hash;
        }

        private final String value;
        public static final XFAFontPosture NORMAL = new XFAFontPosture("normal");
        public static final XFAFontPosture ITALIC = new XFAFontPosture("italic");
        private static final XFAFontPosture values[];

        /**
         * The array is filled after NORMAL and ITALIC are initialised, because static initialisers
         * run in textual order.
         */
        static 
        {
            values = (new XFAFontPosture[] {
                NORMAL, ITALIC
            });
        }

        private XFAFontPosture(String valueArg)
        {
            value = valueArg;
        }
    }

    public static final class XFAFontWeight
    {

        /**
         * Same rule as posture: null means normal, only normal or bold is recognised, and anything
         * else returns null.
         */
        public static XFAFontWeight getInstance(String value)
        {
            if(value == null)
                return NORMAL;
            for(int i = 0; i < values.length; i++)
                if(value.equalsIgnoreCase(values[i].value))
                    return values[i];

            return null;
        }

        public String toString()
        {
            return value;
        }

        public boolean isEmpty()
        {
            return value.trim().length() == 0;
        }

        public boolean equals(Object other)
        {
            if(other == null)
                return false;
            if(!(other instanceof XFAFontWeight))
                return false;
            if(!((XFAFontWeight)other).value.equals(value))
                return false;
            else
                return true;
        }

        public int hashCode()
        {
            int hash = 1;
            hash = hash * 1000003 + (value != null ? value.hashCode() : 0);
            return hash;
        }

        private final String value;
        public static final XFAFontWeight NORMAL = new XFAFontWeight("normal");
        public static final XFAFontWeight BOLD = new XFAFontWeight("bold");
        /**
         * This array must stay after the constants it lists; declared earlier, it would capture
         * null references.
         */
        private static final XFAFontWeight values[] = {
            NORMAL, BOLD
        };

        private XFAFontWeight(String valueArg)
        {
            value = valueArg;
        }
    }


    /**
     * A null element leaves every field at its default: null typeface, weight and posture, and a
     * point size of 0. Otherwise the weight and posture strings are mapped to the shared constants
     * before being stored.
     */
    public XFAFont(Element element)
    {
        if(element == null)
        {
            return;
        } else
        {
            String typeface = element.getAttribute(XFA.TYPEFACETAG).getAttrValue();
            setTypeface(typeface);
            String weight = element.getAttribute(XFA.WEIGHTTAG).getAttrValue();
            setWeight(XFAFontWeight.getInstance(weight));
            String posture = element.getAttribute(XFA.POSTURETAG).getAttrValue();
            setPosture(XFAFontPosture.getInstance(posture));
            String pointSize = element.getAttribute(XFA.SIZETAG).getAttrValue();
            setPointSize(pointSize);
            return;
        }
    }

    public XFAFontPosture getPosture()
    {
        return posture;
    }

    private void setPosture(XFAFontPosture posture)
    {
        this.posture = posture;
    }

    public String getTypeface()
    {
        return typeface;
    }

    private void setTypeface(String typeface)
    {
        this.typeface = typeface;
    }

    public XFAFontWeight getWeight()
    {
        return weight;
    }

    private void setWeight(XFAFontWeight weight)
    {
        this.weight = weight;
    }

    /**
     * This overload takes a PDFFont rather than Object, so it plays no part in Object equality. A
     * null font or null descriptor throws. A descriptor without a font family compares as unequal.
     * Example: weight 700 with italic angle -12 maps to bold and italic, which match only if this
     * font was read with those values.
     */
    public boolean equals(PDFFont pdfFont)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if(pdfFont == null)
            throw new PDFInvalidParameterException("Cannot compare a null pdf font to the XFAFont");
        PDFFontDescriptor fontDescriptor = pdfFont.getFontDescriptor();
        if(fontDescriptor == null)
            throw new PDFInvalidDocumentException("Null pdf font descriptor for supplied pdf font");
        ASString typeface = fontDescriptor.getFontFamily();
        if(typeface != null)
        {
            // Typeface comparison ignores case, so a family name differing only in letter case
            // still matches.
            if(!matchesTypeface(typeface.asString()))
                return false;
            int pdfFontWeight = fontDescriptor.getFontWeight();
            XFAFontWeight weight = XFAFontWeight.NORMAL;
            // Weight collapses to two classes: 700 and above is bold, anything lower is normal.
            // For example, 600 compares as normal.
            if(pdfFontWeight >= 700)
                weight = XFAFontWeight.BOLD;
            if(!matchesWeight(weight))
                return false;
            double pdfFontItalicAngle = fontDescriptor.getItalicAngle();
            XFAFontPosture posture = XFAFontPosture.NORMAL;
            // Any nonzero angle, positive or negative, counts as italic.
            if(pdfFontItalicAngle != 0.0D)
                posture = XFAFontPosture.ITALIC;
            if(!matchesPosture(posture))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    /**
     * Combines the four fields the constructor sets. The point size is truncated to int, so 10.5
     * and 10.9 contribute the same amount.
     */
    public int hashCode()
    {
        int hash = 1;
        hash = hash * 1000003 + (typeface != null ? typeface.hashCode() : 0);
        hash = hash * 1000003 + (int)pointSize;
        hash = hash * 1000003 + (posture != null ? posture.hashCode() : 0);
        hash = hash * 1000003 + (weight != null ? weight.hashCode() : 0);
        return hash;
    }

    /**
     * Requires the posture read in the constructor to be non-null, since equals is called on it.
     */
    private boolean matchesPosture(XFAFontPosture testPosture)
    {
        if(posture.equals(testPosture))
            return true;
        else
            return false;
    }

    private boolean matchesWeight(XFAFontWeight testWeight)
    {
        if(weight.equals(testWeight))
            return true;
        else
            return false;
    }

    private boolean matchesTypeface(String testTypeFace)
    {
        if(getTypeface().equalsIgnoreCase(testTypeFace))
            return true;
        else
            return false;
    }

    public double getPointSize()
    {
        return pointSize;
    }

    /**
     * Parses the attribute into a UnitSpan, re-expresses it through valueAsUnit(72000), and
     * divides by 1000 before storing the resulting value as a double.
     */
    private void setPointSize(String pointSize)
    {
        UnitSpan ptSize = new UnitSpan(pointSize);
        ptSize = new UnitSpan(ptSize.valueAsUnit(72000));
        ptSize = ptSize.divide(1000);
        this.pointSize = ptSize.value();
    }

    String typeface;
    XFAFontWeight weight;
    XFAFontPosture posture;
    double pointSize;
}
