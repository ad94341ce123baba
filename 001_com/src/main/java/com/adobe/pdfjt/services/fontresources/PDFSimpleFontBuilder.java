package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.Hhea;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.GlyphIDHolder;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.CharSetEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.SymbolEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.ZapfDingbatsEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class creates simple PDF fonts from the list of glyph IDs
 */

public class PDFSimpleFontBuilder extends PDFFontBuilder
{
  /**
   * Class constructor.
   */

  public PDFSimpleFontBuilder(PDFDocument document)
  {
    super(document);
  }

  // For the specified simple PDF font, set the Widths, FirstChar, and LastChar values

  private void applyWidths(PDFFontSimple simpleFont, int widths[])
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Slot i of widths holds character code i + 1, so the array covers codes 1 to 255 and code 0
    // is never emitted.
    int firstChar = 0;
    int lastChar = widths.length - 1;

    // Find first and last non-zero widths in the specified widths array
    for (; ((firstChar <= lastChar) && (widths[firstChar] == 0)); ++firstChar) {}
    for (; ((firstChar <= lastChar) && (widths[lastChar] == 0)); --lastChar) {}

    // Set the Widths, FirstChar, and LastChar values in the font
    simpleFont.setWidths(widths, firstChar, lastChar);
    // Slot indexes become codes again here: with non-zero widths only in slots 3 to 9, FirstChar
    // is 4 and LastChar is 10.
    simpleFont.setFirstChar(firstChar + 1);
    simpleFont.setLastChar(lastChar + 1);
  }

  // Creates a new instance of the PDF simple font represented by the specified PDF font description

  private PDFFontSimple createSimpleFont(PDFFontDescription pdfFontDescription, CharSetEncoding encoding, Map differences, int widths[], Hhea horizontalHeader)
    throws InvalidFontException, UnsupportedFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    ASName postscriptName = ASName.create(pdfFontDescription.getPostscriptName());

    // Create the new PDF simple font
    PDFFontSimple simpleFont = null;

    // The subtype follows the description. TrueType outlines are written as /TrueType, and
    // everything else as /Type1.
    if (pdfFontDescription.pdfFontIsTrueType())
      simpleFont = PDFFontSimple.newInstance(pdfDocument, postscriptName, ASName.k_TrueType);
    else
      simpleFont = PDFFontSimple.newInstance(pdfDocument, postscriptName, ASName.k_Type1);

    // Get the new PDF Simple Font Encoding and PDF Font Descriptor
    PDFSimpleFontEncoding pdfFontEncoding = PDFSimpleFontEncoding.newInstance(pdfDocument, encoding, differences);
    PDFFontDescriptor pdfFontDescriptor = PDFFontDescriptor.newInstance(pdfDocument, postscriptName, pdfFontDescription, horizontalHeader);

    // Set the font encoding and font descriptor
    simpleFont.setEncoding(pdfFontEncoding);
    simpleFont.setFontDescriptor(pdfFontDescriptor);

    // Reinitialize the retrievable AFE font to reflect the changes made above
    simpleFont.resetAFEFont();
    applyWidths(simpleFont, widths);
    return simpleFont;
  }

  // Modifies the characters set of the specified simple font to support the specified differences

  private void applyEncodingDifferences(PDFFontSimple simpleFont, Map differences, int widths[])
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Set the Widths, FirstChar, and LastChar values in the font
    applyWidths(simpleFont, widths);

    // Copy any unique differences into the PDF font
    PDFEncodingDifferences encodingDifferences = simpleFont.getEncoding().getDifferences();
    // When the font has no differences yet, the new map is installed as a whole. An empty map
    // leaves the font's encoding untouched.
    if (encodingDifferences == null)
    {
      if (!differences.isEmpty())
      {
        encodingDifferences = PDFEncodingDifferences.newInstance(simpleFont.getPDFDocument(), differences);
        simpleFont.getEncoding().setDifferences(encodingDifferences);
      }

      return;
    }

    for (Iterator i = differences.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry entry = (Map.Entry) i.next();
      Integer code = (Integer) entry.getKey();
      ASName glyphName = ASName.create((String)entry.getValue());

      // An entry already present with the same glyph name is skipped. A code mapped to a different
      // name is passed to addDifference with the new name.
      if (encodingDifferences.contains(code.intValue()) &&
          encodingDifferences.toGlyphName(code.intValue()).equals(glyphName))
        continue;

      encodingDifferences.addDifference(code.intValue(), glyphName);
    }
  }

  // Finds a simple font to which more differences can be added

  private PDFFontSimple findReusableFont(List<PDFFont> fontList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFFontSimple reusableFont = null;

    for (int i = 0; i < fontList.size(); ++i)
    {
      // Every entry must be a PDFFontSimple, because any other font type in the list fails this
      // cast.
      PDFFontSimple font = (PDFFontSimple) fontList.get(i);
      // A font whose LastChar is below 255 is treated as having room. The first such font in list
      // order is reused.
      if (font.getLastChar() < 255)
      {
        reusableFont = font;
        break;
      }
    }

    return reusableFont;
  }

  // For the specified PDF simple font, get the list of used glyphs (identified by code point)

  private int collectUsedGlyphs(PDFFontSimple simpleFont, Map differences, int widths[], boolean usedGlyphs[])
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
  {
    PDFEncodingDifferences encodingDifferences = simpleFont.getEncoding().getDifferences();

    // Initialize glyph count which is the number of used glyphs
    int glyphCount = 0;

    // Get the font's first and last character codes
    int firstChar = simpleFont.getFirstChar();
    int lastChar = simpleFont.getLastChar();

    // If we found an existing differences array, transcribe its values into the new differences array
    if (encodingDifferences != null)
    {
      for (Iterator i = encodingDifferences.keySet().iterator(); i.hasNext();)
      {
        Integer code = (Integer) i.next();
        differences.put(code, encodingDifferences.toGlyphName(code).asString());
        // Differences codes must be 1 to 255, since code 0 or a code above 255 falls outside
        // usedGlyphs. These slots are marked used and add to glyphCount here unless the loop below
        // counts them for a non-zero width.
        usedGlyphs[code.intValue() - 1] = true;
        if ((code.intValue() < firstChar) || (code.intValue() > lastChar) || simpleFont.hasZeroWidth(code.intValue()))
          ++glyphCount;
      }
    }

    // Mark every glyph in the specified simple font as being used
    for (int i = firstChar; i <= lastChar; ++i)
    {
      // Zero-width codes stay free, so new glyphs may be placed in them.
      if (simpleFont.hasZeroWidth(i))
        continue;

      double glyphDisplacement = simpleFont.getGlyphDisplacement(i);

      // Mark this glyph as used
      usedGlyphs[i - 1] = true;
      // Existing widths are copied into the working array because applyWidths later rewrites the
      // whole Widths array from it.
      widths[i - 1] = (int)glyphDisplacement;

      // Increase the overall number of used glyphs
      ++glyphCount;
    }

    return glyphCount;
  }

  // Given a glyph name, returns its code (or -1 if no code was found)

  private static int encodeGlyphName(CharSetEncoding encoding, String glyphName)
  {
    int code = encoding.fromGlyphName(glyphName);
    // fromGlyphName reports 0 for a name outside the encoding, so code 0 is never handed out.
    return (code != 0) ? code : -1;
  }

  // Returns true if the specified PDF font description represents a Base14 symbolic font (i.e., ZapfDingbats or Symbol)

  private static boolean isSymbolicBase14(PDFFontDescription pdfFontDescription)
  {
    String base14Name = pdfFontDescription.getBase14Name();

    if (base14Name != null)
    {
      if ("ZapfDingbats".equals(base14Name))
        return true;

      if ("Symbol".equals(base14Name))
        return true;
    }

    return false;
  }

  // Returns an instance of the appropriate Base14 encoding for this font

  private static CharSetEncoding getBase14Encoding(PDFFontDescription pdfFontDescription)
    throws InvalidFontException, UnsupportedFontException, FontLoadingException
  {
    String base14Name = pdfFontDescription.getBase14Name();

    if (base14Name != null)
    {
      if ("ZapfDingbats".equals(base14Name))
        return ZapfDingbatsEncoding.getEncoding();

      if ("Symbol".equals(base14Name))
        return SymbolEncoding.getEncoding();
    }

      return WinAnsiEncoding.getEncoding();
  }

  // Returns true if the specified glyphname has already been used by the specified simple fonts or differences

  private static boolean isGlyphUsed(List<PDFFont> fontList, String glyphName, Map differences, boolean usedGlyphs[], CharSetEncoding encoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Check to see whether the glyph is encoded in any of the specified simple fonts
    for (int i = 0; i < fontList.size(); ++i)
    {
      PDFFontSimple font = (PDFFontSimple) fontList.get(i);
      // A glyph counts as present in a font only if it is encoded there (a non-zero code, or any
      // code for .notdef) and that code has a non-zero width.
      int code = font.getEncoding().fromGlyphName(glyphName);

      // If this glyph is not encoded in the current simple font (or has no width), continue the search
      if (((code != 0) || (".notdef".equals(glyphName) == true)) && !font.hasZeroWidth(code))
        return true;
    }

    // If the glyph is not encoded in an existing simple font, check to see whether it has been explicitly added to the differences array
    int code = encoding.fromGlyphName(glyphName);

    // If the glyph name is not in the default encoding, or its slot is already taken by the differences array,
    // search the differences array by name
    if ((code == 0) || differences.containsKey(new Integer(code)))
    {
      for (Iterator i = differences.values().iterator(); i.hasNext();)
      {
        String name = (String) i.next();

        if (name.equals(glyphName))
          return true;
      }
    }
    else
    {
      // Otherwise, if the glyph was encoded in some slot within the default encoding, and it was NOT mapped over by the differences array,
      // then simply query the usedGlyphs array to see whether that slot has actually been used
      if (usedGlyphs[code - 1])
        return true;
    }

    return false;
  }

  // Builds simple font(s) from the specified font and glyph IDs

  @Override
  public void buildFonts(Iterator<GlyphIDHolder> gidIterator, Font font, List<PDFFont> fontList)
    throws InvalidFontException, UnsupportedFontException, FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException
  {
    // Get the PDF font description
    PDFFontDescription pdfFontDescription = font.getPDFFontDescription();

    // Is the underlying font symbolic or non-symbolic?
    boolean symbolicFont = isSymbolicBase14(pdfFontDescription);

    // If we don't yet know whether or not the font is symbolic, then test it a little more...
    if ((symbolicFont == false) && pdfFontDescription.pdfFontIsTrueType())
    {
      // TrueType descriptions must be backed by a FontImpl holding an OpenTypeFont, or these casts
      // fail.
      OpenTypeFont openTypeFont = (OpenTypeFont)((FontImpl)font).getFontData();
      Cmap cmap = openTypeFont.cmap;

      // If the font contains a (1, 0) Mac cmap and does NOT contain a (3, 1) Windows cmap, then it's symbolic
      if ((cmap.getCmapSubtableIndex(1, 0) != -1) && (cmap.getCmapSubtableIndex(3, 1) == -1))
        symbolicFont = true;
    }

    // Get the appropriate encoding for this font
    CharSetEncoding encoding = getBase14Encoding(pdfFontDescription);

    // Create an array of 255 slots to track which character codes have been used
    final int nbValidCharCodes = 255;
    // Index i tracks code i + 1, so the usable codes run from 1 to 255.
    boolean[] usedGlyphs = new boolean[nbValidCharCodes];
    Arrays.fill(usedGlyphs, false);

    // Create a new differences array
    HashMap differences = new HashMap();

    // Create an array of widths
    int[] widths = new int[nbValidCharCodes];
    Arrays.fill(widths, 0);

    // Glyph count is the number of used glyphs
    int glyphCount = 0;
    // Only one reusable font is looked up. Once it fills, all further glyphs go into newly created
    // fonts.
    PDFFontSimple reusableFont;

    // Find a font to which to add more glyphs if we already have one
    if ((reusableFont = findReusableFont(fontList)) != null)
    {
      // Retrieve the list of glyphs that are already used by the font (along with their existing encodings)
      glyphCount = collectUsedGlyphs(reusableFont, differences, widths, usedGlyphs);

      // A font whose codes are all taken can hold no more glyphs
      if (glyphCount == nbValidCharCodes)
      {
        reusableFont = null;
        differences.clear();
        Arrays.fill(widths, 0);
        glyphCount = 0;
        Arrays.fill(usedGlyphs, false);
      }
    }

    // Process every specified glyph ID
    for (; gidIterator.hasNext();)
    {
      int gid = gidIterator.next().getGlyphID();

      String glyphName = pdfFontDescription.getGlyphName(gid);
      // The advance is truncated when stored, so 556.7 becomes 556.
      double glyphAdvance = pdfFontDescription.getAdvance(gid);

      // A glyph already shown by a font in fontList, or already placed in this batch, is not
      // encoded again.
      if (isGlyphUsed(fontList, glyphName, differences, usedGlyphs, encoding))
        continue;

      // Find the encoding vector's character code for this glyph (or -1 if this glyph is not found within the encoding vector)
      int charCode = encodeGlyphName(encoding, glyphName);

      // A glyph keeps its standard code when that slot is free. Otherwise it takes the lowest free
      // code and is named through the differences map; for example, a name missing from the
      // encoding goes to code 1 if code 1 is unused.
      if ((charCode == -1) || (usedGlyphs[charCode - 1]))
      {
        // Find an unused character code and put this glyph there via the differences array
        for (int i = 1; i <= nbValidCharCodes; ++i)
        {
          if (usedGlyphs[i - 1] == false)
          {
            // Copy this unique character/glyph into the differences array
            differences.put(new Integer(i), glyphName);

            // Mark this character code as used
            usedGlyphs[i - 1] = true;
            charCode = i;
            break;
          }
        }
      }
      else
      {
        // Mark this character code as used
        usedGlyphs[charCode - 1] = true;
      }

      // Add the glyph's advance to the set of widths
      widths[charCode - 1] = (int)glyphAdvance;
      // Increase the number of glyphs
      ++glyphCount;

      // Check to see if we've already filled up this font
      if (glyphCount == nbValidCharCodes)
      {
        // Font is already full, so we need to create a new simple font instance
        if (reusableFont == null)
        {
          // Create a new simple font instance for all of the unique fonts, encodings, and differences that we just found
          reusableFont = createSimpleFont(pdfFontDescription, symbolicFont ? null : encoding, differences, widths, PDFFontUtils.getFontHorizontalHeader(font));

          // Add the new simple font instance to the specified list
          fontList.add(reusableFont);
        }
        else
        {
          // Modify the current simple font to incorporate all of the unique differences that we just found
          applyEncodingDifferences(reusableFont, differences, widths);
        }

        // Stop reusing the current font
        reusableFont = null;

        // Reset differences array and widths
        differences.clear();
        // The flushed font is in fontList, either added above or already there, so isGlyphUsed
        // still finds its glyphs after these resets.
        Arrays.fill(widths, 0);

        // Zero-out the glyph count and character code array
        glyphCount = 0;
        Arrays.fill(usedGlyphs, false);
      }
    }

    // Create and populate a new simple font if necessary
    if (glyphCount > 0)
    {
      // glyphCount includes glyphs collected from the reused font, so a reused font has its Widths
      // and differences reapplied even when no new glyph was added. Symbolic fonts are created
      // with a null encoding, although their codes were still chosen from the Base14 or WinAnsi
      // encoding.
      if (reusableFont == null)
      {
        // Add a new font holding the remaining glyphs
        reusableFont = createSimpleFont(pdfFontDescription, symbolicFont ? null : encoding, differences, widths, PDFFontUtils.getFontHorizontalHeader(font));

        // Add the new simple font instance to the specified list
        fontList.add(reusableFont);
      }
      else
      {
        // Modify the current simple font's character set to incorporate all of the unique differences in this block
        applyEncodingDifferences(reusableFont, differences, widths);
      }
    }
  }

}
