/*
 * Performs page-level edits on one target PDF document: deleting, extracting, inserting, appending
 * and overlaying pages, and copying named JavaScripts, embedded files, collection folders and
 * template pages into it. Insertion and extraction copy the pages first. They then pass the
 * resulting source-to-copy page map, and the annotation, action and named-destination maps built
 * along the way, through annotation, bookmark, AcroForm, structure, page-label, additional-action
 * and optional-content steps in a fixed order, because each later step reads maps that earlier
 * steps fill. The service's clone manager is tied to the target document and shared by every call
 * on the service, and so are the one-time repair flag and the lazily created MCID tracker.
 * Overlays turn each source page into a cached XObject form that is drawn onto the target page.
 */
package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderListContent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsAnnotation;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionFolder;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionUtil;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageLabels;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.interchange.structure.StructureListener;
import com.adobe.pdfjt.services.manipulations.impl.PDFPageUtils;
import com.adobe.pdfjt.services.manipulations.impl.PDFPageWrapperSet;
import com.adobe.pdfjt.services.manipulations.impl.PMMNamedDestinations;
import com.adobe.pdfjt.services.manipulations.impl.PMMPages;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xobjhandler.PageContentXObject;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectContentType;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance edits the single document passed to its constructor. Methods that take a source
 * document read from it and write into that target, except extraction, which writes into a newly
 * created document.
 */
public class PMMService
{
    /**
     * Target of every edit and copy. Package code reaches it through getDocument.
     */
    private PDFDocument   document;
    /**
     * Clone manager bound to the target's Cos document and reused by all insert, overlay and copy
     * calls on this instance. removeResourceMappings deletes entries from it when a page is
     * overlaid on itself. Extraction creates its own clone manager for the new document and does
     * not use this one.
     */
    private CosCloneMgr   cloneMgr;
    /**
     * Set after the first page-tree repair, so repairPageTree runs at most once per service
     * instance even when many insertions request it.
     */
    private boolean       repaired;
    /**
     * Created on the first structure copy and then reused, so later copies keep counting MCIDs
     * from the values this tracker has already seen.
     */
    private MCIDTracker   mcidCounter;

    public PMMService(PDFDocument document)
    {
        this.document = document;
        // The clone manager takes the target's Cos document, so a null document fails here with a
        // NullPointerException rather than at the first edit.
        this.cloneMgr = new CosCloneMgr(this.document.getCosDocument());
    }

    /**
     * Removes nrToDelete pages starting at page. Bookmarks, structure elements, named destinations
     * and form annotations that refer to those pages are cleaned up while the pages are still in
     * the tree. Only after that are the pages removed, page labels shifted and a matching open
     * action cleared.
     */
    public void deletePages(PDFPage page, int nrToDelete)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // A null start page leaves the document untouched.
        if (page == null)
        {
            return;
        }

        int firstPageIndex = page.getIndex();
        // The last index is inclusive: start index 3 with 2 pages to delete gives 4. It is
        // computed before the loop below counts nrToDelete down.
        int lastPageIndex = firstPageIndex + nrToDelete - 1;
        // The list stops at the end of the tree, so it can be shorter than nrToDelete. Because the
        // int is passed by value, nrToDelete here still holds the original count for the removal
        // loop.
        ArrayList deletedPages = collectPages(firstPageIndex, nrToDelete);

        PDFDocument target = document;
        (new BookmarkEditor(target, cloneMgr, null))
                .pruneBookmarks(deletedPages);

        // One wrapper set is built from the collected pages and shared by the structure cleanup,
        // the named-destination cleanup and the open-action test, so all three judge the same set
        // of deleted pages.
        PDFPageWrapperSet deletedWrappers = new PDFPageWrapperSet(deletedPages);
        (new StructureTreeHelper(target, cloneMgr))
                .removePages(deletedPages, deletedWrappers);

        (new PMMNamedDestinations(target, cloneMgr, false))
                .deleteNamedDestinations(deletedWrappers);

        (new PMMAcroForms(target, cloneMgr, null))
                .removeAnnotationsOnPages(deletedPages);

        // The page count is read before any removal so moveLabels gets the size the labels were
        // written for.
        PDFPageTree pageTree = document.requirePages();
        // delete pages
        int pageCount = pageTree.getNumPages();
        Iterator it = pageTree.iterator(firstPageIndex);
        // Post-decrement with 2 tests 2 > 0 and 1 > 0, then 0 > 0 stops the loop after two
        // removals. hasNext ends it early at the last page.
        while (nrToDelete-- > 0 && it.hasNext())
        {
            it.next();
            // Removal goes through the iterator, so the tree is not changed behind a separate
            // index.
            it.remove();
        }

        (new PageLabelEditor(document)).moveLabels(firstPageIndex, lastPageIndex, pageCount);

