package com.adobe.pdfjt.pdf.interchange.documentparts;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The PDFDocumentPartMetadata class represents Document
 * Part Metadata.
 */
public class PDFDocumentPartMetadata extends PDFCosDictionary
{
  /**
   * Protected constructor used by newInstance and getInstance.
   *
   * @param cosObject   the CosObject that becomes the basis for the
   *                    PDFDocumentPartMetadata.
   *
   * @exception PDFInvalidDocumentException
   *
   *            The document is not a valid PDF document.
   */
  protected PDFDocumentPartMetadata(CosObject cosObject)
  throws PDFInvalidDocumentException
  {
    // Protected; instances come from newInstance or getInstance.
    super(cosObject);
  }

  /**
   * Create a new instance of PDFDocumentPartMetadata.
   *
   * @param doc the PDFDocument within which this instance will be used.
   *
   *
   * @return the new instance.
   *
   * @exception PDFInvalidDocumentException
   *             The PDF document is invalid.
   *
   * @exception PDFIOException
   *             An I/O error occurred while accessing the PDF document.
   *
   * @exception PDFSecurityException
   *             An error occurred when decrypting the PDF document.
   */
  public static PDFDocumentPartMetadata newInstance(PDFDocument doc)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException,
		 PDFInvalidParameterException
  {
	// The new dictionary starts empty. Unlike PDFDPart and PDFDPartRoot, no Type entry is written.
	CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDFDocumentPartMetadata instance = new PDFDocumentPartMetadata(dict);
	return instance;
  }
  
  /**
   * Returns an instance of the PDFDocumentPartMetadata wrapped around a CosObject. If an
   * instance of the PDFDocumentPartMetadata already exists, the cached instance is returned,
   * otherwise a new PDFDocumentPartMetadata is created.  Returns null if CosObject is
   * null.
   *
   * @param cosObject the CosObject to be wrapped by instance of the
   *        PDFDocumentPartMetadata.
   *
   * @return an instance of the PDFDocumentPartMetadata or null if CosObject is null
   *
   * @exception PDFInvalidDocumentException
   *            The PDF document is invalid.
   *
   * @exception PDFIOException
   *            An I/O error occurred while accessing the PDF document.
   *
   * @exception PDFSecurityException
   *            An error occurred when decrypting the PDF document.
   */
  public static PDFDocumentPartMetadata getInstance(CosObject cosObject)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException
  {
    // A null CosObject gives null, so getDPM returns null when no DPM entry is stored.
    if (PDFCosObject.checkNullCosObject(cosObject) == null)
    {
      return null;
    }
    // When a wrapper for this CosObject is already cached it is reused, so repeated reads share
    // one Java object. Otherwise a new one is built.
    PDFDocumentPartMetadata instance = getCachedInstance(cosObject, PDFDocumentPartMetadata.class);

    if (instance == null)
    {
      instance = new PDFDocumentPartMetadata(cosObject);
    }
    return instance;
  }
}
