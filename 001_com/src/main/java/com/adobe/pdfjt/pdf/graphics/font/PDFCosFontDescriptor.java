/*
 * Wraps a font descriptor dictionary and gives typed package access to its metric, style and
 * embedded-font entries. Some reads return a default when the key is absent: 400 for the weight,
 * and 0 for ascent, descent, leading, cap height, x-height, stem width and missing width. Other
 * reads take the value directly, with no presence check. Setters write straight into the
 * underlying dictionary. Instances come from getInstance, which reuses cached wrappers, or from
 * newInstance, which builds a new empty dictionary in the given document.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

public class PDFCosFontDescriptor extends PDFCosDictionary
{
  private PDFCosFontDescriptor(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Returns null when checkNullCosObject yields null. Otherwise it returns the cached wrapper for
   * this object, or a new wrapper when none is cached.
   */
  public static PDFCosFontDescriptor getInstance(final CosObject cosObject)
      throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null)
      return null;

    PDFCosFontDescriptor cosFontDescriptor = PDFCosObject.getCachedInstance(
        cosObject, PDFCosFontDescriptor.class);

    if (cosFontDescriptor == null)
      cosFontDescriptor = new PDFCosFontDescriptor(cosObject);

    return cosFontDescriptor;
  }

  /**
   * Creates a fresh dictionary in pdfDocument and wraps it directly, without the cache lookup. The
   * descriptor starts with no keys, so getters that have no default rely on the matching setters
   * having been called first.
   */
  public static PDFCosFontDescriptor newInstance(final PDFDocument pdfDocument)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary cosDict = PDFCosObject.newCosDictionary(pdfDocument);
    return new PDFCosFontDescriptor(cosDict);
  }

  ASName getFontName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.getDictionaryNameValue(ASName.k_FontName);
  }

  void setFontName(final ASName name) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryNameValue(ASName.k_FontName, name);
  }

  void setType(final ASName type) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    this.setDictionaryNameValue(ASName.k_Type, type);
  }

  ASString getFontFamily() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.getDictionaryStringValue(ASName.k_FontFamily);
  }

  /**
   * Returns null when FontStretch is absent. A name that PDFFontStretch rejects is reported as an
   * invalid document, because the bad value comes from the file and not from the caller.
   */
  PDFFontStretch getFontStretch() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    final ASName fontStretchName = this.getDictionaryNameValue(ASName.k_FontStretch);

    if (fontStretchName == null)
      return null;

    try
    {
      return PDFFontStretch.newInstance(fontStretchName);
    }
    catch (final PDFInvalidParameterException invParmEx)
    {
      throw new PDFInvalidDocumentException("Invalid value for font stretch.", invParmEx);
    }
  }

  /**
   * FontWeight defaults to 400 when the key is missing. A present value is returned as stored,
   * with no range check.
   */
  int getFontWeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    final int defaultValue = 400;

    if (this.containsKey(ASName.k_FontWeight))
    {
      return getDictionaryIntValue(ASName.k_FontWeight);
    }
    return defaultValue;
  }

  /**
   * Flags and ItalicAngle are read without the containsKey check used by the metric getters, so an
   * absent key is left to getDictionaryIntValue and getDictionaryDoubleValue to handle.
   */
  int getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.getDictionaryIntValue(ASName.k_Flags);
  }

  void setFlags(final int flags) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryIntValue(ASName.k_Flags, flags);
  }

  /**
   * Wraps whatever object FontBBox holds as a rectangle. setFontBBox needs a non-null rectangle,
   * since it calls getCosObject on it.
   */
  PDFRectangle getFontBBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFRectangle.getInstance(getDictionaryValue(ASName.k_FontBBox));
  }

  void setFontBBox(final PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryValue(ASName.k_FontBBox, rect.getCosObject());
  }

  double getItalicAngle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_ItalicAngle);
  }

  void setItalicAngle(final double italicAngle) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_ItalicAngle, italicAngle);
  }

  /**
   * The has methods tell an absent Ascent apart from a stored 0. getAscent cannot make that
   * distinction, because it returns 0 in both cases.
   */
  boolean hasAscent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.containsKey(ASName.k_Ascent);
  }

  public double getAscent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (hasAscent())
      return getDictionaryDoubleValue(ASName.k_Ascent);
    return 0;
  }

  void setAscent(final double ascent) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_Ascent, ascent);
  }

  boolean hasDescent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.containsKey(ASName.k_Descent);
  }

  public double getDescent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (hasDescent())
      return getDictionaryDoubleValue(ASName.k_Descent);
    return 0;
  }

  void setDescent(final double descent) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_Descent, descent);
  }

  /**
   * Leading and XHeight have no has method, so a result of 0 does not show whether the key exists.
   */
  double getLeading() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (this.containsKey(ASName.k_Leading))
    {
      return getDictionaryDoubleValue(ASName.k_Leading);
    }
    return 0;
  }

  boolean hasCapHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.containsKey(ASName.k_CapHeight);
  }

  public double getCapHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (hasCapHeight())
      return getDictionaryDoubleValue(ASName.k_CapHeight);
    return 0;
  }

  void setCapHeight(final double capHeight) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_CapHeight, capHeight);
  }

  double getXHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (this.containsKey(ASName.k_XHeight))
    {
      return getDictionaryDoubleValue(ASName.k_XHeight);
    }
    return 0;
  }

  void setXHeight(final double xHeight) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_XHeight, xHeight);
  }

  boolean hasStemV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.containsKey(ASName.k_StemV);
  }

  double getStemV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (hasStemV())
      return getDictionaryDoubleValue(ASName.k_StemV);
    return 0;
  }

  void setStemV(final double stemV) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryDoubleValue(ASName.k_StemV, stemV);
  }

  /**
   * MissingWidth defaults to 0 when absent.
   */
  public double getMissingWidth() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    if (this.containsKey(ASName.k_MissingWidth))
    {
      return getDictionaryDoubleValue(ASName.k_MissingWidth);
    }
    return 0;
  }

  /**
   * Checks the raw dictionary for any of the three embedded-font keys, so this is true even when
   * only FontFile2 or FontFile3 is present. getFontFile reads only FontFile, so callers need
   * getFontFile2 or getFontFile3 for those cases.
   */
  boolean hasFontFile()
  {
    return getCosDictionary().containsKey(ASName.k_FontFile)
        || getCosDictionary().containsKey(ASName.k_FontFile2)
        || getCosDictionary().containsKey(ASName.k_FontFile3);
  }

  /**
   * Returns null when FontFile has no value, without calling PDFFontFile.getInstance.
   */
  PDFFontFile getFontFile() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject cosObj = getDictionaryValue(ASName.k_FontFile);

    if (cosObj != null)
    {
      return PDFFontFile.getInstance(cosObj);
    }
    return null;
  }

  /**
   * Each font file setter writes its own key only and does not remove the others, so a descriptor
   * can hold more than one font file entry.
   */
  void setFontFile(final PDFFontFile fontFile) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryValue(ASName.k_FontFile, fontFile);
  }

  /**
   * Unlike getFontFile, this has no null check. The result for an absent key comes from
   * PDFFontFile.getInstance.
   */
  PDFFontFile getFontFile2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFFontFile.getInstance(getDictionaryValue(ASName.k_FontFile2));
  }

  void setFontFile2(final PDFFontFile fontFile2) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryValue(ASName.k_FontFile2, fontFile2);
  }

  PDFFontFile getFontFile3() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFFontFile.getInstance(getDictionaryValue(ASName.k_FontFile3));
  }

  void setFontFile3(final PDFFontFile fontFile3) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    this.setDictionaryValue(ASName.k_FontFile3, fontFile3);
  }

  /**
   * Returns Lang as a name, not as a string.
   */
  public ASName getLang() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.getDictionaryNameValue(ASName.k_Lang);
  }
}
