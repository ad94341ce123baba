/*
 * Holds the non-null pages wrapped in PDFPageWrapper in a HashSet, so lookups use the wrapper's
 * equals and hashCode; contains wraps the queried page afresh, and a null page is never stored nor
 * found.
 */
package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Collection;
import java.util.HashSet;

public class PDFPageWrapperSet
{
    public PDFPageWrapperSet(Collection<PDFPage> pages)
    {
        int initialCapacity = pages.size();
        m_wrappers = new HashSet<PDFPageWrapper>(initialCapacity);
        for (PDFPage page : pages) {
            if (page != null) {
                m_wrappers.add(new PDFPageWrapper(page));
            }
        }
    }

    public boolean contains(PDFPage page)
    {
        return (page != null && m_wrappers.contains(new PDFPageWrapper(page)));
    }

    private HashSet<PDFPageWrapper> m_wrappers;
}
