package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.services.manipulations.impl.PMMPages;
import com.adobe.pdfjt.services.xobjhandler.PageContentXObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The PDF Templates Class for inserting Pages.
 */
public class PMMTemplates
{

    //----------------------------------------------------------------------
    // Private Members

    private PDFDocument         document;
    /**
     * One clone manager, built on this.document, is shared by every PMMPages this instance
     * creates.
     */
    private CosCloneMgr         cloneManager;

    //----------------------------------------------------------------------
    // Constructors

    public PMMTemplates(PDFDocument doc)
    {
        this.document = doc;
        this.cloneManager = new CosCloneMgr(document.getCosDocument());
    }

    //----------------------------------------------------------------------
    // Public API

    /**
     * Register a page of the given document as a named page template
     *
     * @param externalDocument - document containing the page to be used as a template
     * @param templateName - name to be used
     * @param pageNumber - page number (0) based of page to be used as template
     *
     * @returns the page object used for the template
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     */
    public PDFPage addTemplate(PDFDocument  externalDocument,
                               String       templateName,
                               int          pageNumber )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        PDFNameDictionary nameDictionary =
            externalDocument.requireCatalog().procureNameDictionary();

        PDFPage page = null;

        // First look for template name already added;
        // if a template by this name exists already then remove and add this one.

        page = templateExistsForName(externalDocument, templateName);

        // Names match regardless of case in both trees, so adding "Form" replaces an existing
        // "form". Removing first means the two cannot exist side by side.
        if (page != null)
        {
            removeTemplate(externalDocument, templateName);
        }

        // Add the page as a named template in the document
        page = externalDocument.requirePages().getPage(pageNumber);

        // The page goes into the named pages tree, not the named templates tree. pageNumber is
        // zero-based.
        PDFNamedPages namedPages = nameDictionary.procureNamedPages();
        ASString name = new ASString (templateName);
        namedPages.addEntry(name, page);

