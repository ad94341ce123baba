/*
 * Validates a Type 3 font for PDF/A-2 against the character codes used with it, collecting errors
 * in a new set. It checks the dictionary's Type entry first. For each used code it then finds the
 * glyph name through the encoding and compares the CharProcs width with the dictionary width, both
 * scaled by FontMatrix a. It runs the glyph's content stream through ContentProcessor with the
 * font's own resources. ToUnicode is checked at the end, or at once when CharProcs is missing, and
 * skipped when there is no encoding. A null return means processing a glyph's content failed.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFCharProcs;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddedFontMissingGlyphs;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFont;
import com.adobe.pdfjt.services.pdfa2.processor.ContentProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.TrackingConversionHandler;
import com.adobe.pdfjt.services.pdfa2.processor.TrackingValidationHandler;
import com.adobe.pdfjt.services.pdfa2.processor.TransparencyState;

import java.util.HashSet;
import java.util.Iterator;

class Type3FontValidator
{
  static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateType3Font(final PDFFont fontpdf, final HashSet<Integer> usedCharCodes, final DocumentProcessor docProcessor, final PDFA2ConformanceLevel conformanceLevel, final PDFA2ConversionOptions conversionOpts, final TrackingConversionHandler conversionHandler, final PDFA2ValidationOptions validationOpts, final TrackingValidationHandler validationHandler, final TransparencyState transparencyState, final PDFA2ConformanceLevel targetConformanceLevel) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Null input or a non-Type3 font yields an empty set, which callers cannot tell apart from a
    // font that passed.
    if (null == fontpdf || null == usedCharCodes)
      {
        return new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
      }
    
    if (!(fontpdf instanceof PDFFontType3))
      {
        return new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
      }
    
    final int objNum = fontpdf.getCosObject().getObjNum();
    final int objGen = fontpdf.getCosObject().getObjGen();
    // Type is kept as a string only when it is a name, so it can appear in the incorrect-type
    // error; otherwise it stays null.
    final CosObject fontType = fontpdf.getCosDictionary().get(ASName.k_Type);
    String fontTypeName = null;
    if (fontType instanceof CosName) 
      {
        fontTypeName = ((CosName)fontType).nameValue().asString();
      }
    final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorCodeSet = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
    // setFontTypeName gets the expected Font name plus one error for a wrong Type and one for an
    // absent Type.
    FontProcessor.setFontTypeName(fontpdf.getCosDictionary(), ASName.k_Font, conversionHandler, errorCodeSet, new PDFA2FontErrorTypeIncorrectInFont(fontTypeName, objNum, objGen), new PDFA2FontErrorTypeAbsentInFont(objNum, objGen));
    
        final PDFFontType3 type3Font = (PDFFontType3)fontpdf;

        // These resources, not the page's, are used when glyph content is processed below.
        final PDFResources fontRes = type3Font.getResources();
        
        final PDFCharProcs charProcs = type3Font.getCharProcs();
        // Without CharProcs no glyph can be checked, so only the ToUnicode requirement is applied.
        if (null == charProcs)
          {
            FontProcessorUtils.processToUnicodeRequirement(conversionHandler, usedCharCodes, errorCodeSet, fontpdf, targetConformanceLevel);
            return errorCodeSet;
          }
        
        final PDFSimpleFontEncoding encoding = type3Font.getEncoding();
        // This early return also skips the final ToUnicode check.
        if (null == encoding)
          {
            // without an encoding there are no glyphs to check
            return errorCodeSet;
          }
        
                // get the data of gliphs using characters.
                final Iterator<Integer> charCodeIter = usedCharCodes.iterator();
                while (charCodeIter.hasNext())
                  {                   
                    final int charCode = charCodeIter.next();
                    final ASName charName = encoding.getGlyphNameAsASName(charCode);
                    
                    // Make sure the width/missing width matches what's in the character width
                    double charProcWidth = charProcs.getWidth(charName);
                    charProcWidth *= type3Font.getFontMatrix().geta();
                    double fontDictWidth = type3Font.getGlyphWidthDefaultMissingWidth(charCode);
                    fontDictWidth *= type3Font.getFontMatrix().geta();
                    // Both widths are scaled to text space first. With a = 0.001, widths 500 and
                    // 501 differ by exactly 0.001 and pass, while 500 and 502 differ by 0.002 and
                    // add a mismatch error.
                    if (Math.abs(charProcWidth - fontDictWidth) > 0.001)
                      {
                        errorCodeSet.addErrorCode(new PDFA2FontErrorMismatchedWidthsInfo(objNum, objGen));
                      }
                    
                    final PDFContents charContents = charProcs.get(charName);
                    // A used code whose glyph name has no procedure in CharProcs is reported as a
                    // missing glyph.
                    if (null == charContents)
                      {
                        // Missing glyphs in font program
                        errorCodeSet.addErrorCode(new PDFA2FontErrorEmbeddedFontMissingGlyphs(objNum, objGen));
                      }
                    else
                      {
                        final Content charContent = Content.newInstance(charContents, fontRes);
                        // Returning null here drops every error collected so far for this font.
                        if (!ContentProcessor.process(charContent, charProcs, charName, docProcessor, conformanceLevel, conversionOpts, conversionHandler, validationOpts, validationHandler, null, transparencyState))
                          {
                            // stop validation when processing the glyph content fails
                            return null;
                          }
                      }
                  }
                
        // verify the font has a valid ToUnicode
        FontProcessorUtils.processToUnicodeRequirement(conversionHandler, usedCharCodes, errorCodeSet, fontpdf, targetConformanceLevel);
      
    // Errors from every used code, type check and ToUnicode check are returned together.
    return errorCodeSet;
  }
}
