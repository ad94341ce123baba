/*
 * Wraps the document's catalog dictionary with typed accessors for its entries. Getters read the
 * raw entry by key and pass it to the target type's getInstance factory. Setters write the wrapper
 * back under the same key through setDictionaryValue. The procure methods treat a null getter
 * result as absent: they create a new instance for the owning document and store it, so later
 * getters see that stored entry. Layout, mode, output-intent and thread entries are stored as
 * names or raw arrays, and their setters remove the key when given null.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFDocumentSecurityStore;
import com.adobe.pdfjt.pdf.digsig.PDFLegalAttestation;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;
import com.adobe.pdfjt.pdf.interactive.readerrequirements.PDFReaderRequirementsArray;
import com.adobe.pdfjt.pdf.interactive.requirement.PDFRequirementsArray;
import com.adobe.pdfjt.pdf.interchange.documentparts.PDFDPartRoot;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.interchange.structure.PDFMarkInfo;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.page.PDFPageLabels;
import com.adobe.pdfjt.pdf.page.PDFPageLayout;
import com.adobe.pdfjt.pdf.page.PDFPageMode;
import com.adobe.pdfjt.pdf.page.PDFPagePiece;
import com.adobe.pdfjt.pdf.page.PDFPageTree;

public class PDFCatalog extends PDFCosDictionary {
    /**
     * Catalog keys that have no ASName constant here; k_OutputIntentList holds the key
     * OutputIntents, which getOutputIntents and setOutputIntents use.
     */
    public static final ASName k_DSS = ASName.create("DSS");
    public static final ASName k_Collection = ASName.create("Collection");
    public static final ASName k_Extensions = ASName.create("Extensions");
    public static final ASName k_OutputIntentList = ASName.create("OutputIntents");

    /**
     * Package-private factory: returns the wrapper already cached for this COS object, or else
     * constructs one. A null object, as judged by checkNullCosObject, throws
     * PDFInvalidParameterException instead of returning null, so callers always get a catalog or
     * an exception.
     */
    static PDFCatalog addToCache(CosObject cosObject) throws PDFInvalidParameterException, PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            throw new PDFInvalidParameterException("Required instance unable to be constructed.");
        }
        PDFCatalog catalog = PDFCosObject.getCachedInstance(cosObject, PDFCatalog.class);
        return catalog == null ? new PDFCatalog(cosObject) : catalog;
    }

    /**
     * Private, so addToCache is the only way to obtain a catalog.
     */
    private PDFCatalog(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    public PDFInteractiveForm getInteractiveForm() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFInteractiveForm.getInstance(getDictionaryCosObjectValue(ASName.k_AcroForm));
    }

    /**
     * Get-or-create: if AcroForm already yields a form, that form is returned unchanged. Otherwise
     * a new form is built for this catalog's document and stored under AcroForm before returning,
     * so a second call finds and returns the stored form instead of creating another.
     */
    public PDFInteractiveForm procureInteractiveForm() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFInteractiveForm interactiveForm = getInteractiveForm();
        if (interactiveForm == null) {
            interactiveForm = PDFInteractiveForm.newInstance(getPDFDocument(), null);
            setInteractiveForm(interactiveForm);
        }
        return interactiveForm;
    }

    public void setInteractiveForm(PDFInteractiveForm form) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_AcroForm, form);
    }

    public PDFPageTree getPages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFPageTree.getInstance(getDictionaryCosObjectValue(ASName.k_Pages));
    }

    /**
     * Stricter than getPages: it returns only a non-empty tree. An empty tree throws
     * PDFInvalidParameterException inside the try so that the catch wraps it exactly like a
     * failure raised by requireInstance. Either case reaches the caller as
     * PDFInvalidDocumentException with the cause attached.
     */
    public PDFPageTree requirePages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        try {
            PDFPageTree tree = PDFPageTree.requireInstance(getDictionaryCosObjectValue(ASName.k_Pages));
            if (!tree.isEmpty()) {
                return tree;
            }
            throw new PDFInvalidParameterException("Required instance");
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException("Could not get page tree", e);
        }
    }

    @Override
    public PDFMetadata getMetadata() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFMetadata.getInstance(getDictionaryCosObjectValue(ASName.k_Metadata));
    }

    @Override
    public void setMetadata(PDFMetadata metadata) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Metadata, metadata);
    }

    /**
     * Reads Collection through getDictionaryDictionaryValue rather than the general COS lookup
     * most getters use; OCProperties, DSS and StructTreeRoot are read the same way.
     */
    public PDFPortableCollection getCollection() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFPortableCollection.getInstance(getDictionaryDictionaryValue(k_Collection));
    }

    public void setCollection(PDFPortableCollection collection) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(k_Collection, collection);
    }

    public PDFNameDictionary getNameDictionary() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFNameDictionary.getInstance(getDictionaryCosObjectValue(ASName.k_Names));
    }

    public void setNameDictionary(PDFNameDictionary dictionary) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        setDictionaryValue(ASName.k_Names, dictionary);
    }

    /**
     * Same get-or-create pattern as procureInteractiveForm, applied to the Names entry.
     */
    public PDFNameDictionary procureNameDictionary() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFNameDictionary nameDictionary = getNameDictionary();
        if (nameDictionary == null) {
            nameDictionary = PDFNameDictionary.newInstance(getPDFDocument());
            setNameDictionary(nameDictionary);
        }
        return nameDictionary;
    }

    public PDFPageLabels getPageLabels() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFPageLabels.getInstance(getDictionaryCosObjectValue(ASName.k_PageLabels));
    }

    public void setPageLabels(PDFPageLabels labels) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_PageLabels, labels);
    }

    /**
     * Get-or-create for PageLabels: an existing entry is reused, otherwise a new one is created
     * and stored before returning.
     */
    public PDFPageLabels procurePageLabels() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFPageLabels pageLabels = getPageLabels();
        if (pageLabels == null) {
            pageLabels = PDFPageLabels.newInstance(getPDFDocument());
            setPageLabels(pageLabels);
        }
        return pageLabels;
    }

    public PDFBookmarkRoot getBookmarkRoot() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFBookmarkRoot.getInstance(getDictionaryCosObjectValue(ASName.k_Outlines));
    }

    public void setBookmarkRoot(PDFBookmarkRoot root) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Outlines, root);
    }

    public PDFPermissions getPermissions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFPermissions.getInstance(getDictionaryCosObjectValue(ASName.k_Perms));
    }

    public void setPermissions(PDFPermissions permissions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Perms, permissions);
    }

    public PDFLegalAttestation getLegalAttestation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFLegalAttestation.getInstance(getDictionaryCosObjectValue(ASName.k_Legal));
    }

    public void setLegalAttestation(PDFLegalAttestation attestation) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Legal, attestation);
    }

    /**
     * Delegates to setLegalAttestation with null, so the result for the Legal entry is whatever
     * setDictionaryValue does with a null value.
     */
    public void removeLegalAttestation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setLegalAttestation(null);
    }

    public PDFAdditionalActionsDocument getAdditionalActions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFAdditionalActionsDocument.getInstance(getDictionaryCosObjectValue(ASName.k_AA));
    }

    /**
     * Differs from the other procure methods: the lookup goes through getInheritableValue with
     * Parent as the link key, whereas getAdditionalActions reads only this catalog's own AA entry.
     * The lookup runs twice, once to test for null and once to build the returned wrapper. Only
     * when both find nothing is a new instance created and stored directly on this catalog under
     * AA.
     */
    public PDFAdditionalActionsDocument procureAdditionalActions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (PDFAdditionalActionsDocument.getInstance(PDFCosUtils.getInheritableValue(ASName.k_AA, ASName.k_Parent, this)) != null) {
            return PDFAdditionalActionsDocument.getInstance(PDFCosUtils.getInheritableValue(ASName.k_AA, ASName.k_Parent, this));
        }
        PDFAdditionalActionsDocument additionalActions = PDFAdditionalActionsDocument.newInstance(getPDFDocument());
        setAdditionalActions(additionalActions);
        return additionalActions;
    }

    public void setAdditionalActions(PDFAdditionalActionsDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_AA, document);
    }

    public PDFViewerPreferences getViewerPreferences() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFViewerPreferences.getInstance(getDictionaryCosObjectValue(ASName.k_ViewerPreferences));
    }

    public void setViewerPreferences(PDFViewerPreferences preferences) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_ViewerPreferences, preferences);
    }

    /**
     * Get-or-create for ViewerPreferences, following the same steps as procureInteractiveForm.
     */
    public PDFViewerPreferences procureViewerPreferences() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFViewerPreferences viewerPreferences = getViewerPreferences();
        if (viewerPreferences == null) {
            viewerPreferences = PDFViewerPreferences.newInstance(getPDFDocument());
            setViewerPreferences(viewerPreferences);
        }
        return viewerPreferences;
    }

    /**
     * The layout is stored as a PDF name taken from layout.getName(), not as an object. Passing
     * null deletes the PageLayout key instead of writing a null name.
     */
    public void setPageLayout(PDFPageLayout layout) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (layout == null) {
            removeValue(ASName.k_PageLayout);
        } else {
            setDictionaryNameValue(ASName.k_PageLayout, layout.getName());
        }
    }

    /**
     * A missing PageLayout key yields SinglePage, so after setPageLayout(null) this still returns
     * SinglePage. It therefore cannot tell an explicit SinglePage from an absent entry. A present
     * name is mapped by PDFPageLayout.getInstance.
     */
    public PDFPageLayout getPageLayout() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (!dictionaryContains(ASName.k_PageLayout)) {
            return PDFPageLayout.SinglePage;
        }
        return PDFPageLayout.getInstance(getDictionaryNameValue(ASName.k_PageLayout));
    }

    /**
     * The mode is stored as a PDF name; null removes the PageMode key.
     */
    public void setPageMode(PDFPageMode mode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (mode == null) {
            removeValue(ASName.k_PageMode);
        } else {
            setDictionaryNameValue(ASName.k_PageMode, mode.getName());
        }
    }

    /**
     * A missing PageMode key defaults to PagesOnly, so setPageMode(null) followed by this getter
     * returns PagesOnly, not null.
     */
    public PDFPageMode getPageMode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (!dictionaryContains(ASName.k_PageMode)) {
            return PDFPageMode.PagesOnly;
        }
        return PDFPageMode.getInstance(getDictionaryNameValue(ASName.k_PageMode));
    }

    public void setOpenAction(PDFOpenAction action) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_OpenAction, action);
    }

    /**
     * Reads the raw entry straight from the COS dictionary instead of going through
     * getDictionaryCosObjectValue. Whatever COS type is stored under OpenAction (the PDF format
     * allows a destination array or an action dictionary) is handed to PDFOpenAction.getInstance.
     */
    public PDFOpenAction getOpenAction() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        return PDFOpenAction.getInstance(getCosDictionary().get(ASName.k_OpenAction));
    }

    public void setLang(String lang) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        setDictionaryStringValue(ASName.k_Lang, lang);
    }

    /**
     * Decodes Lang as a PDF text string, whereas setLang writes it with setDictionaryStringValue.
     */
    public String getLang() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        return getDictionaryTextStringValue(ASName.k_Lang);
    }

    /**
     * Stores the list's underlying COS array rather than the wrapper; null removes OutputIntents.
     */
    public void setOutputIntents(PDFOutputIntentsList list) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (list == null) {
            removeValue(k_OutputIntentList);
        } else {
            setDictionaryArrayValue(k_OutputIntentList, list.getCosArray());
        }
    }

    /**
     * A missing or non-array entry comes back from getDictionaryArrayValue as null, and that null
     * is returned before PDFOutputIntentsList.getInstance is reached.
     */
    public PDFOutputIntentsList getOutputIntents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosArray dictionaryArrayValue = getDictionaryArrayValue(k_OutputIntentList);
        if (dictionaryArrayValue == null) {
            return null;
        }
        return PDFOutputIntentsList.getInstance(dictionaryArrayValue);
    }

    public PDFPagePiece getPieceInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFPagePiece.getInstance(getDictionaryCosObjectValue(ASName.k_PieceInfo));
    }

    /**
     * Get-or-create for PieceInfo: an existing entry is returned, otherwise a new one is made for
     * the document and stored.
     */
    public PDFPagePiece procurePieceInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFPagePiece pieceInfo = getPieceInfo();
        if (pieceInfo == null) {
            pieceInfo = PDFPagePiece.newInstance(getPDFDocument());
            setPieceInfo(pieceInfo);
        }
        return pieceInfo;
    }

    public void setPieceInfo(PDFPagePiece piece) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_PieceInfo, piece);
    }

    /**
     * An absent key reads as false. Use hasNeedsRendering to tell an absent key from an explicit
     * false.
     */
    public boolean getNeedsRendering() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (getCosDictionary().containsKey(ASName.k_NeedsRendering)) {
            return getDictionaryBooleanValue(ASName.k_NeedsRendering);
        }
        return false;
    }

    /**
     * Always writes the key, even for false, so hasNeedsRendering returns true after any call.
     */
    public void setNeedsRendering(boolean needsRendering) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        setDictionaryBooleanValue(ASName.k_NeedsRendering, Boolean.valueOf(needsRendering));
    }

    /**
     * Checks the raw COS dictionary directly, whereas hasThreads, hasURI, hasMarkInfo and
     * hasStructureRoot go through dictionaryContains.
     */
    public boolean hasNeedsRendering() {
        if (getCosDictionary().containsKey(ASName.k_NeedsRendering)) {
            return true;
        }
        return false;
    }

    /**
     * The Extensions accessors are package-private, so only code in this package reads or writes
     * the entry.
     */
    PDFExtensions getExtensions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFExtensions.getInstance(getDictionaryCosObjectValue(k_Extensions));
    }

    void setExtensions(PDFExtensions extensions) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        setDictionaryValue(k_Extensions, extensions);
    }

    boolean hasExtensions() {
        if (getCosDictionary().containsKey(k_Extensions)) {
            return true;
        }
        return false;
    }

    public PDFCatalogThreads getThreads() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFCatalogThreads.getInstance(getDictionaryCosObjectValue(ASName.k_Threads));
    }

    /**
     * Like setOutputIntents, stores the list's underlying COS array; null removes the Threads key.
     */
    public void setThreads(PDFCatalogThreads threads) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (threads == null) {
            removeValue(ASName.k_Threads);
        } else {
            setDictionaryArrayValue(ASName.k_Threads, threads.getCosArray());
        }
    }

    /**
     * True whenever the key is present, regardless of whether getThreads can wrap its value.
     */
    public boolean hasThreads() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Threads);
    }

    public PDFCatalogURI getURI() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFCatalogURI.getInstance(getDictionaryCosObjectValue(ASName.k_URI));
    }

    public void setURI(PDFCatalogURI uri) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_URI, uri);
    }

    public boolean hasURI() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_URI);
    }

    public PDFMarkInfo getMarkInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFMarkInfo.getInstance(getDictionaryCosObjectValue(ASName.k_MarkInfo));
    }

    public void setMarkInfo(PDFMarkInfo info) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_MarkInfo, info);
    }

    public boolean hasMarkInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_MarkInfo);
    }

    /**
     * Uses the dictionary-typed lookup, like getCollection; setOCProperties writes the wrapper
     * through setDictionaryValue.
     */
    public PDFOCProperties getOCProperties() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFOCProperties.getInstance(getDictionaryDictionaryValue(ASName.k_OCProperties));
    }

    public PDFDocumentSecurityStore getDSSDictionary() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFDocumentSecurityStore.getInstance(getDictionaryDictionaryValue(k_DSS));
    }

    public void setDSSDictionary(PDFDocumentSecurityStore store) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(k_DSS, store);
    }

    public PDFStructureRoot getStructureRoot() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFStructureRoot.getInstance(getDictionaryDictionaryValue(ASName.k_StructTreeRoot));
    }

    public void setStructureRoot(PDFStructureRoot root) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_StructTreeRoot, root);
    }

    public boolean hasStructureRoot() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_StructTreeRoot);
    }

    public void setOCProperties(PDFOCProperties properties) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_OCProperties, properties);
    }

    /**
     * Read as a COS array through getDictionaryArrayValue but written with setDictionaryValue,
     * unlike setOutputIntents and setThreads, which store getCosArray directly.
     */
    public PDFRequirementsArray getRequirements() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFRequirementsArray.getInstance(getDictionaryArrayValue(ASName.k_Requirements));
    }

    public void setRequirements(PDFRequirementsArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Requirements, array);
    }

    /**
     * Same array read and wrapper write pattern as Requirements, under ReaderRequirements.
     */
    public PDFReaderRequirementsArray getReaderRequirements() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFReaderRequirementsArray.getInstance(getDictionaryArrayValue(ASName.k_ReaderRequirements));
    }

    public void setReaderRequirements(PDFReaderRequirementsArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_ReaderRequirements, array);
    }

    public PDFDPartRoot getDPartRoot() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFDPartRoot.getInstance(getDictionaryCosObjectValue(ASName.k_DPartRoot));
    }

    public void setDPartRoot(PDFDPartRoot root) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_DPartRoot, root);
    }

    /**
     * AF is read through the general COS lookup and wrapped as a file specification list.
     */
    public PDFFileSpecificationList getAssociatedFiles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFFileSpecificationList.getInstance(getDictionaryCosObjectValue(ASName.k_AF));
    }

    public void setAssociatedFiles(PDFFileSpecificationList list) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_AF, list);
    }
}
