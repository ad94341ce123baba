/*
 * Error code for a JPEG2000 image that uses a device-dependent color space; it records the name of
 * the base color space along with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace extends PDFA2AbstractXObjectErrorCode {

    /**
     * Name of the base color space as supplied by the caller; it is not checked, may be null, and
     * the setter can replace it.
     */
    private String baseColorSpaceName;

  @Override
    public String toString() {
        return "Jpeg2000 - device dependent color space is being used.";
    }

    public String getBaseColorSpaceName() {
        return baseColorSpaceName;
    }

    public void setBaseColorSpaceName(String baseColorSpaceName) {
        this.baseColorSpaceName = baseColorSpaceName;
    }

    /**
     * The name comes first, then the object and generation numbers.
     */
    public PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace(String baseColorSpaceName, int objectNumber, int genNumber) {
        this.baseColorSpaceName = baseColorSpaceName;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
