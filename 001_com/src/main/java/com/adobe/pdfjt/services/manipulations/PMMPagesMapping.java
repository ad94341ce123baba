package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps each source page to one or more target pages. All source pages must belong to one document
 * and all target pages to one document; the two documents may differ, and both are fixed when the
 * mapping is created.
 */
public class PMMPagesMapping
{
    /**
     * LinkedHashMap keeps source pages in the order they were first added, so MappingIterator
     * visits them in that order.
     */
    private Map<PDFPage, PDFPage[]> mappings;
    private PDFDocument             sourceDocument;
    private PDFDocument             targetDocument;

    /**
     * Walks the mapping one source page at a time. Call advance() before either getter.
     */
    class MappingIterator
    {
        private Iterator<PDFPage> iterator;
        private PDFPage           iteratorSourcePage;
        private PDFPage[]         iteratorTargetPages;

        /* constructor */
        private MappingIterator()
        {
            iteratorSourcePage = null;
            iteratorTargetPages = null;
            // The iterator runs over the live key set. Adding to the mapping while an iterator is
            // in use can make a later advance() throw ConcurrentModificationException.
            iterator = mappings.keySet().iterator();
        }

        /* advance the iterator and move on to next mapping */
        boolean advance()
        {
            if (!iterator.hasNext())
            {
                return false;
            }

            // The source page and its targets are always updated together, so the getters always
            // return a matching pair.
            iteratorSourcePage = iterator.next();
            iteratorTargetPages = mappings.get(iteratorSourcePage);
            return true;
        }

        /* APIs to fetch mapped source page and targets */
        PDFPage getSourcePage() throws PDFInvalidParameterException
        {
            // This is null only before the first successful advance(). Once advance() returns
            // false, the last pair is still returned.
            if (iteratorSourcePage == null)
            {
                throw
                    new PDFInvalidParameterException(
                        "Source Page not found");
            }

            return iteratorSourcePage;
        }

        PDFPage[] getTargetPages() throws PDFInvalidParameterException
        {
            // add() never stores a null array, because a null array fails on targetPages.length.
            // So this is null only before the first successful advance().
            if (iteratorTargetPages == null)
            {
                throw
                    new PDFInvalidParameterException(
                        "Target Pages not found");
            }

            return iteratorTargetPages;
        }
    }

    private PMMPagesMapping(PDFDocument sourceDocument, PDFDocument targetDocument)
    {
        // Every later add() is checked against these two documents using equals().
        this.mappings         = new LinkedHashMap<PDFPage, PDFPage[]>();
        this.sourceDocument   = sourceDocument;
        this.targetDocument   = targetDocument;
    }

    /**
     * Create a new Pages mapping between source pages and target pages.
     * Source pages and target pages may belong to different PDF Documents.
     */
    public static PMMPagesMapping newInstance(PDFPage sourcePage, PDFPage targetPage)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        PMMPagesMapping mapping =
                new PMMPagesMapping(
                        sourcePage.getPDFDocument(),
                        targetPage.getPDFDocument());

