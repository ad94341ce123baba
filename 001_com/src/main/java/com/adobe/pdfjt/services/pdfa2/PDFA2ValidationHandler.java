/*
 * Defines the callback contract that PDFA2Service.validate passes to DocumentProcessor.process to
 * receive validation events. Its methods are declared as begin/end pairs for the document, file
 * structure, output intents, document metadata, form fields, pages, annotations, content and each
 * kind of resource. Between each pair sit error callbacks that take either a PDFA2ErrorSet typed
 * by a matching error-code family or a PDFA2XMPErrorCollector. Every callback returns a boolean.
 */
package com.adobe.pdfjt.services.pdfa2;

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

public interface PDFA2ValidationHandler
{
    /**
     * Paired with endDocumentScan, the last event method declared, which alone receives a success
     * flag.
     */
    public boolean beginDocumentScan();

    public boolean beginFileStructureScan();

    public boolean fileStructureError(PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errorSet);

    /**
     * Apart from endDocumentScan, this is the only end callback that takes an argument, a
     * PDFA2SaveTypes value.
     */
    public boolean endFileStructureScan(PDFA2SaveTypes validSaveTypes);

    /**
     * Catalog and bookmark errors have no begin/end pair of their own; bookmarkError also passes
     * the PDFBookmark concerned.
     */
    public boolean catalogError(PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet);

    public boolean bookmarkError(PDFBookmark bookmark, PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> errorSet);

    public boolean beginOutputIntentScan();

    /**
     * Each error here comes with its PDFOutputIntent, while XMP problems for the ICC profile
     * arrive separately through a PDFA2XMPErrorCollector.
     */
    public boolean outputIntentsError(PDFOutputIntent outputIntent, PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> errorSet);

    public boolean iccProfileXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean endOutputIntentScan();

    public boolean beginDocMetadataScan();

    /**
     * Namespace and type misuse are delivered as whole collections rather than one call per
     * problem: namespace usages as a Collection, and type usages as a Map from XMLElement to
     * PropertyOptions.
     */
    public boolean invalidNamespaceUsage(Collection<PDFA2InvalidNamespaceUsage> invalidNamespaceUsages);

    public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> invalidTypeUsages);

    public boolean docXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean docMetadataError(PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errorSet);

    public boolean endDocMetadataScan();

    public boolean beginFormFieldTreeScan();

    /**
     * formFieldError takes only the error set, not the field, so the PDFField is available only
     * from beginFormFieldScan.
     */
    public boolean beginFormFieldScan(PDFField field);

    public boolean endFormFieldScan();

    public boolean endFormFieldTreeScan();

    public boolean formFieldError(PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> errorSet);

    public boolean beginPageTreeScan();

    /**
     * pageError, annotationError and the content callbacks carry no page, so the PDFPage and
     * pageNum given here are the only page identification.
     */
    public boolean beginPageScan(PDFPage page, int pageNum);

    public boolean pageError(PDFA2ErrorSet<PDFA2AbstractPageErrorCode> errorSet);

    public boolean beginAnnotationsScan();

    public boolean beginAnnotationScan(PDFAnnotation annotation);

    public boolean annotationError(PDFA2ErrorSet<PDFA2AbstractAnnotationErrorCode> errorSet);

    public boolean endAnnotationScan();

    public boolean endAnnotationsScan();

    public boolean pageXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean endPageScan();

    public boolean endPageTreeScan();

    /**
     * Content scanning receives the PDFContents together with its PDFResources, and each
     * resource-level begin method below passes the resource's ASName and object.
     */
    public boolean beginContentScan(PDFContents contents, PDFResources resources);

    public boolean beginColorSpaceScan(ASName colorSpaceName, PDFColorSpace colorSpace);

    public boolean colorSpaceError(PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet);

    public boolean endColorSpaceScan();

    public boolean beginFontScan(ASName fontName, PDFFont font);

    public boolean fontXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean fontError(PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet);

    public boolean endFontScan();

    public boolean beginXObjectScan(ASName xObjectName, PDFXObject xObject);

    public boolean type1FormXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean imageXMPError(PDFA2XMPErrorCollector errorCollector);

    public boolean xObjectError(PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet);

    public boolean endXObjectScan();

    public boolean beginPatternScan(ASName patternName, PDFPattern pattern);

    public boolean patternError(PDFA2ErrorSet<PDFA2AbstractPatternErrorCode> errorSet);

    public boolean endPatternScan();

    /**
     * contentError names the resource by ASName and extGStateError passes the PDFExtGState object,
     * unlike the other error callbacks of this scan, which take only an error set.
     */
    public boolean contentError(ASName resourceName, PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errorSet);

    public boolean extGStateError(PDFExtGState extGState, PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> errorSet);

    public boolean endContentScan();

    public boolean endDocumentScan(boolean checkSucceeded);

    /**
     * Two accessors supply separate handler objects for embedded files, one typed for PDF/A-1 and
     * one for PDF/A-2.
     */
    public EmbeddedFilePDFA1ValidationHandler getEmbeddedFilePDFA1ValidationHandler();

    public EmbeddedFilePDFA2ValidationHandler getEmbeddedFilePDFA2ValidationHandler();
}
