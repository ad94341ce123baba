/*
 * Serves as a PDF/A-2 validation callback that reduces a whole scan to one yes-or-no result. Every
 * begin and end hook except endDocumentScan returns the negation of the public errorsFound flag.
 * Every error hook, including the six XMP error hooks, sets that flag and returns false. The
 * handler also hands out fresh default handlers and options for embedded files. Each of those is a
 * separate object with its own state, so errors an embedded file produces are not folded into this
 * handler's flag.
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
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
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
 * Unlike the PDF/A-1 default, this handler keeps its state in a public field, and it also supplies
 * the handlers used for nested embedded files.
 */
public class DefaultEmbeddedFilePDFA2ValidationHandler implements EmbeddedFilePDFA2ValidationHandler
{

    /**
     * Public and mutable, so code outside the class can set or clear it directly. Doing so changes
     * what every flag-based hook returns from that point on. Within this class it is only ever
     * assigned true, so it is never reset by the handler itself.
     */
    public boolean errorsFound = false;

    @Override
    public boolean errorsFound()
    {
        // Returns the field of the same name. A true result here means the scan hooks are
        // currently answering false.
        return errorsFound;
    }

    @Override
    public boolean annotationError(final PDFA2ErrorSet<PDFA2AbstractAnnotationErrorCode> errorSet)
    {
        // The error set is not examined. Setting the flag first makes the following return always
        // false, and every later begin or end hook also returns false.
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean beginAnnotationScan(final PDFAnnotation annot)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginAnnotationsScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean beginColorSpaceScan(final ASName resourceName, final PDFColorSpace colorSpace)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginContentScan(final PDFContents contents, final PDFResources resources)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginDocMetadataScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean beginDocumentScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean beginFileStructureScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean beginFontScan(final ASName resourceName, final PDFFont font)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginFormFieldScan(final PDFField field)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginFormFieldTreeScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean beginOutputIntentScan()
    {
        return !errorsFound;
    }

    /**
     * Neither the page nor its number affects the answer. Only an error recorded earlier does.
     */
    @Override
    public boolean beginPageScan(final PDFPage page, final int pageNum)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginPageTreeScan()
    {
        return !errorsFound;
    }

    /**
     * Takes the general PDFPattern type rather than a tiling pattern, but as with the other begin
     * hooks the argument is ignored.
     */
    @Override
    public boolean beginPatternScan(final ASName resourceName, final PDFPattern pattern)
    {
        return !errorsFound;
    }

    @Override
    public boolean beginXObjectScan(final ASName resourceName, final PDFXObject xObject)
    {
        return !errorsFound;
    }

    @Override
    public boolean bookmarkError(final PDFBookmark bookmark, final PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> errorSet)
    {
        // The bookmark argument is unused, so the result does not depend on which bookmark failed.
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean catalogError(final PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean colorSpaceError(final PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean contentError(final ASName resourceName, final PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean docMetadataError(final PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean endAnnotationScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endAnnotationsScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endColorSpaceScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endContentScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endDocMetadataScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endDocumentScan(final boolean isConvertible)
    {
        // The answer comes from the argument rather than the flag. isConvertible true gives false
        // and false gives true, so the result can be true even after errors were recorded.
        return !isConvertible;
    }

    @Override
    public boolean endFileStructureScan(final PDFA2SaveTypes saveType)
    {
        // The PDF/A-2 save type passed in does not change the result.
        return !errorsFound;
    }

    @Override
    public boolean endFontScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endFormFieldScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endFormFieldTreeScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endOutputIntentScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endPageScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endPageTreeScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endPatternScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean endXObjectScan()
    {
        return !errorsFound;
    }

    @Override
    public boolean extGStateError(final PDFExtGState extGState,
            final PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> errorSet)
    {
        // The extended graphics state and its error set are not read. Reporting the error is
        // enough to flip the flag.
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean fileStructureError(final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean fontError(final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean formFieldError(final PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean outputIntentsError(final PDFOutputIntent outputIntent,
            final PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean pageError(final PDFA2ErrorSet<PDFA2AbstractPageErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean patternError(final PDFA2ErrorSet<PDFA2AbstractPatternErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean xObjectError(final PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet)
    {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean invalidNamespaceUsage(final Collection<PDFA2InvalidNamespaceUsage> registryMisuses) {
        // Any namespace misuse report sets the flag, even an empty collection, because the
        // argument is never looked at.
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean invalidTypeUsage(final Map<XMLElement, PropertyOptions> registryMisuses) {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public EmbeddedFilePDFA1ValidationHandler getEmbeddedFilePDFA1ValidationHandler()
    {
        // Each call returns a new PDF/A-1 handler with its own flag, starting clear. Errors found
        // through it do not set this handler's errorsFound field. A caller wanting that result
        // must ask the returned object.
        return new DefaultEmbeddedFilePDFA1ValidationHandler();
    }

    @Override
    public EmbeddedFilePDFA2ValidationHandler getEmbeddedFilePDFA2ValidationHandler()
    {
        // Each call creates a new instance of this same class with a clear flag. Nested embedded
        // files are therefore judged independently of the outer document and of each other.
        return new DefaultEmbeddedFilePDFA2ValidationHandler();
    }

    @Override
    public PDFA2ValidationOptions getEmbeddedFilePDFA2ValidationOptions()
    {
        // A new options object is returned per call, so adjusting one does not affect options
        // handed out later.
        return new PDFA2ValidationOptions();
    }

    @Override
    public boolean fontXMPError(final PDFA2XMPErrorCollector errorSet) {
        // The XMP error hooks for fonts, pages, the document, Type 1 forms, ICC profiles and
        // images all behave alike. They ignore the collector, set the flag and return false.
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean pageXMPError(final PDFA2XMPErrorCollector errorSet) {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean docXMPError(final PDFA2XMPErrorCollector errorSet) {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean type1FormXMPError(final PDFA2XMPErrorCollector errorSet) {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean iccProfileXMPError(final PDFA2XMPErrorCollector errorSet) {
        errorsFound = true;
        return !errorsFound;
    }

    @Override
    public boolean imageXMPError(final PDFA2XMPErrorCollector errorSet) {
        errorsFound = true;
        return !errorsFound;
    }
}
