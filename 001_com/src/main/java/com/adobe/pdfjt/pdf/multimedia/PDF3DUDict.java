package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Wraps a COS dictionary holding three scale pairs (TSm/TSn, USm/USn, DSm/DSn) and three unit
 * strings (TU, UU, DU). Each entry has a getter, a setter and a has-check.
 */
public class PDF3DUDict extends PDFCosDictionary
{
  /**
   * Private, so instances come only from newInstance or getInstance, and getInstance can reuse
   * cached wrappers.
   */
  private PDF3DUDict(CosObject object) throws PDFInvalidDocumentException
  {
    super(object);
  } 
  
  /**
   * Creates a new PDF3DUDict with all scale factors set to 1.0.
   * 
   * @param document   The document to which this dict belongs
   * 
   * @return   The new PDF3DUDict
   */
  public static PDF3DUDict newInstance(PDFDocument document) 
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { 
	  // The dictionary is created in the given document, so the wrapper belongs to that document.
	  CosDictionary dictionary = newCosDictionary(document);
	  PDF3DUDict dict =  new PDF3DUDict(dictionary);
	  // The setters take double, so 1.0f widens to exactly 1.0. All six scale entries are written,
	  // so each has-check returns true on a new instance. TU, UU and DU stay absent until set.
	  dict.setTSm(1.0f);
	  dict.setTSn(1.0f);
	  dict.setUSm(1.0f);
	  dict.setUSn(1.0f);
	  dict.setDSm(1.0f);
	  dict.setDSn(1.0f);
	  return dict;
  }  
  
  /**
   * Returns the PDF3DUDict for the given COS object, reusing a cached instance if present.
   * 
   * @param object  The COS object
   * 
   * @return   The PDF3DUDict, or null if the object is null
   */
  public static PDF3DUDict getInstance(CosObject object) 
               throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null COS object yields null rather than a wrapper, so callers must check the result.
    if(checkNullCosObject(object) == null)
    {
      return null;
    }

    // Reuses a wrapper already cached for this object when one exists. A new wrapper is built only
    // when none is found.
    PDF3DUDict newInstance = getCachedInstance(object, PDF3DUDict.class);

    if(newInstance == null) 
    {
      newInstance = new PDF3DUDict(object);
    }
   
    return newInstance;
  }   
  
  /**
   * Returns the TSm entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getTSm() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    // Use hasTSm first when an absent entry must be told apart from a stored value. The same holds
    // for the other scale getters.
    return getDictionaryDoubleValue(ASName.k_TSm);
  }

  /**
   * Sets the TSm entry.
   * 
   * @param TSm
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setTSm(double TSm) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_TSm, TSm);
  }
  
  public boolean hasTSm() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_TSm);
  }
  
  /**
   * Returns the TSn entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getTSn() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_TSn);
  }

  /**
   * Sets the TSn entry.
   * 
   * @param TSn
   * 
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setTSn(double TSn) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_TSn, TSn);
  }
  
  public boolean hasTSn() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_TSn);
  }  
  
  /**
   * Returns the TU unit string.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASString getTU() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    // Use hasTU first when an absent entry must be told apart from a stored string. The same holds
    // for getUU and getDU.
    return getDictionaryStringValue(ASName.k_TU);
  }

  /**
   * Sets the TU unit string.
   * 
   * @param TU
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setTU(ASString TU) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryASStringValue(ASName.k_TU, TU);
  }
  
  public boolean hasTU() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_TU);
  }
  
  /**
   * Returns the USm entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getUSm() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_USm);
  }

  /**
   * Sets the USm entry.
   * 
   * @param USm
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setUSm(double USm) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_USm, USm);
  }
  
  public boolean hasUSm() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_USm);
  }
  
  /**
   * Returns the USn entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getUSn() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_USn);
  }

  /**
   * Sets the USn entry.
   * 
   * @param USn
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setUSn(double USn) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_USn, USn);
  }
  
  public boolean hasUSn() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_USn);
  }
  
  /**
   * Returns the UU unit string.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASString getUU() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryStringValue(ASName.k_UU);
  }

  /**
   * Sets the UU unit string.
   * 
   * @param UU
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setUU(ASString UU) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryASStringValue(ASName.k_UU, UU);
  }
  
  public boolean hasUU() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_UU);
  }

  /**
   * Returns the DSm entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getDSm() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_DSm);
  }

  /**
   * Sets the DSm entry.
   * 
   * @param DSm
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setDSm(double DSm) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_DSm, DSm);
  }
  
  public boolean hasDSm() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_DSm);
  }
  
  /**
   * Returns the DSn entry.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getDSn() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryDoubleValue(ASName.k_DSn);
  }

  /**
   * Sets the DSn entry.
   * 
   * @param DSn
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setDSn(double DSn) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_DSn, DSn);
  }
  
  public boolean hasDSn() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_DSn);
  }
  
  /**
   * Returns the DU unit string.
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASString getDU() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryStringValue(ASName.k_DU);
  }

  /**
   * Sets the DU unit string.
   * 
   * @param DU
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setDU(ASString DU) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    setDictionaryASStringValue(ASName.k_DU, DU);
  }
  
  public boolean hasDU() throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_DU);
  }
}
