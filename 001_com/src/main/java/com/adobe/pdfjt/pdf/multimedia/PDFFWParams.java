/*
 * Wraps a COS dictionary and gives typed get, set and has accessors for its T, Type, TT, D, R, O,
 * P, UC and RT entries. newInstance builds a new dictionary in the given document and stores the
 * required D array before handing it out. getInstance instead wraps an existing object, reusing a
 * cached wrapper when one exists. Every accessor reads or writes the one underlying dictionary
 * directly, so a change made through one wrapper shows through any other wrapper of the same
 * object. Only setType checks its argument against an allowed value; the integer, boolean and
 * array entries are stored as given.
 */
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

public class PDFFWParams extends PDFCosDictionary {

  /**
   * Private, so callers get instances only through newInstance, which builds a dictionary, or
   * getInstance, which wraps an existing one.
   */
  private PDFFWParams(final CosObject obj)
    throws PDFInvalidDocumentException {

    super(obj);
  }

  public static PDFFWParams newInstance(final PDFDocument pDoc,
                                        final PDFFWParamsDArray D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {

    // D is checked before newCosDictionary runs, so a missing D throws before any dictionary is
    // made for pDoc.
    if (D == null) {
      throw new PDFInvalidParameterException(
          "D is required when creating newInstance of PDFFWParams.");
    }

    CosDictionary cos = newCosDictionary(pDoc);
    PDFFWParams pFWParams = new PDFFWParams(cos);
    // setD stores the array's underlying CosArray under key D, not the wrapper object itself.
    pFWParams.setD(D);
    return pFWParams;
  }

  public static PDFFWParams getInstance(final CosObject obj)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {

    // When checkNullCosObject gives null there is nothing to wrap, so the caller gets null rather
    // than a wrapper.
    if (checkNullCosObject(obj) == null) {
      return null;
    }

    // If the cache already holds a PDFFWParams for obj, that instance is returned; otherwise a
    // fresh wrapper is built around obj.
    PDFFWParams pFWParams = PDFCosObject
                                .getCachedInstance(obj, PDFFWParams.class);

    if (pFWParams == null) {
      pFWParams = new PDFFWParams(obj);
    }

    return pFWParams;
  }

  public boolean getTitleBar()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The base class decides what an absent T reads as, so use hasTitleBar to tell a stored false
    // from a missing entry.
    return this.getDictionaryBooleanValue(ASName.k_T);
  }

  public void setTitleBar(final boolean T)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The primitive is boxed because the base-class setter takes a Boolean.
    this.setDictionaryBooleanValue(ASName.k_T,
                                   Boolean.valueOf(T));
  }

  public boolean hasTitleBar()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_T);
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
    // null removes the Type key. Only the FWParams name is stored, and any other name throws
    // without touching the dictionary.
    if (Type == null) {
      this.removeValue(ASName.k_Type);
    }
    else if (Type.equals(ASName.k_FWParams) == true) {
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

  public CosArray getTitleBarText()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // TT comes back as the raw CosArray with no check on its elements. setTitleBarText likewise
    // stores whatever array it is given.
    return this.getDictionaryArrayValue(ASName.k_TT);
  }

  public void setTitleBarText(final CosArray TB)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    this.setDictionaryValue(ASName.k_TT, TB);
  }

  public boolean hasTitleBarText()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_TT);
  }

  public PDFFWParamsDArray getD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The raw COS value under D is passed to PDFFWParamsDArray.getInstance, which decides how it
    // is wrapped.
    return PDFFWParamsDArray.getInstance(this.getDictionaryCosObjectValue(ASName.k_D));
  }

  public void setD(final PDFFWParamsDArray D)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException {
    // D must be non-null here because getCosArray is called on it. Unlike newInstance, this method
    // has no explicit null check.
    this.setDictionaryArrayValue(ASName.k_D, D.getCosArray());
  }

  public boolean hasD()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_D);
  }

  public int getResize()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // R is read as a plain int. The O, P and RT getters below work the same way, each with a
    // matching setter that writes any int with no range check.
    return this.getDictionaryIntValue(ASName.k_R);
  }

  public void setResize(final int R)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // The value is written as given, so callers must pass a code the reader of the document
    // understands.
    this.setDictionaryIntValue(ASName.k_R, R);
  }

  public boolean hasResize()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_R);
  }

  public int getOffscreenAction()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.getDictionaryIntValue(ASName.k_O);
  }

  public void setOffscreenAction(final int O)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    this.setDictionaryIntValue(ASName.k_O, O);
  }

  public boolean hasOffscreenAction()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_O);
  }

  public int getPosition()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.getDictionaryIntValue(ASName.k_P);
  }

  public void setPosition(final int P)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    this.setDictionaryIntValue(ASName.k_P, P);
  }

  public boolean hasPosition()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_P);
  }

  public boolean getUserClose()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    // As with T, use hasUserClose to tell a stored false from an absent UC entry.
    return this.getDictionaryBooleanValue(ASName.k_UC);
  }

  public void setUserClose(final boolean UC)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    this.setDictionaryBooleanValue(ASName.k_UC, Boolean.valueOf(UC));
  }

  public boolean hasUserClose()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_UC);
  }

  public int getRelativeTo()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.getDictionaryIntValue(ASName.k_RT);
  }

  public void setRelativeTo(final int RT)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    this.setDictionaryIntValue(ASName.k_RT, RT);
  }

  public boolean hasRelativeTo()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {
    return this.dictionaryContains(ASName.k_RT);
  }

}
