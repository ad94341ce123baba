/*
 * Handles the import-data form action in XML, whose content is a file specification. Export writes
 * the caller's element with an 'ImportData' element inside it, then a 'File' element from
 * XPDFFileSpecification, then any 'Next' list. Import turns a 'File' child into a new file
 * specification set on the action and passes other children to XPDFAction. At the end it checks
 * that a specification was set.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFormImportData;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.document.XPDFFileSpecification;

import org.xml.sax.SAXException;

public class XPDFActionFormImportData extends XPDFAction
{
    public XPDFActionFormImportData(PDFActionFormImportData action)
    {
        super(action);
        this.formImportAction = action;
    }

    @Override
    public void toXPDF(XPDFContentHandler out, String elementName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        out.startElement(elementName);
        out.startElement("ImportData");
        if (formImportAction.hasFileSpecification())
        {
            PDFFileSpecification fs = formImportAction.getFileSpecification();
            new XPDFFileSpecification(fs).toXPDF(out,
                                   "File");
            super.exportNextToXPDF(out, elementName);
        }
        else
        {
            // A missing file specification ends the export with an exception after the opening
            // elements have already been written.
            throw new PDFInvalidDocumentException("Missing /F key in javascript " +
                                                  "action dict.");
        }

        out.endElement("ImportData");
        out.endElement(elementName);
}

    @Override
    public XPDFHandler fromXPDFStartElement(String elementName,
                                            XPDFAttributes atts,
                                            XPDFErrorHandler errHandler)
    throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             SAXException
    {
        if ("File".equals(elementName))
        {
            // The empty specification is set on the action before its handler is returned, so
            // fromXPDFEnd finds it even if the 'File' element has no content.
            PDFFileSpecification fs =
                PDFFileSpecification.newSkeletonInstance(
                    formImportAction.getPDFDocument());
            try
            {
                formImportAction.setFileSpecification(fs);
            }
            catch (PDFInvalidParameterException ipe)
            {
                // An invalid-parameter failure is reported as an invalid document, one of the
                // exception types this method declares.
                throw new PDFInvalidDocumentException(ipe);
            }
            return new XPDFFileSpecification(fs);
        }
        else
        {
            return super.fromXPDFStartElement(elementName, atts, errHandler);
        }
    }

    @Override
    public void fromXPDFEnd(XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // Reports through the error handler, rather than throwing, when no 'File' element set a
        // specification.
        if (!formImportAction.hasFileSpecification())
        {
            errHandler.XPDFError("One 'File' child element is required");
        }
    }

    private PDFActionFormImportData formImportAction;
}
