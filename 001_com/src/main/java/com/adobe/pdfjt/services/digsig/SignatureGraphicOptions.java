/*
 * Provides a fixed set of signature graphic options as shared constant instances, each carrying
 * only a text label.
 */
package com.adobe.pdfjt.services.digsig;

public class SignatureGraphicOptions {

    String label;

    /**
     * Private, so the three constants declared below remain the only instances of this class.
     */
    private SignatureGraphicOptions(String label) {
        this.label = label;
    }

    public static final SignatureGraphicOptions kNoGraphic =
        new SignatureGraphicOptions("NO_GRAPHIC");
    public static final SignatureGraphicOptions kGraphic =
        new SignatureGraphicOptions("GRAPHIC");
    public static final SignatureGraphicOptions kName =
        new SignatureGraphicOptions("NAME");
}
