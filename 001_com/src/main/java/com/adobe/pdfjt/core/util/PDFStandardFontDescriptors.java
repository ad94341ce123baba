/*
 * Builds a font dictionary for each of the 14 standard PDF font names once, at class
 * initialization, and serves lookups from that set. The static block first registers a descriptor
 * factory object per name in descriptorMap. It then calls getFontDictionary for each name, which
 * picks that factory and asks it for the dictionary, and stores the result in standardFonts. get
 * reads only standardFonts, and descriptorMap is consulted only while the block runs. Several
 * names share a factory class, but each name gets its own instance.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;

/**
 * <p>
 * PDFStandardFontDescriptors is a class that gives access to PDF font
 * dictionaries for the PDF standard 14 fonts.
 */
public class PDFStandardFontDescriptors
{


    private PDFStandardFontDescriptors()
    {
    }

    /**
     * Gets the standard PDF font font dictionary for the requested font
     * @param fontSpec ASName for the font
     * @return ASDictionary containing the Font Dictionary
     * @throws PDFInvalidParameterException if fontSpec is not one of the supported fonts
     */
    public static ASDictionary get(ASName fontSpec) throws PDFInvalidParameterException
    {
        try
        {
            // An absent entry and a failure inside getDictionary are both reported as the same
            // PDFInvalidParameterException; only the latter keeps its cause.
            ASDictionary retVal = standardFonts.getDictionary(fontSpec);
            if (retVal == null)
            {
                throw new PDFInvalidParameterException("Font name does not correspond to a standard 14 font.");
            }
            return retVal;
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            throw new PDFInvalidParameterException("Font name does not correspond to a standard 14 font.", e);
        }
    }

    private static ASDictionary getFontDictionary(ASName fontName)
    {
        // The name must be registered and its value must be a FontDescriptorFactory. Otherwise the
        // null lookup or the cast throws, and because this runs only from the static initializer,
        // the class then fails to initialize.
        FontDescriptorFactory makeFontDict = (FontDescriptorFactory) descriptorMap.get(fontName);
        return makeFontDict.createDescriptor(fontName);
    }

    private static HashMap descriptorMap;
    private static ASDictionary standardFonts;

    static
    {
        // descriptorMap must be filled completely before the standardFonts puts below, because
        // each of those puts calls getFontDictionary, which reads it.
        descriptorMap = new HashMap();
        standardFonts = new ASDictionary();

        descriptorMap.put(ASName.k_Helvetica, new UprightWideAltFontDescriptorFactory());

        descriptorMap.put(ASName.k_Helvetica_Oblique, new ItalicWideAltFontDescriptorFactory());

        descriptorMap.put(ASName.k_Helvetica_Bold, new UprightWideFontDescriptorFactory());

        descriptorMap.put(ASName.k_Helvetica_BoldOblique, new ItalicWideFontDescriptorFactory());

        descriptorMap.put(ASName.k_Times_Roman, new UprightCompactFontDescriptorFactory());

        descriptorMap.put(ASName.k_Times_Italic, new ItalicSteepFontDescriptorFactory());

        descriptorMap.put(ASName.k_Times_Bold, new UprightSlantedFontDescriptorFactory());

        descriptorMap.put(ASName.k_Times_BoldItalic, new ItalicSlantedFontDescriptorFactory());

        descriptorMap.put(ASName.k_Courier, new UprightNarrowFontDescriptorFactory());

        descriptorMap.put(ASName.k_Courier_Oblique, new ItalicNarrowFontDescriptorFactory());

        descriptorMap.put(ASName.k_Courier_Bold, new UprightFontDescriptorFactory());

        descriptorMap.put(ASName.k_Courier_BoldOblique, new ItalicFontDescriptorFactory());

        descriptorMap.put(ASName.k_Symbol, new SymbolicFontDescriptorFactory());

        // StandardFontDescriptorBuilder goes through the same FontDescriptorFactory cast in
        // getFontDictionary as every other entry.
        descriptorMap.put(ASName.k_ZapfDingbats, new StandardFontDescriptorBuilder());

        standardFonts.put(ASName.k_Helvetica, getFontDictionary(ASName.k_Helvetica));
        standardFonts.put(ASName.k_Helvetica_Oblique, getFontDictionary(ASName.k_Helvetica_Oblique));
        standardFonts.put(ASName.k_Helvetica_Bold, getFontDictionary(ASName.k_Helvetica_Bold));
        standardFonts.put(ASName.k_Helvetica_BoldOblique, getFontDictionary(ASName.k_Helvetica_BoldOblique));
        standardFonts.put(ASName.k_Times_Roman, getFontDictionary(ASName.k_Times_Roman));
        standardFonts.put(ASName.k_Times_Italic, getFontDictionary(ASName.k_Times_Italic));
        standardFonts.put(ASName.k_Times_Bold, getFontDictionary(ASName.k_Times_Bold));
        standardFonts.put(ASName.k_Times_BoldItalic, getFontDictionary(ASName.k_Times_BoldItalic));
        standardFonts.put(ASName.k_Courier, getFontDictionary(ASName.k_Courier));
        standardFonts.put(ASName.k_Courier_Oblique, getFontDictionary(ASName.k_Courier_Oblique));
        standardFonts.put(ASName.k_Courier_Bold, getFontDictionary(ASName.k_Courier_Bold));
        standardFonts.put(ASName.k_Courier_BoldOblique, getFontDictionary(ASName.k_Courier_BoldOblique));
        standardFonts.put(ASName.k_Symbol, getFontDictionary(ASName.k_Symbol));
        standardFonts.put(ASName.k_ZapfDingbats, getFontDictionary(ASName.k_ZapfDingbats));
    }

}
