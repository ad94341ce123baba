package com.adobe.pdfjt.pdf.document;

/** 
 * All objects that contain CosObjects should
 * implement this interface.
 */
public interface PDFCosObjectContainer
{
    /**
     * This method returns the PDFCosObject that the
     * derived instance is implemented on.
     */
    public PDFCosObject getPDFCosObject();
}
