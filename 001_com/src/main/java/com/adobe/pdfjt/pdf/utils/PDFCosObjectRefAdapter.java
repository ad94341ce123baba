/*
 * Wraps a PDFCosObject so that two wrappers are judged equal by PDFUtil.isPDFCosObjectRefEqual
 * rather than by identity.
 */
package com.adobe.pdfjt.pdf.utils;

import com.adobe.pdfjt.core.util.AbstractRefAdapter;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFCosObjectRefAdapter extends AbstractRefAdapter<PDFCosObject> {
    private PDFCosObjectRefAdapter(PDFCosObject objectRef) {
        this.objectRef = objectRef;
    }

    /**
     * Returns null for a null reference, so callers must check the result before using it.
     */
    public static PDFCosObjectRefAdapter newInstance(PDFCosObject objectRef) {
        if (objectRef == null) {
            return null;
        }
        return new PDFCosObjectRefAdapter(objectRef);
    }

    @Override
    public boolean equals(Object obj) {
        // Null or any other type compares unequal.
        if (!(obj instanceof PDFCosObjectRefAdapter)) {
            return false;
        }
        PDFCosObjectRefAdapter other = (PDFCosObjectRefAdapter)obj;
        return PDFUtil.isPDFCosObjectRefEqual(other.objectRef,this.objectRef);
    }
}