        // Only two open-action shapes are inspected: a direct destination, and a GoTo action with
        // a destination. Other action types are left as they are.
        PDFOpenAction openAction = document.requireCatalog().getOpenAction();
        PDFDestination deletedDest = null;
        if (openAction != null)
        {
            if (openAction.isDestination())
            {
                deletedDest = openAction.getDestination();
            }
            else
            {
                PDFAction action = openAction.getAction();
                if (action instanceof PDFActionGoTo)
                {
                    deletedDest = ((PDFActionGoTo) action).getDestination();
                }
            }
        }
        // The open action is dropped only when its destination page is one of the deleted pages. A
        // destination without a page, or pointing elsewhere, keeps it.
        if ((deletedDest != null) && deletedWrappers.contains(deletedDest.getPage()))
        {
            document.requireCatalog().setOpenAction(null);
        }
    }
    
    /**
     * Extracts nrToExtract pages starting at page into a new document. The whole-document flag is
     * true only when the range starts at index 0 and its count equals the page count of page's own
     * document. For a 10-page document, index 0 with 10 pages gives true and 9 pages gives false.
     * If no pages are collected, null is returned.
     */
    public PDFDocument extractPages(PDFPage page, int nrToExtract, PMMOptions options, PDFOpenOptions openOptions)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException
    {
        PDFDocument newDocument = null;

        int startPageNr = page.getIndex();
        // getPageArray trims the array to the pages that actually exist, so a count past the end
        // yields fewer pages, or none.
        PDFPage[] arrayOfPages = getPageArray(document, startPageNr, nrToExtract);
        if (arrayOfPages.length > 0)
        {
            newDocument = extractPagesToDocument(arrayOfPages, ((startPageNr == 0) && (nrToExtract == page.getPDFDocument().requirePages().getNumPages())),
                    options,
                    openOptions);
        }
        return newDocument;
    }

    /**
     * Extracts an explicit set of pages. The whole-document flag is always false here, even when
     * the array lists every page. A null array returns null without creating a document.
     */
    public PDFDocument extractPages(PDFPage[] extractedPages, PMMOptions options,
               PDFOpenOptions openOptions)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException
    {
        PDFDocument newDocument = null;
        if (extractedPages != null)
        {
            newDocument = extractPagesToDocument(extractedPages, false, options, openOptions);

        }
        return newDocument;
    }
        
    /**
     * Inserts every page of pageSrc at insertionPage with the whole-document flag set. Dynamic XFA
     * sources are rejected before anything changes, and a null source is ignored.
     */
    public void insertPages(PDFDocument pageSrc, PDFPage insertionPage,
            String bookmarkTitle, PMMOptions options)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException
    {
        if (pageSrc != null)
        {
            if (XFAService.getDocumentType(pageSrc).isDynamic())
            {
                throw new PDFInvalidParameterException("Inserting dynamic XFA documents is not supported");
            }
            // The copy starts at the source's first page and uses the source page count, so the
            // whole source is copied. Append is false, so placement is decided relative to
            // insertionPage.
            insertPagesInternal(insertionPage, null, false, pageSrc.requirePages().getPage(0),
                    pageSrc.requirePages().getNumPages(),
                    true,
                    bookmarkTitle,
                    options,
                    null,
                    false,
                    null,
					null,
                    false);
        }
    }

	/**
	 * Delegates with no visible-page list, so optional content visibility is left to the copier's
	 * own handling of a null list.
	 */
	public void insertPages(PDFPage page,
			PDFPage pageInSrc,
			int insertCount,
			String bookmarkTitle,
			PMMOptions options) throws PDFInvalidDocumentException,
					PDFIOException, PDFInvalidParameterException,
					PDFSecurityException, PDFConfigurationException,
					PDFUnableToCompleteOperationException
	{
		insertPages(page, pageInSrc, insertCount, bookmarkTitle, options, null);
	}

    /**
     * Inserts insertCount pages starting at pageInSrc. The whole-document flag is true only when
     * the range starts at index 0 and covers the entire source: index 0 with 5 of 5 pages gives
     * true, index 1 gives false. This overload does not run the dynamic XFA check that the
     * document-based overloads run.
     */
    public void insertPages(PDFPage page,
                            PDFPage pageInSrc,
                            int insertCount,
                            String bookmarkTitle,
							PMMOptions options,
                            String[] visiblePages) throws PDFInvalidDocumentException,
                                          PDFIOException,
                                          PDFInvalidParameterException,
                                          PDFSecurityException,
                                          PDFConfigurationException,
                                          PDFUnableToCompleteOperationException
    {
        // A null source page makes the call a no-op.
        if (pageInSrc == null)
        {
            return;
        }
        insertPagesInternal(page,
                null,
                false,
                pageInSrc,
                insertCount, (pageInSrc.getIndex() == 0) && (insertCount == pageInSrc.getPDFDocument().requirePages().getNumPages()),
                bookmarkTitle,
				options,
                visiblePages,
                false,
                null,
                null,
                false);
    }

    /**
     * Appends all pages of pageSrc after the target's last page, with append set. Dynamic XFA
     * sources are rejected first.
     */
    public void appendPages(PDFDocument pageSrc, String bookmarkTitle,
                            PMMOptions options)
                    throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFInvalidParameterException,
                           PDFSecurityException,
                           PDFConfigurationException,
                           PDFUnableToCompleteOperationException
    {
        if (pageSrc != null)
        {
            if (XFAService.getDocumentType(pageSrc).isDynamic())
            {
                throw new PDFInvalidParameterException("Appending dynamic XFA documents is not supported");
            }
            insertPagesInternal(document.requirePages().getLastPage(), null, true,
                    pageSrc.requirePages().getPage(0),
                    pageSrc.requirePages().getNumPages(),
                    true,
                    bookmarkTitle,
					options,
                    null,
                    false,
                    null,
                    null,
                    false);
        }
    }

    /**
     * Appends templateSrc as a template copy (copyRefForm true) with a copy count of 0. The
     * template name, field prefix and copyAllAcr flag are passed through to insertPagesInternal.
     * pageSrc is only tested for null: the copied page comes from templateSrc's own document, and
     * no XFA check is made.
     */
    public void appendTemplatePage(PDFDocument pageSrc, PDFPage templateSrc, String bookmarkTitle,
            PMMOptions options, String templateName, String prefixString, boolean copyAllAcr)
    				throws PDFInvalidDocumentException,
    			           PDFIOException,
    			           PDFInvalidParameterException,
    			           PDFSecurityException,
    			           PDFConfigurationException,
    			           PDFUnableToCompleteOperationException
    {
      if (pageSrc != null) 
      {
    	  insertPagesInternal(document.requirePages().getLastPage(), null, true,
    			  templateSrc, 0,
    			  true,
    			  bookmarkTitle,
    			  options,
    			  null,
    			  true,
    			  templateName,
    			  prefixString,
                  copyAllAcr);

      }
    }

    /**
     * Overlay source pages over target pages
     *
     * @param targetDoc
     * @param overlayPairs source/target page pairs
     * @param overlayOnTarget overlay on top of target page
     * @param options
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
    public void overlayPages(PDFDocument targetDoc,
    						 Map overlayPairs,
			                 boolean overlayOnTarget,
			                 PMMOptions options) throws PDFInvalidDocumentException,
			                                              PDFIOException,
			                                              PDFInvalidParameterException,
			                                              PDFSecurityException
    {
        // The empty-map check comes before the XFA check, so an empty map on a dynamic XFA
        // document returns quietly instead of throwing.
        if ((overlayPairs == null) || overlayPairs.isEmpty())
        {
            return;
        }

        if (options == null)
        {
            // default options: ... everything
            options = PMMOptions.newInstanceAll();
        }

        // targetDoc is handed to overlayPage as the document that supplies the overlay: its named
        // templates resolve string keys, and its AcroForm and structure tree are copied from.
        if (XFAService.getDocumentType(targetDoc).isDynamic())
        {
            throw new PDFInvalidParameterException("Overlaying dynamic XFA documents is not supported");
        }

        // Set up a translation cache to keep track of xobjects derived from
        // the page data. This is a map of <PDFPage, PDFXObjectForm> pairs
        Iterator<Map.Entry<?, PDFPage>> it = overlayPairs.entrySet().iterator();
        // Keyed by source page, so a source page overlaid on several targets is converted to a
        // form once. getContentForm drops the entry again when a page is overlaid on itself.
        Map<PDFPage, PDFXObjectForm> xobjectCache = new HashMap<PDFPage, PDFXObjectForm>();
        PDFXObjectForm form = null;
        PDFExtGState gstate = null;

        while (it.hasNext())
        {
            // Get the target page of this pair.
            Map.Entry<?, PDFPage> nextMap = it.next();
            PDFPage targetPage = nextMap.getValue();

            // The graphics state is created in the first target page's document, with both fill
            // and stroke opacity set from the options, and is reused for every later pair.
            if (gstate == null)
            {
                gstate = PDFExtGState.newInstance(targetPage.getPDFDocument());
                gstate.setOpacityFill(options.getOpacity());
                gstate.setOpacityStroke(options.getOpacity());
            }

            // Keys may be PDFPage objects or ASString template names, as buildTemplateMap resolves
            // them. Values must be PDFPage, because of the cast in the iterator type.
            overlayPage(targetDoc, nextMap.getKey(), targetPage, xobjectCache,
                        overlayOnTarget, options, gstate);
        }
    }

    /**
     * Overlay the source pages of the mapping over their target pages
     *
     * @param pagesToOverlay
     * @param overlayOnTarget overlay on top of target pages
     * @param options
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
	public void overlayPages(PMMPagesMapping pagesToOverlay,
							 boolean overlayOnTarget,
							 PMMOptions options
			) throws PDFInvalidDocumentException,
                     PDFIOException,
                     PDFInvalidParameterException,
                     PDFSecurityException
	{
		// A null mapping is ignored. An empty mapping still creates the graphics state below, but
		// then draws nothing.
		if (pagesToOverlay == null)
		{
			return;
		}

        if (options == null)
        {
            // default options: ... everything
            options = PMMOptions.newInstanceAll();
        }

        PMMPagesMapping.MappingIterator mappings = pagesToOverlay.createIterator();
        PDFDocument sourceDoc = pagesToOverlay.getSourceDocument();

        Map<PDFPage, PDFXObjectForm> xobjectCache = new HashMap<PDFPage, PDFXObjectForm>();
        // Unlike the map overloads, the graphics state is created up front in the mapping's target
        // document.
        PDFExtGState gstate = PDFExtGState.newInstance(pagesToOverlay.getTargetDocument());
        gstate.setOpacityFill(options.getOpacity());
        gstate.setOpacityStroke(options.getOpacity());

        // Each source page can map to several target pages. Because the cache is shared, its form
        // is generated once and drawn on each target in turn.
        while (mappings.advance())
        {
            PDFPage srcPage = mappings.getSourcePage();
            PDFPage[] targets = mappings.getTargetPages();

            for (int idx = 0; idx < targets.length; ++idx)
            {
                // The mapping's source document is passed as the overlay source, so overlayPage
                // treats it as a separate document unless it is null.
                overlayPage(sourceDoc, srcPage, targets[idx], xobjectCache, overlayOnTarget, options, gstate);
            }
		}
    }

    /**
     * Overlay source pages over target pages
     *
     * @param overlayPairs source/target page pairs
     * @param overlayOnTarget overlay on top of target page
     * @param options
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
	public void overlayPages(Map overlayPairs, boolean overlayOnTarget, PMMOptions options)
                    throws PDFInvalidDocumentException, PDFIOException,
                           PDFInvalidParameterException, PDFSecurityException
    {
        // Same flow as the overload that takes a document, but without the XFA check.
        if ((overlayPairs == null) || overlayPairs.isEmpty())
        {
            return;
        }

        if (options == null)
        {
            // default options: ... everything
            options = PMMOptions.newInstanceAll();
        }

        Iterator it = overlayPairs.entrySet().iterator();
        PDFXObjectForm form = null;
        Map<PDFPage, PDFXObjectForm> xobjectCache = new HashMap<PDFPage, PDFXObjectForm>();
        PDFExtGState gstate = null;


        while (it.hasNext())
        {
            // Get the target page of this pair.
            Map.Entry nextMap = (Map.Entry) it.next();
            PDFPage targetPage = (PDFPage) nextMap.getValue();

            if (gstate == null)
            {
                gstate = PDFExtGState.newInstance(targetPage.getPDFDocument());
                gstate.setOpacityFill(options.getOpacity());
                gstate.setOpacityStroke(options.getOpacity());
            }

            // Passing null makes overlayPage use this service's own document as the overlay
            // source, so string keys are looked up among its own named templates.
            overlayPage(null, nextMap.getKey(), targetPage, xobjectCache,
                        overlayOnTarget, options, gstate);
        }
    }

    /**
     * Delete top-level bookmarks on specific pages
     *
     * @param deletePages
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void deleteBookmarks(PDFPage[] deletePages)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Removes outline entries that point to the given pages. A null or empty array changes
        // nothing. The bookmark editor gets no clone manager because nothing is copied.
        if ((deletePages == null) || (deletePages.length == 0))
        {
            return; // nothing to do, no page array given
        }

        (new BookmarkEditor(document, null, null)).pruneBookmarks(Arrays.asList(deletePages));
    }

    /**
     * Delete all fields on specific pages
     *
     * @param deletePages
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void deleteFormFields(PDFPage[] deletePages)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        (new PMMAcroForms(document, null,
                null)).removeAnnotationsOnPages(Arrays.asList(deletePages));
    }

    /**
     * Delete the specified fields in the fieldlist
     *
     * @param deleteFields
     * @param cascadeDelete
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void deleteFormFields(PDFFieldList deleteFields, boolean cascadeDelete)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        (new PMMAcroForms(document, null,
                null)).removeFieldAnnotations(deleteFields, cascadeDelete);
    }

    /**
     * Copies the javascript specified by the fromName path into the document
     * as the toName path
     *
     * @param srcDoc
     * @param fromName - source js name path
     * @param toName - destination js name path
     * @return - the new PDFActionJavaScript copy if copied to the document
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
	public PDFActionJavaScript copyNamedJavaScript(PDFDocument srcDoc, ASString fromName, ASString toName)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFInvalidParameterException, PDFSecurityException
	{
	    // Returns null without changing anything when the source has no name dictionary, has no
	    // JavaScript name tree, or has no entry for fromName, and also when the target already has
	    // toName.
	    PDFActionJavaScript result = null;

	    PDFNameDictionary srcNameDict = srcDoc.requireCatalog().getNameDictionary();
        if (srcNameDict == null)
        {
            return null;
        }

        PDFNamedJavaScripts names = srcNameDict.getNamedJavaScripts();
        if (names == null)
        {
            return null;
        }

	    PDFActionJavaScript src = names.getEntry(fromName);
	    if (src == null)
	    {
	        return null;
	    }

        // The Named JavaScripts name dictionary should be used to contain
        // document-level JavaScripts (those intended to be available within a
        // single PDF document).
        PDFNameDictionary dstNameDictionary = document.requireCatalog().getNameDictionary();
        PDFNamedJavaScripts namedJavaScripts = null;
        // A target without a name dictionary gets one here. It then cannot hold toName yet, so the
        // duplicate check is skipped.
        if (dstNameDictionary == null)
        {
            dstNameDictionary = document.requireCatalog().procureNameDictionary();
        }
        else
        {
            namedJavaScripts = dstNameDictionary.getNamedJavaScripts();
            if ((namedJavaScripts != null) && (namedJavaScripts.getEntry(toName) != null))
            {
                // An existing entry under toName is never replaced.
                return null; // Already exists and would overwrite.
            }
        }

	    // Copy the script

	    CosObject clonedObject = getCloneMgr().clone(src.getCosObject());
	    // The clone is made through the service's shared clone manager, so it lives in the target
	    // document.
	    result = PDFActionJavaScript.getInstance(clonedObject);
	    // procureNamedJavaScripts creates the JavaScript name tree if the target lacks one, so the
	    // first copied script also creates the tree.
	    if (result != null)
	    {
	        // And store it in our existing list
	        dstNameDictionary.procureNamedJavaScripts().addEntry(toName, result);
	    }

	    return result;
	}

    /**
     * Copies each named JavaScript under its own name, and names already present in the target are
     * skipped one by one. When srcDoc is this document, every name already exists, so nothing is
     * written to the tree being iterated.
     */
    public void copyAllNamedJavaScripts(PDFDocument srcDoc)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
	{
	    PDFNameDictionary srcNameDict = srcDoc.requireCatalog().getNameDictionary();
        if (srcNameDict == null)
        {
            return;
        }

        PDFNamedJavaScripts names = srcNameDict.getNamedJavaScripts();
        if (names == null)
        {
            return; // None to copy
        }

        Iterator it = names.keyIterator();
        while (it.hasNext())
        {
            ASString name = (ASString) it.next();
            copyNamedJavaScript(srcDoc, name, name);
        }
	}

    /**
     * Copies the embedded file specified by the fromName path into the document
     * as the toName path
     *
     * @param srcDoc
     * @param fromName - source file name path
     * @param toName - destination file name path
     * @return - the new PDFFileSpecification copy if copied to the document
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
	public PDFFileSpecification copyNamedEmbeddedFile(PDFDocument srcDoc, byte[] fromName,
	        byte[] toName)
            throws PDFInvalidDocumentException,
            PDFIOException, PDFInvalidParameterException, PDFSecurityException
	{
	    PDFFileSpecification result = null;

	    PDFNameDictionary srcNameDict = srcDoc.requireCatalog().getNameDictionary();
        if (srcNameDict == null)
        {
            return null;
        }

        PDFNamedEmbeddedFiles names = srcNameDict.getNamedEmbeddedFiles();
        if (names == null)
        {
            return null;
        }

	    // Names arrive as raw bytes and are wrapped in ASString for lookup. The same bytes become
	    // toNameString for the target below.
	    PDFFileSpecification src = names.getEntry (new ASString (fromName));
	    if (src == null)
	    {
	        return null;
	    }

        ASString toNameString = new ASString(toName);

        // The NamedEmbeddedFiles name dictionary should be used to contain
        // document-level fileSpecs (those intended to be available within a
        // single PDF document).
        PDFNameDictionary dstNameDictionary = document.requireCatalog().getNameDictionary();
        PDFNamedEmbeddedFiles namedEmbeddedFiles = null;
        // As with JavaScripts, a missing target name dictionary is created and no duplicate check
        // is needed.
        if (dstNameDictionary == null)
        {
            dstNameDictionary = document.requireCatalog().procureNameDictionary();
        }
        else
        {
            namedEmbeddedFiles = dstNameDictionary.getNamedEmbeddedFiles();
            if ((namedEmbeddedFiles != null) && (namedEmbeddedFiles.getEntry(toNameString) != null))
            {
                // An existing embedded file under the target name is not overwritten, and null is
                // returned.
                return null; // current name exists and would be overwritten.
            }
        }

	    // Copy the fileSpec

	    CosObject clonedObject = getCloneMgr().clone(src.getCosObject());
	    result = PDFFileSpecification.getInstance(clonedObject);
        if (result != null)
        {
            // And store it in our existing list
            dstNameDictionary.procureNamedEmbeddedFiles().addEntry(toNameString, result);
        }

	    return result;
	}

	public void copyAllNamedEmbeddedFiles(PDFDocument srcDoc)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
	{
	    PDFNameDictionary srcNameDict = srcDoc.requireCatalog().getNameDictionary();
        if (srcNameDict == null)
        {
            return;
        }

        PDFNamedEmbeddedFiles names = srcNameDict.getNamedEmbeddedFiles();
        if (names == null)
        {
            return; //none to copy
        }

        Iterator it = names.keyIterator();
        while (it.hasNext())
        {
            ASString asName = (ASString) it.next();
            // Each key is turned back into bytes, because copyNamedEmbeddedFile takes byte-array
            // names. The same name is used on both sides.
            byte name[] = asName.getBytes();
            copyNamedEmbeddedFile(srcDoc, name, name);
        }
	}
	
	/**
	 * Reports whether any entry's folder file key equals key, using a linear scan. A null list
	 * means no filtering was requested and gives false.
	 */
	private boolean containsFolderFileKey(List<PDFTree< ASString, PDFFileSpecification >.Entry> fileList,
			String key) throws PDFParseException,
			PDFInvalidDocumentException,
			PDFIOException,
			PDFSecurityException
	{
		if (fileList == null)
			return false;
		
		for (int idx = 0; idx < fileList.size(); ++idx)
		{
			String itemKey = PDFNamedEmbeddedFiles.getFolderFileKey(fileList.get(idx).getKey());
			if (key.equals(itemKey))
			{
				return true;
			}
		}
		
		return false;
	}

    /**
     * Copies sourceFolder's embedded files, and then its child folders recursively, into the
     * target's collection. With createFolder true, a new child named like the source is created
     * under dstFolder. If such a child already exists, the whole source subtree is skipped. With
     * createFolder false, files go into dstFolder itself, and any file whose folder file key is
     * already there is skipped. Parse errors are rethrown as invalid-document errors.
     */
    public void copyFolderAndFiles(PDFDocument srcDoc, PDFCollectionFolder sourceFolder,
            PDFCollectionFolder dstFolder, boolean createFolder) 
            		throws PDFSecurityException,
            PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
		if ((sourceFolder == null) || (srcDoc == null) || (dstFolder == null))
			return;
		
        PDFPortableCollection dstCollection = document.requireCatalog().getCollection();
        PDFPortableCollection srcCollection = srcDoc.requireCatalog().getCollection();
        // Both documents must be portable collections. Otherwise nothing is copied.
        if ((dstCollection == null) || (srcCollection == null))
            return;

        PDFCollectionFolder targetFolder = null;
        List<PDFTree< ASString, PDFFileSpecification >.Entry> existingFiles = null;
        
       try
        {
        	if (createFolder)
        	{
        		if (dstFolder.getChildFolder(sourceFolder.getName()) != null)
        		{
    				// Returning here skips the source folder's files and all of its child folders,
    				// not only the folder itself.
    				return;	// already exists
    			}
        		
	            targetFolder = PDFCollectionFolder.newInstance(dstFolder, sourceFolder.getName(),
	            		sourceFolder.getDescription(), null, null, null, null);
        		
        	}
        	else
        	{
        		// Only a merge into an existing folder needs the duplicate filter. A freshly
        		// created folder starts empty, so existingFiles stays null there.
        		targetFolder = dstFolder;
        		
        		// filter out files already existing in target folder
        		existingFiles = PDFCollectionUtil.getEmbeddedFiles(dstFolder);
        	}

        	// copy folder's files

        	List<PDFTree< ASString, PDFFileSpecification >.Entry> files =
        			PDFCollectionUtil.getEmbeddedFiles(sourceFolder);

        	for (int idx = 0; idx < files.size(); ++idx)
        	{
        		// The folder file key taken from the source entry name is both the duplicate test
        		// and the key the clone is stored under.
        		String targetFileKey = PDFNamedEmbeddedFiles.getFolderFileKey(files.get(idx).getKey());
        		// existingFiles is read once before the loop, so files added during this loop are
        		// not counted as existing.
        		if (containsFolderFileKey(existingFiles, targetFileKey))
					continue;	// already exists
        		
                PDFFileSpecification fileSpec = files.get(idx).getValue();
                CosObject clonedObject = getCloneMgr().clone(fileSpec.getCosObject());

                PDFFileSpecification targetFileSpec = PDFFileSpecification.getInstance(clonedObject);

                PDFCollectionUtil.addFileToPDFCollectionFolder(targetFileKey, targetFileSpec, targetFolder);
        	}

        	// recursively copy child folders

        	Collection children = sourceFolder.getChildren();
        	Iterator it = children.iterator();
        	while (it.hasNext())
        	{
        		PDFCollectionFolder nextChild = (PDFCollectionFolder) it.next();
        		// Each child is copied with createFolder true, creating matching subfolders under
        		// targetFolder. An existing subfolder of the same name makes its subtree be
        		// skipped.
        		copyFolderAndFiles(srcDoc, nextChild, targetFolder, true);
        	}
            
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidDocumentException("Invalid Parse Exception: ", e);
        }
    }


	/**
	 * Copies embedded files and collection folders from srcDoc. Without an embedded-files name
	 * tree in the source nothing is copied, even if the source has a collection.
	 * calledByCollection becomes createFolder for the root. When it is true, the source root is
	 * nested as a new child of the target root. When it is false, its files are merged into the
	 * target root.
	 */
	public void copyAllFoldersAndFiles(PDFDocument srcDoc, boolean calledByCollection)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
	{
        PDFNameDictionary srcNameDict = srcDoc.requireCatalog().getNameDictionary();
        if (srcNameDict == null)
        {
            return;
        }

        PDFNamedEmbeddedFiles names = srcNameDict.getNamedEmbeddedFiles();
        if (names == null)
        {
            return; //none to copy
        }
        
        PDFPortableCollection srcCollection = srcDoc.requireCatalog().getCollection();
        PDFPortableCollection targetCollection = document.requireCatalog().getCollection();
        // If either side is not a collection, only the flat name tree is copied and folder
        // structure is ignored.
        if ((srcCollection == null) || (targetCollection == null))
        {
        	// no collection/folder, just name tree
        	copyAllNamedEmbeddedFiles(srcDoc);
	        return;
	    }

	    PDFCollectionFolder rootSrcFolder = srcCollection.getRootFolder();
	    PDFCollectionFolder dstFolder = targetCollection.getRootFolder();
	    
	    // A source collection with no root folder copies nothing, even though its name tree has
	    // entries.
	    if (rootSrcFolder == null)
	    {
	    	// empty collection
	    	return;
	    }
	    
	    if (dstFolder == null)
	    {
	    	// create target folder
	    	dstFolder = targetCollection.setRootFolder(rootSrcFolder.getName(),
	    			rootSrcFolder.getDescription(), null, null, null, null);
	    	
	    	// A root just created from the source root's name would otherwise get a second, nested
	    	// folder of the same name, so the source root's files are merged straight into it.
	    	calledByCollection = false;
	    }

	    copyFolderAndFiles(srcDoc, rootSrcFolder, dstFolder, calledByCollection);
	}
	
	/**
     * Converts the optional content properties order list so that no OCG
     * ref appears more than once.  Then convert the whole document so
     * that any page property lists that include a group ref from the
     * order list are replaced by the group ref from the order list.
     *
     */
	public void mergeOCLayers() throws PDFInvalidDocumentException,
	   PDFIOException,
	   PDFSecurityException
    {
        // Remove duplicates from the OCOrderList and produce a 1-to-1
        // map for all refs converted

        PDFOCProperties props = document.requireCatalog().getOCProperties();
        if (props == null) return;

        PDFOCConfig defaultConfig = props.getDefaultOCConfigDict();
        PDFOCOrderList list = (defaultConfig == null) ? null : defaultConfig.getOrderList();
        if (list == null) return;

        Map<PDFOCOrderListContent, PDFOCGroup> mergees =
            new HashMap<PDFOCOrderListContent, PDFOCGroup>(list.size());
        // Fills mergees with each duplicate order-list entry mapped to the group that is kept. The
        // empty set is scratch state for the traversal.
        OptionalContentCopier.removeDuplicateGroups(list, mergees, new HashSet());

        // With no duplicates, no remap is needed and the page scan is skipped.
        if (mergees.isEmpty()) return;

        replaceDocumentOCGs(document, mergees);
    }
	
    /**
     * Package-level access to the target document for helpers in this package.
     */
    PDFDocument getDocument()
    {
        return document;
    }

    /**
     * Package-level access to the shared clone manager, so helpers clone into the same target with
     * the same mappings.
     */
    CosCloneMgr getCloneMgr()
    {
        return cloneMgr;
    }

    /**
     * Draws one overlay source on targetPage. The source is resolved, its annotations and form
     * fields are optionally copied and transformed, the page is turned into a cached form,
     * structure is optionally merged with shifted MCIDs, and the form is applied last. Here
     * targetDoc is the document that supplies the overlay, and null means this service's document.
     */
    private void overlayPage(PDFDocument targetDoc, Object key,
            PDFPage targetPage, Map<PDFPage, PDFXObjectForm> xobjectCache,
            boolean overlayOnTarget, PMMOptions options, PDFExtGState gstate)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
    {
        // A missing key or target page draws nothing.
        if ((key == null) || (targetPage == null))
        {
            return;
        }

        boolean sameDoc = false;
        if (targetDoc == null)
        {
            // sameDoc records that source and target are one document. It is passed negated to
            // PMMNamedDestinations.
            sameDoc = true;
            targetDoc = document;
        }

        // Build a local map: only draw one form
        Map<PDFPage, PDFPage> pageMap = buildTemplateMap(targetDoc, key, targetPage);
        // The map is empty when the key is neither a page nor a known template name, and then
        // nothing is drawn.
        if (pageMap.isEmpty())
        {
            return;
        }

        // Copy the acroform resources
        // Copy the annotations, destinations, links
        PMMNamedDestinations renamer = new PMMNamedDestinations(document, getCloneMgr(), !sameDoc);
        Map<PDFAnnotation, PDFAnnotation> map = null;
        Map importedFields = null;
        // Annotation copying must precede transformAnnotations and the structure copy, which both
        // read the annotation map it builds. Without this option both maps stay null.
        if (options.contains(PMMOptions.AnnotationsForms))
        {
            Map<ASString, PDFDestinationNamed> destApp = new HashMap<ASString, PDFDestinationNamed>();
            Map<PDFAction, PDFAction> clonedActions = new HashMap<PDFAction, PDFAction>();
            Map<PDFAdditionalActions, PDFAdditionalActions> clonedAddlActions =
                    new HashMap<PDFAdditionalActions, PDFAdditionalActions>();

            PMMPages pages = new PMMPages(document, getCloneMgr());
            // Returns source-to-copy annotation pairs. They are used by copyAcroForm, by
            // transformAnnotations and later by copyStructure.
            map = pages.propagateAnnots(pageMap, renamer, destApp, clonedActions, clonedAddlActions);
            importedFields = (new PMMAcroForms(document, getCloneMgr(), pages))
                    .copyAcroForm(targetDoc, pageMap, map, renamer, destApp,
                              clonedActions, clonedAddlActions);

            transformAnnotations(pageMap, map, options);
        }

        // Copy the content form stream to a new XObject form
        // Apply the new form over the current page content
        Iterator it = pageMap.entrySet().iterator();
        // buildTemplateMap puts at most one entry in the map, so its first key is the overlay
        // source page.
        PDFPage sourcePage = it.hasNext() ? (PDFPage) ((Map.Entry) it.next()).getKey() : null;
        PDFXObjectForm form = getContentForm(sourcePage, targetPage, xobjectCache, options);

        if (options.contains(PMMOptions.Structure))
        {
            StructureTreeHelper structureMerger = new StructureTreeHelper(targetDoc, cloneMgr);
            StructureTreeHelper targetStructureMrgr = new StructureTreeHelper(document, cloneMgr);

            // Structure is merged only when the overlay source document has a structure root.
            if (structureMerger.getStructureRoot() != null)
            {
                if (mcidCounter == null)
                {
                    mcidCounter = new MCIDTracker(document);
                }

                // MCIDs from the overlay start just above the largest one tracked: a largest MCID
                // of 41 gives 42. The same value goes to copyStructure and updateFormMCIDs, so the
                // structure and the form content agree.
                int copyVia = mcidCounter.getMaxMCID() + 1;
                targetStructureMrgr.copyStructure(structureMerger, pageMap,
                        map, importedFields, null, null, copyVia, mcidCounter);

                // Clears the structure listener's cached maximum MCID for the target page's object
                // number, so the next lookup reflects the MCIDs just added.
                StructureListener.getInstance(targetDoc).removeCacheMaxMCID(targetPage.getCosObject().getObjNum());

                // Fixup any used MCIDs in the overlay
                targetStructureMrgr.updateFormMCIDs(form, copyVia, new HashSet<Object>(),
                                                    mcidCounter);
            }
        }

        // Place the form over the current targetPage
        applyOverlayForm(form, targetPage, overlayOnTarget, options, gstate);
    }

    /**
     * Transform the annotations from the source to the target page
     *
     * @param pageMap
     * @param annotMap
     * @throws PDFIOException
     *
     */
	private void transformAnnotations(Map<PDFPage, PDFPage> pageMap,
			Map<PDFAnnotation, PDFAnnotation> annotMap, PMMOptions options)
			throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // For each page, get the transform, and apply
        for (Map.Entry<PDFPage, PDFPage> nextEntry : pageMap.entrySet())
        {
            // Runs only on pages copied in overlayPage. Each page pair gets the same matrix the
            // content uses, so copied annotations line up with the drawn form.
            PDFPage srcPage = nextEntry.getKey();
            PDFPage dstPage = nextEntry.getValue();
            ASMatrix transform = computeOverlayMatrix(srcPage, dstPage, options);
            // Net rotation in radians. Target 90, source 0 and option 90 give 180 degrees, which
            // is π. Java's % keeps the sign, so target 0 with source 270 gives -270 degrees, which
            // is -3π/2.
            double rotation = Math.toRadians(dstPage.getRotation().getValue() -
                                    srcPage.getRotation().getValue() +
                                    options.getRotation().getValue()) % (2 * Math.PI);

            // Source pages without annotations have nothing to move.
            PDFAnnotationList annotList = srcPage.getAnnotationList();
            if (annotList == null)
            {
                continue;   // no annotations, nothing to transform - skip
            }

            PDFAnnotationIterator annotIter = annotList.iterator();
            while (annotIter.hasNext())
            {
                PDFAnnotation sourceAnnot = annotIter.next();
                // Annotations that were not copied have no entry in the map and are skipped.
                PDFAnnotation targetAnnot = annotMap.get(sourceAnnot);
                if (targetAnnot != null)
                {
                    targetAnnot.transform(transform, rotation);
                }
            }
        }
    }

    /*
     * Compute transform - first determine location of source page artbox in default
     * orientation.  Then scale, rotate as requested and translate, and finally
     * apply the rotation and the cropbox location of the destination page.
     *
     * @param srcPage
     * @param dstPage
     * @param options
     *
     */
	private ASMatrix computeOverlayMatrix(PDFPage srcPage, PDFPage dstPage,
			PMMOptions options) throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        ASMatrix defRotation, defTranslation, defTransform;
        ASMatrix curRotation, curScale, curTranslation;
        ASMatrix optRotation, offsetTranslation;

        // First determine the source page rect
        PDFRectangle rect = srcPage.getArtBox();

        // Width and height of the source art box drive the translations that undo the source
        // page's /Rotate.
        double farX = rect.width();
        double farY = rect.height();

        PDFRotation srcRotation = srcPage.getRotation();

        // Determine the default transform to render this source page
        // back to the default orientation.
        if (srcRotation == PDFRotation.ROTATE_90)
        {
            // Each rotated case pairs a translation by the box width and/or height with a
            // quarter-turn matrix. 90 uses a shift of minus the width with (0,-1,1,0), and 270
            // uses a shift of minus the height with (0,1,-1,0).
            defTranslation = new ASMatrix(1, 0, 0, 1, -farX, 0);
            defRotation = new ASMatrix(0, -1, 1, 0, 0, 0);
        }
        else if (srcRotation == PDFRotation.ROTATE_180)
        {
            defTranslation = new ASMatrix(1, 0, 0, 1, -farX, -farY);
            defRotation = new ASMatrix(-1, 0, 0, -1, 0, 0);
        }
        else if (srcRotation == PDFRotation.ROTATE_270)
        {
            defTranslation = new ASMatrix(1, 0, 0, 1, 0, -farY);
            defRotation = new ASMatrix(0, 1, -1, 0, 0, 0);
        }
        else
        {
            // An unrotated source needs no correction, so both matrices are identity.
            defTranslation = new ASMatrix(1, 0, 0, 1, 0, 0);
            defRotation = new ASMatrix(1, 0, 0, 1, 0, 0);
        }

        // The combined default transform is used only to build the intermediate rectangle. The
        // returned matrix concatenates the two parts separately.
        defTransform = defTranslation.concat(defRotation);

        // Build an intermediate rect that represents the transformed page
        // This is used later to compute the desired translation.

        PDFRectangle intermediateRect = rect;
        // For a rotated source, the art box is passed through the default transform and
        // normalized, giving the box as it sits after the rotation is undone.
        if (srcRotation.getValue() != 0)
        {
            PDFDocument doc = srcPage.getPDFDocument();
            intermediateRect = PDFRectangle.newInstance(doc, rect.getRectangle().transform(defTransform)).normalized(doc);
        }

        // Build a matrix for the incoming scaling factor
        double scale = options.getScalingFactor();
        PDFRotation targetRotation = dstPage.getRotation();

        // Compute a rotated fullbox for the target page.
        PDFRectangle fullBox = dstPage.getCropBox();
        double efarY = fullBox.height();
        double efarX = fullBox.width();
        // For a target rotated 90 or 270, the crop box dimensions are swapped. A 612x792 crop box
        // then gives efarX 792 and efarY 612.
        if ((targetRotation == PDFRotation.ROTATE_90) ||
            (targetRotation == PDFRotation.ROTATE_270))
        {
            double swapper = efarX; efarX = efarY; efarY = swapper;
        }

        // Build the overlay transform:
        // Stage 1 = Remove the default orientation from the source page.
        // Stage 2 = Scale the source page.
        // Stage 3 = Rotate as requested.
        // Stage 4 = Translate to keep the page center and apply the requested offset.
        // Stage 5 = Rotate to the destination page rotation.
        // Stage 6 = Add in the target page offsets.

        curTranslation = new ASMatrix(1, 0, 0, 1, fullBox.left(), fullBox.bottom());
        // Moves the scaled intermediate box to the origin. Left 10 and bottom 20 at scale 0.5 give
        // a shift of (-5, -10).
        offsetTranslation = new ASMatrix(1, 0, 0, 1, -(scale * intermediateRect.left()), -(scale * intermediateRect.bottom()));
        optRotation = new ASMatrix(ASMatrix.createIdentityMatrix().rotate(Math.toRadians(options.getRotation().getValue())));
        curScale = new ASMatrix(scale, 0, 0, scale, 0, 0);

        // Center of the scaled box. A 0..600 by 0..800 box at scale 0.5 gives (150, 200).
        ASCoordinate center = new ASCoordinate((intermediateRect.left() + intermediateRect.right()) * scale / 2,
                (intermediateRect.bottom() + intermediateRect.top()) * scale / 2);
        ASCoordinate rotatedCenter = center.transform(optRotation);

        // Shifting by the center minus the rotated center makes the requested rotation turn about
        // the box center. With 180 degrees the rotated center is (-150, -200), so the shift is
        // (300, 400). The user offset is added after that.
        offsetTranslation = offsetTranslation.translate(center.x() - rotatedCenter.x(), center.y() - rotatedCenter.y())
                .translate(options.getTranslationCoords().x(), options.getTranslationCoords().y());

        // The target rotation is applied with a matching shift by the swapped crop dimensions, so
        // the result lands inside the crop box. For 90 the shift is efarY along x.
        if (targetRotation == PDFRotation.ROTATE_90)
        {
            curRotation = new ASMatrix(0, 1, -1, 0, 0, 0);
            curTranslation = curTranslation.translate(efarY, 0);
        }
        else if (targetRotation == PDFRotation.ROTATE_180)
        {
            curRotation = new ASMatrix(-1, 0, 0, -1, 0, 0);
            curTranslation = curTranslation.translate(efarX, efarY);
        }
        else if (targetRotation == PDFRotation.ROTATE_270)
        {
            curRotation = new ASMatrix(0, -1, 1, 0, 0, 0);
            curTranslation = curTranslation.translate(0, efarX);
        }
        else
        {
            curRotation = new ASMatrix(1, 0, 0, 1, 0, 0);
        }

        // Applies the stages in the order listed above. The trailing identity matrix does not
        // change the result.
        return defTranslation.concat(defRotation.concat(curScale.concat(optRotation.concat(
                offsetTranslation.concat(curRotation.concat(curTranslation.concat(ASMatrix.createIdentityMatrix())))))));
    }

    /**
     * Resolves the overlay key to a single source-to-target page pair. A PDFPage key is used as it
     * is, and an ASString key is looked up in the supplying document's named templates. Any other
     * key, an unknown name, or a document without templates gives an empty map.
     */
    private Map<PDFPage, PDFPage> buildTemplateMap(PDFDocument targetDoc, Object key,
                                PDFPage targetPage)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Capacity 1 because the map never holds more than one pair.
        Map<PDFPage, PDFPage> pageMap = new HashMap<PDFPage, PDFPage>(1);

        if (targetDoc == null)
        {
            targetDoc = document;
        }
        PDFNameDictionary nameDict = targetDoc.requireCatalog().getNameDictionary();
        PDFNamedTemplates names = null;
        if (nameDict != null)
        {
            names = nameDict.getNamedTemplates();
        }
        PDFPage overlayPage = null;

        if (key instanceof PDFPage)
        {
            overlayPage = (PDFPage) key;
        }
        else if (key instanceof ASString)
        {
            ASString name = (ASString) key;
            if (names != null)
            {
                overlayPage = names.getEntry(name);
            }
        }

        if (overlayPage != null)
        {
            pageMap.put(overlayPage, targetPage);
        }

        return pageMap;
    }

    /**
     * Returns the form that draws srcPage's content inside dstPage's document, from the cache when
     * possible. A new form gets an optional clip box, and its resources get the source's optional
     * content copied in. The form is cached, except when a page is overlaid on itself.
     */
    private PDFXObjectForm getContentForm(PDFPage srcPage, PDFPage dstPage,
            Map<PDFPage, PDFXObjectForm> xobjectCache, PMMOptions options)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        PDFXObjectForm form = null;
        form = xobjectCache.get(srcPage);

        PDFResources resources = srcPage.getResources();
        PDFDocument dstDocument = dstPage.getPDFDocument();

        if (form == null)
        {
            // Generate a clip box, if requested.

            XObjectUseOptions clipOptions = null;
            // The clip box is applied when the form is generated. applyOverlayForm passes no clip.
            if (options.hasClipBox())
            {
                clipOptions = new XObjectUseOptions(options.getClipBox());
            }

            // Generate a reference xobject form for the source page.
            form = PageContentXObject.generateContentXObject(
                    	dstDocument,
                    	srcPage,
                    	getCloneMgr(),
                    	clipOptions);

            // Placeholder XObjectForm: move the resources over and add the optional content.

            if (resources != null)
            {
                PDFDocument srcDocument = resources.getPDFDocument();
                PDFResources formResources = null;

                // Account for the source page rotation so Resources match the content.
                if (srcPage.getRotation().getValue() != 0)
                {
                    // For a rotated source page, the resources that match the content sit on a
                    // nested form stored under the name Fm1 in the generated form's XObject map.
                    // If no such entry exists, the outer form's resources are used.
                    PDFXObjectForm rotated = (PDFXObjectForm) form.getResources().getXObjectMap().get(
                            ASName.create("Fm1"));

                    formResources = (rotated == null) ? form.getResources() : rotated.getResources();
                }
                else
                {
                    formResources = form.getResources();
                }

                PDFOCProperties srcProps = srcDocument.requireCatalog().getOCProperties();

                if (srcProps != null)
                {
                    // Changes are made on a copy, so the caller's options stay the same for the
                    // other pairs.
                    PMMOptions optCopy = PMMOptions.newInstance(options);

                    // When source and destination are one document, existing groups and the
                    // target's own configuration are used rather than copying every group again.
                    if (srcPage.getPDFDocument().equals(dstDocument))
                    {
                        optCopy.disable(PMMOptions.CopyAllOCGs);
                        optCopy.enable(PMMOptions.UseTargetOCConfig);
                    }
                    OptionalContentCopier copier =
                            new OptionalContentCopier(srcDocument, dstDocument,
                                    cloneMgr, optCopy);

                    copier.copyResources(resources, formResources);

                    // If the destination had no optional content properties, it takes the copier's
                    // properties with a newly created default configuration, so the copied groups
                    // have a config to live in.
                    if (dstDocument.requireCatalog().getOCProperties() == null)
                    {
                        PDFOCProperties props = copier.getDestProperties();
                        if (props != null)
                        {
                            // force a default OCConfigDict
                            props.setDefaultOCConfigDict(PDFOCConfig.defaultInstance(dstDocument));
                            dstDocument.requireCatalog().setOCProperties(copier.getDestProperties());
                        }
                    }
                }
            }

            if (form != null) xobjectCache.put(srcPage, form);
        }

        // When a page is overlaid on itself, the clone mappings for its resources are dropped and
        // its cache entry evicted, so a later overlay of the same page builds a new form. The form
        // built here is still returned and drawn.
        if (PDFUtil.isPDFCosObjectRefEqual(dstPage, srcPage))
        {
            // overlaying a page on itself: drop the clone mappings of its resources
            removeResourceMappings(resources);

            xobjectCache.remove(srcPage);
        }

        return form;
    }

	private void applyOverlayForm(PDFXObjectForm form, PDFPage dstPage,
			boolean overlayOnTarget, PMMOptions options,
			PDFExtGState gstate) throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // Nothing is drawn when no form could be built.
        if (form == null)
        {
            return;
        }

        // The same scale is set on both axes. Position, rotation in degrees and opacity come from
        // the options, matching the values computeOverlayMatrix uses for the annotations.
        XObjectApplyOptions applyOptions = new XObjectApplyOptions();
        applyOptions.setHScale(options.getScalingFactor());
        applyOptions.setVScale(options.getScalingFactor());
        applyOptions.setPosition(options.getTranslationCoords().x(), options.getTranslationCoords().y());
        applyOptions.setRotation(options.getRotation().getValue());
        applyOptions.setOpacity(options.getOpacity());

        // overlayOnTarget is passed to the use options along with no clip box. The shared graphics
        // state carries the opacity.
        applyOptions.applyXObjectForm(dstPage, form,
                new XObjectUseOptions(overlayOnTarget, null /* no clip */,
                        XObjectContentType.General),
                        gstate);
    }

    private void removeResourceMappings(PDFResources resources) 
    		throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        if (resources == null)
        {
            return;
        }

        // Visits only the top-level keys of the resource dictionary and drops the clone manager's
        // mapping for each value. Nested entries are not visited.
        Iterator it = resources.getCosDictionary().keyIterator();
        while (it.hasNext())
        {
            ASName name = (ASName) it.next();
            getCloneMgr().removeMapping(resources.getDictionaryCosObjectValue(name));
        }

    }

	/**
	 * Builds a new document from arrayOfPages with its own clone manager. Pages are copied first,
	 * then annotations, bookmarks, AcroForm fields, structure, page labels, page additional
	 * actions, action targets, named pages and optional content, each step reading the maps filled
	 * earlier. A dynamic XFA result is rejected only after all of this has run.
	 */
	private PDFDocument extractPagesToDocument(PDFPage[] arrayOfPages,
			boolean extractAll, PMMOptions options, PDFOpenOptions openOptions)
			throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException
    {
        if (options == null)
        {
            // default options: ... everything
            options = PMMOptions.newInstanceAll();
        }

		HashMap namedDestinations = new HashMap();
		// A LinkedHashMap keeps actions in the order they were met, so fixActionTargets walks them
		// in copy order.
		Map actions = new LinkedHashMap();
		Map pageAdditionalActions = new HashMap(); /* PDFAdditionalActions -> PDFAdditionalActions */

        // Open the destination document
        PDFDocument dstDocument;

        	dstDocument = PDFDocument.newInstance(openOptions);

        // The document language is carried over only when the source catalog has one.
        String lang = document.requireCatalog().getLang();
        if (lang != null)
        {
            dstDocument.requireCatalog().setLang(lang);
        }

        // A fresh clone manager for the new document keeps extraction clones out of this service's
        // own mappings.
        CosCloneMgr dstCloneMgr = new CosCloneMgr(dstDocument.getCosDocument());
        PMMPages additionalServices = new PMMPages(dstDocument, dstCloneMgr);
        // A null source document is passed, and the copies come from the pages in the array. The
        // returned map pairs each source page with its copy.
        Map pageMap = additionalServices.partiallyAppendPages(null, arrayOfPages);

        if (options.contains(PMMOptions.BalancePageTree))
        {
            dstDocument.requirePages().balancePages();
        }

		PMMNamedDestinations renamer = new PMMNamedDestinations(dstDocument, dstCloneMgr, false);

		// Copy the annotations, destinations, links
		Map annotMap = null; /* PDFAnnotation -> PDFAnnotation */
        if (options.contains(PMMOptions.AnnotationsForms))
        {
            // Without this option, annotMap stays null and fixActionTargets later returns without
            // doing anything.
            annotMap = additionalServices.propagateAnnots(pageMap, renamer, namedDestinations, actions, pageAdditionalActions);
        }

        Map bookmarkMap = new LinkedHashMap();	/* PDFBookmark -> PDFBookmark */
        if (options.contains(PMMOptions.Bookmarks))
		{
			// Copy selective bookmarks
			(new BookmarkEditor(dstDocument, dstCloneMgr, additionalServices)).copyBookmarks(document, namedDestinations, extractAll, renamer,
					pageMap, actions, bookmarkMap);
		}

		// Copy the acroform fields to destination document
		Map importedFields = null;
        if (options.contains(PMMOptions.AnnotationsForms))
        {
            // The AcroForm is cloned rather than merged, since the new document has none of its
            // own.
            importedFields = (new PMMAcroForms(dstDocument, dstCloneMgr, additionalServices)).cloneAcroForm(document, pageMap, annotMap, renamer,
					namedDestinations, actions, pageAdditionalActions);
        }

        // Copy and prune the structure tree
		StructureTreeHelper structureMerger = new StructureTreeHelper(document, dstCloneMgr);

		StructureTreeHelper dstStructureMrgr = new StructureTreeHelper(dstDocument, dstCloneMgr);

        // Structure is merged only when the source has a structure root. The merge uses the cloned
        // XObjects and the bookmark map built above.
        if (options.contains(PMMOptions.Structure) &&
                (structureMerger.getStructureRoot() != null))
        {
            try
            {
                dstStructureMrgr.mergeStructure(structureMerger, pageMap,
                        importedFields, annotMap,
                        additionalServices.getClonedXObjects(), bookmarkMap);
            }
            catch (PDFInvalidParameterException e)
            {
                throw new PDFInvalidDocumentException("Invalid Structure", e);
            }
        }

        if (options.contains(PMMOptions.PageLabels))
        {
			{
				PageLabelEditor pageLabelEditor = new PageLabelEditor(dstDocument);
				try
				{
					// Labels are rebuilt from the source's labels for just the extracted pages.
					pageLabelEditor.updateLabelsForPages(document.requireCatalog().getPageLabels(), arrayOfPages);
				}
				catch (PDFInvalidParameterException ex)
				{
					throw new PDFInvalidDocumentException("Invalid page labels", ex);
				}
			}
		}

        /*
		 * And finally, do post processing for any additional actions.
		 */
		copyAdditionalActions(additionalServices, pageMap, renamer, namedDestinations, actions, pageAdditionalActions, dstCloneMgr);
		// Runs after copyAdditionalActions, so actions collected there are patched too.
		fixActionTargets(actions, annotMap);

		/* Copy page names */
        copyNamedPages(pageMap, arrayOfPages[0].getPDFDocument(), dstDocument);

        /* Copy the OCG object references, etc. */
        OptionalContentCopier ocCopier = new OptionalContentCopier(document, dstDocument,
                                    dstCloneMgr, options);

        if (ocCopier.getSrcProperties() != null)
        {
            // Optional content is copied only when the source has optional content properties. A
            // null visible-page list is passed.
            ocCopier.copyOptionalContent(pageMap, annotMap, null);
        }

        // Extracting dynamic XFA pages is not supported
        if (XFAService.getDocumentType(dstDocument).isDynamic())
        {
            throw new PDFInvalidParameterException("Extracting dynamic XFA documents is not supported");
        }
        
		return dstDocument;
	}
	
	/**
	 * Core of insert, append and template copy. It repairs the page tree once if requested, copies
	 * pages or a template, then copies annotations, bookmarks (fixing the outline count), AcroForm
	 * fields, structure, page labels, page actions, action targets, named pages and optional
	 * content, in that order. A null source page makes it a no-op.
	 */
	void insertPagesInternal(PDFPage insHookPage,
            PDFXObject insHookTemplate,
            boolean append,
            PDFPage pageInSrc,
            int nbrToCopy, boolean allDocument,
            String bookmarkTitle,
            PMMOptions options,
            String[] visiblePages,
            boolean copyRefForm,
            String templateName,
            String prefixString,
            boolean copyAllAcr)
