/*
 * Wraps a border style dictionary with a width under W, a style name under S and a dash array
 * under D, and maps the style name to the nested Style enum. newInstance always writes Type as
 * Border and the width, and adds S and D only when they are given. When W is absent the width
 * reads as 1.0. The style reads as null when S is absent or holds a name that no constant matches.
 * Dash values can be set from two number strings or from a list, and a null list removes them.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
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
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;

public class PDFBorderStyle extends PDFCosDictionary
{
  /**
   * Each constant carries the single-letter name stored under S, and findByName maps a name back
   * to its constant.
   */
  public static enum Style
  {
    Solid(ASName.k_S),  Dashed(ASName.k_D),  Beveled(ASName.k_B),  Inset(
      ASName.k_I),  Underline(ASName.k_U);
    
    private final ASName value;
    
    private Style(ASName value) { this.value = value; }
    



    public ASName getValue() { return value; }
    
    /**
     * Renders the stored name through asString(true) rather than the constant's Java name.
     */
    public String toString()
    {
      return this.value.asString(true);
    }
    

    /**
     * Builds a name from the string and looks it up. Returns null when no constant matches.
     */
    public static Style getInstance(String style)
    {
      return findByName(ASName.create(style));
    }
    
    /**
     * Checks the five constants one by one with equals. A null name or an unmatched name yields
     * null.
     */
    private static final Style findByName(ASName name)
    {
      if (name != null) {
        if (name.equals(Solid.getValue())) {
          return Solid;
        }
        if (name.equals(Dashed.getValue())) {
          return Dashed;
        }
        if (name.equals(Beveled.getValue())) {
          return Beveled;
        }
        if (name.equals(Inset.getValue())) {
          return Inset;
        }
        if (name.equals(Underline.getValue())) {
          return Underline;
        }
      }
      return null;
    }
  }
  
  /**
   * Private, so instances come only from getInstance or newInstance.
   */
  private PDFBorderStyle(CosObject dictCosObj)
    throws PDFInvalidDocumentException
  {
    super(dictCosObj);
  }
  
  /**
   * Returns null for a null COS object. Otherwise it reuses a cached wrapper for the same
   * dictionary, or creates one.
   */
  public static PDFBorderStyle getInstance(CosObject dictCosObj)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(dictCosObj) == null) {
      return null;
    }
    PDFBorderStyle retval = PDFCosObject.getCachedInstance(dictCosObj, PDFBorderStyle.class);
    if (retval == null) {
      retval = new PDFBorderStyle(dictCosObj);
    }
    return retval;
  }
  

  /**
   * Type and W are written every time. Style and dash are skipped when null, and the dictionary
   * then has no S or D key.
   */
  public static PDFBorderStyle newInstance(PDFDocument pdfDoc, double width, Style style, long[] dash)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFBorderStyle result = newInstance(pdfDoc);
    result.setDictionaryNameValue(ASName.k_Type, ASName.k_Border);
    result.setDictionaryDoubleValue(ASName.k_W, width);
    if (style != null) {
      result.setDictionaryNameValue(ASName.k_S, style.getValue());
    }
    if (dash != null) {
      result.setDictionaryArrayValue(ASName.k_D, dash);
    }
    return result;
  }
  

  /**
   * Package-private. Returns a dictionary with no keys, so the getters report their defaults.
   */
  static PDFBorderStyle newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dc = PDFCosObject.newCosDictionary(pdfDoc);
    return new PDFBorderStyle(dc);
  }

  /**
   * An absent W reads as 1.0. For example, a dictionary holding only Type gives a width of 1.0.
   */
  public double getWidth()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    Number value = getDictionaryNumericValue(ASName.k_W);
    if (value == null) {
      return 1.0D;
    }
    return value.doubleValue();
  }
  

  public void setWidth(String value)
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_W, value);
  }
  

  public boolean hasWidth()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_W);
  }
  

  /**
   * Returns null both when S is missing and when it holds an unrecognized name. hasStyle tells the
   * two cases apart.
   */
  public Style getStyle()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    ASName value = getDictionaryNameValue(ASName.k_S);
    return Style.findByName(value);
  }
  

  /**
   * Stores the constant's name. For example, Dashed writes its D name under S.
   */
  public void setStyle(Style style)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_S, style.value);
  }
  

  public boolean hasStyle()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_S);
  }
  

  /**
   * Reads D as a COS array and converts each element to a double.
   */
  public double[] getDash()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return ((CosArray)getDictionaryCosObjectValue(ASName.k_D)).getArrayDouble();
  }
  
  /**
   * Both strings are parsed by PDFUtil.parseNumbers into a list, which is then passed to the list
   * overload.
   */
  public void setDash(String lineLength, String gapLength)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDash(PDFUtil.parseNumbers(lineLength, gapLength));
  }
  

  /**
   * A null list removes D entirely instead of storing an empty array.
   */
  public void setDash(ArrayList values)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (values == null) {
      removeValue(ASName.k_D);
    } else {
      setDictionaryArrayValue(ASName.k_D, values);
    }
  }
  
  public boolean hasDash() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_D);
  }
}
