/*
 * Checks the glyph-width data of a PDF font for PDF/A-2 and, when a conversion handler is given,
 * rebuilds it, adding or clearing codes in the caller's error set. For simple fonts it checks that
 * Widths exists and matches the FirstChar..LastChar range, then rebuilds the array when a widths
 * error is set. For Type0 fonts it only acts when converting and a widths error is already in the
 * set. It then builds a new W array from the font program's advances for each used code and stores
 * it with DW in the descendant font. A null return means widthsMetricsUpdated returned false;
 * otherwise the caller's set comes back.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMissingOrIncompleteWidthsArray;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class FontWidthsValidator
{
  
  /**
   * Maps each used code to its glyph id and CID, and adds a W entry for that CID when the font
   * program's advance differs from DW. For example, with DW 1000 an advance of 1000.5 adds
   * nothing, while 500 adds an entry of 500 for that CID alone. Returns whether anything was
   * added. Font engine and PDF font exceptions propagate to validateFontWidths.
   */
  private static boolean addDifferingWidths(final PDFCIDFontWidths widths,
      final Iterator<Integer> charCodeIter,
      final PDFFontType0 type0Font,
      final Font afeFont, final int defaultWidth)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFFontException, InvalidFontException,
      UnsupportedFontException, FontLoadingException
  {
    boolean ret = false;  // did we modify 'widths' array?
  
    // single-entry buffer reused for every addWidths call
    final double[] widthBuf = new double[1];
    while (charCodeIter.hasNext())
      {
        final int code = charCodeIter.next().intValue();
        final int gid = type0Font.charCode2gid(code);
        final int cid = type0Font.getEncoding().getCID(code);
        // Codes mapping to glyph 0 or below get no entry, so they fall back to DW.
        if (gid > 0)
          {
            widthBuf[0] = afeFont.getPDFFontDescription().getAdvance(gid);
            // Differences of 1 unit or less count as equal, so rounding in the font program does
            // not produce entries.
            if (Math.abs(widthBuf[0] - defaultWidth) > 1.0)
              {
                // If font width is different from DW value add/update the entry in W array.
                widths.addWidths(widthBuf, cid, cid);
                ret = true;
              }
          }
      }
    return ret;
  }
  

    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateFontWidths(
          final PDFFont fontpdf,
          final List codeRangesList,
          final PDFA2ConversionHandler convHandler,
          final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorCodeSet,
          final FontContext fontContext) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException
    {
      // A null font leaves the caller's set untouched.
      if (null == fontpdf)
        {
          return errorCodeSet;
        }
  
      // Object number and generation identify the font in every error code added below.
      final int objNum = fontpdf.getCosObject().getObjNum();
      final int objGen = fontpdf.getCosObject().getObjGen();
      if (fontpdf instanceof PDFFontSimple)
      {
        // Verify font simple widths.
        final PDFFontSimple simpleFont = (PDFFontSimple)fontpdf;
        // These defaults apply only if reading throws. The exception is swallowed, and widthArray
        // stays null if getWidths did not complete, so any read failure is reported as a missing
        // Widths array.
        int firstChar = 0;
        int lastChar = 255;
        int[] widthArray = null;
        try
        {
          firstChar = simpleFont.getFirstChar();
          lastChar = simpleFont.getLastChar();
          widthArray = simpleFont.getWidths();
        }
        catch (Exception e)
        {
          // no action required
        }
    
        if (null == widthArray)
          {
            // No Widths[] array in the font dictionary
            errorCodeSet.addErrorCode(new PDFA2FontErrorMissingOrIncompleteWidthsArray(objNum, objGen));
          }
        else
          {
            // E.g. FirstChar 32 and LastChar 126 need exactly 95 entries.
            if (widthArray.length != (lastChar - firstChar + 1))
              {
                // widths array length does not match the FirstChar..LastChar range
                errorCodeSet.addErrorCode(new PDFA2FontErrorMissingOrIncompleteWidthsArray(objNum, objGen));
              }
          }
    
        // Repair also runs for a mismatched-widths error the caller recorded earlier. If
        // embedWidthsArray returns false, the errors stay set and the set is returned.
        if ((null != convHandler) &&
              (errorCodeSet.errorCodeSet(PDFA2FontErrorMismatchedWidthsInfo.class)  ||
              errorCodeSet.errorCodeSet(PDFA2FontErrorMissingOrIncompleteWidthsArray.class)))
          {
            if (FontProcessorUtils.embedWidthsArray(simpleFont, null, fontContext))
              {
                errorCodeSet.unSetErrorCode(PDFA2FontErrorMismatchedWidthsInfo.class);
                errorCodeSet.unSetErrorCode(PDFA2FontErrorMissingOrIncompleteWidthsArray.class);
                // A handler that rejects the update makes the method return null instead of the
                // error set.
                if (!convHandler.widthsMetricsUpdated(fontpdf))
                  {
                    return null;
                  }
              }
          }
      }
      else if (fontpdf instanceof PDFFontType0 && null != convHandler)
        {
          // The Type0 path never detects width errors itself; it only repairs ones already
          // recorded.
          if (errorCodeSet.errorCodeSet(PDFA2FontErrorMismatchedWidthsInfo.class)  ||
              errorCodeSet.errorCodeSet(PDFA2FontErrorMissingOrIncompleteWidthsArray.class))
            {
              final PDFFontType0 type0Font = (PDFFontType0)fontpdf;
              final PDFCIDFont dFont = type0Font.getDescendantFont();		  
      
              // collect the character codes used with this font
              final Set codePoints = PdfA2FontValidator.collectCharCodes(fontpdf, codeRangesList);
              // Without collected codes nothing is rebuilt and the width errors stay set.
              if (null == codePoints)
                {
                  return errorCodeSet;
                }				
              // DW is read once and serves both as the comparison threshold and as the value
              // written back.
              final int dw = dFont.getDW();
              Font afeFont = null;
    
              try
                {
                  // If the font program cannot be loaded, a corrupt-data error is added next to
                  // the width errors, which stay set.
                  afeFont = fontpdf.getAFEFont();
                }
              catch (FontEngineException fee)
                {
                  errorCodeSet.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
                  return errorCodeSet;
                }
    
              // A fresh, empty W array replaces the old one, so CIDs not among the used codes fall
              // back to DW afterwards.
              final PDFCIDFontWidths cidWidths = PDFCIDFontWidths.newInstance(fontpdf.getPDFDocument());
        
              final Iterator codeIter = codePoints.iterator();
              try
              {
                addDifferingWidths(cidWidths, codeIter, type0Font, afeFont, dw);
              }
              catch (FontEngineException e)
              {
                errorCodeSet.addErrorCode((new PDFA2FontErrorFontDataCorrupt(objNum, objGen)));
                return errorCodeSet;
              }
              catch (PDFFontException e)
              {
                // A PDF-level font failure is reported as a general failure rather than as corrupt
                // font data.
                errorCodeSet.addErrorCode((new PDFA2FontErrorPDFGeneralFailure(objNum, objGen)));
                return errorCodeSet;
              }
                            
              // write DW back explicitly along with the new W array
              dFont.setDW(dw);
              // Width errors are cleared only after the new W is stored in the descendant font.
              dFont.setW(cidWidths);
              
              // Clear the errors
              errorCodeSet.unSetErrorCode(PDFA2FontErrorMismatchedWidthsInfo.class);
              errorCodeSet.unSetErrorCode(PDFA2FontErrorMissingOrIncompleteWidthsArray.class);
              // Same veto as for simple fonts: null tells the caller the handler rejected the
              // update.
              if (!convHandler.widthsMetricsUpdated(fontpdf))
                {
                  return null;
                }
    
            }
        }
      return errorCodeSet;
    }

}
