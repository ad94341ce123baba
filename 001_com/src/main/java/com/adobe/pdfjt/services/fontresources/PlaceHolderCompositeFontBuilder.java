package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;

/**
 * Builds a Type0 font whose descendant is a CIDFontType0 and whose encoding is Identity-H, so
 * two-byte codes in content are used directly as CIDs.
 */
public class PlaceHolderCompositeFontBuilder
{
    /**
      * The PDFDocument for which we create composite fonts
      */
    private PDFDocument document;

    /**
     * Constructor
     * @param document the PDF Document for which we create composite
     * fonts.
     */
    public PlaceHolderCompositeFontBuilder(PDFDocument document)
    {
        this.document = document;
    }

    /**
     * Creates a Type0 font with an Identity-H encoding and a CIDFontType0
     * descendant font from the specified font dictionary.
     * @param indicFont the font to build from.
     * @param copiedDict CosDictionary containing Font Dictionary's entries
     */
    public PDFFontType0 createType0FontFromDict(Font indicFont,CosDictionary copiedDict)
        throws InvalidFontException, UnsupportedFontException,FontLoadingException, PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFFontDescription pdfFontDescription = indicFont.getPDFFontDescription();
        ASName baseFont = ASName.create(pdfFontDescription.getPostscriptName());

        // Any Subtype, Type, Encoding, BaseFont or descendant that copiedDict already carries is
        // replaced by the values set below.
        PDFFontType0 type0Font = PDFFontType0.getInstance(copiedDict);
        type0Font.setBaseFont(baseFont);
        type0Font.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Type0);
        type0Font.setDictionaryNameValue(ASName.k_Type, ASName.k_Font);

        PDFType0FontEncoding type0Encoding =
                PDFType0FontEncoding.newInstance(this.document, ASName.k_Identity_H);
        type0Font.setEncoding(type0Encoding);

        //set the descendant font
        type0Font.setDescendantFont(createDescendantFont(baseFont, pdfFontDescription));
        // BaseFont is set again after the descendant is attached, so the final value is always the
        // description's PostScript name, whatever the calls in between stored.
        baseFont = ASName.create(pdfFontDescription.getPostscriptName());

        type0Font.setBaseFont(baseFont);
        return type0Font;
    }

     /**
      * Create Descendant font
      */
     private PDFCIDFont createDescendantFont(ASName baseFont, PDFFontDescription pdfFontDescription)
         throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException,
         UnsupportedFontException, FontLoadingException, PDFInvalidParameterException
     {
         ASName cidName = ASName.create(pdfFontDescription.getPostscriptName());
         PDFCIDFont cidFont = PDFCIDFont.newInstance(this.document, cidName, ASName.k_CIDFontType0);

         // DW is the width, in thousandths of text space, given to every CID that the W array does
         // not list.
         cidFont.setDW(1000);

         //now need to set the Font Descriptor
         PDFFontDescriptor pdfDescriptor =
             PDFFontDescriptor.newInstance(this.document, baseFont, pdfFontDescription);
         cidFont.setFontDescriptor(pdfDescriptor);

         //now we need to create the W Array...
         PDFCIDFontWidths widths = PDFCIDFontWidths.newInstance(this.document);
         // This method adds no entries to W, so until widths are added every glyph takes the DW of
         // 1000.
         cidFont.setW(widths);

         return cidFont;
     }
}