        mapping.add(sourcePage, targetPage);
        return mapping;
    }

    /**
     * Create a new Pages mapping between source page and target pages.
     * Source page and target pages may belong to different PDF Documents.
     */
    public static PMMPagesMapping newInstance(PDFPage sourcePage, PDFPage[] targetPages)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        // targetPages must hold at least one page, or this line throws
        // ArrayIndexOutOfBoundsException. The first page fixes the target document that every
        // other target must share.
        PMMPagesMapping mapping =
                new PMMPagesMapping(
                        sourcePage.getPDFDocument(),
                        targetPages[0].getPDFDocument());
        mapping.add(sourcePage, targetPages);
        return mapping;
    }

    /**
     * Create a new Pages mapping between source pages (using a template name instead of a page) and target pages.
     * Source page and target pages may belong to different PDF Documents.
     */
    public static PMMPagesMapping newInstance(PDFDocument sourceDoc, byte[] templateName, PDFPage[] targetPages)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        PMMPagesMapping mapping =
                new PMMPagesMapping(
                        sourceDoc,
                        targetPages[0].getPDFDocument());
        mapping.add(templateName, targetPages);
        return mapping;
    }

    /**
     * Create a new Pages mapping between source page (using a template name instead of a page)
     * and target pages.
     * Source page and target pages may belong to different PDF Documents.
     */
    public static PMMPagesMapping newInstance(PDFDocument sourceDoc, byte[] templateName, PDFPage targetPage)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        PMMPagesMapping mapping =
                new PMMPagesMapping(
                        sourceDoc,
                        targetPage.getPDFDocument());
        mapping.add(templateName, targetPage);
        return mapping;
    }

    /** 
     * Add Pages mapping using template name.
     * Source page and target pages may belong to different PDF Documents.
     */
    public void add(byte[] templateName, PDFPage[] targetPages)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        PDFPage sourcePage = null;

        // Resolves the name to a source page in the source document. Named templates are searched
        // first, then named pages. Whichever of these lookups fails, the method returns without
        // adding anything and without raising an error.
        PDFNameDictionary nameDict =
                sourceDocument.requireCatalog().getNameDictionary();

        if (nameDict == null)
        {
            return;
        }

        PDFNamedTemplates namedTemplates = nameDict.getNamedTemplates();

        if (namedTemplates != null)
        {
            sourcePage = (PDFPage)namedTemplates.getEntry(new ASString(templateName));
        }

        // The name was not found among the named templates, so fall back to the named pages.
        if (sourcePage == null)
        {
            PDFNamedPages namedPages = nameDict.getNamedPages();
            if (namedPages != null)
            {
                sourcePage = namedPages.getEntry(new ASString(templateName));
            }
        }

        // The name was found in neither tree, so no mapping is added.
        if (sourcePage == null)
        {
            return;
        }

        this.add(sourcePage, targetPages);
    }

    /**
     * Add Pages mapping using template name and a single page.
     * Source pages and target page may belong to different PDF Documents.
     */
    public void add(byte[] templateName, PDFPage targetPage)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFUnsupportedFeatureException, PDFConfigurationException,
               PDFUnableToCompleteOperationException
    {
        // Wraps the single target so both overloads share one validation path.
        PDFPage[] targetPages = new PDFPage[1];
        targetPages[0] = targetPage;
        this.add(templateName, targetPages);
    }

    /**
     * Add Pages mapping using source page.
     * Source page, and target pages may belong to different PDF Documents.
     */
    public void add(PDFPage sourcePage, PDFPage[] targetPages) throws PDFInvalidParameterException
    {
        // Assert that source is valid
        if (!sourcePage.getPDFDocument().equals(this.sourceDocument))
        {
            throw new PDFInvalidParameterException(
                "source page is not in the same document as other source pages");
        }

        // Every target is checked before anything is stored, so a rejected call leaves the mapping
        // unchanged. An empty array passes this check.
        for (int i = 0; i < targetPages.length; i++)
        {
            // Assert that target is valid
            if (!targetPages[i].getPDFDocument().equals(this.targetDocument))
            {
                throw new PDFInvalidParameterException(
                    "target page is not in the same document as other target pages");
            }
        }

        // Adding a source page that is already a key replaces its targets but keeps its first
        // position in the order. The caller's array is stored as given, so later changes to it
        // show through.
        mappings.put(sourcePage, targetPages);
    }

    /**
     * Add Pages mapping.
     * Source page, and target pages may belong to different PDF Documents.
     */
    public void add(PDFPage sourcePage, PDFPage targetPage) throws PDFInvalidParameterException
    {
        // Wraps the single target so it goes through the same document checks as an array.
        PDFPage[] targetPages = new PDFPage[1];
        targetPages[0] = targetPage;
        this.add(sourcePage, targetPages);
    }

    /**
     * Create an iterator over the source and target pages mapped
     * @return MappingIterator
     */
    MappingIterator createIterator()
    {
        return new MappingIterator();
    }

    /** Getter for source document */
    PDFDocument getSourceDocument()
    {
        return this.sourceDocument;
    }

    /** Getter for target document */
    PDFDocument getTargetDocument()
    {
        return this.targetDocument;
    }
}
