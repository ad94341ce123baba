/*
 * Pattern error code for overprint mode (OPM) set on an ICCBased CMYK object; it records the
 * object and generation numbers beside a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PatternErrorICCBasedCMYKColorSpaceUsedWithOPMSet extends PDFA2AbstractPatternErrorCode {
    
    @Override
    public String toString() {
        return "Overprint mode (OPM) used for ICCbased CMYK object.";
    }

    public PDFA2PatternErrorICCBasedCMYKColorSpaceUsedWithOPMSet(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
