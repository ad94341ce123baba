/*
 * Base for widgets whose look depends on the appearance state: setAppearanceState writes the AS
 * name into the annotation dictionary.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

abstract class CStatefulWidget extends CWidget
{
    public CStatefulWidget(final CosObject m_cosPDWidget, final int m_nPDWidgetIndex) {
        super(m_cosPDWidget, m_nPDWidgetIndex);
    }
    
    public void setAppearanceState(final ASName k_nAS) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        final CosDictionary dictionary = this.getPDAnnot().getCosDictionary();
        // Null removes AS entirely instead of writing a null entry.
        if (k_nAS == null) {
            dictionary.remove(ASName.k_AS);
        }
        else {
            // A new name object is created in the annotation's own document and replaces any
            // earlier AS value.
            dictionary.put(ASName.k_AS, dictionary.getDocument().createCosName(k_nAS));
        }
    }
}
