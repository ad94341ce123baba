package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;

/**
 * Colorspace adapter for {@link PDFColorSpaceMap colorspace map} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * 
 */
public class PDFColorSpaceMapAdapter implements ColorSpaceAdapter {

    /**
     * The map is changed in place, under the one name given at construction.
     */
    private PDFColorSpaceMap colorSpaceMap;
    private ASName colorSpaceName;

    /**
     * Constructor
     * 
     * @param colorSpaceMap
     *            {@link PDFColorSpaceMap}
     * @param colorSpaceName
     *            {@link ASName name} of the colorspace which shall be replaced
     */
    public PDFColorSpaceMapAdapter(PDFColorSpaceMap colorSpaceMap, ASName colorSpaceName) {
        this.colorSpaceMap = colorSpaceMap;
        this.colorSpaceName = colorSpaceName;
    }

    /**
     * Replaces the named colorspace of the PDFColorSpaceMap with the
     * alternative colorspace
     * 
     * @param colorSpace
     *            {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This always reports true; the entry stored under colorSpaceName is replaced with the
        // passed colorspace.
        this.colorSpaceMap.set(this.colorSpaceName, colorSpace);
        return true;
    }

}
