/*
 * Abstract base for 3D measurement dictionaries, holding the accessors that every measurement kind
 * shares: Type, Subtype and TRL. getInstance reads the raw Subtype entry and hands the object to
 * the concrete wrapper for LD3, PD3, AD3, RD3 or 3DC. When the Subtype is missing or matches none
 * of these, it falls back to PDF3DMeasurementUnknown. Subclasses inherit the shared accessors and
 * add the keys specific to their own kind.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFText;

public abstract class PDF3DMeasurement extends PDFCosDictionary
{

  protected PDF3DMeasurement(CosObject object) throws PDFInvalidDocumentException
  {
    super(object);
  }

  public static PDF3DMeasurement getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(object) == null)
      return null;

    PDF3DMeasurement instance = null;

    // The object must be a dictionary and its Subtype, if present, must be a name; otherwise these
    // casts throw ClassCastException.
    CosName cosSubtype = (CosName)((CosDictionary)object).get(ASName.k_Subtype);
    if (cosSubtype == null)
      return PDF3DMeasurementUnknown.getInstance(object);

    ASName subType = cosSubtype.nameValue();
    // The comparison uses reference identity (==), so a branch is taken only when nameValue
    // returns the same ASName object as the constant; every branch that fails to match leaves
    // instance null.
    if (subType == ASName.k_LD3)
      instance = PDF3DMeasurementLD3.getInstance(object);

    if (subType == ASName.k_PD3)
      instance = PDF3DMeasurementPD3.getInstance(object);

    if (subType == ASName.k_AD3)
      instance = PDF3DMeasurementAD3.getInstance(object);

    if (subType == ASName.k_RD3)
      instance = PDF3DMeasurementRD3.getInstance(object);

    if (subType == ASName.k_3DC)
      instance = PDF3DMeasurement3DC.getInstance(object);

    // If unknown subtype ...
    if (instance == null)
      instance = PDF3DMeasurementUnknown.getInstance(object);

    return instance;
  }

  public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }

  /**
   * Takes no argument and writes k_3DMeasure unconditionally; this class offers no way to remove
   * Type.
   */
  public void setType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_Type, ASName.k_3DMeasure);
  }

  public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Type);
  }

  public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Subtype);
  }

  public void setSubtype(ASName value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // The five accepted names are the same subtypes getInstance dispatches on, although here they
    // are matched with equals rather than ==.
    if (value == null)
      throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
    else if
    (
    value.equals(ASName.k_LD3) ||
    value.equals(ASName.k_PD3) ||
    value.equals(ASName.k_AD3) ||
    value.equals(ASName.k_RD3) ||
    value.equals(ASName.k_3DC)
    )
       setDictionaryNameValue(ASName.k_Subtype, value);
    else
      throw new PDFInvalidParameterException("Value " + value + " is outside of bound for Subtype.");
  }

  public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Subtype);
  }

  public PDFText getTRL() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The raw TRL value is converted through PDFText.getInstance, so text handling, including
    // absent entries, follows that helper.
    return PDFText.getInstance(getDictionaryCosObjectValue(ASName.k_TRL));
  }

  public void setTRL(PDFText value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryTextValue(ASName.k_TRL, value);
  }

  public boolean hasTRL() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_TRL);
  }

}
