/*
 * Wraps a border effect dictionary that holds a style name under S and an intensity number under
 * I. When a key is absent the getters return defaults, intensity 0.0 and the name k_S for style,
 * so only the has methods tell a stored value from a default. The public newInstance creates an
 * empty dictionary through the package-private overload and then writes both keys.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFBorderEffects extends PDFCosDictionary
{
  /**
   * Private, so instances come only from getInstance or newInstance.
   */
  private PDFBorderEffects(CosObject dictCosObj)
    throws PDFInvalidDocumentException
  {
    super(dictCosObj);
  }
  
  /**
   * Returns null for a null COS object. Otherwise it reuses a cached wrapper for the same
   * dictionary, or creates one.
   */
  public static PDFBorderEffects getInstance(CosObject dictCosObj)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(dictCosObj) == null) {
      return null;
    }
    PDFBorderEffects retval = PDFCosObject.getCachedInstance(dictCosObj, PDFBorderEffects.class);
    if (retval == null) {
      retval = new PDFBorderEffects(dictCosObj);
    }
    return retval;
  }
  

  public static PDFBorderEffects newInstance(PDFDocument pdfDoc, ASName style, double intensity)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFBorderEffects result = newInstance(pdfDoc);
    result.setDictionaryNameValue(ASName.k_S, style);
    result.setDictionaryDoubleValue(ASName.k_I, intensity);
    return result;
  }
  

  /**
   * Package-private. Returns a dictionary with no keys, so the getters report their defaults until
   * values are set.
   */
  static PDFBorderEffects newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dc = PDFCosObject.newCosDictionary(pdfDoc);
    return new PDFBorderEffects(dc);
  }
  

  public double getIntensity()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    Number value = getDictionaryNumericValue(ASName.k_I);
    if (value != null) {
      return value.doubleValue();
    }
    return 0.0D;
  }
  

  /**
   * Example: a stored intensity of 2 comes back as "2.0", and an absent one as "0.0".
   */
  public String getIntensityAsString()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return Double.toString(getIntensity());
  }
  

  /**
   * The string is converted to a number by the base class setter. That conversion path is why this
   * method declares PDFInvalidParameterException.
   */
  public void setIntensity(String value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryDoubleValue(ASName.k_I, value);
  }
  

  public boolean hasIntensity()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_I);
  }
  


  /**
   * When S is missing, the name k_S itself is returned as the default style.
   */
  public ASName getStyle()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    ASName value = getDictionaryNameValue(ASName.k_S);
    if (value != null) {
      return value;
    }
    return ASName.k_S;
  }
  

  public void setStyle(ASName style)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_S, style);
  }
  

  public boolean hasStyle()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_S);
  }
}
