/*
 * List-box field that turns text into its V entry. Line breaks are normalized to CR. A
 * multi-select list whose text has a CR after the first character gets an array of strings;
 * otherwise V is a single string. Null or empty input leaves V untouched and returns false.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

class CListBoxField extends CChoiceBasedField
{
    public CListBoxField(final CPDFields cpdFields, final PDFFieldNode pdfFieldNode, final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cpdFields, pdfFieldNode, s);
    }
    
    @Override
    public boolean setValueFromEStr(final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        final CosObject nullValue = this.getCosDoc().createCosNull();
        CosObject cosObject = nullValue;
        boolean setCosValue = false;
        // The setter is only called for non-empty text; an empty string does not clear the
        // selection here.
        if (!AFUtils.isNullOrEmpty(s)) {
            // CRLF is replaced before lone LF, so "a\r\nb" becomes "a\rb" rather than "a\r\rb".
            final String replaceAll = s.replaceAll("\r\n", "\r").replaceAll("\n", "\r");
            // 13 is CR, and > 0 skips a CR at index 0, so "\rB" stays one string. "A\rB" becomes
            // ["A","B"]. split drops trailing empty parts, so "A\rB\r" also gives two entries.
            if (this.getChoice().isMultipleSelectionAllowed() && replaceAll.indexOf(13) > 0) {
                final String[] split = replaceAll.split("\r");
                cosObject = this.getCosDoc().createCosArray();
                final String[] array = split;
                for (int length = array.length, i = 0; i < length; ++i) {
                    ((CosArray)cosObject).add(this.getCosDoc().createCosString(array[i]));
                }
            }
            else {
                cosObject = this.getCosDoc().createCosString(replaceAll);
            }
            // The result of setCosValue, which says whether V changed, is passed back to the
            // caller.
            setCosValue = this.setCosValue(cosObject, ASName.k_V);
        }
        return setCosValue;
    }
    
    @Override
    public void attachWidget(final CosObject cosObject, final int n) {
        // Inserted at index n; widgets already at n or later shift right.
        this.m_vectorWidgets.add(n, new CListBoxWidget(this, cosObject, n));
    }
    
    @Override
    public ASName getType() {
        return CPDField.k_ListBox;
    }
}
