/*
 * Checks whether changes made to a PDF after a signature stay within what the signature's
 * modification mode allows. It compares the current COS document with a rollback document taken
 * from the XFA context or generated from the signature. doModAnalysis sets permission flags from
 * the mode and stops early when nothing follows the signed revision. It then builds a DocModList
 * that reports each object number as added, modified or deleted, and either runs the dynamic-form
 * path or compares the catalog, names, AcroForm, XFA, pages and annotations. Comparisons record
 * object pairs in a DocModMatch, walkAndVerify classifies every changed object reachable from the
 * root, and matchLists settles what remains. Any rejection goes through markInvalid, which sets
 * the shared invalidated flag that the returned DocModAnalyzerResult carries.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectID;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.cos.CosUtils;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.XFAChangeLogger;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFAVersionComparator;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFAVersionComparator.DSMDPType;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzer;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams.DocModAnalysisMode;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All analysis state lives in instance fields that resetState clears at the start of each
 * doModAnalysis call, so calls on one instance must not overlap.
 */
public final class DefaultDocModAnalyzer implements DocModAnalyzer {
    private DocModAnalysisMode analysisMode;
    /**
     * Set by MDPAllowDefault, MDPAllowDefaultPlusComments and NoMDP; in compareFormFields it lets
     * a changed value of a non-signature field pass.
     */
    private boolean allowsOtherChanges;
    /**
     * Set in the same modes as allowsOtherChanges; in compareFormFields it lets a changed value of
     * a signature field pass.
     */
    private boolean allowsSigChanges;
    private boolean ignoreWidgets;
    /**
     * True only in MDPFieldMode; page-level structure checks are then skipped and only widgets of
     * locked fields are compared.
     */
    private boolean fieldMode;
    /**
     * When false, a newly added template page outside field mode fails; MDPAllowNone is the only
     * mode that leaves it false.
     */
    private boolean allowFormAdditions;
    /**
     * When true, non-widget annotations are not compared, and classifyObject accepts changed
     * Annots arrays on any page.
     */
    private boolean allowCommentChanges;
    /**
     * Only MDPFieldMode sets it; compareNames then leaves out the EmbeddedFiles entry instead of
     * checking it with compareEmbeddedFiles.
     */
    private boolean allowEmbeddedFiles;
    /**
     * Only MDPFieldMode sets it; compareJavaScript then tolerates name trees of different sizes
     * and skips short scripts made only of whitespace.
     */
    private boolean compareScriptsLoosely;
    /**
     * Copied from the params; it adds DSS to the approved root keys, adds field checks, narrows
     * the Rect tolerance and triggers the DocModStatusA9 pass at the end.
     */
    private boolean enableYT;
    /**
     * Set by markInvalid and reported as the first result value; the enableYT and dynamic paths
     * overwrite it near their end.
     */
    private boolean invalidated;
    /**
     * Set when the XFA change logger reports that the form was modified; reported as the second
     * result value.
     */
    private boolean formModified;
    /**
     * Full field names from the params; consulted only in MDPFieldMode, where widgets whose names
     * are not in the set are skipped.
     */
    private Set lockedFields;
    private PDFDocument pdfDocument;
    private CosDocument currentDoc;
    /**
     * Catalog of currentDoc, captured only after the change list proves non-empty.
     */
    private CosDictionary currentRoot;
    private CosDocument rollbackDoc;
    private CosDictionary rollbackRoot;
    /**
     * Signature dictionary whose end-of-object offset marks the end of the signed revision.
     */
    private CosObject signatureObject;
    /**
     * Holds the object numbers that differ between the two documents; every comparison asks it
     * whether an object was added, modified or deleted.
     */
    private DocModList modList;
    /**
     * Collects matched and unmatched object pairs; replaced by a fresh instance before the root
     * walk in the static path.
     */
    private DocModMatch matcher;
    /**
     * This field and the five below are lazy caches filled by loadPages, loadAnnots and
     * loadWidgets; null means not loaded yet for that document.
     */
    private CosList currentAnnots;
    private CosList currentWidgets;
    private CosList currentPages;
    private CosList rollbackAnnots;
    private CosList rollbackWidgets;
    private CosList rollbackPages;
    private XFAValidationContext xfaContext;
    private DocModAnalyzerParams analyzerParams;

    /**
     * Runs one analysis and returns (invalidated, formModified, passed). Every rejection returns
     * invalidated true and the false that markInvalid yields as passed; successful paths return
     * passed true. The steps depend on order: permission flags are set before the try block,
     * modList must exist before the matcher, and the signature is sanitized before any comparison
     * reads its Contents.
     */
    @Override
    public DocModAnalyzerResult doModAnalysis(DocModAnalyzerParams params) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException {
        // Clears everything first so flags from an earlier call, for example allowCommentChanges
        // left true after a NoMDP run, cannot carry into this one.
        this.resetState();
        this.analyzerParams = params;
        this.pdfDocument = this.analyzerParams.getPdfDoc();
        this.signatureObject = this.analyzerParams.getSigObj();
        this.analysisMode = this.analyzerParams.getMode();
        this.enableYT = this.analyzerParams.isEnableYT();
        this.xfaContext = this.analyzerParams.getXfaContext();
        // Field mode allows form additions, comments, embedded files and loose script comparison,
        // but leaves allowsOtherChanges and allowsSigChanges false; checking is narrowed to the
        // locked fields.
        if (this.analysisMode == DocModAnalysisMode.MDPFieldMode) {
            this.fieldMode = true;
            this.allowFormAdditions = true;
            this.allowCommentChanges = true;
            this.allowEmbeddedFiles = true;
            this.compareScriptsLoosely = true;
            // The locked names go into a set for contains lookups; a null array from the params
            // leaves it empty, so in field mode no widget is then compared.
            this.lockedFields = new HashSet();
            String[] lookForFields = this.analyzerParams.getLockedFields();
            if (lookForFields != null) {
                for(int i = 0; i < lookForFields.length; ++i) {
                    this.lockedFields.add(lookForFields[i]);
                }
            }
        } else if (this.analysisMode != DocModAnalysisMode.MDPAllowNone) {
            // MDPAllowDefault and MDPAllowDefaultPlusComments differ only in allowCommentChanges.
            if (this.analysisMode == DocModAnalysisMode.MDPAllowDefault) {
                this.allowsOtherChanges = true;
                this.allowsSigChanges = true;
                this.allowFormAdditions = true;
            } else if (this.analysisMode == DocModAnalysisMode.MDPAllowDefaultPlusComments) {
                this.allowsOtherChanges = true;
                this.allowsSigChanges = true;
                this.allowFormAdditions = true;
                this.allowCommentChanges = true;
            } else {
                // Any mode other than the five handled here is rejected before either document is
                // read.
                if (this.analysisMode != DocModAnalysisMode.NoMDP) {
                    throw new PDFInvalidParameterException("Undefined permission mode");
                }

                // NoMDP sets the same flags as MDPAllowDefaultPlusComments; its looser behavior
                // comes from the later tests for analysisMode == NoMDP, not from these flags.
                this.allowsOtherChanges = true;
                this.allowsSigChanges = true;
                this.allowFormAdditions = true;
                this.allowCommentChanges = true;
            }
        }

        try {
            this.currentDoc = this.pdfDocument.getCosDocument();
            // When the signature ends where the document ends and the in-memory document has no
            // unsaved changes, nothing follows the signed revision, so it passes with invalidated
            // false.
            long sigEnd = this.signatureObject.getObjEOF();
            if (sigEnd == this.currentDoc.getEOF() && !this.currentDoc.isDirty()) {
                return new DocModAnalyzerResult(this.invalidated, this.formModified, true);
            }

            // With MDPAllowNone, an author signature fails as soon as anything follows it, before
            // any rollback document is built.
            if (this.analysisMode == DocModAnalysisMode.MDPAllowNone && SignatureUtils.isAuthorSignature(PDFSignature.getInstance(this.signatureObject))) {
                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
            }

            // Fonts are flushed through the listener registry before comparing; a
            // PDFUnableToCompleteOperationException from this step is ignored and the analysis
            // continues.
            try {
                ((DocumentListenerRegistryBase)this.pdfDocument.getListenerRegistry()).sendMessage(new DocumentMessage(DocumentMessage.FLUSH_FONTS, this.pdfDocument), true);
            } catch (PDFUnableToCompleteOperationException e) {
            }

            // The XFA context's rollback document is preferred; the signature generates one only
            // when the context has none or is absent.
            if (this.xfaContext != null) {
                this.rollbackDoc = this.xfaContext.getRollbackCosDoc();
            }

            if (this.rollbackDoc == null) {
                PDFSignature pdfSig = PDFSignature.getInstance(this.signatureObject);
                this.rollbackDoc = pdfSig.generateRollBackDocument();
            }

            // The change list is built from both documents and the signed end offset; an empty
            // list means no object differs, so the document passes.
            this.modList = new DocModList(this.currentDoc, this.rollbackDoc, sigEnd);
            if (this.modList.getList().isEmpty()) {
                return new DocModAnalyzerResult(this.invalidated, this.formModified, true);
            }

            this.currentRoot = this.currentDoc.getRoot();
            this.rollbackRoot = this.rollbackDoc.getRoot();
            // Clears the encryption flag on the signature's Contents strings, in both documents,
            // before any comparison reads them.
            this.sanitizeSignature(this.signatureObject);
            this.matcher = new DocModMatch(this.modList);
            // Documents that isDocDynamic reports as dynamic go to analyzeDynamic and skip every
            // page and annotation comparison below.
            if (DocModUtils.isDocDynamic(this.currentDoc)) {
                boolean result = this.analyzeDynamic();
                return new DocModAnalyzerResult(this.invalidated, this.formModified, result);
            } else {
                // In field mode the catalog, Names, AcroForm and XFA are not compared; only locked
                // widgets on pages matter.
                if (this.analysisMode != DocModAnalysisMode.MDPFieldMode) {
                    if (!this.compareDocRoots(this.currentRoot, this.rollbackRoot)) {
                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                    }

                    if (!this.compareNames(DocModUtils.safeGetDict(this.currentRoot, ASName.k_Names), DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_Names))) {
                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                    }

                    if (!this.compareAcroForm(DocModUtils.safeGetDict(this.currentRoot, ASName.k_AcroForm), DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_AcroForm))) {
                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                    }

                    // compareXFA receives the AcroForm dictionaries because the XFA entry is read
                    // from them.
                    if (!this.compareXFA(DocModUtils.safeGetDict(this.currentRoot, ASName.k_AcroForm), DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_AcroForm))) {
                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                    }
                }

                Object templates = null;
                Object instances = null;
                // Rollback pages are split on TemplateInstantiated into rollbackTemplates and
                // rollbackInstances, keyed by object number. Each ordinary current page that
                // matches is deleted from rollbackInstances, so entries left after the page loop
                // are rollback pages with no counterpart.
                int rollbackPageCnt = DocModUtils.getNumPages(this.rollbackDoc);
                ArrayList rollbackPageList = new ArrayList();
                CosList rollbackTemplates = new CosList();
                CosList rollbackInstances = new CosList();

                for(int i = 0; i < rollbackPageCnt; ++i) {
                    CosDictionary rollbackPage = DocModUtils.getPage(this.rollbackDoc, i);
                    rollbackPageList.add(rollbackPage);
                    if (DocModUtils.safeGetName(rollbackPage, ASName.k_TemplateInstantiated) == null) {
                        rollbackInstances.add(rollbackPage.getObjNum(), rollbackPage);
                    } else {
                        rollbackTemplates.add(rollbackPage.getObjNum(), rollbackPage);
                    }
                }

