package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFMetaDataInfo;

/**
 * Metadata information for threads.
 *
 *
 */

public class PDFThreadInfo extends PDFMetaDataInfo
{
  /**
   * The constructor is private, so instances come only from newInstance or getInstance.
   */
  private PDFThreadInfo(CosObject objCos)
    throws PDFInvalidDocumentException
  {
    super(objCos);
  }

  /**
   * Creates a new instance.
   * @param pdfDoc
   *        The instance's PDFDocument.
   * @return A new instance.
   * @throws PDFInvalidDocumentException If there is a problem with the PDF document
 *         including encryption errors, syntax errors, or file structure errors.
   * @throws PDFIOException Wrapper for an IOException that can occur when reading the
 *         contents of a PDF.
   * @throws PDFSecurityException
   */
  public static PDFThreadInfo
  newInstance(final PDFDocument pdfDoc)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The new dictionary starts with no entries; callers add them through set.
    final CosDictionary objCos = PDFCosObject.newCosDictionary(pdfDoc);
    final PDFThreadInfo instance = new PDFThreadInfo(objCos);

    return instance;
  }

  /**
   *  Returns an existing instance or creates a new instance wrapper of
   *  the specified CosObject if the CosObject is a PDFThreadInfo.
   * @param objCos
   *        The instance's CosObject.
   * @return An instance wrapper.
   * @throws PDFInvalidDocumentException If there is a problem with the PDF document
   *         including encryption errors, syntax errors, or file structure errors.
   */
  public static PDFThreadInfo getInstance(final CosObject objCos)
    throws PDFInvalidDocumentException
  {
    // A null input, or one that checkNullCosObject turns into null, gives null instead of a
    // wrapper.
    if (PDFCosObject.checkNullCosObject(objCos) == null) return null;

    // A wrapper already cached for this object is reused, so callers share one instance; a new one
    // is built only when the cache has none.
    PDFThreadInfo instance = PDFCosObject.getCachedInstance(objCos, PDFThreadInfo.class);

    if (instance == null)
      {
        instance = new PDFThreadInfo(objCos);
      }

    return instance;
  }


  /**
   * @param key
   * @return the value associated with the key
   * @throws PDFInvalidDocumentException
   * @throws PDFSecurityException
   * @throws PDFIOException
   */
  public ASString get(final ASName key)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Presence is checked first so that a missing key returns null. The cast expects the stored
    // value to be a CosString; any other type raises ClassCastException.
    if (super.containsKey(key)) {
        return ((CosString)super.getDictionaryValue(key)).stringValue();
    }

    return null;
  }

  /**
   * Sets the value associated with the key in the dictionary.
   *
   * @param key
   * @param val
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void set(final ASName key, final ASString val)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryASStringValue(key, val);
  }



}
