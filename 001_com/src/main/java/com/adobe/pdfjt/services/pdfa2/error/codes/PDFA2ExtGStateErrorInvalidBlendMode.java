package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
* For Transparency: 
* the blend mode does not conform to the PDF Reference.
*/
public class PDFA2ExtGStateErrorInvalidBlendMode extends
PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        // The text is fixed and does not include the offending mode name, which must be read from
        // getBlendMode.
        return "Blend mode not conform to PDF Reference.";
    }

    private String blendMode;

    /**
     * @return the blendMode
     */
    public String getBlendMode() {
        return blendMode;
    }

    /**
     * @param blendMode the blendMode to set
     */
    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public PDFA2ExtGStateErrorInvalidBlendMode(String blendMode, int objectNumber,
                                               int genNumber) {
        super();
        // Stored as given, null included; toString never reads it.
        this.blendMode = blendMode;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
