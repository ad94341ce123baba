package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;

/**
 * Gives the colour space checks one way to replace a colour space wherever it is
 * used: in a resource map, a shading, an image, or as the base or alternate of
 * another colour space.
 */
public interface ColorSpaceAdapter {

    /**
     * Puts the given colour space in place of the one the adapter stands for.
     *
     * @return whether the colour space was replaced
     */
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
