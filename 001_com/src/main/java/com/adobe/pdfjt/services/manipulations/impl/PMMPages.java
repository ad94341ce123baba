/*
 * Copies pages, templates and their annotations, actions and resources into one target document
 * through a shared CosCloneMgr, pointing page references at the new copies. Pages are inserted by
 * appendPages or addPageFromTemplate. Each new page is built by clonePage, createPageFromTemplate
 * or createPageFromXObject, and its resources are then copied by copyResources and cloneResources.
 * propagateAnnots takes the source-to-clone page map that the append calls return, so cloned
 * annotations, destinations and actions can be redirected to the new pages. XObject caches and the
 * caches for dictionaries reached from action /D and /B entries live as long as the instance,
 * while the annotation, action and additional-action maps are supplied by the caller.
 */
package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosUtils;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImageList;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectColorMask;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImageMask;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToRemote;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionOCG;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionThread;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.interchange.PDFApplicationData;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPagePiece;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.pdf.pieceinfo.compoundtype.PDFCompoundTypeInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Clones into a single target document. The three instance caches make repeated references to the
 * same source XObject, or to the same dictionary reached through an action's /D or /B entry,
 * resolve to one clone for as long as the instance is used.
 */
public class PMMPages {
    /**
     * Target document; cloned pages, annotation dictionaries, action dictionaries and XObject
     * streams reached through this class are created in its Cos document.
     */
    private PDFDocument document;
    private CosCloneMgr cloneMgr;
    /**
     * Source XObject to its clone, filled by cloneXObject. A LinkedHashMap keeps the order in
     * which clones were registered, and getClonedXObjects hands this map itself to callers.
     */
    private Map<PDFXObject, PDFXObject> clonedXObjects;
    /**
     * Source Cos object to its clone for dictionaries cloned by cloneFileSpec; entries persist
     * across every page and action cloned by this instance.
     */
    private Map<CosObject, CosObject> clonedFileSpecs;
    /**
     * Source Cos object to its clone for dictionaries cloned by cloneFormField; shares its
     * lifetime and purpose with clonedFileSpecs.
     */
    private Map<CosObject, CosObject> clonedFormFields;

    /**
     * The capacity of 100 is only an initial size; all three caches start empty and grow as
     * objects are cloned.
     */
    public PMMPages(PDFDocument document, CosCloneMgr cloneMgr) {
        this.document = document;
        this.cloneMgr = cloneMgr;
        this.clonedXObjects = new LinkedHashMap<>(100);
        this.clonedFileSpecs = new HashMap<>(100);
        this.clonedFormFields = new HashMap<>(100);
    }

