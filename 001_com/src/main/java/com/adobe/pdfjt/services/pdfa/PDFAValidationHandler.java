package com.adobe.pdfjt.services.pdfa;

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
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * The PDFAValidationHandler interface is registered with the
 * PDFAService.validate() method to report errors found during the PDF/A
 * validation process.
 */
public interface PDFAValidationHandler
{
    /**
     * Every callback returns a boolean. Where it is documented, true continues processing and
     * false halts it.
     */
    public boolean beginDocumentScan();

    public boolean beginFileStructureScan();

    public boolean fileStructureError(PDFAErrorSetFileStructure errors);

    /**
     * Called at the end of the file structure scan with the save types
     * allowed for the document.
     * @return <code>true</code> if processing should continue or 
     * <code>false</code> if processing should halt.
     */
    public boolean endFileStructureScan(PDFASaveTypes pdfSaveTypes);

    public boolean catalogError(PDFAErrorSetCatalog errors);

    public boolean bookmarkError(PDFBookmark bookmark, PDFAErrorSetBookmark errors);

    public boolean beginOutputIntentScan();

    public boolean outputIntentsError(PDFOutputIntent outputIntent, PDFAErrorSetOutputIntent errors);

    public boolean endOutputIntentScan();

    public boolean beginDocMetadataScan();

    /**
     * Receives the namespace usages left after known schemas were removed. prefixError and
     * areErrorsCleared on each entry tell what is still wrong.
     */
    public boolean invalidNamespaceUsage(Collection<PDFAInvalidNamespaceUsage> invalidNamespaceUsage);

    /**
     * Reports invalid type usage in the document's metadata.
     *
     * @param invalidTypeUsage The XML elements with invalid type usage and their property options
     * @return <code>true</code> if processing should continue or <code>false</code> if it should halt
     */
    public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> invalidTypeUsage);

    /**
     * Reports errors found in the document's metadata.
     *
     * @param docMetadataErrors A set of metadata errors.
     * @return <code>true</code> if processing should continue or <code>false</code> if it should halt
     */
    public boolean docMetadataError(PDFAErrorSetMetadata docMetadataErrors);

    public boolean endDocMetadataScan();

    public boolean beginFormFieldTreeScan();

    public boolean beginFormFieldScan(PDFField field);

    public boolean endFormFieldScan();

    public boolean endFormFieldTreeScan();

    public boolean formFieldError(PDFAErrorSetField errors);

    public boolean beginPageTreeScan();

    public boolean beginPageScan(PDFPage page, int pageNum);

    public boolean pageError(PDFAErrorSetPage errors);

    public boolean beginAnnotationsScan();

    public boolean beginAnnotationScan(PDFAnnotation an);

    public boolean annotationError(PDFAErrorSetAnnotation result);

    public boolean endAnnotationScan();

    public boolean endAnnotationsScan();

    public boolean endPageScan();

    public boolean endPageTreeScan();

    public boolean beginContentScan(
            PDFContents parentContents, PDFResources pdfResources);

    public boolean beginColorSpaceScan(ASName resourceName, PDFColorSpace cs);

    public boolean colorSpaceError(PDFAErrorSetColorSpace errors);

    public boolean endColorSpaceScan();

    public boolean beginFontScan(ASName name, PDFFont font);

    public boolean fontError(PDFAErrorSetFont errors);

    public boolean endFontScan();

    public boolean beginXObjectScan(ASName name, PDFXObject obj);

    /**
     * The set's query methods name each failed check, and its toString lists their descriptions.
     */
    public boolean xObjectError(PDFAErrorSetXObject errors);

    public boolean endXObjectScan();

    public boolean beginPatternScan(ASName name, PDFPatternTiling pattern);

    public boolean patternError(PDFAErrorSetPattern errors);

    public boolean endPatternScan();

    public boolean contentError(ASName patternName, PDFAErrorSetContent errors);

    public boolean extGStateError(PDFExtGState extGState, PDFAErrorSetExtGState errors);

    public boolean endContentScan();

    /**
     * This function is called after the end of the validation traversal is reached.
     * @param firstRun : indicates, if this is the first run
     * @return <code>true</code> if processing should continue or <code>false</code> if it should halt
     */
    public boolean endDocumentScan(boolean firstRun);

}
