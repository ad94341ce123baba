/*
 * Wraps a PDF dictionary that describes a 3D lighting scheme, giving typed get, set and has access
 * to its Type and Subtype entries. newInstance allocates a fresh dictionary in the given document
 * and writes a validated Subtype into it. getInstance wraps an existing object, reusing a cached
 * wrapper when one is found for it. Both setters check the incoming name against a fixed set and
 * throw PDFInvalidParameterException for anything else, so names written through this class stay
 * within those sets. Reads go through the inherited dictionary helpers, and requireSubtype turns a
 * missing Subtype into an exception.
 */
package com.adobe.pdfjt.pdf.multimedia;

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

public class PDF3DLightingScheme extends PDFCosDictionary
{
  /**
   * These twelve names are the only values setSubtype accepts; any other name is rejected there
   * with PDFInvalidParameterException.
   */
  public static final ASName k_Artwork = ASName.create("Artwork");
  public static final ASName k_None = ASName.create("None");
  public static final ASName k_White = ASName.create("White");
  public static final ASName k_Day = ASName.create("Day");
  public static final ASName k_Night = ASName.create("Night");
  public static final ASName k_Hard = ASName.create("Hard");
  public static final ASName k_Primary = ASName.create("Primary");
  public static final ASName k_Blue = ASName.create("Blue");
  public static final ASName k_Red = ASName.create("Red");
  public static final ASName k_Cube = ASName.create("Cube");
  public static final ASName k_CAD = ASName.create("CAD");
  public static final ASName k_Headlamp = ASName.create("Headlamp");

  /**
   * Private, so code outside this class obtains instances only through newInstance or getInstance.
   */
  private PDF3DLightingScheme(CosObject object) throws PDFInvalidDocumentException
  {
    super(object);
  }

  public static PDF3DLightingScheme newInstance(PDFDocument document, ASName subtype) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // A null subtype is rejected before any dictionary is allocated, so a failed call leaves
    // nothing new in the document.
    if (subtype == null)
    {
      throw new PDFInvalidDocumentException("Subtype is required when creating newInstance of PDF3DLightingScheme.");
    }

    CosDictionary cosdict = PDFCosObject.newCosDictionary(document);
    PDF3DLightingScheme pdfjtdict = new PDF3DLightingScheme(cosdict);
    // A name outside the twelve accepted values makes setSubtype throw here, after the dictionary
    // has already been created in the document.
    pdfjtdict.setSubtype(subtype);
    return pdfjtdict;
  }

  public static PDF3DLightingScheme getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // When checkNullCosObject yields null there is nothing to wrap, so the caller gets null
    // instead of a wrapper around an empty value.
    if (PDFCosObject.checkNullCosObject(object) == null)
      return null;

    // A cached wrapper for this object and class is reused when present; a new wrapper is built
    // only when the lookup returns null.
    PDF3DLightingScheme instance = PDFCosObject.getCachedInstance(object, com.adobe.pdfjt.pdf.multimedia.PDF3DLightingScheme.class);
    if (instance == null)
      instance = new PDF3DLightingScheme(object);

    return instance;
  }

  public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }

  public void setType(ASName value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Null removes the Type key, and only k_3DLightingScheme may be written; any other name, for
    // example k_3DMeasure, throws.
    if (value == null)
      removeValue(ASName.k_Type);
    else if (value.equals(ASName.k_3DLightingScheme))
       setDictionaryNameValue(ASName.k_Type, value);
    else
      throw new PDFInvalidParameterException("Value " + value + " is outside of bound for Type.");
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
    // Null is refused instead of removing the key, because Subtype must stay present; matching
    // uses equals against the twelve constants.
    if (value == null)
      throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
    else if
    (
    value.equals(k_Artwork) ||
    value.equals(k_None) ||
    value.equals(k_White) ||
    value.equals(k_Day) ||
    value.equals(k_Night) ||
    value.equals(k_Hard) ||
    value.equals(k_Primary) ||
    value.equals(k_Blue) ||
    value.equals(k_Red) ||
    value.equals(k_Cube) ||
    value.equals(k_CAD) ||
    value.equals(k_Headlamp)
    )
       setDictionaryNameValue(ASName.k_Subtype, value);
    else
      throw new PDFInvalidParameterException("Value " + value + " is outside of bound for Subtype.");
  }

  public ASName requireSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Unlike getSubtype, a missing Subtype is turned into PDFInvalidDocumentException here, so
    // callers never receive null.
    ASName value = getDictionaryNameValue(ASName.k_Subtype);
    if (value == null)
      throw new PDFInvalidDocumentException("Unable to get Subtype.");
    else
      return value;
  }

  public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Subtype);
  }
}
