/*
 * Error code for device process color used without a PDF/A output intent; besides the object and
 * generation numbers it keeps the color space type that triggered it.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorDeviceDependentColorUsed extends PDFA2AbstractXObjectErrorCode {

    /**
     * Kept exactly as the caller gives it, with no check, so it may be null; the setter can
     * replace it after construction.
     */
    private String colorSpaceType;

    @Override
    public String toString() {
        return "Device process color used but no PDF/A OutputIntent.";
    }

    public String getColorSpaceType() {
        return colorSpaceType;
    }

    public void setColorSpaceType(String colorSpaceType) {
        this.colorSpaceType = colorSpaceType;
    }

    /**
     * The color space type comes first in the argument list, ahead of the two identifying numbers.
     */
    public PDFA2XObjectErrorDeviceDependentColorUsed(String colorSpaceType, int objectNumber, int genNumber) {
        this.colorSpaceType = colorSpaceType;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
