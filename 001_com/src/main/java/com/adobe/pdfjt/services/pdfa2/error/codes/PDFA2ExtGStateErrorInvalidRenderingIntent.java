/*
 * Records a rendering intent that a graphics state check rejected, along with the object and
 * generation numbers that locate the offending object, and reports it with a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
* Invalid Rendering Intent.
*/
public class PDFA2ExtGStateErrorInvalidRenderingIntent extends
        PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        return "Invalid rendering intent.";
    }

    /**
     * Holds the rejected intent name exactly as passed to the constructor; toString does not
     * include it, so callers must read it through the getter.
     */
    private String renderingIntent;

    /**
     * @return the renderingIntent
     */
    public String getRenderingIntent() {
        return renderingIntent;
    }

    /**
     * @param renderingIntent the renderingIntent to set
     */
    public void setRenderingIntent(String renderingIntent) {
        this.renderingIntent = renderingIntent;
    }

    public PDFA2ExtGStateErrorInvalidRenderingIntent(String rendereingIntent,
                                                     int objectNumber,
                                                     int genNumber) {
        super();
        this.renderingIntent = rendereingIntent;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
