package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Fixed set of named warnings for legal-attestation checks on a signed document, each identified
 * by a name. Every constant is built, and its name created, once when the class is initialised.
 */
public final class LegalWarning extends LegalBaseWarning
{
  /**
   * The constructor is private and the class is final, so the constants declared below are the
   * only instances that can exist. Adding a warning means adding a constant here, and code holding
   * a LegalWarning can rely on it being one of this fixed set. The name passed in is not always
   * the constant's field name: k_RefXobjects is created with "ExternalRefXobjects", so anything
   * that matches on the name must use that string.
   */
  private LegalWarning(ASName ev) {
    // This class adds no state of its own; the name handed to the base class is the only data each
    // warning carries.
    super(ev);
  }

  /** Catalog has additional actions */
  public static final LegalWarning k_CatalogHasAA = 
    new LegalWarning(ASName.create("CatalogHasAA"));

  /** Catalog has an Open Action */
  public static final LegalWarning k_CatalogHasOpenAction = 
    new LegalWarning(ASName.create("CatalogHasOpenAction"));

  /** PDF file version is greater than supported/expected. */
  public static final LegalWarning k_FuturePDFVersion = 
    new LegalWarning(ASName.create("FuturePDFVersion"));

  /** Document references a requirement handler. */
  public static final LegalWarning k_DocHasRequirementHandler = 
    new LegalWarning(ASName.create("DocHasRequirementHandler"));

  /** Pages in document have additional actions */
  public static final LegalWarning k_PageHasAA = 
    new LegalWarning(ASName.create("PageHasAA"));

  /** Document defines a presentation */
  public static final LegalWarning k_DocHasPresentation =
    new LegalWarning(ASName.create("DocHasPresentation"));

  /** Document has a non-signature field */
  public static final LegalWarning k_DocHasNonSigField =
    new LegalWarning(ASName.create("DocHasNonSigField"));

  /** Document has an unsupported named action */
  public static final LegalWarning k_UnknownNamedAction =
    new LegalWarning(ASName.create("UnknownNamedAction"));

  /** Document has an XFA form */
  public static final LegalWarning k_DocHasXFA =
    new LegalWarning(ASName.create("DocHasXFA"));

 /** Some form of the GoToE action */
  public static final LegalWarning k_GoToEHasF =
    new LegalWarning(ASName.create("GoToEHasF"));

  /** Rendition action */
  public static final LegalWarning k_RenditionAction =
    new LegalWarning(ASName.create("RenditionAction"));

  /** Set State Actions */
  public static final LegalWarning k_SetStateActions =
    new LegalWarning(ASName.create("SetStateActions"));

  /** Set OCG State Actions */
  public static final LegalWarning k_SetOCGStateActions =
    new LegalWarning(ASName.create("SetOCGStateActions"));

  /** GoTo3DViewAction Action */
  public static final LegalWarning k_GoTo3DViewAction =
    new LegalWarning(ASName.create("GoTo3DViewAction"));

  /** Import Data Actions */
  public static final LegalWarning k_ImportDataActions =
    new LegalWarning(ASName.create("ImportDataActions"));

  /** GoToE Action */
  public static final LegalWarning k_GoToEAction =
    new LegalWarning(ASName.create("GoToEAction"));

  /** Named Action */
  public static final LegalWarning k_NamedAction =
    new LegalWarning(ASName.create("NamedAction"));

  /** Document contains PostScript XObjects */
  public static final LegalWarning k_DocHasPSXObj =
    new LegalWarning(ASName.create("DocHasPSXObj"));

  /** Image Xobject has the interpolate attribute set to true */
  public static final LegalWarning k_XObjHasInterpolate =
    new LegalWarning(ASName.create("XObjHasInterpolate"));

    /** Document has a crypt filter specified */
  public static final LegalWarning k_DocHasCryptFilter =
    new LegalWarning(ASName.create("DocHasCryptFilter"));

  /** Xobjects with external references */
  public static final LegalWarning k_RefXobjects =
    new LegalWarning(ASName.create("ExternalRefXobjects"));

  /** Device specific info in SMask GS */
  public static final LegalWarning k_DevDepGS_SMask =
    new LegalWarning(ASName.create("DevDepGS_SMask"));

  /** Signature Field has an action */
  public static final LegalWarning k_SigFieldHasAction =
    new LegalWarning(ASName.create("SigFieldHasAction"));

  /** Signature Field has additional actions */
  public static final LegalWarning k_SigFieldHasAA =
    new LegalWarning(ASName.create("SigFieldHasAA"));

  /** Appearance stream for Signature field is dynamic */
  public static final LegalWarning k_DynamicSigAP =
    new LegalWarning(ASName.create("DynamicSigAP"));

  /** File does not begin with % PDF- */
  public static final LegalWarning k_InvalidFileHeader =
    new LegalWarning(ASName.create("InvalidFileHeader"));

  /** File does not end with proper EOF marker */
  public static final LegalWarning k_InvalidEOF =
    new LegalWarning(ASName.create("InvalidEOF"));

  /** Malformed content stream */
  public static final LegalWarning k_MalformedContentStm =
    new LegalWarning(ASName.create("MalformedContentStm"));

  /** Unknown PDF element inside content stream */
  public static final LegalWarning k_UnknownPDFContent =
    new LegalWarning(ASName.create("UnknownPDFContent"));
  
}