                // The Pages and Templates name trees are merged into one map keyed by ASString, so
                // a current page's TemplateInstantiated name can be resolved to its rollback
                // template page.
                CosDictionary rollbackNames = DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_Names);
                Map rollbackTemplateNameMap = new HashMap();
                if (rollbackNames != null) {
                    DocModUtils.nameTreeToMapRecur(DocModUtils.safeGetDict(rollbackNames, ASName.k_Pages), rollbackTemplateNameMap);
                    DocModUtils.nameTreeToMapRecur(DocModUtils.safeGetDict(rollbackNames, ASName.k_Templates), rollbackTemplateNameMap);
                }

                int thisPageCount = DocModUtils.getNumPages(this.currentDoc);

                // The label lets the popup check at the end of a page jump straight to the next
                // page.
                pageLoop:
                for(int i = 0; i < thisPageCount; ++i) {
                    CosDictionary pageDict = DocModUtils.getPage(this.currentDoc, i);
                    ASName templateName = DocModUtils.safeGetName(pageDict, ASName.k_TemplateInstantiated);
                    int objNo = pageDict.getObjNum();
                    // A page that was already a template page in the rollback and that the change
                    // list does not report as added or modified is treated as an ordinary page, so
                    // only new or changed template pages go through template matching.
                    if (rollbackTemplates.containsIndex(objNo) && !this.modList.isAddedOrModified(objNo)) {
                        templateName = null;
                    }

                    CosArray rollbackAnnotArray;
                    CosArray instanceAnnotArray;
                    int instanceAnnotCount;
                    int rollbackAnnotCount;
                    if (templateName != null) {
                        // The template is looked up by the text of the instantiated name; a
                        // missing or non-dictionary entry fails the document, even in field mode.
                        CosObject templateObj = (CosObject)rollbackTemplateNameMap.get(new ASString(templateName.asString(true)));
                        if (!(templateObj instanceof CosDictionary)) {
                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                        }

                        // Outside field mode an added template page needs allowFormAdditions, and
                        // its content must pass compareTemplateInstance.
                        if (!this.fieldMode) {
                            if (this.modList.isAdded(objNo) && !this.allowFormAdditions) {
                                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                            }

                            if (!this.compareTemplateInstance(pageDict, (CosDictionary)templateObj)) {
                                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                            }
                        }

                        instanceAnnotArray = DocModUtils.safeGetArray(pageDict, ASName.k_Annots);
                        rollbackAnnotArray = DocModUtils.safeGetArray((CosDictionary)templateObj, ASName.k_Annots);
                        instanceAnnotCount = instanceAnnotArray != null ? instanceAnnotArray.size() : 0;
                        rollbackAnnotCount = rollbackAnnotArray != null ? rollbackAnnotArray.size() : 0;
                        // p is a forward-only cursor into the template's annotations: each search
                        // starts at p, so instance annotations must keep the template's relative
                        // order. Example: template widgets [A, B], instance [B, A]; when the
                        // comparisons pass, B matches at index 1 and p becomes 2, then A finds
                        // nothing from 2 onward and the page fails.
                        int p = 0;

                        for(int j = 0; j < instanceAnnotCount; ++j) {
                            CosDictionary instanceAnnot = (CosDictionary)instanceAnnotArray.get(j);
                            CosDictionary rollbackAnnot = null;
                            if (DocModUtils.safeGetName(instanceAnnot, ASName.k_Subtype) == ASName.k_Widget) {
                                if (this.ignoreWidgets) {
                                    ++p;
                                    continue;
                                }

                                String instCompareFullName = DocModUtils.getFullName(instanceAnnot);
                                // In field mode a widget whose full name is not locked is skipped;
                                // p still advances by one, as if it took one template slot.
                                if (this.analysisMode == DocModAnalysisMode.MDPFieldMode && !this.lockedFields.contains(instCompareFullName)) {
                                    ++p;
                                    continue;
                                }

                                int m;
                                // Looks for a template widget with the same full name at or after
                                // p; a hit moves p onto that index, not past it, so the compare
                                // loop below starts there.
                                for(m = p; m < rollbackAnnotCount; ++m) {
                                    CosDictionary rollbackAnnot1 = (CosDictionary)rollbackAnnotArray.get(m);
                                    if (instCompareFullName.equals(DocModUtils.getFullName(rollbackAnnot1))) {
                                        rollbackAnnot = rollbackAnnot1;
                                        p = m;
                                        break;
                                    }
                                }

                                String instCompareName;
                                // When no full name matches, the search repeats from p using the
                                // partial name.
                                if (rollbackAnnot == null) {
                                    instCompareName = DocModUtils.getPartialName(instanceAnnot);

                                    for(m = p; m < rollbackAnnotCount; ++m) {
                                        CosDictionary rollbackAnnot1 = (CosDictionary)rollbackAnnotArray.get(m);
                                        if (instCompareName.equals(DocModUtils.getPartialName(rollbackAnnot1))) {
                                            rollbackAnnot = rollbackAnnot1;
                                            p = m;
                                            break;
                                        }
                                    }
                                }

                                // From the name match onward, takes the first template annotation
                                // that compareFormFields accepts, with isAP false so Rect is not
                                // compared, and moves p past it.
                                if (rollbackAnnot != null) {
                                    for(m = p; m < rollbackAnnotCount; ++m) {
                                        CosDictionary rollbackAnnot1 = (CosDictionary)rollbackAnnotArray.get(m);
                                        if (this.compareFormFields(instanceAnnot, rollbackAnnot1, false)) {
                                            rollbackAnnot = rollbackAnnot1;
                                            p = m + 1;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Non-widget annotations on template pages are not compared when
                                // comment changes are allowed; otherwise the first one at or after
                                // p that compareAnnotations accepts is used.
                                if (this.allowCommentChanges) {
                                    ++p;
                                    continue;
                                }

                                for(int m = p; m < rollbackAnnotCount; ++m) {
                                    CosDictionary rollbackAnnot1 = (CosDictionary)rollbackAnnotArray.get(m);
                                    if (this.compareAnnotations(instanceAnnot, rollbackAnnot1, false)) {
                                        rollbackAnnot = rollbackAnnot1;
                                        p = m + 1;
                                        break;
                                    }
                                }
                            }

                            // An instance annotation with no template counterpart fails the
                            // document.
                            if (rollbackAnnot == null) {
                                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                            }
                        }
                    } else {
                        CosDictionary rollbackPage;
                        // An added page has no rollback counterpart; outside field mode that
                        // fails, while in field mode the page and its annotations are skipped.
                        if (this.modList.isAdded(objNo)) {
                            rollbackPage = null;
                        } else {
                            // A page that is not added is looked up by the same object number in
                            // the rollback document and cast to a dictionary.
                            rollbackPage = (CosDictionary)this.rollbackDoc.getIndirectObjectByNumber(objNo);
                        }

                        if (rollbackPage == null) {
                            if (!this.fieldMode) {
                                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                            }
                        } else {
                            int rollbackPageIndex;
                            if (!this.fieldMode) {
                                if (!this.comparePages(pageDict, rollbackPage)) {
                                    return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                }

                                // A page may not move to an earlier index than it had in the
                                // rollback, while moving later is accepted. Example: rollback
                                // index 3 and current index 2 fails; current index 4 passes.
                                rollbackPageIndex = CosUtils.indexOfCosObjectRef(rollbackPageList, rollbackPage);
                                if (i < rollbackPageIndex) {
                                    return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                }

                                // A matched page is removed so it is not reported later as a
                                // missing rollback page.
                                rollbackInstances.delete(objNo);
                            }

                            // On ordinary pages, annotations are matched by object number rather
                            // than by position as on template pages.
                            instanceAnnotArray = DocModUtils.safeGetArray(pageDict, ASName.k_Annots);
                            rollbackAnnotArray = DocModUtils.safeGetArray(rollbackPage, ASName.k_Annots);
                            instanceAnnotCount = instanceAnnotArray != null ? instanceAnnotArray.size() : 0;
                            rollbackAnnotCount = rollbackAnnotArray != null ? rollbackAnnotArray.size() : 0;
                            // This local shadows the rollbackWidgets field, so the lazy widget
                            // cache used by classifyObject is untouched here.
                            CosList rollbackWidgets = new CosList();
                            CosList rollbackOtherAnnots = new CosList();

                            int k;
                            // The rollback page's annotations are split into widgets and other
                            // annotations, keyed by object number, so each current annotation can
                            // take its counterpart directly.
                            for(k = 0; k < rollbackAnnotCount; ++k) {
                                CosDictionary rollbackAnnot = (CosDictionary)rollbackAnnotArray.get(k);
                                if (DocModUtils.safeGetName(rollbackAnnot, ASName.k_Subtype) == ASName.k_Widget) {
                                    rollbackWidgets.add(rollbackAnnot.getObjNum(), rollbackAnnot);
                                } else {
                                    rollbackOtherAnnots.add(rollbackAnnot.getObjNum(), rollbackAnnot);
                                }
                            }

                            for(k = 0; k < instanceAnnotCount; ++k) {
                                CosDictionary instanceAnnot = (CosDictionary)instanceAnnotArray.get(k);
                                int instAnnotObjNo = instanceAnnot.getObjNum();
                                ASName instSubType = DocModUtils.safeGetName(instanceAnnot, ASName.k_Subtype);
                                // Popup annotations on the current page are never compared.
                                if (instSubType != ASName.k_Popup) {
                                    if (instSubType == ASName.k_Widget) {
                                        if (!this.ignoreWidgets) {
                                            String fullAnnotName = DocModUtils.getFullName(instanceAnnot);
                                            // Outside field mode every widget is checked; in field
                                            // mode only widgets whose full name is locked.
                                            if (this.analysisMode != DocModAnalysisMode.MDPFieldMode || this.lockedFields.contains(fullAnnotName)) {
                                                CosDictionary rollbackAnnotValue = (CosDictionary)rollbackWidgets.get(instAnnotObjNo);
                                                // An added widget passes only when its inherited FT
                                                // is Sig and enableYT is set; its signature value is
                                                // then sanitized. Any other added widget fails.
                                                if (this.modList.isAdded(instAnnotObjNo)) {
                                                    CosObject currFT = DocModUtils.getInheritedValue(instanceAnnot, ASName.k_FT);
                                                    if (!(currFT instanceof CosName)) {
                                                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                                    }

                                                    if (!this.enableYT || ((CosName)currFT).nameValue() != ASName.k_Sig) {
                                                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                                    }

                                                    this.sanitizeSignature(instanceAnnot.get(ASName.k_V));
                                                } else {
                                                    // An existing widget is compared with the rollback
                                                    // widget of the same object number; outside field
                                                    // mode isAP is true, so Rect drift is checked as
                                                    // well.
                                                    if (!this.compareFormFields(instanceAnnot, rollbackAnnotValue, this.analysisMode != DocModAnalysisMode.MDPFieldMode)) {
                                                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                                    }

                                                    // Deleting matched widgets leaves only the rollback
                                                    // widgets that have no counterpart on the current
                                                    // page.
                                                    rollbackWidgets.delete(instAnnotObjNo);
                                                }
                                            }
                                        }
                                    } else if (!this.allowCommentChanges) {
                                        // When comment changes are not allowed, each non-widget,
                                        // non-popup annotation must already exist and pass
                                        // compareAnnotations; an added one fails outright.
                                        CosDictionary rollbackAnnotValue = (CosDictionary)rollbackOtherAnnots.get(instAnnotObjNo);
                                        if (this.modList.isAdded(instAnnotObjNo)) {
                                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                        }

                                        if (!this.compareAnnotations(instanceAnnot, rollbackAnnotValue, true)) {
                                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                        }

                                        rollbackOtherAnnots.delete(instAnnotObjNo);
                                    }
                                }
                            }

                            // In field mode leftover rollback annotations are not an error, so no
                            // removal check runs for the page.
                            if (this.analysisMode == DocModAnalysisMode.MDPFieldMode) {
                                continue;
                            }

                            // Any rollback widget with no counterpart on the current page fails
                            // the document.
                            if (!this.ignoreWidgets && !rollbackWidgets.isEmpty()) {
                                return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                            }

                            // Leftover rollback non-widget annotations are tolerated only if each
                            // of them is a Popup; the first other subtype fails, and running out
                            // of entries moves on to the next page.
                            if (!this.allowCommentChanges && !rollbackOtherAnnots.isEmpty()) {
                                Iterator otherAnnotIter = rollbackOtherAnnots.iterator();

                                while(true) {
                                    if (!otherAnnotIter.hasNext()) {
                                        continue pageLoop;
                                    }

                                    CosDictionary rollbackAnnotValue = (CosDictionary)otherAnnotIter.next();
                                    if (DocModUtils.safeGetName(rollbackAnnotValue, ASName.k_Subtype) != ASName.k_Popup) {
                                        return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                                    }
                                }
                            }
                        }
                    }
                }

                // After all pages, outside field mode any unmatched ordinary rollback page fails;
                // then matchLists must reconcile the pairs recorded during the page phase.
                if (!this.fieldMode && !rollbackInstances.isEmpty()) {
                    return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                } else if (!this.matcher.matchLists()) {
                    return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                } else {
                    if (this.analysisMode != DocModAnalysisMode.MDPFieldMode) {
                        // A fresh matcher holds only the root walk's results, so they are
                        // reconciled apart from the page-phase pairs.
                        this.matcher = new DocModMatch(this.modList);
                        // postList collects added or modified object numbers, walked in the
                        // current document; preList collects deleted ones, walked in the rollback
                        // document.
                        CosList postList = new CosList();
                        CosList preList = new CosList();
                        Iterator modIter = this.modList.getList().iterator();

                        while(modIter.hasNext()) {
                            CosObjectID objID = (CosObjectID)modIter.next();
                            if (this.modList.isAddedOrModified(objID.getObjNum())) {
                                postList.add(objID.getObjNum(), objID);
                            }

                            if (this.modList.isDeleted(objID.getObjNum())) {
                                preList.add(objID.getObjNum(), objID);
                            }
                        }

                        // Root keys whose subtrees the walk does not enter; enableYT adds DSS to
                        // them.
                        ASName[] approvedAll = new ASName[]{ASName.k_StructTreeRoot, ASName.k_AcroForm, ASName.k_Metadata};
                        ASName[] approvedIfYT = new ASName[]{ASName.k_StructTreeRoot, ASName.k_AcroForm, ASName.k_Metadata, ASName.create("DSS")};
                        ASName[] approved = this.enableYT ? approvedIfYT : approvedAll;
                        if (!this.walkAndVerify(this.currentDoc, postList, approved, false, false)) {
                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                        }

                        // The second walk runs with original true, so Parent and P links are
                        // followed in the rollback document.
                        if (!this.walkAndVerify(this.rollbackDoc, preList, approved, true, false)) {
                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                        }

                        // In NoMDP the walk results are not reconciled, so unmatched objects
                        // recorded by classifyObject do not fail the document.
                        if (this.analysisMode != DocModAnalysisMode.NoMDP && !this.matcher.matchLists()) {
                            return new DocModAnalyzerResult(true, this.formModified, this.markInvalid());
                        }
                    }

                    // With enableYT the invalidated flag is recomputed: true when the form was
                    // modified, otherwise the inverse of DocModStatusA9's verdict.
                    if (this.enableYT) {
                        if (this.formModified) {
                            this.invalidated = this.formModified;
                        } else {
                            DocModStatusA9 statusA9 = new DocModStatusA9(this.currentDoc, this.rollbackDoc, this.modList, this.analyzerParams);
                            // The lazy caches are passed as they stand; any that no classification
                            // needed are still null.
                            statusA9.setLists(this.currentAnnots, this.currentWidgets, this.currentPages, this.rollbackAnnots, this.rollbackWidgets, this.rollbackPages);
                            this.invalidated = !statusA9.getModStatusA9();
                        }
                    }

                    // markInvalid is also reached by comparisons whose false result is tolerated,
                    // such as the template search loops, so invalidated can be true even on this
                    // passing return.
                    return new DocModAnalyzerResult(this.invalidated, this.formModified, true);
                }
            }
        } catch (PDFCosParseException e) {
            // Parse errors become invalid-document exceptions, while IO and security exceptions
            // are rewrapped in their own type with a context message.
            throw new PDFInvalidDocumentException("Invalid document encountered during modification analysis", e);
        } catch (PDFIOException e) {
            throw new PDFIOException("IO exception encountered during modification analysis", e);
        } catch (PDFSecurityException e) {
            throw new PDFSecurityException("Security exception encountered during modification analysis", e);
        }
    }

    /**
     * Restores defaults before each run; analysisMode starts as MDPFieldMode but doModAnalysis
     * always overwrites it from the params, and the nulled caches make the loaders rebuild them.
     */
    private void resetState() {
        this.analysisMode = DocModAnalysisMode.MDPFieldMode;
        this.allowsOtherChanges = this.allowsSigChanges = this.ignoreWidgets = this.fieldMode = this.allowFormAdditions = this.allowCommentChanges = this.allowEmbeddedFiles = this.compareScriptsLoosely = this.enableYT = this.invalidated = this.formModified = false;
        this.lockedFields = null;
        this.pdfDocument = null;
        this.currentDoc = null;
        this.currentRoot = null;
        this.rollbackDoc = null;
        this.rollbackRoot = null;
        this.signatureObject = null;
        this.modList = null;
        this.matcher = null;
        this.currentAnnots = this.currentWidgets = this.currentPages = null;
        this.rollbackAnnots = this.rollbackWidgets = this.rollbackPages = null;
        this.xfaContext = null;
        this.analyzerParams = null;
    }

    // Walks the object graph from the root; classifier results: 0 rejects, 1 accepts, 2 leaves the object to the list match
    private boolean walkAndVerify(CosDocument doc, CosList modObjs, ASName[] approved, boolean original, boolean template) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // An empty change list needs no walk, so the document passes this stage.
        if (modObjs.isEmpty()) {
            return true;
        }
        // visited is keyed by object number to stop cycles, and the root is entered first so links
        // back to it are not re-entered. Direct objects have number 0 and are never recorded, so a
        // direct object reachable twice is walked twice.
        CosList visited = new CosList();
        // The walk is an iterative depth-first search: each stack entry keeps a parent container,
        // its iterator position, the key and the item, so level 0 always holds the root key
        // through which the current object was reached.
        DocModStack _iteration_stack = new DocModStack();
        CosContainer _current_container = doc.getRoot();
        Iterator _container_iter = ((CosDictionary)_current_container).getKeys().iterator();
        ASName _current_key = null;
        CosObject _current_item = null;
        visited.add(_current_container.getObjNum(), new CosObjectID(_current_container.getObjNum(), _current_container.getObjGen()));
        boolean _has_next = false;

        while(true) {
            if (_container_iter.hasNext()) {
                if (_current_container instanceof CosArray) {
                    _current_item = (CosObject)_container_iter.next();
                } else {
                    _current_key = (ASName)_container_iter.next();
                    // In the current document, Parent and P back-links are not followed, so pages,
                    // fields and annotations are reached only downward from their owners.
                    if (!original && (_current_key == ASName.k_Parent || _current_key == ASName.k_P)) {
                        continue;
                    }

                    _current_item = ((CosDictionary)_current_container).get(_current_key);
                    // An Outlines entry whose Count is 0 is not walked.
                    if (_current_key == ASName.k_Outlines && this.isZeroCountOutline((CosContainer)_current_item)) {
                        continue;
                    }

                    // The approved-key filter applies only to entries of the root itself, when the
                    // stack is empty.
                    if (_iteration_stack.isEmpty()) {
                        int i;
                        // The loop stops at the first matching key; i equal to approved.length
                        // means the key is not approved.
                        for(i = 0; i < approved.length && _current_key != approved[i]; ++i) {
                        }

                        // root entries from the given list are not walked, nor direct non-action entries for templates
                        if (i != approved.length || template && _current_item != null && !_current_item.isIndirect()
                                && _current_key != ASName.k_OpenAction && _current_key != ASName.k_AA
                                && _current_key != ASName.k_URI && _current_key != ASName.k_Legal) {
                            continue;
                        }
                    }
                }

                // Keys whose value resolves to null are skipped.
                if (_current_item == null) {
                    continue;
                }

                // Indirect objects are entered once; number 0 marks a direct object, which is
                // never recorded.
                int objNo = _current_item.getObjNum();
                if (objNo != 0) {
                    if (visited.containsIndex(objNo)) {
                        continue;
                    }

                    visited.add(objNo, new CosObjectID(objNo, _current_item.getObjGen()));
                }

                // A changed leaf is pushed for the duration of the call so the classifier sees the
                // full path ending at its key; popAndFlush then removes it.
                if (!(_current_item instanceof CosContainer)) {
                    if (objNo != 0 && modObjs.containsIndex(objNo)) {
                        _iteration_stack.push(new DocModStackItem(_current_container, _container_iter, _current_key, _current_item));
                        int result;
                        if (template) {
                            result = this.classifyObjectLenient(_current_item, _iteration_stack);
                        } else {
                            result = this.classifyObject(_current_item, _iteration_stack);
                        }

                        // A 0 result stops the whole walk; a 2 result removes the object from
                        // visited so a later path can reach and classify it again.
                        if (result == 0) {
                            return this.markInvalid();
                        }

                        if (result == 2) {
                            visited.delete(objNo);
                        }

                        _iteration_stack.popAndFlush();
                    }
                    continue;
                }

                // A container is descended into on the next pass of the loop.
                _has_next = true;
            }

            if (_has_next) {
                // The parent's position is saved before descending; inside an array, key and item
                // start as null, so stack entries for array members carry no key.
                _iteration_stack.push(new DocModStackItem(_current_container, _container_iter, _current_key, _current_item));
                _current_container = (CosContainer)_current_item;
                if (_current_container instanceof CosArray) {
                    _current_key = null;
                    _current_item = null;
                    _container_iter = ((CosArray)_current_container).iterator();
                } else {
                    _container_iter = ((CosDictionary)_current_container).getKeys().iterator();
                }

                _has_next = false;
                continue;
            }

            // With the stack empty, every changed object reachable from the root has been
            // accepted.
            if (_iteration_stack.isEmpty()) {
                return true;
            }

            // A container is finished: the walk returns to its parent's saved iterator and then
            // classifies the finished container itself, so containers are classified after their
            // children.
            DocModStackItem stackItem = _iteration_stack.popAndGet();
            _current_item = stackItem.getContainerItem();
            _current_key = stackItem.getContainerKey();
            _current_container = stackItem.getContainer();
            _container_iter = stackItem.getContainerIter();
            int _current_obj_no = _current_item == null ? 0 : _current_item.getObjNum();
            // The finished container is pushed again so that the path seen by the classifier ends
            // at it.
            if (_current_obj_no != 0 && modObjs.containsIndex(_current_obj_no)) {
                _iteration_stack.push(new DocModStackItem(_current_container, _container_iter, _current_key, _current_item));
                int result;
                if (template) {
                    result = this.classifyObjectLenient(_current_item, _iteration_stack);
                } else {
                    result = this.classifyObject(_current_item, _iteration_stack);
                }

                if (result == 0) {
                    return this.markInvalid();
                }

                if (result == 2) {
                    visited.delete(_current_obj_no);
                }

                _iteration_stack.popAndFlush();
            }
        }
    }

    /**
     * Classifies one changed object reached by the walk. When the object has no Type, the key that
     * named it on the stack stands in, then the key one level up. Example: an array reached under
     * a page's Annots key gets type Annots. Results 1 and 2 usually also record an ok or bad pair
     * in the matcher.
     */
    private int classifyObject(CosObject instObj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        int instanceObjNo = instObj.getObjNum();
        CosObjectID rollbackID = this.modList.getObjID(instanceObjNo);
        if (rollbackID != null && !(instObj instanceof CosNull)) {
            ASName type;
            ASName subtype;
            if (instObj instanceof CosDictionary) {
                type = DocModUtils.safeGetName((CosDictionary)instObj, ASName.k_Type);
                subtype = DocModUtils.safeGetName((CosDictionary)instObj, ASName.k_Subtype);
            } else {
                subtype = null;
                type = null;
            }

            // limitedKey is the root-level key through which the object was reached.
            ASName limitedKey = stack.getKeyAtLevel(0);
            if (type == null && !stack.isEmpty()) {
                type = stack.getKeyAtLevel(stack.size() - 1);
            }

            if (type == null && stack.size() >= 2) {
                type = stack.getKeyAtLevel(stack.size() - 2);
            }

            // Deleted thumbnails and font-related objects, met while walking the rollback
            // document, are accepted without recording a match.
            if (instObj.getDocument() == this.rollbackDoc && (type == ASName.k_Thumb || DocModUtils.isFontRelatedObject(instObj, stack))) {
                return 1;
            } else if (this.findInAnnots(instObj, stack) == null && this.findInWidgets(instObj, stack) == null) {
                if (limitedKey == ASName.k_Names) {
                    this.matcher.addOk(instanceObjNo, rollbackID);
                    return 1;
                } else if (limitedKey == ASName.k_Perms && (this.analysisMode == DocModAnalysisMode.MDPFieldMode || stack.getKeyAtLevel(1) != ASName.k_DocMDP)) {
                    this.matcher.addOk(instanceObjNo, rollbackID);
                    return 1;
                } else if (!this.isInOutlines(stack)) {
                    if (subtype == ASName.k_Form) {
                        this.matcher.addOk(instanceObjNo, rollbackID);
                        return 1;
                    } else {
                        CosDictionary rollbackPage = this.findInPages(instObj, stack);
                        // When comment changes are not allowed, a changed Annots array is accepted
                        // only on a page that is TemplateInstantiated.
                        if (type == ASName.k_Annots && instObj instanceof CosArray) {
                            if (!this.allowCommentChanges && !this.ignoreWidgets) {
                                if (rollbackPage == null || DocModUtils.safeGetName(rollbackPage, ASName.k_TemplateInstantiated) == null) {
                                    return 0;
                                }
                            }

                            this.matcher.addOk(instanceObjNo, rollbackID);
                            return 1;
                        } else if (type == ASName.k_ExtGState) {
                            this.matcher.addOk(instanceObjNo, rollbackID);
                            return 1;
                        } else if (rollbackPage != null) {
                            if (instObj == rollbackPage) {
                                this.matcher.addOk(instanceObjNo, rollbackID);
                                return 1;
                            } else {
                                return DocModUtils.safeGetName(rollbackPage, ASName.k_TemplateInstantiated) == null ? 0 : 2;
                            }
                        } else if (DocModUtils.isPagesNode(instObj, stack)) {
                            this.matcher.addOk(instanceObjNo, rollbackID);
                            return 1;
                        } else if (type == ASName.k_Length && !stack.isEmpty() && stack.get(stack.size() - 1).getContainer() instanceof CosStream) {
                            this.matcher.addOk(instanceObjNo, rollbackID);
                            return 1;
                        } else {
                            // Everything else is recorded as bad and left for matchLists to
                            // settle.
                            this.matcher.addBad(instanceObjNo, rollbackID);
                            return 2;
                        }
                    }
                } else {
                    return 0;
                }
            } else {
                this.matcher.addOk(instanceObjNo, rollbackID);
                return 1;
            }
        } else {
            // Objects the change list does not know, and null objects, pass without recording
            // anything.
            return 1;
        }
    }

    /**
     * Lenient classifier used by the dynamic-document walks; it never records pairs in the
     * matcher. It accepts ExtGState, Annots arrays, Form XObjects, anything inside annotations or
     * widgets, and anything inside pages, and rejects all other changes. The type fallback from
     * stack keys works as in classifyObject.
     */
    private int classifyObjectLenient(CosObject rollbackObj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        int rollbackObjNo = rollbackObj.getObjNum();
        CosObjectID instanceID = this.modList.getObjID(rollbackObjNo);
        if (instanceID != null && !(rollbackObj instanceof CosNull)) {
            ASName type;
            ASName subType;
            if (rollbackObj instanceof CosDictionary) {
                type = DocModUtils.safeGetName((CosDictionary)rollbackObj, ASName.k_Type);
                subType = DocModUtils.safeGetName((CosDictionary)rollbackObj, ASName.k_Subtype);
            } else {
                subType = null;
                type = null;
            }

            if (type == null && !stack.isEmpty()) {
                type = stack.getKeyAtLevel(stack.size() - 1);
            }

            if (type == null && stack.size() >= 2) {
                type = stack.getKeyAtLevel(stack.size() - 2);
            }

            if (type == ASName.k_ExtGState) {
                return 1;
            } else if (type == ASName.k_Annots && rollbackObj instanceof CosArray) {
                return 1;
            } else if (subType == ASName.k_Form) {
                return 1;
            } else if (this.findInAnnots(rollbackObj, stack) == null && this.findInWidgets(rollbackObj, stack) == null) {
                CosDictionary instancePage = this.findInPages(rollbackObj, stack);
                return instancePage != null ? 1 : 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Lazily gathers every annotation on every page of one document, keyed by object number. The
     * field is set before loading so later calls return at once. Direct annotations all share
     * number 0 and collapse into one entry, which the final delete(0) removes.
     */
    private void loadAnnots(boolean rollback) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (rollback) {
            if (this.rollbackAnnots != null) {
                return;
            }

            this.rollbackAnnots = new CosList();
        } else {
            if (this.currentAnnots != null) {
                return;
            }

            this.currentAnnots = new CosList();
        }

        // Annotations come from the page cache, so pages are loaded first.
        this.loadPages(rollback);
        CosList pages = rollback ? this.rollbackPages : this.currentPages;
        CosList targetAnnots = rollback ? this.rollbackAnnots : this.currentAnnots;
        Iterator pageIter = pages.iterator();

        while(pageIter.hasNext()) {
            CosDictionary page = (CosDictionary)pageIter.next();
            CosArray annotArray = DocModUtils.safeGetArray(page, ASName.k_Annots);
            if (annotArray != null) {
                Iterator annotIter = annotArray.iterator();

                while(annotIter.hasNext()) {
                    CosObject obj = (CosObject)annotIter.next();
                    targetAnnots.add(obj.getObjNum(), obj);
                }
            }
        }

        targetAnnots.delete(0);
    }

    /**
     * Lazily gathers each widget together with every ancestor reached through Parent, so
     * getContainerItem can also match field dictionaries above a widget. Entries under number 0,
     * from direct dictionaries, are removed at the end.
     */
    private void loadWidgets(boolean rollback) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (rollback) {
            if (this.rollbackWidgets != null) {
                return;
            }

            this.rollbackWidgets = new CosList();
        } else {
            if (this.currentWidgets != null) {
                return;
            }

            this.currentWidgets = new CosList();
        }

        // Widgets are filtered from the annotation cache, which in turn loads the page cache.
        this.loadAnnots(rollback);
        CosList annots = rollback ? this.rollbackAnnots : this.currentAnnots;
        CosList targetWidgets = rollback ? this.rollbackWidgets : this.currentWidgets;
        Iterator annotIter = annots.iterator();

        while(annotIter.hasNext()) {
            CosDictionary annotDict = (CosDictionary)annotIter.next();
            if (DocModUtils.safeGetName(annotDict, ASName.k_Subtype) == ASName.k_Widget) {
                targetWidgets.add(annotDict.getObjNum(), annotDict);

                CosDictionary parentDict;
                for(CosDictionary parent = annotDict; (parentDict = DocModUtils.safeGetDict(parent, ASName.k_Parent)) != null; parent = parentDict) {
                    targetWidgets.add(parentDict.getObjNum(), parentDict);
                }
            }
        }

        targetWidgets.delete(0);
    }

    /**
     * Lazily gathers every page dictionary of one document in page order, keyed by object number;
     * a direct page would sit under 0 and is removed.
     */
    private void loadPages(boolean rollback) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDocument doc;
        if (rollback) {
            if (this.rollbackPages != null) {
                return;
            }

            this.rollbackPages = new CosList();
            doc = this.rollbackDoc;
        } else {
            if (this.currentPages != null) {
                return;
            }

            this.currentPages = new CosList();
            doc = this.currentDoc;
        }

        CosList pages = rollback ? this.rollbackPages : this.currentPages;
        int pageCnt = DocModUtils.getNumPages(doc);

        for(int i = 0; i < pageCnt; ++i) {
            CosDictionary page = DocModUtils.getPage(doc, i);
            pages.add(page.getObjNum(), page);
        }

        pages.delete(0);
    }

    /**
     * The document that owns the object picks which cache is searched; the result is the entry
     * that DocModUtils.getContainerItem finds along the stack path, or null.
     */
    private CosDictionary findInAnnots(CosObject instanceObj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        boolean rollback = instanceObj.getDocument() == this.rollbackDoc;
        this.loadAnnots(rollback);
        return DocModUtils.getContainerItem(instanceObj, stack, rollback ? this.rollbackAnnots : this.currentAnnots);
    }

    private CosDictionary findInWidgets(CosObject baseObj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        boolean rollback = baseObj.getDocument() == this.rollbackDoc;
        this.loadWidgets(rollback);
        return DocModUtils.getContainerItem(baseObj, stack, rollback ? this.rollbackWidgets : this.currentWidgets);
    }

    private CosDictionary findInPages(CosObject baseObj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        boolean rollback = baseObj.getDocument() == this.rollbackDoc;
        this.loadPages(rollback);
        return DocModUtils.getContainerItem(baseObj, stack, rollback ? this.rollbackPages : this.currentPages);
    }

    /**
     * True only when the root-level key is Outlines and no deeper key on the stack is A, so
     * objects inside an outline item's action are not treated as outline content.
     */
    private boolean isInOutlines(DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (stack.getKeyAtLevel(0) != ASName.k_Outlines) {
            return false;
        } else {
            for(int i = 1; i < stack.size(); ++i) {
                if (stack.getKeyAtLevel(i) == ASName.k_A) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Although the list is named ignoredKeys, process is true, so only AA, OpenAction and, outside
     * NoMDP, Legal are compared on the catalog. Outside NoMDP, Perms must then be present on both
     * sides or on neither, and DocMDP inside it is compared in full.
     */
    private boolean compareDocRoots(CosDictionary instanceDict, CosDictionary rollbackDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        ArrayList ignoredKeys = new ArrayList();
        ignoredKeys.add(ASName.k_AA);
        // In NoMDP, Legal is left off the list and may change.
        if (this.analysisMode != DocModAnalysisMode.NoMDP) {
            ignoredKeys.add(ASName.k_Legal);
        }

        ignoredKeys.add(ASName.k_OpenAction);
        if (!this.compareObjects(instanceDict, rollbackDict, ignoredKeys, true)) {
            return this.markInvalid();
        } else if (this.analysisMode == DocModAnalysisMode.NoMDP) {
            return true;
        } else {
            CosDictionary rollbackPerms = DocModUtils.safeGetDict(rollbackDict, ASName.k_Perms);
            CosDictionary instancePerms = DocModUtils.safeGetDict(instanceDict, ASName.k_Perms);
            if (rollbackPerms == null && instancePerms == null) {
                return true;
            } else if (rollbackPerms != null && instancePerms != null) {
                // The DocMDP signature is sanitized before its dictionary is compared.
                this.sanitizeSignature(instancePerms.get(ASName.k_DocMDP));
                CosDictionary rollbackDocMDP = DocModUtils.safeGetDict(rollbackPerms, ASName.k_DocMDP);
                CosDictionary instanceDocMDP = DocModUtils.safeGetDict(instancePerms, ASName.k_DocMDP);
                return this.compareObjects(instanceDocMDP, rollbackDocMDP, null, false);
            } else {
                return this.markInvalid();
            }
        }
    }

    /**
     * A page fails when its Contents object is added or modified; a missing Contents uses object
     * number 0. Then AA, CropBox, MediaBox, Resources and Rotate are compared as set on the page
     * itself, without inheritance, and on success the page pair is recorded in the matcher.
     */
    private boolean comparePages(CosDictionary instancePage, CosDictionary rollbackPage) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosObject instanceContents = instancePage.get(ASName.k_Contents);
        int instanceContentsObjNum = instanceContents == null ? 0 : instanceContents.getObjNum();
        if (this.modList.isAddedOrModified(instanceContentsObjNum)) {
            return this.markInvalid();
        } else if (!this.compareObjects(instancePage.get(ASName.k_AA), rollbackPage.get(ASName.k_AA), null, false)) {
            return this.markInvalid();
        } else if (!this.compareObjects(instancePage.get(ASName.k_CropBox), rollbackPage.get(ASName.k_CropBox), null, false)) {
            return this.markInvalid();
        } else if (!this.compareObjects(instancePage.get(ASName.k_MediaBox), rollbackPage.get(ASName.k_MediaBox), null, false)) {
            return this.markInvalid();
        } else if (!this.compareObjects(instancePage.get(ASName.k_Resources), rollbackPage.get(ASName.k_Resources), null, false)) {
            return this.markInvalid();
        } else if (!this.compareObjects(instancePage.get(ASName.k_Rotate), rollbackPage.get(ASName.k_Rotate), null, false)) {
            return this.markInvalid();
        } else {
            this.matcher.registerMatchedObjIDs(instancePage, rollbackPage);
            return true;
        }
    }

    private boolean compareNames(CosDictionary instanceNames, CosDictionary rollbackNames) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // When only one side has a Names dictionary, it passes only if its single key is AP.
        if (instanceNames == null && rollbackNames == null) {
            return true;
        } else if (instanceNames != null && rollbackNames != null) {
            // AP and JavaScript, plus EmbeddedFiles when allowed, are left out of the final full
            // comparison; JavaScript and, when not allowed, EmbeddedFiles get their own checks
            // first.
            ArrayList ignoredKeys = new ArrayList();
            ignoredKeys.add(ASName.k_AP);
            if (this.allowEmbeddedFiles) {
                ignoredKeys.add(ASName.k_EmbeddedFiles);
            }

            ignoredKeys.add(ASName.k_JavaScript);
            CosDictionary instanceEmbedded = null;
            CosDictionary instanceJavaScript = null;
            if (instanceNames != null) {
                instanceEmbedded = DocModUtils.safeGetDict(instanceNames, ASName.k_EmbeddedFiles);
                instanceJavaScript = DocModUtils.safeGetDict(instanceNames, ASName.k_JavaScript);
            }

            CosDictionary rollbackEmbedded = null;
            CosDictionary rollbackJavaScript = null;
            if (rollbackNames != null) {
                rollbackEmbedded = DocModUtils.safeGetDict(rollbackNames, ASName.k_EmbeddedFiles);
                rollbackJavaScript = DocModUtils.safeGetDict(rollbackNames, ASName.k_JavaScript);
            }

            if (!this.allowEmbeddedFiles && !this.compareEmbeddedFiles(instanceEmbedded, rollbackEmbedded)) {
                return this.markInvalid();
            } else if (!this.compareJavaScript(instanceJavaScript, rollbackJavaScript)) {
                return this.markInvalid();
            } else {
                return this.compareObjects(instanceNames, rollbackNames, ignoredKeys, false);
            }
        } else {
            CosDictionary nonNullNames = instanceNames != null ? instanceNames : rollbackNames;
            if (nonNullNames.size() != 1) {
                return this.markInvalid();
            } else if (!nonNullNames.containsKey(ASName.k_AP)) {
                return this.markInvalid();
            } else {
                return true;
            }
        }
    }

    /**
     * Compares the EmbeddedFiles tree and its Names array, then walks both arrays in step. For
     * each pair of dictionary entries the EF dictionaries and their F entries must match, and the
     * current F object must not be added or modified. Once compareObjects has passed on the two
     * arrays their lengths are equal, so indexing rollbackArray by i stays in range.
     */
    private boolean compareEmbeddedFiles(CosDictionary currDict, CosDictionary rollbackDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (currDict == null && rollbackDict == null) {
            return true;
        } else if (!this.compareObjects(currDict, rollbackDict, null, false)) {
            return this.markInvalid();
        } else {
            CosArray currArray = DocModUtils.safeGetArray(currDict, ASName.k_Names);
            CosArray rollbackArray = DocModUtils.safeGetArray(rollbackDict, ASName.k_Names);
            if (!this.compareObjects(currArray, rollbackArray, null, false)) {
                return this.markInvalid();
            } else {
                if (currArray != null) {
                    for(int i = 0; i < currArray.size(); ++i) {
                        CosObject currObject = currArray.get(i);
                        CosObject rollbackObject = rollbackArray.get(i);
                        if (currObject instanceof CosDictionary && rollbackObject instanceof CosDictionary) {
                            CosDictionary currEntry = DocModUtils.safeGetDict((CosDictionary)currObject, ASName.k_EF);
                            CosDictionary rollbackEntry = DocModUtils.safeGetDict((CosDictionary)rollbackObject, ASName.k_EF);
                            if (!this.compareObjects(currEntry, rollbackEntry, null, false)) {
                                return this.markInvalid();
                            }

                            if (currEntry != null) {
                                CosDictionary fileSpec = DocModUtils.safeGetDict(currEntry, ASName.k_F);
                                if (!this.compareObjects(fileSpec, DocModUtils.safeGetDict(rollbackEntry, ASName.k_F), null, false)) {
                                    return this.markInvalid();
                                }

                                int objNum = fileSpec == null ? 0 : fileSpec.getObjNum();
                                if (this.modList.isAddedOrModified(objNum)) {
                                    return this.markInvalid();
                                }
                            }
                        }
                    }
                }

                return true;
            }
        }
    }

    /**
     * Flattens both JavaScript name trees into maps. Both empty passes, one empty fails, and the
     * sizes must match unless scripts are compared loosely. Each current entry needs a dictionary
     * with the same name in the rollback map; its JS content is compared byte by byte when
     * modified, then the JS object, then the rest of the entry dictionary.
     */
    private boolean compareJavaScript(CosDictionary currDict, CosDictionary rollbackDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            Map currMap = DocModUtils.nameTreeToMap(currDict);
            Map rollbackMap = DocModUtils.nameTreeToMap(rollbackDict);
            if (currMap.isEmpty() && rollbackMap.isEmpty()) {
                return true;
            } else if (!currMap.isEmpty() && !rollbackMap.isEmpty()) {
                if (currMap.size() != rollbackMap.size() && !this.compareScriptsLoosely) {
                    return this.markInvalid();
                } else {
                    Iterator entryIter = currMap.entrySet().iterator();

                    while(true) {
                        while(entryIter.hasNext()) {
                            Map.Entry currEntry = (Map.Entry)entryIter.next();
                            ASString currName = (ASString)currEntry.getKey();
                            CosObject currEntryObj = (CosObject)currEntry.getValue();
                            CosObject rollbackObj = (CosObject)rollbackMap.get(currName);
                            if (currEntryObj instanceof CosDictionary && rollbackObj instanceof CosDictionary) {
                                if (this.compareScriptsLoosely) {
                                    CosObject currObjJS = ((CosDictionary)currEntryObj).get(ASName.k_JS);
                                    String jsString = "";
                                    if (currObjJS instanceof CosString) {
                                        jsString = ((CosString)currObjJS).textValue();
                                    } else if (currObjJS instanceof CosStream) {
                                        // Each decoded byte is appended as one char, so the length
                                        // check below counts bytes.
                                        InputByteStream ibs = ((CosStream)currObjJS).getStreamDecoded();
                                        StringBuilder strbuf = new StringBuilder();
                                        long eos = ibs.length();

                                        for(long i = 0L; i < eos; ++i) {
                                            strbuf.append((char)ibs.read());
                                        }

                                        jsString = strbuf.toString();
                                    }

                                    // short scripts made only of whitespace are not compared
                                    int len = jsString.length();
                                    boolean ignore = false;
                                    // A script shorter than 64 characters whose characters are all
                                    // ' ' or below is skipped. Example: a script of three spaces
                                    // is skipped, while "x" is compared.
                                    if (len < 64) {
                                        ignore = true;

                                        for(int i = 0; i < len; ++i) {
                                            if (jsString.charAt(i) > ' ') {
                                                ignore = false;
                                            }
                                        }
                                    }

                                    if (ignore) {
                                        continue;
                                    }
                                }

                                CosObject currJS = ((CosDictionary)currEntryObj).get(ASName.k_JS);
                                CosObject rollbackJS = ((CosDictionary)rollbackObj).get(ASName.k_JS);
                                if (!this.compareStreams(currJS, rollbackJS)) {
                                    return this.markInvalid();
                                }

                                if (!this.compareObjects(currJS, rollbackJS, null, false)) {
                                    return this.markInvalid();
                                }

                                ArrayList skipKeys = new ArrayList();
                                skipKeys.add(ASName.k_JS);
                                if (!this.compareObjects(currEntryObj, rollbackObj, skipKeys, false)) {
                                    return this.markInvalid();
                                }
                                continue;
                            }

                            return this.markInvalid();
                        }

                        return true;
                    }
                }
            } else {
                return this.markInvalid();
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Leaves out DR, Fields, CO, XFA and SigFlags and compares every other AcroForm key in full.
     * DA is also left out, but only when exactly one side has it and its value is exactly "/Helv 0
     * Tf 0 g ".
     */
    private boolean compareAcroForm(CosDictionary currDict, CosDictionary rollbackDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        ArrayList ignoredKeys = new ArrayList();
        ASString currDA = currDict == null ? null : DocModUtils.safeGetString(currDict, ASName.k_DA);
        ASString rollbackDA = rollbackDict == null ? null : DocModUtils.safeGetString(rollbackDict, ASName.k_DA);
        ASString compareDA = null;
        if (currDA != null && rollbackDA == null) {
            compareDA = currDA;
        } else if (rollbackDA != null && currDA == null) {
            compareDA = rollbackDA;
        }

        if (compareDA != null && compareDA.asString().compareTo("/Helv 0 Tf 0 g ") == 0) {
            ignoredKeys.add(ASName.k_DA);
        }

        ignoredKeys.add(ASName.k_DR);
        ignoredKeys.add(ASName.k_Fields);
        ignoredKeys.add(ASName.k_CO);
        ignoredKeys.add(ASName.k_XFA);
        ignoredKeys.add(ASName.k_SigFlags);
        return this.compareObjects(currDict, rollbackDict, ignoredKeys, false);
    }

    /**
     * Both AcroForm dictionaries missing passes and one missing fails; otherwise the XFA entries
     * are handed to compareXFAStreams.
     */
    private boolean compareXFA(CosDictionary instanceDict, CosDictionary rollbackDict) throws PDFSecurityException, PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException {
        if (instanceDict == null && rollbackDict == null) {
            return true;
        } else if (instanceDict != null && rollbackDict != null) {
            CosObject instanceObj = instanceDict.get(ASName.k_XFA);
            CosObject rollbackObj = rollbackDict.get(ASName.k_XFA);
            return this.compareXFAStreams(instanceObj, rollbackObj);
        } else {
            return this.markInvalid();
        }
    }

    /**
     * Path for dynamic documents: XFA first, then the catalog keys and Names, then both walks with
     * the lenient classifier. The approved root keys here also include Pages, Perms, Version and
     * Names, and NoMDP skips the walks.
     */
    private boolean analyzeDynamic() throws PDFSecurityException, PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException {
        if (!this.compareXFA(DocModUtils.safeGetDict(this.currentRoot, ASName.k_AcroForm), DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_AcroForm))) {
            return this.markInvalid();
        } else if (!this.compareDocRoots(this.currentRoot, this.rollbackRoot)) {
            return this.markInvalid();
        } else if (!this.compareNames(DocModUtils.safeGetDict(this.currentRoot, ASName.k_Names), DocModUtils.safeGetDict(this.rollbackRoot, ASName.k_Names))) {
            return this.markInvalid();
        } else {
            CosList postList = new CosList();
            CosList preList = new CosList();
            Iterator modIter = this.modList.getList().iterator();

            while(modIter.hasNext()) {
                CosObjectID objID = (CosObjectID)modIter.next();
                if (this.modList.isAddedOrModified(objID.getObjNum())) {
                    postList.add(objID.getObjNum(), objID);
                }

                if (this.modList.isDeleted(objID.getObjNum())) {
                    preList.add(objID.getObjNum(), objID);
                }
            }

            ASName[] approvedAll = new ASName[]{ASName.k_StructTreeRoot, ASName.k_AcroForm, ASName.k_Pages, ASName.k_Metadata, ASName.k_Perms, ASName.k_Version, ASName.k_Names};
            ASName[] approvedIfYT = new ASName[]{ASName.k_StructTreeRoot, ASName.k_AcroForm, ASName.k_Pages, ASName.k_Metadata, ASName.k_Perms, ASName.k_Version, ASName.k_Names, ASName.create("DSS")};
            ASName[] approved = this.enableYT ? approvedIfYT : approvedAll;
            if (this.analysisMode != DocModAnalysisMode.NoMDP) {
                if (!this.walkAndVerify(this.currentDoc, postList, approved, false, true)) {
                    return this.markInvalid();
                }

                if (!this.walkAndVerify(this.rollbackDoc, preList, approved, true, true)) {
                    return this.markInvalid();
                }
            }

            // invalidated is overwritten with formModified, replacing any value markInvalid left
            // during the walks.
            this.invalidated = this.formModified;
            return true;
        }
    }

    /**
     * Both XFA entries missing passes and one missing fails. A validation context is created when
     * none came with the params. The first comparison, at MDPCommentsAndDefault, decides pass or
     * fail; the comparator is then re-initialized at MDPAllowNone with the change logger, and that
     * run's only effect here is to set formModified when the logger reports a change.
     */
    private boolean compareXFAStreams(CosObject instanceObj, CosObject rollbackObj) throws PDFSecurityException, PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException {
        if (instanceObj == null && rollbackObj == null) {
            return true;
        } else if (instanceObj != null && rollbackObj != null) {
            if (instanceObj != null) {
                if (this.xfaContext == null) {
                    try {
                        this.xfaContext = new XFAValidationContext(this.pdfDocument, this.rollbackDoc, null, this.analysisMode, false);
                    } catch (PDFCosParseException e) {
                        throw new PDFInvalidDocumentException("Invalid document encountered during validation context creation", e);
                    }
                }

                SignatureOptions sigValidateOptions = this.xfaContext.getSigValidateOptions();

                try {
                    XFAVersionComparator xfaVersionComparator = new XFAVersionComparator(this.pdfDocument, this.rollbackDoc, DSMDPType.MDPCommentsAndDefault, null, this.analysisMode, this.xfaContext);
                    if (xfaVersionComparator.compareXFAVersions()) {
                        XFAChangeLogger xfaChangeLogger = sigValidateOptions.getXFAChangeLogger();
                        // Change logging is switched on only when the options ask for it; the
                        // logger is passed to the second comparison either way.
                        if (sigValidateOptions.XFAChangeRecordingEnabled()) {
                            sigValidateOptions.getXFAChangeLogger().enableChangeLogging();
                        }

                        xfaVersionComparator.initComparator(DSMDPType.MDPAllowNone, xfaChangeLogger, DocModAnalysisMode.MDPAllowNone);
                        xfaVersionComparator.compareXFAVersions();
                        if (xfaChangeLogger.isFormModified()) {
                            this.formModified = true;
                        }

                        return true;
                    } else {
                        return this.markInvalid();
                    }
                } catch (PDFInvalidDocumentException e) {
                    // An invalid-document error from the comparator is rethrown as an
                    // invalid-parameter exception.
                    throw new PDFInvalidParameterException(e);
                }
            } else {
                return true;
            }
        } else {
            return this.markInvalid();
        }
    }

    /**
     * Verifies a page instantiated from a template: it needs a TemplateInstantiated name,
     * inherited Resources with an XObject entry under that name, and a Form XObject stream there.
     * CropBox, MediaBox and Rotate must equal those of the template page, and the XObject's bytes
     * must be the template page's Contents wrapped as the comment below states.
     */
    private boolean compareTemplateInstance(CosDictionary instanceObj, CosDictionary rollbackObj) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            ASName templateName = DocModUtils.safeGetName(instanceObj, ASName.k_TemplateInstantiated);
            if (templateName == null) {
                return this.markInvalid();
            }

            CosObject resources = DocModUtils.getInheritedValue(instanceObj, ASName.k_Resources);
            if (!(resources instanceof CosDictionary)) {
                return this.markInvalid();
            }

            CosDictionary resDict = DocModUtils.safeGetDict((CosDictionary)resources, ASName.k_XObject);
            if (resDict == null) {
                return this.markInvalid();
            }

            CosDictionary xobjDict = DocModUtils.safeGetDict(resDict, templateName);
            if (xobjDict == null) {
                return this.markInvalid();
            }

            ASName subtype = DocModUtils.safeGetName(xobjDict, ASName.k_Subtype);
            if (subtype != ASName.k_Form) {
                return this.markInvalid();
            }

            // The expected content comes from the template page in the rollback document, not from
            // the instance page.
            CosObject contents = rollbackObj.get(ASName.k_Contents);
            if (!(xobjDict instanceof CosStream)) {
                return this.markInvalid();
            }

            if (!this.compareObjects(instanceObj.get(ASName.k_CropBox), rollbackObj.get(ASName.k_CropBox), null, false)) {
                return this.markInvalid();
            }

            if (!this.compareObjects(instanceObj.get(ASName.k_MediaBox), rollbackObj.get(ASName.k_MediaBox), null, false)) {
                return this.markInvalid();
            }

            // Rotate is read on the page itself, without inheritance.
            int currRot = DocModUtils.safeGetInt(instanceObj, ASName.k_Rotate);
            int rollbackRot = DocModUtils.safeGetInt(rollbackObj, ASName.k_Rotate);
            if (currRot != rollbackRot) {
                return this.markInvalid();
            }

            InputStream xobjStream = this.openStream(xobjDict);
            InputStream content;
            // With no Contents on the template, the XObject must be just "q\n" and "Q\n", with one
            // optional extra newline between them.
            if (contents == null) {
                content = new ByteArrayInputStream(new byte[0]);
            } else {
                if (!(contents instanceof CosStream) && !(contents instanceof CosArray)) {
                    return this.markInvalid();
                }

                content = this.openStream(contents);
            }

            // the form XObject must be the template contents wrapped in "q\n" ... "Q\n"
            if (xobjStream.read() != 113) {
                return this.markInvalid();
            } else if (xobjStream.read() != 10) {
                return this.markInvalid();
            } else {
                // The byte count comes from the content stream's available(), and each of those
                // bytes must equal the next XObject byte.
                long cLength = content.available();

                for(long i = 0L; i < cLength; ++i) {
                    int b1 = xobjStream.read();
                    int b2 = content.read();
                    if (b1 != b2) {
                        return this.markInvalid();
                    }
                }

                // One extra newline before Q is tolerated. Example: template contents "0 g" match
                // an XObject of "q\n0 g\nQ\n" or "q\n0 gQ\n", but not "q\n0 g Q\n".
                int last = xobjStream.read();
                if (last == 10) {
                    last = xobjStream.read();
                }

                if (last != 81) {
                    return this.markInvalid();
                } else if (xobjStream.read() != 10) {
                    return this.markInvalid();
                } else {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Returns the decoded bytes of a stream, or of an array of streams joined in order; any other
     * object yields an empty stream. An array element that is not a stream raises a parse
     * exception.
     */
    private InputStream openStream(CosObject streamObj) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
        InputByteStream content;
        CosArray carray;
        if (streamObj instanceof CosStream) {
            return ((CosStream)streamObj).getStreamDecoded().toInputStream();
        } else if (streamObj instanceof CosArray) {
            carray = (CosArray)streamObj;
            ArrayList contentList = new ArrayList();
            byte[] nlBytes = new byte[]{10};

            for(int i = 0; i < carray.size(); ++i) {
                CosObject base = carray.get(i);
                if (!(base instanceof CosStream)) {
                    throw new PDFCosParseException("Bad stream array");
                }

                content = ((CosStream)base).getStreamDecoded();
                contentList.add(content);
                // Between parts, a newline is inserted when a part's last byte is neither 48 nor a
                // newline, so the operators of adjacent parts stay separated.
                if (i != carray.size() - 1) {
                    content.seek(content.length() - 1L);
                    int lastByte = content.read();
                    if (lastByte != 48 && lastByte != 10) {
                        contentList.add(streamObj.getDocument().getStreamManager().getInputByteStream(nlBytes));
                    }
                }
            }

            InputByteStream[] inputStreams = new InputByteStream[contentList.size()];

            for(int i = 0; i < contentList.size(); ++i) {
                inputStreams[i] = (InputByteStream)contentList.get(i);
            }

            return streamObj.getDocument().getStreamManager().getInputByteStream(inputStreams).toInputStream();
        } else {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    /**
     * Records the pair in the matcher first, then passes when the current object is not added or
     * modified. Otherwise both sides are decoded, with arrays joined as in openStream, and must
     * have equal length and identical bytes. A side that is neither a stream nor an array fails,
     * for example a rollback side that is null.
     */
    private boolean compareStreams(CosObject instanceObj, CosObject rollbackObj) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
        if (instanceObj == null && rollbackObj == null) {
            return true;
        } else {
            this.matcher.registerMatchedObjIDs(instanceObj, rollbackObj);
            int instanceObjNo = instanceObj == null ? 0 : instanceObj.getObjNum();
            if (!this.modList.isAddedOrModified(instanceObjNo)) {
                return true;
            } else {
                ArrayList content = null;
                InputByteStream cachedBstream = null;
                InputByteStream iis;
                CosArray carray;
                if (instanceObj instanceof CosStream) {
                    iis = ((CosStream)instanceObj).getStreamDecoded();
                } else {
                    if (!(instanceObj instanceof CosArray)) {
                        return this.markInvalid();
                    }

                    carray = (CosArray)instanceObj;
                    content = new ArrayList();
                    cachedBstream = null;
                    byte[] nlBytes = new byte[]{10};

                    for(int i = 0; i < carray.size(); ++i) {
                        CosObject base = carray.get(i);
                        if (!(base instanceof CosStream)) {
                            throw new PDFCosParseException("Bad stream array");
                        }

                        cachedBstream = ((CosStream)base).getStreamDecoded();
                        content.add(cachedBstream);
                        if (i != carray.size() - 1) {
                            cachedBstream.seek(cachedBstream.length() - 1L);
                            int lastByte = cachedBstream.read();
                            if (lastByte != 48 && lastByte != 10) {
                                content.add(instanceObj.getDocument().getStreamManager().getInputByteStream(nlBytes));
                            }
                        }
                    }

                    InputByteStream[] inputStreams = new InputByteStream[content.size()];

                    for(int i = 0; i < content.size(); ++i) {
                        inputStreams[i] = (InputByteStream)content.get(i);
                    }

                    iis = instanceObj.getDocument().getStreamManager().getInputByteStream(inputStreams);
                }

                if (rollbackObj instanceof CosStream) {
                    cachedBstream = ((CosStream)rollbackObj).getStreamDecoded();
                } else {
                    if (!(rollbackObj instanceof CosArray)) {
                        return this.markInvalid();
                    }

                    carray = (CosArray)rollbackObj;
                    content = new ArrayList();
                    cachedBstream = null;
                    byte[] nlBytes = new byte[]{10};

                    for(int i = 0; i < carray.size(); ++i) {
                        CosObject base = carray.get(i);
                        if (!(base instanceof CosStream)) {
                            throw new PDFCosParseException("Bad stream array");
                        }

                        cachedBstream = ((CosStream)base).getStreamDecoded();
                        content.add(cachedBstream);
                        if (i != carray.size() - 1) {
                            cachedBstream.seek(cachedBstream.length() - 1L);
                            int lastByte = cachedBstream.read();
                            if (lastByte != 48 && lastByte != 10) {
                                content.add(rollbackObj.getDocument().getStreamManager().getInputByteStream(nlBytes));
                            }
                        }
                    }

                    InputByteStream[] inputStreams = new InputByteStream[content.size()];

                    for(int i = 0; i < content.size(); ++i) {
                        inputStreams[i] = (InputByteStream)content.get(i);
                    }

                    cachedBstream = rollbackObj.getDocument().getStreamManager().getInputByteStream(inputStreams);
                }

                // Lengths are compared before any byte is read, so streams of different sizes fail
                // at once.
                long iLength = iis == null ? 0L : iis.length();
                long cLength = cachedBstream == null ? 0L : cachedBstream.length();
                if (iLength != cLength) {
                    return this.markInvalid();
                } else if (iLength == 0L) {
                    return true;
                } else {
                    for(int byteCnt = 0; byteCnt < iLength; ++byteCnt) {
                        int b1 = iis.read();
                        int b2 = cachedBstream.read();
                        if (b1 != b2) {
                            return this.markInvalid();
                        }
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Compares a changed form field with its rollback field; a field is compared only when it or
     * one of its ancestors is added or modified, otherwise it passes. The inherited FT must be a
     * name, and a signature field's value is sanitized first. Outside NoMDP, flags, defaults and
     * MK entries are checked, and a value change depends on the permission flags; T and SV are
     * compared in every mode.
     */
    private boolean compareFormFields(CosDictionary instanceField, CosDictionary rollbackField, boolean isAP) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        boolean modified = false;

        for(CosDictionary field = instanceField; field != null; field = DocModUtils.safeGetDict(field, ASName.k_Parent)) {
            if (this.modList.isAddedOrModified(field.getObjNum())) {
                modified = true;
                break;
            }
        }

        if (!modified) {
            return true;
        } else {
            CosObject currObjFT = DocModUtils.getInheritedValue(instanceField, ASName.k_FT);
            if (!(currObjFT instanceof CosName)) {
                return this.markInvalid();
            } else {
                ASName currFT = ((CosName)currObjFT).nameValue();
                if (currFT == ASName.k_Sig) {
                    this.sanitizeSignature(instanceField.get(ASName.k_V));
                }

                CosObject objFFCurr = DocModUtils.getInheritedValue(instanceField, ASName.k_Ff);
                int fFCurr = 0;
                if (objFFCurr instanceof CosNumeric) {
                    fFCurr = ((CosNumeric)objFFCurr).intValue();
                }

                CosObject objFFOrig = DocModUtils.getInheritedValue(rollbackField, ASName.k_Ff);
                int fFOrig = 0;
                if (objFFOrig instanceof CosNumeric) {
                    fFOrig = ((CosNumeric)objFFOrig).intValue();
                }

                if (this.analysisMode != DocModAnalysisMode.NoMDP) {
                    // Ff is compared with only its lowest bit cleared. Example: 3 and 2 both
                    // become 2 and count as equal.
                    int mask = -2;
                    fFCurr &= mask;
                    fFOrig &= mask;
                    if (fFCurr != fFOrig) {
                        return this.markInvalid();
                    }

                    CosObject objFCurr = DocModUtils.getInheritedValue(instanceField, ASName.k_F);
                    int fCurr = 0;
                    if (objFCurr instanceof CosNumeric) {
                        fCurr = ((CosNumeric)objFCurr).intValue();
                    }

                    CosObject objFOrig = DocModUtils.getInheritedValue(rollbackField, ASName.k_F);
                    int fOrig = 0;
                    if (objFOrig instanceof CosNumeric) {
                        fOrig = ((CosNumeric)objFOrig).intValue();
                    }

                    // F is compared with the bits of value 64 and 128 cleared. Example: 68 and 4
                    // both become 4 and count as equal.
                    mask = -193;
                    fCurr &= mask;
                    fOrig &= mask;
                    if (fCurr != fOrig) {
                        return this.markInvalid();
                    }

                    if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_DV), DocModUtils.getInheritedValue(rollbackField, ASName.k_DV), null, false)) {
                        return this.markInvalid();
                    }

                    // With enableYT, A, Opt, Q, TU, Border, MaxLen and DS must also match; TU and
                    // Border are read on the field itself, the rest with inheritance.
                    if (this.enableYT) {
                        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_A), DocModUtils.getInheritedValue(rollbackField, ASName.k_A), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_Opt), DocModUtils.getInheritedValue(rollbackField, ASName.k_Opt), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_Q), DocModUtils.getInheritedValue(rollbackField, ASName.k_Q), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(instanceField.get(ASName.k_TU), rollbackField.get(ASName.k_TU), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(instanceField.get(ASName.k_Border), rollbackField.get(ASName.k_Border), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_MaxLen), DocModUtils.getInheritedValue(rollbackField, ASName.k_MaxLen), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_DS), DocModUtils.getInheritedValue(rollbackField, ASName.k_DS), null, false)) {
                            return this.markInvalid();
                        }
                    }

                    // rich text fields keep their value in RV
                    CosObject objV;
                    // Each side picks RV or V using its own flags, so a field that changed its
                    // rich-text bit compares RV against V.
                    if ((fFCurr & PDFFieldText.kRichText) != 0) {
                        objV = instanceField.get(ASName.k_RV);
                    } else {
                        objV = instanceField.get(ASName.k_V);
                    }

                    CosObject origV;
                    if ((fFOrig & PDFFieldText.kRichText) != 0) {
                        origV = rollbackField.get(ASName.k_RV);
                    } else {
                        origV = rollbackField.get(ASName.k_V);
                    }

                    boolean equal = this.compareObjects(objV, origV, null, false);
                    // Unequal button values still count as equal when both are off, according to
                    // DocModUtils.buttonOff.
                    if (currFT == ASName.k_Btn && !equal) {
                        equal = DocModUtils.buttonOff(objV) && DocModUtils.buttonOff(origV);
                    }

                    // A changed value needs allowsSigChanges for a signature field and
                    // allowsOtherChanges for any other field; an unchanged value always continues.
                    // Example: a text field whose V went from "a" to "b" fails under MDPAllowNone
                    // and continues under MDPAllowDefault.
                    if ((currFT != ASName.k_Sig || this.allowsSigChanges) && (currFT == ASName.k_Sig || this.allowsOtherChanges) || equal) {
                        CosDictionary rollbackMK = DocModUtils.safeGetDict(rollbackField, ASName.k_MK);
                        CosDictionary instanceMK = DocModUtils.safeGetDict(instanceField, ASName.k_MK);
                        CosObject instanceBC = null;
                        CosObject instanceBG = null;
                        CosObject instanceR = null;
                        CosObject instanceCA = null;
                        if (instanceMK != null) {
                            instanceBC = instanceMK.get(ASName.k_BC);
                            instanceBG = instanceMK.get(ASName.k_BG);
                            instanceR = instanceMK.get(ASName.k_R);
                            instanceCA = instanceMK.get(ASName.k_CA);
                        }

                        CosObject rollbackBC = null;
                        CosObject rollbackBG = null;
                        CosObject rollbackR = null;
                        CosObject rollbackCA = null;
                        if (rollbackMK != null) {
                            rollbackBC = rollbackMK.get(ASName.k_BC);
                            rollbackBG = rollbackMK.get(ASName.k_BG);
                            rollbackR = rollbackMK.get(ASName.k_R);
                            rollbackCA = rollbackMK.get(ASName.k_CA);
                        }

                        // BC is compared only when the rollback has one; BG is compared only
                        // without enableYT, and R and CA only with it.
                        if (rollbackBC != null && !this.compareObjects(instanceBC, rollbackBC, null, false)) {
                            return this.markInvalid();
                        } else if (!this.enableYT && !this.compareObjects(instanceBG, rollbackBG, null, false)) {
                            return this.markInvalid();
                        } else if (this.enableYT && !this.compareObjects(instanceR, rollbackR, null, false)) {
                            return this.markInvalid();
                        } else if (this.enableYT && !this.compareObjects(instanceCA, rollbackCA, null, false)) {
                            return this.markInvalid();
                        }
                    } else {
                        return this.markInvalid();
                    }
                }

                if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_T), DocModUtils.getInheritedValue(rollbackField, ASName.k_T), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(DocModUtils.getInheritedValue(instanceField, ASName.k_SV), DocModUtils.getInheritedValue(rollbackField, ASName.k_SV), null, false)) {
                    return this.markInvalid();
                } else {
                    // In NoMDP the common annotation checks are skipped once T and SV match.
                    return this.analysisMode == DocModAnalysisMode.NoMDP || this.compareAnnotCommon(instanceField, rollbackField, isAP);
                }
            }
        }
    }

    /**
     * Unmodified annotations pass. Otherwise the subtypes must match, popups pass, and an
     * annotation whose Rect is missing on either side passes. Contents, Stamp and Movie F and
     * Poster entries, and the listed keys (A with inheritance) must match before the common checks
     * run.
     */
    private boolean compareAnnotations(CosDictionary instanceAnnot, CosDictionary rollbackAnnot, boolean isAP) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (!this.modList.isAddedOrModified(instanceAnnot.getObjNum())) {
            return true;
        } else {
            ASName currName = DocModUtils.safeGetName(instanceAnnot, ASName.k_Subtype);
            ASName oldName = DocModUtils.safeGetName(rollbackAnnot, ASName.k_Subtype);
            if (currName != oldName) {
                return this.markInvalid();
            } else if (currName == ASName.k_Popup) {
                return true;
            } else if (instanceAnnot.get(ASName.k_Rect) != null && rollbackAnnot.get(ASName.k_Rect) != null) {
                ASString currContents = DocModUtils.safeGetString(instanceAnnot, ASName.k_Contents);
                ASString oldContents = DocModUtils.safeGetString(rollbackAnnot, ASName.k_Contents);
                if (currContents != null && oldContents != null) {
                    if (!this.compareObjects(instanceAnnot.get(ASName.k_Contents), rollbackAnnot.get(ASName.k_Contents), null, false)) {
                        return this.markInvalid();
                    }
                } else if (currContents != null || oldContents != null) {
                    byte[] contents = null;
                    if (currContents != null) {
                        contents = currContents.getBytes();
                    } else {
                        contents = oldContents.getBytes();
                    }

                    // only an empty string or "()" counts as no contents
                    if (contents.length != 0 && (contents.length != 2 || contents[0] != 40 || contents[1] != 41)) {
                        return this.markInvalid();
                    }
                }

                // For stamps, AP must exist on both sides or on neither, and its F and Poster
                // entries must match.
                if (currName == ASName.k_Stamp) {
                    CosDictionary currDictAP = DocModUtils.safeGetDict(instanceAnnot, ASName.k_AP);
                    CosDictionary oldDictAP = DocModUtils.safeGetDict(rollbackAnnot, ASName.k_AP);
                    if (currDictAP != null || oldDictAP != null) {
                        if (currDictAP == null || oldDictAP == null) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(currDictAP.get(ASName.k_F), oldDictAP.get(ASName.k_F), null, false)) {
                            return this.markInvalid();
                        }

                        if (!this.compareObjects(currDictAP.get(ASName.k_Poster), oldDictAP.get(ASName.k_Poster), null, false)) {
                            return this.markInvalid();
                        }
                    }
                }

                // Movie annotations must carry a Movie dictionary on both sides with matching F
                // and Poster.
                if (currName == ASName.k_Movie) {
                    CosDictionary currDictMovie = DocModUtils.safeGetDict(instanceAnnot, ASName.k_Movie);
                    CosDictionary oldDictMovie = DocModUtils.safeGetDict(rollbackAnnot, ASName.k_Movie);
                    if (currDictMovie == null || oldDictMovie == null) {
                        return this.markInvalid();
                    }

                    if (!this.compareObjects(currDictMovie.get(ASName.k_F), oldDictMovie.get(ASName.k_F), null, false)) {
                        return this.markInvalid();
                    }

                    if (!this.compareObjects(currDictMovie.get(ASName.k_Poster), oldDictMovie.get(ASName.k_Poster), null, false)) {
                        return this.markInvalid();
                    }
                }

                if (!this.compareObjects(instanceAnnot.get(ASName.k_F), rollbackAnnot.get(ASName.k_F), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_FS), rollbackAnnot.get(ASName.k_FS), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_T), rollbackAnnot.get(ASName.k_T), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_Dest), rollbackAnnot.get(ASName.k_Dest), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_InkList), rollbackAnnot.get(ASName.k_InkList), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_Name), rollbackAnnot.get(ASName.k_Name), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_QuadPoints), rollbackAnnot.get(ASName.k_QuadPoints), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(instanceAnnot.get(ASName.k_Sound), rollbackAnnot.get(ASName.k_Sound), null, false)) {
                    return this.markInvalid();
                } else if (!this.compareObjects(DocModUtils.getInheritedValue(instanceAnnot, ASName.k_A), DocModUtils.getInheritedValue(rollbackAnnot, ASName.k_A), null, false)) {
                    return this.markInvalid();
                } else {
                    return !this.compareAnnotCommon(instanceAnnot, rollbackAnnot, isAP) ? this.markInvalid() : true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Checks shared by widgets and other annotations: inherited AA must match, and BS must exist
     * on both sides or on neither. A missing width counts as 1.0 and a missing style as the name
     * S, so an absent W equals an explicit 1.
     */
    private boolean compareAnnotCommon(CosDictionary instanceDict, CosDictionary rollbackDict, boolean isAP) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (!this.compareObjects(DocModUtils.getInheritedValue(instanceDict, ASName.k_AA), DocModUtils.getInheritedValue(rollbackDict, ASName.k_AA), null, false)) {
            return this.markInvalid();
        } else {
            CosDictionary currBs = DocModUtils.safeGetDict(instanceDict, ASName.k_BS);
            CosDictionary oldBs = DocModUtils.safeGetDict(rollbackDict, ASName.k_BS);
            if (currBs != null || oldBs != null) {
                if (currBs == null || oldBs == null) {
                    return this.markInvalid();
                }

                CosObject objW = null;
                double currW = 1.0;
                objW = currBs.get(ASName.k_W);
                if (objW instanceof CosNumeric) {
                    currW = ((CosNumeric)objW).doubleValue();
                }

                objW = oldBs.get(ASName.k_W);
                double oldW = 1.0;
                if (objW instanceof CosNumeric) {
                    oldW = ((CosNumeric)objW).doubleValue();
                }

                if (currW != oldW) {
                    return this.markInvalid();
                }

                CosObject objS = null;
                objS = currBs.get(ASName.k_S);
                ASName currS;
                if (objS instanceof CosName) {
                    currS = ((CosName)objS).nameValue();
                } else {
                    currS = ASName.k_S;
                }

                objS = oldBs.get(ASName.k_S);
                ASName oldS;
                if (objS instanceof CosName) {
                    oldS = ((CosName)objS).nameValue();
                } else {
                    oldS = ASName.k_S;
                }

                if (currS != oldS) {
                    return this.markInvalid();
                }
            }

            // Rect is checked only when isAP is set: both arrays need exactly four numbers, and
            // each coordinate may move by at most 2.33 with enableYT or 233.0 without. Example: a
            // shift from 100 to 103 fails with enableYT and passes without it.
            if (isAP) {
                CosArray currRect = DocModUtils.safeGetArray(instanceDict, ASName.k_Rect);
                CosArray oldRect = DocModUtils.safeGetArray(rollbackDict, ASName.k_Rect);
                if (currRect != null || oldRect != null) {
                    if (currRect == null || oldRect == null) {
                        return this.markInvalid();
                    }

                    if (currRect.size() != 4 || oldRect.size() != 4) {
                        return this.markInvalid();
                    }

                    for(int i = 0; i < 4; ++i) {
                        CosObject objRect = null;
                        objRect = currRect.get(i);
                        double currRS;
                        if (objRect instanceof CosNumeric) {
                            currRS = ((CosNumeric)objRect).doubleValue();
                        } else {
                            return this.markInvalid();
                        }

                        objRect = oldRect.get(i);
                        double oldRS;
                        if (objRect instanceof CosNumeric) {
                            oldRS = ((CosNumeric)objRect).doubleValue();
                        } else {
                            return this.markInvalid();
                        }

                        double cdelta = this.enableYT ? 2.33 : 233.0;
                        if (Math.abs(currRS - oldRS) > cdelta) {
                            return this.markInvalid();
                        }
                    }
                }
            }

            return true;
        }
    }

    // With process set only the listed keys are compared, otherwise the listed keys are skipped
    private boolean compareObjects(CosObject instanceObj, CosObject rollbackObj, ArrayList keys, boolean process) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // Both null counts as equal, and two objects must be of exactly the same class. The pair
        // is recorded in the matcher before its content is compared.
        if (instanceObj == null && rollbackObj == null) {
            return true;
        } else if (instanceObj != null && rollbackObj != null) {
            if (instanceObj.getClass() != rollbackObj.getClass()) {
                return this.markInvalid();
            } else {
                this.matcher.registerMatchedObjIDs(instanceObj, rollbackObj);
                boolean instanceObjDirect = instanceObj.getObjNum() == 0;
                boolean rollbackObjDirect = instanceObj.getObjNum() == 0;
                if (instanceObjDirect != rollbackObjDirect) {
                    return this.markInvalid();
                } else if (instanceObj instanceof CosScalar) {
                    return DocModUtils.compareScalars(instanceObj, rollbackObj) ? true : this.markInvalid();
                } else if (instanceObj instanceof CosArray) {
                    int instArrayLength = ((CosArray)instanceObj).size();
                    int rollbackArrayLength = ((CosArray)rollbackObj).size();
                    if (rollbackArrayLength != instArrayLength) {
                        return this.markInvalid();
                    } else {
                        for(int i = 0; i < instArrayLength; ++i) {
                            CosObject iObj = ((CosArray)instanceObj).get(i);
                            CosObject rObj = ((CosArray)rollbackObj).get(i);
                            // Direct array members are compared recursively; indirect members must
                            // have the same number and generation, and any content change is left
                            // to the matcher through registerUnmatchedIfModified.
                            if (iObj.getObjNum() == 0 || rObj.getObjNum() == 0) {
                                if (!this.compareObjects(iObj, rObj, null, false)) {
                                    return this.markInvalid();
                                }
                            } else {
                                if (iObj.getObjNum() != rObj.getObjNum() || iObj.getObjGen() != rObj.getObjGen()) {
                                    return this.markInvalid();
                                }

                                this.matcher.registerUnmatchedIfModified(iObj, rObj);
                            }
                        }

                        return true;
                    }
                } else if (!(instanceObj instanceof CosDictionary)) {
                    return this.markInvalid();
                } else {
                    // Streams must have the same encoded length, then the key list is replaced so
                    // only the filter and decode-parameter keys are compared; the stream data is
                    // not compared byte by byte here.
                    if (instanceObj instanceof CosStream) {
                        try {
                            if (((CosStream)instanceObj).getStreamEncoded().length() != ((CosStream)rollbackObj).getStreamEncoded().length()) {
                                return this.markInvalid();
                            }
                        } catch (IOException e) {
                            throw new PDFIOException(e);
                        }

                        keys = new ArrayList();
                        keys.add(ASName.k_Filter);
                        keys.add(ASName.k_FFilter);
                        keys.add(ASName.k_DecodeParms);
                        keys.add(ASName.k_FDecodeParms);
                        process = true;
                    }

                    Iterator kIter = ((CosDictionary)instanceObj).keyIterator();

                    while(kIter.hasNext()) {
                        ASName key = (ASName)kIter.next();
                        // A key is skipped when process is set and the key is not listed, or when
                        // process is clear and the key is listed.
                        if (process ? keys == null || !keys.contains(key) : keys != null && keys.contains(key)) {
                            continue;
                        }

                        CosObject iObj = ((CosDictionary)instanceObj).get(key);
                        CosObject rObj = ((CosDictionary)rollbackObj).get(key);
                        if (rObj == null) {
                            return this.markInvalid();
                        }

                        // Indirect values are compared by object ID only; a different ID fails,
                        // and content changes go to the matcher.
                        if (iObj.getObjNum() != 0 && rObj.getObjNum() != 0) {
                            if (iObj.getObjNum() == rObj.getObjNum() && iObj.getObjGen() == rObj.getObjGen()) {
                                this.matcher.registerUnmatchedIfModified(iObj, rObj);
                                continue;
                            }

                            return this.markInvalid();
                        }

                        if (!this.compareObjects(iObj, rObj, null, false)) {
                            return this.markInvalid();
                        }
                    }

                    // The pass over rollback keys runs when a key list is given or the sizes
                    // differ, and catches keys present only in the rollback.
                    if (keys != null && !keys.isEmpty() || !process && ((CosDictionary)instanceObj).size() != ((CosDictionary)rollbackObj).size()) {
                        kIter = ((CosDictionary)rollbackObj).keyIterator();

                        while(kIter.hasNext()) {
                            ASName key = (ASName)kIter.next();
                            if (process ? keys == null || !keys.contains(key) : keys != null && keys.contains(key)) {
                                continue;
                            }

                            CosObject iObj = ((CosDictionary)instanceObj).get(key);
                            if (iObj == null) {
                                return this.markInvalid();
                            }

                            CosObject rObj = ((CosDictionary)rollbackObj).get(key);
                            if (iObj.getObjNum() != 0 && rObj.getObjNum() != 0) {
                                if (iObj.getObjNum() == rObj.getObjNum() && iObj.getObjGen() == rObj.getObjGen()) {
                                    this.matcher.registerUnmatchedIfModified(iObj, rObj);
                                    continue;
                                }

                                return this.markInvalid();
                            }

                            if (!this.compareObjects(iObj, rObj, null, false)) {
                                return this.markInvalid();
                            }
                        }
                    }

                    return true;
                }
            }
        } else {
            // When only one side exists, an empty array passes. A dictionary passes when process
            // is clear and every key is listed, or when process is set and no listed key is
            // present. Example: keys {AA, OpenAction} with process set fail if the lone dictionary
            // has AA. Any other object fails.
            CosObject someObj = instanceObj == null ? rollbackObj : instanceObj;
            if (someObj instanceof CosArray) {
                return ((CosArray)someObj).size() == 0 ? true : this.markInvalid();
            } else if (!(someObj instanceof CosDictionary)) {
                return this.markInvalid();
            } else {
                Iterator kIter = ((CosDictionary)someObj).keyIterator();

                while(kIter.hasNext()) {
                    ASName key = (ASName)kIter.next();
                    if (keys == null || !keys.contains(key)) {
                        if (process) {
                            continue;
                        }

                        return this.markInvalid();
                    }

                    if (process) {
                        return this.markInvalid();
                    }
                }

                return true;
            }
        }
    }

    /**
     * Non-dictionaries, such as a missing V, are ignored. For a dictionary the flags are cleared
     * on it and on the rollback object with the same number, when that is also a dictionary.
     */
    private void sanitizeSignature(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (obj instanceof CosDictionary) {
            this.clearSigEncryption((CosDictionary)obj);
            int objNum = obj.getObjNum();
            CosObject rObj = this.rollbackDoc.getIndirectObjectByNumber(objNum);
            if (!(rObj instanceof CosDictionary)) {
                return;
            }

            this.clearSigEncryption((CosDictionary)rObj);
        }
    }

    /**
     * Works on a dictionary whose Type is absent, not a name, or Sig. It marks its Contents
     * string, and each DigestValue string in its Reference dictionaries, as not encrypted; without
     * a string Contents nothing is changed.
     */
    private void clearSigEncryption(CosDictionary sigDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosObject sigType = sigDict.get(ASName.k_Type);
        if (sigType instanceof CosName && ((CosName)sigType).nameValue() != ASName.k_Sig) {
            return;
        }

        CosObject base = sigDict.get(ASName.k_Contents);
        if (!(base instanceof CosString)) {
            return;
        }

        ((CosString)base).setIsEncrypted(false);
        CosArray sigRefs = DocModUtils.safeGetArray(sigDict, ASName.k_Reference);
        if (sigRefs == null) {
            return;
        }

        Iterator refIter = sigRefs.iterator();

        while(refIter.hasNext()) {
            CosObject sigRef = (CosObject)refIter.next();
            if (sigRef instanceof CosDictionary) {
                CosObject digestValue = ((CosDictionary)sigRef).get(ASName.k_DigestValue);
                if (digestValue instanceof CosString) {
                    ((CosString)digestValue).setIsEncrypted(false);
                }
            }
        }

    }

    /**
     * Sets the shared flag and returns false so callers can write return markInvalid(); the flag
     * stays set even when a caller tolerates the false.
     */
    private boolean markInvalid() {
        this.invalidated = true;
        return false;
    }

    /**
     * True only for a non-empty outline dictionary whose Count is present and equals 0; a missing
     * Count gives false.
     */
    private boolean isZeroCountOutline(CosContainer outlinesObj) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDictionary outlinesDict = (CosDictionary)outlinesObj;
        return !outlinesDict.isEmpty() && outlinesDict.containsKey(ASName.k_Count) && DocModUtils.safeGetInt(outlinesDict, ASName.k_Count) == 0;
    }
}
