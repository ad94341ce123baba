/*
 * Rebuilds PDF Cos objects from the SAX events of an XFDF fragment that spells out raw PDF
 * objects, and attaches them under an annotation's own Cos object. A stack holds the open
 * containers. DICT, STREAM and ARRAY elements create or reuse a container, add it to the container
 * on top and push it, and their end tags pop it. INT, FIXED, NAME and BOOL each add a single value
 * taken from their attributes. STRING and DATA collect character events across calls, the first
 * into a string buffer and the second into a byte stream that becomes the stream's data at the end
 * tag. Named objects go into a map that a second writer can share, so a name resolves to the same
 * object across writers.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.core.util.StringOps;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class used to construct a Cos object from the XFDF content input SAX2 events
 * are received through the methods of this class and Cos are created and
 * connected to each other, with the intention that the topmost object will end
 * up being the parent of the first event.
 */
public final class XFDF2CosWriter extends DefaultHandler
{
    /**
     * Starts a fresh name-to-object map with an initial capacity of 1000. The annotation must
     * already be bound to a PDF annotation, or construction fails.
     */
    public XFDF2CosWriter(final XFDFAnnotation parent)
            throws PDFInvalidParameterException
    {
        super();
        this.indirectObjects = new HashMap(1000);
        PDFAnnotation pa = parent.pdfAnnot;
        if (pa == null)
        {
            throw new PDFInvalidParameterException(
                    "Stamp Annotation does not have a parent");
        }
        // The annotation's Cos object sits at the bottom of the stack, so the top-level DICT is
        // attached to it. If that object is a dictionary, the DICT needs a KEY attribute.
        stack.push(pa.getCosObject());
        this.cosDocument = pa.getPDFDocument().getCosDocument();
        this.dataStream = null;
        this.stringBuffer = null;
        this.pendingKey = null;
    }

    /**
     * Shares the map object of docWriter rather than copying it. Objects named through either
     * writer can then be referenced from the other.
     */
    public XFDF2CosWriter(final XFDFAnnotation parent,
            final XFDF2CosWriter docWriter)
            throws PDFInvalidParameterException
    {
        super();
        this.indirectObjects = docWriter.indirectObjects;
        PDFAnnotation pa = parent.pdfAnnot;
        if (pa == null)
        {
            throw new PDFInvalidParameterException(
                    "Stamp Annotation does not have a parent");
        }
        stack.push(pa.getCosObject());
        this.cosDocument = pa.getPDFDocument().getCosDocument();
        this.dataStream = null;
        this.stringBuffer = null;
        this.pendingKey = null;
    }

    @Override
    public void setDocumentLocator(final Locator locator)
    {
    // ignore it
    }

