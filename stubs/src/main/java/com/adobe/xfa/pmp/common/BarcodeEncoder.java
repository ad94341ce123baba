// Stand-in for com.adobe.xfa.pmp.common.BarcodeEncoder (the XFA forms engine of Adobe, not served by any
// registry): turns a message into the image of a barcode.
package com.adobe.xfa.pmp.common;

import java.awt.image.BufferedImage;

public interface BarcodeEncoder {
    BufferedImage encode(char[] message, BarcodeGenerationParams params) throws BarcodeEncoderException;
}
