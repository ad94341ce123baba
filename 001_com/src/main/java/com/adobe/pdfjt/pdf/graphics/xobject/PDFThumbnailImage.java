/*
 * Wraps a thumbnail image stream, which is an image XObject whose dictionary holds the width,
 * height, color space, bits per component and decode entries. newInstance creates the stream and
 * tags it with Type XObject and Subtype Image, while getInstance wraps an existing stream. Two
 * setters restrict what they accept: setColorSpace takes only gray, RGB or indexed spaces, and
 * setSubType takes only Image. The other accessors pass values straight to and from the stream
 * dictionary.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;

import java.util.ArrayList;
import java.util.List;

public class PDFThumbnailImage extends PDFXObject 
{
  /**
   * The constructor is protected rather than private, so subclasses can build on this wrapper.
   */
  protected PDFThumbnailImage (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super (obj);
  } 

  /**
   * Returns null for a null COS object. Otherwise it returns the cached wrapper for the stream, or
   * a new one.
   */
  public static PDFThumbnailImage getInstance (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (checkNullCosObject (obj) == null)
    {
      return null;
    }
    PDFThumbnailImage tmp = getCachedInstance(obj, PDFThumbnailImage.class);
    if (tmp == null)
    {
      tmp = new PDFThumbnailImage (obj);
    }
    return tmp;
  }

  public static PDFThumbnailImage newInstance (PDFDocument pdfDocument) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    CosStream streamObj = PDFCosObject.newCosStream(pdfDocument);
    PDFThumbnailImage stream = new PDFThumbnailImage (streamObj);
    // Type and Subtype are written right after the stream is created, so a new thumbnail is marked
    // as an image XObject before any other entry is set.
    stream.setDictionaryNameValue (ASName.k_Type, ASName.k_XObject);
    stream.setDictionaryNameValue (ASName.k_Subtype, ASName.k_Image);
    return stream;
  }

  public int getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryIntValue(ASName.k_Width);
  }

  public void setWidth(int width) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Width, width);
  }

  public int getHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryIntValue(ASName.k_Height);
  }

  public void setHeight(int height) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Height, height);
  }

  /**
   * Any other color space is ignored without an exception, and so is a null argument, because
   * instanceof is false for null. In those cases the existing ColorSpace entry is left unchanged.
   */
  public void setColorSpace (PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if ((colorSpace instanceof PDFColorSpaceDeviceGray) || 
        (colorSpace instanceof PDFColorSpaceDeviceRGB) || 
        (colorSpace instanceof PDFColorSpaceIndexed))
    {
      setDictionaryValue (ASName.k_ColorSpace, colorSpace);
    }
  }

  /**
   * PDFColorSpaceFactory chooses the concrete color space class from the raw stored object.
   */
  public PDFColorSpace getColorSpace () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryCosObjectValue (ASName.k_ColorSpace);
    return PDFColorSpaceFactory.getInstance (obj);
  }

  public void setBitsPerComponent(int bitsPerComponent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException	
  {
    setDictionaryIntValue (ASName.k_BitsPerComponent, bitsPerComponent);
  }

  public int getBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryIntValue (ASName.k_BitsPerComponent);
  }

  /**
   * Boxes each double into a list in the same order, so {0.0, 1.0} becomes [0.0, 1.0]. A null
   * array passes a null list through to setDictionaryArrayValue.
   */
  public void setDecode(double[] decode) throws PDFInvalidDocumentException,
                PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    List decodeAsList = null;
    if (decode != null)
    {
      decodeAsList = new ArrayList(decode.length);
      for (int i = 0; i < decode.length; i++)
      {
        decodeAsList.add(i, new Double(decode[i]));
      }
    }
    setDictionaryArrayValue(ASName.k_Decode, decodeAsList);
  }

  /**
   * Returns null when the stream has no Decode entry. Otherwise it converts the stored array into
   * doubles.
   */
  public double [] getDecode() throws PDFInvalidDocumentException,
                                      PDFIOException, PDFSecurityException
  {
    double [] decodeAsArray = null;
    ASName asName = ASName.k_Decode;
    if (dictionaryContains(asName) == true)
    {
      decodeAsArray = getDictionaryArrayValue(asName).getArrayDouble();
    }
    return decodeAsArray;
  }

  /**
   * Any subtype other than Image throws PDFInvalidParameterException and leaves the dictionary
   * unchanged. A null argument fails at the equals call.
   */
  public void setSubType(ASName subType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if (subType.equals(ASName.k_Image))
    {
      setDictionaryNameValue(ASName.k_Subtype, subType);
    }
    else
    {
      throw new PDFInvalidParameterException(
        "If a Subtype entry is specified, its value shall be Image.");
    }
  }
}
