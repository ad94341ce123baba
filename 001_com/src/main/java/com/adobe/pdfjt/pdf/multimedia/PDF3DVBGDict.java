package com.adobe.pdfjt.pdf.multimedia;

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
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;

/**
 * Wraps a COS dictionary with the entries Type, Subtype, C, CS and EA. Type and Subtype setters
 * accept one fixed name each.
 */
public class PDF3DVBGDict extends PDFCosDictionary
{
  /**
   * Private, so instances come only from newInstance or getInstance.
   */
  private PDF3DVBGDict(CosObject object) throws PDFInvalidDocumentException
  {
    super(object);
  }  
  
  
  /**
   * Creates a new PDF3DVBGDict
   * 
   * @param document   The document to which this PDF3DVBGDict belongs
   * 
   * @return   The new PDF3DVBGDict
   */
  public static PDF3DVBGDict newInstance(PDFDocument document) 
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  { 	
	  CosDictionary dictionary = newCosDictionary(document);
	  // Unlike PDF3DUDict, no entries are written here, so every has-check returns false on a new
	  // instance.
	  return new PDF3DVBGDict(dictionary);
  }  
  
  /**
   * Returns the PDF3DVBGDict for the given COS object, reusing a cached instance if present.
   * 
   * @param object  The COS object
   * 
   * @return   The PDF3DVBGDict, or null if the object is null
   */
  public static PDF3DVBGDict getInstance(CosObject object) 
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null COS object yields null rather than a wrapper.
    if(checkNullCosObject(object) == null)
    {
      return null;
    }

    // Reuses a wrapper already cached for this object when one exists.
    PDF3DVBGDict newInstance = getCachedInstance(object, PDF3DVBGDict.class);

    if(newInstance == null) 
    {
      newInstance = new PDF3DVBGDict(object);
    }
   
    return newInstance;
  }   
  
  public ASName getType() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }

  /**
   * Sets the Type entry; null removes it, and only 3DBG is accepted.
   * 
   * @param type
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setType(ASName type) throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Null removes the entry instead of storing a null name.
    if ((type == null))
    {
      removeValue(ASName.k_Type);
    }
    else
    {    
      // Only 3DBG is accepted. Any other name throws before writing, so the existing entry is
      // kept.
      if (type.equals(ASName.k_3DBG))
        setDictionaryNameValue(ASName.k_Type, type);
      else
        throw new PDFInvalidParameterException("Value " + type + " is outside of bound for Type.");
    }
  }
  
  public boolean hasType() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Type);
  }
  
  public ASName getSubtype() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Subtype);
  }
  
  /**
   * Sets the Subtype entry; null removes it, and only SC is accepted.
   * 
   * @param Subtype
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setSubtype(ASName Subtype) throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if ((Subtype == null))
    {
      removeValue(ASName.k_Subtype);
    }
    else
    {
      // Only SC is accepted. Any other name throws and leaves the existing entry unchanged.
      if (Subtype.equals(ASName.k_SC))
        setDictionaryNameValue(ASName.k_Subtype, Subtype);
      else
        throw new PDFInvalidParameterException("Value " + Subtype + " is outside of bound for Subtype.");
    }
  }
  
  public boolean hasSubtype() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Subtype);
  }
  
  public ASName getColorAsName() throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    // C can hold either a name or an array. Both setColor overloads write the same key, so each
    // replaces the other's value.
    return getDictionaryNameValue(ASName.k_C);
  }
  
  public void setColor(ASName color) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryNameValue(ASName.k_C, color);
  }
  
  public double[] getColorAsArray() throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    CosArray tmparray = getDictionaryArrayValue(ASName.k_C);
    if(tmparray == null){
      // An absent C returns null, not an empty array.
      return null;
    }
    return tmparray.getArrayDouble();
  }  
  /**
   * Sets the C entry to an array of color components.
   * 
   * @param color
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setColor(double[] color) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryArrayValue(ASName.k_C, color);
  }
  
  public boolean hasColor() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_C);
  }

  public ASName getCSAsName() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    // CS can hold either a name or a color space array. Both setCS overloads write the same key
    // and replace each other's value.
    return getDictionaryNameValue(ASName.k_CS);
  }

  public void setCS(ASName cs) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryNameValue(ASName.k_CS, cs);
  }
  
  public PDFColorSpace getCSAsArray() throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    return PDFColorSpaceFactory.getInstance(
            getDictionaryCosObjectValue(ASName.k_CS));
  }  
  /**
   * Sets the CS entry to the color space's COS array.
   * 
   * @param cs
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setCS(PDFColorSpace cs) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // cs must not be null, because its COS array is read before anything is stored.
    setDictionaryArrayValue(ASName.k_CS, cs.getCosArray());
  }  

  public boolean hasCS() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_CS);
  }
  
  /**
   * Returns the EA (entire annotation) entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean getEntireAnnot() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    // Use hasEntireAnnot first when an absent EA must be told apart from a stored false.
    return getDictionaryBooleanValue(ASName.k_EA);
  }

  /**
   * Sets EntireAnnot.
   * 
   * @param EntireAnnot
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setEntireAnnot(boolean EntireAnnot) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_EA, EntireAnnot);
  }
  
  public boolean hasEntireAnnot() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_EA);
  }  
}
