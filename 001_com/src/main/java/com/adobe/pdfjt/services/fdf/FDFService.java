/*
 * Moves form data and annotations between one PDF document, fixed at construction, and FDF
 * documents. Form import walks the FDF field tree level by level and matches each FDF field to a
 * PDF field by partial name. It then applies actions, values (optionally run through keystroke and
 * validate scripts), rich text, field and widget flags and option lists, may build appearances,
 * and can finish by running calculate scripts. Form export builds a new FDF document whose field
 * tree mirrors the PDF one, holding cloned values, rich text, flags and option arrays. Annotation
 * export clones markup and stamp annotations into an FDF with page numbers and reply names,
 * turning 3D references into names. Annotation import clones them back onto pages, attaches
 * popups, restores reply links and re-links 3D views and measurements; the clone managers and the
 * appearance switch are instance fields that the public calls set before the helpers read them.
 */
package com.adobe.pdfjt.services.fdf;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFieldCalculationException;
import com.adobe.pdfjt.core.exceptions.PDFFieldValidationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFJavaScriptException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationProjection;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnderline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.multimedia.PDF3DDStream;
import com.adobe.pdfjt.pdf.multimedia.PDF3DExData3DM;
import com.adobe.pdfjt.pdf.multimedia.PDF3DExDataMarkup3D;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurement;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementList;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVDict;
import com.adobe.pdfjt.pdf.multimedia.PDF3DViewArray;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.ap.AppearanceService;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.fdf.impl.FDFAnnotation;
import com.adobe.pdfjt.services.fdf.impl.FDFContent;
import com.adobe.pdfjt.services.fdf.impl.FDFDocumentImpl;
import com.adobe.pdfjt.services.fdf.impl.FDFField;
import com.adobe.pdfjt.services.fdf.impl.FDFFieldList;
import com.adobe.pdfjt.services.fdf.impl.FDFJavaScript;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.forms.FormFieldService;
import com.adobe.pdfjt.services.manipulations.impl.PMMNamedDestinations;
import com.adobe.pdfjt.services.manipulations.impl.PMMPages;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Service bound to a single target PDF document; instances hold per-call state in fields, so one
 * instance carries the last clone managers and appearance setting from one call to the next.
 */
public class FDFService {

    /**
     * Every import writes into this document and every export reads from it; the reference is kept
     * as given.
     */
    public FDFService(PDFDocument targetDocument) {
        pdfDocument = targetDocument;
    }

    // **************************************************************************************************************//
    // Import Form

    public void importForm(FDFDocument fdfDocument, PDFFontSet fontSet, Locale locale, boolean noUI)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException,
            PDFConfigurationException, PDFInvalidParameterException, PDFFontException, PDFFieldValidationException{
        // Convenience overload that enables every script kind, so keystroke, validate and
        // calculate scripts all run during the import.
        importForm(fdfDocument, fontSet, locale, noUI, EnumSet.allOf(PDFField.Scripts.class));
    }

