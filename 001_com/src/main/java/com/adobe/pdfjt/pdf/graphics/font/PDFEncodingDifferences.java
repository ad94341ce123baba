/*
 * Keeps an encoding Differences array and a code-to-glyph-name map in step, and answers lookups
 * from the map. The map is parsed from the array once, when the wrapper is constructed; after
 * that, lookups never reread the array. newInstance and addDifference write each pair to both
 * places. updateDifferences rebuilds the array from the map after changes made through the map
 * views. toUnicode turns a code into characters through the glyph list, and falls back to parsing
 * numeric names and n-prefixed hex names.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PDFEncodingDifferences extends PDFCosObject
{
  /**
   * Filled by buildMap. Field initializers run after super(cosObject) returns, so the wrapped
   * array is already available. The LinkedHashMap keeps insertion order, which updateDifferences
   * uses as the array order.
   */
  private final Map<Integer, ASName> glyphsByCode = buildMap();

  private PDFEncodingDifferences(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  public static PDFEncodingDifferences getInstance(final CosObject cosObject)
      throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null)
      return null;

    PDFEncodingDifferences encodingDiffs = PDFCosObject.getCachedInstance(
        cosObject, PDFEncodingDifferences.class);

    if (encodingDiffs == null)
      encodingDiffs = new PDFEncodingDifferences(cosObject);

    return encodingDiffs;
  }

  /**
   * The constructor parses the new empty array into an empty map, which this loop then fills. Each
   * entry is written as its own code followed by its name, in the iteration order of
   * glyphNamesByCode. For example, {65=A, 97=a} gives [65 /A 97 /a].
   */
  public static PDFEncodingDifferences newInstance(final PDFDocument pdfDocument,
      final Map<Integer, String> glyphNamesByCode) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    final CosArray cosDiffs = PDFCosObject.newCosArray(pdfDocument);
    final PDFEncodingDifferences diffs = new PDFEncodingDifferences(cosDiffs);

    for (Map.Entry<Integer, String> entry : glyphNamesByCode.entrySet())
    {
      Integer code = entry.getKey();
      ASName glyphName = ASName.create(entry.getValue());
      diffs.getCosArray().addInt(code);
      diffs.getCosArray().addName(glyphName);
      diffs.glyphsByCode.put(code, glyphName);
    }
    return diffs;
  }

  /**
   * Clears the array and writes one code-name pair per map entry, so consecutive codes are no
   * longer grouped into runs. This is needed after edits made through entrySet, which change only
   * the map.
   */
  public void updateDifferences() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.getCosArray().clear();
    for (Map.Entry<Integer, ASName> entry : glyphsByCode.entrySet())
    {
      this.getCosArray().addInt(entry.getKey());
      this.getCosArray().addName(entry.getValue());
    }
  }

  /**
   * A code that is already present gets its map entry replaced, while its old array pair stays. A
   * later buildMap reads the last pair for that code, so the array and map still agree on the
   * name.
   */
  public void addDifference(final Integer code, final ASName glyphName)
      throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    this.getCosArray().addInt(code);
    this.getCosArray().addName(glyphName);
    glyphsByCode.put(code, glyphName);
  }

  /**
   * Live view of the map. setValue on an entry changes the map, but not the array until
   * updateDifferences runs.
   */
  public Set<Map.Entry<Integer, ASName>> entrySet()
  {
    return glyphsByCode.entrySet();
  }

  public Set keySet()
  {
    return glyphsByCode.keySet();
  }

  public boolean contains(int code)
  {
    return glyphsByCode.containsKey(code) ? true : false;
  }

  public boolean contains(ASName glyphName)
  {
    return glyphsByCode.containsValue(glyphName) ? true : false;
  }

  public ASName toGlyphName(int code)
  {
    return glyphsByCode.get(code);
  }

  /**
   * Returns U+FFFD for an unmapped code. A name the glyph list cannot resolve is then parsed as a
   * decimal code or as an n-prefixed hex string.
   */
  public char[] toUnicode(int code)
  {
    ASName glyphName = this.toGlyphName(code);

    if (glyphName == null)
      return new char[] { '\ufffd' };

    char[] unicodeChars = AdobeGlyphList.get().toUnicode(glyphName);

    if (unicodeChars[0] != '\ufffd')
      return unicodeChars;

    try
    {
      final String glyphNameStr = glyphName.asString();

      // Integer.decode reads a leading 0 as octal, so "65" yields 'A' but "010" yields 8. For
      // values above 0xFFFF, the char cast keeps only the low 16 bits.
      if (glyphNameStr.matches("[0-9]+"))
      {
        final Integer charInt = Integer.decode(glyphNameStr);
        final char[] c =
        { (char) charInt.intValue() };
        return c;
      }

      // Splits the text after 'n' into two-digit hex pairs, each giving one char. For example,
      // "n4142" has a tail of length 4, giving (4 + 1) / 2 = 2 pairs, which decode to 'A' and 'B'.
      // An odd-length tail leaves one digit for the last char, and a bare "n" yields an empty
      // array.
      if ((glyphNameStr.length() > 0) && (glyphNameStr.charAt(0) == 'n'))
      {
        final String glyphNameStrTail = glyphNameStr.substring(1);
        final int unicode_array_size = (glyphNameStrTail.length() + 1) / 2;
        final char[] c = new char[unicode_array_size];
        int currChar = 0;
        Integer charInt = null;
        /*
         * pairIndex is the position in the string. Each char in the string takes 2 positions.
         */
        for (int pairIndex = 0; pairIndex < unicode_array_size; pairIndex++)
        {
          String substring = null;

          if (pairIndex == unicode_array_size - 1)
          {
            substring = glyphNameStrTail.substring(pairIndex * 2);
          }
          else
          {
            substring = glyphNameStrTail.substring(pairIndex * 2, (pairIndex * 2) + 2);
          }

          charInt = Integer.decode("0x" + substring);
          c[currChar++] = (char) charInt.intValue();
        }
        return c;
      }
    }
    catch (final NumberFormatException e)
    {
      /*
       * An unparsable glyph name falls back to the replacement character.
       */
    }
    // Reached when parsing failed or the name matched neither form; the returned array is the
    // glyph list result, whose first char is U+FFFD.
    return unicodeChars; // Here we return the char for DUMMY
  }

  /**
   * Scans the map in insertion order and returns the first code whose entry holds the given name.
   * Returns 0 when none does; the contains check skips the scan for unknown names.
   */
  public int fromGlyphName(ASName glyphName)
  {
    if (this.contains(glyphName))
    {
      for (Map.Entry<Integer, ASName> entry : this.glyphsByCode.entrySet())
      {
        if (entry.getValue() == glyphName)
        {
          return entry.getKey();
        }
      }
    }
    return 0; /* 0 when the glyph name is not found. */
  }

  /**
   * Reads the array left to right. A number sets the current code, and each name after it takes
   * that code, after which the code goes up by one. For example, [24 /a /b 40 /c] gives 24=a,
   * 25=b, 40=c. Names before any number start at code 0, other item types are skipped, and a
   * repeated code keeps the last name.
   */
  private Map<Integer, ASName> buildMap()
  {
    final CosArray cosArray = this.getCosArray();
    final int NUMBER_OF_GROUPS = cosArray.size();

    if (NUMBER_OF_GROUPS == 0)
      return new LinkedHashMap<Integer, ASName>();

    final Map<Integer, ASName> dictionary = new LinkedHashMap<Integer, ASName>(NUMBER_OF_GROUPS - 1);
    int currentCode = 0;

    for (final Iterator iterator = cosArray.iterator(); iterator.hasNext();)
    {
      final CosObject item = (CosObject) iterator.next();
      if (item instanceof CosNumeric)
      {
        currentCode = ((CosNumeric) item).intValue();
      }
      else if (item instanceof CosName)
      {
        dictionary.put(currentCode++, ((CosName) item).nameValue());
      }
    }

    return dictionary;
  }
}
