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

public class PDFGroupAttributes extends PDFCosDictionary
{
  private PDFGroupAttributes (CosObject obj) throws PDFInvalidDocumentException
  {
    super (obj);
  } 

  /**
   * Returns null for a null COS object. Otherwise it returns the wrapper already cached for that
   * object, or builds a new one if none is cached.
   */
  public static PDFGroupAttributes getInstance (CosObject obj) throws PDFInvalidDocumentException
  {
    if (checkNullCosObject (obj) == null)
    {
      return null;
    }
    PDFGroupAttributes tmp = getCachedInstance (obj, PDFGroupAttributes.class);
    if (tmp == null)
    {
      tmp = new PDFGroupAttributes (obj);
    }
    return tmp;
  }

  public static PDFGroupAttributes newInstance
        (PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dictionaryObj = PDFCosObject.newCosDictionary(pdfDocument);
    PDFGroupAttributes dictionary = new PDFGroupAttributes(dictionaryObj);
    return dictionary;
  }

  public ASName getSubType () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue (ASName.k_S);
  }

  public void setSubType (ASName value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_S, value);
  }

  public void setKnockout(boolean bKnockout) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_K, (bKnockout == true));
  }

  /**
   * If there is no K entry, the result stays false. For example, a dictionary holding only S and
   * CS reports no knockout.
   */
  public boolean getKnockout () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    boolean bKnockout = false;
    CosObject tmpObj = getDictionaryValue(ASName.k_K);
    if (tmpObj != null)
    {
      bKnockout = tmpObj.booleanValue();
    }
    return bKnockout;
  }

  public boolean getIsolated () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException	
  {
    boolean bIsolated = false;
    CosObject tmpObj = getDictionaryValue(ASName.k_I);
    if (tmpObj != null)
    {
      bIsolated = tmpObj.booleanValue();
    }
    return bIsolated;
  }

  public void setIsolated(boolean bIsolated) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_I, (bIsolated == true));
  }

  /**
   * The color space is stored only as a name, so this setter cannot write an array-form color
   * space.
   */
  public void setColorSpace (ASName value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_CS, value);
  }

  public ASName getColorSpace () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue (ASName.k_CS);
  }
}
