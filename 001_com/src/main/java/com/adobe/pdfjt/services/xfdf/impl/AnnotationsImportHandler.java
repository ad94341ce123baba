/*
 * Drives the import as a small state machine over SAX events. Three modes take precedence in
 * order. While rich contents are open, every event is re-serialised into richText. While no
 * annotation is open, only xfdf, annots and annotation elements matter. Inside an annotation,
 * depth counts the child nesting so that the annotation's own end tag is found at depth 0. Child
 * text is collected in text and applied on its closing tag, embedded data is streamed as it
 * arrives, and names and reply links are gathered for endDocument. Fields other than
 * pendingReplies are not reset when a parse ends.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that imports the annotations of an XFDF document into a PDF document.
 * <p>
 * Each annotation element below {@code <annots>} is mapped to its XFDFAnnotation class, which
 * creates the PDF annotation from the element's attributes and adds it to its page. The child
 * elements are then applied to that annotation: contents, rich contents, popup, vertices, ink
 * gestures, default appearance and style, embedded data, appearance and, for links, actions and
 * destinations. Replies ({@code inreplyto}) are linked by annotation name once the whole document
 * has been read, so a reply may precede the annotation it answers.
 */
final class AnnotationsImportHandler extends DefaultHandler
{
    private final PDFDocument pdfDoc;
    /**
     * A null rotation passed in becomes NoRotate, so every annotation receives a value.
     */
    private final PDFAnnotationRotationEnum rotation;

    private boolean foundXfdf = false;
    /**
     * True between the start and end of annots; only elements inside it become annotations.
     */
    private boolean inAnnots = false;

    /** The annotation element being read, or null. */
    private XFDFAnnotation current = null;
    /**
     * Element name of current; it is set and cleared together with current.
     */
    private String currentElement = null;
    /** Nesting depth below the current annotation element. */
    private int depth = 0;

    /** Text of the innermost text-carrying child element. */
    private StringBuilder text = null;
    /** Rich contents are re-serialised as XHTML while they are read. */
    private StringBuilder richText = null;
    /**
     * Nesting inside contents-richtext. At 0, the next end tag closes contents-richtext itself.
     */
    private int richDepth = 0;

    /** Embedded file or sound data being read. */
    private OutputByteStream dataStream = null;
    /**
     * Set from startDataStream's result when a data element starts.
     */
    private boolean dataIsHex = false;
    /**
     * SAX may split text anywhere, so a half byte can be carried from one characters() call to the
     * next through hexPending and lastHexChar.
     */
    private boolean hexPending = false;
    private char lastHexChar = 0;

    /** Shared named-object table of the appearance writers. */
    private XFDF2CosWriter appearanceWriter = null;

    /**
     * A later annotation with the same name replaces the earlier one, so a reply is linked to the
     * last annotation of that name.
     */
    private final Map<String, PDFAnnotation> annotationsByName = new HashMap<String, PDFAnnotation>();
    /**
     * The value holds the inreplyto name and then the replyType, which may be null.
     */
    private final Map<PDFAnnotation, String[]> pendingReplies = new HashMap<PDFAnnotation, String[]>();

    AnnotationsImportHandler(PDFDocument pdfDoc)
    {
        this(pdfDoc, PDFAnnotationRotationEnum.NoRotate);
    }

    AnnotationsImportHandler(PDFDocument pdfDoc, PDFAnnotationRotationEnum rotation)
    {
        this.pdfDoc = pdfDoc;
        this.rotation = rotation == null ? PDFAnnotationRotationEnum.NoRotate : rotation;
    }

