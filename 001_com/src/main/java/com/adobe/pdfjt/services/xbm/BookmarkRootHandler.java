package com.adobe.pdfjt.services.xbm;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFBookmarkRoot;

import org.xml.sax.SAXException;

class BookmarkRootHandler  implements XPDFHandler
{
    PDFDocument document;
    XPDFBookmarkRoot bookmarkRoot = null;
    
    //----------------------------------------------------------------------------------

    public BookmarkRootHandler(PDFDocument document)
    {
        super();
        this.document = document;
    }

    public PDFBookmarkRoot getBookmarkRoot()
    {
        return this.bookmarkRoot.getPDFObject();
    }

    //----------------------------------------------------------------------------------
    // Inherited from XPDFHandler.
    //----------------------------------------------------------------------------------
    // Not used.
    public void toXPDF(XPDFContentHandler handler, String name) 
        throws SAXException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        /* Nop */
    }

    // Not used.
    public void fromXPDFStart(XPDFAttributes attributes, XPDFErrorHandler eh)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               SAXException
    {
        /* Nop */
    }

    // All started elements should be hidden behind another XPDFHandler, so
    // characters should be 'empty'.
    public void fromXPDFCharacters(char[] characters, int start, int length,
                                   XPDFErrorHandler eh)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               SAXException
    {
        /* All characters should be ignorable whitespace */
        eh.XPDFErrorIfNotWhitespace(characters, start, length);
    }

    public XPDFHandler fromXPDFStartElement(String localName, XPDFAttributes attributes,
                                            XPDFErrorHandler eh)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               SAXException
    {
        if (!"Bookmarks".equals(localName))
        {
            return eh.XPDFInvalidElement(localName);
        }
        else
        {
            /* version is optional ... */
            String version = attributes.getValue("version");
            if (version != null)
            {
                if (! "1.0".equals(version))
                {
                    eh.XPDFError("Invalid value ('" + version + "') for 'version' attribute");
                }
            }

            PDFBookmarkRoot bookmarkRoot =
                PDFBookmarkRoot.newSkeletonInstance(this.document);
            
            this.bookmarkRoot = new XPDFBookmarkRoot(bookmarkRoot); 
                
            /* Child handler for the bookmark tree. */
            return this.bookmarkRoot;
        }
    }

    public void fromXPDFEndElement(String localName, XPDFErrorHandler eh)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               SAXException
    {
        /* Nop */
    }

    // Not used.
    public void fromXPDFEnd(XPDFErrorHandler eh)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        /* Nop */
    }

}
