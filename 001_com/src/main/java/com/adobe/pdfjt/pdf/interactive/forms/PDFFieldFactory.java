package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;

/**
 * Maps an FT name to its wrapper: Btn, Tx, Ch or Sig.
 */
public class PDFFieldFactory
{
    /**
     * Gets the field for given fieldType object/
     *
     * @param fieldContainer the entry containing the data
     * @param fieldType the type of field to instantiate
     * @return the field
     * @throws PDFInvalidDocumentException
     */
    public static PDFField getInstance(final CosObject fieldContainer,
            										ASName fieldType)
        throws PDFInvalidDocumentException
    {
        if (PDFCosUtils.checkNullCosObject(fieldContainer) == null) {
            return null;
        }

        // Names are compared with ==, so fieldType must be the ASName constant itself. An unknown
        // type gives null.
        if (fieldType == ASName.k_Btn) {
            return PDFFieldButton.getInstance(fieldContainer);
        } else if (fieldType == ASName.k_Tx) {
            return PDFFieldText.getInstance(fieldContainer);
        } else if (fieldType == ASName.k_Ch) {
            return PDFFieldChoice.getInstance(fieldContainer);
        } else if (fieldType == ASName.k_Sig) {
            return PDFFieldSignature.getInstance(fieldContainer);
        }

        return null;
    }
}