    @Override
    public void startElement(final String namespace, final String localName,
            final String qName, final Attributes atts) throws SAXException
    {
        // The check depends on startDocument setting the flag; if startDocument is never called,
        // any first element is accepted.
        if (atDocumentStart && !localName.equals("DICT"))
        {
            throw new SAXException("Top element is not <DICT>");
        }
        this.atDocumentStart = false;

        // elements are not allowed inside the stream data
        if (this.dataStream != null)
        {
            throw new SAXException("Element in the middle of the stream data");
        }

        // Only the names handled below produce objects; any other element is accepted and ignored.
        if ("DICT".equals(localName))
        {
            this.openContainer(new DictionaryFactory(), atts);
        }
        else if ("STREAM".equals(localName))
        {
            this.openContainer(new StreamFactory(), atts);
        }
        else if ("ARRAY".equals(localName))
        {
            this.openContainer(new ArrayFactory(), atts);
        }
        else if ("INT".equals(localName) || "FIXED".equals(localName))
        {
            // INT and FIXED share one handler, and the number type is chosen from the VAL text
            // rather than from the element name.
            this.startNumber(atts);
        }
        else if ("NAME".equals(localName))
        {
            this.handleName(atts);
        }
        else if ("STRING".equals(localName))
        {
            final int index = XFDFAnnotation.findAttribute("ENCODING", atts);
            // The flag is shared with DATA and is reset at every STRING start, so one string's
            // encoding never carries over to the next.
            this.hexEncoding = (index >= 0)
                    && "HEX".equals(atts.getValue(index));

            // Characters are collected only while a key is pending, so a STRING without a KEY
            // attribute adds nothing, even when its parent is an array.
            this.pendingKey = this.readKey(atts);

            // The buffer is allocated once with room for 10000 characters and then reused;
            // endElement clears it after each string that is added.
            if (this.stringBuffer == null)
            {
                this.stringBuffer = new StringBuilder(10000);
            }
        }
        else if ("BOOL".equals(localName))
        {
            this.handleBool(atts);
        }
        else if ("DATA".equals(localName))
        {
            // DATA must be the direct child of a STREAM; its bytes become that stream's data.
            if (!(this.stack.peek() instanceof CosStream))
            {
                throw new SAXException(
                        "stream data element does not have a stream as its parent");
            }

            try
            {
                // A growable temporary byte stream. While it is non-null, characters are routed to
                // it and nested elements are refused.
                this.dataStream = this.cosDocument.getStreamManager()
                        .getOutputByteStreamClearTemp(
                                ByteWriterFactory.Fixed.GROWABLE, 10000L);
            }
            catch (IOException e)
            {
                throw new SAXException("Cannot create data stream", e);
            }

            int index = XFDFAnnotation.findAttribute("MODE", atts);
            // MODE RAW marks the bytes as already encoded with the stream's filters. A missing or
            // other MODE treats them as plain data.
            this.rawMode = (index < 0) ? false : "RAW".equals(atts
                    .getValue(index));

            index = XFDFAnnotation.findAttribute("ENCODING", atts);
            this.hexEncoding = (index < 0) ? false : "HEX".equals(atts
                    .getValue(index));
        }
    }

    @Override
    public void endElement(final String namespace, final String localName,
            final String qName) throws SAXException
    {
        // Peeks rather than pops, because only container end tags remove an entry from the stack.
        final Object parent = this.stack.peek();

        if ("DATA".equals(localName))
        {
            if (!(parent instanceof CosStream))
            {
                throw new SAXException(
                        "stream data element does not have a stream as its parent");
            }

            try
            {
                // Raw bytes are stored as the stream's encoded data; otherwise they are handed
                // over as decoded data.
                if (this.rawMode)
                {
                    ((CosStream) parent).newDataEncoded(this.dataStream
                            .closeAndConvert());
                }
                else
                {
                    ((CosStream) parent).newDataDecoded(this.dataStream
                            .closeAndConvert());
                }

                // Clearing the stream ends DATA mode, so later characters go back to string
                // collection and elements are allowed again.
                this.dataStream = null;
            }
            catch (IOException e)
            {
                throw new SAXException(
                        "IO erro when creating data stream", e);
            }
            catch (PDFException e)
            {
                throw new SAXException("Cannot create data stream", e);
            }
        }
        else if ("STRING".equals(localName))
        {
            // A string with no key or no text adds nothing; the key is still cleared so that later
            // text is not collected.
            if (this.pendingKey == null || this.stringBuffer.length() == 0)
            {
                // Nothing to do
                this.pendingKey = null;
                return;
            }
            CosString value = null;
            final String str = this.stringBuffer.toString();
            if (this.hexEncoding)
            {
                // Hex text is decoded to bytes. When decoding yields null, no value is added, but
                // the buffer and key are still reset.
                final byte[] decoded = StringOps.convertFromHex(str);
                if (decoded != null)
                {
                    value = this.cosDocument.createCosString(decoded);
                }
            }
            else
            {
                value = this.cosDocument.createCosString(str);
            }
            if (value != null)
            {
                this.addToParent(this.pendingKey, value);
            }
            // Reset so that the next STRING starts with an empty buffer.
            this.stringBuffer.setLength(0);
            this.pendingKey = null;
        }
        // Pop the container
        else if ("DICT".equals(localName) || "STREAM".equals(localName)
                || "ARRAY".equals(localName))
        {
            // The pop for the closing container keeps the stack in step with the element nesting.
            // Value elements never push, so they need no pop.
            this.stack.pop();
        }
    }

