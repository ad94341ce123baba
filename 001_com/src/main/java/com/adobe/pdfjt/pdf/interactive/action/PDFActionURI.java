/*
 * Wraps a URI action dictionary whose S entry is URI. It gives has, get and set access to the URI
 * entry as an ASString and to the boolean IsMap entry. getInstance reuses a cached wrapper,
 * newInstance builds a new action through the document constructor, and newSkeletonInstance writes
 * Type and S itself and then constructs the wrapper.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFActionURI extends PDFAction
{
  private PDFActionURI(CosObject pdo)
    throws PDFInvalidDocumentException
  {
    super(pdo);
  }

  private PDFActionURI(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    setSubtype(ASName.k_URI);
  }

  public static PDFActionURI getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException
  {
    // When checkNullCosObject returns null for the argument, null comes back instead of a wrapper.
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
    {
      return null;
    }
    // Looks up a wrapper already cached for this COS object before constructing a new one.
    PDFActionURI actionFactory = PDFCosObject.getCachedInstance(cosObj, PDFActionURI.class);
    if(actionFactory == null)
    {
      actionFactory = new PDFActionURI(cosObj);
    }
    return actionFactory;
  }
  
  public static PDFActionURI newSkeletonInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary act = PDFCosObject.newCosDictionary(doc);
    act.put(ASName.k_Type, ASName.k_Action);
    act.put(ASName.k_S, ASName.k_URI);
    // Constructs the wrapper directly instead of through getInstance, so no cache lookup is made
    // for the new dictionary.
    return new PDFActionURI(act);
  }
  
  public static PDFActionURI newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
  {
    return new PDFActionURI(doc);
  }

  public boolean hasURI()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_URI);
  }

  public ASString getURI()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Reads URI as an ASString; what comes back for a missing key is decided by
    // getDictionaryStringValue, so use hasURI when the key may be absent.
    return this.getDictionaryStringValue(ASName.k_URI);
  }

  public void setURI(ASString s)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Stores the ASString as given under URI.
    this.setDictionaryASStringValue(ASName.k_URI, s);
  }

  public boolean hasIsMap()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_IsMap);
  }

  public boolean getIsMap()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Check hasIsMap first, because the value for an absent IsMap key comes from
    // getDictionaryBooleanValue.
    return getDictionaryBooleanValue(ASName.k_IsMap);
  }

  public void setIsMap(boolean b)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    this.setDictionaryBooleanValue(ASName.k_IsMap, b);
  }
  
}
