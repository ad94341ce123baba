package com.adobe.pdfjt.services.pdfa;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFObject;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa.error.PDFAFileStructureErrorCode;
import com.adobe.pdfjt.xml.XMLElement;

import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the PDFAConversionHandler interface that logs the
 * outcome of an attempted PDF/A-1b conversion.
 *
 * Each listener method writes a short text to the log, using a
 * simple indentation strategy for nested contexts. The enclosing
 * contexts (form field, page, annotation and the resource hierarchy
 * stored in the ResourceInfo inner class) are only written when an
 * issue or a fix is reported inside them.
 */
public final class PDFA1bConfiguredConversionHandler implements PDFAConversionHandler {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Stored from endFileStructureScan() and describes how the document should be re-saved.
     */
    private PDFASaveTypes saveType;
    private boolean hasUnfixableIssues;
    private boolean objectDecompressionRequired;
    private PDFField formField;
    private boolean formFieldReported;
    private PDFPage page;
    private boolean pageReported;
    private int pageIndex;
    private PDFAnnotation annotation;
    private boolean annotationReported;
    private ArrayList<ResourceInfo> resources = new ArrayList<ResourceInfo>();
    /**
     * The number of resource lines already written for the current resource stack, less one. -1
     * means none has been written yet. Only logWithContext() raises it, and only
     * removeLastResource() lowers it.
     */
    private int loggedResourceCount = -1;

    private ICC_Profile srgbProfile = null;
    private ICC_Profile cmykProfile = null;
    private ICC_Profile grayProfile = null;

    private final String unfixableIssuePrefix = "UNFIXABLE ISSUE(S): ";
    private final String fixAppliedPrefix = "FIX APPLIED: ";

    /**
     * One entry of the resource stack. The name may be null, and it is then written as an empty
     * string after the label.
     */
    private final class ResourceInfo {

        ASName resourceName;
        PDFObject resourceObject;

        ResourceInfo(final ASName resourceName,
                    final PDFObject resourceObject) {
            this.resourceName = resourceName;
            this.resourceObject = resourceObject;
        }

    }

    /**
     * Loads the three fallback profiles from resources next to this class, once per handler. Every
     * later getValidICCProfile() call reuses them. An IOException from reading a profile fails
     * construction.
     */
    public PDFA1bConfiguredConversionHandler() throws IOException {
        // Replacement profiles for invalid ICC profiles, loaded from the class's resources
        InputStream stream = PDFA1bConfiguredConversionHandler.class
                .getResourceAsStream("sRGB Color Space Profile.icm");
        PDFA1bConfiguredConversionHandler.this.srgbProfile = ICC_Profile.getInstance(
                stream);
        stream = PDFA1bConfiguredConversionHandler.class.getResourceAsStream("USWebCoatedSWOP.icc");
        PDFA1bConfiguredConversionHandler.this.cmykProfile = ICC_Profile.getInstance(
                stream);
        stream = PDFA1bConfiguredConversionHandler.class.getResourceAsStream("AdobeGray20.icm");
        PDFA1bConfiguredConversionHandler.this.grayProfile = ICC_Profile.getInstance(
                stream);
    }

    private String resourceLabel(final PDFObject resourceObject)
            throws PDFIOException, PDFSecurityException,
                PDFInvalidDocumentException {
        String label;

        // The label shows the color space's name, but for fonts and XObjects it shows the subtype.
        // The resource's key in the Resources dictionary is appended by the caller.
        if (resourceObject instanceof PDFColorSpace) {
            final PDFColorSpace colorSpace = (PDFColorSpace) resourceObject;
            final ASName colorSpaceName = colorSpace.getName();
            label = "COLOR SPACE ("
                    + colorSpaceName
                    + "): ";
        } else if (resourceObject instanceof PDFFont) {
            final PDFFont font = (PDFFont) resourceObject;
            final ASName fontName = font.getSubtype();
            label = "FONT ("
                    + fontName
                    + "): ";
        } else if (resourceObject instanceof PDFXObject) {
            final PDFXObject xObject = (PDFXObject) resourceObject;
            final ASName xObjectName = xObject.getSubtype();
            label = "XOBJECT ("
                    + xObjectName
                    + "): ";
        } else if (resourceObject instanceof PDFPatternTiling) {
            final PDFPatternTiling pattern = (PDFPatternTiling)resourceObject;
            // The pattern type number is converted to text for the label; the resource key is
            // appended by the caller.
            final String type = String.valueOf(pattern.getPatternType());
            label = "PATTERN (Type "
                    + type
                    + "): ";
        } else {
            // Only color spaces, fonts, XObjects and tiling patterns can be labelled. Any other
            // object pushed through addResource() fails the report when context is written, so a
            // new begin*Scan() resource kind needs a branch here.
            throw new RuntimeException("Exception creating Resource label for "
                    + "report; Missing support for a resource type.");
        }

        return label;
    }

    private void logErrorSet(final PDFAErrorSet errors) {

        // A null or empty error set writes nothing, not even the enclosing context headers. A
        // context is therefore only written once it has something under it.
        if (errors != null && errors.hasErrors()) {
            this.hasUnfixableIssues = true;
            this.logWithContext(unfixableIssuePrefix + errors.toString());
        }
    }

    /**
     * Goes through logWithContext(), so the fix appears beneath whatever field, page, annotation
     * and resources are currently in scope.
     */
    private void logFixApplied(final String fixDescription) {

        this.logWithContext(fixAppliedPrefix + fixDescription);
    }

