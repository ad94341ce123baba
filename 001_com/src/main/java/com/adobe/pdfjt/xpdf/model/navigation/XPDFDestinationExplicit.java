/*
 * Converts an explicit PDF destination to and from XPDF. On output it writes an element named by
 * the caller, holding one child element named after the page fit type; that child's attributes
 * carry the page number and the coordinates that fit type uses. On input, each child start element
 * sets the page, then the fit type and coordinates taken from the element name and its attributes.
 * The internal flag must be set by the creator before parsing, because it decides whether PageNum
 * is resolved to a page object of the owning document or stored as a bare number.
 */
package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageFit;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Support for explicit PDF Destinations
 */
public class XPDFDestinationExplicit
extends XPDFDestination
{
    /**
     * The wrapped destination; toXPDF reads from it and fromXPDFStartElement writes into it.
     */
    private PDFDestinationExplicit pdfDestination;

    // True if the page number refers to a page of the owning document
    private boolean internalDestination;

    public XPDFDestinationExplicit(final PDFDestinationExplicit pdfDestination)
    {
        this.pdfDestination = pdfDestination;
    }

    @Override
    public void toXPDF(XPDFContentHandler xch, String tag)
        throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        xch.startElement(tag);
        String fitName = null;
        AttributesImpl attlist = new AttributesImpl();
        // A stored page number is written as it is; otherwise the page object's index is used. If
        // neither exists, no PageNum attribute is written.
        if (pdfDestination.hasPageNumber())
        {
            attlist.addAttribute("",
                "PageNum",
                "PageNum",
                "CDATA",
                String.valueOf(pdfDestination.getPageNumber()));
        }
        else
        {
            PDFPage page = pdfDestination.getPage();
            if (page != null)
            {
                attlist.addAttribute("",
                    "PageNum",
                    "PageNum",
                    "CDATA",
                    String.valueOf(page.getIndex()));
            }
        }
        PDFPageFit fit = pdfDestination.getPageFit();
        // Coordinate slots follow the fit type: XYZ uses Left, Top, Zoom at 0 to 2; FitR uses
        // Left, Bottom, Right, Top at 0 to 3; FitH and FitBH use Top at 0; FitV and FitBV use Left
        // at 0.
        Number[] coordinates = pdfDestination.getCoordinates();
        if (PDFPageFit.XYZ == fit)
        {
            fitName = "XYZ";
            addCoordinate(coordinates, 0, attlist, "Left");
            addCoordinate(coordinates, 1, attlist, "Top");
            addCoordinate(coordinates, 2, attlist, "Zoom");
        }
        else if (PDFPageFit.Fit == fit)
        {
            fitName = "Fit";
        }
        else if (PDFPageFit.FitH == fit)
        {
            fitName = "FitH";
            addCoordinate(coordinates, 0, attlist, "Top");
        }
        else if (PDFPageFit.FitV == fit)
        {
            fitName = "FitV";
            addCoordinate(coordinates, 0, attlist, "Left");
        }
        else if (PDFPageFit.FitR == fit)
        {
            fitName = "FitR";
            addCoordinate(coordinates, 0, attlist, "Left");
            addCoordinate(coordinates, 1, attlist, "Bottom");
            addCoordinate(coordinates, 2, attlist, "Right");
            addCoordinate(coordinates, 3, attlist, "Top");
        }
        else if (PDFPageFit.FitB == fit)
        {
            fitName = "FitB";
        }
        else if (PDFPageFit.FitBH == fit)
        {
            fitName = "FitBH";
            addCoordinate(coordinates, 0, attlist, "Top");
        }
        else if (PDFPageFit.FitBV == fit)
        {
            fitName = "FitBV";
            addCoordinate(coordinates, 0, attlist, "Left");
        }
        // For a fit type not matched above, fitName stays null, so the wrapper element is written
        // empty and the PageNum attribute is dropped along with the child.
        if (fitName != null)
        {
            xch.element(fitName, attlist);
        }
        xch.endElement(tag);
    }

    @Override
    public XPDFHandler fromXPDFStartElement(
        String tag,
        XPDFAttributes xa,
        XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // The page is set before the element name is checked, so even an unrecognised element
        // changes the destination's page; without a PageNum attribute the page is cleared to null.
        String pageNumString = xa.getValue("PageNum");
        if (pageNumString != null)
        {
            // A PageNum that is not an integer makes Integer.parseInt throw NumberFormatException
            // out of this method rather than being passed to the error handler.
            if (isInternal())
            {
                // Internal destinations refer to the page object of the owning document
                pdfDestination.setPage(pdfDestination.getPDFDocument().
                    requirePages().getPage(Integer.parseInt(pageNumString)));
            }
            else
            {
                pdfDestination.setPageNumber(Integer.parseInt(pageNumString));
            }
        }
        else
        {
            pdfDestination.setPage(null);
        }
        if ("XYZ".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.XYZ);
            // The array length matches what the fit type uses. A missing attribute leaves a null
            // slot, so Left="10" Top="20" with no Zoom gives [10.0, 20.0, null].
            Number[] coordinates = new Number[3];
            parseCoordinate(xa, "Left", coordinates, 0);
            parseCoordinate(xa, "Top", coordinates, 1);
            parseCoordinate(xa, "Zoom", coordinates, 2);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        else if ("Fit".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.Fit);
            return null;
        }
        else if ("FitH".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitH);
            Number[] coordinates = new Number[1];
            parseCoordinate(xa, "Top", coordinates, 0);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        else if ("FitV".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitV);
            Number[] coordinates = new Number[1];
            parseCoordinate(xa, "Left", coordinates, 0);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        else if ("FitR".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitR);
            // The slot order here must match the order toXPDF reads them back in: Left, Bottom,
            // Right, Top.
            Number[] coordinates = new Number[4];
            parseCoordinate(xa, "Left", coordinates, 0);
            parseCoordinate(xa, "Bottom", coordinates, 1);
            parseCoordinate(xa, "Right", coordinates, 2);
            parseCoordinate(xa, "Top", coordinates, 3);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        else if ("FitB".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitB);
            return null;
        }
        else if ("FitBH".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitBH);
            Number[] coordinates = new Number[1];
            parseCoordinate(xa, "Top", coordinates, 0);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        else if ("FitBV".equals(tag))
        {
            pdfDestination.setPageFit(PDFPageFit.FitBV);
            Number[] coordinates = new Number[1];
            parseCoordinate(xa, "Left", coordinates, 0);
            pdfDestination.setCoordinates(coordinates);
            return null;
        }
        // For an unknown element name the fit type and coordinates stay as they were; only the
        // page has changed.
        return eh.XPDFInvalidElement(tag);
    }

    /**
     * Adds a coordinate as an attribute if it is set.
     *
     * @param coordinates The coordinates of the destination.
     * @param index The index of this coordinate within the coordinates array.
     * @param attrs The attributes instance to carry the coordinates.
     * @param attrName the fixed name for the attribute.
     */
    void addCoordinate(Number[] coordinates, int index, AttributesImpl attrs, String attrName)
    {
        // Null entries are skipped, so an unset coordinate produces no attribute instead of an
        // empty one. The value goes through doubleValue, so an integer 72 is written as "72.0".
        if (coordinates[index] != null)
        {
            attrs.addAttribute("", attrName, attrName, "CDATA",
                String.valueOf(coordinates[index].doubleValue()));
        }
    }

    /**
     * Parses an attribute which contains a numberic value and returns a <code>Double</code>
     * parameter
     *
     * @param xa The attributes instance to carry the coordinates.
     * @param attrName The name of the attribute specifying the particular coordinate.
     * @param coordinates The coordinates of the destination.
     * @param index The index of this coordinate within the coordinates array.
     */
    private void parseCoordinate(
        XPDFAttributes xa,
        String attrName,
        Number[] coordinates,
        int index)
    {
        // A missing attribute stores null, matching how addCoordinate skips null slots; a
        // non-numeric value makes Double.parseDouble throw NumberFormatException. For example "72"
        // is stored as 72.0.
        String coordinateString = xa.getValue(attrName);
        coordinates[index] =
            (coordinateString == null) ? null : new Double(Double.parseDouble(coordinateString));
    }

    /**
     * Read only by fromXPDFStartElement, so it must be set before the first child element arrives;
     * toXPDF ignores it.
     */
    public void setIsInternalDestination(boolean internalDestination)
    {
        this.internalDestination = internalDestination;
    }

    public boolean isInternal()
    {
        return this.internalDestination;
    }
}
