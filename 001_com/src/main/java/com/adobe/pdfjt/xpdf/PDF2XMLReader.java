/*
 * Partial SAX XMLReader base for readers that emit XML built from PDF content, holding the output
 * side in an XPDFContentHandler. Subclasses supply setContentHandler and both parse methods, while
 * this base answers feature queries. It always reports namespace processing as on and tracks the
 * namespace-prefixes flag. DTD, entity-resolver and error handlers and all properties are accepted
 * but not kept, so their getters return null.
 */
package com.adobe.pdfjt.xpdf;

import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public abstract class PDF2XMLReader
    implements
        XMLReader
{
    /**
     * Must be assigned before getContentHandler is called, since that method dereferences it
     * directly.
     */
    protected XPDFContentHandler ch;
    protected boolean namespacePrefixes = false;

    public ContentHandler getContentHandler()
    {
        return ch.getContentHandler();
    }
    public DTDHandler getDTDHandler()
    {
        return null;
    }
    public EntityResolver getEntityResolver()
    {
        return null;
    }
    public ErrorHandler getErrorHandler()
    {
        return null;
    }

    public boolean getFeature(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        if ("http://xml.org/sax/features/namespaces".equals(name)) {
            return true;
        }
        else if ("http://xml.org/sax/features/namespace-prefixes".equals(name)) {
            return namespacePrefixes;
        }
        else {
            // Any feature other than the two namespace features is unrecognized, both here and in
            // setFeature.
            throw new SAXNotRecognizedException (name);
        }
    }

    public Object getProperty(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return null;
    }

    public abstract void setContentHandler(ContentHandler handler);

    public void setDTDHandler(DTDHandler handler)
    {
    }

    public void setEntityResolver(EntityResolver resolver)
    {
    }

    public void setErrorHandler(ErrorHandler handler)
    {
    }

    public void setFeature(String name, boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        if ("http://xml.org/sax/features/namespaces".equals(name)) {
            // Namespace processing cannot be turned off; setting it to true is accepted and
            // changes nothing.
            if (!value) {
                throw new SAXNotSupportedException("http://xml.org/sax/features/namespaces");
            }
        }
        else if ("http://xml.org/sax/features/namespace-prefixes".equals(name)) {
            // Stored for getFeature to return; this base class does not otherwise read it.
            namespacePrefixes = value;
        }
        else {
            throw new SAXNotRecognizedException (name);
        }
    }

    public void setProperty(String name, Object value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
    }

    public abstract void parse(String systemId)
        throws IOException, SAXException;

    public abstract void parse(InputSource input)
        throws IOException, SAXException;
}
