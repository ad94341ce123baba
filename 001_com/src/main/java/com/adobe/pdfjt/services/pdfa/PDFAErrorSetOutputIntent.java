/*
 * Holds the output intent checks of a PDF/A validation as PDFAOutputIntentErrorCode values stored
 * in the inherited PDFAErrorSet. Each query tests one code through errorCodeSet. toString writes a
 * message for each recorded code, in a fixed order, after the base class text.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAOutputIntentErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetOutputIntent extends PDFAErrorSet
{
    public PDFAErrorSetOutputIntent() {
        super(PDFAOutputIntentErrorCode.class);
    }

    /**
     * Runs the no-argument constructor so the set is bound to the output intent code class, then
     * records the given code.
     */
    public PDFAErrorSetOutputIntent(PDFAErrorCode eCode) {
        this();
        addErrorCode(eCode);
    }

    public boolean multipleDestOutputProfiles() {
        return errorCodeSet(PDFAOutputIntentErrorCode.multipleDestOutputProfiles);
    }

    public boolean invalidDestOutputProfile() {
        return errorCodeSet(PDFAOutputIntentErrorCode.invalidDestOutputProfile);
    }

    public boolean iccProfileVersionNotAllowed() {
        return errorCodeSet(PDFAOutputIntentErrorCode.iccProfileVersionNotAllowed);
    }

    public boolean iccProfileCouldNotBeParsed() {
        return errorCodeSet(PDFAOutputIntentErrorCode.iccProfileCouldNotBeParsed);
    }

    public boolean objectXMPMetadataInvalid() {
        return errorCodeSet(PDFAOutputIntentErrorCode.objectXMPMetadataInvalid);
    }

    /**
     * Overrides the base query so that it checks this category's own pdfGeneralFailure constant.
     */
    @Override
    public boolean pdfGeneralFailure() {
        return errorCodeSet(PDFAOutputIntentErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString() {
        // Collects the messages with general failure first. With nothing recorded the result is
        // the base text followed by " []".
        ArrayList errors = new ArrayList(10);
        if (pdfGeneralFailure()) {
            errors.add("pdf general failure");
        }
        if (multipleDestOutputProfiles()) {
            errors.add("multiple distinct DestOutputProfiles not allowed in OutputIntents");
        }
        if (invalidDestOutputProfile()) {
            errors.add("DestOutputProfile is not a valid ICC profile stream");
        }
        if (iccProfileVersionNotAllowed()) {
            errors.add("ICC profile version not allowed");
        }
        if (iccProfileCouldNotBeParsed()) {
            errors.add("ICC profile could not be parsed");
        }
        if (objectXMPMetadataInvalid()) {
            errors.add("Object XMP metadata is not valid");
        }

        return super.toString() + " " + errors;
    }
}
