/*
 * Converts a page transition to and from XPDF. Output writes an element named by the caller
 * containing one Trans child, whose attributes carry each transition property that is present;
 * absent properties are omitted. Input reads the same attribute names in fromXPDFStart and sets
 * each one it finds on the wrapped transition. For Duration, Style, Motion, Direction and FlyScale
 * a value that fails to parse is reported through the error handler, and the remaining attributes
 * are still read.
 */
package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDimension;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDirectionOfMotion;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFTransition;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFTransitionStyle;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Represents a transition associated with a page model object.
 */
public class XPDFTransition
extends XPDFCosObject
{
    /**
     * The wrapped transition, read by toXPDF and updated by fromXPDFStart.
     */
    private PDFTransition pdfTransition;

    public XPDFTransition(final PDFTransition pdfTransition)
    {
        this.pdfTransition = pdfTransition;
    }

    @Override
    public void toXPDF(XPDFContentHandler xch, String tag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        xch.startElement(tag);
        AttributesImpl attlist = new AttributesImpl();
        // The has checks keep unset numeric entries out of the output instead of writing a default
        // value.
        if (pdfTransition.hasDuration())
        {
            attlist.addAttribute(
                "",
                "Duration",
                "Duration",
                "CDATA",
                String.valueOf(pdfTransition.getDuration()));
        }
        // Enumerated values are written with toString, and fromXPDFStart turns them back into
        // instances with getInstance(ASName.create(...)).
        PDFTransitionStyle style = pdfTransition.getTransitionStyle();
        if (style != null)
        {
            attlist.addAttribute("", "Style", "Style", "CDATA", style.toString());
        }
        PDFDimension pdfDimension = pdfTransition.getTransitionDimension();
        if (pdfDimension != null)
        {
            attlist.addAttribute("", "Dimension", "Dimension", "CDATA", pdfDimension.toString());
        }
        PDFDirectionOfMotion pdfMotion = pdfTransition.getTransitionDirectionOfMotion();
        if (pdfMotion != null)
        {
            attlist.addAttribute("", "Motion", "Motion", "CDATA", pdfMotion.toString());
        }
        if (pdfTransition.hasDirection())
        {
            attlist.addAttribute(
                "",
                "Direction",
                "Direction",
                "CDATA",
                String.valueOf(pdfTransition.getDirection()));
        }
        if (pdfTransition.hasStartingScale())
        {
            attlist.addAttribute(
                "",
                "FlyScale",
                "FlyScale",
                "CDATA",
                String.valueOf(pdfTransition.getStartingScale()));
        }
        if (pdfTransition.hasIsRectangular())
        {
            attlist.addAttribute(
                "",
                "FlyRectangular",
                "FlyRectangular",
                "CDATA",
                String.valueOf(pdfTransition.getIsRectangular()));
        }
        // Trans is written even when no attribute is set, giving an empty element.
        xch.element("Trans", attlist);
        xch.endElement(tag);
    }

    @Override
    public void fromXPDFStart(XPDFAttributes xa, XPDFErrorHandler eh)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Each attribute is handled on its own, so a bad Duration is reported and leaves the
        // stored duration as it was, and the later attributes are still processed.
        String durationString = xa.getValue("Duration");
        if (durationString != null)
        {
            try
            {
                // Double.valueOf accepts forms such as "1", "1.5" or "1e0"; other text throws
                // NumberFormatException, which goes to the error handler below.
                double duration = Double.valueOf(durationString);
                pdfTransition.setDuration(duration);
            }
            catch (NumberFormatException nfe)
            {
                eh.XPDFError("Invalid value ('" + durationString + "') for 'Duration' attribute");
            }
        }
        String styleString = xa.getValue("Style");
        if (styleString != null)
        {
            try
            {
                // An unrecognised name makes getInstance throw PDFInvalidParameterException, which
                // is reported, and the transition keeps its previous style.
                PDFTransitionStyle style =
                    PDFTransitionStyle.getInstance(ASName.create(styleString));
                pdfTransition.setTransitionStyle(style);
            }
            catch (PDFInvalidParameterException pipe)
            {
                eh.XPDFError("Invalid value ('" + styleString + "') for 'Style' attribute");
            }
        }
        String dimensionString = xa.getValue("Dimension");
        if (dimensionString != null)
        {
            // Unlike Style and Motion, this lookup has no catch, so the error handler is not
            // consulted for Dimension.
            PDFDimension pdfDimension = PDFDimension.getInstance(ASName.create(dimensionString));
            pdfTransition.setTransitionDimension(pdfDimension);
        }
        String motionString = xa.getValue("Motion");
        if (motionString != null)
        {
            try
            {
                PDFDirectionOfMotion pdfMotion =
                    PDFDirectionOfMotion.getInstance(ASName.create(motionString));
                pdfTransition.setTransitionDirectionOfMotion(pdfMotion);
            }
            catch (PDFInvalidParameterException pipe)
            {
                eh.XPDFError("Invalid value ('" + motionString + "') for 'Motion' attribute");
            }
        }
        String dirString = xa.getValue("Direction");
        if (dirString != null)
        {
            try
            {
                // Integer.valueOf accepts only whole numbers: "90" sets 90, while "90.0" is
                // reported as invalid.
                int direction = Integer.valueOf(dirString);
                pdfTransition.setDirection(direction);
            }
            catch (NumberFormatException nfe)
            {
                eh.XPDFError("Invalid value ('" + dirString + "') for 'Direction' attribute");
            }
        }
        String flyScaleString = xa.getValue("FlyScale");
        if (flyScaleString != null)
        {
            try
            {
                double startingScale = Double.valueOf(flyScaleString);
                pdfTransition.setStartingScale(startingScale);
            }
            catch (NumberFormatException nfe)
            {
                eh.XPDFError("Invalid value ('" + flyScaleString
                    + "') for 'FlyScale' attribute");
            }
        }
        String flyRectangularString = xa.getValue("FlyRectangular");
        if (flyRectangularString != null)
        {
            try
            {
                // Boolean.valueOf yields true only for "true", ignoring case; any other text, such
                // as "yes" or "1", sets false without an error report.
                boolean isRectangular = Boolean.valueOf(flyRectangularString);
                pdfTransition.setIsRectangular(isRectangular);
            }
            catch (NumberFormatException nfe)
            {
                eh.XPDFError("Invalid value ('" + flyRectangularString
                    + "') for 'FlyRectangular' attribute");
            }
        }
    }
}
