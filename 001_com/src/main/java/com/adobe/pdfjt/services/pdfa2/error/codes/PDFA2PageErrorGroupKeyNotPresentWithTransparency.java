/*
 * Page error code for a transparent object that has no transparency group entry while no PDF/A
 * OutputIntent is present; it stores only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorGroupKeyNotPresentWithTransparency extends PDFA2AbstractPageErrorCode {
    
    @Override
    public String toString() {
        return "No transparency group entry for transparent object and no PDF/A OutputIntent present.";
    }

    public PDFA2PageErrorGroupKeyNotPresentWithTransparency(int objectNumber, int genNumber) {
    	this.objectNumber = objectNumber;
    	this.genNumber = genNumber;
    }

}
