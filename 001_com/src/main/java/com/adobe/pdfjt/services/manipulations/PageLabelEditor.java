package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageLabel;
import com.adobe.pdfjt.pdf.page.PDFPageLabelStyle;
import com.adobe.pdfjt.pdf.page.PDFPageLabels;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.Iterator;

/**
 * Rebuilds the document's page label tree after page edits. Keys are zero-based page indices, and
 * each entry labels the pages from its key up to the next key.
 */
final class PageLabelEditor
{

    PageLabelEditor(PDFDocument document)
    {
        this.document = document;
    }

/**
 * Method processes the document edits as it pertains to page labels.
 * Only the page labels are updated; the pages themselves are not
 * inserted into or removed from the document.
 *
 * @param startIndex [IN] the index of the first page of the moved range.
 * @param endIndex [IN] the index of the last page of the moved range.
 * @param index [IN] the index where the range is moved.
 * @throws PDFInvalidDocumentException PDFIOException PDFSecurityException PDFInvalidParameterException
 */
    void moveLabels(
            int index,
            int startIndex,
            int endIndex )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFPageLabels labels = document.requireCatalog().getPageLabels();
        PDFPageLabels newLabels = null;
        if ( null == labels )
            return;
        PDFPageTree pageTree = document.requireCatalog().getPages();

        // With no page tree or no pages, newLabels stays null, and that is what gets stored below.
        if ( null != pageTree &&
             pageTree.getNumPages() != 0 )
        {
            // Only a move to an index at or before endIndex changes the labels; otherwise they are
            // left as they are.
            if ( index > endIndex )
                return;

            int minval = Math.min(startIndex, endIndex);
            // The splits create entries at index and just after minval, so the copy loop below
            // finds a label at each boundary it shifts.
            labels.split(index);
            if(minval < endIndex)
                labels.split(minval + 1);

            Iterator it = labels.iterator();
            newLabels = PDFPageLabels.newInstance(document); // brand new tree
            while ( it.hasNext() )
            {
                PDFTree.Entry ptn = (PDFTree.Entry)it.next();
                if((Integer)ptn.getKey() < index)
                    newLabels.replaceEntry((Integer) ptn.getKey(), (PDFPageLabel) ptn.getValue());
                // Keys after minval shift down. With startIndex 5, endIndex 7 and index 2, key 6
                // becomes 2 and key 8 becomes 4; keys from index through minval are dropped.
                if((Integer)ptn.getKey() > minval)
                    newLabels.replaceEntry(((Integer)ptn.getKey()) - minval + index - 1, (PDFPageLabel) ptn.getValue());
            }
            // An empty result is stored as null rather than as an empty tree.
            if(newLabels.isEmpty())
            {
                newLabels = null;
            }
            else
            {
                int numPages = newLabels.getPDFDocument().requirePages().getNumPages();
                // Labels keyed at or past the page count are dropped; with 10 pages, keys 10 and
                // up go.
                removeLabelsFrom( newLabels, numPages);
            }
        }
        document.requireCatalog().setPageLabels( newLabels ); // just replace the current
    }

