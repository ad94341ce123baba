/*
 * Converts PDF link annotations to and from the XFDF link element. On the writing side, an
 * instance wraps an existing PDFAnnotationLink, and writeContent emits a link element whose
 * attributes carry common, border, highlight and quad-point data. That element's children are the
 * contents, then either an OnActivation action or a Dest destination, then an optional
 * BorderStyleAlt. On the parsing side, an instance wraps a PDFDocument: createAnnotation builds
 * the annotation from the link element's attributes and stores it in pdfAnnot.
 * parseDestinationElement and parseBorderStyleAlt then fill that stored annotation from child
 * elements, so it must be set first; which of pdfDoc or pdfAnnot is null tells the two modes
 * apart.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.impl.ServicesUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class handles converting PDFAnnotationLink annotations
 *
 * @see com.adobe.pdfjt.services.xfdf.impl.XFDFAnnotation
 */
final class XFDFLinkAnnotation extends XFDFAnnotation
{

    /**
     * Constructs an instance of this class for Writer
     *
     * @param annot the PDFAnnotation from which this class is instantiated
     */
    public XFDFLinkAnnotation(PDFAnnotationLink annot)
    {
        // Writer mode: pdfDoc stays null, which makes createAnnotation return null for this
        // instance.
        pdfAnnot = annot;
        pdfDoc = null;
    }

    /**
     * Constructs an instance of this class of Parser
     *
     * @param doc the PDFDocument in which to create the PDFAnnotation
    */
    XFDFLinkAnnotation(PDFDocument doc)
    {
        // Parser mode: pdfAnnot starts null and is set only when createAnnotation places a new
        // annotation on a page.
        pdfDoc = doc;
        pdfAnnot = null;
    }

    // ================
    // XFDF Writer Part
    // ================

    boolean writeAnnotDestination(ContentHandler handler)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException,
               PDFUnableToCompleteOperationException
    {

        // Reached only when no action was written; the annotation's own destination dictionary
        // goes through the same writeDestination path as action destinations, so the result tells
        // whether a Dest element was actually emitted.
        if (((PDFAnnotationLink)pdfAnnot).hasDestination()) {
            return writeDestination(handler,
                XFDFDestination.getInstance(
                    ((PDFAnnotationLink)pdfAnnot).getDestination().getCosObject()));
        }

        return false;
    }

    private void addNewWindowAttribute(XFDFActions action,
                                       AttributesImpl    attrs)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
         {

             // getNewWindow gives the flag as a string or null; on null no NewWindow attribute is
             // added and the action element is written without it.
             String b = action.getNewWindow();

             if (b != null) {
                 attrs.addAttribute("", "NewWindow", "NewWindow",  "CDATA", b);
             }

         }

    private void writeActionDestination(XFDFActions action,
                                        ContentHandler handler)
        throws  PDFInvalidDocumentException,
                PDFIOException, PDFSecurityException,
                PDFUnableToCompleteOperationException
    {

        // A GoTo or GoToR action without a destination writes no Dest child; the caller still
        // closes the action element.
        XFDFDestination dest = action.getDestination();

        if (dest != null) {
            writeDestination(handler, dest);
        }

    }

