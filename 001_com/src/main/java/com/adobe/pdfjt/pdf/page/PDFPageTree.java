/*
 * Represents the root of the document's page tree and gives list-like access to its pages. Lookups
 * walk the node hierarchy, using each intermediate node's Count to skip whole subtrees, and size,
 * getNumPages and isEmpty all read the root's Count. newInstance builds a one-page root and
 * installs it in the catalog. movePage removes a page and then prepends or appends it to an anchor
 * page looked up after the removal, so indices shift between the two steps.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

public class PDFPageTree extends PDFPageTreeNode
{
    private PDFPageTree(CosObject cosPages)
        throws PDFInvalidDocumentException
    {
        super(cosPages);
    }

    public static PDFPageTree getInstance(CosObject cosPages)
        throws PDFInvalidDocumentException
    {
        if(checkNullCosObject(cosPages) == null)
            return null;
        PDFPageTree pages = getCachedInstance(cosPages, com.adobe.pdfjt.pdf.page.PDFPageTree.class);
        if(pages == null)
            pages = new PDFPageTree(cosPages);
        return pages;
    }

    public static PDFPageTree requireInstance(CosObject cosPages)
        throws PDFInvalidParameterException, PDFInvalidDocumentException
    {
        PDFPageTree instance = getInstance(cosPages);
        if(instance == null)
            throw new PDFInvalidParameterException("Required instance unable to be constructed.");
        return instance;
    }

    /**
     * The root replaces the catalog's Pages entry, and the first page's Parent is pointed back at
     * it, so both links exist from the start.
     */
    public static PDFPageTree newInstance(PDFDocument ownerDocument, PDFPage firstPage)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray kids = newCosArray(ownerDocument);
        kids.add(firstPage.getCosObject());
        CosDictionary cosPages = newCosDictionary(ownerDocument);
        cosPages.put(ASName.k_Type, ASName.k_Pages);
        cosPages.put(ASName.k_Kids, kids);
        cosPages.put(ASName.k_Count, 1);
        
        ownerDocument.requireCatalog().getCosDictionary().put(ASName.k_Pages, cosPages);

        PDFPageTree pages = new PDFPageTree(cosPages);
        firstPage.setDictionaryValue(ASName.k_Parent, pages);
        return pages;
    }

    /**
     * Descends by always taking the last kid, and keeps a stack of the kid indices it chose so it
     * can back up past empty intermediate nodes.
     */
    public PDFPage getLastPage()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ArrayListStack indexStack = new ArrayListStack();
        PDFPageTreeNode node = this;
        while(!(node instanceof PDFPage)) 
        {
            PDFPageTreeList kids = node.getKids();
            int i = kids.size() - 1;
            // Example: if the root's last kid, at index 2, is empty, then i is -1, so the walk
            // pops 2, returns to the root and tries index 1. An empty stack means no earlier
            // sibling is left anywhere, so the tree holds no pages.
            while(i < 0) 
            {
                if(indexStack.isEmpty())
                    throw new PDFInvalidDocumentException("No pages in the document's page tree.");
                node = node.getParent();
                i = ((Integer)indexStack.pop()).intValue() - 1;
                kids = node.getKids();
            }
            indexStack.push(i);
            node = kids.get(i);
        }
        return (PDFPage)node;
    }

    public PDFPage getPage(int pageIndex)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The search always starts from the document's own Pages root rather than from this
        // object.
        return findPage(getPDFDocument().requirePages(), 0, pageIndex);
    }

    private PDFPage findPage(PDFPageTreeNode node, int firstPageIndex, int pageIndex)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The node covers pages firstPageIndex through firstPageIndex + Count - 1, so a later
        // index is rejected without visiting kids. A negative index never matches and gives null.
        if(pageIndex >= firstPageIndex + node.getCount())
            return null;
        for(Iterator iterator = node.getKids().iterator(); iterator.hasNext();) 
        {
            PDFPageTreeNode kid = (PDFPageTreeNode)iterator.next();
            if(kid instanceof PDFPage)
            {
                if(firstPageIndex == pageIndex)
                    return (PDFPage)kid;
                firstPageIndex++;
            }
            else
            {
                PDFPage retPage = findPage(kid, firstPageIndex, pageIndex);
                if(retPage != null)
                    return retPage;
                // A subtree that did not contain the page advances the running index by its whole
                // Count.
                firstPageIndex += kid.getCount();
            }
        }

        return null;
    }

    /**
     * Compares underlying objects rather than wrappers, removes only the first match through the
     * iterator, and throws IllegalArgumentException when no page matches.
     */
    public void removePage(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            if (page.sameCosObject(iterator.next())) {
                iterator.remove();
                return;
            }
        }
        throw new IllegalArgumentException("Could not remove page because it was not found in the page tree.");
    }

    public int size()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCount();
    }

    public int getNumPages()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCount();
    }

    public boolean isEmpty()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCount() == 0;
    }

    public PDFPage get(int i)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getPage(i);
    }

    public Object[] toArray()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each element is fetched by a fresh walk from the root, so the cost grows with the page
        // count times the tree depth.
        Object[] array = new Object[size()];
        for(int i = 0; i < size(); i++)
            array[i] = get(i);
        return array;
    }

    /**
     * Target -1 places the page before the first page, and any other target places it after the
     * page at that index. Equal source and target is a no-op that returns true. The method returns
     * false when the source page is not found or the target lies past the last page.
     */
    public boolean movePage(Integer source, Integer target)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean isFirstPage = false;
        if(target == null)
            target = getLastPage().getPageIndex() - 1;
        else
        if(target.equals(source))
            return true;
        else
        if(target.intValue() == -1)
            isFirstPage = true;
        else
        if(source.intValue() < target.intValue()) {
            // The source page is removed before the anchor is looked up, so a later target is
            // lowered by one. Example: moving page 0 to target 4 of five pages uses anchor 3,
            // which after removal is the old page 4, so the moved page ends up last.
            Integer tmp = target;
            target = target.intValue() - 1;
        }
        if(source != null)
        {
            PDFPage page = getPage(source);
            if(page != null)
            {
                // Moving the first page to the front needs no change.
                if(target.intValue() == -1 && source.intValue() == 0)
                    return true;
                // Checked before the removal, so a refused move leaves the tree unchanged.
                if(!isFirstPage && target.intValue() >= size() - 1)
                    return false;
                removePage(page);
                if(isFirstPage)
                {
                    PDFPage schPage = getPage(0);
                    schPage.prependPage(page);
                } else
                {
                    PDFPage schPage = getPage(target);
                    if(schPage != null)
                        schPage.appendPage(page);
                }
                return true;
            }
        }
        return false;
    }
}
