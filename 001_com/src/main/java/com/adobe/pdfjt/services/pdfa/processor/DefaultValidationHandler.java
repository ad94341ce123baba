/*
 * Answers every validation callback with a fixed result and keeps no state, so its replies never
 * depend on the document or on earlier calls. Begin and end callbacks return true, which lets each
 * scan phase proceed. Every error callback returns false, so the first error set of any kind that
 * is reported ends the scan; PageProcessor, for example, gives up on the page tree as soon as
 * pageError answers false. beginPatternScan is the one begin callback that returns false. No
 * argument is ever read, so null or empty arguments get the same answers.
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
 * Package-private and without fields, so one instance can serve any number of scans, one after
 * another or at the same time, since no call changes anything.
 */
class DefaultValidationHandler implements PDFAValidationHandler
{

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginDocumentScan()
     */
    public boolean
    beginDocumentScan()
    {
        // Nothing about the document is examined before agreeing to start the whole scan.
        return true;    // continue
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginFileStructureScan()
     */
    public boolean
    beginFileStructureScan()
    {
        // The file structure phase is entered without looking at the file.
        return true;    // continue with the scan
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#fileStructureError(PDFAErrorSetFileStructure)
     */
    public boolean
    fileStructureError(
        PDFAErrorSetFileStructure   error
    )
    {
        // The error set is not inspected, so even a set holding a single minor code stops the
        // scan.
        return false;   // cease the scan
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endFileStructureScan(PDFASaveTypes)
     */
    public boolean
    endFileStructureScan(
        PDFASaveTypes   saveTypes
    )
    {
        // The save types worked out for the file are ignored, and scanning goes on to the later
        // phases.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#catalogError(PDFAErrorSetCatalog)
     */
    public boolean
    catalogError(
        PDFAErrorSetCatalog errors
    )
    {
        // Catalog problems end the scan at once, as every other error kind does here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#bookmarkError(PDFBookmark, PDFAErrorSetBookmark)
     */
    public boolean
    bookmarkError(
        PDFBookmark             bookmark,
        PDFAErrorSetBookmark    errors
    )
    {
        // Neither the bookmark nor its errors are looked at, so one bad outline entry is enough to
        // stop.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginOutputIntentScan
     */
    public boolean
    beginOutputIntentScan()
    {
        // Output intents are always entered, whatever the document holds.
        return true;
    }
    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#outputIntentsError(PDFOutputIntent, PDFAErrorSetOutputIntent)
     */
    public boolean
    outputIntentsError(
        PDFOutputIntent         intent,
        PDFAErrorSetOutputIntent    errors
    )
    {
        // Any output intent error stops scanning, whichever intent it came from.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endOutputIntentScan
     */
    public boolean
    endOutputIntentScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginDocMetadataScan()
     */
    public boolean
    beginDocMetadataScan()
    {
        // The document metadata phase is entered without checks.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#invalidNamespaceUsage(Collection)
     */
    public boolean
    invalidNamespaceUsage(
        Collection<PDFAInvalidNamespaceUsage>   violations
    )
    {
        // An empty violation collection gets the same answer as a full one: the scan stops.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#invalidTypeUsage(Map)
     */
    public boolean
    invalidTypeUsage(
        Map<XMLElement, PropertyOptions>    errors
    )
    {
        // The map from offending XML elements to property options is not read, so any call stops
        // the scan.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#docMetadataError(PDFAErrorSetMetadata)
     */
    public boolean
    docMetadataError(
        PDFAErrorSetMetadata    errors
    )
    {
        // Metadata errors stop the scan whatever codes the set carries.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endDocMetadataScan()
     */
    public boolean
    endDocMetadataScan()
    {
        // Closing the metadata phase lets the form field phase follow.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginFormFieldTreeScan()
     */
    public boolean
    beginFormFieldTreeScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginFormFieldScan(PDFField)
     */
    public boolean
    beginFormFieldScan(
        PDFField    field
    )
    {
        // Each form field is entered without the field being examined.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endFormFieldScan()
     */
    public boolean
    endFormFieldScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endFormFieldTreeScan()
     */
    public boolean
    endFormFieldTreeScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#formFieldError(PDFAErrorSetField)
     */
    public boolean
    formFieldError(
        PDFAErrorSetField   errors
    )
    {
        // A single field error set stops the scan, even with fields still left in the tree.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginPageTreeScan()
     */
    public boolean
    beginPageTreeScan()
    {
        // A true answer lets PageProcessor.processPageTree go on and iterate the pages; false
        // would stop it before the first page.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginPageScan(PDFPage, int)
     */
    public boolean
    beginPageScan(
        PDFPage page,
        int     pageNumber
    )
    {
        // The page and its number are ignored; true lets processPage go on to check the page
        // dictionary.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#pageError(PDFAErrorSetPage)
     */
    public boolean
    pageError(
        PDFAErrorSetPage    errors
    )
    {
        // Returning false makes processPage return false, so processPageTree skips the remaining
        // pages and never reaches endPageTreeScan.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginAnnotationsScan()
     */
    public boolean
    beginAnnotationsScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginAnnotationScan(PDFAnnotation)
     */
    public boolean
    beginAnnotationScan(
        PDFAnnotation   annotationType
    )
    {
        // The annotation is not examined before its scan starts.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#annotationError(PDFAErrorSetAnnotation)
     */
    public boolean
    annotationError(
        PDFAErrorSetAnnotation  errors
    )
    {
        // Any annotation error set stops the scan, including the rest of the page.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endAnnotationScan()
     */
    public boolean
    endAnnotationScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endAnnotationsScan()
     */
    public boolean
    endAnnotationsScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endPageScan()
     */
    public boolean
    endPageScan()
    {
        // True lets processPageTree move on to the next page yielded by its iterator.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endPageTreeScan()
     */
    public boolean
    endPageTreeScan()
    {
        // This answer becomes the result of PageProcessor.processPageTree once every page has
        // passed.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginContentScan(PDFContents, PDFResources)
     */
    public boolean
    beginContentScan(
        PDFContents     contentItem,
        PDFResources    effectiveResources
    )
    {
        // Content items are entered whatever their effective resources contain.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginColorSpaceScan(ASName, PDFColorSpace)
     */
    public boolean
    beginColorSpaceScan(
        ASName          key,
        PDFColorSpace   cspc
    )
    {
        // Neither the resource key nor the color space is read.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#colorSpaceError(PDFAErrorSetColorSpace)
     */
    public boolean
    colorSpaceError(
        PDFAErrorSetColorSpace  errors
    )
    {
        // A color space error set stops the scan whatever codes it holds.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endColorSpaceScan()
     */
    public boolean
    endColorSpaceScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginFontScan(ASName, PDFFont)
     */
    public boolean
    beginFontScan(
        ASName      key,
        PDFFont     font
    )
    {
        // The font and the key it was found under are not read before the font scan starts.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#fontError(PDFAErrorSetFont)
     */
    public boolean
    fontError(
        PDFAErrorSetFont    errors
    )
    {
        // Font errors stop the scan like every other error kind.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endFontScan()
     */
    public boolean
    endFontScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginXObjectScan(ASName, PDFXObject)
     */
    public boolean
    beginXObjectScan(
        ASName      key,
        PDFXObject  xobj
    )
    {
        // Neither the XObject nor its resource key is looked at.
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#xObjectError(PDFAErrorSetXObject)
     */
    public boolean
    xObjectError(
        PDFAErrorSetXObject errors
    )
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endXObjectScan()
     */
    public boolean
    endXObjectScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#beginPatternScan(ASName, PDFPatternTiling)
     */
    public boolean
    beginPatternScan(
        ASName              key,
        PDFPatternTiling    pattern
    )
    {
        // Unlike every other begin callback this answers false, so each time the scan reaches a
        // tiling pattern it is told not to continue; patternError and endPatternScan below keep
        // the usual false and true answers.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#patternError(PDFAErrorSetPattern)
     */
    public boolean
    patternError(
        PDFAErrorSetPattern errors
    )
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endPatternScan()
     */
    public boolean
    endPatternScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#contentError(ASName, PDFAErrorSetContent)
     */
    public boolean
    contentError(
        ASName              key,
        PDFAErrorSetContent errors
    )
    {
        // The key naming the offending resource is not read; any content error set stops the scan.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#extGStateError(PDFExtGState, PDFAErrorSetExtGState)
     */
    public boolean
    extGStateError(
        PDFExtGState    gstate,
        PDFAErrorSetExtGState   errors
    )
    {
        // Neither the graphics state nor its errors are examined before stopping.
        return false;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endContentScan()
     */
    public boolean
    endContentScan()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.pdfa.PDFAValidationHandler#endDocumentScan(boolean)
     */
    public boolean
    endDocumentScan(
        boolean success
    )
    {
        // The success flag is ignored, so the end of the document scan is acknowledged with true
        // whether or not errors were found.
        return true;
    }

}