    public void importForm(FDFDocument fdfDocument, PDFFontSet fontSet, Locale locale, boolean noUI,
                           EnumSet<PDFField.Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException,
                   PDFConfigurationException, PDFInvalidParameterException, PDFFontException,
                   PDFFieldValidationException{
        // Passes true for generateAppearances, so fields whose value changes get new appearance
        // streams built from the supplied or derived font set and locale.
        importFormInternal(fdfDocument, fontSet, locale, noUI, true, scripts);
    }

    public void importForm(FDFDocument fdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            , PDFFieldValidationException {
        // This overload builds no appearances and passes noUI as true, which also lets values land
        // in read-only fields, because importField checks the read-only flag only when noUI is
        // false.
        EnumSet<PDFField.Scripts> scripts = EnumSet.allOf(PDFField.Scripts.class);
        try {
            importFormInternal(fdfDocument, null, null, true, false, scripts);
        } catch (PDFConfigurationException | PDFInvalidParameterException | PDFFontException e) {
            // Configuration, parameter and font exceptions are rethrown as PDFRuntimeException so
            // this overload keeps its narrower throws clause.
            throw new PDFRuntimeException("unexpected exception in importForm", e);
        }
    }

    public void importForm(FDFDocument fdfDocument, EnumSet<PDFField.Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFieldValidationException{
        try {
            // Same path as the overload above but with the caller's script set; with CALCULATE
            // absent, the final calculation pass is skipped.
            importFormInternal(fdfDocument, null, null, true, false, scripts);
        } catch (PDFConfigurationException | PDFInvalidParameterException | PDFFontException e) {
            throw new PDFRuntimeException("unexpected exception in importForm", e);
        }
    }

    private void importFormInternal(FDFDocument fdfDocument, PDFFontSet fontSet, Locale locale,
                           boolean noUI, boolean generateAppearances, EnumSet<PDFField.Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException,
            PDFConfigurationException, PDFInvalidParameterException, PDFFontException{

        // The import clone manager targets the PDF's COS document, so objects copied out of the
        // FDF (such as signature values) become objects of the PDF; it is rebuilt on each import.
        importCloneMgr = new CosCloneMgr(pdfDocument.getCosDocument());

        // requireContent is used, so an FDF without a content dictionary fails here before
        // anything is changed in the PDF.
        FDFContent fdfContent = fdfDocument.getImpl().requireContent();

        PDFInteractiveForm iForm = pdfDocument.getInteractiveForm();
        // Stored in a field because importField reads it deep in the recursion, where it decides
        // whether appearances are generated at all.
        this.generateAppearances =  generateAppearances;
        if (iForm != null) {
            // The button map is filled while the working font set is built and later handed to
            // APResources for every generated appearance, so both sides see the same entries.
            HashMap<CosObject, Integer> buttonMap = new HashMap<CosObject, Integer>();
            if (this.generateAppearances) {
                if (null == locale) {
                    // With no locale given, the catalog's /Lang string is converted to a locale so
                    // appearance text follows the document language.
                    String locationStr = pdfDocument.requireCatalog().getLang();
                    locale = AppearanceUtils.convertStringToLocale(locationStr);
                }
                fontSet = PDFFontSetUtil.buildWorkingFontSet(pdfDocument, fontSet, locale, buttonMap);
            }

            boolean noDA = false;

            // first, add any Catalog Document JavaScripts found in the FDF
            FDFJavaScript fdfJS = fdfContent.getFDFJavaScript();
            // Document-level scripts from the FDF are stored before any field is touched, so field
            // scripts run during import can already see them.
            if (fdfJS != null) {
                ArrayList<ArrayList<Object>> docList = fdfJS.getDoc();
                for (int index = 0; index < docList.size(); index++) {
                    ArrayList<Object> nameScript = docList.get(index);
                    // Each entry of the FDF document script list is read as a pair whose first
                    // item is the script name and second item the script text.
                    String name = nameScript.get(0).toString();
                    String script = nameScript.get(1).toString();
                    // An existing named script with the same name is replaced, not duplicated.
                    setNamedJavaScript(name, script, pdfDocument);
                }
            }

            PDFFieldList inputFields = iForm.getChildren();
            FDFFieldList outputFields = FDFFieldList.getInstance(fdfContent.getFields());
            // Only the top level of the FDF field tree is passed here; deeper levels are reached
            // through importField's own recursion.
            boolean needAPs = importChildFields(inputFields, outputFields, fontSet, noUI, locale, noDA, buttonMap, scripts);
            if (!generateAppearances && needAPs) {
                // NeedAppearances is set only when appearances were not generated here and at
                // least one top-level FDF field matched a PDF field.
                iForm.setNeedAppearances(true);
            }
        }

        // Calculate scripts run whenever CALCULATE is requested, even when the PDF has no
        // interactive form and no field was imported.
        if (scripts.contains(PDFField.Scripts.CALCULATE)) {
            try {
                FormFieldService.getAcroFormFieldManager(pdfDocument).runCalculateScripts();
            }
            catch (PDFUnableToCompleteOperationException|PDFInvalidXMLException e) {
                // Failures while running calculations are wrapped in a
                // PDFFieldCalculationException that keeps the original cause.
                throw new PDFFieldCalculationException("Problem running calculations while importing form data", e);
            }
        }
    }

    // **************************************************************************************************************//
    // Export Form

    public FDFDocument exportForm(PDFFileSpecification filespec)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Uses default open options for the new FDF document.
        return exportForm(filespec, PDFOpenOptions.newInstance());
    }

    public FDFDocument exportForm(PDFFileSpecification filespec, PDFOpenOptions options)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // A PDF with no interactive form still yields an FDF document, but one without a content
        // dictionary, fields, file specification or /ID.
        PDFInteractiveForm iForm = pdfDocument.getInteractiveForm();
        FDFDocumentImpl fdfDoc = FDFDocumentImpl.newFDFInstance(options);

        if (iForm != null) {
            // The export clone manager targets the new FDF's COS document, so every value copied
            // by exportField becomes an object of the FDF; exportField does nothing while this is
            // null.
            exportCloneMgr =  new CosCloneMgr(fdfDoc.getCosDocument());
            PDFFieldList inputFields = iForm.getChildren();
            // collectFields returns null only when the form has no children list, in which case no
            // content dictionary is created.
            FDFFieldList outputFields = collectFields(fdfDoc, null, inputFields);
            if (outputFields != null) {
                FDFContent fdfcon = fdfDoc.requireFDFCatalog().procureContent();
                fdfcon.setFields(outputFields);
                if (filespec != null) {
                    // The file specification is cloned into the FDF so the FDF can name the PDF it
                    // belongs to without sharing objects with the caller's document.
                    fdfcon.setFileSpecification(PDFFileSpecification.getInstance(exportCloneMgr.clone(filespec.getCosObject())));
                }

                //set /ID from pdf doc into fdf doc
                CosArray cosId = (CosArray) pdfDocument.getCosDocument().getTrailer().get(ASName.k_ID);
                if (cosId != null) {
                    fdfcon.setID((CosArray) exportCloneMgr.clone(cosId));
                }
            }
        }

        FDFDocument fdfDocument = new FDFDocument(fdfDoc);
        return fdfDocument;
    }

    // **************************************************************************************************************//
    // Import Annots

    public void importAnnotations(FDFDocument fdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {

        // Annotations are read from the FDF content dictionary; requireContent fails when the FDF
        // has none.
        PDFAnnotationList inputAnnots = fdfDocument.getImpl().requireContent().getAnnotationList();
        if (inputAnnots == null) {
            return;
        }

        // A fresh clone manager for this import, targeting the PDF, shared by every
        // cloneFDFAnnotation call below.
        importCloneMgr = new CosCloneMgr(pdfDocument.getCosDocument());

        // Named destinations met while cloning are resolved against the target PDF through this
        // map.
        PMMNamedDestinations nameMap = new PMMNamedDestinations(pdfDocument, importCloneMgr, false);
        PMMPages manipulator = new PMMPages(pdfDocument, importCloneMgr);

        PDFAnnotationIterator iter = inputAnnots.iterator();
        // These maps are passed to every clone call of this import, so state gathered while
        // cloning one annotation is visible when cloning the next, including popups.
        HashMap<CosObject,CosObject> clonedItems = new HashMap<CosObject,CosObject>(inputAnnots.size());
        HashMap<CosObject, PDFFileSpecification> clonedFileSpecs = new HashMap<CosObject, PDFFileSpecification>();
        HashMap<String, CosObject> formFieldParents = new HashMap<String, CosObject>();
        // Maps the name an annotation replies to onto the cloned reply; if two annotations reply
        // to the same name, the later one overwrites the earlier and only it gets linked.
        HashMap<String, PDFAnnotation> inReplyToMap = new HashMap<String, PDFAnnotation>();
        HashMap<String, PDFAnnotation> nameToAnnotMap = new HashMap<String, PDFAnnotation>(clonedItems.size());
        // Keyed by a view's external name and kept across all pages of this import, so a 3D view
        // added for one markup is reused for later markups naming the same view.
        final HashMap<ASString, PDF3DVDict> unique3DViewsMap = new HashMap<ASString, PDF3DVDict>();

        while (iter.hasNext()) {
            FDFAnnotation fdfAnnot = FDFAnnotation.newInstance(iter.next());
            // FDF annotations without a page number are skipped entirely, with nothing cloned.
            if (fdfAnnot.hasPageNumber()) {
                int pageNum = fdfAnnot.getPageNumber();

                PDFAnnotation outputAnnotation = manipulator.cloneFDFAnnotation(fdfAnnot.getPDFAnnotation(), null, nameMap, clonedItems, null, clonedFileSpecs, formFieldParents);
                String annotName = outputAnnotation.getName();
                if (annotName != null) {
                    // Names are collected so reply links can be resolved once every annotation has
                    // been cloned, whatever order they appear in.
                    nameToAnnotMap.put(annotName, outputAnnotation);
                }
                // The FDF page index is dropped from the clone; the page link is set by setPage
                // further down instead.
                outputAnnotation.removeValue(ASName.k_Page);
                String inReplyTo = fdfAnnot.getInReplyTo();
                if (inReplyTo != null) {
                    inReplyToMap.put(inReplyTo, outputAnnotation);
                }

                PDFAnnotationPopup inputPopupAnnot = null;
                PDFAnnotationPopup outputPopupAnnot =  null;
                if (outputAnnotation instanceof PDFAnnotationMarkup) {
                    PDFAnnotationMarkup inputAnnotation = (PDFAnnotationMarkup) fdfAnnot.getPDFAnnotation();
                    // Only markup annotations carry a popup reference that is followed here; other
                    // types get no popup clone.
                    inputPopupAnnot = inputAnnotation.getPopup();
                }
                if (inputPopupAnnot != null) {
                    outputPopupAnnot = (PDFAnnotationPopup) manipulator.cloneFDFAnnotation(inputPopupAnnot, null, nameMap, clonedItems, null, clonedFileSpecs, formFieldParents);
                }

                // The FDF page number is used directly as the page index in the target PDF; when
                // no page is found there, the clone is not added to any page.
                PDFPage pdfPage = pdfDocument.requirePages().getPage(pageNum);
                if (pdfPage != null) {
                    PDFAnnotationList outputAnnots = pdfPage.procureAnnotationList();

                    // For markup annotations with ex-data, link the 3D data to the
                    // 3D annotation and its views on the target page
                    if ((outputAnnotation instanceof PDFAnnotationMarkup) && (((PDFAnnotationMarkup)outputAnnotation).hasExData())) {
                        // Runs before the annotation is added, against the page's current
                        // annotation list, so the 3D annotation it links to must already sit on
                        // that page.
                        linkMarkup3DView((PDFAnnotationMarkup)outputAnnotation, outputAnnots, unique3DViewsMap);
                    }

                    // The contains checks keep an annotation or popup that is already in the page
                    // list from being added a second time.
                    if (!outputAnnots.contains(outputAnnotation))
                        outputAnnots.add(outputAnnotation);
                    if ((outputPopupAnnot != null) && (!outputAnnots.contains(outputPopupAnnot))) {
                        // The popup's parent is set to the cloned markup it belongs to, and its
                        // FDF page index is dropped like the markup's.
                        outputPopupAnnot.setParent(outputAnnotation);
                        outputPopupAnnot.removeValue(ASName.k_Page);
                        outputAnnots.add(outputPopupAnnot);
                    }

                    // Popups get no page link of their own, including a popup that appears as a
                    // top-level FDF annotation.
                    if (!(outputAnnotation instanceof PDFAnnotationPopup) ) {
                        outputAnnotation.setPage(pdfPage);
                    }
                }
            }

        }

        // hook up the InReplyToMap, which acts as a Key/Value pair of Annotation IDs.
        for (Map.Entry<String, PDFAnnotation> entry : inReplyToMap.entrySet()) {
            PDFAnnotation keyAnnot = entry.getValue();
            PDFAnnotation valueAnnot = nameToAnnotMap.get(entry.getKey());
            if (valueAnnot != null) {
                ((PDFAnnotationMarkup) keyAnnot).setInReplyTo(valueAnnot);
            }
        }
    }


    // **************************************************************************************************************//
    // Export Annots

    public FDFDocument exportAnnotations(PDFFileSpecification filespec) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Passing a null list exports every supported annotation on every page.
        return exportAnnotations(filespec, null);
    }

    public FDFDocument exportAnnotations(PDFFileSpecification filespec, PDFAnnotationList exportList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Uses default open options for the new FDF document.
        return exportAnnotations(filespec, exportList, PDFOpenOptions.newInstance());
    }

    public FDFDocument exportAnnotations(PDFFileSpecification filespec, PDFAnnotationList exportList, PDFOpenOptions options) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        FDFDocumentImpl fdfDoc = FDFDocumentImpl.newFDFInstance(options);

        ArrayList<Object> pdfAnnots = null;
        if (exportList != null) {
            // A copy of the caller's list is made because found annotations are removed from it to
            // tell when the walk can stop.
            pdfAnnots = new ArrayList<Object>(exportList.getArrayList());
        }

        // A fresh export clone manager targets the new FDF, so cloned annotations and their
        // referenced objects land in the FDF document.
        exportCloneMgr = new CosCloneMgr(fdfDoc.getCosDocument());
        PMMNamedDestinations nameMap = new PMMNamedDestinations(fdfDoc, exportCloneMgr, false);
        HashMap<CosObject,CosObject> clonedItems = new HashMap<CosObject,CosObject>();
        HashMap<CosObject, PDFFileSpecification> clonedFileSpecs = new HashMap<CosObject, PDFFileSpecification>();
        HashMap<String, CosObject> formFieldParents = new HashMap<String, CosObject>();
        PMMPages manipulator = new PMMPages(fdfDoc, exportCloneMgr);

        Iterator iter2 = pdfDocument.requirePages().iterator();
        // Zero-based page counter written into each exported annotation; it is advanced for every
        // page, including pages without annotations.
        int pageNum = 0;
        PDFAnnotationList outputAnnots = PDFAnnotationList.newInstance(fdfDoc);
        pageLoop:
        while (iter2.hasNext()) {
            PDFPage pdfPage = (PDFPage) iter2.next();
            PDFAnnotationList pageAnnots = pdfPage.getAnnotationList();
            if (pageAnnots != null) {
                // Filled only with 3D annotations already met on the current page, so a
                // measurement markup can only be resolved against 3D annotations that precede it
                // in the page's list.
                List<PDFAnnotation> docContainsPDF3D = new ArrayList<PDFAnnotation>();

                PDFAnnotationIterator iter = pageAnnots.iterator();

                while (iter.hasNext()) {
                    PDFAnnotation annot = iter.next();

                    // With an export list given, only annotations in that list are considered;
                    // without one, every annotation on every page is.
                    if ((pdfAnnots == null) || (pdfAnnots.contains(annot))) {
                        if (annot instanceof PDFAnnotation3D) {
                            docContainsPDF3D.add(annot);
                        }

                        // Only the markup types named in isMarkupType and stamps are exported;
                        // other annotations, such as widgets, popups and links, are passed over.
                        if (isSupportedAnnotation(annot)) {
                            //If PDFAnnotationMarkup and has ExData
                            if (annot instanceof PDFAnnotationMarkup) {
                                if (((PDFAnnotationMarkup) annot).hasExData()) {
                                    // Store the 3DA entry as a text string
                                    try {
                                        // This edits the source annotation in the PDF, before
                                        // cloning, so the FDF clone inherits the text form of the
                                        // 3DA reference.
                                        convert3DAToText((PDFAnnotationMarkup) annot);
                                    } catch (PDFInvalidParameterException e) {
                                        throw new PDFInvalidDocumentException(e);
                                    }

                                    // Replace a measurement reference (M3DREF) by 3DA, 3DV and M3N
                                    // entries taken from the page's 3D annotations
                                    try {
                                        // Uses the 3D annotations met so far on this page; if none
                                        // holds the referenced measurement, the ExData stays
                                        // unchanged.
                                        assignMeasurementExData((PDFAnnotationMarkup) annot, docContainsPDF3D);
                                    } catch (PDFInvalidParameterException e) {
                                        throw new PDFInvalidDocumentException(e);
                                    }
                                }
                            }

                            FDFAnnotation clonedAnnotation = FDFAnnotation.newInstance(manipulator.cloneFDFAnnotation(annot, null, nameMap, clonedItems, null, clonedFileSpecs, formFieldParents));
                            // Remove the appearance from every annotation except stamps.
                            if (!(annot instanceof PDFAnnotationStamp)) {
                                // This runs on the clone in the FDF document, so the FDF copy
                                // carries no appearance and the source annotation keeps its
                                // own. Stamps keep theirs.
                                clonedAnnotation.removeAppearance();
                            }

                            Object exdata = annot.getDictionaryValue(ASName.k_ExData);

                            if (annot instanceof PDFAnnotationMarkup) {
                                PDFAnnotationMarkup markup = (PDFAnnotationMarkup) annot;
                                PDFAnnotation inreply = markup.getInReplyTo();
                                if (inreply != null) {
                                    // The reply link is written as the parent's name, which
                                    // importAnnotations later resolves through its name map.
                                    clonedAnnotation.setInReplyTo(inreply.getName());
                                }
                            }

                            // Example: an annotation on the third page of the PDF gets page number
                            // 2.
                            clonedAnnotation.setPageNumber(pageNum);
                            outputAnnots.add(clonedAnnotation);
                        }
                    }

                    if (pdfAnnots != null) {
                        // Removal happens for every listed annotation met, exported or not; once
                        // the list is empty the page loop ends early without visiting later pages.
                        pdfAnnots.remove(annot);
                        if (pdfAnnots.isEmpty())
                            break pageLoop;
                    }
                }
            }
            pageNum++;
        }
        // Content, file specification and /ID are only written when at least one annotation was
        // exported; otherwise the FDF stays empty.
        if (outputAnnots.size() > 0) {
            FDFContent fdfcon = fdfDoc.requireFDFCatalog().procureContent();
            fdfcon.setAnnotationList(outputAnnots);

            if (filespec != null) {
                // Cloned into the FDF so the FDF names its source without sharing objects with the
                // caller's document.
                fdfcon.setFileSpecification(PDFFileSpecification.getInstance(exportCloneMgr.clone(filespec.getCosObject())));
            }

            //set /ID from pdf doc into fdf doc
            CosArray cosId = (CosArray) pdfDocument.getCosDocument().getTrailer().get(ASName.k_ID);
            if (cosId != null) {
                fdfcon.setID((CosArray)exportCloneMgr.clone(cosId));
            }
        }

        FDFDocument fdfDocument = new FDFDocument(fdfDoc);
        return fdfDocument;
    }

    // **************************************************************************************************************//
    // Import Form Internal Members

    private boolean importChildFields(PDFFieldList inputFields, FDFFieldList outputFDFFields, PDFFontSet fontSet,
                                      boolean noUI, Locale locale, boolean noDA, HashMap buttonMap,
                                      EnumSet<PDFField.Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            PDFInvalidParameterException, PDFFontException {
		
        // A missing list on either side means there is nothing to match at this level, so no field
        // counts as found.
        if (inputFields == null || outputFDFFields == null)
			return false;
		
		boolean needAPs;

        Iterator<FDFField> iterator = outputFDFFields.iterator();
        FDFField fdfField;
        PDFFieldNode inputFieldNode = null;
        String name;
		boolean anyFieldFound = false;

        while (iterator.hasNext()) {
            fdfField = iterator.next();
            name = fdfField.getPartialName();

            // Matching is by partial name within this level only; for example, FDF field "addr"
            // under "person" is matched only among the children of the PDF field "person".
            inputFieldNode = inputFields.getFieldNamed(name);
            if (inputFieldNode != null) {
                // updateAppearances starts false for each field; importField raises it only when a
                // value, list value or rich text was written.
                importField(inputFieldNode, fdfField, fontSet, noUI, locale, noDA, buttonMap, false, scripts);
                anyFieldFound = true;
            } else {
				// An FDF field that has no match is skipped, and the later FDF fields in this
				// list are still imported.
				continue;
			}
        }
		
		// Returns true when at least one field of the FDF list was found in the
		// PDF list and imported; the caller then sets NeedAppearances if it does
		// not generate the appearances itself.
		if (anyFieldFound) {
			needAPs = true;
		} else {
			needAPs = false;
		}
		
		return needAPs;
    }
    
    private FDFFieldList collectFields(FDFDocumentImpl fdfDoc, FDFFieldList outputFDFFields, PDFFieldList inputFields)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // A node without a children list ends recursion and makes exportField omit /Kids for it.
        if (inputFields == null)
            return null;

        if (outputFDFFields == null)
            outputFDFFields = FDFFieldList.newInstance(fdfDoc);

        Iterator<PDFFieldNode> iterator = inputFields.iterator();
        PDFFieldNode inputFieldNode;

        while (iterator.hasNext()) {
            inputFieldNode = iterator.next();
            // exportField appends to outputFDFFields, so the output keeps the order of the PDF
            // children, minus any that are skipped.
            exportField(fdfDoc, outputFDFFields, inputFieldNode);
        }

        return outputFDFFields;
    }

    private void importField(PDFFieldNode inputFieldNode, FDFField fdfField, PDFFontSet fontSet, boolean noUI,
                             Locale locale, boolean noDA, HashMap buttonMap, boolean updateAppearances,
                             EnumSet<PDFField.Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            PDFInvalidParameterException, PDFFontException, PDFJavaScriptException {

        PDFField field;
        int flags;

        // The read-only check applies only when noUI is false; in that case a read-only field
        // returns at once, so its actions, value, flags and descendants are all left alone.
        if (!(noUI)) {
            flags = inputFieldNode.getFlags();
            // field flag bit 1 is ReadOnly
            boolean readOnlyField = ((flags & PDFFieldNode.kReadOnly) != 0);
            if (readOnlyField)
                return;
        }
        // Actions are imported even when the FDF field carries no value.
        applyFieldActions(fdfField, inputFieldNode);

        List fieldValues = fdfField.getValueList();
        field = PDFField.getInstance(inputFieldNode.getCosObject());
        if (fieldValues != null && field != null) {
            // A button with an option list stores its state as the option's index: with options
            // [Red, Green, Blue] and FDF value Green, the value becomes the name 1; a value not in
            // the list leaves the field unchanged.
            if ((field instanceof PDFFieldButton) && (((PDFFieldButton)field).getOptionList() != null) ) {
                List<ASString> options = ((PDFFieldButton)field).getOptionList();
                int index = options.indexOf(fieldValues.get(0));
                if (index >= 0) {
                    field.setNameValue(ASName.create(Integer.valueOf(index).toString()));
                    ((PDFFieldButton)field).setStateFromValue();
                }
            }
            else if (field instanceof PDFFieldButton) {
                ((PDFFieldButton)field).setNameValue(ASName.create((String) fieldValues.get(0)));
                ((PDFFieldButton)field).setStateFromValue();
            }
            else if ((inputFieldNode instanceof PDFFieldSignature) &&
                    (! SignatureManager.newInstance(inputFieldNode.getPDFDocument()).isDocCertified())) {
                CosObject cosSig = importCloneMgr.clone((CosObject) fieldValues.get(0));
                PDFSignature signature = PDFSignature.getInstance(cosSig);
                ((PDFFieldSignature) inputFieldNode).setSignature(signature);
            }
            else if ((fieldValues.size() == 1) && (!(inputFieldNode instanceof PDFFieldSignature))) { // Single-valued field...
                // Single values go through script processing limited to the requested script
                // kinds; a keystroke or validate script returning false raises
                // PDFFieldValidationException, as does a script error.
                try {
                    PDFField.FieldValidationResult result = field.setStringValueWithScriptProcessing((String) fieldValues.get(0), scripts);
                    if (result == PDFField.FieldValidationResult.KEYSTROKE_FAILED) {
                        String errorMsg = "Return code from keystroke JavaScript was false, the field named \'" + inputFieldNode.getQualifiedName() + "\' was not updated";
                        throw new PDFFieldValidationException(errorMsg);
                    }
                    if (result == PDFField.FieldValidationResult.VALIDATE_FAILED) {
                        String errorMsg = "Return code from validate JavaScript was false, the field named \'" + inputFieldNode.getQualifiedName() + "\' was not updated";
                        throw new PDFFieldValidationException(errorMsg);
                    }
                }
                catch (PDFUnableToCompleteOperationException|PDFInvalidXMLException e) {
                    String errorMsg = "Problem running JavaScript while setting the value for the field named \'" + inputFieldNode.getQualifiedName() + "\'";
                    throw new PDFFieldValidationException(errorMsg, e);
                }
                // Marks this field for appearance generation further down, which also needs the
                // import-level switch.
                updateAppearances = true;
            }
            else if (!(inputFieldNode instanceof PDFFieldSignature)) { // ...and ...Multi-valued field..
                try {
                    // More than one value is set as a list; a rejected list surfaces as
                    // PDFInvalidDocumentException.
                    field.setListValue(fieldValues);
                    updateAppearances = true;
                }
                catch (PDFInvalidParameterException e) {
                    throw new PDFInvalidDocumentException("Invalid form field value", e);
                }
            }
            // Choice fields are resynchronised after any value change made in this block.
            if (field instanceof PDFFieldChoice) {
                ((PDFFieldChoice)field).setOptIndex();
            }
        }

        PDFDocument pdfDoc = inputFieldNode.getPDFDocument();

        String rt = null;
        // Rich text is only read for text fields.
        if (inputFieldNode instanceof PDFFieldText) {
            rt = fdfField.getValueRichText();
        }
        if (rt != null) {
            // The rich text is stored as a Flate-compressed text stream set as the field's rich
            // text.
            PDFText pdfText = PDFText.newInstance(pdfDoc, rt);
            PDFFilterFlate fFilter = PDFFilterFlate.newInstance(pdfDoc, null);
            pdfText.setFilter(fFilter);
            inputFieldNode.setRichText(pdfText);

            // use the plain text of the rich text as the field value
            RichTextHandler richText = new RichTextHandler();
            String v = richText.getRawContent(rt);
            if (v != null) {
                // The plain text pulled from the rich text overwrites any value set above, so a
                // text field with both /V and /RV in the FDF ends with the rich text's plain
                // content.
                inputFieldNode.setStringValue(v);
            }

            updateAppearances = true;
        }

        boolean values = false;
        // Flag updates are skipped for signature fields and for any field in a certified document.
        if (!(inputFieldNode instanceof PDFFieldSignature)
                && (! SignatureManager.newInstance(inputFieldNode.getPDFDocument()).isDocCertified())) { // If not a signature field..
            values = inputFieldNode.hasFlags();     //  anything to set?

            int ff = inputFieldNode.getFlags();

            // Only one flag source is applied, in order of precedence: an explicit Ff replaces the
            // flags, else SetFf is ORed in, else ClrFf is used; for example flags 2 with SetFf 4
            // become 6.
            if (fdfField.hasFlags()) {
                values = true;
                ff = fdfField.getFlags();
            } else if (fdfField.hasSetFlags()) {
                values = true;
                ff |= fdfField.getSetFlags();
            } else if (fdfField.hasClearFlags()) {
                values = true;
                ff &= fdfField.getClearFlags();
            }
            // Flags are written back when the FDF supplies any of them or the PDF field already
            // had flags.
            if (values) inputFieldNode.setFlags(ff);

            boolean wValues = false;
            PDFAnnotationIterator annotIter = null;
            // Only terminal fields have widget annotations to update.
            if (inputFieldNode.isTerminalField()) {
                annotIter = ((PDFField)inputFieldNode).getAnnotationsIterator();
            }
            if ( annotIter != null)
            {
                while( annotIter.hasNext() )
                {
                    PDFAnnotation annot = annotIter.next();
                    // The annotation is re-wrapped through the factory so flags are read and
                    // written on its typed form.
                    annot = PDFAnnotationFactory.getInstance(annot.getCosObject());
                    int widgetValue = annot.getFlags();
                    // An explicit widget flag value from the FDF replaces each widget's flags
                    // outright.
                    if (fdfField.hasWidgetFlags())
                    {
                        widgetValue = fdfField.getWidgetFlags();
                    } else {
                        widgetValue = (widgetValue | fdfField.getSetWidgetFlags()) & fdfField.getClearWidgetFlags();
                    }
                    annot.setFlags(widgetValue);
                }
            }
        }

        // An FDF option list replaces the choice field's options; a rejected list surfaces as
        // PDFInvalidDocumentException.
        if ((inputFieldNode instanceof PDFFieldChoice) && fdfField.hasOptionList())
        {
            ArrayList<Object> fdfOptionList = fdfField.getOptionList();
            try {
                ((PDFFieldChoice)inputFieldNode).setOptionList(fdfOptionList);
            }
            catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException("Invalid form field option list", e);
            }
        }

        // Appearances are built only when this field's value changed and the import was asked to
        // generate them; resources are created anew for every such field.
        if (updateAppearances && generateAppearances && (inputFieldNode instanceof PDFField)) {
            APResources resources = new APResources(fontSet, locale, buttonMap);
            APContext apContext = new APContext(resources, noDA, null);
            AppearanceService.generateFieldAppearances(field.getPDFDocument(),
                                                       field, apContext, null);
        }

        // process any descendants
        importChildFields(inputFieldNode.getChildren(),
                          FDFFieldList.getInstance(fdfField.getChildren()),
                          fontSet, noUI, locale, noDA, buttonMap, scripts);
    }

    private void applyFieldActions(FDFField fdfField, PDFFieldNode inputFieldNode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {

        //import JS action
        PDFAction pdfAction =  fdfField.getAction();
        // Only JavaScript actions are imported; the script is copied as a string and set on the
        // field.
        if (pdfAction instanceof PDFActionJavaScript) {
            String strAction = ((PDFActionJavaScript) pdfAction).getJavaScriptString();
            PDFField pdfField;
            if (!(inputFieldNode instanceof PDFField)) {
                // A node that is not a PDFField is wrapped as one over the same COS dictionary so
                // the action can be set on it.
                pdfField = PDFField.getInstance(inputFieldNode.getCosObject());
                pdfField.setJavaScriptAction(strAction);
            } else {
                ((PDFField) inputFieldNode).setJavaScriptAction(strAction);
            }
        }

        //import Field's Additional Actions
        PDFAdditionalActions additionalActions = fdfField.getAdditionalActions();
        if (additionalActions != null) {
            // The FDF's additional-actions dictionary is set on the field node as it is.
            inputFieldNode.setAdditionalActions(additionalActions);
        }
    }

    // **************************************************************************************************************//
    // Export Form Internal Members

    private void exportField(FDFDocumentImpl fdfDoc, FDFFieldList outputFields, PDFFieldNode inputField)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // The new field is created in the FDF document before the name check; when the check
        // fails, it is left unused and nothing is added.
        FDFField fdfField = FDFField.newInstance(fdfDoc);

        String fieldName = inputField.getPartialName();
        // A field without a partial name is skipped along with all its descendants, since FDF
        // matching on import relies on that name.
        if ((fieldName == null) || (exportCloneMgr == null))
            return;

        fdfField.setPartialName(fieldName);

        CosObject cosFieldValue = inputField.getDictionaryCosObjectValue(ASName.k_V);
        if (cosFieldValue != null) {
            // Each value copied into the FDF is cloned through the export manager, so the FDF
            // never refers to objects of the PDF.
            CosObject cosFieldValueClone = exportCloneMgr.clone(cosFieldValue);
            fdfField.setDictionaryValue(ASName.k_V, cosFieldValueClone);
        }

        CosObject cosFieldRichText = inputField.getDictionaryCosObjectValue(ASName.k_RV);
        if (cosFieldRichText != null) {
            CosObject cosRTClone = exportCloneMgr.clone(cosFieldRichText);
            fdfField.setDictionaryValue(ASName.k_RV, cosRTClone);
        }

        CosObject cosFieldFlags = inputField.getDictionaryCosObjectValue(ASName.k_Ff);
        if (cosFieldFlags != null) {
            CosObject cosFlagsClone = exportCloneMgr.clone(cosFieldFlags);
            fdfField.setDictionaryValue(ASName.k_Ff, cosFlagsClone);
        }

        PDFAnnotationList w = null;
        if (inputField instanceof PDFField) {
            w = ((PDFField)inputField).getAnnotations();
        }

        if (w != null) {
            // Only the first widget's /F entry is exported, as the FDF field's widget flags.
            CosObject cosOldWidgetFlags = w.get(0).getDictionaryCosObjectValue(ASName.k_F);
            if (cosOldWidgetFlags != null) {
                CosObject cosNewWidgetFlags = exportCloneMgr.clone(cosOldWidgetFlags);
                fdfField.setDictionaryValue(ASName.k_F, cosNewWidgetFlags);
            }
        }

        // for the ChoiceField, get the /Opt Array of Choices
        if (inputField instanceof PDFFieldChoice) {
            // The whole /Opt array of a choice field is cloned, so the option list travels with
            // the value.
            CosObject cosOldOpts = inputField.getDictionaryCosObjectValue(ASName.k_Opt);
            if (cosOldOpts != null) {
                CosObject cosNewOpts = exportCloneMgr.clone(cosOldOpts);
                fdfField.setDictionaryValue(ASName.k_Opt, cosNewOpts);
            }
        }

        // Descendants are exported first and attached as /Kids, mirroring the PDF field hierarchy.
        FDFFieldList outputFieldKids = collectFields(fdfDoc, null, inputField.getChildren() );
        if (outputFieldKids != null) {
            CosArray kidsArray = outputFieldKids.getCosArray();
            fdfField.setDictionaryArrayValue(ASName.k_Kids, kidsArray);
        }

        outputFields.add(fdfField);
    }

    // **************************************************************************************************************//
    // Import/Export Annotations Internal Members

    private void linkMarkup3DView(PDFAnnotationMarkup mkpAnnot, PDFAnnotationList mkpAnnotList, HashMap unique3DViewsMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // External name of the markup's view; it is the key used both in the unique view map and
        // when searching the 3D annotation's view array.
        ASString view3DExternalName = null;

        PDF3DVDict v3d = null;
        PDFExData exData = mkpAnnot.getExData();
        // ExData without a subtype leaves the markup untouched.
        if (exData.getSubtype() != null)
        {
            // if /Markup3D
            if (exData.getSubtype().equals(ASName.k_Markup3D))
            {
                // *** Access the View Name

                // retrieve the external name of the appropriate View
                v3d = ((PDF3DExDataMarkup3D)exData).get3DV();
                if ((v3d != null) && (v3d.getExternalName() != null))
                {
                    view3DExternalName = v3d.getExternalName();
                }

                // *** Link to something in the DOC-3D

                // Case when /Markup3D PDFExData contains a reference to the 3D annotation with a unique ID
                String uid = null;
                // The 3DA reference comes either as a dictionary or as the text form written by
                // convert3DAToText during export; either way only a name is kept for the lookup.
                if (((PDF3DExDataMarkup3D)exData).get3DAAsDict() != null)
                {
                    PDFAnnotation3D tempAnnot3D = ((PDF3DExDataMarkup3D)exData).get3DAAsDict();
                    uid = tempAnnot3D.getName();
                }
                // case when the /Markup3D PDFExData contains a 3DA TextString for serialization from PDF->FDF->PDF
                else if ( ((PDF3DExDataMarkup3D)exData).get3DAAsTextString() != null)
                {
                    uid = ((PDF3DExDataMarkup3D)exData).get3DAAsTextString().stringValue();
                }

                PDFAnnotation3D annot3D = null;
                boolean docContainsPDF3D = false;
                // With a null or unknown name, the lookup falls back to the last 3D annotation on
                // the page.
                annot3D = findAnnotation3D(uid, mkpAnnotList);
                if (annot3D != null)
                {
                    docContainsPDF3D = true;
                }

                // RETURN IMMEDIATELY IF NO PDF3D ANNOTATIONS FOUND ON THE PAGE
                if (annot3D == null)
                    return;

                // *** Create V in the DOC-3D

                if (view3DExternalName != null)
                {
                    // if we haven't already encountered this View
                    if (!unique3DViewsMap.containsKey(view3DExternalName))
                    {
                        // Have we found the view (without the use of unique Views Collection) that matches view external name?
                        boolean foundPDF3DObject = false;
                        // Array of Views within the DOC-3D
                        PDF3DViewArray docViews = getOrCreateViewArray(mkpAnnot, annot3D);
                        // Matching View within DOC-3D
                        PDF3DVDict docContains3DV = null;
                        // element within docViews
                        PDF3DVDict docView = null;

                        // Iterate through the docViews, checking for a similar External Name
                        Iterator<PDF3DVDict> docViewsIter = docViews.iterator();
                        while (docViewsIter.hasNext()) {
                            docView = docViewsIter.next();
                            if (docView == null)
                                continue;
                            ASString docViewExternalName = docView.getExternalName();
                            // if we find the view in the document, then set v3d to it
                            // and foundPDF3DObject to true
                            if ( (docViewExternalName != null) && (docViewExternalName.equals(view3DExternalName)) )
                            {
                                // A view of the same external name already in the document
                                // replaces the FDF copy in the markup's ExData; it is not put in
                                // the unique map, so a later markup searches the array again.
                                v3d = docView;
                                ((PDF3DExDataMarkup3D)exData).set3DV(v3d);
                                foundPDF3DObject = true;
                                break;
                            }
                        }

                        // If no match is found, add the V to the Document
                        if (!foundPDF3DObject)
                        {
                            // Remembered by external name so later markups naming the same view
                            // reuse this object instead of adding another copy.
                            unique3DViewsMap.put(view3DExternalName, v3d);
                            docViews.add(v3d);
                        }

                    }
                    else
                    {
                        // we've already seen this View
                        ((PDF3DExDataMarkup3D)exData).set3DV((PDF3DVDict)unique3DViewsMap.get(view3DExternalName));
                    }

                }

                // set /3DA key
                if (docContainsPDF3D)
                {
                    ((PDF3DExDataMarkup3D)exData).set3DAAsDict(annot3D);
                }
            }
            else if (exData.getSubtype().equals(PDFExData.k_3DM))
            {
                // retrieve the AnnotID to match against a 3D Annotation within the DOC-3D
                String annotUID = exData.dictionaryContains(ASName.k_3DA) ? exData.getDictionaryStringValue(ASName.k_3DA).asString() : null;
                v3d = PDF3DVDict.getInstance(exData.getDictionaryDictionaryValue(ASName.k_3DV));
                String trlUID = exData.dictionaryContains(ASName.k_M3N) ? exData.getDictionaryStringValue(ASName.k_M3N).asString() : null;

                PDFAnnotation3D annot3D = null;
                boolean docContainsPDF3D = false;
                // Same lookup as above: by 3D annotation name, falling back to the last 3D
                // annotation on the page.
                annot3D = findAnnotation3D(annotUID, mkpAnnotList);
                if (annot3D != null)
                {
                    docContainsPDF3D = true;
                }

                // RETURN IMMEDIATELY IF NO PDF3D ANNOTATIONS FOUND ON THE PAGE
                if (annot3D == null)
                    return;

                if (v3d != null)
                    view3DExternalName = v3d.getExternalName();
                // A 3DM ExData whose view has no external name is left as cloned, with no
                // measurement reference restored.
                if (view3DExternalName != null)
                {
                    // if we haven't already encountered this View
                    if (!unique3DViewsMap.containsKey(view3DExternalName))
                    {
                        // Have we found the view (without the use of unique Views Collection) that matches view external name?
                        boolean foundPDF3DObject = false;
                        // Array of Views within the DOC-3D
                        PDF3DViewArray docViews = getOrCreateViewArray(mkpAnnot, annot3D);
                        // Matching View within DOC-3D
                        PDF3DVDict docContains3DV = null;
                        // element within docViews
                        PDF3DVDict docView = null;

                        // Iterate through the docViews, checking for a similar External Name
                        Iterator<PDF3DVDict> docViewsIter = docViews.iterator();
                        while (docViewsIter.hasNext()) {
                            docView = docViewsIter.next();
                            if (docView == null)
                                continue;
                            ASString docViewExternalName = docView.getExternalName();
                            // if we find the view in the document, then set v3d to it
                            // and foundPDF3DObject to true
                            if (   (docViewExternalName != null)
                                && (docViewExternalName.equals(view3DExternalName))
                               )
                            {
                                v3d = docView;
                                // The matching document view's /MA list supplies the measurement
                                // named by M3N; a missing one throws.
                                applyMeasurement((PDF3DExData3DM) exData, v3d, trlUID);
                                foundPDF3DObject = true;
                                break;
                            }
                        }

                        // If no match is found, add the V to the Document
                        if (!foundPDF3DObject)
                        {
                            // The FDF view is added to the document's view array and remembered by
                            // external name before its measurement is restored.
                            unique3DViewsMap.put(view3DExternalName, v3d);
                            docViews.add(v3d);

                            applyMeasurement((PDF3DExData3DM) exData, v3d, trlUID);

                        }
                    }
                    else
                    {
                        // we've already seen this View
                        applyMeasurement((PDF3DExData3DM) exData, v3d, trlUID);
                    }
                }
            }
        }
    }

    private void convert3DAToText(PDFAnnotationMarkup markup)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Only Markup3D ExData is converted; any other ExData, including 3DM, is handled by
        // assignMeasurementExData or left unchanged.
        if (!(markup.getExData() instanceof PDF3DExDataMarkup3D))
        {
            return;
        }
        PDF3DExDataMarkup3D exData = (PDF3DExDataMarkup3D) markup.getExData();
        if (exData.getSubtype() != null && exData.getSubtype().equals(ASName.k_Markup3D))
        {
            PDFAnnotation3D annot3D = null;
            String uid = null;

            // With no 3DA dictionary there is nothing to convert and the ExData stays as it is.
            if (exData.get3DAAsDict() != null)
            {
                annot3D = exData.get3DAAsDict();
                uid = annot3D.getName();
                // The 3D annotation's name replaces the dictionary reference so the FDF carries no
                // object link into the PDF; an unnamed 3D annotation makes the 3DA entry
                // disappear.
                if (uid != null)
                    exData.set3DAAsTextString(PDFText.newInstance(markup.getPDFDocument(), new ASString(uid)));
                else
                    exData.removeValue(ASName.k_3DA);

            }
        }
    }

