package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Implemented by the enumerations whose values stand for PDF names.
 */
public interface PDFASNameInterface
{
    /**
     * The PDF name this value stands for.
     */
    ASName getName();
}
