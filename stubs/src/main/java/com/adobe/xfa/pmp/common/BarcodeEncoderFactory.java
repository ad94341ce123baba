// Stand-in for com.adobe.xfa.pmp.common.BarcodeEncoderFactory (the XFA forms engine of Adobe, not served
// by any registry): the encoder of a symbology. The engine's encoders are not part of the stand-in;
// the encoder handed out reports that it cannot encode, and callers then draw no barcode image.
package com.adobe.xfa.pmp.common;

public class BarcodeEncoderFactory {
    public static BarcodeEncoder getEncoder(final BarcodeType type) {
        return new BarcodeEncoder() {
            @Override
            public java.awt.image.BufferedImage encode(char[] message, BarcodeGenerationParams params)
                    throws BarcodeEncoderException {
                throw new BarcodeEncoderException("No encoder for " + type);
            }
        };
    }
}