    /** True once an {@code <xfdf>} element was seen. */
    boolean foundXfdfElement()
    {
        return foundXfdf;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
        String name = elementName(localName, qName);

        // Rich mode is checked first, so markup inside rich contents is copied rather than read,
        // even when it is named like an annotation child.
        if (richText != null)
        {
            richDepth++;
            // The qName is preferred so that prefixes survive in the copied XHTML.
            appendStartTag(qName == null || qName.length() == 0 ? name : qName, atts);
            return;
        }

        if (current == null)
        {
            if ("xfdf".equals(name))
            {
                foundXfdf = true;
            }
            else if ("annots".equals(name))
            {
                inAnnots = true;
            }
            else if (inAnnots)
            {
                startAnnotation(name, atts);
            }
            return;
        }

        // depth is raised before startChild. For contents-richtext, the rich-text end branch must
        // therefore lower it again itself.
        depth++;
        try
        {
            startChild(name, atts);
        }
        catch (PDFException e)
        {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String name = elementName(localName, qName);

        if (richText != null)
        {
            // A nested rich element closes with its own tag, keeping the copy balanced.
            if (richDepth > 0)
            {
                richDepth--;
                richText.append("</").append(qName == null || qName.length() == 0 ? name : qName).append('>');
                return;
            }
            // end of contents-richtext
            String rich = richText.toString();
            richText = null;
            // This balances the increment made when contents-richtext started.
            depth--;
            try
            {
                // Rich contents are only kept on markup annotations; for other types they are
                // dropped.
                if (current != null && current.pdfAnnot instanceof PDFAnnotationMarkup)
                {
                    ((PDFAnnotationMarkup) current.pdfAnnot).setRichContents(rich);
                }
            }
            catch (PDFException e)
            {
                throw new SAXException(e);
            }
            return;
        }

        if (current == null)
        {
            if ("annots".equals(name))
            {
                inAnnots = false;
            }
            return;
        }

        if (depth == 0)
        {
            // end of the annotation element itself
            current = null;
            // endChild is not called for the annotation's own end tag.
            currentElement = null;
            return;
        }

        depth--;
        try
        {
            endChild(name);
        }
        catch (PDFException e)
        {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Copied text is escaped so that the rich contents stay well-formed XHTML.
        if (richText != null)
        {
            appendEscaped(richText, ch, start, length);
            return;
        }
        if (dataStream != null)
        {
            try
            {
                if (dataIsHex)
                {
                    // Example: a chunk "4" writes nothing and returns true with lastHexChar '4'. A
                    // following chunk "1" then writes 0x41.
                    hexPending = writeHexData(hexPending, lastHexChar, ch, start, length, dataStream);
                    if (hexPending && length > 0)
                    {
                        char last = lastHexDigit(ch, start, length);
                        // A chunk holding no hex digit at all returns 0, and the digit carried
                        // from an earlier chunk is kept.
                        if (last != 0)
                        {
                            lastHexChar = last;
                        }
                    }
                }
                else
                {
                    // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value. Chars
                    // above 255 are unmappable and become '?'.
                    byte[] bytes = new String(ch, start, length).getBytes("ISO-8859-1");
                    dataStream.write(bytes);
                }
            }
            catch (IOException e)
            {
                throw new SAXException("IO error writing data", e);
            }
            catch (PDFIOException e)
            {
                throw new SAXException("IO error writing data", e);
            }
            return;
        }
        if (text != null)
        {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        // Link replies now that every annotation name is known.
        try
        {
            for (Map.Entry<PDFAnnotation, String[]> e : pendingReplies.entrySet())
            {
                // An unknown target name leaves the reply unlinked without error. Replies that are
                // not markup annotations are skipped.
                PDFAnnotation target = annotationsByName.get(e.getValue()[0]);
                if (target != null && e.getKey() instanceof PDFAnnotationMarkup)
                {
                    PDFAnnotationMarkup reply = (PDFAnnotationMarkup) e.getKey();
                    reply.setInReplyTo(target);
                    if (e.getValue()[1] != null)
                    {
                        reply.setReplyType(e.getValue()[1]);
                    }
                }
            }
        }
        catch (PDFException e)
        {
            throw new SAXException(e);
        }
        // Only pending replies are cleared; the name table keeps its entries.
        pendingReplies.clear();
    }

    /*
     * Annotation elements
     */

    private void startAnnotation(String name, Attributes atts) throws SAXException
    {
        XFDFAnnotation annotation;
        try
        {
            annotation = newAnnotation(name);
        }
        catch (PDFException e)
        {
            throw new SAXException(e);
        }
        // An unknown element still becomes current, so its children are ignored and its end tag is
        // found by depth as usual.
        if (annotation == null)
        {
            // Unknown element: its content is skipped.
            current = new SkippedAnnotation();
            currentElement = name;
            depth = 0;
            return;
        }
        annotation.setRotation(rotation);
        try
        {
            PDFAnnotation created = annotation.createAnnotation(atts);
            // When nothing was created, no name, reply or intent is recorded. current is still
            // set, and the null check in startChild ignores the children.
            if (created != null)
            {
                if (created.hasName())
                {
                    annotationsByName.put(created.getName(), created);
                }
                // The reply is only recorded here, because the annotation it answers may appear
                // later in the document.
                String inReplyTo = attribute("inreplyto", atts);
                if (inReplyTo != null)
                {
                    pendingReplies.put(created, new String[] { inReplyTo, attribute("replyType", atts) });
                }
                String intent = attribute("IT", atts);
                if (intent != null && created instanceof PDFAnnotationMarkup)
                {
                    ((PDFAnnotationMarkup) created).setIntent(intent);
                }
            }
        }
        catch (PDFException e)
        {
            throw new SAXException(e);
        }
        catch (RuntimeException e)
        {
            // Runtime failures while creating the annotation are reported with the element name.
            throw new SAXException("Invalid " + name + " annotation", e);
        }
        // current is set only after creation succeeded; when an exception is thrown, the previous
        // state stays.
        current = annotation;
        currentElement = name;
        depth = 0;
    }

    private XFDFAnnotation newAnnotation(String name) throws PDFException
    {
        // Names are compared case-sensitively. Any name not listed returns null and is skipped.
        if ("text".equals(name)) return new TextXfdfAnnotation(pdfDoc);
        if ("caret".equals(name)) return new XFDFCaretAnnotation(pdfDoc);
        if ("circle".equals(name)) return new XFDFCircleAnnotation(pdfDoc);
        if ("square".equals(name)) return new SquareXfdfAnnotation(pdfDoc);
        if ("line".equals(name)) return new XfdfLineAnnotation(pdfDoc);
        if ("polygon".equals(name)) return new XFDFPolygonAnnotation(pdfDoc);
        if ("polyline".equals(name)) return new XFDFPolylineAnnotation(pdfDoc);
        if ("highlight".equals(name)) return new XfdfHighlight(pdfDoc);
        if ("underline".equals(name)) return new UnderlineXfdfAnnotation(pdfDoc);
        if ("squiggly".equals(name)) return new SquigglyXfdfAnnotation(pdfDoc);
        if ("strikeout".equals(name)) return new StrikeOutXfdfAnnotation(pdfDoc);
        if ("stamp".equals(name)) return new StampXfdfAnnotation(pdfDoc);
        if ("ink".equals(name)) return new XfdfInk(pdfDoc);
        if ("freetext".equals(name)) return new XfdfFreeText(pdfDoc);
        if ("fileattachment".equals(name)) return new XfdfFileAttachment(pdfDoc);
        if ("sound".equals(name)) return new XFDFSoundAnnotation(pdfDoc);
        if ("link".equals(name)) return new XFDFLinkAnnotation(pdfDoc);
        if ("redact".equals(name)) return new XFDFRedactAnnotation(pdfDoc);
        if ("projection".equals(name)) return new XFDFProjectionAnnotation(pdfDoc);
        return null;
    }

    /*
     * Child elements
     */

    private void startChild(String name, Attributes atts) throws PDFException, SAXException
    {
        // Children of skipped or uncreated annotations are ignored here, while startElement still
        // tracks their depth.
        if (current instanceof SkippedAnnotation || current.pdfAnnot == null)
        {
            return;
        }

        if ("contents".equals(name) || "vertices".equals(name) || "gesture".equals(name)
            || "defaultappearance".equals(name) || "defaultstyle".equals(name)
            || "appearance".equals(name))
        {
            // A fresh buffer for each such element; characters() appends to it until endChild
            // reads it.
            text = new StringBuilder();
        }
        else if ("contents-richtext".equals(name))
        {
            richText = new StringBuilder();
            // Starting at 0 means the first matching end tag closes contents-richtext.
            richDepth = 0;
        }
        else if ("popup".equals(name))
        {
            if (current.pdfAnnot instanceof PDFAnnotationMarkup)
            {
                // The popup is built from the child's own attributes with the current annotation
                // passed in. Non-markup annotations get none.
                new XFDFPopupAnnotation(current).createAnnotation(atts);
            }
        }
        else if ("data".equals(name))
        {
            // startDataStream reports whether the data is hex-encoded; any digit still pending
            // from earlier data is discarded.
            dataIsHex = current.startDataStream(atts);
            hexPending = false;
            try
            {
                dataStream = pdfDoc.getStreamManager().getOutputByteStreamClearTemp(
                    ByteWriterFactory.Fixed.GROWABLE, 10000L);
            }
            catch (IOException e)
            {
                throw new SAXException("Unable to create data stream", e);
            }
        }
        else if (current instanceof XFDFLinkAnnotation)
        {
            // The remaining children only carry meaning for link annotations.
            startLinkChild((XFDFLinkAnnotation) current, name, atts);
        }
    }

    private void startLinkChild(XFDFLinkAnnotation link, String name, Attributes atts)
        throws PDFException
    {
        PDFAnnotationLink annot = (PDFAnnotationLink) link.pdfAnnot;
        if ("Action".equals(name))
        {
            // At most one action dictionary is created per link; a repeated Action element reuses
            // the existing one.
            if (!annot.hasAction())
            {
                XFDFActions action = XFDFActions.create(pdfDoc);
                annot.getCosDictionary().put(ASName.k_A, action.getCosObject());
            }
        }
        else if ("GoTo".equals(name) || "GoToR".equals(name) || "Launch".equals(name)
                 || "URI".equals(name) || ("Named".equals(name) && !inDest))
        {
            link.parseActionAttributes(name, atts, annot);
        }
        else if ("Dest".equals(name))
        {
            // Until Dest ends, every child element is handed to parseDestinationElement.
            inDest = true;
        }
        else if (inDest)
        {
            link.parseDestinationElement(name, atts);
        }
        else if ("BorderStyleAlt".equals(name))
        {
            link.parseBorderStyleAlt(atts);
        }
    }

    /**
     * Shared across links and reset only by the end of a Dest element.
     */
    private boolean inDest = false;

    private void endChild(String name) throws PDFException, SAXException
    {
        if (current instanceof SkippedAnnotation || current.pdfAnnot == null)
        {
            // Any collected text is dropped so that it cannot reach a later element.
            text = null;
            return;
        }

        if ("Dest".equals(name))
        {
            inDest = false;
            return;
        }

        if ("data".equals(name))
        {
            if (dataStream != null)
            {
                OutputByteStream data = dataStream;
                // The field is cleared before the hand-over, so characters() stops writing even if
                // endDataStream throws.
                dataStream = null;
                current.endDataStream(data, dataIsHex);
            }
            return;
        }

        // Elements that collect no text, such as popup, end here.
        if (text == null)
        {
            return;
        }
        String value = text.toString();
        // Text is cleared so that characters arriving after this point are discarded until the
        // next text element starts.
        text = null;

        PDFAnnotation annot = current.pdfAnnot;
        if ("contents".equals(name))
        {
            annot.setContents(value);
        }
        else if ("vertices".equals(name))
        {
            current.setVerticesFromString(value.trim());
        }
        else if ("gesture".equals(name))
        {
            if (current instanceof XfdfInk)
            {
                // XfdfInk adds one gesture path per call.
                ((XfdfInk) current).stripLeadingSpaces(value.trim());
            }
        }
        else if ("defaultappearance".equals(name))
        {
            if (annot instanceof PDFAnnotationFreeText)
            {
                ((PDFAnnotationFreeText) annot).setDefaultAppearance(value);
            }
        }
        else if ("defaultstyle".equals(name))
        {
            if (annot instanceof PDFAnnotationFreeText)
            {
                ((PDFAnnotationFreeText) annot).setDefaultStyle(value);
            }
        }
        else if ("appearance".equals(name))
        {
            // The writer is created once, from the first annotation that has an appearance, and is
            // reused for every later one, so their named objects share one table.
            if (appearanceWriter == null)
            {
                try
                {
                    appearanceWriter = new XFDF2CosWriter(current);
                }
                catch (PDFInvalidParameterException e)
                {
                    throw new SAXException(e);
                }
            }
            current.parseAppearance(value.trim(), appearanceWriter);
            current.setRotationApplied(true);
        }
    }

    /*
     * Hex data
     */

    /**
     * Writes the hex digits of data[start..start+length) as bytes to out. Whitespace and other
     * non-hex characters are skipped. When hexPending is true, lastHexChar is the high digit left
     * over from the previous call. Returns true when a digit is left over again; the caller keeps
     * the last hex digit of this chunk as the next lastHexChar.
     */
    static boolean writeHexData(boolean hexPending, char lastHexChar, char[] data, int start,
                                int length, OutputByteStream out) throws PDFIOException
    {
        // The pending high digit is parsed again from lastHexChar.
        int high = hexPending ? Character.digit(lastHexChar, 16) : -1;
        for (int i = start; i < start + length; i++)
        {
            int digit = Character.digit(data[i], 16);
            if (digit < 0)
            {
                // Whitespace and any other non-hex characters are skipped without breaking a pair.
                continue;
            }
            if (high < 0)
            {
                high = digit;
            }
            else
            {
                try
                {
                    // Example: "4 1" writes 0x41, because the space between the digits is skipped.
                    out.write((high << 4) | digit);
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
                high = -1;
            }
        }
        // An odd digit count leaves a high digit and returns true.
        return high >= 0;
    }

    static char lastHexDigit(char[] ch, int start, int length)
    {
        for (int i = start + length - 1; i >= start; i--)
        {
            if (Character.digit(ch[i], 16) >= 0)
            {
                return ch[i];
            }
        }
        // 0 means the chunk holds no hex digit at all; the caller checks for it.
        return 0;
    }

    /*
     * Helpers
     */

    private static String elementName(String localName, String qName)
    {
        if (localName != null && localName.length() > 0)
        {
            return localName;
        }
        // Example: "xfdf:annots" gives "annots", a name without a colon is returned whole, and a
        // null qName gives null.
        int colon = qName == null ? -1 : qName.indexOf(':');
        return colon >= 0 ? qName.substring(colon + 1) : qName;
    }

    private static String attribute(String name, Attributes atts)
    {
        int i = XFDFAnnotation.findAttribute(name, atts);
        // A missing attribute gives null.
        return i >= 0 ? atts.getValue(i) : null;
    }

    private void appendStartTag(String name, Attributes atts)
    {
        richText.append('<').append(name);
        for (int i = 0; i < atts.getLength(); i++)
        {
            String attName = atts.getQName(i);
            if (attName == null || attName.length() == 0)
            {
                // Without a qName the local name is used instead.
                attName = atts.getLocalName(i);
            }
            richText.append(' ').append(attName).append("=\"");
            String v = atts.getValue(i);
            // Attribute values are escaped too, so a"b is written as a&quot;b inside the quotes.
            appendEscaped(richText, v.toCharArray(), 0, v.length());
            richText.append('"');
        }
        richText.append('>');
    }

    private static void appendEscaped(StringBuilder sb, char[] ch, int start, int length)
    {
        for (int i = start; i < start + length; i++)
        {
            char c = ch[i];
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // Every other character, including the apostrophe, is copied unchanged.
                default: sb.append(c);
            }
        }
    }

    /** Placeholder for annotation elements this handler does not import. */
    private static final class SkippedAnnotation extends XFDFAnnotation
    {
        /**
         * Always returns null, so no PDF annotation exists for a skipped element; the handler
         * recognises it by its type.
         */
        @Override
        PDFAnnotation createAnnotation(Attributes attributes)
        {
            return null;
        }
    }
}
