/*
 * Exposes one value of a COS dictionary, found under a root key, as a stream of SAX events so that
 * a ContentHandler can receive it as XML. parse(InputSource) walks the value's object graph twice.
 * The first walk uses a Cos2XMLReferencesDispatcher to number the objects reached as
 * referenceable. The second walk uses a Cos2XMLReaderDispatcher, which is given those numbers and
 * emits an element for each object. setContentHandler must be called before parse, because parse
 * uses the handler without a null check; the other SAX settings are accepted and ignored.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.traverser.GeneralTraverser;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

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

public class Cos2XMLReader implements XMLReader {
    private PDFCosDictionary cosDictionary = null;
    private ASName rootKey = null;
    private ContentHandler contentHandler = null;
    /**
     * Used in parse to create the root entry, and passed to the second-pass dispatcher, which
     * calls it to write stream data.
     */
    private XFDFAnnotation annotation = null;

    /**
     * assumedRootKey selects the entry of cosDictionary that parse converts, and it is also the
     * key passed when parse builds the entry wrapped around that value.
     */
    public Cos2XMLReader(PDFCosDictionary cosDictionary, ASName assumedRootKey, XFDFAnnotation annotation) {
        this.cosDictionary = cosDictionary;
        this.rootKey = assumedRootKey;
        this.annotation = annotation;
    }

    // _________________________________________________
    // methods implementing the org.xml.sax.XMLReader
    // interface:

    public ContentHandler getContentHandler() {
        return this.contentHandler;
    }

    public DTDHandler getDTDHandler() {
        return null;
    }

    public EntityResolver getEntityResolver() {
        return null;
    }

    public ErrorHandler getErrorHandler() {
        return null;
    }

    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        return false;
    }

    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        return null;
    }

    /**
     * Produces no events at all; only the InputSource overload does any work.
     */
    public void parse(String systemID) throws IOException, SAXException {
    }

    /**
     * The input argument is ignored, since the content always comes from the dictionary given to
     * the constructor.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        try {
            CosObject cosObject = this.cosDictionary.getDictionaryValue(this.rootKey);

            boolean isCosRendering = true;

            // When the value is not a container (including when the key is absent and the lookup
            // gives null), parse returns without emitting anything, not even startDocument.
            if (isCosRendering && (!(cosObject instanceof CosContainer)))
                return;

            this.contentHandler.startDocument();

            // first pass: collect the objects that are referenced indirectly
            Cos2XMLReferencesDispatcher referencesDispatcher = new Cos2XMLReferencesDispatcher();
            GeneralTraverser referencesTraverser = new GeneralTraverser(referencesDispatcher);

            // The first pass must be complete before the dispatcher is built, because that
            // dispatcher is given the finished reference map.
            referencesTraverser.traverseCosGraph((CosContainer)cosObject, null);

            Cos2XMLReaderDispatcher dispatcher = new Cos2XMLReaderDispatcher(this.contentHandler, referencesDispatcher.getReferences(), this.annotation);
            GeneralTraverser traverser = new GeneralTraverser(dispatcher);

            ArrayListStack keyPath = new ArrayListStack();

            if (isCosRendering) {
                // startDispatch and finishDispatch are called here around the traversal so that
                // the root value gets its own enclosing element. The root is passed as not
                // referenceable, so if it is numbered it receives the define marker rather than
                // REF.
                CosContainerValuesIterator.Entry entry = annotation.pdfAnnot.getCosDictionary().getValuesIterator().createEntry(this.rootKey, 0, cosObject);
                dispatcher.startDispatch(entry, keyPath, false);

                traverser.traverseCosGraph((CosContainer)cosObject, null);

                dispatcher.finishDispatch(entry, keyPath);
            }

            this.contentHandler.endDocument();
        } catch (PDFException e) {
            throw new SAXException("Cannot parse Cos to XML", e);
        }
    }

    public void setContentHandler(ContentHandler handler) {
        this.contentHandler = handler;
    }

    public void setDTDHandler(DTDHandler handler) {
    }

    public void setEntityResolver(EntityResolver resolver) {
    }

    public void setErrorHandler(ErrorHandler handler) {
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    }
}
