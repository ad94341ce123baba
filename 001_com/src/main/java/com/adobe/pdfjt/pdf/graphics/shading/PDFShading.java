/*
 * Common view of every shading kind, so callers can read its type and colour space without knowing
 * whether it is stored as a dictionary or a stream; both implementing classes return themselves
 * from getPDFCosObject.
 */
package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;

/**
 * A shading: a dictionary (types 1 to 3, PDFShadingNoMeshes) or a stream (the mesh types 4 to
 * 7, PDFShadingMeshes).
 */
public interface PDFShading extends PDFCosObjectContainer
{
    /**
     * The shading's dictionary (for a mesh shading, its stream).
     */
    @Override
    PDFCosDictionary getPDFCosObject();

    /**
     * The ShadingType number, 1 to 7.
     */
    int getShadingType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    /**
     * Both implementations build this from the ColorSpace entry through the colour space factory.
     */
    PDFColorSpace getColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