        return page;
    }

    /**
     * Remove template with name passed in
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     */
    public void removeTemplate(PDFDocument document, String tempName)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Removes every entry whose name matches ignoring case, from both the named templates tree
        // and the named pages tree.
        PDFNameDictionary nameDictionary =
                document.requireCatalog().getNameDictionary();
        if (nameDictionary == null)
            return;

        PDFNamedTemplates namedTemplates = nameDictionary.getNamedTemplates();
        Iterator iterator =
                (namedTemplates == null) ? Collections.emptyIterator() : namedTemplates.iterator();
        while (iterator.hasNext())
        {
            PDFTree.Entry entry = (PDFTree.Entry) iterator.next();
            ASString currentName = (ASString) entry.getKey();
            if (currentName.asString().equalsIgnoreCase(tempName))
            {
                // Remove the named page object for the template
                iterator.remove();
            }
        }

        PDFNamedPages namedPages = nameDictionary.getNamedPages();
        iterator =
                (namedPages == null) ? Collections.emptyIterator() : namedPages.iterator();
        while (iterator.hasNext())
        {
            PDFTree.Entry entry = (PDFTree.Entry) iterator.next();
            ASString currentName = (ASString) entry.getKey();
            if (currentName.asString().equalsIgnoreCase(tempName))
            {
                // Remove the named page object for the template
                iterator.remove();
            }
        }
    }

    /*
     * Hide Template
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     *
     */
    public void hideTemplate(PDFPage templatePage, String templateName)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnableToCompleteOperationException
    {
        PDFNameDictionary nameDictionary =
                templatePage.getPDFDocument().requireCatalog().getNameDictionary();

        // Drops the name from the named pages first, so the name ends up only under the named
        // templates.
        Iterator iterator =
                (nameDictionary.getNamedPages()).iterator();
        while (iterator.hasNext())
        {
            PDFTree.Entry entry = (PDFTree.Entry) iterator.next();
            ASString currentName = (ASString) entry.getKey();
            if (currentName.asString().equalsIgnoreCase(templateName))
            {
                // Remove the named page object for the template
                iterator.remove();
            }
        }

        // Add the template
        PDFNamedTemplates namedTemplates = nameDictionary.procureNamedTemplates();
        // The template is built from the page before the page is deleted below, while the page is
        // still in the page tree.
        PMMPages pagesCreator = new PMMPages(this.document, cloneManager);
        PDFTemplate template =
            (PDFTemplate) pagesCreator.createTemplateFromPage(templatePage, templateName);
        ASString name = new ASString(templateName);
        namedTemplates.addEntry(name, template);

        // Removes exactly one page, starting at templatePage, through a service on this.document.
        PMMService srv = new PMMService(this.document);
        srv.deletePages(templatePage, 1);
    }

    /**
     *  Check to see if the page is in the page tree of its document
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     *
     */
    public boolean templateExistsForPage(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        PDFDocument doc = page.getPDFDocument();
        for (Iterator pit = doc.requirePages().iterator(); pit.hasNext();)
        {
            Object nextItem = pit.next();
            // Compares by reference, so a different object for the same page does not count.
            if(nextItem == page)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check to see if the template with the name passed in exists in the current document
     *
     * @param tempName - name of template
     * @return null - template name does not exist in doc
     * @return PDFPage - template name exists
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public PDFPage templateExistsForName(PDFDocument document, String tempName )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A null pageNum selects lookup by name. The result is the first case-insensitive match,
        // with named templates searched before named pages.
        return (PDFPage) templateExistsForNameOrPage(document, tempName, null);

    }

    /**
     * Check to see if the template with one of the name or index passed in exists in the current document
     *
     * @param tempName - name of template
     * @param pageNum - index of the template among named templates and named pages
     * @return null - template does not exist in doc
     * @return String - name of the template at index pageNum
     * @return Object - template value for the name
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public Object templateExistsForNameOrPage(PDFDocument document,
                                                     String tempName,
                                                     Integer pageNum)
        throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
    {
        // First look through the named templates
        // get the list of the named templates and see what the name is
        PDFNameDictionary nameDictionary =
                document.requireCatalog().getNameDictionary();

        // Two modes. A non-null pageNum returns the name at that position and ignores tempName.
        // Otherwise the value stored under tempName is returned.
        PDFNamedTemplates tempTree = null;
        if (nameDictionary != null)
        {
            tempTree = nameDictionary.getNamedTemplates();
            if (tempTree != null)
            {
                for (Iterator it = tempTree.iterator(); it.hasNext(); )
                {
                    PDFTree.Entry entry = (PDFTree.Entry) it.next();
                    ASString currentTempName = (ASString) entry.getKey();
                    // Named templates are counted before named pages. For example, with 2
                    // templates and 3 named pages, pageNum 3 gives the name of the second named
                    // page.
                    if(pageNum != null)
                    {
                        if(pageNum == 0)
                        {
                            return currentTempName.asString();
                        }
                        else
                        {
                            // Decrementing an Integer rebinds this local, so the caller's value is
                            // untouched.
                            pageNum--;
                        }
                    }
                    else if(tempName != null && currentTempName.asString().equalsIgnoreCase(tempName))
                    {
                        return entry.getValue();
                    }
                }
            }

            // Didn't find any so look in the named pages as templates as well

            PDFNamedPages pagesTree = nameDictionary.getNamedPages();
            // The countdown carries over from the templates tree, so positions continue where the
            // templates ended.
            if (pagesTree != null)
            {
                for (Iterator it = pagesTree.iterator(); it.hasNext(); )
                {
                    PDFTree.Entry entry = (PDFTree.Entry) it.next();
                    ASString currentTempName = (ASString) entry.getKey();
                    if(pageNum != null)
                    {
                        if(pageNum == 0)
                        {
                            return currentTempName.asString();
                        }
                        else
                        {
                            pageNum--;
                        }
                    }
                    else if(tempName != null && currentTempName.asString().equalsIgnoreCase(tempName))
                    {
                        return entry.getValue();
                    }
                }
            }
        }
        // Returns null when there is no name dictionary, no name matches, or pageNum is negative
        // or past the last entry.
        return null;
    }

    /**
     * Create an ArrayList of all the templates in the document.
     *
     * @param doc - current document
     *
     * @throws PDFInvalidParameterException,
     *         PDFSecurityException,
     *         PDFIOException,
     *         PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public ArrayList getTemplatesInDocument(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Holds raw PDFTree.Entry objects: named templates first, then named pages, each in its
        // tree's iteration order.
        ArrayList templatesList = new ArrayList();

        // First look through the named templates
        // get the list of the named templates

        PDFNameDictionary nameDictionary =
                doc.requireCatalog().getNameDictionary();
        if (nameDictionary == null)
            return templatesList;

        PDFNamedTemplates namedTemplates = nameDictionary.getNamedTemplates();
        Iterator it = (namedTemplates == null) ? Collections.emptyIterator() : namedTemplates.iterator();
        while (it.hasNext())
        {
            PDFTree.Entry entry = (PDFTree.Entry) it.next();
            templatesList.add(entry);
        }

        // Then look through the named pages as templates as well

        PDFNamedPages namedPages = nameDictionary.getNamedPages();
        it = (namedPages == null) ? Collections.emptyIterator() : namedPages.iterator();
        while (it.hasNext() )
        {
                PDFTree.Entry entry = (PDFTree.Entry) it.next();
                templatesList.add(entry);
        }
        return templatesList;
    }

    /*
     * Stuff for SpawnPage
     */
    private boolean includeCurrent = true;
    /**
     * These are fields. includeCurrent carries over from one spawn call to the next on the same
     * instance; spawnPageFromTemplate clears appendAtEnd at the start of each call. templateSpawnPage
     * reads appendAtEnd directly.
     */
    private boolean appendAtEnd = false;

    /**
     *
     * Page spawning command, spawns a new page from the named template
     *
     * @param addEmptyBookmark
     * @param includeCurrentPage
     *
     * If the page index is outside the document, the new page goes after the last page.
     *
     */

    public PDFXObject spawnPageFromTemplate(PDFDocument document, int currentPageIndex,
            boolean addEmptyBookmark, boolean includeCurrentPage,
            PDFXObject xobj, String templateName) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {
        int numPages =  document.requirePages().getNumPages();
        int newPageIndex;
        String label = "";
        appendAtEnd = false;

        // An index inside the document puts the new page at that index.
        if((currentPageIndex >= 0) && (currentPageIndex < numPages))
        {
            newPageIndex = currentPageIndex;
            if(includeCurrentPage)
            {
                includeCurrent = true;
            }
            else
            {
                includeCurrent = false;
                // For example, with 5 pages, index 2 and the current page excluded, the page at
                // index 1 becomes the insertion point and the new page takes index 2.
                currentPageIndex--; // We add the new page from template after current (which is now one less)
            }
        }
        else
        {
            if(!includeCurrentPage)
            {
                includeCurrent = false;
                appendAtEnd = true; // We add the new page from template to the end
            }
            // An index outside the range appends after the last page. For example, with 5 pages
            // and index 9, the insertion point is index 4 and the new page is index 5.
            currentPageIndex = numPages - 1;
            newPageIndex = numPages;
        }
        // For example, index 5 and the template "Invoice" give the label "P5.Invoice". Without a
        // bookmark the label stays empty.
        if(addEmptyBookmark)
            label = "P" + (newPageIndex) + "." + templateName;

        return templateSpawnPage(document, document, currentPageIndex, includeCurrent, label, xobj,
                templateName, addEmptyBookmark);
    }

    /**
     *
     *
     * @param spawnPageName name of the template to spawn
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
     *         PDFInvalidParameterException, PDFConfigurationException, PDFUnableToCompleteOperationException
     */
    public PDFXObject templateSpawnPage(PDFDocument currentDoc, PDFDocument destDocument, int currentPageIndex,
                                        boolean includeCurrentPage, String label,
                                        PDFXObject cObj, String spawnPageName, boolean markAnEmptyBookmark
                                       )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        // Look up the template page by name
        //
        PDFPage tempPage = templateExistsForName(currentDoc, spawnPageName);
        // An unknown name inserts nothing and returns null.
        if (tempPage == null)
        {
            return null;
        }

       PMMPages newPages = null;

       PDFXObject xobj = null;
       // A non-null cObj is used as is, instead of generating a new XObject from the template
       // page.
       if (cObj == null)
       {
           newPages = new PMMPages(document, cloneManager);
           PDFPage newPage = newPages.createPageFromTemplate(tempPage, spawnPageName);
           xobj = PageContentXObject.generateContentXObject(destDocument, newPage, null);
       }
       else
       {
           xobj = cObj;
       }
       PMMService pmmSrv = new PMMService(destDocument);
       // Chooses one of three insertions: before the current page, after the last page, or
       // including the current page.
       if (!includeCurrentPage && !appendAtEnd)
       {
           PDFPage targetPage = destDocument.requirePages().getPage(currentPageIndex);

           pmmSrv.insertPagesInternal(targetPage, xobj,
                   false, // isCloseDoc
                   tempPage,
                   0,     // insertPageCount
                   false, // script sourcing
                   null, // selectedPages
                   PMMOptions.newInstanceAll(),
                   null, // pre insert callback
                   true, // update AcroForm
                   spawnPageName,
                   label,
                   markAnEmptyBookmark);
           pmmSrv.copyAllNamedJavaScripts(destDocument);
           pmmSrv.copyAllTemplatePages(destDocument);
           pmmSrv.copyAllNamedEmbeddedFiles(destDocument);
       }
       else if (!includeCurrentPage && appendAtEnd)
       {
           // When appending, the target is the last page of destDocument. Bookmarks and page
           // labels are left out. This branch does not copy named JavaScripts, template pages or
           // embedded files.
           PDFPage targetPage = destDocument.requirePages().getLastPage();
           PMMOptions srcOptions = PMMOptions.newInstanceAll();
           srcOptions.disable(PMMOptions.Bookmarks);
           srcOptions.disable(PMMOptions.PageLabels);

           pmmSrv.insertPagesInternal(targetPage, xobj,
                   true, // isCloseDoc
                   tempPage,
                   0,     // insertPageCount
                   true, // script sourcing
                   null, // selectedPages
                   srcOptions,
                   null, // pre insert callback
                   true, // update AcroForm
                   spawnPageName,
                   label,
                   markAnEmptyBookmark);
       }
       else
       {
           // This branch makes the same call as the first branch, at currentPageIndex.
           PDFPage targetPage = destDocument.requirePages().getPage(currentPageIndex);
           pmmSrv.insertPagesInternal(targetPage, xobj,
                   false, // isCloseDoc
                   tempPage,
                   0,     // insertPageCount
                   false, // script sourcing
                   null, // selectedPages
                   PMMOptions.newInstanceAll(),
                   null, // pre insert callback
                   true, // update AcroForm
                   spawnPageName,
                   label,
                   markAnEmptyBookmark);
           pmmSrv.copyAllNamedJavaScripts(destDocument);
           pmmSrv.copyAllTemplatePages(destDocument);
           pmmSrv.copyAllNamedEmbeddedFiles(destDocument);
       }
       // Returns either the supplied cObj or the newly generated XObject, so a caller can pass the
       // result back as cObj on later spawns.
       return xobj;
    }
}
