package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkUtils;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;
import com.adobe.pdfjt.xpdf.model.action.XPDFActionFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Support fo PDF Bookmarks.
 */
public class XPDFBookmark
extends XPDFCosObject
{
    /**
     * The wrapped bookmark is read when writing XPDF and filled in when reading it. Its kids are
     * wrapped in new instances on demand rather than stored here.
     */
    private PDFBookmark pdfBookmark;

    public XPDFBookmark(final PDFBookmark pdfBookmark)
    {
        this.pdfBookmark = pdfBookmark;
    }

    /**
     * Encodes a color specified by an array of double components in the range 0 (minimum)
     * to 1 (maximum) into a 6 hex character color value.
     *
     * @param color An array specifying the red, green and blue components of a color.
     * @return A string containing the color encoded as an HTML hex value.
     */
    private String encodeColor(final double[] color)
    {
        // Each component is scaled to 0..255 and truncated, then written as two lowercase hex
        // digits. For example, {1.0, 0.5, 0.0} gives 255, 127 and 0, which become "ff7f00".
        StringBuilder cb = new StringBuilder();
        for (int i = 0; i < 3; ++i)
        {
            String hc = Integer.toHexString((int) (color[i] * 255.0));
            // Pads single-digit values so every component takes exactly two characters and the
            // result stays six long.
            if (hc.length() == 1)
            {
                cb.append('0');
            }
            cb.append(hc);
        }
        return cb.toString();
    }

    /**
     * Parses a color specified as a 6 hex character value into an array of red, green
     * and blue components normalised to the range 0 (minimum) to 1 (maximum).
     *
     * @param color A string containing the color encoded as an HTML hex value
     * @param eh The SAX error handler for reporting invalid color parameters
     * @return An array specifying the red, green and blue components of a color.
     * @throws org.xml.sax.SAXException
     */
    private double[] parseColor(final String color, final XPDFErrorHandler eh) throws SAXException
    {
        // Defaults to white, so a rejected value still yields a usable colour after the error is
        // reported.
        double[] rgb = new double[]{1.0, 1.0, 1.0};
        if (color.length() != 6)
        {
            eh.XPDFError("Invalid color value");
        }
        else
        {
            try
            {
                // Each pair of hex digits is divided by 255. For example, "ff7f00" gives 1.0,
                // about 0.498 and 0.0, so a colour written from 0.5 reads back slightly lower.
                rgb[0] = Integer.parseInt(color.substring(0, 2), 16) / 255.0;
                rgb[1] = Integer.parseInt(color.substring(2, 4), 16) / 255.0;
                rgb[2] = Integer.parseInt(color.substring(4, 6), 16) / 255.0;
            }
            catch (NumberFormatException e)
            {
                eh.XPDFError("Invalid color value");
            }
        }
        return rgb;
    }

    @Override
    public void toXPDF(XPDFContentHandler xch, String tag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Add XPDF attributes
        AttributesImpl attlist = new AttributesImpl();
        // All attributes must be collected before startElement, because SAX passes them with the
        // start tag.
        double[] color = pdfBookmark.getColor();
        if (color != null)
        {
            attlist.addAttribute("", "Color", "Color", "CDATA", encodeColor(color));
        }
        if (pdfBookmark.hasStyles())
        {
            // A flags value of 3 gives "Italic Bold" and 2 gives just "Bold". The separator is
            // only inserted once "Italic" has been written, so there is never a leading space.
            int styles = pdfBookmark.getStyles();
            String styleString = "";
            StringBuilder sb = new StringBuilder();
            // Bit 1 is italic, bit 2 is bold
            if ((styles & 1) != 0)
            {
                sb.append("Italic");
                styleString = " ";
            }
            if ((styles & 2) != 0)
            {
                sb.append(styleString);
                sb.append("Bold");
            }
            attlist.addAttribute("", "Styles", "Styles", "CDATA", sb.toString());
        }

        // startElement adds root element to XPDF
        xch.startElement(tag, attlist);

        // Add title
        xch.startElement("Title", new AttributesImpl());
        xch.characters(pdfBookmark.getTitle());
        xch.endElement("Title");

        // Add count
        if (pdfBookmark.hasCount())
        {
            xch.startElement("Count", new AttributesImpl());
            xch.characters(String.valueOf(pdfBookmark.getCount()));
            xch.endElement("Count");
        }

        // Add Destination
        if (pdfBookmark.hasDestination())
        {
            // Only explicit and named destinations are mapped by the factory.
            XPDFDestination xd = XPDFDestinationFactory.newInstance(pdfBookmark.getDestination());
            xd.toXPDF(xch, "Dest");
        }

        // Add Action
        if (pdfBookmark.hasAction())
        {
            XPDFActionFactory.newXPDFActionInstance(pdfBookmark.getAction()).toXPDF(xch, "Action");
        }

        // Add Kids
        PDFBookmark kid = pdfBookmark.getFirstKid();
        // Kids are written in sibling order by following getNext. Each kid recurses, so XML
        // nesting mirrors the outline tree.
        while (kid != null)
        {
            XPDFBookmark xb = new XPDFBookmark(kid);
            xb.toXPDF(xch, "Bookmark");
            kid = kid.getNext();
        }

        // endElement adds end of root element to XPDF
        xch.endElement(tag);
    }

    @Override
    public void fromXPDFStart(XPDFAttributes xa, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Add XPDF attributes
        String colorString = xa.getValue("Color");
        if (colorString != null)
        {
            double[] rgb = parseColor(colorString, eh);
            pdfBookmark.setColor(rgb[0], rgb[1], rgb[2]);
        }
        String stylesString = xa.getValue("Styles");
        if (stylesString != null)
        {
            int styles = 0;
            // Tokens are split on single spaces and matched case-sensitively. Unknown tokens are
            // ignored and order does not matter, so "Bold Italic" also gives 3.
            String[] styleElements = stylesString.split(" ");
            for (int i = 0; i < styleElements.length; i++)
            {
                if ("Italic".equals(styleElements[i]))
                {
                    styles |= 1;
                }
                if ("Bold".equals(styleElements[i]))
                {
                    styles |= 2;
                }
            }
            pdfBookmark.setStyles(styles);
        }
    }
    /**
     * A non-null builder marks that Title or Count text is being collected. The character handler
     * uses it to route text here.
     */
    private StringBuilder titleBuilder = null;
    private StringBuilder countBuilder = null;
    /**
     * Set while inside an Action element, so the next child start tag is taken as the action type
     * instead of a bookmark child.
     */
    private boolean inAction = false;

    @Override
    public XPDFHandler fromXPDFStartElement(String tag, XPDFAttributes xa, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if (inAction)
        {
            // Inside an Action element the child names the action type;
            // create it and return its handler
            PDFAction action = XPDFActionFactory.newSkeletonInstance(tag, pdfBookmark.getPDFDocument());
            if (action == null)
            {
                return eh.XPDFInvalidElement(tag);
            }
            // Add to bookmark
            pdfBookmark.setAction(action);
            return XPDFActionFactory.newXPDFActionInstance(action);
        }
        else
        {
            if ("Title".equals(tag))
            {
                titleBuilder = new StringBuilder();
                // Returning null keeps events for this element on this handler, so its text
                // reaches fromXPDFCharacters.
                return null;
            }
            else if ("Count".equals(tag))
            {
                countBuilder = new StringBuilder();
                return null;
            }
            else if ("Dest".equals(tag))
            {
                PDFDestinationExplicit dest = PDFDestinationExplicit.newSkeletonInstance(pdfBookmark.getPDFDocument());
                pdfBookmark.setDestination(dest);
                XPDFDestinationExplicit xd = new XPDFDestinationExplicit(dest);
                // Marked internal so that PageNum is resolved to a page object of this document
                // instead of being kept as a bare number.
                xd.setIsInternalDestination(true);
                return xd;
            }
            else if ("Action".equals(tag))
            {
                inAction = true;
                return null;
            }
            else if ("Bookmark".equals(tag))
            {
                PDFBookmark pdfb = PDFBookmark.newSkeletonInstance(pdfBookmark.getPDFDocument());
                // Appended as the last kid, so XML element order becomes sibling order in the
                // outline.
                PDFBookmarkUtils.appendLastKid(pdfb, pdfBookmark);
                XPDFBookmark xb = new XPDFBookmark(pdfb);
                return xb;
            }
            return eh.XPDFInvalidElement(tag);
        }
    }

    @Override
    public void fromXPDFCharacters(char[] ch, int start, int length, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if (titleBuilder != null)
        {
            // SAX may deliver text in several chunks, so each chunk is appended rather than
            // replacing what came before.
            titleBuilder.append(ch, start, length);

        }
        else if (countBuilder != null)
        {
            countBuilder.append(ch, start, length);
        }
        else
        {
            super.fromXPDFCharacters(ch, start, length, eh);
        }
    }

    @Override
    public void fromXPDFEndElement(String tag, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (inAction)
        {
            // Nothing to do - action set when starting Action element
            inAction = false;
            return;
        }
        if ("Title".equals(tag))
        {
            pdfBookmark.setTitle(titleBuilder.toString());
            titleBuilder = null;
            return;
        }
        else if ("Count".equals(tag))
        {
            // The collected text is parsed as a decimal integer, and the builder is cleared so
            // later text is not treated as the count.
            pdfBookmark.setCount(Integer.valueOf(countBuilder.toString()));
            countBuilder = null;
            return;
        }
    }

    @Override
    public String toString()
    {
        try
        {
            return pdfBookmark.getTitle();
        }
        catch (Exception e)
        {
            // toString cannot throw checked exceptions, so failures reading the title are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the underlying PDF object.
     *
     * @return The underlying pdf object.
     */
    public PDFBookmark getPDFObject()
    {
        return pdfBookmark;
    }
}
