/*
 * Decodes a colour specification box: three one-byte header fields, then a body that depends on
 * the method. The body is kept either as a number or as slices of the box's stream.
 * lazilyPopulateFields reads the header, picks a branch from approx and the method, and closes the
 * data stream afterwards. The stream getters return a slice of the stored slice, or null when the
 * branch taken did not set that field. close closes each stored slice and then the box's stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Colour Specification Box
 * 
 *
 */
public class ColourSpecificationBox extends Jpeg2000Box {

    /**
     * Information about Colour Specification Box
     */
    private int specificationMethod; //METH
    /**
     * Holds the raw byte from read, which keeps only the low eight bits, so a stored 200 reads
     * back as -56.
     */
    private byte precedence; //PREC
    private int approx; //APPROX
    private long enumeratedColourSpace; //EnumCS
    private InputByteStream enumeratedParameters;
    private InputByteStream iccProfile; //PROFILE
    private InputByteStream vendorDefinedCode; //UUID
    private InputByteStream vendorParameters;

    /**
     * Constructor
     * @param boxInfo information about this Colour Specification Box
     */
    ColourSpecificationBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public int getSpecificationMethod () throws IOException {
        lazilyPopulateFields();
        return specificationMethod;
    }

    public byte getPrecedence () throws IOException {
        lazilyPopulateFields();
        return precedence;
    }

    public int getApprox () throws IOException {
        lazilyPopulateFields();
        return approx;
    }

    public long getEnumeratedColourSpace () throws IOException {
        lazilyPopulateFields();
        return enumeratedColourSpace;
    }

    public InputByteStream getICCProfile () throws IOException {
        lazilyPopulateFields();
        // A null here means the branch taken set no profile, for example method 1 under either
        // approx value.
        return iccProfile != null ? iccProfile.slice() : null;
    }
    
    public InputByteStream getEnumeratedParameters () throws IOException {
        lazilyPopulateFields();
        return enumeratedParameters != null ? enumeratedParameters.slice() : null;
    }
    
    public InputByteStream getVendorDefinedCode () throws IOException {
        lazilyPopulateFields();
        return vendorDefinedCode != null ? vendorDefinedCode.slice() : null;
    }
    
    public InputByteStream getVendorParameters () throws IOException {
        lazilyPopulateFields();
        return vendorParameters != null ? vendorParameters.slice() : null;
    }

    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            specificationMethod = Jpeg2000Utils.bytesToInteger(stream, 1);
            precedence = (byte) stream.read();
            approx = Jpeg2000Utils.bytesToInteger(stream, 1);
            
            // A non-zero approx selects one set of fields per method; a method outside 1 to 4
            // leaves every body field unset.
            if (approx != 0) {
                if (specificationMethod == 1) { // Enumerated Method
                    // This reads through bytesToInteger, so the 4 bytes arrive as an int and are
                    // widened into the long field.
                    enumeratedColourSpace = Jpeg2000Utils.bytesToInteger(stream, 4);
                    // The slice starts at the current position and covers every remaining byte,
                    // that is, all that follows the colour space value.
                    enumeratedParameters = stream.slice(stream.getPosition(), stream.bytesAvailable());
                } else if (specificationMethod == 2 || specificationMethod == 3) { // Restricted ICC profile Method or Any ICC profile Method
                    iccProfile = stream.slice(stream.getPosition(), stream.bytesAvailable());
                } else if (specificationMethod == 4) {  // Vendor Colour Method
                    // Method 4 takes a fixed 16-byte code, and the seek moves past it so the
                    // parameter slice begins right after it. For a 24-byte payload (3 header
                    // bytes, 16 code bytes, 5 more), the parameters are the last 5 bytes.
                    vendorDefinedCode = stream.slice(stream.getPosition(), 16);
                    stream.seek( stream.getPosition() + 16);
                    vendorParameters = stream.slice(stream.getPosition(), stream.bytesAvailable());
                }
                
            } else {
                // When approx is 0, methods 2 and 3 read only the profile and method 1 only the
                // 4-byte colour space. Any other method reads both: 4 bytes of colour space,
                // then the rest as a profile.
                if (specificationMethod != 2 && specificationMethod != 3) { // Not an ICC profile Method
                    enumeratedColourSpace = Jpeg2000Utils.bytesToLong(stream, 4);
                }
                if (specificationMethod != 1) { // Non Enumerated Method
                    iccProfile = stream.slice(stream.getPosition(), stream.bytesAvailable());
                }
            }
            
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        try {
            // Each slice is closed within the finally of the one before, so a failure on one still
            // lets the others and the box's stream close.
            if (enumeratedParameters != null) {
                enumeratedParameters.close();
            }
        } finally {
            try {
                if (iccProfile != null) {
                    iccProfile.close();
                }
            } finally {
                try {
                    if (vendorDefinedCode != null) {
                        vendorDefinedCode.close();
                    }
                } finally {
                    try {
                        if(vendorParameters != null) {
                            vendorParameters.close();
                        }
                    } finally {
                        this.boxInfo.closeDataStream();
                    }
                }
            }
        }
    }

}
