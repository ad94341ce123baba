/*
 * Checks every page of a page tree against PDF/A-2 rules and, when a conversion handler is
 * supplied, repairs some violations in place. scanPageTree numbers the pages and passes each one
 * to scanPage. scanPage gathers page-level findings into one error set and hands the content
 * stream to ContentProcessor and the annotations to AnnotationValidator, with one
 * TransparencyState shared by both. It then checks the page XMP and reports the collected errors.
 * Every method treats a false result from a handler or a helper as a request to abort, and returns
 * false straight away, so the end callbacks run only on scans that were not stopped.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFNavNode;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPageErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorAFEntryInPageNotValid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorAdditionalActionsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorArtBoxHasHeightGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorArtBoxHasHeightLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorArtBoxHasWidthGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorArtBoxHasWidthLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorBleedBoxHasHeightGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorBleedBoxHasHeightLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorBleedBoxHasWidthGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorBleedBoxHasWidthLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorCSKeyNotPresentInGroupKeyWithTransparency;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorCropBoxHasHeightGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorCropBoxHasHeightLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorCropBoxHasWidthGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorCropBoxHasWidthLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorGroupKeyNotPresentWithTransparency;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorMediaBoxHasHeightGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorMediaBoxHasHeightLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorMediaBoxHasWidthGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorMediaBoxHasWidthLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorPrestepsPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorTrimBoxHasHeightGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorTrimBoxHasHeightLessThan3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorTrimBoxHasWidthGreaterThan14400;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorTrimBoxHasWidthLessThan3;

import java.util.Iterator;

class PageScanner {
    /**
     * Returns true for a null tree, because there is nothing to scan. Otherwise the result is
     * false when any callback or page scan aborts, and in every other case it is the value of
     * endPageTreeScan.
     */
    static boolean scanPageTree(PDFPageTreeNode pageTreeNode, DocumentProcessor documentProcessor, PDFA2ConformanceLevel flavor,
                                                PDFA2ConversionOptions options,
                                                TrackingConversionHandler handler,
                                                PDFA2ValidationOptions validationOptions,
                                                TrackingValidationHandler validationHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (pageTreeNode == null) {
            return true;
        }
        // The handler can refuse the whole tree before any page is visited.
        if (!validationHandler.beginPageTreeScan()) {
            return false;
        }
        // Page numbers are 1-based and follow the iterator's order. The post-increment gives the
        // first page 1, and the third page yielded gets 3.
        int pageNum = 1;
        for (Iterator i = pageTreeNode.iterator(); i.hasNext(); ) {
            PDFPage page = (PDFPage) i.next();
            // The first page that aborts ends the walk, so the later pages are not scanned and
            // endPageTreeScan is not called.
            if (!scanPage(page, pageNum++, documentProcessor, flavor, options, handler, validationOptions, validationHandler)) {
                return false;
            }
        }
        return validationHandler.endPageTreeScan();
    }

    /**
     * A null page counts as success. The validation handler must be non-null, but the conversion
     * handler may be null, which means validation only; in that case nothing on the page is
     * changed. Non-fatal findings are gathered and reported once near the end, while a false
     * result from any handler aborts straight away.
     */
    static boolean scanPage(PDFPage page, int pageNumber, DocumentProcessor documentProcessor,
                     PDFA2ConformanceLevel flavor,
                     PDFA2ConversionOptions conversionOptions,
                     TrackingConversionHandler conversionHandler,
                     PDFA2ValidationOptions validationOptions,
                     TrackingValidationHandler validationHandler) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (page == null) {
            return true;
        }

        if (!validationHandler.beginPageScan(page, pageNumber)) {
            return false;
        }

        // One error set per page collects findings from the structure checks, the group check and
        // the exception handlers.
        final PDFA2ErrorSet errorSet = new PDFA2ErrorSet();

        // Associated files are only checked for Level_3b. An invalid entry is recorded as an
        // error, so the scan does not abort.
        if (flavor == PDFA2ConformanceLevel.Level_3b) {
            if (!documentProcessor.collectFileSpecs(page.getAssociatedFiles())) {
                errorSet.addErrorCode(new PDFA2PageErrorAFEntryInPageNotValid(page.getCosObject().getObjNum(),
                        page.getCosObject().getObjGen()));
            }
        }

        // Shared with the content and annotation processing, which mark it when they detect
        // transparency. It is read after both have run.
        TransparencyState state = new TransparencyState();
        try {
            final PDFNavNode presSteps = page.getPresSteps();
            if (null != presSteps) {
                // Removal needs both a conversion handler and the option to be set. Otherwise the
                // entry stays and is reported, with the presentation-steps object's own number and
                // generation.
                if (conversionHandler != null && conversionOptions.isRemovePresStepsFromPage()) {
                    page.removeValue(ASName.k_PresSteps);
                    // The entry has already been removed by the time the handler is told, so
                    // aborting here leaves the page modified.
                    if (!conversionHandler.presStepsRemoved(page)) {
                        return false;
                    }
                } else {
                    errorSet.addErrorCode(new PDFA2PageErrorPrestepsPresent(presSteps.getCosObject().getObjNum(),
                            presSteps.getCosObject().getObjGen()));
                }
            }

            // Records box-size errors only; it never aborts.
            checkPageBoxes(page, errorSet);

            final PDFAdditionalActionsPage additionalActions = page.getAdditionalActions();
            if (null != additionalActions) {
                // Same pattern as the presentation steps, except that the handler's return value
                // is not checked, so this notification cannot abort the scan.
                if (conversionHandler != null && conversionOptions.getRemoveIllegalAdditionalActions()) {
                    page.removeValue(ASName.k_AA);
                    conversionHandler.illegalAdditionalActionsRemoved(additionalActions);
                } else {
                    errorSet.addErrorCode(new PDFA2PageErrorAdditionalActionsNotAllowed(additionalActions.getCosObject().getObjNum(),
                            additionalActions.getCosObject().getObjGen()));
                }
            }

        } catch (PDFInvalidDocumentException e) {
            // A malformed structure is recorded against the page's object, and scanning goes on to
            // the content. Any checks in this block after the failing one are skipped.
            errorSet.addErrorCode(new PDFA2PageErrorPDFGeneralFailure(page.getCosObject().getObjNum(),
                    page.getCosObject().getObjGen()));
        }
        try {
            // Having a conversion handler means the content may be rewritten, so ContentUtil is
            // asked for content that supports changes.
            final boolean wantToSupportContentMods = conversionHandler != null;

            final Content content = ContentUtil.getContent(wantToSupportContentMods, page);
            if (null != content) {
                // The two null arguments are passed through to ContentProcessor unchanged. The
                // shared state records any transparency found in the content.
                if (!ContentProcessor.process(content, page, null, documentProcessor, flavor, conversionOptions, conversionHandler,
                        validationOptions, validationHandler, null, state)) {
                    return false;
                }
                // write detached, non-empty resources back to the page
                if (conversionHandler != null && content.resourcesDetached() && ! content.getResources().isEmpty()) {
                    page.setResources(content.getResources());
                }
            }

            // Reads page.getResources() after any write-back above, so annotation checks see the
            // resources that were set from the content.
            if (page.hasAnnotations()) {
                if (!AnnotationValidator.checkPageAnnotations(page, documentProcessor, page.getResources(), flavor, conversionOptions, conversionHandler,
                        validationOptions, validationHandler, state)) {
                    return false;
                }
            }
            // The group checks run only if the content or the annotations used transparency.
            if (state.isDetected()) {
                // A document-level output intent makes the per-page group checks unnecessary.
                if (!ColorSpaceValidator.hasAnyOutputIntent(page.getPDFDocument())) {
                    // Only check each page if we are missing any PDF/A OutputIntents
                    final PDFGroupAttributes groupAttrs = page.getGroup();
                    if (groupAttrs == null) {
                        errorSet.addErrorCode(new PDFA2PageErrorGroupKeyNotPresentWithTransparency(page.getCosObject().getObjNum(),
                                page.getCosObject().getObjGen()));
                    }
                    else if (groupAttrs.getDictionaryCosObjectValue(ASName.k_CS) == null) {
                        errorSet.addErrorCode(new PDFA2PageErrorCSKeyNotPresentInGroupKeyWithTransparency(groupAttrs.getCosObject().getObjNum(),
                                groupAttrs.getCosObject().getObjGen()));
                    }
                }
                // In conversion mode, a missing group is repaired by installing the configured
                // PDF/A output intent instead, and only when such an intent is configured.
                if (conversionHandler != null && errorSet.errorCodeSet(PDFA2PageErrorGroupKeyNotPresentWithTransparency.class)) {
                    final PDFOutputIntent pdfaOutputIntent = conversionOptions.getPDFAOutputIntent();
                    if (pdfaOutputIntent != null) {
                        // A new list holding only the configured intent replaces the catalog's
                        // output intents.
                        final PDFOutputIntentsList list = PDFOutputIntentsList.newInstance(documentProcessor.document);
                        list.add(pdfaOutputIntent);
                        (documentProcessor.document.requireCatalog()).setOutputIntents(list);
                        conversionHandler.pdfaOutputIntentSet(pdfaOutputIntent);
                        // The new intent is validated at once, with the final argument set to
                        // true. If it passes, the missing-group error is cleared.
                        final boolean valid = documentProcessor.validateOutputIntent(pdfaOutputIntent, validationHandler, validationOptions, conversionHandler, conversionOptions, true);
                        if (valid) {
                            errorSet.unSetErrorCode(PDFA2PageErrorGroupKeyNotPresentWithTransparency.class);
                        }
                        // Returns the validation result directly, so on this path the XMP check,
                        // the page error report and endPageScan below are not reached.
                        return valid;
                    }
                }
            }
        } catch (PDFInvalidDocumentException e) {
            // The failure cannot be tied to an object here, so 0 and 0 stand for the object number
            // and generation. The set is reported at once, and the handler can abort.
            errorSet.addErrorCode(new PDFA2PageErrorPDFGeneralFailure(0, 0));
            if (!validationHandler.pageError(errorSet)) {
                return false;
            }
        } catch (final PDFRuntimeException ex) {
            errorSet.addErrorCode(new PDFA2PageErrorPDFGeneralFailure(0, 0));
            if (!validationHandler.pageError(errorSet)) {
                return false;
            }
        }

        // Page XMP is handled with its own error collector, separate from the page error set.
        if (!processXmpMetadata(documentProcessor, page, flavor, conversionOptions, conversionHandler, validationOptions,
                validationHandler)) {
            return false;
        }

        // pageError is called only when the set has at least one entry.
        if (errorSet.hasErrors()) {
            if (!validationHandler.pageError(errorSet)) {
                return false;
            }
        }
        return validationHandler.endPageScan();
    }

    /**
     * Acts only when the page has a metadata stream whose Type is Metadata and whose Subtype is
     * XML. Any other metadata, or none, returns true. XMP findings go into a fresh collector and
     * are reported through pageXMPError, but only if processing did not abort and at least one
     * error was found.
     */
    static boolean processXmpMetadata(DocumentProcessor documentProcessor,
                               PDFPage page,
                               final PDFA2ConformanceLevel flavor,
                               final PDFA2ConversionOptions conversionOptions,
                               final TrackingConversionHandler conversionHandler,
                               final PDFA2ValidationOptions validationOptions,
                               final TrackingValidationHandler validationHandler) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        PDFMetadata pageMD = page.getMetadata();
        if (pageMD != null && pageMD.getType() == ASName.k_Metadata && pageMD.getSubtype() == ASName.k_XML) {
            PDFA2XMPErrorCollector  errorSet = new PDFA2XMPErrorCollector();
            if (!MetadataProcessor.processXMP(documentProcessor, documentProcessor.document, page,
                    flavor, conversionHandler, conversionOptions, validationHandler, validationOptions,
                    errorSet)) {
                return false;
            } else {
                if (errorSet.hasErrors()) {
                    if (!validationHandler.pageXMPError(errorSet)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks each of the art, bleed, crop, media and trim boxes that the page has, and skips the
     * absent ones. Width and height must each lie in [3, 14400], and the comparisons are strict,
     * so 3 and 14400 both pass. The four bounds are tested separately. A box 2.5 wide and 20000
     * high gives two errors: width below 3 and height above 14400. Every error carries the page's
     * object number and generation, never those of the box.
     */
    private static void checkPageBoxes(final PDFPage page, final PDFA2ErrorSet<PDFA2AbstractPageErrorCode> errorSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFRectangle artBoxUnresolved = page.getArtBox();
        // A PDFRectangle is resolved to an ASRectangle for its width and height. A missing box
        // stays null.
        final ASRectangle artBox = (artBoxUnresolved != null ? artBoxUnresolved.getRectangle() : null);

        final int objNum = page.getCosObject().getObjNum();
        final int objGen = page.getCosObject().getObjGen();
        if (artBox != null) {
            if (artBox.width() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorArtBoxHasWidthLessThan3(artBox.width(), objNum, objGen));
            }
            if (artBox.width() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorArtBoxHasWidthGreaterThan14400(artBox.width(), objNum, objGen));
            }
            if (artBox.height() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorArtBoxHasHeightLessThan3(artBox.height(), objNum, objGen));
            }
            if (artBox.height() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorArtBoxHasHeightGreaterThan14400(artBox.height(), objNum, objGen));
            }
        }

        final PDFRectangle bleedBoxUnresolved = page.getBleedBox();
        final ASRectangle bleedBox = (bleedBoxUnresolved != null ? bleedBoxUnresolved.getRectangle() : null);
        if (bleedBox != null) {
            if (bleedBox.width() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorBleedBoxHasWidthLessThan3(bleedBox.width(), objNum, objGen));
            }
            if (bleedBox.width() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorBleedBoxHasWidthGreaterThan14400(bleedBox.width(), objNum, objGen));
            }
            if (bleedBox.height() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorBleedBoxHasHeightLessThan3(bleedBox.height(), objNum, objGen));
            }
            if (bleedBox.height() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorBleedBoxHasHeightGreaterThan14400(bleedBox.height(), objNum, objGen));
            }
        }

        final PDFRectangle cropBoxUnresolved = page.getCropBox();
        final ASRectangle cropBox = (cropBoxUnresolved != null ? cropBoxUnresolved.getRectangle() : null);
        if (cropBox != null) {
            if (cropBox.width() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorCropBoxHasWidthLessThan3(cropBox.width(), objNum, objGen));
            }
            if (cropBox.width() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorCropBoxHasWidthGreaterThan14400(cropBox.width(), objNum, objGen));
            }
            if (cropBox.height() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorCropBoxHasHeightLessThan3(cropBox.height(), objNum, objGen));
            }
            if (cropBox.height() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorCropBoxHasHeightGreaterThan14400(cropBox.height(), objNum, objGen));
            }
        }
        final PDFRectangle mediaBoxUnresolved = page.getMediaBox();
        final ASRectangle mediaBox = (mediaBoxUnresolved != null ? mediaBoxUnresolved.getRectangle() : null);
        if (mediaBox != null) {
            if (mediaBox.width() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorMediaBoxHasWidthLessThan3(mediaBox.width(), objNum, objGen));
            }
            if (mediaBox.width() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorMediaBoxHasWidthGreaterThan14400(mediaBox.width(), objNum, objGen));
            }
            if (mediaBox.height() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorMediaBoxHasHeightLessThan3(mediaBox.height(), objNum, objGen));
            }
            if (mediaBox.height() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorMediaBoxHasHeightGreaterThan14400(mediaBox.height(), objNum, objGen));
            }
        }

        final PDFRectangle trimBoxUnresolved = page.getTrimBox();
        final ASRectangle trimBox = (trimBoxUnresolved != null ? trimBoxUnresolved.getRectangle() : null);
        if (trimBox != null) {
            if (trimBox.width() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorTrimBoxHasWidthLessThan3(trimBox.width(), objNum, objGen));
            }
            if (trimBox.width() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorTrimBoxHasWidthGreaterThan14400(trimBox.width(), objNum, objGen));
            }
            if (trimBox.height() < 3) {
                errorSet.addErrorCode(new PDFA2PageErrorTrimBoxHasHeightLessThan3(trimBox.height(), objNum, objGen));
            }
            if (trimBox.height() > 14400) {
                errorSet.addErrorCode(new PDFA2PageErrorTrimBoxHasHeightGreaterThan14400(trimBox.height(), objNum, objGen));
            }
        }
    }
}
