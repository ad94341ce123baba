/*
 * Holds the only signature usage right, Modify, and converts it to and from the name kept in the
 * Signature array of the usage rights transform parameters.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

/** 
 * Allowable values for signature usage rights
 * @see com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUR
 *
 */
public enum PDFURSignature implements PDFUsageRight {

    Modify(ASName.k_Modify);
    
    private ASName right;
    private PDFURSignature(ASName right) {
        this.right = right;
    }
    
    public ASName getValue() {
        return right;
    }
    
    /**
     * Any name other than Modify, or null, returns null.
     */
    public static PDFURSignature getInstance(ASName name) {
        if (name == ASName.k_Modify)
            return Modify;
        else
            return null;
    }
    
    @Override
    public String toString() {
        return getValue().asString(true);
    }
}
