/*
 * Error set for PDF/A pattern checks, bound to the pattern error-code class; its one specific
 * query is the general-failure code, which toString lists after the base description.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAPatternErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetPattern extends PDFAErrorSet
{
    public PDFAErrorSetPattern()
    {
        super(PDFAPatternErrorCode.class);
    }

    public PDFAErrorSetPattern(PDFAErrorCode ec)
    {
        // this() must run first so the code class is set before ec is added.
        this();
        addErrorCode(ec);
    }

    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAPatternErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString()
    {
        ArrayList v = new ArrayList(10);
        if (pdfGeneralFailure())
            v.add("pdf general failure");
        return super.toString() + " " + v;
    }
}
