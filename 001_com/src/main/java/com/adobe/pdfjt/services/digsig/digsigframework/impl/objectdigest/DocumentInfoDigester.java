/*
 * Adds selected document information entries to a digest. Title, Author, Keywords and Subject are
 * read from the info dictionary in that fixed order, and each one that is present and non-empty is
 * normalized and passed to updateString before the base class digest() gives the result. A null
 * info object adds no entries. Parse, I/O and security failures are rewrapped with digest-specific
 * messages.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

public final class DocumentInfoDigester extends ObjectDigester
{
  /**
   * May be null; digest() then skips all entries and goes straight to the base digest.
   */
  private PDFDocumentInfo documentInfo;

  public DocumentInfoDigester(
    PDFDocument pdfDoc,
    PDFDocumentInfo docInfo,
    MessageDigestFactory digestFactory,
    HashMap digestCache,
    ObjectSelector selector,
    PDFFieldSignature sigField)
    throws PDFInvalidParameterException
  {
    super(pdfDoc, digestFactory, digestCache, selector, sigField);
    this.documentInfo = docInfo;
  }

  @Override
  public byte[] digest()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException
  {
    CosDictionary cosDict = null;

    if (this.documentInfo != null)
    {
      cosDict = this.documentInfo.getCosDictionary();
      try
      {
        // Only these four keys are read; any other info entry, such as dates, is left out, so
        // changing it does not alter the result.
        if (cosDict.containsKey(ASName.k_Title))
        {
          byte[] titleBytes = cosDict.getCosString(ASName.k_Title).byteArrayValue();

          // An empty title is not included in the digest.
          if (titleBytes.length > 0)
          {
            this.updateString(normalize(titleBytes));
          }
        }
        if (cosDict.containsKey(ASName.k_Author))
        {
          byte[] authorBytes = cosDict.getCosString(ASName.k_Author).byteArrayValue();

          // Same rule as the title: an empty value adds nothing, so an empty author and a missing
          // author produce the same digest.
          if (authorBytes.length > 0)
          {
            this.updateString(normalize(authorBytes));
          }
        }
        if (cosDict.containsKey(ASName.k_Keywords))
        {
          byte[] keywordBytes = cosDict.getCosString(ASName.k_Keywords).byteArrayValue();

          if (keywordBytes.length > 0)
          {
            this.updateString(normalize(keywordBytes));
          }
        }
        if (cosDict.containsKey(ASName.k_Subject))
        {
          byte[] subjectBytes = cosDict.getCosString(ASName.k_Subject).byteArrayValue();

          if (subjectBytes.length > 0)
          {
            this.updateString(normalize(subjectBytes));
          }
        }
      }
      catch (PDFCosParseException e)
      {
        // A COS parse failure while reading the entries is reported as an invalid document,
        // keeping the original exception as the cause.
        throw new PDFInvalidDocumentException("The PDF document being used is invalid ", e);
      }
      catch (PDFIOException e)
      {
        throw new PDFIOException("IO exception encountered when computing the digest", e);
      }
      catch (PDFSecurityException e)
      {
        throw new PDFSecurityException("Security exception encountered when computing the digest", e);
      }
    }

    return super.digest();
  }
}
