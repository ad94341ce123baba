/*
 * Reads XPDF XML by dispatching SAX events to a stack of XPDFHandler objects, starting with the
 * root handler. For each element the top handler is asked for a child handler. A parallel stack of
 * flags records whether that element pushed one, so endElement knows whether to pop. Problems are
 * turned into SAX parse exceptions carrying the stored locator. They go to the supplied
 * ErrorHandler, or are thrown when it is null.
 */
package com.adobe.pdfjt.xpdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.xpdf.XPDFHandler;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XPDFSAXHandler extends DefaultHandler implements XPDFErrorHandler
{
    public XPDFSAXHandler (
        XPDFHandler root,
        ErrorHandler errorHandler)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        super();
        this.errorHandler = errorHandler;
        this.handlerStack.push(root);
        // This bottom TRUE pairs with the root handler and is not popped by balanced element
        // events.
        this.booleanStack.push (Boolean.TRUE);
    }

    public void startDocument()
        throws SAXException
    {
        super.startDocument();
    }

    public void endDocument()
        throws SAXException
    {
        super.endDocument();
    }

    public void startElement (
        String uri,
        String localName,
        String qName,
        Attributes attributes)
            throws SAXException
    {
        XPDFAttributes xpdfAttributes = new XPDFAttributes(attributes);
        try
        {
            // Example: with only the root on the stack, a document element for which the root
            // returns handler h pushes TRUE and h. Its end tag pops both, calls h.fromXPDFEnd,
            // then calls root.fromXPDFEndElement.
            XPDFHandler xpdfHandler =
                this.handlerStack.peek().fromXPDFStartElement(qName, xpdfAttributes, this);
            // A flag is pushed for every element, even when no handler is pushed, so the flag
            // stack follows element nesting exactly.
            this.booleanStack.push((xpdfHandler == null) ? Boolean.FALSE : Boolean.TRUE);
            if (xpdfHandler != null)
            {
                xpdfHandler.fromXPDFStart(xpdfAttributes, this);
                this.handlerStack.push (xpdfHandler);
            }
            // Runs after both fromXPDFStartElement and fromXPDFStart, so attributes read by either
            // call count as used.
            xpdfAttributes.reportUnusedAttributesAsErrors (this);
        }
        catch (Exception e)
        {
            // Every exception, including SAXExceptions raised through the error handler, is
            // wrapped in a new SAXException with the original as its cause.
            throw new SAXException("Error in instantiating PDF objects", e);
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        super.characters(ch, start, length);
        try
        {
            // Character data always goes to the handler of the innermost element that pushed one.
            this.handlerStack.peek().fromXPDFCharacters(ch, start, length, this);
        }
        catch (Exception e)
        {
            throw new SAXException("Error in instantiating PDF objects", e);
        }
    }

    public void endElement(
        String uri,
        String localName,
        String qName)
            throws SAXException
    {
        super.endElement(uri, localName, qName);
        try
        {
            Boolean start = this.booleanStack.pop();
            if (Boolean.TRUE.equals(start))
            {
                // The child handler is popped before its end call, so the following
                // fromXPDFEndElement reaches the parent.
                this.handlerStack.pop().fromXPDFEnd(this);
            }
            this.handlerStack.peek().fromXPDFEndElement(localName, this);
        }
        catch (Exception e)
        {
            throw new SAXException("Error in instantiating PDF objects", e);
        }
    }

    public void endPrefixMapping(String prefix)
        throws SAXException
    {
        super.endPrefixMapping(prefix);
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        super.startPrefixMapping(prefix, uri);
    }

    public void setDocumentLocator(Locator locator)
    {
        // Kept only for building parse exceptions; not passed on to DefaultHandler.
        this.locator = locator;
    }

    public void XPDFFatalError(String message)
        throws SAXException
    {
        this.fatalError(new SAXParseException(message, this.locator));
    }
    
    public void XPDFError(String message)
        throws SAXException
    {
        this.error(new SAXParseException(message, this.locator));
    }
    
    public void XPDFWarning(String message)
        throws SAXException
    {
        this.warning(new SAXParseException(message, this.locator));
    }

    public void XPDFErrorIfNotWhitespace (char [] ch, int start, int length)
        throws SAXException
    {
        for (int i = start; i < start + length; i++)
        {
            char c = ch [i];
            // Each non-whitespace character produces its own error, so "ab" reports twice.
            if (!(c == 0x0009 || c == 0x000A || c == 0x000D || c == 0x0020))
            {
                this.XPDFError("non-whitespace not allowed");
            }
        }
    }
    
    public XPDFHandler XPDFInvalidElement (String localName)
        throws SAXException
    {
        this.XPDFError ("Element '" + localName + "' not allowed");
        // Reached only if the error handler does not throw; the shared NoOpHandler instance is
        // returned for the caller to use for the rejected element.
        return NoOpHandler.INSTANCE;
    }
    
    ObjectStack<XPDFHandler> handlerStack = new ObjectStack<XPDFHandler>();
    ObjectStack<Boolean> booleanStack = new ObjectStack<Boolean>();
    ErrorHandler errorHandler;
    Locator locator;
    
    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        // Without an ErrorHandler, fatal errors, errors and warnings are all thrown alike, which
        // stops the parse.
        if (this.errorHandler != null)
        {
            this.errorHandler.fatalError(exception);
        }
        else
        {
            throw exception;
        }
    }
    
    public void error(SAXParseException exception)
        throws SAXException
    {
        if (this.errorHandler != null)
        {
            this.errorHandler.error(exception);
        }
        else
        {
            throw exception;
        }
    }
    
    public void warning(SAXParseException exception)
        throws SAXException
    {
        if (this.errorHandler != null)
        {
            this.errorHandler.warning(exception);
        }
        else
        {
            throw exception;
        }
    }
}
