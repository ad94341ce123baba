/*
 * Save options for an incremental save. The private constructor fixes the COS save style to
 * incremental, factories can preset a version, and the object compression mode cannot be changed.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

/**
 * Incremental save options.
 */
public class PDFSaveIncrementalOptions
       extends PDFSaveOptions
{
    protected PDFVersion version;


    private PDFSaveIncrementalOptions()
    {
        mCosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_INCREMENTAL);
    }

    public static PDFSaveIncrementalOptions newInstance()
    {
        return new PDFSaveIncrementalOptions();
    }

    public static PDFSaveIncrementalOptions newInstance(PDFVersion newVersion)
    {
        PDFSaveIncrementalOptions options  = new PDFSaveIncrementalOptions();

        options.setVersion(newVersion);
        return options;
    }

    CosSaveParams getCosSaveParams()
    {
        return mCosSaveParams;
    }

    /**
     * Throws for every mode, PRESERVE included, so the xref style set at construction is never
     * altered through this class.
     */
    @Override
    public void setObjectCompressionMode(int mode)
        throws PDFInvalidParameterException
    {
        throw new PDFInvalidParameterException("Incremental save does not support changing the object compression mode.");
    }
}
