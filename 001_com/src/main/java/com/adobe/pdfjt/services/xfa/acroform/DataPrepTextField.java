/*
 * Text field built by CPDFields.createField for text dictionaries with PMD data, found either
 * directly or through a DataPrep entry plus a PMD dictionary on the first kid. All value handling
 * comes from CTextField; the only difference is that widget annotations are attached as
 * DataPrepWidget objects.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

class DataPrepTextField extends CTextField
{
    public DataPrepTextField(CPDFields pCPDFlds, PDFFieldNode pPDFieldNode, String qualifiedName)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        super(pCPDFlds, pPDFieldNode, qualifiedName);
    }

    @Override
    public void attachWidget(CosObject pAnnotDict, int widgetIndex)
    {
        // As in the base class, insertion at widgetIndex shifts later widgets along.
        m_vectorWidgets.add(widgetIndex, new DataPrepWidget(this, pAnnotDict, widgetIndex));
    }
}
