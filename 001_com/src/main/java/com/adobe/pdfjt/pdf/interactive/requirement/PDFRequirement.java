package com.adobe.pdfjt.pdf.interactive.requirement;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requirement dictionary. Type is Requirement, and S names the requirement type, which must be one
 * of the allowed names. RH optionally lists handlers, and V and Penalty are optional.
 */
public class PDFRequirement extends PDFCosDictionary
{
  private PDFRequirement(CosObject cos) throws PDFInvalidDocumentException
  {
    super(cos);
  }
  /**
   * Whitelist checked by setRequirementType through List.contains, so equals decides a match.
   * Unlisted names are rejected only when written; reading S returns whatever the file holds.
   */
  private List<ASName> allowedRequirementTypes = new ArrayList<ASName>(
      Arrays.asList(
          ASName.k_OCInteract, 
          ASName.k_OCAutoStates,
          ASName.k_AcroFormInteract,
          ASName.k_XFARender,
          ASName.k_XFAInteract,
          ASName.k_Navigation,
          ASName.k_Markup,
          ASName.k_3DMarkup,
          ASName.k_Multimedia,
          ASName.k_U3D,
          ASName.k_PRC,
          ASName.k_Action,
          ASName.k_EnableJavaScripts,
          ASName.k_Attachment,
          ASName.k_AttachmentEditing,
          ASName.k_Collection,
          ASName.k_CollectionEditing,
          ASName.k_DigSigValidation,
          ASName.k_DigSig,
          ASName.k_DigSigMDP,
          ASName.k_Barcode,
          ASName.k_RichMedia,
          ASName.k_Geospatial2D,
          ASName.k_Geospatial3D,
          ASName.k_DPartInteract,
          ASName.k_DPartInteract,
          ASName.k_SeparationSimulation,
          ASName.k_StrictAnnotations,
          ASName.k_StrictActions,
          ASName.k_Transitions, 
          ASName.k_Encryption));
  /**
   * A null rt is rejected before any dictionary is created in doc. Type is written first, then S
   * through the validating setter, so an unlisted rt throws PDFInvalidParameterException.
   */
  public static PDFRequirement newInstance(final PDFDocument doc, final ASName rt) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if (rt == null)
      throw new PDFInvalidParameterException("RequirementType is required when creating newInstance of PDFRequirements.");
    final CosDictionary dx = PDFCosObject.newCosDictionary(doc);
    final PDFRequirement r = new PDFRequirement(dx);
    r.setDictionaryNameValue(ASName.k_Type, ASName.k_Requirement);
    r.setRequirementType(rt);
    return r;
  }

  /**
   * Returns null for a null COS object, and reuses a cached wrapper for the same object when one
   * exists.
   */
  public static PDFRequirement getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(cos) == null)
      return null;
    PDFRequirement instance = PDFCosObject.getCachedInstance(cos, PDFRequirement.class);
    if (instance == null)
    {
      instance = new PDFRequirement(cos);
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
  
  /**
   * Name - Required
   * Allowed values:
   * - OCInteract OCAutoStates AcroFormInteract XFARender XFAInteract Navigation Markup 3DMarkup
   * Multimedia U3D PRC Action EnableJavaScripts Attachment AttachmentEditing Collection
   * CollectionEditing DigSigValidation DigSig DigSigMDP Barcode RichMedia Geospatial2D
   * Geospatial3D DPartInteract SeparationSimulation StrictAnnotations StrictActions Transitions
   * Encryption 
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName getRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Returns null when S is absent. The value read is not checked against the allowed list.
    return getDictionaryNameValue(ASName.k_S);
  }
  
  /**
   * Name - Required
   * Allowed values:
   * - OCInteract OCAutoStates AcroFormInteract XFARender XFAInteract Navigation Markup 3DMarkup
   * Multimedia U3D PRC Action EnableJavaScripts Attachment AttachmentEditing Collection
   * CollectionEditing DigSigValidation DigSig DigSigMDP Barcode RichMedia Geospatial2D
   * Geospatial3D DPartInteract SeparationSimulation StrictAnnotations StrictActions Transitions
   * Encryption 
   * 
   * @param rt
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setRequirementType(final ASName rt) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Null is refused rather than treated as removing the key, because S is required.
    if (rt == null)
      throw new PDFInvalidParameterException("RequirementType is a required key therefore cannot be removed.");
    if (allowedRequirementTypes.contains(rt))
    {
      setDictionaryNameValue(ASName.k_S, rt);
      return;
    }
    throw new PDFInvalidParameterException("Value " + rt + " is outside of bound for RequirementType.");
  }
  
  /**
   * Name - Required
   * Allowed values:
   * - OCInteract OCAutoStates AcroFormInteract XFARender XFAInteract Navigation Markup 3DMarkup
   * Multimedia U3D PRC Action EnableJavaScripts Attachment AttachmentEditing Collection
   * CollectionEditing DigSigValidation DigSig DigSigMDP Barcode RichMedia Geospatial2D
   * Geospatial3D DPartInteract SeparationSimulation StrictAnnotations StrictActions Transitions
   * Encryption 
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName requireRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Unlike getRequirementType, an absent S is an error here rather than null.
    final ASName name = getDictionaryNameValue(ASName.k_S);
    if (name == null)
      throw new PDFInvalidDocumentException("Unable to get RequirementType.");
    return name;
  }

  public boolean hasRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_S);
  }
  
  /**
   * RH Array - Optional
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFRHArray getRH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // An RH entry that is not an array yields null, the same as no entry, while hasRH still
    // reports true for it.
    final CosObject rhCosObject = getDictionaryValue(ASName.k_RH);
    if (rhCosObject instanceof CosArray)
      return PDFRHArray.getInstance(rhCosObject);
    return null;
  }

  /**
   * RH Array - Optional
   * 
   * @param requirementHandlers
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setRH(final PDFRHArray requirementHandlers) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // The handlers are stored as given; their own S values are not checked here.
    setDictionaryArrayValue(ASName.k_RH, requirementHandlers);
  }

  public boolean hasRH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_RH);
  }

  /**
   * V - Optional
   *   - Name
   * 
   * @param version
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setVersion(final ASName version) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryNameValue(ASName.k_V, version);
  }
  
  /**
   * V - Optional
   *   - Name
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName getVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_V);
  }

  /**
   * PENALTY - Optional
   * Default value: 0
   * 
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public Integer getPenalty() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // An absent Penalty reads as 0, so this getter never returns null and a missing entry looks
    // the same as an explicit 0.
    final Integer i = getDictionaryIntValue(ASName.k_Penalty);
    if (i != null)
      return i;
    return 0;
  }
  
  /**
   * PENALTY - Optional
   * Default value: 0
   * 
   * @param p
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setPenalty(final Integer p) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Penalty, p);
  }
}
