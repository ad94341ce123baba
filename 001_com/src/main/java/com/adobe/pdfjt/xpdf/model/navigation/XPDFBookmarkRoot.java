/*
 * Builds the top level of a PDF outline from XPDF input. Each "Bookmark" child element becomes a
 * new skeleton PDFBookmark placed after the root's current last kid, and the returned XPDFBookmark
 * handler then receives that element's content. Any other child element goes to the error handler.
 */
package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkUtils;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;

/**
 * Support fo PDF Bookmark Roots.
 */
public class XPDFBookmarkRoot
extends XPDFCosObject
{
    /**
     * The outline root that parsed bookmarks are attached to; set by the constructor and returned
     * by getPDFObject.
     */
    private PDFBookmarkRoot pdfBookmarkRoot;

    public XPDFBookmarkRoot(final PDFBookmarkRoot pdfBookmarkRoot)
    {
        this.pdfBookmarkRoot = pdfBookmarkRoot;
    }

    /**
     * Get the underlying PDF object.
     *
     * @return The underlying pdf object.
     */
    public PDFBookmarkRoot getPDFObject()
    {
        return pdfBookmarkRoot;
    }

    @Override
    public XPDFHandler fromXPDFStartElement(String tag, XPDFAttributes xa, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if ("Bookmark".equals(tag))
        {
            PDFBookmark pdfb = PDFBookmark.newSkeletonInstance(pdfBookmarkRoot.getPDFDocument());
            // Inserting after the current last kid keeps the bookmarks in input order: elements A,
            // B, C end up as kids A, B, C, each placed after the one before.
            PDFBookmarkUtils.insertAfterKid(pdfBookmarkRoot.getLastKid(), pdfb, pdfBookmarkRoot);
            XPDFBookmark xb = new XPDFBookmark(pdfb);
            return xb;
        }
        // Whatever the error handler returns becomes the handler for the unrecognised element.
        return eh.XPDFInvalidElement(tag);
    }
}
