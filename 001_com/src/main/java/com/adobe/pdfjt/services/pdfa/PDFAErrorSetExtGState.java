/*
 * Collects the PDF/A errors raised for extended graphics state entries, keyed by
 * PDFAExtGStateErrorCode, and reports them as text. Each query method checks one constant of that
 * type through the inherited errorCodeSet. toString walks those queries in a fixed order and names
 * the entry behind each reason, such as TR, TR2, SMask, BM, CA, ca or RI.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAExtGStateErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetExtGState extends PDFAErrorSet
{
    public PDFAErrorSetExtGState()
    {
        super(PDFAExtGStateErrorCode.class);
    }
    /**
     * Calls this() first so the code class is set before errCode is added through addErrorCode.
     */
    public PDFAErrorSetExtGState(PDFAErrorCode errCode)
    {
        this();
        addErrorCode(errCode);
    }

    public boolean transferFunctionNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.transferFunctionNotAllowed);
    }
    public boolean transferFunction2ValueNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.transferFunction2ValueNotAllowed);
    }
    public boolean softMaskValueNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.softMaskValueNotAllowed);
    }
    public boolean blendModeNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.blendModeNotAllowed);
    }
    public boolean strokeOpacityValueNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.strokeOpacityValueNotAllowed);
    }
    public boolean fillOpacityValueNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.fillOpacityValueNotAllowed);
    }
    public boolean renderingIntentValueNotAllowed()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.renderingIntentValueNotAllowed);
    }
    public boolean blendModeTypeInvalid()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.blendModeTypeInvalid);
    }

    /**
     * Uses the general-failure constant of PDFAExtGStateErrorCode, the same type this set was
     * constructed with.
     */
    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAExtGStateErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString()
    {
        // At most nine reasons can be added, so they fit within the starting capacity of 10.
        ArrayList<String> errorReasonsList = new ArrayList<String>(10);
        if (pdfGeneralFailure())
            errorReasonsList.add("pdf general failure");
        if (transferFunctionNotAllowed())
            errorReasonsList.add("TR entry not permitted");
        if (transferFunction2ValueNotAllowed())
            errorReasonsList.add("TR2 value not permitted");
        if (softMaskValueNotAllowed())
            errorReasonsList.add("SMask value not permitted");
        if (blendModeNotAllowed())
            errorReasonsList.add("BM value not permitted");
        if (strokeOpacityValueNotAllowed())
            errorReasonsList.add("CA value not permitted");
        if (fillOpacityValueNotAllowed())
            errorReasonsList.add("ca value not permitted");
        if (renderingIntentValueNotAllowed())
            errorReasonsList.add("RI value not permitted");
        if (blendModeTypeInvalid())
            errorReasonsList.add("RI value not permitted");
        // Output is the superclass text, a space, then the bracketed reasons. For example, a set
        // holding only blendModeNotAllowed ends with "[BM value not permitted]".
        return super.toString() + " " + errorReasonsList;
    }
}
