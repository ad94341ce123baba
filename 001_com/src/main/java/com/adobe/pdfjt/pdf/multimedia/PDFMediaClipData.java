/*
 * Wraps a media clip data dictionary whose S entry is MCD, with typed accessors for its entries.
 * newInstance requires a subtype and a file specification and writes S and then D into a new
 * dictionary; getInstance wraps an existing object and reuses a cached wrapper when one exists.
 * The D entry can hold a file specification, a string or a stream, so there is one setter for each
 * form and a getter that reads D in each of those ways. S, D and Type refuse null, while the
 * optional entries are stored as given.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

public class PDFMediaClipData extends PDFMediaClip {

  private PDFMediaClipData(final CosObject obj)
    throws PDFInvalidDocumentException {

    super(obj);
  }

  public static PDFMediaClipData newInstance(final PDFDocument pDoc,
                                             final ASName S,
                                             final PDFFileSpecification D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {

    // Both required arguments are checked before newCosDictionary runs, so a null S or D throws
    // before any dictionary is made.
    if (S == null) {
      throw new PDFInvalidParameterException(
          "Subtype is required when creating newInstance of PDFMediaClipData.");
    }
    if (D == null) {
      throw new PDFInvalidParameterException(
          "Data is required when creating newInstance of PDFMediaClipData.");
    }

    CosDictionary cos = newCosDictionary(pDoc);
    PDFMediaClipData pMCData = new PDFMediaClipData(cos);
    // setSubtype accepts only MCD, so passing any other name throws here, after the dictionary has
    // already been created.
    pMCData.setSubtype(S);
    // The PDFFileSpecification overload of setData is used because of D's declared type.
    pMCData.setData(D);
    return pMCData;
  }

  public static PDFMediaClipData getInstance(final CosObject obj)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {

    // When checkNullCosObject gives null, the method returns null. Otherwise the cached wrapper
    // for obj is reused if present, or a new one is built.
    if (checkNullCosObject(obj) == null) {
      return null;
    }

    PDFMediaClipData pMCData = PDFCosObject
                                   .getCachedInstance(obj, PDFMediaClipData.class);

    if (pMCData == null) {
      pMCData = new PDFMediaClipData(obj);
    }

    return pMCData;
  }

  public PDFMediaPlayers getMediaPlayer()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The raw PL value is handed to PDFMediaPlayers.getInstance, which decides how it is wrapped.
    return PDFMediaPlayers.getInstance(this.getDictionaryCosObjectValue(ASName.k_PL));
  }

  public void setMediaPlayer(final PDFMediaPlayers PL)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryValue(ASName.k_PL, PL);
  }

  public boolean hasMediaPlayer()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_PL);
  }

  public ASName getType()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.getDictionaryNameValue(ASName.k_Type);
  }

  public void setType(final ASName Type)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    // Unlike the optional Type in PDFFWParams, a null Type here throws rather than removing the
    // key. Only the MediaClip name is accepted.
    if (Type == null) {
      throw new PDFInvalidParameterException(
          "Type is a required key therefore cannot be removed.");
    }
    else if (Type.equals(ASName.k_MediaClip) == true) {
      this.setDictionaryNameValue(ASName.k_Type, Type);
    }
    else {
      throw new PDFInvalidParameterException("Value " + Type + " is outside of bound for Type.");
    }
  }

  public boolean hasType()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_Type);
  }

  public ASString getContentType()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // CT is read as a string. The two setters below accept either an ASString or raw bytes for the
    // same key.
    return this.getDictionaryStringValue(ASName.k_CT);
  }

  public void setContentType(final ASString CT)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryASStringValue(ASName.k_CT, CT);
  }

  public void setContentType(final byte[] CT)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryByteArrayValue(ASName.k_CT, CT);
  }

  public boolean hasContentType()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_CT);
  }

  public PDFFileSpecification getDataAsDict()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // Whatever D holds is passed to PDFFileSpecification.getInstance. When D is a string or a
    // stream, the result depends on that method.
    return PDFFileSpecification.getInstance(this.getDictionaryCosObjectValue(ASName.k_D));
  }

  /**
   * Each of the four setData overloads rejects null, so D can never be cleared through them. Each
   * one overwrites whichever form D held before.
   */
  public void setData(final PDFFileSpecification D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    if (D == null) {
      throw new PDFInvalidParameterException(
          "Data is a required key therefore cannot be removed.");
    }
    this.setDictionaryValue(ASName.k_D, D);
  }

  public ASString getDataAsString()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // Reads D as a string. When D holds a dictionary or a stream, the result is whatever the
    // base-class string reader returns for that value.
    return this.getDictionaryStringValue(ASName.k_D);
  }

  public void setData(final ASString D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    if (D == null) {
      throw new PDFInvalidParameterException(
          "Data is a required key therefore cannot be removed.");
    }
    this.setDictionaryASStringValue(ASName.k_D, D);
  }

  public void setData(final byte[] D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    if (D == null) {
      throw new PDFInvalidParameterException(
          "Data is a required key therefore cannot be removed.");
    }
    this.setDictionaryByteArrayValue(ASName.k_D, D);
  }

  public CosStream getDataAsStream()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // D is fetched as a plain CosObject so that its kind can be tested before any cast.
    final CosObject obj = this.getDictionaryValue(ASName.k_D);
    // instanceof is false for null, so both an absent D and a non-stream D give null.
    if (obj instanceof CosStream) {
      return (CosStream)obj;
    }
    return null;
  }

  public void setData(final CosStream D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    if (D == null) {
      throw new PDFInvalidParameterException(
          "Data is a required key therefore cannot be removed.");
    }
    this.setDictionaryValue(ASName.k_D, D);
  }

  public boolean hasData()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_D);
  }

  public ASName getSubtype()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.getDictionaryNameValue(ASName.k_S);
  }

  public void setSubtype(final ASName S)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    // Only MCD is accepted, so the section subtype MCS is rejected and this wrapper cannot be
    // relabelled as a section.
    if (S == null) {
      throw new PDFInvalidParameterException(
          "Subtype is a required key therefore cannot be removed.");
    }
    else if (S.equals(ASName.k_MCD) == true) {
      this.setDictionaryNameValue(ASName.k_S, S);
    }
    else {
      throw new PDFInvalidParameterException("Value " + S + " is outside of bound for Subtype.");
    }
  }

  public ASName requireSubtype()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // Unlike getSubtype, this throws instead of returning null when S is absent. Callers that need
    // the subtype can use it to fail early.
    final ASName ret = this.getDictionaryNameValue(ASName.k_S);
    if (ret == null) {
      throw new PDFInvalidDocumentException("Unable to get Subtype.");
    }
    return ret;
  }

  public boolean hasSubtype()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_S);
  }

  public PDFBestEffortMCD getBestEffortMCD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The raw BE value is passed to PDFBestEffortMCD.getInstance. MH further down is handled the
    // same way through PDFMustHonorMCD.
    return PDFBestEffortMCD.getInstance(this.getDictionaryCosObjectValue(ASName.k_BE));
  }

  public void setBestEffortMCD(final PDFBestEffortMCD BE)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryValue(ASName.k_BE, BE);
  }

  public boolean hasBestEffortMCD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_BE);
  }

  public CosArray getAlt()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // Alt comes back as the raw CosArray, with no check on what its elements are.
    return this.getDictionaryArrayValue(ASName.k_Alt);
  }

  public void setAlt(final CosArray Alt)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryValue(ASName.k_Alt, Alt);
  }

  public boolean hasAlt()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_Alt);
  }

  public PDFMediaPermissions getMediaPermissions()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The raw P value is passed to PDFMediaPermissions.getInstance, which decides how it is
    // wrapped.
    return PDFMediaPermissions.getInstance(this.getDictionaryCosObjectValue(ASName.k_P));
  }

  public void setMediaPermissions(final PDFMediaPermissions P)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryValue(ASName.k_P, P);
  }

  public boolean hasMediaPermissions()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_P);
  }

  public ASString getName()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // N is read as a string. The setters below accept either an ASString or raw bytes for it.
    return this.getDictionaryStringValue(ASName.k_N);
  }

  public void setName(final ASString N)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryASStringValue(ASName.k_N, N);
  }

  public void setName(final byte[] N)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryByteArrayValue(ASName.k_N, N);
  }

  public boolean hasName()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_N);
  }

  public PDFMustHonorMCD getMustHonorMCD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return PDFMustHonorMCD.getInstance(this.getDictionaryCosObjectValue(ASName.k_MH));
  }

  public void setMustHonorMCD(final PDFMustHonorMCD MH)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    // MH is written as given, with no null check, unlike the required S and D entries.
    this.setDictionaryValue(ASName.k_MH, MH);
  }

  public boolean hasMustHonorMCD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_MH);
  }

}