    /**
     * Writes the not yet reported enclosing contexts (field, page,
     * annotation and resources), each one level deeper, followed by
     * the given information.
     */
    private void logWithContext(final String information) {

        // Any failure while building the context, including the unknown-type RuntimeException from
        // resourceLabel(), is rethrown unchecked. A report that cannot be labelled therefore
        // aborts the listener call instead of being dropped.
        try {

            int indentLevel = 0;

            // The field and page headers are both written at level 0, so a field and a page in
            // scope at the same time appear as siblings, not nested. Each header is written once
            // per scope. The end*Scan() methods clear the reported flag.
            if (this.formField != null && !this.formFieldReported) {
                this.writeLine(indentLevel, "FIELD: " + this.formField.getQualifiedName());
                this.formFieldReported = true;
            }

            if (this.page != null && !this.pageReported) {
                this.writeLine(indentLevel, "PAGE: " + this.pageIndex);
                this.pageReported = true;
            }

            // An annotation adds one indent level whether or not its header was already written.
            // This keeps resources and the message nested under it on every call while the
            // annotation stays in scope.
            if (this.annotation != null) {
                ++indentLevel;
                if (!this.annotationReported) {
                    String subType = this.annotation.getSubtype().asString();
                    String name = this.annotation.getID();
                    // Without an ID, the line ends after the subtype. A widget that is tied to a
                    // form field is marked "FIELD/ANNOT"; every other annotation is marked
                    // "ANNOT".
                    if (name == null) {
                        if (this.annotation instanceof PDFAnnotationWidget) {
                            PDFAnnotationWidget widget =
                                    (PDFAnnotationWidget)this.annotation;
                            if (widget.isField()) {
                                widget.getField().getQualifiedName();
                                this.writeLine(indentLevel, "FIELD/ANNOT (" + subType + "): ");
                            } else {
                                this.writeLine(indentLevel, "ANNOT (" + subType + "): ");
                            }
                        } else {
                            this.writeLine(indentLevel, "ANNOT (" + subType + "): ");
                        }
                    } else {
                        this.writeLine(indentLevel, "ANNOT (" + subType + "): " + name);
                    }
                    this.annotationReported = true;
                }
            }

            for (final ResourceInfo info : this.resources) {
                ++indentLevel;

                // The depth compared here is the indent level, which already counts the annotation
                // level when an annotation is in scope. It is not the resource's index in the
                // list. Each line written raises loggedResourceCount by one, and
                // removeLastResource() lowers it. Only resources at a depth above the count are
                // written.
                if (indentLevel > this.loggedResourceCount) {
                    final ASName resourceName = info.resourceName;
                    final PDFObject resourceObject = info.resourceObject;

                    final String resourceInfo = resourceLabel(resourceObject);

                    this.writeLine(
                            indentLevel,
                            resourceInfo
                            + (resourceName != null ? resourceName.asString() : ""));

                    ++this.loggedResourceCount;
                }
            }

            ++indentLevel;
            this.writeLine(indentLevel, information);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void logOutputIntentErrors(final PDFOutputIntent outputIntent,
                                       final PDFAErrorSet outputIntentErrors) {

        // Output intent errors are written at fixed levels 0 and 1, without the field, page or
        // resource context. The error set is written even when it holds no errors.
        try {
            this.logUnfixableIssue(0, "OUTPUT INTENT: " + outputIntent.getSubType().asString());
        } catch (PDFException e) {
            throw new RuntimeException("Could not get output intent subtype", e);
        }
        this.logUnfixableIssue(1, outputIntentErrors.toString());
    }

    private void logBookmarkErrors(final PDFBookmark bookmark,
                                   final PDFAErrorSet bookmarkErrors) {

        // The bookmark title is written at level 0 and its errors at level 1, without enclosing
        // context, and even when the set is empty.
        try {
            this.logUnfixableIssue(0, "BOOKMARK: " + bookmark.getTitle());
        } catch (PDFException e) {
            throw new RuntimeException("Could not get output intent subtype", e);
        }
        this.logUnfixableIssue(1, bookmarkErrors.toString());
    }

    private void logUnfixableIssue(final int indentLevel,
                                   final String unfixableIssues) {

        this.hasUnfixableIssues = true;
        this.writeLine(indentLevel, unfixableIssuePrefix + unfixableIssues);
    }

    /**
     * Written at level 0 with no context, and leaves the reported flags untouched. A later
     * in-context report still writes its own field, page or annotation headers.
     */
    private void logTopLevelFix(final String fix) {

        this.writeLine(0, fixAppliedPrefix + fix);
    }

    /**
     * Two spaces per level, so level 3 is written as six spaces before the text. A level of zero
     * or less adds no indent.
     */
    private void writeLine(final int indentLevel, final String information) {

        String indent = "";
        for (int i = 0; i < indentLevel; ++i) {
            indent += "  ";
        }

        logger.info(indent + information);
    }

    /**
     * Each call pushes one level of resource context. It must be balanced by the matching
     * end*Scan() call, or later reports are written under stale resources.
     */
    private void addResource(final ASName resourceName,
                             final PDFObject resourceObject) {

        this.resources.add(new ResourceInfo(resourceName, resourceObject));
    }

    /**
     * Pops the resource pushed by the matching begin*Scan() call. This relies on begin and end
     * calls nesting strictly. An extra end call on an empty stack does nothing.
     */
    private void removeLastResource() {

        if (!this.resources.isEmpty()) {
            this.resources.remove(this.resources.size() - 1);

            // Keeps loggedResourceCount no higher than the index of the last remaining resource.
            // Example: with two resources and a count of 1, popping one leaves size 1, so the
            // count drops to 0. A resource pushed later at the freed depth then compares above the
            // count and is written again under its own name.
            if (this.loggedResourceCount >= this.resources.size()) {
                this.loggedResourceCount = this.resources.size() - 1;
            }
        }
    }

    /**
     * True once fileStructureErrorsFixed() has seen the missing non-compressed cross-reference
     * error. It is never set back to false.
     */
    public boolean requiresObjectDecompression() {
        return this.objectDecompressionRequired;
    }

    /**
     * Receives a call to report errors in regard to
     * annotations. Logs them as unfixable issues.
     *
     * @param errors - the errors that have been found.
     * @return true
     */
    @Override
    public boolean annotationError(final PDFAErrorSetAnnotation errors) {

        logErrorSet(errors);
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is an annotation. Keeps the annotation in scope to associate
     * with any issues that are reported.
     *
     * @param annotation - the annotation in scope.
     * @return true
     */
    @Override
    public boolean beginAnnotationScan(final PDFAnnotation annotation) {

        this.annotation = annotation;
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to the top level of
     * all annotations. Not needed for the conversion report.
     *
     * @return true
     */
    @Override
    public boolean beginAnnotationsScan() {

        return true;
    }

    /**
     * Receives a call to report a color space that is in scope. Adds a
     * ResourceInfo object for logging if necessary.
     *
     * @param colorSpaceName - the name of the color space in the Resource object.
     * @param colorSpace - the color space in scope.
     * @return true
     */
    @Override
    public boolean beginColorSpaceScan(
            final ASName colorSpaceName,
            final PDFColorSpace colorSpace) {

        addResource(colorSpaceName, colorSpace);
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is content. Not needed for the conversion report.
     * @return true
     */
    @Override
    public boolean beginContentScan(
            final PDFContents contents,
            final PDFResources resources) {

        return true;
    }
    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is a document metadata object. Not
     * needed for the conversion report.
     */
    @Override
    public boolean beginDocMetadataScan() {

        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to the document
     * scan. Not needed for the conversion report.
     */
    @Override
    public boolean beginDocumentScan() {

        return true;
    }

    /**
     * Receives a call to report a font that is in scope. Adds a
     * ResourceInfo object for logging if necessary.
     *
     * @param fontName - the name of the font in the Resource object.
     * @param font - the font in scope.
     * @return true
     */
    @Override
    public boolean beginFontScan(final ASName fontName, final PDFFont font) {

        addResource(fontName, font);
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is a PDF file structure. Not
     * needed for the conversion report.
     */
    @Override
    public boolean beginFileStructureScan() {

        return true;
    }

    /**
     * Receives a call to report a field in the forms field tree. Keeps the
     * field in scope to associate with any issues that are reported.
     *
     * @param field - the field currently in scope.
     * @return true
     */
    @Override
    public boolean beginFormFieldScan(final PDFField field) {

        this.formField = field;
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there are form fields. Not
     * needed for the conversion report.
     */
    @Override
    public boolean beginFormFieldTreeScan() {
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there are output intents. Not
     * needed for the conversion report.
     */
    @Override
    public boolean beginOutputIntentScan() {
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is a page that is currently in scope. Keeps the page and
     * page index in scope to associate with any issues that are reported.
     *
     * @param page - the page currently in scope.
     * @param pageIndex - the page index of the page
     * @return true
     */
    @Override
    public boolean beginPageScan(final PDFPage page, final int pageIndex) {

        this.page = page;
        this.pageIndex = pageIndex;
        return true;
    }

    /**
     * Receives a call to track PDFAService's entry to a context where
     * there is a page tree. Not
     * needed for the conversion report.
     */
    @Override
    public boolean beginPageTreeScan() {
        return true;
    }

    /**
     * Receives a call to report a pattern that is in scope. Adds a
     * ResourceInfo object for logging if necessary.
     *
     * @param patternName - the name of the pattern in the Resource object.
     * @param patternTiling - the pattern in scope.
     * @return true
     */
    @Override
    public boolean beginPatternScan(final ASName patternName,
            final PDFPatternTiling patternTiling) {

        addResource(patternName, patternTiling);
        return true;
    }

    /**
     * Receives a call to report an xobject that is in scope. Adds a
     * ResourceInfo object for logging if necessary.
     *
     * @param xobjectName - the name of the xobject.
     * @param xobject - the xobject in scope.
     * @return true
     */
    @Override
    public boolean beginXObjectScan(final ASName xobjectName,
                                    final PDFXObject xobject) {

        addResource(xobjectName, xobject);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * bookmarks. Logs them as unfixable issues.
     *
     * @param bookmark - the bookmark that had the errors.
     * @param bookmarkErrors - the errors found.
     * @return true
     */
    @Override
    public boolean bookmarkError(final PDFBookmark bookmark,
                                 final PDFAErrorSetBookmark bookmarkErrors) {

        logBookmarkErrors(bookmark, bookmarkErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * the catalog. Logs them as unfixable issues.
     *
     * @param catalogErrors - the errors found.
     * @return true
     */
    @Override
    public boolean catalogError(final PDFAErrorSetCatalog catalogErrors) {

        // No hasErrors() check, so an empty catalog error set still produces an "UNFIXABLE
        // ISSUE(S)" line at level 0 and no enclosing context.
        this.logUnfixableIssue(0, catalogErrors.toString());
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * a color space. Logs them as unfixable issues within
     * the current context.
     *
     * @param colorSpaceErrors - the errors found.
     * @return true
     */
    @Override
    public boolean colorSpaceError(final PDFAErrorSetColorSpace colorSpaceErrors) {

        logErrorSet(colorSpaceErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * content. Logs them as unfixable issues within the current context.
     *
     * @param contentDescription - description of the current context.
     * @param contentErrors - the errors found.
     * @return true
     */
    @Override
    public boolean contentError(final ASName contentDescription,
            final PDFAErrorSetContent contentErrors) {

        logErrorSet(contentErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * document metadata. Logs them as unfixable issues.
     *
     * @param metadataErrors - the errors found.
     * @return true
     */
    @Override
    public boolean docMetadataError(final PDFAErrorSetMetadata metadataErrors) {

        // Like catalogError(), this writes even an empty set, at level 0 and without context.
        logUnfixableIssue(0, metadataErrors.toString());
        return true;
    }

    /**
     * Receives a call to notify the handler to discard the current
     * annotation reference.
     *
     * @return true
     */
    @Override
    public boolean endAnnotationScan() {

        // Clearing the reported flag makes the next annotation write its own header, even though
        // the page header stays written.
        this.annotation = null;
        this.annotationReported = false;
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginAnnotationsScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endAnnotationsScan() {

        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginColorSpaceScan() has ended. Discards the current color
     * space ResourceInfo.
     *
     * @return true
     */
    @Override
    public boolean endColorSpaceScan() {

        removeLastResource();
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginContentScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endContentScan() {

        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginDocMetadataScan() has ended. Not
     * needed for the conversion report.
     */
    @Override
    public boolean endDocMetadataScan() {

        return true;
    }

    /**
     * Receives a call to notify the handler that the document scan
     * has ended. Logs the validation summary.
     *
     * @param hasErrors - whether un-fixed errors were found.
     * @return true
     */
    @Override
    public boolean endDocumentScan(boolean hasErrors) {

        // The hasErrors flag comes from the caller. The summary does not consult
        // hasUnfixableIssues.
        if (hasErrors) {
            this.writeLine(0, "VALIDATION SUMMARY: PDFAService reports that "
                    + "un-fixed PDF/A errors were found.");
        } else {
            this.writeLine(0, "VALIDATION SUMMARY: PDFAService reports that "
                    + "PDF/A-1b conversion completed successfully");
        }
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginFontScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endFontScan() {

        removeLastResource();
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginFileStructureScan has ended and how to re-save the PDF file.
     *
     * @param saveType how to re-save the PDF document.
     * @return true
     */
    @Override
    public boolean endFileStructureScan(final PDFASaveTypes saveType) {

        this.saveType = saveType;
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginFormFieldScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endFormFieldScan() {

        // The field leaves scope, so its header is written again only if another field is entered
        // and reports something.
        this.formField = null;
        this.formFieldReported = false;
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginFormFieldTreeScan has ended.
     *
     * @return true
     */
    @Override
    public boolean endFormFieldTreeScan() {

        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginOutputIntentScan has ended.
     *
     * @return true
     */
    @Override
    public boolean endOutputIntentScan() {
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginPageScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endPageScan() {

        // Without a page in scope, the page header is skipped entirely. The index reset to 0 is
        // never written while page is null.
        this.page = null;
        this.pageIndex = 0;
        this.pageReported = false;
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginPageTreeScan has ended.
     *
     * @return true
     */
    @Override
    public boolean endPageTreeScan() {

        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginPatternScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endPatternScan() {

        removeLastResource();
        return true;
    }

    /**
     * Receives a call to notify the handler that the last call to
     * beginXObjectScan() has ended.
     *
     * @return true
     */
    @Override
    public boolean endXObjectScan() {

        removeLastResource();
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * an extended graphics state. Logs them as unfixable issues.
     *
     * @param extGStateErrors - the errors found.
     * @return true
     */
    @Override
    public boolean extGStateError(final PDFExtGState extGState,
                                  final PDFAErrorSetExtGState extGStateErrors) {

        logErrorSet(extGStateErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * the file structure. Logs them as unfixable issues.
     *
     * @param fileErrors - the errors found.
     * @return true
     */
    @Override
    public boolean fileStructureError(final PDFAErrorSetFileStructure fileErrors) {

        // Written only when the set holds errors. This differs from catalogError() and
        // docMetadataError(), which write whatever set they receive.
        if (fileErrors.hasErrors()) {
            this.logUnfixableIssue(0, fileErrors.toString());
        }
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * a font. Logs them as unfixable issues.
     *
     * @param fontErrors - the errors found.
     * @return true
     */
    @Override
    public boolean fontError(final PDFAErrorSetFont fontErrors) {

        logErrorSet(fontErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * form fields. Logs them as unfixable issues; the field
     * in scope is written as well.
     *
     * @param fieldErrors - the errors found.
     * @return true
     */
    @Override
    public boolean formFieldError(final PDFAErrorSetField fieldErrors) {

        logErrorSet(fieldErrors);

        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * an output intent. Logs them as unfixable issues.
     *
     * @param outputIntent - the output intent in scope.
     * @param outputIntentErrors - the errors found.
     * @return true
     */
    @Override
    public boolean outputIntentsError(final PDFOutputIntent outputIntent,
                                      final PDFAErrorSetOutputIntent outputIntentErrors) {

        this.logOutputIntentErrors(outputIntent, outputIntentErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * a page. Logs them as unfixable issues within the current context.
     *
     * @param pageErrors - the errors found.
     * @return true
     */
    @Override
    public boolean pageError(final PDFAErrorSetPage pageErrors) {

        logErrorSet(pageErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * a pattern. Logs them as unfixable issues within the current context.
     *
     * @param patternErrors - the errors found.
     * @return true
     */
    @Override
    public boolean patternError(final PDFAErrorSetPattern patternErrors) {

        logErrorSet(patternErrors);
        return true;
    }

    /**
     * Receives a call to report errors in regard to
     * an XObject. Logs them as unfixable issues within the current context.
     *
     * @param xobjectErrors - the errors found.
     * @return true
     */
    @Override
    public boolean xObjectError(final PDFAErrorSetXObject xobjectErrors) {

        logErrorSet(xobjectErrors);
        return true;
    }

    /**
     * Receives a call after file structure errors have been fixed.
     * If a missing non-compressed cross reference is among the remaining
     * errors, object decompression is requested and that error is cleared.
     * The remaining and fixed errors are then logged.
     *
     * @param remainingErrors - the list of errors that were not fixed.
     * @param fixedErrors - the list of errors that were fixed.
     * @return true
     */
    @Override
    public boolean fileStructureErrorsFixed(final PDFAErrorSetFileStructure remainingErrors,
                               final PDFAErrorSetFileStructure fixedErrors) {

        // The missing non-compressed cross-reference error is handled by asking for object
        // decompression, not by reporting it. The flag is set and the error is cleared here,
        // before the hasErrors() check below, so that this code alone never produces a
        // "FileStructureErrorsFound" line. A caller reads the flag through
        // requiresObjectDecompression().
        if (remainingErrors.getErrorCodes()
                .contains(PDFAFileStructureErrorCode.nonCompressedXRefNotPresent)) {
            this.objectDecompressionRequired = true;
            remainingErrors.unSetErrorFlag(
                    PDFAFileStructureErrorCode.nonCompressedXRefNotPresent);
        }

        if (remainingErrors.hasErrors()) {
            this.writeLine(0, "FileStructureErrorsFound: "
                    + remainingErrors.toString());
        }

        if (fixedErrors.hasErrors()) {
            this.writeLine(0, "FileStructureErrorsFixed: "
                    + fixedErrors.toString());
        }

        return true;
    }

    /**
     * Receives a call to report that an illegal 'Open Action' was
     * removed from the catalog.
     *
     * @param openAction the 'Open Action' removed
     * @return true
     */
    @Override
    public boolean openActionRemovedFromCatalog(final PDFOpenAction openAction) {

        this.logTopLevelFix("Illegal OpenAction entry removed from catalog");
        return true;
    }

    /**
     * Receives a call to report that 'OCProperties' were removed
     * from the catalog.
     *
     * @param ocProperties the 'OCProperties' removed
     * @return true
     */
    @Override
    public boolean ocPropertiesRemovedFromCatalog(final PDFOCProperties ocProperties) {

        this.logTopLevelFix("OCProperties entry removed from catalog");
        return true;
    }

    /**
     * Receives a call to report that an XFA form was removed.
     * @return true
     */
    @Override
    public boolean xfaRemoved() {

        this.logTopLevelFix("XFA removed");
        return true;
    }

    /**
     * Receives a call to report that an annotation with optional
     * content in the 'Off' state was removed.
     *
     * @param annotation - the annotation that was removed.
     * @return true
     */
    @Override
    public boolean annotWithOffOCRemoved(final PDFAnnotation annotation) {

        this.logFixApplied("Annot with optional content \"Off\" removed.");
        return true;
    }

    /**
     * Receives a call to report that an 'Annot' with optional content
     * in the 'On' state was made permanently visible.
     *
     * @param annotation the annotation with the issue
     * @param ocObject the OC object that is 'On'.
     * @return true
     */
    @Override
    public boolean annotOnOCEntryRemoved(final PDFAnnotation annotation,
                                        final PDFOCObject ocObject) {

        this.logFixApplied("Annot with optional content \"On\" made permanently visible.");
        return true;
    }

    /**
     * Receives a call to report that the JavaScript name tree
     * was removed.
     * @return true
     */
    @Override
    public boolean javaScriptNameTreeRemoved() {

        this.logTopLevelFix("JavaScript name tree removed");
        return true;
    }

    /**
     * Receives a call to report that the EmbeddedFiles name tree
     * was removed.
     * @return true
     */
    @Override
    public boolean embeddedFilesNameTreeRemoved() {

        this.logTopLevelFix("EmbeddedFiles name tree removed");
        return true;
    }

     /**
      * Receives a call to report that the PDF/A identification was set in the metadata.
      *
     * @param conformanceLevel - The conformance level of PDF/A indicated in the metadata.
     * @return true
     */
     @Override
     public boolean pdfaInfoSetInMetadata(final PDFAConformanceLevel conformanceLevel) {

         this.logTopLevelFix("PDF/A metadata set to " + conformanceLevel);
         return true;
     }

     /**
     * Receives a call to report that an OPI entry was removed
     * from an XObject.
     *
     * @param xobject - the xobject that was fixed.
     * @return true
     */
    @Override
    public boolean opiRemovedFromXObject(final PDFXObject xobject) {

        this.logFixApplied("OPI removed from XObject");
        return true;
    }

    /**
     * Receives a call to report that a PS or Subtype2 entry was removed
     * from a form XObject.
     *
     * @param ps - the form XObject.
     * @param subType2 - the name logged with the fix.
     * @return true
     */
    @Override
    public boolean psRemovedFromXObject(final PDFXObjectForm ps,
                                        final ASName subType2) {

        // The name is concatenated, so a null subType2 is written as "null" instead of failing.
        this.logFixApplied("PS or Subtype2 removed from form XObject ("
                + subType2 + ")");
        return true;
    }


    /**
     * Receives a call to report that an XObject with optional content
     * in the 'Off' state was removed.
     *
     * @param ocName - the name of the XObject.
     * @param ocObject - the XObject that was removed.
     * @return true
     */
    @Override
    public boolean xObjectWithOffOCRemoved(final ASName ocName,
            final PDFXObject ocObject) {

        // Written at level 0 as a top-level fix, so unlike the other XObject fixes it carries no
        // page or resource context.
        this.logTopLevelFix("XObject"
            + " ("
            + ocName
            + ") with optional content \"Off\" removed.");
        return true;
    }

    /**
     * Receives a call to report that an 'XObject' with optional content
     * in the 'On' state was made permanently visible.
     *
     * @param xobject the XObject with the issue
     * @param ocObject the OC object that is 'On'.
     * @return true
     */
    @Override
    public boolean xObjectOnOCEntryRemoved(final PDFXObject xobject,
                            final PDFOCObject ocObject) {

        this.logFixApplied("XObject with optional content \"On\" "
                            + "made permanently visible.");
        return true;
    }

    /**
     * Receives a call to report that an Alternates entry was removed
     * from an image.
     *
     * @param image - the image in question
     * @return true
     */
    @Override
    public boolean alternatesRemovedFromImage(final PDFXObjectImage image)  {

        this.logFixApplied("Alternates removed from image XOject");
        return true;
    }

     /**
     * Receives a call to report that an illegal interpolation was removed.
     *
     * @return true
     */
    @Override
    public boolean illegalInterpolationRemoved() {

        this.logFixApplied("Illegal interpolation removed");
        return true;
    }

    /**
     * Receives a call to report that a transfer function was removed
     * or reset in an ExtGState.
     *
     * @param state - the ExtGState in question
     * @param key - the key in the ExtGState
     * @return true
     */
    @Override
    public boolean transferFunctionRemovedOrReset(final PDFExtGState state, final ASName key) {

        this.logFixApplied("Transfer function removed or reset (" + key + ")");
        return true;
    }


    /**
     * Receives a call to report that a rendering intent was overridden.
     *
     * @param oldValue - the previous value of the intent
     * @param newValue - the intent that has been set
     * @return true
     */
    @Override
    public boolean renderingIntentOverridden(final ASName oldValue,
                                             final ASName newValue) {
        // Both intent names are dereferenced, so a null old or new value throws a
        // NullPointerException instead of writing the line.
        this.logFixApplied("Rendering intent overridden (Old: "
                            + oldValue.asString()
                            + ", "
                            + newValue.asString() + ")");
        return true;
    }

    /**
     * Receives a call to report that an LZW filter on an inline image
     * was replaced or, if there is no replacement, removed.
     *
     * @param replacement - the replacement filter, or null.
     * @return true
     */
    @Override
    public boolean inlineImageLZWFilterReplaced(final ASName replacement) {

        // A null replacement means the filter was removed outright rather than swapped for another
        // one.
        if (replacement == null) {
            this.logFixApplied("Inline image LZW filter removed");
        } else {
            this.logFixApplied("Inline image LZW filter replaced with \""
                                + replacement.asString()
                                + "\"");
        }
        return true;
    }

    /**
     * Receives a call to report that an illegal annotation was removed.
     *
     * @param annotation - the annotation in question
     * @return true
     */
    @Override
    public boolean illegalAnnotationRemoved(final PDFAnnotation annotation) {

        this.logFixApplied("Illegal annotation removed");
        return true;
    }

    /**
     * Receives a call to report that an invisible, hidden or no-view
     * annotation was removed.
     *
     * @param annotation - the annotation in question
     * @return true
     */
    @Override
    public boolean invisibleHiddenOrNoViewAnnotRemoved(final PDFAnnotation annotation) {

        this.logFixApplied("Invisible, hidden, or no-view annotation removed");
        return true;
    }

    /**
     * Receives a call to report the repair of flags setting for
     * an annotation.
     *
     * @param annotation The annotation whose flags were repaired.
     * @param oldFlagSetting The flags as they were originally set.
     * @param newFlagSetting The flags as they now are.
     * @return true
     */
    @Override
    public boolean annotationFlagsSet(final PDFAnnotation annotation,
                                        final int oldFlagSetting,
                                        final int newFlagSetting) {

        this.logFixApplied("Annotation flags repaired (Old: "
                    + oldFlagSetting
                    + ", New: "
                    + newFlagSetting
                    + ")");
        return true;
    }

    /**
     * Receives a call to report that an annotation's normal appearance
     * dictionary was converted to a stream.
     *
     * @param annotation - The annotation whose appearance dictionary was
     * converted.
     * @return true
     */
    @Override
    public boolean normalAPDictConvertedToStream(final PDFAnnotation annotation) {

        this.logFixApplied("Normal appearance dictionary converted to stream");
        return true;
    }

    /**
     * Receives a call to report that an appearance other than
     * the normal one was removed from an annotation.
     *
     * @param annotation - that had the appearance entry removed
     * @param appearList - Appearance removed
     * @return true
     */
    @Override
    public boolean nonNormalAnnotAppearanceRemoved(
            final PDFAnnotation annotation, final ASName appearList) {

        // The appearance name is dereferenced through toString() and must not be null.
        this.logFixApplied("Non-normal appearance removed ("
                + appearList.toString()
                + ")");
        return true;
    }

    /**
     * Receives a call to report that an illegal action was removed.
     *
     * @param action the action in question.
     * @return true
     */
    @Override
    public boolean illegalActionRemoved(final PDFAction action) {

        this.logFixApplied("Action removed");
        return true;
    }

    /**
     * Receives a call to report that illegal additional actions
     * were removed.
     *
     * @param additionalActions the additional actions being cleaned up.
     * @return true
     */
    @Override
    public boolean illegalAdditionalActionsRemoved(final PDFAdditionalActions additionalActions) {

        this.logFixApplied("Additional actions removed");
        return true;
    }

    /**
     * Receives a call to report the setting of a PDF/A output intent.
     *
     * @param intent the output intent set
     * @return true
     */
    @Override
    public boolean pdfaOutputIntentSet(final PDFOutputIntent intent) {

        this.logTopLevelFix("PDF/A output intent set");
        return true;
    }

    /**
     * Receives a call to report the setting of a default color space
     * in resources within the file.
     *
     * @param defaultColorSpaceName The name of the default color
     * space that was set.
     * @param defaultColorSpace The color space.
     * @return true
     */
    @Override
    public boolean defaultColorSpaceSet(final ASName defaultColorSpaceName,
                                        final PDFColorSpace defaultColorSpace) {

        // The color space name is dereferenced, so it must not be null.
        this.logFixApplied(defaultColorSpaceName.asString()
                                + " color space set");
        return true;
    }

    /**
     * Receives a call to report that an optional marked content region
     * was removed from a content stream.
     * @param mcRegion - the name of the region removed.
     * @return true
     */
    @Override
    public boolean optionalMarkedContentRemoved(final ASName mcRegion) {

        this.logFixApplied("Optional marked content region ("
                            + mcRegion
                            + ") removed from content stream");
        return true;
    }

    /**
     * Receives a call to report that a reference XObject used in a
     * content stream was removed.
     * @param xObjName - the name of the xobject used in the stream.
     * @param xObj - The xobject used in the stream.
     * @return true
     */
    @Override
    public boolean referenceXObjectRemoved(final ASName xObjName,
                                            final PDFXObjectForm xObj) {

        this.logFixApplied("Reference XObject ("
                            + xObjName
                            + ") removed from content stream");
        return true;
    }

    /**
     * Receives a call to report that a PostScript XObject used in a
     * content stream was removed.
     * @param xObjName - the name of the xobject used in the stream.
     * @param xObj - The xobject used in the stream.
     * @return true
     */
    @Override
    public boolean postScriptXObjectRemoved(final ASName xObjName,
                                            final PDFXObjectPostScript xObj) {

        this.logFixApplied("PostScript XObject ("
                            + xObjName
                            + ") removed from content stream");
        return true;
    }

    /**
     * Receives a call to report that an illegal instruction in a
     * content stream was removed.
     * @param operator - the illegal operator.
     * @return true
     */
    @Override
    public boolean illegalInstructionRemoved(final ASName operator) {

        this.logFixApplied("Illegal instruction removed: " + operator);
        return true;
    }

    /**
     * Receives a call to report that a font has been embedded.
     * @param font - the embedded font
     * @return true
     */
    @Override
    public boolean fontEmbedded(final PDFFont font) {

        this.logFixApplied("Font embedded");
        return true;
    }

    @Override
    public boolean openTypeFontReEmbedded(final PDFFont font) {

        this.logFixApplied("Open Type font re-embedded in CFF format");
        return true;
    }

    /**
     * Receives a call to report that a True Type font's program has
     * been re-embedded.
     * @param font - the font whose program was re-embedded.
     * @return true
     */
    @Override
    public boolean trueTypeFontReEmbedded(final PDFFont font) {

        this.logFixApplied("True Type font re-embedded");
        return true;
    }

    /**
     * Receives a call to report that a CMap has been embedded
     * in a Type 0 font.
     * @param font - the Type 0 font into which a CMap was embedded
     * @return true
     */
    @Override
    public boolean cMapEmbeddedInType0Font(final PDFFont font) {

        this.logFixApplied("CMap embedded");
        return true;
    }

    /**
     * Receives a call to report that a Type0 font's CIDToGIDMap has been updated.
     * @param font - the Type0 font in which CIDToGIDMap was updated
     * @return true
     */
    @Override
    public boolean CIDToGIDMapUpdatedInType0Font(final PDFFont font) {

        this.logFixApplied("CIDToGIDMap updated");
        return true;
    }

    /**
     * Receives a call to report that a Type0 font's CIDSet has been updated.
     * @param font - the Type0 font in which CIDSet was updated
     * @return true
     */
    @Override
    public boolean CIDSetUpdatedInType0Font(final PDFFont font) {

        this.logFixApplied("CIDSet updated");
        return true;
    }
    
    /**
     * Receives a call to report that a Type0 font's writing mode has
     * been updated.
     * @param font - the Type0 font that was updated
     * @return true
     */
    @Override
    public boolean wModeUpdatedInType0Font(final PDFFont font) {

        this.logFixApplied("CIDToGIDMap updated");
        return true;
    }

  /**
     * Receives a call to report that a font's width metrics have
     * been updated.
     * @param font - the font that was updated
     * @return true
     */
    @Override
    public boolean widthsMetricsUpdated(final PDFFont font) {

        this.logFixApplied("Widths metrics updated");
        return true;
    }

    /**
     * Receives a call to report that a Type1 font's CharSet has been updated.
     * @param font - the Type1 font that was updated
     * @return true
     */
    @Override
    public boolean charSetUpdatedInType1Font(final PDFFont font) {

        this.logFixApplied("CharSet updated");
        return true;
    }

    /**
     * Receives a call to report that invalid XMP data was removed
     * from a font.
     * @param font - the font the invalid XMP was removed from
     * @return true
     */
    @Override
    public boolean fontXMPRemoved(final PDFFont font) {

        this.logFixApplied("Invalid XMP in font removed");
        return true;
    }

    /**
     * Receives a call to report the conversion summary.
     *
     * @param fixesWereNeeded whether PDF/A fixes were applied
     * @param hasErrors not used
     * @return true
     * */
    @Override
    public boolean conversionSummary(final boolean fixesWereNeeded,
                                     final boolean hasErrors) {

        // Only fixesWereNeeded chooses the message; hasErrors has no effect on the output.
        if (fixesWereNeeded) {
            this.writeLine(0, "CONVERSION SUMMARY: PDFAService reports that"
                    + " PDF/A fixes were applied.");
        } else {
            this.writeLine(0, "CONVERSION SUMMARY: PDFAService reports that"
                    + " no PDF/A fixes were applied.");
        }
        return true;
    }

    /**
     * Reports any remaining invalid namespace usage in the document,
     * along with the schemas to be inserted into the XMP.
     *
     * @param invalidUsage Invalid namespace usage remaining in the document.
     * @param requiredSchemas Schemas to be inserted into the XMP.
     * @return true
     */
    @Override
    public boolean schemasForInsertion(Collection<PDFAInvalidNamespaceUsage> invalidUsage,
            Collection<PDFAXMPSchema> requiredSchemas) {
        // Invalid usage is written only when some remains. The schema list is always written, even
        // when it is empty.
        if (!invalidUsage.isEmpty()) {
            this.writeLine(0, "METADATA: Invalid Usage Remaining.");
            this.writeLine(1, invalidUsage.toString());
        }
        this.writeLine(0, "METADATA: Schemas to be inserted into the XMP.");
        this.writeLine(1, requiredSchemas.toString());
        return true;
    }

    /**
     * Reports any invalid namespace usage found in the document.
     *
     * @param invalidUsage the invalid usage found
     * @return true
     */
    @Override
    public boolean invalidNamespaceUsage(Collection<PDFAInvalidNamespaceUsage> invalidUsage) {

        // Written at level 0, outside any field or page context.
        this.writeLine(0, "METADATA: Invalid Namespace Usage Found.");
        this.writeLine(1, invalidUsage.toString());

        return true;
    }

    /**
     * Reports any invalid property type usage in the XMP.
     *
     * @param invalidUsage the invalid usage found
     * @return true
     */
    @Override
    public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> invalidUsage) {
        this.writeLine(0, "METADATA: Invalid Type Usage Found.");
        this.writeLine(1, invalidUsage.toString());
        return true;
    } 

    /**
     * Reports that a color space with an invalid ICC profile falls
     * back to its alternate color space.
     *
     * @param alternateColorSpace the ICC based color space
     * @return true
     */
    @Override
    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(PDFColorSpaceICCBased alternateColorSpace) {

        this.writeLine(0, "ICCProfile based color space found with invalid ICC profile. Falling back to alternate color space.");
        // The name is written at level 1 under the fallback notice, without page or resource
        // context.
        this.writeLine(1, alternateColorSpace.getName().toString());
        return true;
    }

    /**
     * Picks a replacement profile by component count: 1 uses the gray profile, 3 uses sRGB, and 4
     * uses CMYK. Any other count returns null and writes nothing.
     */
    @Override
    public PDFICCProfile getValidICCProfile(PDFICCProfile profile) {
        PDFICCProfile newProfile = null;
        try {
            // gray for one component, sRGB for three, CMYK for four
            if (profile.getNumberOfComponents() == 1) {
                newProfile = PDFICCProfile.newInstance(profile.getPDFDocument(), this.grayProfile);
            }

            if (profile.getNumberOfComponents() == 3) {
                newProfile = PDFICCProfile.newInstance(profile.getPDFDocument(), this.srgbProfile);
            }

            if (profile.getNumberOfComponents() == 4) {
                newProfile = PDFICCProfile.newInstance(profile.getPDFDocument(), this.cmykProfile);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        if (newProfile != null) {
            // Written at level 0 each time a replacement is made, with no context. The document's
            // own profile is not changed here; the caller uses the returned profile.
            this.writeLine(0, "ICCProfile: Replacing invalid ICC profile.");
            return newProfile;
        }
        return null;
    }
}
