/*
 * Holds the PDF/A errors found in content streams and turns them into readable text. The
 * constructor ties the set to PDFAContentErrorCode. Each query method passes one constant of that
 * type to the inherited errorCodeSet and returns the result. toString calls every query in a fixed
 * order and lists a reason for each code that is present.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAContentErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetContent extends PDFAErrorSet
{
    public PDFAErrorSetContent()
    {
        super(PDFAContentErrorCode.class);
    }
    /**
     * Chains to the no-argument constructor first, so the set is bound to the content code class
     * before errCode goes through addErrorCode.
     */
    public PDFAErrorSetContent(PDFAErrorCode errCode)
    {
        this();
        addErrorCode(errCode);
    }

    public boolean operatorNotAllowed()
    {
        return errorCodeSet(PDFAContentErrorCode.operatorNotAllowed);
    }
    public boolean renderingIntentValueNotAllowed()
    {
        return errorCodeSet(PDFAContentErrorCode.renderingIntentValueNotAllowed);
    }
    public boolean deviceDependentColorUsed()
    {
        return errorCodeSet(PDFAContentErrorCode.deviceDependentColorUsed);
    }
    public boolean optionalContentUsed()
    {
        return errorCodeSet(PDFAContentErrorCode.optionalContentUsed);
    }
    public boolean interpolationNotAllowed()
    {
        return errorCodeSet(PDFAContentErrorCode.interpolationNotAllowed);
    }
    public boolean inlineImageUsesLZWDecodeFilter()
    {
        return errorCodeSet(PDFAContentErrorCode.inlineImageUsesLZWDecodeFilter);
    }

    /**
     * These limit queries share their message text with the file-structure set, but they look up
     * PDFAContentErrorCode constants, so they only reflect codes of this type.
     */
    public boolean integerNumberFormatIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.integerNumberFormatIncorrect);
    }
    public boolean realNumberFormatIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.realNumberFormatIncorrect);
    }
    public boolean nameLengthIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.nameLengthIncorrect);
    }
    public boolean arrayLengthIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.arrayLengthIncorrect);
    }
    public boolean dictionarySizeIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.dictionarySizeIncorrect);
    }
    public boolean stringLengthIncorrect()
    {
        return errorCodeSet(PDFAContentErrorCode.stringLengthIncorrect);
    }

    /**
     * Overridden so the general-failure query uses the constant from PDFAContentErrorCode,
     * matching the code class passed to the superclass constructor.
     */
    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAContentErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString()
    {
        // Capacity 10 is only a starting size: up to 13 reasons can be added, and the ArrayList
        // grows if more than ten codes are present.
        ArrayList<String> errorReasonsList = new ArrayList<String>(10);
        // Reasons are appended in this fixed order, with general failure first, whatever order the
        // codes were added in.
        if (pdfGeneralFailure())
            errorReasonsList.add("pdf general failure");
        if (operatorNotAllowed())
            errorReasonsList.add("operator not allowed");
        if (renderingIntentValueNotAllowed())
            errorReasonsList.add("ri value not permitted");
        if (deviceDependentColorUsed())
            errorReasonsList.add("device-dependent color used not backed by output intent or default color space");
        if (optionalContentUsed())
            errorReasonsList.add("optional content (via DP or BDC operator) encountered");
        if (interpolationNotAllowed())
            errorReasonsList.add("interpolation now allowed for images");
        if (inlineImageUsesLZWDecodeFilter())
            errorReasonsList.add("inline image uses LZWDecode filter");
        if (integerNumberFormatIncorrect())
            errorReasonsList.add("Implementation Limits - integer number size out of bounds");
        if (realNumberFormatIncorrect())
            errorReasonsList.add("Implementation Limits - real number size out of bounds");
        // The limits quoted in these messages are fixed text, and nothing in this class compares
        // any value against them.
        if (nameLengthIncorrect())
            errorReasonsList.add("Implementation Limits - name length exceeds size 127");
        if (arrayLengthIncorrect())
            errorReasonsList.add("Implementation Limits - array length exceeds 8191");
        if (dictionarySizeIncorrect())
            errorReasonsList.add("Implementation Limits - dictionary size exceeds 4095");
        if (stringLengthIncorrect())
            errorReasonsList.add("Implementation Limits - string byte length exceeds 65535");
        // The reasons print in ArrayList form after the superclass text. For example, a set
        // holding operatorNotAllowed and optionalContentUsed ends with "[operator not allowed,
        // optional content (via DP or BDC operator) encountered]", and a set with no matching
        // codes ends with "[]".
        return super.toString() + " " + errorReasonsList;
    }
}
