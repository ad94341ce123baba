/*
 * Holds the single document usage right, FullSave, and converts between it and the name stored in
 * the Document array of the usage rights transform parameters.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

/** 
 * Allowable values for document usage rights
 * 
 * @see com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUR
 * 
 */
public enum PDFURDocument implements PDFUsageRight {
    
    FullSave(ASName.k_FullSave);
    
    private ASName right;
    
    private PDFURDocument(ASName right) {
        this.right = right;
    }

    public ASName getValue() {
        return right;
    }
    
    /**
     * Any name other than FullSave, or null, yields null.
     */
    public static PDFURDocument getInstance(ASName name) {
        if (name == ASName.k_FullSave)
            return FullSave;
        else 
            return null;
    }
    
    @Override
    public String toString() {
        return getValue().asString(true);
    }
}