    private void assignMeasurementExData(PDFAnnotationMarkup markup, List docContainsPDF3D)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Only 3DM ExData holding an M3DREF is rewritten; anything else returns unchanged.
        if (!(markup.getExData() instanceof PDF3DExData3DM))
            return;

        PDF3DMeasurement m3dref = ((PDF3DExData3DM)markup.getExData()).getM3DREF();
        if (m3dref == null)
        {
            return;
        }

        // look through the 3D annotations for the view that holds the measurement
        for (int i = 0; i < docContainsPDF3D.size(); i++) {

            PDF3DDStream d3ds = null;
            PDFAnnotation3D annot = (PDFAnnotation3D) docContainsPDF3D.get(i);
            // The 3D data stream is read either directly or through the 3DD entry of a reference
            // dictionary.
            if (annot.get3DDictOrStreamAsStream() != null)
                d3ds = annot.get3DDictOrStreamAsStream();
            else if (annot.get3DDictOrStreamAsDict() != null)
                d3ds = annot.get3DDictOrStreamAsDict().get3DD();

            // Only 3D data with a preset view array can hold the measurement in a view's /MA list.
            if ((d3ds != null) && (d3ds.hasPresetViewArtwork()))
            {
                PDF3DViewArray views = d3ds.getPresetViewArtwork();

                if (views != null)
                {
                    Iterator iter = views.iterator();
                    while (iter.hasNext())
                    {
                        PDF3DVDict v = (PDF3DVDict) iter.next();

                        // find a View that contains the MA, this references the one in the document
                        if (v.hasMA() && v.getMA().contains(m3dref))
                        {
                            // create a new ExData3DM object
                            PDF3DExData3DM ex3dm = PDF3DExData3DM.newInstance(markup.getPDFDocument(), m3dref);
                            ex3dm.removeValue(PDF3DExData3DM.k_M3DREF);
                            if (annot.getName() != null)
                                ex3dm.setDictionaryStringValue(ASName.k_3DA, annot.getName());
                            ex3dm.setDictionaryValue(ASName.k_3DV, v);
                            if (m3dref.getTRL() != null)
                                ex3dm.setDictionaryStringValue(ASName.k_M3N, m3dref.getTRL().stringValue());
                            markup.setExData(ex3dm);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void setNamedJavaScript(String name, String script, PDFDocument pdfDoc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {

        // Any existing script under the same name is removed first so the new one replaces it
        // rather than adding a second entry.
        PDFNameDictionary pdfNameDict = pdfDoc.requireCatalog().getNameDictionary();
        if (pdfNameDict != null && pdfNameDict.getNamedJavaScripts() != null) {
            pdfNameDict.getNamedJavaScripts().removeEntry(new ASString(name));
        }

        PDFText pdfScript = PDFText.newInstance(pdfDoc, script);
        PDFActionJavaScript pdfActionJS = PDFActionJavaScript.newInstance(pdfDoc, pdfScript);
        // The name dictionary and its JavaScript name tree are created when missing, so the first
        // script works on a document that has neither.
        PDFNameDictionary namesDict = pdfDoc.requireCatalog().procureNameDictionary();
        namesDict.procureNamedJavaScripts().addEntry(new ASString(name), pdfActionJS);
    }

    private PDFAnnotation3D findAnnotation3D(String uid, PDFAnnotationList mkpAnnotList)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFAnnotation3D annot3D = null;
        PDFAnnotation tempAnnot3D = null;

        // look up the 3D annotation by its name
        if (uid != null)
        {
            // A name that matches an annotation which is not a 3D annotation is treated as no
            // match.
            tempAnnot3D = mkpAnnotList.findAnnotation(uid);
            if ((tempAnnot3D != null)
                    && (tempAnnot3D instanceof PDFAnnotation3D)
               )
            {
                annot3D = (PDFAnnotation3D)tempAnnot3D;
            }
        }

        // if no 3D annotation matches the name, fall back to any 3D annotation in the list
        if (annot3D == null)
        {
            PDFAnnotation annot = null;
            // the last 3D annotation of the list is taken
            PDFAnnotationIterator mkpAnnotListIter = mkpAnnotList.iterator();
            // Example: for the list [3D A, Text, 3D B] and an unknown name, B is returned; a list
            // without 3D annotations returns null.
            while (mkpAnnotListIter.hasNext())
            {
                annot = mkpAnnotListIter.next();
                if (annot instanceof PDFAnnotation3D)
                {
                    annot3D = (PDFAnnotation3D)annot;
                }

            }
        }
        return annot3D;
    }

    private PDF3DViewArray getOrCreateViewArray(PDFAnnotationMarkup markup, PDFAnnotation3D annot3D)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        PDF3DDStream d3ds = null;
        PDF3DViewArray docViews = null;
        PDF3DVDict v3dDoc = null;
        // The 3D data stream is taken directly or through the reference dictionary's 3DD entry, in
        // that order.
        if (annot3D.get3DDictOrStreamAsStream() != null)
            d3ds = annot3D.get3DDictOrStreamAsStream();
        else if (annot3D.get3DDictOrStreamAsDict() != null)
            d3ds = annot3D.get3DDictOrStreamAsDict().get3DD();

        if (d3ds != null)
        {
            docViews = d3ds.getPresetViewArtwork();
            // A missing view array is created empty and attached to the 3D data, so later
            // additions land in the document.
            if (docViews == null)
            {
                docViews = PDF3DViewArray.newInstance(markup.getPDFDocument());
                d3ds.setPresetViewArtwork(docViews);
            }
        }
        else
        {
            // A 3D annotation with neither form of 3D data cannot receive views, so the import
            // fails here.
            throw new PDFInvalidDocumentException(
                    "3DD key is missing in the 3D annotation dictionary." +
                    " It is required.");
        }
        return docViews;
    }

    /**
     * Points the 3DM ExData at the measurement in the view's /MA whose TRL matches trl; a null trl
     * matches a measurement without TRL. A view without /MA leaves the ExData unchanged. When no
     * TRL matches, it throws.
     */
    private void applyMeasurement(PDF3DExData3DM ed3dm, PDF3DVDict v3dDoc, String trl)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (v3dDoc.hasMA())
        {
            PDF3DMeasurementList tempMALIST = v3dDoc.getMA();
            Iterator tempMAIter = tempMALIST.iterator();

            PDF3DMeasurement m3dref = null ;
            boolean foundMATRIXTRL = false;
            while (tempMAIter.hasNext())
            {
                m3dref = (PDF3DMeasurement)tempMAIter.next();
                // The first measurement in /MA that matches wins; for example with trl "M1" it is
                // the one whose TRL string is "M1".
                if ((trl == null) ? !m3dref.hasTRL() : ((m3dref.hasTRL()) && ( (m3dref.getTRL() != null)) && (m3dref.getTRL().stringValue().equals(trl))))
                {
                    foundMATRIXTRL = true;
                    break;
                }
            }
            if (!foundMATRIXTRL)
                throw new PDFInvalidDocumentException("3D measurement is not found in MA array.");

            // The name-based entries written on export are dropped so the ExData again refers to
            // the measurement through M3DREF alone.
            ed3dm.removeValue(ASName.k_3DA);
            ed3dm.removeValue(ASName.k_3DV);
            ed3dm.removeValue(ASName.k_M3N);

            ed3dm.setDictionaryValue(PDF3DExData3DM.k_M3DREF, m3dref);
        }
    }

    /**
     * Decides which annotations exportAnnotations writes to the FDF: the markup types named in
     * isMarkupType plus stamps.
     */
    private static boolean isSupportedAnnotation(PDFAnnotation annotation) {
        return (isMarkupType(annotation) || annotation instanceof PDFAnnotationStamp);
    }
    /**
     * Lists the annotation classes exportAnnotations treats as markup; any class not named here is
     * passed over on export unless it is a stamp.
     */
    private static boolean isMarkupType(PDFAnnotation annotation) {
        return ((annotation instanceof PDFAnnotationText ) ||
                (annotation instanceof PDFAnnotationCircle ) ||
                (annotation instanceof PDFAnnotationFileAttachment ) ||
                (annotation instanceof PDFAnnotationFreeText ) ||
                (annotation instanceof PDFAnnotationHighlight ) ||
                (annotation instanceof PDFAnnotationSquiggly) ||
                (annotation instanceof PDFAnnotationCaret) ||
                (annotation instanceof PDFAnnotationPolygon) ||
                (annotation instanceof PDFAnnotationPolyline) ||
                (annotation instanceof PDFAnnotationInk) ||
                (annotation instanceof PDFAnnotationLine) ||
                (annotation instanceof PDFAnnotationSound) ||
                (annotation instanceof PDFAnnotationSquare) ||
                (annotation instanceof PDFAnnotationStamp) ||
                (annotation instanceof PDFAnnotationStrikeOut) ||
                (annotation instanceof PDFAnnotationUnderline) ||
                (annotation instanceof PDFAnnotationProjection)
        );
    }

    // **************************************************************************************************************//
    // Members

    private PDFDocument pdfDocument = null;

	/**
	 * Clone manager targeting the PDF, built anew by each form or annotation import; importField
	 * uses it to copy signature values from the FDF.
	 */
	private CosCloneMgr importCloneMgr = null;
    /**
     * Clone manager targeting the FDF being built; exportForm sets it only when the PDF has an
     * interactive form, and exportField adds nothing while it is null.
     */
    private CosCloneMgr exportCloneMgr = null;
    /**
     * Set by every form import; importField reads it to decide whether appearances are generated
     * for changed fields.
     */
    private boolean generateAppearances = false;
}
