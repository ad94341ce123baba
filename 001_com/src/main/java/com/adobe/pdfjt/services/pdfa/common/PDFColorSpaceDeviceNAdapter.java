package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceN;

/**
 * Colorspace adapter for {@link PDFColorSpaceDeviceN} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * 
 */
public class PDFColorSpaceDeviceNAdapter implements ColorSpaceAdapter {

    /**
     * The DeviceN colorspace is changed in place through this reference.
     */
    private PDFColorSpaceDeviceN colorSpaceDeviceN;

    /**
     * Constructor
     * 
     * @param colorSpaceDeviceN
     *            {@link PDFColorSpaceDeviceN} colorspace
     */
    public PDFColorSpaceDeviceNAdapter(PDFColorSpaceDeviceN colorSpaceDeviceN) {
        this.colorSpaceDeviceN = colorSpaceDeviceN;
    }

    /**
     * Replaces the alternate colorspace of the PDFColorSpaceDeviceN with the
     * alternative colorspace
     * 
     * @param altColorSpace
     *            alt {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace altColorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A rejected alternate space is reported as false instead of being thrown. Other PDF
        // exceptions still reach the caller.
        try {
            this.colorSpaceDeviceN.setAlternateColorSpace(altColorSpace);
            return true;
        } catch (PDFInvalidParameterException e) {
            return false;
        }
    }

}