throws PDFInvalidDocumentException,
    PDFIOException,
    PDFInvalidParameterException,
    PDFSecurityException,
    PDFConfigurationException,
    PDFUnableToCompleteOperationException
	{
		if (pageInSrc == null)
		{
			return;
		}

		PDFDocument pageSrc = pageInSrc.getPDFDocument();

		if (options == null)
		{
			// default options: ... everything
			options = PMMOptions.newInstanceAll();
		}

		// The repaired flag makes the repair run once per service instance, however many
		// insertions ask for it.
		if (options.isRepairDocument() && !repaired)
		{
			PDFPageUtils.repairPageTree(document);
			repaired = true;
		}

		// Copy the destination structure
		// copy the bookmarks
		// Copy the acrofields

		HashMap namedDestinations = new HashMap();
		Map actions = new LinkedHashMap();
        Map pageAdditionalActions = new HashMap();

		PMMPages additionalServices = new PMMPages(document, cloneMgr);

		// Handle template page insertion
		Map pageMap = null;		/* PDFPage -> PDFPage */
		// Regular pages go through partiallyAppendPages. A template copy goes through
		// partiallyAppendTemplate with the template name and an optional template hook.
		if (!copyRefForm)
		{
			pageMap = additionalServices.partiallyAppendPages(pageSrc, insHookPage,
					append, pageInSrc, nbrToCopy);
		}
		else
		{
			pageMap = additionalServices.partiallyAppendTemplate(pageSrc, insHookTemplate, insHookPage,
					append, pageInSrc, nbrToCopy, templateName);
		}

        if (options.contains(PMMOptions.BalancePageTree))
        {
            document.requirePages().balancePages();
        }

        // Unlike extraction and template copies, insertion builds the renamer with true as its
        // third argument.
        PMMNamedDestinations renamer =
			new PMMNamedDestinations(document, cloneMgr, true);

		// Copy the annotations, destinations, links
		Map annotMap = null;			/* PDFAnnotation -> PDFAnnotation, encompasses all pages */
        if (options.contains(PMMOptions.AnnotationsForms))
        {
            annotMap = additionalServices.propagateAnnots(pageMap, renamer, namedDestinations, actions, pageAdditionalActions);
        }

        Map bookmarkMap = new LinkedHashMap();	/* PDFBookmark -> PDFBookmark */
        if (options.contains(PMMOptions.Bookmarks))
		{
			// Copy selective bookmarks
			BookmarkEditor bookmarkEditor = new BookmarkEditor(document, cloneMgr, additionalServices);
			// A null hook page is passed as the last argument, which happens when no insertion
			// page was given.
			bookmarkEditor.insertBookmark(pageSrc, insHookPage, pageInSrc, allDocument, bookmarkTitle,
					namedDestinations, renamer, pageMap, actions, bookmarkMap, insHookPage == null);

			// Recompute the top-level outline count
			PDFBookmarkRoot bookmarkRoot = document.requireCatalog().getBookmarkRoot();
			if (bookmarkRoot != null)
			{
				int count = 0;
				// The top-level count is the number of top-level entries plus each one's positive
				// Count. Three entries with counts 4 and -2 give 3 + 4 = 7, because a negative
				// count is not added.
				for (PDFBookmark bookmark = bookmarkRoot.getFirstKid(); bookmark != null; bookmark = bookmark.getNext())
				{
					count += 1;
					if (bookmark.hasCount())
					{
						int numKids = bookmark.getCount();
						if (numKids > 0)
						{
							count += numKids;
						}
					}
				}
				bookmarkRoot.setCount(count);
			}
		}

		// Copy the acroform fields from source to target document
		Map importedFields = null;
        if (options.contains(PMMOptions.AnnotationsForms))
        {
            PMMAcroForms acrobatReformatter = new PMMAcroForms(document, cloneMgr, additionalServices);
            // Fields are copied under a name prefix only for template copies with copyAllAcr set.
            // Every other case merges the source AcroForm.
            if (copyRefForm && copyAllAcr)
            {
                importedFields = acrobatReformatter.copyFieldsUnderPrefix(pageSrc,
                		pageMap,
                        annotMap,
                        renamer,
                        namedDestinations,
                        actions,
                        pageAdditionalActions,
                        prefixString);
            }
            else
            {
                importedFields = acrobatReformatter.copyAcroForm(pageSrc,
                    	pageMap,
                        annotMap,
                        renamer,
                        namedDestinations,
                        actions,
                        pageAdditionalActions);
            }
        }

        // Copy and prune the structure tree
        if (options.contains(PMMOptions.Structure))
        {
			StructureTreeHelper structureMerger = new StructureTreeHelper(pageSrc, cloneMgr);
			StructureTreeHelper dstStructureMrgr = new StructureTreeHelper(document, cloneMgr);

            if (structureMerger.getStructureRoot() != null)
            {
                if (mcidCounter == null)
                {
                    mcidCounter = new MCIDTracker(document);
                }

                // Passes 0 where overlayPage passes a value above the largest MCID. The shared
                // tracker is passed either way.
                dstStructureMrgr.copyStructure(structureMerger, pageMap,
                        annotMap, importedFields, null,
                        bookmarkMap, 0, mcidCounter);
            }
        }

        if (options.contains(PMMOptions.PageLabels))
        {
			// Copy page labels
			PDFPageLabels srcLabels = pageSrc.requireCatalog().getPageLabels();

			// Adjust for the zero-based index
			int first = pageInSrc.getIndex();
			// Inclusive range: index 2 with 3 pages gives 2..4. A template copy has a count of 0,
			// so last is first - 1.
			int last = first + nbrToCopy - 1;

			PageLabelEditor pageLabelEditor = new PageLabelEditor(document);
			try
			{
				// A null hook page maps to -1.
				pageLabelEditor.insertLabels((insHookPage == null) ? -1 : insHookPage.getIndex(), pageInSrc.getPDFDocument(), srcLabels,
						first, last);
			}
			catch (PDFInvalidParameterException ex)
			{
				throw new PDFInvalidDocumentException("Invalid page labels cannot be inserted", ex);
			}
		}

        /*
		 * And finally, do post processing for any additional actions.
		 */
		copyAdditionalActions(additionalServices, pageMap, renamer, namedDestinations, actions, pageAdditionalActions, cloneMgr);
		// Runs after copyAdditionalActions, so actions collected while cloning page actions are
		// retargeted too.
		fixActionTargets(actions, annotMap);

		/* Copy page names */
		copyNamedPages(pageMap, pageInSrc.getPDFDocument(), document);

        /* Copy the OCG object references, etc. */

        OptionalContentCopier ocCopier = new OptionalContentCopier(pageSrc, document,
                                    cloneMgr, options);

        if (ocCopier.getSrcProperties() != null)
        {
            // The caller's visible-page list is used only here, and optional content is copied
            // only when the source has properties.
            ocCopier.copyOptionalContent(pageMap, annotMap, visiblePages);
        }
	}

    /**
     * Collects the pages of the document based on starting index and count
     *
     * @param firstDeletedPage
     * @param nrToDelete
     * @return ArrayList
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
	private ArrayList<PDFPage> collectPages(int firstDeletedPage, int nrToDelete)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Collects up to nrToDelete consecutive pages from the start index. It stops early at the
		// end of the tree, so the list may be shorter.
		Iterator it = document.requirePages().iterator(firstDeletedPage);

		ArrayList<PDFPage> deleted = new ArrayList<PDFPage>(nrToDelete);
		while (nrToDelete-- > 0 && it.hasNext())
		{
			deleted.add((PDFPage) it.next());
		}
		return deleted;
	}

	/*
	 * Clones the page additional actions of each source page onto its copied page.
	 */
	private void copyAdditionalActions(PMMPages additionalServices,
			Map pageMap, PMMNamedDestinations renamer, Map namedDestinations,
			Map actions, Map pageAdditionalActions, CosCloneMgr dstCloneMgr)
			throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        for (Iterator it = pageMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry nextMap = (Map.Entry) it.next();

            PDFPage sourcePage = (PDFPage) nextMap.getKey();
            PDFPage destPage = (PDFPage) nextMap.getValue();

            PDFAdditionalActionsPage sourceActions = sourcePage.getAdditionalActions();
            // Clones each source page's additional actions into the destination document and
            // stores them on the copy only when a result comes back. Destinations are resolved
            // against pageMap.
            PDFAdditionalActionsPage destActions = (PDFAdditionalActionsPage)
                    additionalServices.cloneAdditionalActions(
                            destPage.getPDFDocument(), dstCloneMgr, sourceActions, renamer,
                            namedDestinations, pageMap, actions, pageAdditionalActions);

            if (destActions != null)
            {
                destPage.setAdditionalActions(destActions);
            }
        }
	}


	/**
	 * Checks a single destination against the array of pages, clearing its page if not found
	 *
	 * @param dest
	 * @param arrayOfPages
     * @throws PDFIOException
     */
	private void fixDestination(PDFDestination dest, PDFPage[] arrayOfPages)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (dest == null) return;

        // A named destination is resolved to its explicit form. If there is no explicit
        // destination, nothing is changed.
        PDFDestinationExplicit exDest =
                (dest instanceof PDFDestinationExplicit) ?
                        (PDFDestinationExplicit) dest :
                        ((PDFDestinationNamed) dest).getExplicitDestination();

        if (exDest == null) return;

        PDFPage destPage = exDest.getPage();

        // Sorts the caller's array in place before binarySearch. Every caller passes a shared
        // array, so later calls search an already sorted copy.
        Arrays.sort(arrayOfPages);

        int index = Arrays.binarySearch(arrayOfPages, destPage);

        // A negative search result means the page is not in the document, and the destination's
        // page is cleared.
        if (index < 0)
        {
            // page is not in the document, null it out.
            exDest.setPage(null);
        }
	}

	/**
	 * Fixes the AN and T fields of the actions
	 *
	 * @param actions
	 * @param annotations
	 * @throws PDFCosParseException
	 * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
	private void fixActionTargets(Map actions, Map annotations)
            throws PDFCosParseException, PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
    {
        // Patches the AN and T entries of each copied action to point at the copied annotations.
        // Both maps are required: a null annotation map, as when annotations were not copied,
        // skips the whole pass.
        if (actions == null || annotations == null)
        {
            return;
        }

        for (Iterator it = actions.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry nextMap = (Map.Entry) it.next();

            PDFAction srcAction = (PDFAction) nextMap.getKey();

            // check for (AN)

            if (srcAction.getCosDictionary().containsKey(ASName.k_AN))
            {
                PDFAnnotation srcAnnot = PDFAnnotationFactory.getInstance(
                        srcAction.getDictionaryCosObjectValue(ASName.k_AN));

                // Nothing is written when the referenced annotation was not copied.
                PDFAnnotation destAnnot = (PDFAnnotation) annotations.get(srcAnnot);
                if (destAnnot != null)
                {
                    PDFAction dstAction = (PDFAction) nextMap.getValue();
                    dstAction.setDictionaryValue(ASName.k_AN, destAnnot);
                }
            }

            // some actions have T or targets
            if (srcAction.getCosDictionary().containsKey(ASName.k_T))
            {
                PDFAction destAction = (PDFAction) nextMap.getValue(); // copy-up destination
                CosObject o = srcAction.getDictionaryCosObjectValue(ASName.k_T);

                if (o != null && destAction != null)
                {
                    // A T string is copied as a string, a T dictionary is mapped to its copied
                    // annotation, and a T array is rebuilt from the annotations that have copies.
                    if (o.getType() == CosObject.t_String)
                    {
                        CosString srcT = (CosString) o;
                        destAction.setDictionaryASStringValue(ASName.k_T, srcT.stringValue());
                    }
                    else if (o.getType() == CosObject.t_Dictionary)
                    {
                        PDFAnnotation srcAnnot = PDFAnnotationFactory.getInstance(o);
                        PDFAnnotation destAnnot = (PDFAnnotation) annotations.get(srcAnnot);

                        destAction.setDictionaryValue(ASName.k_T, destAnnot);
                    }
                    else if (o.getType() == CosObject.t_Array)
                    {
                        CosArray refs = (CosArray) o;
                        Iterator annotIt = refs.iterator();

                        CosArray destAnnots = destAction.getPDFDocument().getCosDocument().createCosArray();

                        while (annotIt.hasNext())
                        {
                            PDFAnnotation srcAnnot = PDFAnnotationFactory.getInstance((CosObject) annotIt.next());
                            PDFAnnotation destAnnot = (PDFAnnotation) annotations.get(srcAnnot);
                            if (destAnnot != null)
                            {
                                destAnnots.add(destAnnot.getCosObject());
                            }
                        }

                        // If none of the array's annotations were copied, the copied action's
                        // existing T entry is left as it is.
                        if (!destAnnots.isEmpty())
                        {
                            destAction.setDictionaryArrayValue(ASName.k_T, destAnnots);
                        }
                    }
                }
            }
        }
	}

	/**
     *
     * Creates an array of pages starting at start for
     * the number specified ignoring holes will return an array at least size
     * zero.
     *
     * @param aDoc
     * @param start
     * @param number
     * @return PDFPage[] - an array of PDFPage with 0->n contiguous
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
	private PDFPage[] getPageArray(PDFDocument aDoc, int start, int number)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Allocates the full requested length, then trims to the pages found. Start 8 with 5 pages
        // in a 10-page document gives a two-element array. A negative count makes the array
        // allocation throw NegativeArraySizeException.
        PDFPage[] pageArray = new PDFPage[number];
        int index = 0;

        for (Iterator it = aDoc.requirePages().iterator(start); it.hasNext() && number-- > 0 ;)
        {
            PDFPage page = (PDFPage) it.next();
            pageArray[index++] = page;
        }

		return PMMPages.trimArray(pageArray, index);
	}

    /**
     *
     * Fixes the destinations of annotation actions and links so that they only
     * reference pages of the document; named link destinations without an explicit
     * destination are removed.
     *
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
	public void fixAnnotationsDestinations() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       PDFPageTree tree = this.getDocument().requireCatalog().getPages();
       // A document with no page tree, or with no pages, has nothing to fix.
       if (tree == null) return;

       int numPages = tree.getNumPages();
        if (numPages == 0)
        {
            return;
        }

        PDFPage[] arrayOfPages = getPageArray(getDocument(), 0, numPages);

        for (PDFAnnotationIterator it = tree.getAnnotationsIterator(); it.hasNext();)
        {
            PDFAnnotation annot = it.next();
            PDFAction action = annot.getAction();
            // An annotation's action takes precedence. The link's own destination is examined only
            // when there is no action.
            if (action != null)
            {
                fixActionDestination(action, arrayOfPages);
            }
            else if (annot instanceof PDFAnnotationLink)
            {
                PDFAnnotationLink link = (PDFAnnotationLink) annot;
                PDFDestination destination = link.getDestination();

                // The assignment inside the condition swaps the named destination for its explicit
                // one, so the else branch checks the explicit target. A named destination with no
                // explicit target is removed from the link.
                if ((destination instanceof PDFDestinationNamed)
                        && ((destination = ((PDFDestinationNamed) destination).getExplicitDestination()) == null))
                {
                    link.removeDestination();
                }
                else
                {
                    fixDestination(destination, arrayOfPages);
                }
            }

            PDFAdditionalActions aa = annot.getAdditionalActions();
            // All eight annotation trigger actions are checked, and only GoTo actions among them
            // are changed.
            if (aa != null && aa instanceof PDFAdditionalActionsAnnotation)
            {
                PDFAdditionalActionsAnnotation aaa = (PDFAdditionalActionsAnnotation) aa;

                fixActionDestination(aaa.getActionOnButtonDown(), arrayOfPages);
                fixActionDestination(aaa.getActionOnButtonUp(), arrayOfPages);
                fixActionDestination(aaa.getActionOnCursorEnters(), arrayOfPages);
                fixActionDestination(aaa.getActionOnCursorExits(), arrayOfPages);
                fixActionDestination(aaa.getActionOnPageClose(), arrayOfPages);
                fixActionDestination(aaa.getActionOnPageInvisible(), arrayOfPages);
                fixActionDestination(aaa.getActionOnPageOpen(), arrayOfPages);
                fixActionDestination(aaa.getActionOnPageVisable(), arrayOfPages);
            }
            // Widgets are read again with their widget-specific additional actions, so the focus
            // action is covered as well.
            if (annot instanceof PDFAnnotationWidget)
            {
                aa = ((PDFAnnotationWidget)annot).getAdditionalActions();
                if (aa != null && aa instanceof PDFAdditionalActionsWidget)
                {
                    PDFAdditionalActionsWidget aaw = (PDFAdditionalActionsWidget)aa;

                    fixActionDestination(aaw.getActionInFocus(),arrayOfPages);
                }
            }
        }
    }

    public void fixBookmarksDestinations() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFDocument aDoc = getDocument();

        PDFBookmarkRoot bookmarkRoot = aDoc.requireCatalog().getBookmarkRoot();

        if (bookmarkRoot == null)
        {
            return; // Nothing to do.
        }

        // Builds the full page list once and walks the whole outline from the first top-level
        // entry.
        PDFPage[] pageArray = getPageArray(aDoc, 0, aDoc.requirePages().getNumPages());
        if (pageArray.length > 0)
        {
            fixBookmarkDestinations(bookmarkRoot.getFirstKid(), pageArray);
        }
    }
    
    public void fixPagesDestinations() throws PDFInvalidDocumentException,
	PDFIOException, PDFSecurityException
	{
		PDFDocument aDoc = getDocument();
		// Only page open and close actions are checked, and only when the document has pages.
		PDFPage[] pageArray = getPageArray(aDoc, 0, document.requirePages().getNumPages());
		if (pageArray.length > 0)
		{
			Iterator iter = aDoc.requirePages().iterator();
			while (iter.hasNext())
			{
				PDFPage page = (PDFPage) iter.next();
				PDFAdditionalActionsPage aa = page.getAdditionalActions();
				if (aa != null)
				{
					fixActionDestination(aa.getActionOnClose(), pageArray);
					fixActionDestination(aa.getActionOnOpen(), pageArray);
				}
			}
		}
	}

    private void fixBookmarkDestinations(PDFBookmark bookmark, PDFPage[] arrayOfPages)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (bookmark == null) return;

        fixDestination(bookmark.getDestination(), arrayOfPages);

        // Recursing through next as well as first kid covers the whole outline, and the stack
        // depth grows with the length of each sibling chain.
        fixBookmarkDestinations(bookmark.getNext(), arrayOfPages);
        fixBookmarkDestinations(bookmark.getFirstKid(), arrayOfPages);
    }

    private void fixActionDestination(PDFAction action, PDFPage[] arrayOfPages)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only GoTo actions carry a destination to check. Every other action type is left alone.
        if (action != null && action instanceof PDFActionGoTo)
        {
            PDFActionGoTo goTo = (PDFActionGoTo) action;
            fixDestination(goTo.getDestination(), arrayOfPages);
        }
    }
    
    private void copyNamedPages(Map pageMap, PDFDocument srcDoc, PDFDocument destDoc)
		throws PDFIOException,
			   PDFUnsupportedFeatureException,
			   PDFSecurityException,
			   PDFConfigurationException,
			   PDFUnableToCompleteOperationException,
			   PDFInvalidDocumentException,
			   PDFInvalidParameterException
    {
		// Copies named-page entries whose pages have copies in pageMap, keeping any name already
		// present in the destination.
		PDFNameDictionary srcNames = srcDoc.requireCatalog().getNameDictionary();
		if (srcNames == null)
		{
			return;
		}

		PDFNamedPages srcPages = srcNames.getNamedPages();
		if (srcPages == null)
		{
			return;
		}

		PDFNamedPages destPages = null;
		Iterator it = srcPages.iterator();
		while (it.hasNext())
		{
			PDFTree.Entry e = (PDFTree.Entry) it.next();
			ASString srcName = (ASString) e.getKey();
			if (destPages == null)
			{
				// The destination's name tree is created on the first source entry, even if no
				// entry ends up added.
				destPages = destDoc.requireCatalog().procureNameDictionary().procureNamedPages();
			}
			if (destPages.getEntry(srcName) == null)
			{
				PDFPage originalPage = (PDFPage) e.getValue();
				PDFPage destPage = (PDFPage)pageMap.get(originalPage);
				if (destPage != null)
				{
					destPages.addEntry(srcName, destPage);
				}
			}
		}
	}
    
    public void copyAllTemplatePages(PDFDocument srcDoc)
    		throws PDFIOException,
    			   PDFUnsupportedFeatureException,
    			   PDFSecurityException,
    			   PDFConfigurationException,
    			   PDFUnableToCompleteOperationException,
    			   PDFInvalidDocumentException,
    			   PDFInvalidParameterException
    {
    	// Clones every named template of srcDoc whose name is not yet used in this document and
    	// records source-to-copy pairs. Annotations are then propagated for all of them in one
    	// pass, with no named-destination map.
    	PDFNameDictionary srcNames = srcDoc.requireCatalog().getNameDictionary();
      if (srcNames == null)
      {
        return;
      }

      PDFNamedTemplates srcTemplates = srcNames.getNamedTemplates();
      if (srcTemplates == null)
      {
        return;
      }
      
      PDFNamedTemplates dstTemplates = null;
      Iterator it = srcTemplates.iterator();
      
      PMMPages pages = new PMMPages(this.document, this.cloneMgr);
      Map pageMap = new LinkedHashMap();/* PDFPage -> PDFPage */
      Map actions = new HashMap();
      Map pageAdditionalActions = new HashMap();

      while (it.hasNext())
      {
      	PDFTree.Entry e = (PDFTree.Entry) it.next();
      	ASString srcName = (ASString) e.getKey();
      	if (dstTemplates == null)
        {
      		// The template name tree is created on the first source entry, even if every name
      		// already exists.
      		dstTemplates = this.document.requireCatalog().procureNameDictionary().procureNamedTemplates();
        }
      	if (dstTemplates.getEntry(srcName) == null)
      	{
      		PDFTemplate originalTemplate = (PDFTemplate) e.getValue();
      		PDFTemplate destTemplate = (PDFTemplate)pages.clonePage(originalTemplate);
      		if (destTemplate != null)
      		{
      			dstTemplates.addEntry(srcName, destTemplate);
      			// Only templates actually cloned enter pageMap, so propagateAnnots works only on
      			// new copies.
      			pageMap.put(originalTemplate, destTemplate);            	
      		}
      	}
      }
      
      PMMNamedDestinations renamer = new PMMNamedDestinations(this.document, this.cloneMgr, false);
      pages.propagateAnnots(pageMap, renamer, null, actions, pageAdditionalActions);
    }
    
    public void copyTemplatePage(PDFDocument srcDoc, byte[] sNameBytes, byte[] dNameBytes)
    		throws PDFIOException,
    			   PDFUnsupportedFeatureException,
    			   PDFSecurityException,
    			   PDFConfigurationException,
    			   PDFUnableToCompleteOperationException,
    			   PDFInvalidDocumentException
    {
    	// Copies one template named by sNameBytes into this document under dNameBytes. Nothing is
    	// copied when the source has no templates or the target name is already taken.
    	PDFNameDictionary srcNames = srcDoc.requireCatalog().getNameDictionary();
      if (srcNames == null)
      {
        return;
      }

      PDFNamedTemplates srcTemplates = srcNames.getNamedTemplates();
      if (srcTemplates == null)
      {
        return;
      }
      
      ASString sName = new ASString (sNameBytes);
      ASString dName = new ASString (dNameBytes);
      
      // The target's name dictionary is created before the name check, so it exists even when the
      // method returns without copying.
      PDFNameDictionary destNames = this.document.requireCatalog().procureNameDictionary();
      PDFNamedTemplates dstTemplates = destNames.getNamedTemplates();
      
      if (dstTemplates != null && dstTemplates.hasEntry(dName)) {
        return;
      }
      
      PMMPages pages = new PMMPages(this.document, this.cloneMgr);
      Map pageMap = new LinkedHashMap();/* PDFPage -> PDFPage */
      Map actions = new HashMap();
      Map pageAdditionalActions = new HashMap();
      
      if (dstTemplates == null)
      {
        dstTemplates = destNames.procureNamedTemplates();
      }
      
      PDFTemplate originalTemplate = srcTemplates.getEntry(sName);
      PDFTemplate destTemplate = (PDFTemplate) pages.clonePage(originalTemplate);
      
      if (destTemplate != null)
      {
        try {
  			    // If addEntry throws, the cloned template is neither named nor added to pageMap,
  			    // so its annotations are not propagated.
  			    dstTemplates.addEntry(dName, destTemplate);
  			    pageMap.put(originalTemplate, destTemplate);
        } catch (PDFInvalidParameterException e) {
        }
      }
      
      PMMNamedDestinations renamer = new PMMNamedDestinations(this.document, this.cloneMgr, false);
      pages.propagateAnnots(pageMap, renamer, null, actions, pageAdditionalActions);
    }

	/**
	 * Remaps the optional content of the resources and annotations of every page
	 * and of the document OCProperties per the merge list.
	 * @throws PDFIOException
	 * @throws PDFInvalidDocumentException
	 */
	public static void replaceDocumentOCGs(PDFDocument targetDoc, Map mergeList)
			throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // go through each page resources and remap on the mergeList

        for (Iterator it = targetDoc.requirePages().iterator(); it.hasNext(); )
        {
            // copy content and remap per the OC merge list
            PDFPage dstPage = (PDFPage) it.next();

            // Every page's resources and annotations are remapped through the merge list. One done
            // set per page is shared by its resources and annotations, so an object reached twice
            // on that page is remapped once.
            PDFResources resources = dstPage.getResources();
            HashSet done = new HashSet();
            OptionalContentCopier.remapResources(mergeList, resources, done);

            // check the annotations and do the same
            PDFAnnotationList annotations = dstPage.getAnnotationList();

            // Pages without annotations need only their resources remapped.
            if (annotations == null) continue; // no annots previously

            for (PDFAnnotationIterator it2 = annotations.iterator(); it2.hasNext(); )
            {
                PDFAnnotation nextAnnot = it2.next();
                OptionalContentCopier.remapAnnotation(mergeList, nextAnnot, done);
            }

        }

        // Runs after all pages are remapped, when nothing still points at the merged groups, and
        // removes them from the optional content properties.
        OptionalContentCopier.removeRemappedGroups(mergeList, targetDoc.requireCatalog().getOCProperties());
    }

}