    private boolean writeDestination(ContentHandler handler,
                                     XFDFDestination dest)
        throws  PDFInvalidDocumentException,
                PDFIOException, PDFSecurityException,
                PDFUnableToCompleteOperationException
    {

        // tag stays null for type 0, but written also stays false then, so the element-writing
        // block below never uses a null tag.
        String tag = null;
        boolean written = false;
        final AttributesImpl attrs = new AttributesImpl();

        // Type 1 is a named destination carrying only a Name, type 0 writes nothing, and every
        // other type writes Page plus the coordinate attributes chosen below, under an element
        // named by getTypeAsString.
        final int type = dest.getType();

        if (type == 1) {
            tag = "Named";
            attrs.addAttribute("", "Name", "Name", "CDATA", dest.getDestName());
            written = true;
        }
        else  if (type != 0) {

            // Page is added before the tag check, but if getTypeAsString returns null the method
            // returns false and these attributes are dropped.
            String s = dest.getPage();

            if (s != null) {
                attrs.addAttribute("", "Page", "Page", "CDATA", s);
                written = true;
            }

            tag = dest.getTypeAsString();

            if (tag == null) {
                return false;
            }

            // The one stored getLeftOrTop value is written as Top for types 4 and 8 and as Left
            // for types 5, 9, 6 and 2; parseDestination applies the reverse mapping when reading
            // Left and Top back.
            switch (type) {
                case 4:
                case 8:
                    s = dest.getLeftOrTop();
                    if (s != null) {
                        attrs.addAttribute("",
                                           "Top",
                                           "Top",
                                           "CDATA",
                                           s);
                        written = true;
                    }
                    break;

                case 5:
                case 9:
                case 6:
                case 2:
                    s =  dest.getLeftOrTop();
                    if (s != null) {
                        attrs.addAttribute("",
                                           "Left",
                                           "Left",
                                           "CDATA",
                                           s);
                        written = true;
                    }
                    break;

                default:
                    break;
            }

            // Type 2 adds Top from getTopOrBottom and Zoom from getZoomOrRight; for example page
            // "0", left "72", top "720" and zoom "1" produce one child of Dest with Page="0"
            // Left="72" Top="720" Zoom="1".
            if (type == 2) {
                s = dest.getTopOrBottom();
                if (s != null)
                {
                    attrs.addAttribute("",
                                       "Top",
                                       "Top",
                                       "CDATA",
                                       s);
                    written = true;
                }

                s =  dest.getZoomOrRight();
                if (s != null)
                {
                    attrs.addAttribute("",
                                       "Zoom",
                                       "Zoom",
                                       "CDATA",
                                       s);
                    written = true;
                }
            }

            // Type 6 reuses the same two slots as Bottom and Right and takes Top from the separate
            // getTop value, so it can carry up to five attributes.
            if (type == 6) {
                s = dest.getTopOrBottom();
                if (s != null) {
                    attrs.addAttribute("",
                                       "Bottom",
                                       "Bottom",
                                       "CDATA",
                                       s);
                    written = true;
                }

                s =  dest.getZoomOrRight();
                if (s != null) {
                    attrs.addAttribute("",
                                       "Right",
                                       "Right",
                                       "CDATA",
                                       s);
                    written = true;
                }

                s =  dest.getTop();
                if (s != null) {
                    attrs.addAttribute("",
                                       "Top",
                                       "Top",
                                       "CDATA",
                                       s);
                    written = true;
                }
            }
        }

        // The destination is wrapped in a Dest element with exactly one child; if no attribute was
        // added nothing is emitted and false is returned.
        if (written) {
            try {
                handler.startElement("", "Dest", "Dest", emptyAttributes);
                handler.startElement("", tag, tag, attrs);
                handler.endElement("", tag, tag);
                handler.endElement("", "Dest", "Dest");
            } catch (SAXException e) {
                throw new PDFUnableToCompleteOperationException("Unable to create XFDF element",
                                                                e);
            }
        }

        return written;
    }

