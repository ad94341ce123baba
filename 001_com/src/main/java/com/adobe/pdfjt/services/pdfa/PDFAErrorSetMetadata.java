/*
 * Holds the XMP metadata checks of a PDF/A validation as a set of PDFAMetadataErrorCode values
 * stored in the inherited PDFAErrorSet. Each query reports whether one metadata code has been
 * recorded, through the inherited errorCodeSet. toString turns every recorded code into a readable
 * message, in a fixed order, after the base class text. Codes must be added through addErrorCode
 * or the one-argument constructor before they show up in the queries or the text.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAMetadataErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetMetadata extends PDFAErrorSet
{
    /**
     * Binds the new, empty set to the metadata code class; the queries below only look up
     * constants of that type.
     */
    public PDFAErrorSetMetadata() {
        super(PDFAMetadataErrorCode.class);
    }

    /**
     * Runs the no-argument constructor first so the class binding is in place, then records the
     * given code through addErrorCode, which decides how a code of another category is handled.
     */
    public PDFAErrorSetMetadata(PDFAErrorCode eCode) {
        this();
        addErrorCode(eCode);
    }

    public boolean catalogMissingMetadata() {
        return errorCodeSet(PDFAMetadataErrorCode.catalogMissingMetadata);
    }

    public boolean metadataUsesFilter() {
        return errorCodeSet(PDFAMetadataErrorCode.metadataUsesFilter);
    }

    public boolean malformedMetadataXML() {
        return errorCodeSet(PDFAMetadataErrorCode.malformedMetadataXML);
    }

    public boolean pdfaInfoNotPresent() {
        return errorCodeSet(PDFAMetadataErrorCode.pdfaInfoNotPresent);
    }

    /**
     * The message for this code in toString says it means the pdfaid:part value in the XMP differs
     * from the version given in the validation parameters; the conformance query below is the same
     * check for pdfaid:conformance.
     */
    public boolean pdfaVersionScanMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.pdfaVersionScanMismatch);
    }

    public boolean pdfaConformanceScanMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.pdfaConformanceScanMismatch);
    }

    /**
     * This and the next seven queries each cover one field that is compared between the XMP
     * metadata and the DocInfo dictionary, so each field gets its own code and its own message.
     */
    public boolean xmpAndDocInfoTitleMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoTitleMismatch);
    }

    public boolean xmpAndDocInfoAuthorMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoAuthorMismatch);
    }

    public boolean xmpAndDocInfoSubjectMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoSubjectMismatch);
    }

    public boolean xmpAndDocInfoKeywordsMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoKeywordsMismatch);
    }

    public boolean xmpAndDocInfoCreatorMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoCreatorMismatch);
    }

    public boolean xmpAndDocInfoProducerMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoProducerMismatch);
    }

    public boolean xmpAndDocInfoCreationDateMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoCreationDateMismatch);
    }

    public boolean xmpAndDocInfoModDateMismatch() {
        return errorCodeSet(PDFAMetadataErrorCode.xmpAndDocInfoModDateMismatch);
    }

    public boolean invalidPrefix() {
        return errorCodeSet(PDFAMetadataErrorCode.invalidPrefix);
    }

    public boolean invalidXMPHeader() {
        return errorCodeSet(PDFAMetadataErrorCode.invalidXMPHeader);
    }

    public boolean missingExtensionSchema() {
        return errorCodeSet(PDFAMetadataErrorCode.missingExtensionSchema);
    }

    public boolean elementUsedNotDefined() {
        return errorCodeSet(PDFAMetadataErrorCode.elementUsedNotDefined);
    }

    public boolean schemaUsageNotValid() {
        return errorCodeSet(PDFAMetadataErrorCode.schemaUsageNotValid);
    }

    /**
     * Overrides the base query so that it checks the metadata category's own pdfGeneralFailure
     * constant.
     */
    @Override
    public boolean pdfGeneralFailure() {
        return errorCodeSet(PDFAMetadataErrorCode.pdfGeneralFailure);
    }

    /**
     * Lists the messages in the same order as the queries are declared, with general failure
     * first. Each flag is tested on its own, so several DocInfo mismatches give several separate
     * entries.
     */
    @Override
    public String toString() {
        // Ten is only the starting capacity of this raw list of strings; it grows if more than ten
        // flags are set.
        ArrayList errors = new ArrayList(10);
        if (pdfGeneralFailure()) {
            errors.add("pdf general failure");
        }
        if (catalogMissingMetadata()) {
            errors.add("catalog is missing metadata");
        }
        if (metadataUsesFilter()) {
            errors.add("metadata uses a stream filter");
        }
        if (malformedMetadataXML()) {
            errors.add("metadata XML is malformed");
        }
        if (pdfaInfoNotPresent()) {
            errors.add("PDF/A info not set in metadata");
        }
        if (pdfaVersionScanMismatch()) {
            errors.add("PDF/A version (pdfaid:part) does not match validation params");
        }
        if (pdfaConformanceScanMismatch()) {
            errors.add("PDF/A conformance (pdfaid:conformance) does not match validation params");
        }
        if (xmpAndDocInfoTitleMismatch()) {
            errors.add("XMP metadata and DocInfo \"title\" entries do not mach");
        }
        if (xmpAndDocInfoAuthorMismatch()) {
            errors.add("XMP metadata and DocInfo \"author\" entries do not match");
        }
        if (xmpAndDocInfoSubjectMismatch()) {
            errors.add("XMP metadata and DocInfo \"subject\" entries do not match");
        }
        if (xmpAndDocInfoKeywordsMismatch()) {
            errors.add("XMP metadata and DocInfo \"keywords\" entries do not match");
        }
        if (xmpAndDocInfoCreatorMismatch()) {
            errors.add("XMP metadata and DocInfo \"creator\" entries do not match");
        }
        if (xmpAndDocInfoProducerMismatch()) {
            errors.add("XMP metadata and DocInfo \"producer\" entries do not match");
        }
        if (xmpAndDocInfoCreationDateMismatch()) {
            errors.add("XMP metadata and DocInfo \"creation date\" entries do not match");
        }
        if (xmpAndDocInfoModDateMismatch()) {
            errors.add("XMP metadata and DocInfo \"modification date\" entries do not match");
        }
        if (invalidPrefix()) {
            errors.add("XMP metadata uses an invalid prefix or namespace URI");
        }
        if (invalidXMPHeader()) {
            errors.add("XMP xpacket header in invalid.  It may be missing, have invalid attriubtes, and/or be missing required attributes.");
        }
        if (missingExtensionSchema()) {
            errors.add("XMP metadata uses a namespace for which an extension schema is not defined");
        }
        if (elementUsedNotDefined()) {
            errors.add("XMP metadata uses an element which is not defined in the specification or an embedded schema");
        }
        if (schemaUsageNotValid()) {
            errors.add("XMP metadata is not used as required by XMP and PDFA spec.");
        }
        // The list is formatted by ArrayList.toString, so nothing recorded prints as the base text
        // followed by " []".
        return super.toString() + " " + errors;
    }
}
