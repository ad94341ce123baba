/*
 * Base type for external data dictionaries, and the factory that picks a concrete class by
 * subtype. Both factories map the four known subtype names to class names that
 * PDFMultimediaUtil.createPDFMultimediaObject instantiates. One factory builds a new object in a
 * document, and the other wraps an existing COS object. newInstance also stamps Type as ExData and
 * returns null for any other subtype. getInstance instead falls back to PDFExDataUnknown when
 * Subtype is missing or not recognized.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public abstract class PDFExData extends PDFCosDictionary
{
  /**
   * These are the subtype names that both factories recognize.
   */
  public static final ASName k_Markup3D = ASName.create("Markup3D");
  public static final ASName k_3DM = ASName.create("3DM");
  public static final ASName k_MarkupGeo = ASName.create("MarkupGeo");
  public static final ASName k_RichMedia = ASName.create("RichMedia");
  

  protected PDFExData(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    super(cosObject);
  }
  
  /**
   * Shared by newInstance, so every object it creates gets the same Type value.
   */
  private static void setExDataType(PDFCosDictionary dict)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    dict.setDictionaryNameValue(ASName.k_Type, ASName.k_ExData);
  }
  

  /**
   * The subtype is matched with equals. A null or unmatched subtype returns null and nothing is
   * written.
   */
  public static PDFCosDictionary newInstance(PDFDocument doc, ASName exDataSubtype)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFCosDictionary result = null;
    if (k_Markup3D.equals(exDataSubtype)) {
      result = PDFMultimediaUtil.createPDFMultimediaObject("PDF3DExDataMarkup3D", doc);
    }
    else if (k_3DM.equals(exDataSubtype)) {
      result = PDFMultimediaUtil.createPDFMultimediaObject("PDF3DExData3DM", doc);
    }
    else if (k_MarkupGeo.equals(exDataSubtype)) {
      result = PDFMultimediaUtil.createPDFMultimediaObject("PDFExDataMarkupGeo", doc);
    } else if (k_RichMedia.equals(exDataSubtype)) {
      result = PDFMultimediaUtil.createPDFMultimediaObject("PDFExDataRichMedia", doc);
    }
    
    if (result != null) {
      setExDataType(result);
    }
    return result;
  }
  




  public static PDFCosDictionary getInstance(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(obj) == null) {
      return null;
    }
    // Anything other than a dictionary cannot carry a Subtype, so it yields null instead of a
    // wrapper.
    if (!(obj instanceof CosDictionary)) {
      return null;
    }
    
    ASName subType = ((CosDictionary)obj).getName(ASName.k_Subtype);
    

    // A dictionary without a Subtype is wrapped as unknown data rather than rejected.
    if (subType == null) {
      return PDFExDataUnknown.getInstance(obj);
    }
    
    // Each known subtype is sent to its class by name. Any other name falls through to the unknown
    // wrapper below.
    if (subType == k_Markup3D) {
      return PDFMultimediaUtil.createPDFMultimediaObject("PDF3DExDataMarkup3D", obj);
    }
    if (subType == k_3DM) {
      return PDFMultimediaUtil.createPDFMultimediaObject("PDF3DExData3DM", obj);
    }
    if (subType == k_MarkupGeo) {
      return PDFMultimediaUtil.createPDFMultimediaObject("PDFExDataMarkupGeo", obj);
    }
    if (subType == k_RichMedia) {
      return PDFMultimediaUtil.createPDFMultimediaObject("PDFExDataRichMedia", obj);
    }
    
    return PDFExDataUnknown.getInstance(obj);
  }
  

  public ASName getType()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }
  

  public ASName getSubtype()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Subtype);
  }
  

  /**
   * Writes Subtype only. getInstance reads this key back to choose the concrete class.
   */
  public void setSubtype(ASName exDataSubType)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_Subtype, exDataSubType);
  }
}