    /**
     * Inserts clones of sourcePages through afterPage.appendPage, each clone following the one
     * before it; see the three-argument appendPages.
     */
    public Map<PDFPage, PDFPage> partiallyAppendPages(PDFPage afterPage, PDFPage[] sourcePages) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.appendPages(afterPage, sourcePages, false);
    }

    /**
     * Same as partiallyAppendPages, except that each clone is attached to afterPage's parent node
     * through appendKid.
     */
    private Map<PDFPage, PDFPage> appendPages(PDFPage afterPage, PDFPage[] sourcePages) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.appendPages(afterPage, sourcePages, true);
    }

    /**
     * Clones each source page in array order and places it after afterPage, returning a
     * source-to-clone map in that same order. asSibling chooses between the parent's appendKid and
     * the page's own appendPage.
     */
    private Map<PDFPage, PDFPage> appendPages(PDFPage afterPage, PDFPage[] sourcePages, boolean asSibling) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Map<PDFPage, PDFPage> pageMap = null;
        // A null or empty array returns null rather than an empty map, so callers must check for
        // null before iterating.
        if (sourcePages != null && sourcePages.length > 0) {
            pageMap = new LinkedHashMap<>(sourcePages.length);
            // The page tree is read once. It only matters while afterPage is still null, which can
            // be true for the first page alone.
            PDFPageTree pageTree = this.document.requireCatalog().getPages();

            for (int index = 0; index < sourcePages.length; ++index) {
                PDFPage sourcePage = sourcePages[index];
                PDFPage newPage = this.clonePage(sourcePage);
                // With no anchor page, the first clone goes to the very front of the document, or
                // it starts a new page tree when the document has none.
                if (afterPage == null) {
                    if (pageTree != null && !pageTree.isEmpty()) {
                        pageTree.getPage(0).prependPage(newPage);
                    } else {
                        pageTree = PDFPageTree.newInstance(this.document, newPage);
                    }
                } else if (asSibling) {
                    afterPage.getParent().appendKid(newPage);
                } else {
                    afterPage.appendPage(newPage);
                }

                // Moving the anchor to the clone keeps the source order: for sources A, B and C
                // inserted after page P, the result is P, A', B', C'.
                afterPage = newPage;
                pageMap.put(sourcePage, newPage);
            }
        }

        return pageMap;
    }

    /**
     * Builds one page from a template, or from a template plus a form XObject when xObject is
     * non-null, and inserts it with the same placement rules that appendPages uses.
     */
    private PDFPage addPageFromTemplate(PDFPage afterPage, PDFXObject xObject, PDFPage templatePage, boolean asSibling, String templateName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        PDFPageTree pageTree = this.document.requireCatalog().getPages();
        PDFPage unusedPage = null;
        PDFPage newPage;
        if (xObject == null) {
            newPage = this.createPageFromTemplate(templatePage, templateName);
        } else {
            newPage = this.createPageFromXObject(xObject, templatePage, templateName);
        }

        // A null afterPage prepends the page before the first page, or creates the page tree when
        // the document has none.
        if (afterPage == null) {
            if (pageTree != null && !pageTree.isEmpty()) {
                pageTree.getPage(0).prependPage(newPage);
            } else {
                PDFPageTree.newInstance(this.document, newPage);
            }
        } else if (asSibling) {
            afterPage.getParent().appendKid(newPage);
        } else {
            afterPage.appendPage(newPage);
        }

        return newPage;
    }

    /**
     * Takes the key set from templatePage but most values from xObject's own dictionary, and sets
     * them without going through the clone manager. xObject must be a PDFXObjectForm whenever the
     * template has a Contents key, because of the cast below.
     */
    private PDFPage createPageFromXObject(PDFXObject xObject, PDFPage templatePage, String templateName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The template must have a media box; unlike clonePage there is no default size here.
        PDFRectangle mediaBox = templatePage.getMediaBox();
        PDFRectangle newMediaBox = PDFRectangle.newInstance(this.document, mediaBox.llx(), mediaBox.lly(), mediaBox.urx(), mediaBox.ury());
        PDFPage newPage = PDFPage.newInstance(this.document, newMediaBox);
        ASName[] excludedKeys = pageExcludedKeys;
        Iterator keys = templatePage.getCosDictionary().keyIterator();

        while(true) {
            ASName key;
            do {
                if (!keys.hasNext()) {
                    newPage.setTemplateName(templateName);
                    return newPage;
                }

                key = (ASName)keys.next();
            } while(key != ASName.k_Resources && Utility.nameInArray(key, excludedKeys) || key.asString().equalsIgnoreCase("type"));

            CosObject value;
            // The page's Contents is taken from the form's content stream. It is overwritten just
            // below only if the form's dictionary also has a Contents entry.
            if (key.asString().equalsIgnoreCase("Contents")) {
                CosObject contents = ((PDFXObjectForm)xObject).getContents().getCosObject();
                newPage.setDictionaryValue(key, contents);
            }

            // For every kept key, including Resources, a value present in the XObject dictionary
            // replaces whatever was set before. Keys the XObject dictionary lacks are left unset.
            value = xObject.getCosDictionary().get(key);
            if (value != null) {
                newPage.setDictionaryValue(key, value);
            }
        }
    }

    /**
     * Collects up to count pages from sourceDocument, starting at startPage's page number, and
     * appends their clones. A negative count fails when the array is allocated, and a count of 0
     * yields a null result from appendPages.
     */
    public Map<PDFPage, PDFPage> partiallyAppendPages(PDFDocument sourceDocument, PDFPage afterPage, boolean asSibling, PDFPage startPage, int count) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFPage[] collected = new PDFPage[count];
        int collectedCount = 0;
        Iterator pageIterator = sourceDocument.requirePages().iterator(startPage.getPageNumber());

        // Stops early when the document runs out of pages. For example, with count 5 and only 3
        // pages left, collectedCount ends at 3.
        while(count-- > 0 && pageIterator.hasNext()) {
            collected[collectedCount++] = (PDFPage)pageIterator.next();
        }

        // Drops the unused null slots before sorting, since the array was sized for count pages.
        // The sort then relies on PDFPage's natural ordering.
        PDFPage[] trimmed = trimArray(collected, collectedCount);
        Arrays.sort(trimmed);
        // asSibling true routes to the appendKid variant and false to the appendPage variant.
        return asSibling ? this.appendPages(afterPage, trimmed) : this.partiallyAppendPages(afterPage, trimmed);
    }

    /**
     * Returns the same array when it already has the requested length, or otherwise a copy of its
     * first length elements. A length larger than pages.length makes System.arraycopy throw.
     */
    public static PDFPage[] trimArray(PDFPage[] pages, int length) {
        if (pages.length != length) {
            PDFPage[] trimmed = new PDFPage[length];
            System.arraycopy(pages, 0, trimmed, 0, length);
            return trimmed;
        } else {
            return pages;
        }
    }

    /**
     * Adds exactly one page built from templatePage, or from templatePage plus xObject, and
     * returns a one-entry map from the template page to the new page.
     */
    public Map<PDFPage, PDFPage> partiallyAppendTemplate(PDFDocument sourceDocument, PDFXObject xObject, PDFPage afterPage, boolean asSibling, PDFPage templatePage, int count, String templateName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        PDFPage unusedPage = null;
        PDFPage newPage;
        if (asSibling) {
            newPage = this.addPageFromTemplate(afterPage, xObject, templatePage, true, templateName);
        } else {
            newPage = this.addPageFromTemplate(afterPage, xObject, templatePage, false, templateName);
        }

        Map<PDFPage, PDFPage> pageMap = new LinkedHashMap<>();
        pageMap.put(templatePage, newPage);
        return pageMap;
    }

    /**
     * For every source-to-clone page pair, clones the source page's annotations and adds them to
     * the clone's annotation list. It returns the merged map of every cloned annotation, so
     * pageMap must already hold all the pages whose /P, destinations and links should be
     * redirected.
     */
    public Map<PDFAnnotation, PDFAnnotation> propagateAnnots(Map<PDFPage, PDFPage> pageMap, PMMNamedDestinations namedDestinations, Map<ASString, PDFDestinationNamed> destinationMap, Map<PDFAction, PDFAction> actionMap, Map<PDFAdditionalActions, PDFAdditionalActions> additionalActionsMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Map<PDFAnnotation, PDFAnnotation> clonedAnnots = new LinkedHashMap<>();

        for (Map.Entry<PDFPage, PDFPage> entry : pageMap.entrySet()) {
            PDFAnnotationList sourceList = entry.getKey().getAnnotationList();
            PDFAnnotationList clonedList = null;
            // A fresh map per page limits reuse of clones inside cloneAnnotation to one page's
            // annotations. An annotation reached from two pages is therefore cloned once per page.
            Map<PDFAnnotation, PDFAnnotation> pageAnnots = new LinkedHashMap<>();
            if (null != sourceList) {
                clonedList = this.cloneAnnots(sourceList, pageMap, namedDestinations, destinationMap, pageAnnots, actionMap, additionalActionsMap);
            }

            // clonedList is null only when the source page has no annotation list. In that case
            // the target page's list is not procured at all.
            if (clonedList != null) {
                PDFAnnotationList targetList = entry.getValue().procureAnnotationList();
                targetList.addAnnotations(clonedList);
                clonedAnnots.putAll(pageAnnots);
            }
        }

        return clonedAnnots;
    }

    /**
     * Clones each annotation in list order. An annotation already present in annotationMap, such
     * as a popup cloned earlier with its parent, is added again as the same clone object rather
     * than cloned twice.
     */
    public PDFAnnotationList cloneAnnots(PDFAnnotationList sourceList, Map<PDFPage, PDFPage> pageMap, PMMNamedDestinations namedDestinations, Map<ASString, PDFDestinationNamed> destinationMap, Map<PDFAnnotation, PDFAnnotation> annotationMap, Map<PDFAction, PDFAction> actionMap, Map<PDFAdditionalActions, PDFAdditionalActions> additionalActionsMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFAnnotationList clonedList = PDFAnnotationList.newInstance(this.document);
        // The empty result list is created before this null check, but a null source still returns
        // null.
        if (sourceList == null) {
            return null;
        } else {
            for(int index = 0; index < sourceList.size(); ++index) {
                PDFAnnotation annotation = sourceList.get(index);
                clonedList.add(this.cloneAnnotation(annotation, pageMap, namedDestinations, annotationMap, destinationMap, actionMap, additionalActionsMap));
            }

            return clonedList;
        }
    }

    /**
     * Clone variant used by the FDF import and export. Clones are remembered by the source
     * annotation's Cos object in clonedItems, so an annotation met again (for example a popup that
     * was already cloned with its parent) maps to the clone made first. Every annotation cloned
     * along the way (popups, /IRT targets) is recorded there as well.
     * <p>
     * clonedFileSpecs and formFieldParents are the callers' shared bookkeeping for file
     * specifications and field parents; this implementation clones file specifications with the
     * annotation dictionary and leaves both maps unchanged.
     */
    public PDFAnnotation cloneFDFAnnotation(PDFAnnotation annotation, Map<PDFPage, PDFPage> pageMap,
            PMMNamedDestinations namedDestinations, Map<CosObject, CosObject> clonedItems,
            Map<ASString, PDFDestinationNamed> destinationMap,
            Map<CosObject, com.adobe.pdfjt.pdf.document.PDFFileSpecification> clonedFileSpecs,
            Map<String, CosObject> formFieldParents)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (annotation == null) {
            return null;
        }
        // Annotations are matched across calls by their source Cos object, because annotationMap
        // below is rebuilt on every call.
        CosObject done = clonedItems.get(annotation.getCosObject());
        if (done != null) {
            return PDFAnnotationFactory.getInstance(done);
        }
        // Only clonedItems carries state between calls. Actions and additional actions shared by
        // two annotations cloned in separate calls are cloned once per call.
        Map<PDFAnnotation, PDFAnnotation> annotationMap = new HashMap<PDFAnnotation, PDFAnnotation>();
        // A null destinationMap is replaced by a throwaway map, so named destinations cloned
        // during this call are not reported back.
        PDFAnnotation clone = this.cloneAnnotation(annotation, pageMap, namedDestinations, annotationMap,
                destinationMap != null ? destinationMap : new HashMap<ASString, PDFDestinationNamed>(),
                new HashMap<PDFAction, PDFAction>(),
                new HashMap<PDFAdditionalActions, PDFAdditionalActions>());
        // Records every annotation cloned during the call, including popups and /IRT targets
        // reached by recursion, not just the requested one.
        for (Map.Entry<PDFAnnotation, PDFAnnotation> e : annotationMap.entrySet()) {
            clonedItems.put(e.getKey().getCosObject(), e.getValue().getCosObject());
        }
        return clone;
    }

    /**
     * Builds the clone in the target document. Keys outside annotExcludedKeys are cloned through
     * the clone manager, and the excluded keys are rebuilt so they point at cloned pages, actions,
     * destinations and annotations. The clone is registered in annotationMap only after recursion
     * into its popup and /IRT target, so those appear in the map before it.
     */
    public PDFAnnotation cloneAnnotation(PDFAnnotation annotation, Map<PDFPage, PDFPage> pageMap, PMMNamedDestinations namedDestinations, Map<PDFAnnotation, PDFAnnotation> annotationMap, Map<ASString, PDFDestinationNamed> destinationMap, Map<PDFAction, PDFAction> actionMap, Map<PDFAdditionalActions, PDFAdditionalActions> additionalActionsMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A clone already made for this annotation, or for a popup or /IRT target cloned through
        // another annotation, is returned unchanged.
        if (annotationMap.containsKey(annotation)) {
            return annotationMap.get(annotation);
        } else {
            CosDictionary clonedDict = this.document.getCosDocument().createCosDictionary();
            Iterator keys = annotation.getCosDictionary().keyIterator();

            while(true) {
                while(keys.hasNext()) {
                    ASName key = (ASName)keys.next();
                    if (!Utility.nameInArray(key, annotExcludedKeys)) {
                        clonedDict.put(key, this.cloneMgr.clone(annotation.getCosDictionary().get(key)));
                    } else {
                        PDFPage sourcePage;
                        // /P is written only when the source page was copied and is in pageMap.
                        // Otherwise the clone simply has no /P, and a null pageMap also leaves it
                        // out.
                        if (key == ASName.k_P) {
                            sourcePage = PDFPage.getInstance(annotation.getDictionaryDictionaryValue(ASName.k_P));
                            if (sourcePage != null && pageMap != null && pageMap.containsKey(sourcePage)) {
                                clonedDict.put(key, pageMap.get(sourcePage).getCosObject());
                            }
                        } else {
                            PDFAction clonedAction;
                            // A null result from cloneAction, for example for an OCG action,
                            // leaves /A out of the clone.
                            if (key == ASName.k_A) {
                                clonedAction = this.cloneAction(actionMap, annotation.getAction(), namedDestinations, destinationMap, pageMap);
                                if (clonedAction != null) {
                                    clonedDict.put(key, clonedAction.getCosObject());
                                }
                            } else if (key == ASName.k_Popup) {
                                // The cast assumes only markup annotations carry /Popup. The
                                // popup's own /Parent falls into the dropped keys, and is set here
                                // to the new parent dictionary whether the popup was cloned just
                                // now or earlier.
                                PDFAnnotationPopup popup = ((PDFAnnotationMarkup)annotation).getPopup();
                                if (!annotationMap.containsKey(popup)) {
                                    this.cloneAnnotation(popup, pageMap, namedDestinations, annotationMap, destinationMap, actionMap, additionalActionsMap);
                                }

                                PDFAnnotation clonedPopup = annotationMap.get(popup);
                                clonedPopup.getCosDictionary().put(ASName.k_Parent, clonedDict);
                                clonedDict.put(key, clonedPopup.getCosObject());
                            } else if (key != ASName.k_IRT) {
                                if (key == ASName.k_Dest) {
                                    PDFDestination clonedDest = PMMNamedDestinations.cloneDestination(((PDFAnnotationLink)annotation).getDestination(), namedDestinations, destinationMap, pageMap);
                                    if (clonedDest != null) {
                                        clonedDict.put(key, clonedDest.getCosObject());
                                    }
                                }
                            } else {
                                CosObject inReplyTo = ((PDFAnnotationMarkup)annotation).getDictionaryCosObjectValue(ASName.k_IRT);
                                // Only a dictionary-valued /IRT is followed. The referenced
                                // annotation is cloned, or reused from the map, and the clone
                                // points to that copy.
                                if (inReplyTo.getType() == CosObject.t_Dictionary) {
                                    PDFAnnotation inReplyToAnnot = PDFAnnotationFactory.getInstance(inReplyTo);
                                    if (!annotationMap.containsKey(inReplyToAnnot)) {
                                        this.cloneAnnotation(inReplyToAnnot, pageMap, namedDestinations, annotationMap, destinationMap, actionMap, additionalActionsMap);
                                    }

                                    clonedDict.put(key, annotationMap.get(inReplyToAnnot).getCosObject());
                                }
                            }
                        }
                    }
                }

                // /Subtype is copied like any ordinary key, so this fails when the source
                // annotation has no /Subtype name. The check runs before the factory call below.
                if (clonedDict.getName(ASName.k_Subtype) == null) {
                    throw new PDFInvalidDocumentException("Invalid annotation.");
                }

                PDFAnnotation clonedAnnot = PDFAnnotationFactory.getInstance(clonedDict);
                // Additional actions are cloned with the instance's document and clone manager and
                // share actionMap, so an action used in both /A and /AA maps to one clone.
                PDFAdditionalActions clonedActions = cloneAdditionalActions(this.document, this.cloneMgr, annotation.getAdditionalActions(), namedDestinations, destinationMap, pageMap, actionMap, additionalActionsMap);
                if (clonedActions != null) {
                    clonedAnnot.setAdditionalActions(clonedActions);
                }

                annotationMap.put(annotation, clonedAnnot);
                // Wraps the cloned annotation dictionary as resources and runs the same subset-tag
                // check that cloneResources applies to cloned resource dictionaries.
                PDFResources resources = PDFResources.getInstance(clonedAnnot.getCosObject());
                PDFFontTagRegistry.checkSubsetTagsInClonedResources(resources);
                return clonedAnnot;
            }
        }
    }

    /**
     * Copies one page or template into the target document and returns it, without attaching it to
     * the page tree. Annotations, additional actions and struct parents are left for later steps,
     * because both exclusion lists omit /Annots, /AA and /StructParents.
     */
    public PDFPage clonePage(PDFPage sourcePage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFRectangle mediaBox = sourcePage.getMediaBox();
        PDFRectangle newMediaBox;
        if (mediaBox == null) {
            // US Letter size when the source page has no media box
            newMediaBox = PDFRectangle.newInstance(this.document, new ASRectangle(0.0D, 0.0D, 612.0D, 792.0D));
        } else {
            // The media box values are copied into a new rectangle owned by the target document,
            // rather than sharing the source's rectangle object.
            newMediaBox = PDFRectangle.newInstance(this.document, mediaBox.llx(), mediaBox.lly(), mediaBox.urx(), mediaBox.ury());
        }

        mediaBox = null;
        PDFPage unusedPage = null;
        ASName[] excludedKeys;
        PDFPage newPage;
        // Templates get templateExcludedKeys, which keeps /Parent, /B and /PieceInfo. Ordinary
        // pages drop those three keys.
        if (sourcePage instanceof PDFTemplate) {
            newPage = PDFTemplate.newInstance(this.document, newMediaBox);
            excludedKeys = templateExcludedKeys;
        } else {
            newPage = PDFPage.newInstance(this.document, newMediaBox);
            excludedKeys = pageExcludedKeys;
        }

        Iterator keys = sourcePage.getCosDictionary().keyIterator();

        while(keys.hasNext()) {
            ASName key = (ASName)keys.next();
            // /MediaBox and /Resources are excluded because they were set from the new rectangle
            // above and by copyResources below.
            if (!Utility.nameInArray(key, excludedKeys)) {
                newPage.setDictionaryValue(key, this.cloneMgr.clone(sourcePage.getCosDictionary().get(key)));
            }
        }

        this.copyResources(sourcePage, newPage);
        return newPage;
    }

    /**
     * Builds an ordinary page from a template page by cloning its non-excluded keys and its
     * resources, and then records templateName on the new page. The new page is not inserted into
     * the page tree.
     */
    public PDFPage createPageFromTemplate(PDFPage templatePage, String templateName) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        // Unlike clonePage, there is no default when the template has no media box.
        PDFRectangle mediaBox = templatePage.getMediaBox();
        PDFRectangle newMediaBox = PDFRectangle.newInstance(this.document, mediaBox.llx(), mediaBox.lly(), mediaBox.urx(), mediaBox.ury());
        PDFPageTree unusedTree = null;
        Object unusedObject = null;
        PDFPage newPage = PDFPage.newInstance(this.document, newMediaBox);
        ASName[] excludedKeys = pageExcludedKeys;
        Iterator keys = templatePage.getCosDictionary().keyIterator();

        while(true) {
            ASName key;
            do {
                if (!keys.hasNext()) {
                    this.copyResources(templatePage, newPage);
                    newPage.setTemplateName(templateName);
                    return newPage;
                }

                key = (ASName)keys.next();
            } while(Utility.nameInArray(key, excludedKeys) || key.asString().equalsIgnoreCase("type"));

            // Values are cloned through the shared clone manager, so objects referenced more than
            // once map to the same clone according to that manager.
            CosObject value = this.cloneMgr.clone(templatePage.getCosDictionary().get(key));
            newPage.setDictionaryValue(key, value);
        }
    }

    /**
     * Mirror of createPageFromTemplate that produces a PDFTemplate from an ordinary page. It uses
     * pageExcludedKeys rather than templateExcludedKeys and sets no template name.
     */
    public PDFPage createTemplateFromPage(PDFPage sourcePage, String templateName) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        PDFRectangle mediaBox = sourcePage.getMediaBox();
        PDFRectangle newMediaBox = PDFRectangle.newInstance(this.document, mediaBox.llx(), mediaBox.lly(), mediaBox.urx(), mediaBox.ury());
        PDFPageTree unusedTree = null;
        Object unusedObject = null;
        PDFPage newTemplate = PDFTemplate.newInstance(this.document, newMediaBox);
        ASName[] excludedKeys = pageExcludedKeys;
        Iterator keys = sourcePage.getCosDictionary().keyIterator();

        while(true) {
            ASName key;
            do {
                if (!keys.hasNext()) {
                    this.copyResources(sourcePage, newTemplate);
                    return newTemplate;
                }

                key = (ASName)keys.next();
            } while(Utility.nameInArray(key, excludedKeys) || key.asString().equalsIgnoreCase("type"));

            CosObject value = this.cloneMgr.clone(sourcePage.getCosDictionary().get(key));
            newTemplate.setDictionaryValue(key, value);
        }
    }

    /**
     * Clones each entry of an additional-actions dictionary through cloneAction, sharing actionMap
     * with the caller. Entries whose clone is null, such as OCG actions or non-action values, are
     * left out.
     */
    public PDFAdditionalActions cloneAdditionalActions(PDFDocument targetDocument, CosCloneMgr mgr, PDFAdditionalActions additionalActions, PMMNamedDestinations namedDestinations, Map<ASString, PDFDestinationNamed> destinationMap, Map<PDFPage, PDFPage> pageMap, Map<PDFAction, PDFAction> actionMap, Map<PDFAdditionalActions, PDFAdditionalActions> additionalActionsMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (additionalActions == null) {
            return null;
        } else if (null != additionalActionsMap && additionalActionsMap.containsKey(additionalActions)) {
            return additionalActionsMap.get(additionalActions);
        } else {
            // Starts from an empty dictionary created in targetDocument and passed through the
            // clone manager. The nested actions themselves are created in this instance's document
            // by cloneAction.
            CosDictionary clonedDict = (CosDictionary)mgr.clone(targetDocument.getCosDocument().createCosDictionary());
            Iterator keys = additionalActions.getCosDictionary().keyIterator();

            while(keys.hasNext()) {
                ASName key = (ASName)keys.next();
                PDFAction action = PDFActionFactory.getInstance(additionalActions.getCosDictionary().get(key));
                PDFAction clonedAction = this.cloneAction(actionMap, action, namedDestinations, destinationMap, pageMap);
                if (clonedAction != null) {
                    clonedDict.put(key, clonedAction.getCosObject());
                }
            }

            // The source additional-actions object is passed along with the new dictionary to
            // build the result.
            return PDFAdditionalActions.getInstance(clonedDict, additionalActions);
        }
    }

    /**
     * Returns null for a null action or an OCG action, which makes callers drop that entry.
     * Otherwise it copies ordinary keys and rebuilds /D, /B and /Next so they point at cloned
     * pages, destinations and actions. /AN and /T are excluded and not rebuilt, so they are absent
     * from the clone.
     */
    public PDFAction cloneAction(Map<PDFAction, PDFAction> actionMap, PDFAction action, PMMNamedDestinations namedDestinations, Map<ASString, PDFDestinationNamed> destinationMap, Map<PDFPage, PDFPage> pageMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (action != null && !(action instanceof PDFActionOCG)) {
            if (actionMap.containsKey(action)) {
                return actionMap.get(action);
            } else {
                CosDictionary clonedDict = CosUtils.cloneOrdinaryKeys(this.document.getCosDocument(), this.cloneMgr, action.getCosDictionary(), actionExcludedKeys);
                CosObject destValue = action.getDictionaryCosObjectValue(ASName.k_D);
                CosObject clonedValue = null;
                if (destValue != null) {
                    PDFDestination destination;
                    // A thread action's /D goes through cloneFileSpec. GoTo and GoToRemote
                    // destinations go through PMMNamedDestinations.cloneDestination, and any other
                    // action type's /D is dropped.
                    if (action instanceof PDFActionThread) {
                        clonedValue = this.cloneFileSpec(destValue, pageMap);
                    } else {
                        destination = null;
                        PDFAction unusedAction = null;
                        if (action instanceof PDFActionGoTo) {
                            destination = ((PDFActionGoTo)action).getDestination();
                        } else if (action instanceof PDFActionGoToRemote) {
                            destination = ((PDFActionGoToRemote)action).getDestination();
                        }

                        if (destination != null) {
                            destination = PMMNamedDestinations.cloneDestination(destination, namedDestinations, destinationMap, pageMap);
                            if (destination != null) {
                                clonedValue = destination.getCosObject();
                            }
                        }
                    }
                }

                if (clonedValue != null) {
                    clonedDict.put(ASName.k_D, clonedValue);
                }

                // /B is cloned for every action type; a missing /B returns null and adds nothing.
                clonedValue = this.cloneFormField(action.getDictionaryCosObjectValue(ASName.k_B), pageMap);
                if (clonedValue != null) {
                    clonedDict.put(ASName.k_B, clonedValue);
                }

                CosObject nextValue = action.getDictionaryCosObjectValue(ASName.k_Next);
                CosObject clonedNext = null;
                PDFAction nextAction;
                if (nextValue != null) {
                    // A single /Next dictionary becomes a single cloned action. If that clone is
                    // null, /Next is left out entirely.
                    if (nextValue.getType() == CosObject.t_Dictionary) {
                        nextAction = PDFActionFactory.getInstance(nextValue);
                        if (nextAction != null) {
                            nextAction = this.cloneAction(actionMap, nextAction, namedDestinations, destinationMap, pageMap);
                            if (nextAction != null) {
                                clonedNext = nextAction.getCosObject();
                            }
                        }
                    } else if (nextValue.getType() == CosObject.t_Array) {
                        // An array /Next keeps only the elements whose clone is non-null. For
                        // example, [GoTo, OCG] becomes a one-element array, and an all-OCG array
                        // becomes an empty array that is still written. Each element must be a
                        // dictionary, or the cast fails.
                        clonedNext = this.document.getCosDocument().createCosArray();
                        Iterator nextIterator = ((CosArray)nextValue).iterator();

                        while(nextIterator.hasNext()) {
                            CosDictionary nextDict = (CosDictionary)nextIterator.next();
                            CosObject clonedItem = null;
                            nextAction = PDFActionFactory.getInstance(nextDict);
                            if (nextAction != null) {
                                nextAction = this.cloneAction(actionMap, nextAction, namedDestinations, destinationMap, pageMap);
                                if (nextAction != null) {
                                    clonedItem = nextAction.getCosObject();
                                }
                            }

                            if (clonedItem != null) {
                                ((CosArray)clonedNext).add(clonedItem);
                            }
                        }
                    }

                    if (clonedNext != null) {
                        clonedDict.put(ASName.k_Next, clonedNext);
                    }
                }

                // The map entry is added only after /Next has been cloned, so a /Next that leads
                // back to an action still being cloned is not found in actionMap.
                nextAction = PDFActionFactory.getInstance(clonedDict);
                actionMap.put(action, nextAction);
                return nextAction;
            }
        } else {
            return null;
        }
    }

    /**
     * Scalars are cloned directly and not cached. Non-dictionary values such as arrays return
     * null, so the caller omits the key. Dictionaries are copied except /F, which is rebuilt
     * through cloneFormField.
     */
    private CosObject cloneFileSpec(CosObject source, Map<PDFPage, PDFPage> pageMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (source == null) {
            return null;
        } else if (this.clonedFileSpecs.containsKey(source)) {
            return this.clonedFileSpecs.get(source);
        } else if (source instanceof CosScalar) {
            return this.cloneMgr.clone(source);
        } else if (source.getType() != CosObject.t_Dictionary) {
            return null;
        } else {
            CosDictionary clonedDict = this.document.getCosDocument().createCosDictionary();
            CosUtils.cloneOrdinaryKeys(clonedDict, this.cloneMgr, (CosDictionary)source, fileSpecExcludedKeys);
            // The clone is cached before /F is followed. A chain that leads back to this
            // dictionary through cloneFormField then returns this same clone instead of recursing
            // without end.
            this.clonedFileSpecs.put(source, clonedDict);
            CosObject clonedFirst = this.cloneFormField(((CosDictionary)source).get(ASName.k_F), pageMap);
            if (clonedFirst != null) {
                clonedDict.put(ASName.k_F, clonedFirst);
            }

            return clonedDict;
        }
    }

    /**
     * Same scheme as cloneFileSpec for dictionaries: /T is rebuilt through cloneFileSpec, /N and
     * /V recursively through this method, and /P is mapped through pageMap. Each source dictionary
     * is cloned once per instance.
     */
    private CosObject cloneFormField(CosObject source, Map<PDFPage, PDFPage> pageMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (source == null) {
            return null;
        } else if (this.clonedFormFields.containsKey(source)) {
            return this.clonedFormFields.get(source);
        } else if (source instanceof CosScalar) {
            return this.cloneMgr.clone(source);
        } else if (source.getType() != CosObject.t_Dictionary) {
            return null;
        } else {
            CosDictionary clonedDict = this.document.getCosDocument().createCosDictionary();
            CosUtils.cloneOrdinaryKeys(clonedDict, this.cloneMgr, (CosDictionary)source, fieldExcludedKeys);
            // The clone is cached before /T, /N and /V are followed, so chains that point back at
            // this dictionary, for example through /N and /V, reuse it and the recursion ends.
            this.clonedFormFields.put(source, clonedDict);
            CosObject clonedT = this.cloneFileSpec(((CosDictionary)source).get(ASName.k_T), pageMap);
            if (clonedT != null) {
                clonedDict.put(ASName.k_T, clonedT);
            }

            CosObject pageValue = ((CosDictionary)source).get(ASName.k_P);
            if (pageValue != null) {
                // pageMap must be non-null here. A /P whose page was not copied becomes an
                // explicit null object, whereas cloneAnnotation omits such a /P.
                PDFPage targetPage = pageMap.get(PDFPage.getInstance(pageValue));
                CosObject targetValue = null;
                if (targetPage != null) {
                    targetValue = targetPage.getCosObject();
                } else {
                    targetValue = this.document.getCosDocument().createCosNull();
                }

                clonedDict.put(ASName.k_P, targetValue);
            }

            CosObject clonedN = this.cloneFormField(((CosDictionary)source).get(ASName.k_N), pageMap);
            if (clonedN != null) {
                clonedDict.put(ASName.k_N, clonedN);
            }

            CosObject clonedV = this.cloneFormField(((CosDictionary)source).get(ASName.k_V), pageMap);
            if (clonedV != null) {
                clonedDict.put(ASName.k_V, clonedV);
            }

            return clonedDict;
        }
    }

    /**
     * Sources without resources leave the target page's resources untouched. Otherwise the clone
     * is created in the target page's own document.
     */
    private void copyResources(PDFPage sourcePage, PDFPage targetPage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFResources resources = sourcePage.getResources();
        if (resources != null) {
            PDFResources clonedResources = this.cloneResources(targetPage.getPDFDocument(), this.cloneMgr, resources);
            targetPage.setResources(clonedResources);
        }

    }

    /**
     * Clones a resource dictionary into targetDocument. Ordinary keys go through mgr, XObjects go
     * through the cached cloneXObject, and /Properties entries are copied except optional-content
     * ones.
     */
    public PDFResources cloneResources(PDFDocument targetDocument, CosCloneMgr mgr, PDFResources resources) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (resources == null) {
            return null;
        } else {
            try {
                // Asks listeners of the source resources' document to flush fonts before copying.
                // The cast assumes that document's registry is a DocumentListenerRegistryBase.
                DocumentListenerRegistryBase registry = (DocumentListenerRegistryBase)resources.getPDFDocument().getListenerRegistry();
                DocumentMessage message = new DocumentMessage(DocumentMessage.FLUSH_FONTS, this.document);
                registry.sendMessage(message, true);
            } catch (PDFUnableToCompleteOperationException e) {
                ;
            }

            // /XObject and /Properties are excluded because they are rebuilt below from cloned
            // entries.
            PDFResources clonedResources = PDFResources.getInstance(CosUtils.cloneOrdinaryKeys(targetDocument.getCosDocument(), mgr, resources.getCosDictionary(), resourceExcludedKeys));
            PDFFontTagRegistry.checkSubsetTagsInClonedResources(clonedResources);
            PDFXObjectMap xObjectMap = resources.getXObjectMap();
            PDFXObjectMap clonedXObjectMap;
            if (null != xObjectMap) {
                clonedXObjectMap = null;
                Iterator names = xObjectMap.keySet().iterator();

                while(names.hasNext()) {
                    ASName name = (ASName)names.next();
                    PDFXObject xObject = xObjectMap.get(name);
                    if (xObject != null) {
                        xObject = this.cloneXObject(targetDocument, mgr, xObject);
                        if (xObject != null) {
                            // The XObject map is created only once an XObject is actually cloned,
                            // so resources whose entries all resolve to null end up with no
                            // /XObject.
                            if (clonedXObjectMap == null) {
                                clonedXObjectMap = PDFXObjectMap.newInstance(targetDocument);
                            }

                            clonedXObjectMap.set(name, xObject);
                        }
                    }
                }

                if (clonedXObjectMap != null) {
                    clonedResources.setXObjectMap(clonedXObjectMap);
                }
            }

            // Properties are cloned with mgr directly and not through the XObject cache.
            PDFMCPropertyMap propertyMap = resources.getMCPropertyMap();
            if (null != propertyMap) {
                PDFMCPropertyMap clonedPropertyMap = null;
                Iterator names = propertyMap.keySet().iterator();

                while(names.hasNext()) {
                    ASName name = (ASName)names.next();
                    PDFMCProperty property = propertyMap.get(name);
                    PDFMCProperty clonedProperty = null;
                    // optional content objects are not copied
                    if (!PDFOCObject.isOCObject(property.getCosObject())) {
                        clonedProperty = PDFMCProperty.getInstance(mgr.clone(property.getCosObject()));
                    }

                    if (clonedProperty != null) {
                        if (null == clonedPropertyMap) {
                            clonedPropertyMap = PDFMCPropertyMap.newInstance(targetDocument);
                        }

                        clonedPropertyMap.set(name, clonedProperty);
                    }
                }

                if (null != clonedPropertyMap) {
                    clonedResources.setMCPropertyMap(clonedPropertyMap);
                }
            }

            return clonedResources;
        }
    }

    /**
     * Clones one XObject stream into targetDocument: its dictionary without the excluded keys, its
     * data bytes, and then its nested resources, piece info, masks and alternates. Clones are
     * cached, so an XObject shared by several pages or forms is copied once.
     */
    private PDFXObject cloneXObject(PDFDocument targetDocument, CosCloneMgr mgr, PDFXObject xObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (this.clonedXObjects.containsKey(xObject)) {
            return this.clonedXObjects.get(xObject);
        } else {
            CosStream newStream = targetDocument.getCosDocument().createCosStream();
            CosUtils.cloneOrdinaryKeys(newStream, mgr, xObject.getCosStream(), xObjectExcludedKeys);
            boolean encoded = true;
            // Encoded bytes are preferred, so the copy keeps the source's filters unchanged. If
            // the encoded data is null or empty, the decoded data is used instead. For example, 0
            // encoded bytes and 100 decoded bytes are stored through newDataDecoded.
            InputByteStream data = xObject.getCosStream().getStreamEncoded();

            try {
                if (null == data || data.length() == 0L) {
                    encoded = false;
                    data = xObject.getCosStream().getStreamDecoded();
                }

                // When neither form has any bytes, the new stream gets no data at all.
                if (null != data && data.length() > 0L) {
                    // The output buffer is fixed to the input length and written through the
                    // stream manager's encrypted-document output stream.
                    OutputByteStream output = newStream.getStreamManager().getOutputByteStreamEncryptedDocument(ByteWriterFactory.Fixed.FIXED, data.length());
                    IO.copy(data, output);
                    if (encoded) {
                        newStream.newDataEncoded(output.closeAndConvert());
                    } else {
                        newStream.newDataDecoded(output.closeAndConvert());
                    }

                    data = null;
                }
            } catch (IOException e) {
                throw new PDFIOException(e);
            }

            PDFXObject clonedXObject = PDFXObjectFactory.getInstance(newStream);
            // registered before cloning nested objects so that references back to it resolve
            this.clonedXObjects.put(xObject, clonedXObject);
            PDFXObjectForm form;
            PDFResources formResources;
            PDFPagePiece pieceInfo;
            // Form resources are cloned recursively through cloneResources. /PieceInfo is excluded
            // from the plain key copy and handled only for compound-type data.
            if (xObject instanceof PDFXObjectForm) {
                form = (PDFXObjectForm)xObject;
                formResources = form.getResources();
                if (null != formResources) {
                    formResources = this.cloneResources(targetDocument, mgr, formResources);
                    ((PDFXObjectForm)clonedXObject).setResources(formResources);
                }

                pieceInfo = form.getPieceInfo();
                if (null != pieceInfo) {
                    PDFApplicationData appData = null;
                    ASDate lastModified = null;
                    // Only compound-type piece info is carried over. A new entry of the same type
                    // is set on the clone, and its last-modified date is filled only when it is
                    // missing.
                    PDFCompoundTypeInfo compoundTypeInfo = PDFCompoundTypeInfo.getInstance(form);
                    if (null != compoundTypeInfo) {
                        PDFCompoundTypeInfo.newInstance(targetDocument, compoundTypeInfo.getType()).setType((PDFXObjectForm)clonedXObject);
                        appData = pieceInfo.getApplicationData(PDFCompoundTypeInfo.k_CompoundType);
                        if (null != appData) {
                            lastModified = appData.getLastModified();
                        }

                        pieceInfo = ((PDFXObjectForm)clonedXObject).getPieceInfo();
                        if (null != pieceInfo) {
                            appData = pieceInfo.getApplicationData(PDFCompoundTypeInfo.k_CompoundType);
                            if (null != appData && null == appData.getLastModified()) {
                                // Falls back to the current time when the source entry had no
                                // last-modified date.
                                if (null == lastModified) {
                                    lastModified = new ASDate();
                                }

                                appData.setLastModified(lastModified);
                            }
                        }
                    }
                }
            }

            if (xObject instanceof PDFXObjectImage) {
                PDFXObjectImageMask mask = ((PDFXObjectImage)xObject).getMask();
                PDFXObjectImage maskImage;
                // An image mask stream is cloned through the cache. A color mask is cloned
                // directly with mgr, since it is not an XObject.
                if (null != mask) {
                    maskImage = mask.getImageMask();
                    PDFXObjectColorMask colorMask;
                    if (null != maskImage) {
                        maskImage = (PDFXObjectImage)this.cloneXObject(targetDocument, mgr, maskImage);
                        if (null != maskImage) {
                            ((PDFXObjectImage)clonedXObject).setMask(PDFXObjectImageMask.getInstance(maskImage.getCosObject()));
                        }
                    } else {
                        colorMask = mask.getColorMask();
                        if (null != colorMask) {
                            ((PDFXObjectImage)clonedXObject).setMask(PDFXObjectImageMask.getInstance(mgr.clone(colorMask.getCosObject())));
                        }
                    }
                }

                // A soft mask is an image XObject and goes through the same cache, so a soft mask
                // shared between images is copied once.
                PDFXObjectImage softMask = ((PDFXObjectImage)xObject).getSMask();
                if (null != softMask) {
                    softMask = (PDFXObjectImage)this.cloneXObject(targetDocument, mgr, softMask);
                    if (null != softMask) {
                        ((PDFXObjectImage)clonedXObject).setSMask(softMask);
                    }
                }

                PDFXObjectAltImageList alternates = ((PDFXObjectImage)xObject).getAlternatesList();
                PDFXObjectAltImageList clonedAlternates = null;
                if (null != alternates) {
                    Iterator alternateIterator = alternates.iterator();

                    // Walks the alternates and clones each entry that has an image. Entries
                    // without an image are skipped by the inner loop, and the list is created only
                    // if at least one alternate is cloned.
                    while(true) {
                        PDFXObjectImage altImage = null;
                        PDFXObjectAltImage alternate = null;
                        do {
                            if (!alternateIterator.hasNext()) {
                                if (null != clonedAlternates) {
                                    ((PDFXObjectImage)clonedXObject).setAlternatesList(clonedAlternates);
                                }
                                // This break leaves only the inner do-while. The check below then
                                // ends the outer loop, because altImage is still null once the
                                // iterator is exhausted.
                                break;
                            }

                            alternate = (PDFXObjectAltImage)alternateIterator.next();
                            altImage = alternate.getImage();
                        } while(null == altImage);

                        if (!alternateIterator.hasNext() && altImage == null) {
                            break;
                        }

                        altImage = (PDFXObjectImage)this.cloneXObject(targetDocument, mgr, altImage);
                        if (null != altImage) {
                            // The alternate's dictionary is copied without /Image, and /Image is
                            // then pointed at the cloned image.
                            alternate = PDFXObjectAltImage.getInstance(CosUtils.cloneOrdinaryKeys(targetDocument.getCosDocument(), mgr, alternate.getCosDictionary(), altImageExcludedKeys));
                            alternate.setImage(altImage);
                            if (null == clonedAlternates) {
                                clonedAlternates = PDFXObjectAltImageList.newInstance(targetDocument);
                            }

                            clonedAlternates.add(alternate);
                        }
                    }
                }
            }

            return clonedXObject;
        }
    }

    /**
     * Returns the live cache itself in the order clones were registered. A form is registered
     * before the XObjects in its own resources.
     */
    public Map<PDFXObject, PDFXObject> getClonedXObjects() {
        return this.clonedXObjects;
    }

    /**
     * Page keys not cloned as plain values. /MediaBox and /Resources are rebuilt separately, and
     * /Annots and /AA are rebuilt by the annotation cloning methods. /Parent, /B, /StructParents
     * and /PieceInfo are simply not copied.
     */
    private static final ASName[] pageExcludedKeys = new ASName[]{ASName.k_Parent, ASName.k_MediaBox, ASName.k_Resources, ASName.k_Annots, ASName.k_B, ASName.k_AA, ASName.k_StructParents, ASName.k_PieceInfo};
    /**
     * Template variant: it keeps /Parent, /B and /PieceInfo, which pageExcludedKeys drops.
     */
    private static final ASName[] templateExcludedKeys = new ASName[]{ASName.k_MediaBox, ASName.k_Resources, ASName.k_Annots, ASName.k_AA, ASName.k_StructParents};
    /**
     * Annotation keys that cloneAnnotation rebuilds or drops instead of cloning.
     */
    private static final ASName[] annotExcludedKeys = new ASName[]{ASName.k_P, ASName.k_A, ASName.k_AA, ASName.k_StructParent, ASName.k_Popup, ASName.k_IRT, ASName.k_Dest, ASName.k_OC, ASName.k_Parent, ASName.k_Kids, PDFAnnotationWidget.k_PageFromAnnot};
    /**
     * Action keys that cloneAction rebuilds (/D, /Next, /B) or leaves out (/AN, /T).
     */
    private static final ASName[] actionExcludedKeys = new ASName[]{ASName.k_D, ASName.k_Next, ASName.k_B, ASName.k_AN, ASName.k_T};
    /**
     * Resource entries that cloneResources rebuilds entry by entry.
     */
    private static final ASName[] resourceExcludedKeys = new ASName[]{ASName.k_XObject, ASName.k_Properties};
    /**
     * XObject dictionary keys that cloneXObject either rebuilds through the cache or does not
     * copy.
     */
    private static final ASName[] xObjectExcludedKeys = new ASName[]{ASName.k_OC, ASName.k_Resources, ASName.k_SMask, ASName.k_Alternates, ASName.k_Mask, ASName.k_PieceInfo, ASName.k_StructParent, ASName.k_StructParents};
    /**
     * The alternate's /Image is replaced with the cloned image.
     */
    private static final ASName[] altImageExcludedKeys = new ASName[]{ASName.k_Image};
    /**
     * Key that cloneFileSpec rebuilds through cloneFormField.
     */
    private static final ASName[] fileSpecExcludedKeys = new ASName[]{ASName.k_F};
    /**
     * Keys that cloneFormField rebuilds through cloneFileSpec, through itself, or through pageMap.
     */
    private static final ASName[] fieldExcludedKeys = new ASName[]{ASName.k_T, ASName.k_N, ASName.k_V, ASName.k_P};
}