    /**
     * Writes an empty File element whose OriginalName is the given name; a null filename writes
     * nothing and returns false, and SAX errors are rethrown as
     * PDFUnableToCompleteOperationException.
     */
    boolean writeFileElement(ContentHandler handler,
                             String filename)
        throws PDFUnableToCompleteOperationException
    {

        if (filename == null) {
            return false;
        }

        AttributesImpl attrs = new AttributesImpl();

        try {
            attrs.addAttribute("", "OriginalName", "OriginalName", "CDATA", filename);
            handler.startElement("", "File", "File", attrs);
            handler.endElement("", "File", "File");
            return true;
        } catch (SAXException e) {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element",
                                                            e);
        }

    }

    /**
     * Writes the link's action as OnActivation/Action around one element chosen by the action type
     * code. It returns false and writes nothing when there is no action or its type is 0. Any
     * other type writes the wrapper and returns true, even when the switch adds no child, as for a
     * type 4 action without a name or an unhandled code.
     */
    boolean writeOnActivation(ContentHandler handler)
        throws  PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException,
                PDFUnableToCompleteOperationException
        {

            PDFAction pdfAction = ((PDFAnnotationLink)pdfAnnot).getAction();

            if (pdfAction == null) {
                return false;
            }

            final XFDFActions action = XFDFActions.addToCache(pdfAction.getCosObject());
            final int type = action.getType();

            if (type != 0) {
                // attrs is shared by whichever case runs; only cases 3, 1, 4 and 5 put attributes
                // in it.
                AttributesImpl attrs = new AttributesImpl();

                try {
                    handler.startElement("", "OnActivation", "OnActivation", emptyAttributes);
                    handler.startElement("", "Action", "Action", emptyAttributes);

                    switch (type) {
                        // GoToR carries NewWindow, then an optional Dest child and an optional
                        // File child, in that order.
                        case 3:
                            addNewWindowAttribute(action, attrs);

                            handler.startElement("", "GoToR", "GoToR", attrs);
                            writeActionDestination(action ,handler);
                            writeFileElement(handler, action.getFilename());
                            handler.endElement("", "GoToR", "GoToR");

                            break;

                        case 2:
                            handler.startElement("", "GoTo", "GoTo", emptyAttributes);
                            writeActionDestination(action, handler);
                            handler.endElement("", "GoTo", "GoTo");
                            break;

                        // Launch has no destination, only NewWindow and the File child.
                        case 1:
                            addNewWindowAttribute(action, attrs);

                            handler.startElement("", "Launch", "Launch", attrs);
                            writeFileElement(handler, action.getFilename());
                            handler.endElement("", "Launch", "Launch");

                            break;

                        case 4:
                            if (action.hasNamed()) {
                                attrs.addAttribute("", "Name", "Name", "CDATA",
                                                   action.getNamed().asString(true));

                                handler.startElement("", "Named", "Named", attrs);
                                handler.endElement("", "Named", "Named");
                            }

                            break;

                        // The URI goes in the Name attribute, the same attribute
                        // parseActionAttributes reads it back from; IsMap is added only when
                        // present, as "true" or "false".
                        case 5:
                            attrs.addAttribute("", "Name", "Name",  "CDATA", action.getURI());

                            if (action.hasIsMap()) {
                                attrs.addAttribute("", "IsMap", "IsMap", "CDATA",
                                                    Boolean.toString(action.getIsMap()));
                            }

                                handler.startElement("", "URI", "URI", attrs);
                                handler.endElement("", "URI", "URI");
                                break;

                        default:
                            break;
                    }

                    handler.endElement("", "Action", "Action");
                    handler.endElement("", "OnActivation", "OnActivation");

                } catch (SAXException e) {
                    throw new PDFUnableToCompleteOperationException("Unable to create XFDF element",
                                                                    e);
                }

                return true;
            }

            return false;

        }

    /**
     * Writes BorderStyleAlt only when the border array has more than two entries: horizontal and
     * vertical corner radii, then width. A border [0 0 2 [3 1]] gives HCornerRadius="0.0",
     * VCornerRadius="0.0", Width="2.0" and a DashPattern built from 3 and 1 with a comma
     * separator. Any size other than 4 omits DashPattern, and arrays of two or fewer entries write
     * nothing and return false.
     */
    boolean writeBorderStyleAlt(ContentHandler handler)
        throws  PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException,
                PDFUnableToCompleteOperationException
    {
        if (pdfAnnot.hasBorder()) {

            CosArray cosArray = ((PDFAnnotationLink)pdfAnnot).getBorder().getCosArray();

            if (cosArray.size() > 2) {

                AttributesImpl attrs = new AttributesImpl();

                attrs.addAttribute("", "HCornerRadius", "HCornerRadius", "CDATA",
                                    Double.toString(cosArray.getDouble(0)));
                attrs.addAttribute("", "VCornerRadius", "VCornerRadius", "CDATA",
                                    Double.toString(cosArray.getDouble(1)));
                attrs.addAttribute("", "Width", "Width", "CDATA",
                                    Double.toString(cosArray.getDouble(2)));

                if (cosArray.size() == 4) { // fourth element is the dash pattern array

                    attrs.addAttribute("", "DashPattern", "DashPattern", "CDATA",
                                        ServicesUtil.makeNumbersString(
                                        cosArray.getCosArray(3).getArrayDouble(),
                                        ","));
                }

                try {
                    handler.startElement("", "BorderStyleAlt", "BorderStyleAlt", attrs);
                    handler.endElement("", "BorderStyleAlt", "BorderStyleAlt");
                }
                catch (SAXException e) {
                    throw new PDFUnableToCompleteOperationException(
                                "Unable to create XFDF element", e);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    void writeContent(ContentHandler handler, int page)
                    throws  PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException, PDFUnableToCompleteOperationException
    {

        AttributesImpl attrs = new AttributesImpl();

        addCommonAttributes(attrs, page);
        addBorderAttributes(attrs, false);

        // The PDF code is mapped through the parallel highlightCodes and highlightNames arrays, so
        // "P" becomes "Push"; when substituteStringFromArray yields null no Highlight attribute is
        // written.
        if (((PDFAnnotationLink)pdfAnnot).hasHighlight()) {

            String tmp = PDFUtil.substituteStringFromArray(
                ((PDFAnnotationLink)pdfAnnot).getHighlight(),
                highlightCodes, highlightNames);

            if (tmp != null) {
                attrs.addAttribute("", "Highlight", "Highlight", "CDATA", tmp);
            }
        }

        if (((PDFAnnotationLink)pdfAnnot).hasQuadPoints()) {

            double q[] = ((PDFAnnotationLink)pdfAnnot).getQuadPoints();
            StringBuilder b = new StringBuilder();
            int i;
            // QuadPoints must hold whole groups of eight numbers; any remainder throws
            // PDFInvalidDocumentException before the link element is started.
            final int numQuads = q.length / 8;
            if (q.length % 8 != 0) {
                throw new PDFInvalidDocumentException(
                    "QuadPoints is not array of 8 x n numbers.");
            }

            // All values end up joined by commas with no trailing comma; for the 16 values 1 to 16
            // coords is "1.0,2.0,…,16.0", since StringBuilder appends doubles in Double.toString
            // form.
            for (i=0; i<numQuads; i++) {
                for (int j=0; j<8; j++) {
                    b.append(q[i*8+j]);

                    if (j < 7) {
                        b.append(",");
                    }
                }

                if (i < numQuads - 1) {
                    b.append(",");
                }
            }

            attrs.addAttribute("", "coords", "coords", "CDATA", b.toString());
        }

        try {
            handler.startElement("", "link", "link", attrs);
            // Child order inside link is contents, then the action or destination, then
            // BorderStyleAlt.
            writeContents(handler);

            // Write at most one of these two
            if (!writeOnActivation(handler)) {
                // A written action takes the place of the annotation-level destination;
                // parseDestinationElement likewise sends a Dest to a GoTo or GoToR action when the
                // link has one.
                writeAnnotDestination(handler);
            }

            writeBorderStyleAlt(handler);

            handler.endElement("", "link", "link");
            // One newline character, the first char of newlineChars, follows each link element.
            handler.characters(newlineChars, 0, 1);

        } catch (SAXException e) {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element",
                                                                e);
        }
    }

    // ==================
    // XFDF Parser part
    // ==================
    /**
     * Helper function to convert highlight mode names to their PDF codes.
     *
     * @param s String to convert
     *
     * @return converted String
     */
    static String stripLeadingSpaces(String s)
    {
        // Inverse of the writer's mapping: a name such as "Invert" is found in highlightNames and
        // replaced by the code at the same index, here "I".
        return PDFUtil.substituteStringFromArray(s, highlightNames, highlightCodes);
    }

    @Override
    @SuppressWarnings("fallthrough")
    PDFAnnotation createAnnotation(Attributes atts)
            throws PDFIOException,
                   PDFInvalidParameterException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        if (pdfDoc == null) {  // Writer part, not Parser part
            return null;
        }

        int i = -1;
        int page = -1;
        // The annotation is created before validation; pdfAnnot is cleared so that any failure
        // below returns null instead of an annotation from an earlier call.
        PDFAnnotationLink annot = PDFAnnotationLink.newInstance(pdfDoc);
        pdfAnnot = null;

        // A negative page from fillCommonAttributes skips every other attribute and the method
        // returns null.
        page = fillCommonAttributes(annot, atts);

        if (page >= 0) {
            fillBorderStyleAttributes(annot, atts);
            fillInteriorColorAttribute(annot, atts);

            if ( (i = findAttribute("Highlight", atts)) >= 0 ) {
                annot.setHighlight(stripLeadingSpaces(atts.getValue(i)));
            }

            // coords is split on commas, the separator writeContent uses when writing QuadPoints.
            if ( (i = findAttribute("coords", atts)) >= 0 ) {
                annot.setQuadPoints(atts.getValue(i), ",");
            }

            // Only after setAnnotation succeeds do pdfAnnot and curPage refer to the new
            // annotation, which the child-element parsers then work on.
            if (setAnnotation(annot, page)) {
                pdfAnnot = annot;
                curPage = page;
            }
        }

        return pdfAnnot;
    }

    /**
     * Applies attributes of an action child element called name to the link's existing action,
     * fetched from the annotation's A entry via XFDFActions.addToCache. It returns false when the
     * annotation is null, has no action, or a case 5 element lacks Name; any other case returns
     * true, including types the switch ignores. setType must run before the switch so getType
     * reflects the element name, and the pdfAnnot parameter, not the field, is used throughout.
     */
    boolean parseActionAttributes(String name, Attributes atts, PDFAnnotationLink pdfAnnot)
                            throws PDFInvalidDocumentException,
                                   PDFIOException,
                                   PDFSecurityException
    {

        int i;
        XFDFActions actions;

        if (pdfAnnot == null || !pdfAnnot.hasAction()) {
            return false;
        }

        actions = XFDFActions.addToCache(pdfAnnot.getCosDictionary().get(ASName.k_A));
        actions.setType(name);

        switch (actions.getType()) {
            case 3:
                if ((i = findAttribute("NewWindow", atts)) != -1) {
                    actions.setNewWindow(atts.getValue(i));
                }
                    break;

            case 2:
                   // do nothing
                break;

            case 1:
                if ((i = findAttribute("NewWindow", atts)) != -1) {
                    actions.setNewWindow(atts.getValue(i));
                }
                break;

            case 4:
                if ((i = findAttribute("Name", atts)) != -1) {
                    actions.setNamed(atts.getValue(i));
                }
                break;

            case 5:
                if ((i = findAttribute("Name", atts)) != -1) {
                    actions.setURI(atts.getValue(i));
                }
                else {
                    return false;
                }

                if ((i = findAttribute("IsMap", atts)) != -1) {
                    actions.setIsMap(atts.getValue(i));
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Builds an XFDFDestination from a destination child element, or returns null when a required
     * attribute is missing: Name for a Named element, Page for any other; it reads the document
     * from pdfAnnot, so that must be set.
     */
    private XFDFDestination parseDestination(String name, Attributes atts)
                throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFInvalidParameterException,
                       PDFSecurityException
    {
        XFDFDestination dest;
        int i;

        if (name.equals("Named")) {

            if ((i = findAttribute("Name", atts)) != -1) {
                // The Name value is decoded by DocStringDecoder and turned into ISO-8859-1 bytes,
                // one byte per char, to build the named destination.
                final String s = DocStringDecoder.decode(atts.getValue(i));
                dest = XFDFDestination.newInstance(pdfAnnot.getPDFDocument(),
                        s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            }
            else {
                return null;
            }
        }
        else {
            dest = XFDFDestination.newInstance(pdfAnnot.getPDFDocument());

            // Get the page number
            if ((i = findAttribute("Page", atts)) != -1) {
                dest.setPage(atts.getValue(i), false);
            }
            else  {
                return null;
            }

            // setType runs before the coordinate attributes so the Top handling below can branch
            // on the destination type.
            dest.setType(name);

            // Left always fills the left-or-top slot, matching the writer, which emits that slot
            // as Left for types 5, 9, 6 and 2.
            if ((i = findAttribute("Left", atts)) != -1) {
                dest.setLeftOrTop(atts.getValue(i));
            }

            // Top mirrors writeDestination: types 4 and 8 keep it in the left-or-top slot, type 2
            // in top-or-bottom, type 6 in its own top field, and other types ignore it.
            if ((i = findAttribute("Top", atts)) != -1) {
                // Set the next value and the proper field depending on the type
                final int type = dest.getType();
                switch(type) {

                    case 2:
                        dest.setTopOrBottom(atts.getValue(i));
                        break;

                    case 4:
                    case 8:
                        dest.setLeftOrTop(atts.getValue(i));
                        break;

                    case 6:
                        dest.setTop(atts.getValue(i));
                        break;

                    default:
                        break;
                }
            }

            // Zoom and Right share the zoom-or-right slot, and Bottom shares top-or-bottom with
            // type 2's Top, so the writer's output for one type reads back into the same slots.
            if ((i = findAttribute("Zoom", atts)) != -1) {
                dest.setZoomOrRight(atts.getValue(i));
            }

            if ((i = findAttribute("Bottom", atts)) != -1) {
                dest.setTopOrBottom(atts.getValue(i));
            }

            if ((i = findAttribute("Right", atts)) != -1) {
                dest.setZoomOrRight(atts.getValue(i));
            }

            dest.finalizeArray();
          }

        return dest;
    }

    /**
     * Attaches a parsed Dest child to the current link, resetting processed to false on entry
     * whatever the outcome. With an action present, the destination goes to that action only for
     * GoTo or GoToR, otherwise false is returned; without an action it becomes the annotation's
     * own destination.
     */
    boolean parseDestinationElement(String name, Attributes atts)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException {

        setProcessed(false);

        if (pdfAnnot == null || !(pdfAnnot instanceof PDFAnnotationLink)) {
            return false;
        }

        final XFDFDestination dest = parseDestination(name, atts);

        if (dest == null) {
            return false;
        }

        final PDFAnnotationLink annLink = (PDFAnnotationLink)pdfAnnot;

        if (annLink.hasAction()) {
            XFDFActions action = XFDFActions.addToCache(annLink.getAction().getCosObject());

            // We only support Dest for GoTo and GoToR actions.
            if ((action.getType() != XFDFActions.ACTION_GOTO) &&
                (action.getType() != XFDFActions.ACTION_GOTOR)){
                return false;
            }
            else {
                action.setDestination(dest);
            }
        }
        else {
            annLink.setDestination(PDFDestination.getInstance(dest.getCosObject()));
        }

        return true;
    }

    /**
     * Sets the link's border from a BorderStyleAlt element. HCornerRadius, VCornerRadius and Width
     * are all required, and a missing one returns false before the border changes; a non-numeric
     * value makes new Double throw NumberFormatException. For 0, 0, 2 with DashPattern "3,1" the
     * list becomes [0.0, 0.0, 2.0, {3.0, 1.0}].
     */
    boolean parseBorderStyleAlt(Attributes atts)
            throws PDFIOException,
                   PDFInvalidParameterException,
                   PDFInvalidDocumentException,
                   PDFSecurityException
    {
        int i;
        final ArrayList b = new ArrayList(3);

        if ((i = findAttribute("HCornerRadius", atts)) == -1) {
            return false;
        }

        b.add(0, new Double(atts.getValue(i)));

       if ((i = findAttribute("VCornerRadius", atts)) == -1) {
            return false;
        }

        b.add(1, new Double(atts.getValue(i)));

        if ((i = findAttribute("Width", atts)) == -1) {
            return false;
        }
        b.add(2, new Double(atts.getValue(i)));

        if ((i = findAttribute("DashPattern", atts)) != -1) {

            // Get the dash pattern array (fourth element of the border
            // array) from a comma separated list of numbers.
            final java.util.List dashValues = PDFUtil.parseNumbers(atts.getValue(i),",");
            // parseNumbers yields Number objects; converting them makes the fourth border entry a
            // plain double array, the form writeBorderStyleAlt reads back through getArrayDouble.
            final double dashPattern[] = new double[dashValues.size()];
            for (int d = 0; d < dashPattern.length; d++) {
                dashPattern[d] = ((Number) dashValues.get(d)).doubleValue();
            }
            b.add(3, dashPattern);
        }

        ((PDFAnnotationLink)pdfAnnot).setBorder(b);

        return true;

    }

    protected void setProcessed(boolean v)
    {
        processed = v;
    }

    protected boolean isProcessed()
    {
        return processed;
    }


    /**
     * Cleared by parseDestinationElement on every call and exposed through isProcessed.
     */
    private boolean processed = false;

    /**
     * Parallel arrays: the code at each index pairs with the name at that index, read in one
     * direction by writeContent and in the other by stripLeadingSpaces.
     */
    private static final String highlightCodes[] = {"N","I","O","P"};
    private static final String highlightNames[] = {"None","Invert","Outline","Push"};

}
