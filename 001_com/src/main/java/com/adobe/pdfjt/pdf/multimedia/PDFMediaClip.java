/*
 * Abstract base for media clip dictionaries. Its getInstance reads the S entry to choose the
 * concrete wrapper: MCD gives PDFMediaClipData and MCS gives PDFMediaClipSection.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public abstract class PDFMediaClip extends PDFCosDictionary {
  /**
   * Subtype name compared against S to select PDFMediaClipSection.
   */
  private static final ASName sectionSubtype = ASName.create("MCS");

  protected PDFMediaClip(final CosObject obj)
    throws PDFInvalidDocumentException {

    super(obj);
  }

  public static PDFMediaClip getInstance(final CosObject obj)
    throws PDFCosParseException,
           PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException {

    if (checkNullCosObject(obj) == null) {
      return null;
    }

    // A non-dictionary object is rejected here, because the S entry can only be read from a
    // dictionary.
    if ((obj instanceof CosDictionary) == false)
    {
      throw new PDFInvalidDocumentException("CosDictionary expected");
    }

    // A missing S throws, while an S that matches neither subtype falls through to the null return
    // at the end.
    final ASName type = ((CosDictionary)obj).getName(ASName.k_S);

    if (type == null) {
      throw new PDFInvalidDocumentException("Unknown type.");
    }
    else if (type == ASName.k_MCD)
    {
      return PDFMediaClipData.getInstance(obj);
    }
    else if (type == sectionSubtype)
    {
      return PDFMediaClipSection.getInstance(obj);
    }

    // S was present but was neither MCD nor MCS, so no wrapper is made.
    return null;
  }
}