    @Override
    public void characters(final char[] data, final int start, final int length)
            throws SAXException
    {
        // Text inside DATA becomes stream bytes; other text is kept only while a STRING with a key
        // is open.
        if (this.dataStream != null)
        {
            try
            {
                if (this.hexEncoding)
                {
                    // SAX may deliver one element's text in several chunks, so the returned
                    // pending flag and the last hex digit are kept in fields and passed back on
                    // the next call.
                    this.hexPending = AnnotationsImportHandler.writeHexData(
                            this.hexPending, this.lastHexChar, data, start,
                            length, this.dataStream);

                    if (this.hexPending)
                    {
                        final char last = AnnotationsImportHandler.lastHexDigit(data, start, length);
                        // A zero result keeps the previously stored digit.
                        if (last != 0)
                        {
                            this.lastHexChar = last;
                        }
                    }
                }
                else
                {
                    try
                    {
                        final String textContent = new String(data, start,
                                length);

                        // Plain DATA text is stored as PDFDocEncoding bytes. Characters that this
                        // encoding cannot hold raise CharacterCodingException, which is reported
                        // as SAXException.
                        final byte[] asPDFDoc = PDFDocEncoding
                                .encode(textContent);

                        this.dataStream.write(asPDFDoc);
                    }
                    catch (CharacterCodingException e)
                    {
                        throw new SAXException(
                                "Illegal DATA content", e);
                    }
                    catch (IOException e)
                    {
                        throw new SAXException(
                                "IO error writing data", e);
                    }
                }
            }
            catch (PDFException e)
            {
                throw new SAXException(
                        "Cannot create data stream", e);
            }
        }
        else
        {
            // Whitespace and text outside a keyed STRING are dropped here.
            if (this.pendingKey != null)
            {
                // Collect string contents
                this.stringBuffer.append(data, start, length);
            }
        }
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start,
            final int length) throws SAXException
    {
    }

    @Override
    public void processingInstruction(final String target, final String data)
            throws SAXException
    {
    }

    @Override
    public void startDocument() throws SAXException
    {
        this.atDocumentStart = true;
    }

    @Override
    public void error(final SAXParseException arg0) throws SAXParseException
    {
        // Both recoverable errors and warnings abort the parse by rethrowing the parser's own
        // exception.
        throw arg0;
    }

    @Override
    public void warning(final SAXParseException arg0) throws SAXParseException
    {
        throw arg0;
    }

    /**
     * Looks for an attribute whose local name contains the XFDFINDIRECTREF_ prefix within its
     * first characters, and returns what follows the prefix. For example, XFDFINDIRECTREF_12
     * yields "12". Returns null when no attribute matches.
     */
    private String findIndirectRef(final Attributes atts)
    {
        for (int i = 0; i < atts.getLength(); ++i)
        {
            int index = -1;
            if (((index = atts.getLocalName(i).indexOf(
                    "XFDFINDIRECTREF_")) >= 0)
                    && (index < "XFDFINDIRECTREF_".length()))
            {
                return atts.getLocalName(i).substring(
                        "XFDFINDIRECTREF_".length());
            }
        }

        return null;
    }

    /**
     * Returns null when KEY is absent. That is fine inside arrays, but addToParent rejects it for
     * dictionaries.
     */
    private ASName readKey(final Attributes atts)
    {
        final int index = XFDFAnnotation.findAttribute("KEY", atts);
        return (index < 0) ? null : ASName.create(atts.getValue(index));
    }

    private String readValue(final Attributes atts)
    {
        final int index = XFDFAnnotation.findAttribute("VAL", atts);
        return (index < 0) ? null : atts.getValue(index);
    }

