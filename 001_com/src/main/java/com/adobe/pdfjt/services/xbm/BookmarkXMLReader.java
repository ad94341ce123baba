package com.adobe.pdfjt.services.xbm;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFBookmark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

final class BookmarkXMLReader implements XMLReader
{

    // generate bookmarks from the provided bookmarks starting here.
    private final PDFBookmark bookmark;

    // if this is populated, only the bookmarks with these titles will be written.
    private final ArrayList titles;

    // the target of all the generated XML.
    XPDFContentHandler xpdfHandler;

    // Boolean connected to namespaces-prefixes feature name.
    // Default is false.
    boolean namespacePrefixes = false;

    //-------------------------------------------------------------------------
    // Constructor.
    //-------------------------------------------------------------------------

    public BookmarkXMLReader(PDFBookmark bookmark)
    {
        this.bookmark = bookmark;
        titles = null;
    }

    public BookmarkXMLReader(PDFBookmark bookmark, List titles)
    {
        this.bookmark = bookmark;
        this.titles = new ArrayList(titles);
    }

    //-------------------------------------------------------------------------
    // XMLReader interface methods.
    //-------------------------------------------------------------------------

    // This is the only public method in org.xml.sax.XMLReader other than those
    // with empty bodies.
    public void parse(InputSource input)
        throws IOException, SAXException
    {
        writeXML();
    }

    private void writeXML() throws IOException, SAXException
    {
        if (xpdfHandler == null)
            throw new SAXException("No content handler");

        try
        {
            xpdfHandler.startDocument();
            xpdfHandler.startRootElement("Bookmarks", namespacePrefixes);
    
            writeBookmarks(this.bookmark, titles);
            
            xpdfHandler.endElement("Bookmarks");
            
            xpdfHandler.endDocument();
        }
        catch (PDFException pdfe)
        {
            throw new SAXException("PDFException while generating bookmarks",
                pdfe);
        }
    }

    /**
     * Write Bookmark Trees.
     *
     * @param bookmark start of Bookmark
     * @throws PDFException
     * @throws SAXException
     */
    private void writeBookmarks(PDFBookmark bookmark, List titles) throws PDFException, SAXException
    {
        if (bookmark == null)
            return;
        if (titles == null || (titles != null && titles.contains(bookmark.getTitle())))
        {
            new XPDFBookmark(bookmark).toXPDF(xpdfHandler, "Bookmark");
        }
        else 
        {
            writeBookmarks(bookmark.getFirstKid(), titles);
        }
        writeBookmarks(bookmark.getNext(), titles);
    }

    // Wraps the given handler for bookmark output.
    public void setContentHandler(ContentHandler handler)
    {
        xpdfHandler = new XPDFContentHandler(handler,
                                             "http://ns.adobe.com/pdf/bookmarks",
                                             "1.0");
    }

    // Accessor to write result.
    public ContentHandler getContentHandler()
    {
        return xpdfHandler.getContentHandler();
    }

    // Empty implementation
    public void setErrorHandler(ErrorHandler handler)
    {
        /* Nop */
    }

    // Not implemented.
    public ErrorHandler getErrorHandler()
    {
        return null;
    }

    // Not implemented.
    public void parse(String systemId)
        throws IOException, SAXException
    {
    }

    // Noop.
    public DTDHandler getDTDHandler()
    {
        return null;
    }

    // Noop.
    public EntityResolver getEntityResolver()
    {
        return null;
    }

    // Nop.
    public void setEntityResolver(EntityResolver resolver)
    {
        /* Nop */
    }

    // Nop.
    public void setDTDHandler(DTDHandler handler)
    {
        /* Nop */
    }
        
    // Noop.
    public Object getProperty(String name)
    {
        return null;
    }

    // Nop.
    public void setProperty(String name, Object value)
    {
        /* Nop */
    }

    public void setFeature(String name, boolean value)
        throws SAXNotSupportedException, SAXNotRecognizedException
    {
        if ("http://xml.org/sax/features/namespaces".equals(name))
        {
            /* Locked to true */
            if (! value)
            {
                throw new SAXNotSupportedException("http://xml.org/sax/features/namespaces");
            }
        }
        else if ("http://xml.org/sax/features/namespace-prefixes".equals(name))
        {
            namespacePrefixes = value;
        }
        else
        {
            throw new SAXNotRecognizedException(name);
        }        
    }

    public boolean getFeature(String name)
        throws SAXNotRecognizedException
    {
        boolean result =  false;
        if ("http://xml.org/sax/features/namespaces".equals(name))
        {
            result = true;
        }
        else if ("http://xml.org/sax/features/namespace-prefixes".equals(name))
        {
            result = namespacePrefixes;
        }
        else
        {
            throw new SAXNotRecognizedException(name);
        }        
        return result;
    }
}
