package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;

/**
 * Representation of a PDF object that defines a thumbnail image.
 *
 *
 */

public class PDFThumb extends PDFCosStream
{


  /*======================= Construction =======================*/
  private PDFThumb(CosObject objCos)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The constructor is private; use newInstance to create a stream or getInstance to wrap an
    // existing one.
    super(objCos);
  }

  /**
   * Creates a new instance of PDFThumb of the specified
   * image dimensions and colorspace.
   * @param doc
   *        The PDFDocument.
   * @param bpc
   *        The bits per component.
   * @param cs
   *        The colorspace of the thumb.
   * @param width
   *        The width.
   * @param height
   *        The height.
   * @throws PDFInvalidDocumentException If there is a problem with the PDF document
 *         including encryption errors, syntax errors, or file structure errors.
   * @throws PDFIOException Wrapper for an IOException that can occur when reading the
 *         contents of a PDF.
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public static PDFThumb newInstance(PDFDocument doc, int bpc, ASName cs,
      int width, int height)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // The color space is checked before any stream is created, so a rejected call creates nothing
    // in doc.
    if (cs == null) {
      throw new PDFInvalidParameterException("ColorSpace is required when creating newInstance of PDFThumb.");
    }
    final CosStream objCos = PDFCosObject.newCosStream(doc);
    final PDFThumb instance = new PDFThumb(objCos);
    // bpc, width and height are stored as passed, with no range check here. Zero or negative
    // values go into the dictionary unchanged.
    instance.setBitsPerComponent(bpc);
    instance.setColorSpace(cs);
    instance.setWidth(width);
    instance.setHeight(height);
    return instance;
  }

  /**
   *  Returns an existing instance or creates a new instance wrapper of
   *  the specified CosObject if the CosObject is a PDFThumb.
   * @param objCos
   *        The instance's CosObject.
   * @return An instance wrapper.
   * @throws PDFIOException Wrapper for an IOException that can occur when reading the
 *         contents of a PDF.
   * @throws PDFInvalidDocumentException If there is a problem with the PDF document
   *         including encryption errors, syntax errors, or file structure errors.
   * @throws PDFSecurityException
   */
  public static PDFThumb getInstance(final CosObject objCos)
    throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null input, or one that checkNullCosObject turns into null, gives null instead of a
    // wrapper.
    if (PDFCosObject.checkNullCosObject(objCos) == null) return null;

    // A wrapper already cached for this stream is reused; a new one is built only when the cache
    // has none.
    PDFThumb instance = PDFCosObject.getCachedInstance(objCos, PDFThumb.class);

    if (instance == null)
      {
        instance = new PDFThumb(objCos);
      }

    return instance;
  }


  /**
   * Returns the Width entry of this Thumb.
   * @return the Width
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int getWidth()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Use requireWidth when a missing Width must be reported as a document error.
    return getDictionaryIntValue(ASName.k_Width);
  }

  /**
   * Sets the Width entry of this Thumb.
   * @param width Width value to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setWidth(int width)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryIntValue(ASName.k_Width, width);
  }

  /**
   * Returns the Width entry of this Thumb.
   * @return the Width
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int requireWidth()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A missing Width throws PDFInvalidDocumentException. The cast below expects a numeric value;
    // any other type raises ClassCastException rather than the document exception.
    final CosObject value = getDictionaryCosObjectValue(ASName.k_Width);

    if (value == null)
    {
      throw new PDFInvalidDocumentException("Unable to get Width.");
    }

    return ((CosNumeric)value).intValue();
  }

  /**
   * Checks whether Width entry is present.
   * @return true if the "Width" entry is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasWidth()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Width);
  }



  /**
   * Returns the Interpolate entry of this Thumb.
   * @return the Interpolate
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean getInterpolate()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return getDictionaryBooleanValue(ASName.k_Interpolate);
  }

  /**
   * Sets the Interpolate entry of this Thumb.
   * @param interpolate Interpolate value to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setInterpolate(boolean interpolate)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryBooleanValue(ASName.k_Interpolate, Boolean.valueOf(interpolate));
  }

  /**
   * Checks whether Interpolate entry is present.
   * @return true if the "Interpolate" entry is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasInterpolate()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Interpolate);
  }


  /**
   * Returns the Height entry of this PDFThumb.
   * @return the Height
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int getHeight()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return getDictionaryIntValue(ASName.k_Height);
  }

  /**
   * Sets the Height entry of this PDFThumb.
   * @param height Height to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setHeight(int height)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryIntValue(ASName.k_Height, height);
  }

  /**
   * Returns the Height entry of this PDFThumb.
   * @return the Height
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int requireHeight()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject value = getDictionaryCosObjectValue(ASName.k_Height);

    // instanceof is also false for null, so a missing Height and a non-numeric Height both end in
    // the same PDFInvalidDocumentException.
    if (value instanceof CosNumeric)
    {
      return ((CosNumeric)value).intValue();
    }
    else
    {
      throw new PDFInvalidDocumentException("Unable to get Height.");
    }
  }

  /**
   * Checks if the Height entry is present.
   * @return true if "Height" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasHeight()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Height);
  }

  /**
   *  Returns the Decode entry of this PDFThumb.
   * @return the array Decode
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public CosArray getDecode()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return getDictionaryArrayValue(ASName.k_Decode);
  }

  /**
   * Sets the Decode entry of this PDFThumb.
   * @param array Decode array to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setDecode(CosArray array)
      throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryValue(ASName.k_Decode, array);
  }

  /**
   * Checks if the Decode entry is present.
   * @return true if "Decode" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasDecode()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Decode);
  }

  /**
   * Returns the BitsPerComponent entry of this PDFThumb.
   * @return the bits per component
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int getBitsPerComponent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return getDictionaryIntValue(ASName.k_BitsPerComponent);
  }

  /**
   * Sets the BitsPerComponent entry of this PDFThumb.
   * @param bitsPerComponent BitsPerComponent.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setBitsPerComponent(int bitsPerComponent)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryIntValue(ASName.k_BitsPerComponent, bitsPerComponent);
  }

  /**
   * Returns the BitsPerComponent entry of this PDFThumb.
   * @return the  bits per component
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int requireBitsPerComponent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryIntValue(ASName.k_BitsPerComponent);
  }

  /**
   * Checks if the BitsPerComponent entry is present.
   * @return true if "BitsPerComponent" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasBitsPerComponent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_BitsPerComponent);
  }

  /**
   * Returns the ColorSpace entry of this PDFThumb.
   * @return the color space as ASName
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName getColorSpaceAsName()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // The two setColorSpace overloads write the same ColorSpace key, one as a name and one as an
    // array, so whichever runs last decides the stored form. Use getColorSpaceAsArray for the
    // array form.
    return getDictionaryNameValue(ASName.k_ColorSpace);
  }

  /**
   * Sets the ColorSpace entry of this PDFThumb.
   * @param colorspace ColorSpace to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setColorSpace(ASName colorspace)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Null is rejected rather than treated as removal, because ColorSpace is kept as a required
    // entry. Neither setter can delete it.
    if (colorspace == null) {
      throw new PDFInvalidParameterException("ColorSpace is a required key therefore cannot be removed.");
    }
    setDictionaryNameValue(ASName.k_ColorSpace, colorspace);
  }

  /**
   * Returns the ColorSpace entry of this PDFThumb.
   * @return the color space as array
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFColorSpace getColorSpaceAsArray()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // The factory receives whatever object is stored under ColorSpace, whether it was written as a
    // name or as an array.
    PDFColorSpace cs = PDFColorSpaceFactory.getInstance(getDictionaryCosObjectValue(ASName.k_ColorSpace));
    return cs;
  }

  /**
   * Sets the ColorSpace entry of this PDFThumb.
   * @param colorspace ColorSpace to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setColorSpace(PDFColorSpace colorspace)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Null is rejected for the same reason as in the name overload: the required ColorSpace entry
    // can't be removed.
    if (colorspace == null) {
      throw new PDFInvalidParameterException("ColorSpace is a required key therefore cannot be removed.");
    }
    // Stores the color space's array form, replacing any name previously set under ColorSpace.
    setDictionaryArrayValue(ASName.k_ColorSpace, colorspace.getCosArray());
  }

  /**
   * Checks if the ColorSpace entry is present.
   * @return true if "ColorSpace" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasColorSpace()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_ColorSpace);
  }


}