    /**
     * Attaches obj to the container on top of the stack. A dictionary stores it under key, which
     * must not be null. An array appends it and ignores key. Any other top, such as a stream, is
     * refused with SAXException.
     */
    private void addToParent(final ASName key, final CosObject obj)
            throws SAXException
    {
        final Object parent = this.stack.peek();
        try
        {
            // If we peeked a dictionary, add an element
            if (parent instanceof CosDictionary)
            {
                if (key == null)
                {
                    throw new SAXException(
                            "Key for the parent dictionary is not defined");
                }
                ((CosDictionary) parent).put(key, obj);
            }
            else if (parent instanceof CosArray)
            {
                ((CosArray) parent).add(obj);
            }
            else
            {
                throw new SAXException(
                        "Cannot add Cos object to the parent element");

            }
        }
        catch (PDFException e)
        {
            throw new SAXException(
                    "Cannot add Cos object to the parent element", e);
        }
    }

    /**
     * Opens a DICT, STREAM or ARRAY. An XFDFINDIRECTREF_ attribute name takes priority over a REF
     * attribute. If that name is already mapped, the existing object is reused after a type check;
     * otherwise a new object is created and registered under the name. The object is then added to
     * the current top and pushed. For example, a second DICT with REF "n1" reuses the first one's
     * dictionary, while an ARRAY with REF "n1" fails.
     */
    private void openContainer(final ObjectFactory fac, final Attributes atts)
            throws SAXException
    {
        CosObject result = null;
        boolean useObjectName = false;
        int idx = -1;
        String objectName = this.findIndirectRef(atts);

        if (objectName == null)
        {
            objectName = ((idx = XFDFAnnotation.findAttribute("REF", atts)) < 0) ? null
                    : atts.getValue(idx);

            if (objectName != null)
            {
                final Object cand = this.indirectObjects.get(objectName);

                if (cand != null)
                {
                    // sizeOf returns -1 for an object of another container type, so here it serves
                    // as the type check.
                    if (fac.sizeOf(cand) < 0)
                    {
                        throw new SAXException(
                                "Referenced element is of wrong type");
                    }
                    result = (CosObject) cand;
                }

                // The name is registered even when nothing was found, so the newly created object
                // becomes the target of later references.
                useObjectName = true;
            }
        }
        else
        {
            final Object cand = this.indirectObjects.get(objectName);
            if (cand != null)
            {
                if (fac.accepts(cand))
                {
                    result = (CosObject) cand;
                }
                else
                {
                    throw new SAXException(
                            "Indirectly referenced object is not of an expected type");
                }
            }

            useObjectName = true;
        }

        if (result == null)
        {
            result = fac.createObject();
        }

        if (useObjectName)
        {
            // Storing after creation lets a later element with the same name reuse this object, so
            // one object can end up in several parents.
            this.indirectObjects.put(objectName, result);
        }

        if (result != null)
        {
            // The object is added to the current top before it is pushed; pushing first would make
            // it its own parent.
            this.addToParent(this.readKey(atts), result);

            // Push on the stack
            this.stack.push(result);
        }
    }

    /**
     * A VAL containing '.' becomes a Double and any other VAL an Integer: "1.5" gives a real and
     * "12" an integer, even inside FIXED. A missing VAL adds nothing.
     */
    private void startNumber(final Attributes atts) throws SAXException
    {
        final ASName key = this.readKey(atts);
        final String strVal = this.readValue(atts);

        if (strVal != null)
        {
            Number num;
            if (strVal.indexOf('.') >= 0)
            {
                num = Double.valueOf(strVal);
            }
            else
            {
                num = Integer.valueOf(strVal);
            }

            this.addToParent(key, this.cosDocument.createCosNumeric(num));
        }
    }

    private void handleName(final Attributes atts) throws SAXException
    {
        final ASName key = this.readKey(atts);
        final String strVal = this.readValue(atts);

        // A missing VAL adds nothing; otherwise the text becomes a Cos name.
        if (strVal != null)
        {
            this.addToParent(key, this.cosDocument.createCosName(ASName
                    .create(strVal)));
        }
    }

    private void handleBool(final Attributes atts) throws SAXException
    {
        final ASName key = this.readKey(atts);
        final String strVal = this.readValue(atts);

        if (strVal != null)
        {
            // Boolean.valueOf yields true only for "true" in any letter case; every other VAL
            // gives false.
            this.addToParent(key, this.cosDocument.createCosBoolean(Boolean
                    .valueOf(strVal)));
        }
    }

