/*
 * Records the PDF/A errors found in form fields, using PDFAFieldErrorCode as the code type, and
 * renders them as text. Each query tests one code through the inherited errorCodeSet, and toString
 * joins the reasons for the codes present in a fixed order.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFieldErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetField extends PDFAErrorSet
{
    public PDFAErrorSetField()
    {
        super(PDFAFieldErrorCode.class);
    }
    /**
     * Runs the no-argument constructor first so the field code class is in place before errCode is
     * added.
     */
    public PDFAErrorSetField(PDFAErrorCode errCode)
    {
        this();
        addErrorCode(errCode);
    }

    public boolean needAppearancesSet()
    {
        return errorCodeSet(PDFAFieldErrorCode.needAppearancesSet);
    }
    public boolean appearanceMissing()
    {
        return errorCodeSet(PDFAFieldErrorCode.appearanceMissing);
    }
    public boolean actionNotAllowed()
    {
        return errorCodeSet(PDFAFieldErrorCode.actionNotAllowed);
    }
    public boolean additionalActionsNotAllowed()
    {
        return errorCodeSet(PDFAFieldErrorCode.additionalActionsNotAllowed);
    }

    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAFieldErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString()
    {
        // Five reasons are possible, one more than the starting capacity of 4, so the list grows
        // only when every code is present.
        ArrayList<String> errorReasonsList = new ArrayList<String>(4);
        if (pdfGeneralFailure())
            errorReasonsList.add("pdf general failure");
        if (needAppearancesSet())
            errorReasonsList.add("NeedAppearances is set");
        if (appearanceMissing())
            errorReasonsList.add("appearance missing");
        if (actionNotAllowed())
            errorReasonsList.add("action not allowed");
        if (additionalActionsNotAllowed())
            errorReasonsList.add("additional actions not allowed");
        // For example, a set holding only appearanceMissing yields the superclass text followed by
        // " [appearance missing]".
        return super.toString() + " " + errorReasonsList;
    }
}
