// Stand-in for com.adobe.xfa.pmp.common.BarcodeEncoderException (the XFA forms engine of Adobe, not
// served by any registry): a barcode could not be encoded.
package com.adobe.xfa.pmp.common;

public class BarcodeEncoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public BarcodeEncoderException(String message) {
        super(message);
    }
}
