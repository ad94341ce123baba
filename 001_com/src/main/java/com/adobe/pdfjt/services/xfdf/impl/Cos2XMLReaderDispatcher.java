/*
 * Turns the callbacks of a COS graph traversal into SAX elements. startDispatch opens an element
 * named after the object's type (INT, FIXED, BOOL, NAME, STRING, ARRAY, DICT or STREAM) with KEY,
 * VAL, reference or DEFINE attributes, and finishDispatch closes it, so nested containers become
 * nested elements. The references map, built beforehand by Cos2XMLReferencesDispatcher, supplies
 * the number of each object that was reached as referenceable. The first flag places a newline
 * before every start tag except the first. Before the STREAM element closes, the stream's encoded
 * bytes are written as a DATA element through the annotation.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Cos2XMLReaderDispatcher implements GeneralDispatcher {
    private ContentHandler contentHandler = null;
    /**
     * Maps COS objects to the Integer ids assigned in the first pass; this class only reads it.
     */
    private Map references = null;
    private XFDFAnnotation annotation = null;
    /**
     * Stays true until the first startDispatch call; it suppresses the newline before the very
     * first element.
     */
    boolean first;

    public Cos2XMLReaderDispatcher(ContentHandler handler, Map references, XFDFAnnotation annotation) {
        this.contentHandler = handler;
        this.references = references;
        this.annotation = annotation;

        first = true;
    }


    // ______________________________________________________________
    // methods implementing the GeneralDispatcher
    // interface:

    public boolean continueTraversing(PDFInvalidDocumentException ex) {
        return false;
    }

    /**
     * Closes the element that startDispatch opened for the same entry. It derives the tag name
     * again from the object type with the same rules, so the start and end tags match. A null
     * value returns at once.
     */
    public boolean finishDispatch(CosContainerValuesIterator.Entry entry, ArrayListStack keyPath) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        try {
            String elementName = null;

            CosObject cosObject = entry.getValue();
            if (cosObject == null)
                return true;

            switch (cosObject.getType()) {
                case CosObject.t_Numeric:
                    // An Integer becomes INT, and any other Number, such as a Double holding 1.5,
                    // becomes FIXED; this is the same test startDispatch uses.
                    elementName = (cosObject.numberValue() instanceof Integer) ? "INT" : "FIXED";
                    break;
                case CosObject.t_Boolean:
                    elementName = "BOOL";
                    break;
                case CosObject.t_Name:
                    elementName = "NAME";
                    break;
                case CosObject.t_String:
                    elementName = "STRING";
                    break;
                case CosObject.t_Array:
                    elementName = "ARRAY";
                    break;
                case CosObject.t_Dictionary:
                    elementName = "DICT";
                    break;
                case CosObject.t_Stream:
                    elementName = "STREAM";

                    // These are the attributes of the DATA child element, not of STREAM itself,
                    // which was opened earlier in startDispatch.
                    AttributesImpl attr = new AttributesImpl();

                    attr.addAttribute("", "MODE", "MODE", "CDATA", "RAW");
                    attr.addAttribute("", "ENCODING", "ENCODING", "CDATA", "HEX");

                    CosStream cosStream = (CosStream)cosObject;

                    // The stream's still-encoded bytes go to the annotation's writer before the
                    // STREAM end tag, so DATA ends up as the last child of STREAM.
                    this.annotation.writeEncodedElement(this.contentHandler, cosStream.getStreamEncoded(), attr, "DATA", true);
                    break;
            }

            this.contentHandler.endElement("", elementName, elementName);
        } catch (SAXException ex) {
            throw new PDFInvalidDocumentException(ex);
        }

        return true;
    }

    public boolean isCandidate(CosContainerValuesIterator.Entry entry, ArrayListStack keyPath, boolean referenceable) {
        return true;
    }

    /**
     * Builds the attributes in a fixed order: first KEY, then the reference attribute, then any
     * type-specific ones. It then opens the element and leaves it open for finishDispatch to
     * close. For STRING, the text content is written here as well.
     */
    public boolean startDispatch(CosContainerValuesIterator.Entry entry, ArrayListStack keyPath, boolean referenceable) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        AttributesImpl attr = new AttributesImpl();

        CosObject cosObject = entry.getValue();

        addKeyAttribute(attr, entry.getKey());

        boolean isDefined = addReferenceAttribute(attr, cosObject, referenceable);
        try {
            // One newline character goes before every start tag except the first one, so each
            // element, nested or not, starts on a new line.
            if (!first) {
                this.contentHandler.characters(XFDFAnnotation.newlineChars, 0, 1);
            }
            first = false;
        } catch (SAXException er) {
            throw new PDFIOException(er);
        }
        switch (cosObject.getType()) {
            case CosObject.t_Numeric:
            {
                Number number = cosObject.numberValue();

                String elementName = (number instanceof Integer) ? "INT" : "FIXED";

                // VAL holds Number.toString(): for example, Integer 42 gives INT with VAL="42",
                // and Double 0.5 gives FIXED with VAL="0.5".
                addValueAttribute(attr, number.toString());

                try {
                    this.contentHandler.startElement("", elementName, elementName, attr);
                    break;
                } catch (SAXException ex) {
                    throw new PDFInvalidDocumentException(ex);
                }
            }

            case CosObject.t_Boolean:
                // The boolean's value is written as VAL="true" or VAL="false".
                addValueAttribute(attr, ((Boolean)cosObject.getValue()).toString());

                try {
                    this.contentHandler.startElement("", "BOOL", "BOOL", attr);
                    break;
                } catch (SAXException ex) {
                    throw new PDFInvalidDocumentException(ex);
                }

            case CosObject.t_Name:
                try {
                    addValueAttribute(attr, cosObject.nameValue().asString());

                    this.contentHandler.startElement("", "NAME", "NAME", attr);
                } catch (SAXException ex) {
                    throw new PDFInvalidDocumentException(ex);
                }
                break;

            case CosObject.t_String:
            {
                // If ByteOps.isASCII accepts the bytes, they are kept and marked ASCII. Otherwise
                // they are replaced by the output of ByteOps.getHex and marked HEX. In both cases
                // the bytes are then decoded as UTF-8 into the element's character content. The
                // STRING element stays open after its text and is closed by finishDispatch.
                String encodingName = "ASCII";
                byte[] stringValue = ((CosString)cosObject).byteArrayValue();
                if (!ByteOps.isASCII(stringValue)) {
                    encodingName = "HEX";
                    stringValue = ByteOps.getHex(stringValue);
                }
                String stringValueStr = null;
                try {
                    stringValueStr = new String(stringValue, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException("UTF-8 encoding not supported.", ex);
                }
                try {
                    attr.addAttribute("", "ENCODING", "ENCODING", "CDATA", encodingName);

                    this.contentHandler.startElement("", "STRING", "STRING", attr);

                    this.contentHandler.characters(stringValueStr.toCharArray(), 0, stringValueStr.length());
                } catch (SAXException ex) {
                    throw new PDFInvalidDocumentException(ex);
                }
                break;
            }

            case CosObject.t_Array:
                // ARRAY and DICT receive DEFINE only when addReferenceAttribute reported a
                // non-referenceable occurrence of a numbered object.
                startContainerElement("ARRAY", this.contentHandler, attr, isDefined);
                break;

            case CosObject.t_Dictionary:
                startContainerElement("DICT", this.contentHandler, attr, isDefined);
                break;

            case CosObject.t_Stream:
                // STREAM is passed true, so it always carries DEFINE, whether or not it is
                // numbered.
                startContainerElement("STREAM", this.contentHandler, attr, true);
                break;
        }
        return true;
    }

    // _________
    // private:

    private void startContainerElement(String tag, ContentHandler h, AttributesImpl attr, boolean isDefined) throws PDFInvalidDocumentException {
        if (isDefined)
            attr.addAttribute("", "DEFINE", "DEFINE", "CDATA", "");
        try {
            h.startElement("", tag, tag, attr);
            return;
        } catch (SAXException ex) {
            throw new PDFInvalidDocumentException(ex);
        }
    }

    private void addKeyAttribute(AttributesImpl attr, ASName key) throws PDFInvalidDocumentException {
        // A null key adds no KEY attribute; nothing else changes.
        if (key == null)
            return;

        attr.addAttribute("", "KEY", "KEY", "CDATA", key.asString());
    }

    private void addValueAttribute(AttributesImpl attr, String value) {
        attr.addAttribute("", "VAL", "VAL", "CDATA", value);
    }

    /**
     * An object missing from the map gets no attribute, and the method returns false. A numbered
     * object that is referenceable here gets REF set to its id. Otherwise it gets an empty
     * attribute named XFDFINDIRECTREF_ followed by the id, and the method returns true so that the
     * caller also adds DEFINE. For example, id 3 gives REF="3" in the first case, or
     * XFDFINDIRECTREF_3="" plus a true result in the second.
     */
    private boolean addReferenceAttribute(AttributesImpl attr, CosObject cosObject, boolean referenceable) {
        boolean isDefined = false;

        if (this.references.containsKey(cosObject)) {
            String refNumberStr = String.valueOf(((Integer)references.get(cosObject)).intValue());

            if (referenceable) {
                attr.addAttribute("", "REF", "REF", "CDATA", refNumberStr);
            } else {
                String refName = new String("XFDFINDIRECTREF_" + refNumberStr);
                attr.addAttribute("", refName, refName, "CDATA", "");

                isDefined = true;
            }
        }

        return isDefined;
    }
}
