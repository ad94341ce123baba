/*
 * Wraps a PDF/A validation handler and records whether any error was reported, while still
 * forwarding every callback to it. Each error callback sets a flag and then delegates, and the
 * begin and end scan callbacks delegate without touching it. The wrapper never changes arguments
 * or return values, so the wrapped handler sees the same sequence of calls and its answers go
 * straight back to the caller. The flag is read through isErrorFound, and a subclass reaches the
 * wrapped handler through the protected field to forward extra callbacks.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetAnnotation;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetBookmark;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetCatalog;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetColorSpace;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetContent;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetExtGState;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetField;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFileStructure;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetOutputIntent;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPage;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPattern;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetXObject;
import com.adobe.pdfjt.services.pdfa.PDFAInvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa.PDFASaveTypes;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * A PDFAValidationHandler that tracks if errors are reported during validation.
 * This class is not meant to be instantiated outside of this package.
 */
class ErrorTrackingValidationHandler implements PDFAValidationHandler
{
    /**
     * Holds the handler that receives every forwarded call; it is protected so the conversion
     * subclass can cast it to its wider interface. The constructor stores it without a null check,
     * so a null handler fails with NullPointerException on the first callback.
     */
    protected PDFAValidationHandler delegate;
    /**
     * Set by each error callback and never cleared here, so it records whether at least one error
     * of any kind arrived since construction. The error sets themselves are not inspected, so a
     * set with no entries still sets it.
     */
    private   boolean               errorFound = false;

    ErrorTrackingValidationHandler(PDFAValidationHandler handlerIn)
    {
        delegate = handlerIn;
    }

    /**
     * True once any error callback has run, including ones whose wrapped handler returned false or
     * threw after the flag was set.
     */
    boolean isErrorFound()
    {
        return errorFound;
    }

    public boolean annotationError(PDFAErrorSetAnnotation errorsIn)
    {
        // The flag is set first and the call delegated afterwards, so the error is recorded even
        // if the wrapped handler throws; every error callback repeats this order.
        errorFound = true;
        return delegate.annotationError(errorsIn);
    }

    /**
     * Scan boundaries are forwarded without affecting the flag, and their boolean comes straight
     * from the wrapped handler.
     */
    public boolean beginAnnotationScan(PDFAnnotation annotIn)
    {
        return delegate.beginAnnotationScan(annotIn);
    }

    public boolean beginAnnotationsScan()
    {
        return delegate.beginAnnotationsScan();
    }

    public boolean beginColorSpaceScan(ASName nameIn, PDFColorSpace csIn)
    {
        return delegate.beginColorSpaceScan(nameIn, csIn);
    }

    public boolean beginContentScan(PDFContents contIn, PDFResources resIn)
    {
        return delegate.beginContentScan(contIn, resIn);
    }

    public boolean beginDocMetadataScan()
    {
        return delegate.beginDocMetadataScan();
    }

    public boolean beginDocumentScan()
    {
        return delegate.beginDocumentScan();
    }

    public boolean beginFileStructureScan()
    {
        return delegate.beginFileStructureScan();
    }

    public boolean beginFontScan(ASName nameIn, PDFFont fontIn)
    {
        return delegate.beginFontScan(nameIn, fontIn);
    }

    public boolean beginFormFieldScan(PDFField fieldIn)
    {
        return delegate.beginFormFieldScan(fieldIn);
    }

    public boolean beginFormFieldTreeScan()
    {
        return delegate.beginFormFieldTreeScan();
    }

    public boolean beginOutputIntentScan()
    {
        return delegate.beginOutputIntentScan();
    }

    /**
     * The page index is passed through unchanged; this wrapper does not track which page an error
     * came from.
     */
    public boolean beginPageScan(PDFPage pageIn, int indexIn)
    {
        return delegate.beginPageScan(pageIn, indexIn);
    }

    public boolean beginPageTreeScan()
    {
        return delegate.beginPageTreeScan();
    }

    public boolean beginPatternScan(ASName nameIn, PDFPatternTiling topIn)
    {
        return delegate.beginPatternScan(nameIn, topIn);
    }

    public boolean beginXObjectScan(ASName nameIn, PDFXObject xobjIn)
    {
        return delegate.beginXObjectScan(nameIn, xobjIn);
    }

    public boolean bookmarkError(PDFBookmark bookIn, PDFAErrorSetBookmark errorsIn)
    {
        errorFound = true;
        return delegate.bookmarkError(bookIn, errorsIn);
    }

