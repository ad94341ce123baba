package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.forms.impl.AcroformFieldManagerImpl;

/**
 * The <code>FormFieldService</code> class provides access to services for creating
 * and modifying Forms.
 */
public class FormFieldService
{
   /**
    * Retrieves a FormFieldManager for the passed PDFDocument
    * @param pdfDoc the PDFDocument
    * @return a FormFieldManager instance
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public static FormFieldManager getAcroFormFieldManager(PDFDocument pdfDoc)
      throws   PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
   {
      // A null document is reported here as PDFInvalidParameterException, before any manager is
      // built.
      if (pdfDoc == null)
      {
         throw new PDFInvalidParameterException("pdfDoc is a required parameter");
      }
      // Each call returns a new manager for the document, and nothing is cached, so two calls
      // never return the same instance.
      return new AcroformFieldManagerImpl(pdfDoc);
   }
}
