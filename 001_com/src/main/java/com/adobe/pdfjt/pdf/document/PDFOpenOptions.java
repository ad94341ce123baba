/*
 * Lets callers get default options through newInstance, while the copy constructor is reachable
 * only from this package and from subclasses.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.pdfjt.core.cos.CosOpenOptions;

/**
 * The options a PDF document is opened or made with: where temporary data is written, the fonts
 * to use, the filters known, the repair policy and so on (see CosOpenOptions). A document keeps
 * its own copy of the options it was given.
 */
public class PDFOpenOptions extends CosOpenOptions
{
    /**
     * Private, so newInstance is the only way to get fresh options from outside.
     */
    private PDFOpenOptions()
    {
        super();
    }

    /**
     * A copy of the given options.
     */
    protected PDFOpenOptions(PDFOpenOptions other)
    {
        super(other);
    }

    /**
     * Options with the default settings.
     */
    public static PDFOpenOptions newInstance()
    {
        return new PDFOpenOptions();
    }

    /**
     * The factory of the byte writers for temporary data.
     */
    @Override
    public ByteWriterFactory getByteWriterFactory()
    {
        // Only delegates to CosOpenOptions.
        return super.getByteWriterFactory();
    }
}
