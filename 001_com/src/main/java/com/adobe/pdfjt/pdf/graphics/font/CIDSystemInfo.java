/*
 * Read access to a CID font's character collection, given as a registry, an ordering and a
 * supplement number.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;

public interface CIDSystemInfo
{
   /**
    * Each getter can fail with the PDF I/O, document or security exceptions, because its value may
    * be read from the document.
    */
   ASString getRegistry() throws PDFIOException,
                                 PDFInvalidDocumentException,
                                 PDFSecurityException;

   ASString getOrdering() throws PDFIOException,
                                 PDFInvalidDocumentException,
                                 PDFSecurityException;



   int getSupplement() throws PDFIOException,
                              PDFInvalidDocumentException,
                              PDFSecurityException;

  
}