    public boolean catalogError(PDFAErrorSetCatalog errorsIn)
    {
        errorFound = true;
        return delegate.catalogError(errorsIn);
    }

    public boolean colorSpaceError(PDFAErrorSetColorSpace errorsIn)
    {
        errorFound = true;
        return delegate.colorSpaceError(errorsIn);
    }

    public boolean contentError(ASName nameIn, PDFAErrorSetContent errorsIn)
    {
        errorFound = true;
        return delegate.contentError(nameIn, errorsIn);
    }

    public boolean docMetadataError(PDFAErrorSetMetadata errorsIn)
    {
        errorFound = true;
        return delegate.docMetadataError(errorsIn);
    }

    public boolean endAnnotationScan()
    {
        return delegate.endAnnotationScan();
    }

    public boolean endAnnotationsScan()
    {
        return delegate.endAnnotationsScan();
    }

    public boolean endColorSpaceScan()
    {
        return delegate.endColorSpaceScan();
    }

    public boolean endContentScan()
    {
        return delegate.endContentScan();
    }

    public boolean endDocMetadataScan()
    {
        return delegate.endDocMetadataScan();
    }

    /**
     * Even the final document-scan callback leaves the flag alone, so reading isErrorFound after
     * it returns still reflects every error reported before.
     */
    public boolean endDocumentScan(boolean syntaxIn)
    {
        return delegate.endDocumentScan(syntaxIn);
    }

    /**
     * The unfixable save types are forwarded only; unlike the error callbacks, this call does not
     * mark an error here.
     */
    public boolean endFileStructureScan(PDFASaveTypes unfixableErrsIn)
    {
        return delegate.endFileStructureScan(unfixableErrsIn);
    }

    public boolean endFontScan()
    {
        return delegate.endFontScan();
    }

    public boolean endFormFieldScan()
    {
        return delegate.endFormFieldScan();
    }

    public boolean endFormFieldTreeScan()
    {
        return delegate.endFormFieldTreeScan();
    }

    public boolean endOutputIntentScan()
    {
        return delegate.endOutputIntentScan();
    }

    public boolean endPageScan()
    {
        return delegate.endPageScan();
    }

    public boolean endPageTreeScan()
    {
        return delegate.endPageTreeScan();
    }

    public boolean endPatternScan()
    {
        return delegate.endPatternScan();
    }

    public boolean endXObjectScan()
    {
        return delegate.endXObjectScan();
    }

    public boolean extGStateError(PDFExtGState gsIn, PDFAErrorSetExtGState errorsIn)
    {
        errorFound = true;
        return delegate.extGStateError(gsIn, errorsIn);
    }

    /**
     * File-structure errors count like any other, with no distinction between errors a later
     * conversion might fix and ones it cannot.
     */
    public boolean fileStructureError(PDFAErrorSetFileStructure errorsIn)
    {
        errorFound = true;
        return delegate.fileStructureError(errorsIn);
    }

    public boolean fontError(PDFAErrorSetFont errorsIn)
    {
        errorFound = true;
        return delegate.fontError(errorsIn);
    }

    public boolean formFieldError(PDFAErrorSetField errorsIn)
    {
        errorFound = true;
        return delegate.formFieldError(errorsIn);
    }

    public boolean
        outputIntentsError(PDFOutputIntent intentIn,
                           PDFAErrorSetOutputIntent errorsIn)
    {
        errorFound = true;
        return delegate.outputIntentsError(intentIn, errorsIn);
    }

    public boolean pageError(PDFAErrorSetPage errorsIn)
    {
        errorFound = true;
        return delegate.pageError(errorsIn);
    }

    public boolean patternError(PDFAErrorSetPattern errorsIn)
    {
        errorFound = true;
        return delegate.patternError(errorsIn);
    }

    public boolean xObjectError(PDFAErrorSetXObject errorsIn)
    {
        errorFound = true;
        return delegate.xObjectError(errorsIn);
    }

    /**
     * The namespace collection is passed on as received, and the call sets the flag even if the
     * collection is empty.
     */
    public boolean
        invalidNamespaceUsage(Collection<PDFAInvalidNamespaceUsage> errIn)
    {
        errorFound = true;
        return delegate.invalidNamespaceUsage(errIn);
    }

    public boolean
        invalidTypeUsage(Map<XMLElement, PropertyOptions> errIn)
    {
        // Type-usage problems arrive keyed by XML element; the map is forwarded without being
        // read, and any call, empty map or not, sets the flag.
        errorFound = true;
        return delegate.invalidTypeUsage(errIn);
    }
}
