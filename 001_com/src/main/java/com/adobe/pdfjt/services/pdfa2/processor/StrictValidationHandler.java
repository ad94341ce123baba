/*
 * Answers every validation callback with a fixed result and never looks at its arguments: each
 * begin and end callback returns true, and each callback that receives problems, whether as an
 * error set, an XMP error collector, or a collection or map of problem items, returns false. With
 * ExtGStateValidator, that false makes validateExtGState and validateExtGStateMap return false as
 * soon as any ExtGState error set is reported. The two embedded-file getters hand out fresh
 * default handlers on every call.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA1ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2InvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa2.PDFA2SaveTypes;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractAnnotationErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractBookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractCatalogErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractContentStreamErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractDocumentMetadataErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractExtGStateErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFieldErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractOutputIntentErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPageErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPatternErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * Validation handler that continues every scan and stops on the first error.
 */
class StrictValidationHandler implements PDFA2ValidationHandler {
    public boolean beginDocumentScan() {
        return true;
    }

    public boolean beginFileStructureScan() {
        return true;
    }

    /**
     * Rejects every file-structure error set without reading it.
     */
    public boolean fileStructureError(PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errorSet) {
        return false;
    }

    /**
     * The save type computed for the file structure is ignored; the scan continues regardless.
     */
    public boolean endFileStructureScan(PDFA2SaveTypes saveType) {
        return true;
    }

    /**
     * Catalog and bookmark errors are rejected the same way; the bookmark is not looked at.
     */
    public boolean catalogError(PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet) {
        return false;
    }

    public boolean bookmarkError(PDFBookmark bookmark, PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> errorSet) {
        return false;
    }

    public boolean beginOutputIntentScan() {
        return true;
    }

    /**
     * The output intent that failed is ignored; only the false reply matters.
     */
    public boolean outputIntentsError(PDFOutputIntent outputIntent, PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> errorSet) {
        return false;
    }

    /**
     * XMP problems found in an ICC profile are treated like any other error and rejected.
     */
    public boolean iccProfileXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean endOutputIntentScan() {
        return true;
    }

    public boolean beginDocMetadataScan() {
        return true;
    }

    /**
     * Returns false whatever the collection holds, including when it is empty, so the caller
     * decides whether to call this at all.
     */
    public boolean invalidNamespaceUsage(Collection<PDFA2InvalidNamespaceUsage> collection) {
        return false;
    }

    /**
     * The same holds for the map of elements with wrong property types: its size or contents never
     * change the answer.
     */
    public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> errorProneElems) {
        return false;
    }

    public boolean docXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean docMetadataError(PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errorSet) {
        return false;
    }

    public boolean endDocMetadataScan() {
        return true;
    }

    public boolean beginFormFieldTreeScan() {
        return true;
    }

    /**
     * Every form field is entered; the field argument is not examined.
     */
    public boolean beginFormFieldScan(PDFField formField) {
        return true;
    }

    public boolean endFormFieldScan() {
        return true;
    }

    public boolean endFormFieldTreeScan() {
        return true;
    }

    public boolean formFieldError(PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> errorSet) {
        return false;
    }

    public boolean beginPageTreeScan() {
        return true;
    }

    /**
     * Neither the page nor its index is used, so every page is entered.
     */
    public boolean beginPageScan(PDFPage pdfPage, int pageIndex) {
        return true;
    }

    /**
     * Page-level errors are rejected while the page tree scan itself is still allowed to begin and
     * end.
     */
    public boolean pageError(PDFA2ErrorSet<PDFA2AbstractPageErrorCode> errorSet) {
        return false;
    }

    public boolean beginAnnotationsScan() {
        return true;
    }

    /**
     * Every annotation is entered regardless of its type.
     */
    public boolean beginAnnotationScan(PDFAnnotation annot) {
        return true;
    }

    public boolean annotationError(PDFA2ErrorSet<PDFA2AbstractAnnotationErrorCode> errorSet) {
        return false;
    }

    public boolean endAnnotationScan() {
        return true;
    }

    public boolean endAnnotationsScan() {
        return true;
    }

    public boolean pageXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean endPageScan() {
        return true;
    }

    public boolean endPageTreeScan() {
        return true;
    }

    /**
     * Content scans start for any contents and resources, including null ones, since neither is
     * read.
     */
    public boolean beginContentScan(PDFContents contents, PDFResources pdfResources) {
        return true;
    }

    public boolean beginColorSpaceScan(ASName name, PDFColorSpace pdfColorSpace) {
        return true;
    }

    /**
     * Color space, font, XObject and pattern scans each open and close with true, while their
     * error callbacks all return false.
     */
    public boolean colorSpaceError(PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet) {
        return false;
    }

    public boolean endColorSpaceScan() {
        return true;
    }

    public boolean beginFontScan(ASName name, PDFFont pdfFont) {
        return true;
    }

    public boolean fontXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean fontError(PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet) {
        return false;
    }

    public boolean endFontScan() {
        return true;
    }

    public boolean beginXObjectScan(ASName name, PDFXObject pdfxObject) {
        return true;
    }

    /**
     * Type 1 form and image XMP problems each have their own callback, and both reject.
     */
    public boolean type1FormXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean imageXMPError(PDFA2XMPErrorCollector xmpErrorCollector) {
        return false;
    }

    public boolean xObjectError(PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) {
        return false;
    }

    public boolean endXObjectScan() {
        return true;
    }

    public boolean beginPatternScan(ASName name, PDFPattern pdfPattern) {
        return true;
    }

    public boolean patternError(PDFA2ErrorSet<PDFA2AbstractPatternErrorCode> errorSet) {
        return false;
    }

    public boolean endPatternScan() {
        return true;
    }

    /**
     * The resource name passed with content-stream errors is ignored.
     */
    public boolean contentError(ASName name, PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errorSet) {
        return false;
    }

    /**
     * This false is what ExtGStateValidator.validateExtGState returns to its caller after
     * collecting any ExtGState error.
     */
    public boolean extGStateError(PDFExtGState pdfExtGState, PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> errorSet) {
        return false;
    }

    public boolean endContentScan() {
        return true;
    }

    /**
     * Returns true even when validDoc is false; the flag is not read.
     */
    public boolean endDocumentScan(boolean validDoc) {
        return true;
    }

    /**
     * A new DefaultEmbeddedFilePDFA1ValidationHandler is built on each call, so separate calls
     * never receive the same instance.
     */
    public EmbeddedFilePDFA1ValidationHandler getEmbeddedFilePDFA1ValidationHandler() {
        return new DefaultEmbeddedFilePDFA1ValidationHandler();
    }

    /**
     * Likewise, a new PDF/A-2 embedded-file handler is built on each call.
     */
    public EmbeddedFilePDFA2ValidationHandler getEmbeddedFilePDFA2ValidationHandler() {
        return new DefaultEmbeddedFilePDFA2ValidationHandler();
    }
}
