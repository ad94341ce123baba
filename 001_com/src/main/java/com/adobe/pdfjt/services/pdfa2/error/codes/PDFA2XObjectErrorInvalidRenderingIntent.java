/*
 * Error code for an invalid rendering intent; it records the intent value that was seen along with
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorInvalidRenderingIntent extends PDFA2AbstractXObjectErrorCode {

    /**
     * Holds the intent exactly as supplied; no check is made against a set of allowed names, and
     * null is accepted.
     */
    private String renderingIntent;

    @Override
    public String toString() {
        return "Invalid rendering intent.";
    }

    public String getRenderingIntent() {
        return renderingIntent;
    }

    public void setRenderingIntent(String renderingIntent) {
        this.renderingIntent = renderingIntent;
    }

    /**
     * The intent string comes first, ahead of the object and generation numbers.
     */
    public PDFA2XObjectErrorInvalidRenderingIntent(String renderingIntent, int objectNumber, int genNumber) {
        this.renderingIntent = renderingIntent;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
