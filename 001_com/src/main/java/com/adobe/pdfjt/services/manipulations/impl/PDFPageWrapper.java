/*
 * Wraps a PDFPage so that equality and hashing follow its COS object. The same object counts as
 * one page, and so do two objects with the same nonzero object number in the same document.
 * hashCode keys on that object number, so equal wrappers always hash alike.
 */
package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * Lets pages be kept in hash sets by the page dictionary they stand for: two
 * wrappers are equal when their pages have the same dictionary, whichever PDFPage
 * objects were made for it.
 */
public class PDFPageWrapper
{
    private final PDFPage page;

    /**
     * The page must not be null, because equals and hashCode dereference it.
     */
    public PDFPageWrapper(PDFPage page)
    {
        this.page = page;
    }

    public PDFPage getPage()
    {
        return page;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof PDFPageWrapper))
            return false;
        CosObject mine = page.getCosObject();
        CosObject other = ((PDFPageWrapper) obj).page.getCosObject();
        // Direct objects have object number 0, so they are equal only when both wrappers hold the
        // very same object.
        if (mine == other)
            return true;
        // Indirect dictionaries of one document are the same page when their object numbers are.
        return mine.getObjNum() != 0 && mine.getObjNum() == other.getObjNum()
            && mine.getDocument() == other.getDocument();
    }

    @Override
    public int hashCode()
    {
        CosObject cos = page.getCosObject();
        // Two wrappers for object 12 both hash to 12. A direct object falls back to its identity
        // hash, which agrees with equals because such an object is equal only to itself.
        return cos.getObjNum() != 0 ? cos.getObjNum() : System.identityHashCode(cos);
    }
}
