/*
 * Wraps a requirement handler dictionary, whose S entry names the handler kind and whose Script
 * entry holds script text. newInstance builds a new dictionary with Type ReqHandler and a checked
 * S, and getInstance wraps an existing object. Only JS and NoOp pass setRequirementType. setScript
 * needs S to be present already, so a handler's type must be set before a script can be stored.
 */
package com.adobe.pdfjt.pdf.interactive.requirement;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFRequirementHandler extends PDFCosDictionary
{
  private PDFRequirementHandler(CosObject cos) throws PDFInvalidDocumentException
  {
    super(cos);
  }
  
  public static PDFRequirementHandler newInstance(final PDFDocument doc, final ASName rt) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // A null type is refused before any dictionary is created in the document.
    if (rt == null)
      throw new PDFInvalidParameterException("RequirementType is required when creating newInstance of PDFRequirementHandler.");
    final CosDictionary dx = PDFCosObject.newCosDictionary(doc);
    final PDFRequirementHandler rh = new PDFRequirementHandler(dx);
    // Type is written first, and the next call throws if rt is neither JS nor NoOp, so no handler
    // is returned in that case.
    rh.setDictionaryNameValue(ASName.k_Type, ASName.k_ReqHandler);
    rh.setRequirementType(rt);
    return rh;
  }

  public static PDFRequirementHandler getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Returns null for a null-equivalent object; otherwise it reuses the cached wrapper for this
    // object or builds a new one.
    if (PDFCosObject.checkNullCosObject(cos) == null)
      return null;
    PDFRequirementHandler instance = PDFCosObject.getCachedInstance(cos, PDFRequirementHandler.class);
    if (instance == null)
    {
      instance = new PDFRequirementHandler(cos);
    }
    return instance;
  }
  
  public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }

  public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Type);
  }

  public ASName getRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_S);
  }

  public void setRequirementType(final ASName rt) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if (rt == null)
      throw new PDFInvalidParameterException("RequirementType is a required key therefore cannot be removed.");
    // Only JS and NoOp are accepted. For example, k_Navigation, which a requirement allows, is
    // rejected here with PDFInvalidParameterException.
    if (((rt.equals(ASName.k_JS)) || (rt.equals(ASName.k_NoOp))))
    {
      setDictionaryNameValue(ASName.k_S, rt);
      return;
    }
    throw new PDFInvalidParameterException("Value " + rt + " is outside of bound for RequirementType.");
  }
  
  public ASName requireRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Unlike getRequirementType, a missing S is treated as a malformed document and throws instead
    // of returning null.
    final ASName name = getDictionaryNameValue(ASName.k_S);
    if (name == null)
      throw new PDFInvalidDocumentException("Unable to get RequirementType.");
    return name;
  }

  public boolean hasRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_S);
  }

  public ASString getScript() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryStringValue(ASName.k_Script);
  }
  
  public void setScript(final ASString script) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Script is written only when S is JS. With S set to NoOp, the call returns silently without
    // storing anything, and with no S it throws from requireRequirementType.
    if (requireRequirementType() == ASName.k_JS)
    {
      setDictionaryASStringValue(ASName.k_Script, script);
    }
  }
}
