/*
 * Acts as a validation callback that only records whether any problem was reported. All of the
 * begin and end scan hooks except endDocumentScan return the negation of one shared flag, so they
 * answer true until an error hook runs and false from then on. Every error hook sets that flag and
 * then returns false. After a scan, errorsFound() tells the caller whether any error hook fired.
 * endDocumentScan ignores the flag and answers from its own argument. Validation options come from
 * a newly built PDFAValidationOptions on each request.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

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
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA1ValidationHandler;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * One instance carries one flag, so results from separate scans would mix if an instance were
 * reused, because nothing resets it.
 */
public class DefaultEmbeddedFilePDFA1ValidationHandler implements EmbeddedFilePDFA1ValidationHandler
{

    /**
     * The page and pageNum arguments are not read. Every page gets the same answer, which depends
     * only on whether an earlier hook reported an error.
     */
    @Override
    public boolean beginPageScan(final PDFPage page, final int pageNum)
    {
        return !foundError;
    }

    /**
     * Starts false and is only ever assigned true. Once any error hook runs, the flag stays set
     * for the life of the instance, and every flag-based hook returns false from then on.
     */
    private boolean foundError = false;

    @Override
    public boolean errorsFound()
    {
        // Returns the raw flag, the opposite of what the scan hooks return. For example, after one
        // fontError call this returns true while beginFontScan returns false.
        return foundError;
    }

    @Override
    public boolean annotationError(final PDFAErrorSetAnnotation errorSet)
    {
        // The flag is set before the return so that the result below is computed from the new
        // value. Every error hook therefore returns false, whatever the error set holds, and the
        // errorSet argument itself is not examined.
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean beginAnnotationScan(final PDFAnnotation annot)
    {
        // Annotation begin hooks answer the same way for every annotation, because the annot
        // argument is not used.
        return !foundError;
    }

    @Override
    public boolean beginAnnotationsScan()
    {
        return !foundError;
    }

    /**
     * The resource name and colour space are not read. Only the shared flag decides the result.
     */
    @Override
    public boolean beginColorSpaceScan(final ASName resourceName, final PDFColorSpace colorSpace)
    {
        return !foundError;
    }

    @Override
    public boolean beginContentScan(final PDFContents contents, final PDFResources resources)
    {
        return !foundError;
    }

    @Override
    public boolean beginDocMetadataScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginDocumentScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginFileStructureScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginFontScan(final ASName resourceName, final PDFFont font)
    {
        return !foundError;
    }

    @Override
    public boolean beginFormFieldScan(final PDFField field)
    {
        return !foundError;
    }

    @Override
    public boolean beginFormFieldTreeScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginOutputIntentScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginPageTreeScan()
    {
        return !foundError;
    }

    @Override
    public boolean beginPatternScan(final ASName resourceName, final PDFPatternTiling pattern)
    {
        return !foundError;
    }

    @Override
    public boolean beginXObjectScan(final ASName resourceName, final PDFXObject xObject)
    {
        return !foundError;
    }

    @Override
    public boolean bookmarkError(final PDFBookmark bookmark, final PDFAErrorSetBookmark errorSet)
    {
        // The bookmark and errorSet arguments are ignored. Only the fact that a bookmark error was
        // reported matters here.
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean catalogError(final PDFAErrorSetCatalog errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean colorSpaceError(final PDFAErrorSetColorSpace errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean contentError(final ASName resourceName, final PDFAErrorSetContent errorSet)
    {
        // The resource name is not used either, so a content error from any resource sets the same
        // flag.
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean docMetadataError(final PDFAErrorSetMetadata errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean endAnnotationScan()
    {
        return !foundError;
    }

    @Override
    public boolean endAnnotationsScan()
    {
        return !foundError;
    }

    @Override
    public boolean endColorSpaceScan()
    {
        return !foundError;
    }

    @Override
    public boolean endContentScan()
    {
        return !foundError;
    }

    @Override
    public boolean endDocMetadataScan()
    {
        return !foundError;
    }

    @Override
    public boolean endDocumentScan(final boolean isConvertible)
    {
        // This is the one hook that does not consult the flag. It returns false when isConvertible
        // is true and true when it is false, even if errors were recorded earlier.
        return !isConvertible;
    }

    @Override
    public boolean endFileStructureScan(final PDFASaveTypes saveType)
    {
        // The saveType argument has no effect on the answer.
        return !foundError;
    }

    @Override
    public boolean endFontScan()
    {
        return !foundError;
    }

    @Override
    public boolean endFormFieldScan()
    {
        return !foundError;
    }

    @Override
    public boolean endFormFieldTreeScan()
    {
        return !foundError;
    }

    @Override
    public boolean endOutputIntentScan()
    {
        return !foundError;
    }

    @Override
    public boolean endPageScan()
    {
        return !foundError;
    }

    @Override
    public boolean endPageTreeScan()
    {
        return !foundError;
    }

    @Override
    public boolean endPatternScan()
    {
        return !foundError;
    }

    @Override
    public boolean endXObjectScan()
    {
        return !foundError;
    }

    @Override
    public boolean extGStateError(final PDFExtGState extGState, final PDFAErrorSetExtGState errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean fileStructureError(final PDFAErrorSetFileStructure errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean fontError(final PDFAErrorSetFont errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean formFieldError(final PDFAErrorSetField errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean outputIntentsError(final PDFOutputIntent outputIntent,
            final PDFAErrorSetOutputIntent errorSet)
    {
        // This writes the same field as the other error hooks. The explicit this qualifier changes
        // nothing.
        this.foundError = true;
        return !foundError;
    }

    @Override
    public boolean pageError(final PDFAErrorSetPage errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean patternError(final PDFAErrorSetPattern errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean xObjectError(final PDFAErrorSetXObject errorSet)
    {
        foundError = true;
        return !foundError;
    }

    @Override
    public boolean invalidNamespaceUsage(final Collection<PDFAInvalidNamespaceUsage> registryMisuses) {
        // XMP namespace misuse counts as an error like any other, whatever the collection holds,
        // even if it is empty.
        this.foundError = true;
        return !this.foundError;
    }

    @Override
    public boolean invalidTypeUsage(final Map<XMLElement, PropertyOptions> registryMisuses) {
        // The map of type misuses is not inspected, so even an empty map marks the scan as failed.
        this.foundError = true;
        return !this.foundError;
    }

    @Override
    public PDFAValidationOptions getEmbeddedFilePDFA1ValidationOptions()
    {
        // A new options object is built on every call. Changes a caller makes to one returned
        // instance do not carry over to the next call.
        return new PDFAValidationOptions();
    }
}