    /**
     * Wrapper for properly typed container classes
     */
    private interface ObjectFactory
    {
        /**
         * Create a container of the correct class
         * 
         * @return a new instance
         */
        public CosObject createObject() throws SAXException;

        /**
         * Accept or reject an object as a correct implementation class
         * 
         * @param cand
         *            candidate object
         * @return TRUE if the type matches, FALSE otherwise
         */
        public boolean accepts(Object cand);

        /**
         * Get number of objects in the container
         * 
         * @param cand
         *            container object
         * @return number of objects; -1 if the object is not of the expected type
         */
        public int sizeOf(Object cand);
    }

    /**
     * Implementation for creating dictionaries
     */
    private class DictionaryFactory implements ObjectFactory
    {
        public int sizeOf(final Object cand)
        {
            // The -1 result doubles as a type test in openContainer; any other result is the
            // dictionary's size.
            return this.accepts(cand) ? ((CosDictionary) cand).size() : -1;
        }

        public boolean accepts(final Object cand)
        {
            return cand instanceof CosDictionary;
        }

        public CosObject createObject() throws SAXException
        {
            try
            {
                return XFDF2CosWriter.this.cosDocument.createCosDictionary();
            }
            catch (PDFException e)
            {
                throw new SAXException("Cannot create Cos dictionary", e);
            }
        }
    }

    /**
     * Implementation for creating streams
     */
    private class StreamFactory implements ObjectFactory
    {
        public int sizeOf(final Object cand)
        {
            return this.accepts(cand) ? ((CosStream) cand).size() : -1;
        }

        public boolean accepts(final Object cand)
        {
            return cand instanceof CosStream;
        }

        /**
         * Creates an empty stream; its data is set later by a DATA child through endElement.
         */
        public CosObject createObject() throws SAXException
        {
            try
            {
                return XFDF2CosWriter.this.cosDocument.createCosStream();
            }
            catch (PDFException e)
            {
                throw new SAXException("Cannot create Cos dictionary", e);
            }
        }
    }

    /**
     * Implementation for creating arrays
     */
    private class ArrayFactory implements ObjectFactory
    {
        public int sizeOf(final Object cand)
        {
            return this.accepts(cand) ? ((CosArray) cand).size() : -1;
        }

        public boolean accepts(final Object cand)
        {
            return cand instanceof CosArray;
        }

        /**
         * Creates an empty array; elements are appended through addToParent.
         */
        public CosObject createObject() throws SAXException
        {
            try
            {
                return XFDF2CosWriter.this.cosDocument.createCosArray();
            }
            catch (PDFException e)
            {
                throw new SAXException("Cannot create Cos array", e);
            }
        }
    }

    /** Stack of the open Cos containers */
    private ArrayListStack stack = new ArrayListStack();
    /**
     * Set by startDocument and cleared by the first startElement, so the top-element check runs
     * once per document.
     */
    private boolean atDocumentStart;

    /**
     * The document that creates every new Cos object and provides the temporary stream for DATA.
     */
    private CosDocument cosDocument;

    /**
     * Maps reference names to the containers created for them; it may be shared with another
     * writer.
     */
    private Map indirectObjects;

    /**
     * Non-null only between a DATA start tag and its end tag.
     */
    private OutputByteStream dataStream;

    /**
     * Created lazily by the first STRING; holds the text of the current string.
     */
    private StringBuilder stringBuffer;

    /**
     * Non-null only while a keyed STRING is open; it gates text collection in characters.
     */
    private ASName pendingKey;

    /**
     * Set at each DATA start; chooses between encoded and decoded data in endElement.
     */
    private boolean rawMode;

    /**
     * Set by both STRING and DATA starts; decides whether text is read as hex digits.
     */
    private boolean hexEncoding;

    /**
     * Returned by each hex write call and passed back on the next chunk of the same DATA text.
     */
    private boolean hexPending;

    /**
     * The last hex digit seen, kept for the next hex chunk while the pending flag is set.
     */
    private char lastHexChar;
}
