/*
 * Wraps an alternate-image dictionary, which pairs an image XObject under its Image entry with a
 * DefaultForPrinting flag. newInstance creates the dictionary in a document and stores the given
 * image at once, while getInstance wraps an existing dictionary through the cache. The print flag
 * is only ever written as an explicit true or false.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFXObjectAltImage extends PDFCosDictionary
{
  private PDFXObjectAltImage (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super (obj);
  } 

  /**
   * Returns null for a null COS object. Otherwise it returns the cached wrapper for the object, or
   * a new one.
   */
  public static PDFXObjectAltImage getInstance (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (checkNullCosObject (obj) == null)
    {
      return null;
    }
    PDFXObjectAltImage tmp = getCachedInstance (obj, PDFXObjectAltImage.class);
    if (tmp == null)
    {
      tmp = new PDFXObjectAltImage (obj);
    }
    return tmp;
  }

  /**
   * Unlike the other classes in this package, newInstance goes through getInstance rather than the
   * constructor, so a wrapper already cached for the new dictionary would be reused.
   */
  public static PDFXObjectAltImage newInstance (PDFXObjectImage image, PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dictionaryObj = PDFCosObject.newCosDictionary(pdfDocument);
    PDFXObjectAltImage dictionary = PDFXObjectAltImage.getInstance(dictionaryObj);
    dictionary.setImage(image);
    return  dictionary;
  }

  /**
   * Returns null without calling the image factory when the Image entry is absent.
   */
  public PDFXObjectImage getImage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFXObjectImage image = null;
    CosObject obj = getDictionaryCosObjectValue (ASName.k_Image);
    if (obj != null)
    {
      image = PDFXObjectImage.getInstance(obj);
    }
    return image;
  }

  public void setImage(PDFXObjectImage image) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_Image, image);
  }

  public void setAsDefaultForPrinting() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_DefaultForPrinting, true);
  }

  /**
   * Writes false instead of removing the entry, so the DefaultForPrinting key stays in the
   * dictionary.
   */
  public void removeAsDefaultForPrinting() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_DefaultForPrinting, false);
  }
}