/**
 * Inserts the labels of a page range after the given page index.
 *
 * @param insertAt [IN] the page index after which the labels are inserted.
 * @param sourceDocument [IN] the source document.
 * @param startIndex [IN] the index of the first page of the inserted range.
 * @param endIndex [IN] the index of the last page of the inserted range.
 * @param labels [IN] the labels of the inserted range; default labels are
 *                    created when null.
 * @throws PDFInvalidDocumentException PDFIOException PDFInvalidParameterException PDFSecurityException
 */
    void insertLabels(
            int insertAt,
            PDFDocument sourceDocument,
            PDFPageLabels labels,
            int startIndex,
            int endIndex )
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        if ( null == labels )
        {
            // The inserted range counts endIndex - startIndex + 1 pages; for pages 3 to 5 that is
            // 3.
            labels = createDefaultLabels(sourceDocument, startIndex,
                    endIndex - startIndex + 1 );
        }
        PDFPageLabels destLabels = document.requireCatalog().getPageLabels();
        if( null == destLabels )
            destLabels = createDefaultLabels( document, 0,
                    document.requirePages().getNumPages() - 1);

        // The split places an entry at insertAt + 1, the first page that moves, so the loop below
        // shifts the labels of every following page.
        destLabels.split(insertAt + 1);
        PDFPageLabels newLabels = PDFPageLabels.newInstance(document); // brand new tree
        boolean isInserted = false;

        Iterator descIter = destLabels.iterator();
        PDFPageLabels srcLabels = PDFPageLabels.newInstance(document);

        copyLabels( document, labels, srcLabels);
        // Returns before setPageLabels, so the catalog is left untouched when the source has no
        // labels.
        if ( srcLabels == null || srcLabels.isEmpty() )
        {
            return; // nothing to insert
        }
        // Entries at startIndex and endIndex + 1 bound the copied range, so copyLabelRange starts
        // with a label for the first inserted page.
        srcLabels.split(startIndex);
        srcLabels.split(endIndex + 1);
        while ( descIter.hasNext() )
        {
            PDFTree.Entry ptn = (PDFTree.Entry) descIter.next();
            if((Integer) ptn.getKey() <= insertAt )
            {
                if ( null != ptn.getValue() )
                    newLabels.replaceEntry((Integer) ptn.getKey(), (PDFPageLabel) ptn.getValue());
            }
            else
            {
                // The source range is written once, at the first destination key after insertAt.
                // If no key follows it, the range is written after the loop instead.
                if(!isInserted)
                {
                    copyLabelRange(newLabels, srcLabels, insertAt,
                            startIndex, endIndex );
                    isInserted = true;
                }
                // Later keys move by the number of inserted pages; inserting pages 2 to 4 after
                // index 4 moves key 5 to 8.
                newLabels.replaceEntry((Integer) ptn.getKey() + endIndex - startIndex + 1, (PDFPageLabel) ptn.getValue() );
            }
        }
        if(!isInserted)
        {
            copyLabelRange(newLabels, srcLabels, insertAt, startIndex,
                           endIndex );
        }

        int numPages = newLabels.getPDFDocument().requirePages().getNumPages();
        // Uses the document's current page count; labels keyed at or past it are discarded.
        removeLabelsFrom(newLabels, numPages);
        document.requireCatalog().setPageLabels(newLabels); // just replace the current
    }

/**
 * Re-inserts the labels for each contiguous run of the given pages.
 *
 * @param labels [IN:OUT] the labels ( destination document pageLabels).
 * @param pages [IN] the page set that is needed.
 * @throws PDFInvalidDocumentException PDFIOException PDFInvalidParameterException PDFSecurityException
 */
    void updateLabelsForPages(PDFPageLabels labels, PDFPage[] pages )
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        // pages must be non-empty and in document order. Each contiguous run goes to insertLabels
        // at the position it takes among the collected pages: for pages 2, 3 and 7, run 2 to 3
        // goes after index -1 and run 7 after index 1.
        if(labels == null)
            return;
        int index = 0;
        int firstPageIndex = pages[index].getIndex();
        int startIndex = 0;
        int endIndex = 0;
        int insertAt = -1;
        int destIndex = -1;
        PDFPageTree pageTree = labels.getPDFDocument().requirePages();
        PDFPage pageCursor = null;

        Iterator it = pageTree.iterator( firstPageIndex );

        boolean lastPageWasIncluded = false;
        boolean isNextSection = true;

        while ( it.hasNext() == true)
        {
            if ( index >= pages.length )
                break;

            pageCursor = (PDFPage) it.next();
            PDFPage testPage = pages[index++];

            // On a gap, the current run is inserted and the walk restarts at the test page. index
            // and destIndex are stepped back so the next pass starts a new run with that page.
            if ( false == PDFUtil.isPDFCosObjectRefEqual(pageCursor, testPage ) )
            {
                insertLabels( insertAt, labels.getPDFDocument(), labels, startIndex, endIndex );
                isNextSection = true;
                lastPageWasIncluded = true;
                it = pageTree.iterator( testPage.getIndex() );
                index--; // point current (test) back to newly found start for
                // next while iteration.
                destIndex--; // create a reset effect..
            }
            else
            {
                if ( isNextSection )
                {
                    startIndex = testPage.getIndex();
                    endIndex = startIndex;
                    insertAt = destIndex;
                    isNextSection = false;
                    lastPageWasIncluded = false;
                }
                else
                    endIndex++;
            }
            destIndex++; // next destination index
        }
        // The last run is inserted here; earlier runs were inserted when the gap after them was
        // found.
        if ( lastPageWasIncluded == false )
        {
            insertLabels( insertAt, labels.getPDFDocument(), labels, startIndex, endIndex );
        }
    }

/**
 * Internal method that copies the lables ranging from the given start Index
 * and end Index from the given source to the given destination hash table.
 *
 * @param destLabels [IN] the destination pageLabels (hash table.).
 * @param srcLabels [IN]  the source pageLabels (hash table.).
 * @param destIndex [IN]  the index in destLabels where the source is placed for
 *                  which the label need to be copied.
 * @param startIndex [IN] the index of the first copied page.
 * @param endIndex [IN] the index of the last copied page.
 * @throws PDFInvalidDocumentException PDFIOException PDFInvalidParameterException PDFSecurityException
 */
    private void copyLabelRange(
            PDFPageLabels destLabels,
            PDFPageLabels srcLabels,
            int destIndex,
            int startIndex,
            int endIndex )
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        // Key k in startIndex..endIndex goes to k + destIndex + 1 - startIndex, and its starting
        // number grows by destIndex + 1. With destIndex 4 and startIndex 2, key 2 becomes 5 and
        // starting number 1 becomes 6.
        Iterator srcIter = srcLabels.iterator();
        while ( srcIter.hasNext() )
        {
            PDFTree.Entry ptn = (PDFTree.Entry) srcIter.next();
            if((Integer) ptn.getKey() < startIndex )
                continue;
            // The break relies on entries arriving in ascending key order.
            if((Integer) ptn.getKey() > endIndex ) // past range
                break;
            PDFPageLabel pll = PDFPageLabel.newInstance(document, (PDFPageLabel) ptn.getValue());
            pll.setStartingNumber(pll.getStartingNumber() + destIndex + 1);
            destLabels.replaceEntry((Integer) ptn.getKey() + destIndex + 1 - startIndex, pll );
        }
    }

/**
 * Method that creates a default labels set.
 *
 * @param document [IN] the document for which the default labels would
 *                 be created.
 * @param startNumber [IN]  the very first label in the set.
 * @param behindLast [IN] the number of pages covered by the set.
 * @return PDFPageLabels :  the default labels.
 * @throws PDFInvalidDocumentException PDFIOException PDFSecurityException PDFInvalidParameterException
 */
    PDFPageLabels createDefaultLabels(
            PDFDocument document,
            int startNumber,
            int behindLast )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Builds decimal labels where the page at key i reads startNumber + 1 + i. With
        // startNumber 3 and behindLast 3, keys 0 and 2 start at 4 and 6, so the pages read 4, 5,
        // 6.
        PDFPageLabel label = PDFPageLabel.newInstance( document );
        label.setStartingNumber(startNumber + 1);
        label.setPageLabelStyle(PDFPageLabelStyle.Decimal );

        PDFPageLabels startLabels = PDFPageLabels.newInstance( document);
        startLabels.addEntry( 0, label );// insert it at ZERO index

        // With behindLast 0 or less, only the entry at key 0 is made.
        if(behindLast > 0)
        {
            label = PDFPageLabel.newInstance(document);
            label.setStartingNumber(startNumber + behindLast);
            label.setPageLabelStyle(PDFPageLabelStyle.Decimal);
            startLabels.replaceEntry(behindLast - 1, label); // insert it behind
        }
        return startLabels;
    }

/**
 * Internal method to remove the labels at or after the given page index
 * from the tree.
 *
 * @param labels [IN] the page label tree.
 * @param sequence [IN] the first page index whose labels are removed.
 * @throws PDFInvalidDocumentException PDFIOException PDFSecurityException PDFInvalidParameterException
 */
    private void removeLabelsFrom(PDFPageLabels labels, int sequence)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        Iterator it = labels.iterator();
        while ( it.hasNext() )
        {
            PDFTree.Entry ptn = (PDFTree.Entry)it.next();
            if((Integer)ptn.getKey() >= sequence )
                it.remove();
        }
    }

/**
 * internal method, that copies the labels from the source to a target tree.
 *
 * @param dest [IN] the document container for the destination tree.
 * @param srcLabels [IN]:  the source tree.
 * @param destLabels [OUT] the destination tree.
 * @throws PDFInvalidDocumentException PDFIOException PDFInvalidParameterException PDFSecurityException
 */
    private void copyLabels(
            PDFDocument dest,
            PDFPageLabels srcLabels,
            PDFPageLabels destLabels)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        // If either tree is null, destLabels is left unchanged.
        if ( null == srcLabels || null == destLabels )
            return;

        Iterator srcIter = srcLabels.iterator();
        while ( srcIter.hasNext() )
        {
            PDFTree.Entry ptn = (PDFTree.Entry) srcIter.next();
            // Entries with null values are skipped; keys are kept as they are.
            if(ptn.getValue() != null)
                destLabels.replaceEntry((Integer) ptn.getKey(), PDFPageLabel.newInstance(dest, (PDFPageLabel) ptn.getValue()));
        }
    }

    private PDFDocument document;            // Private base document
}
