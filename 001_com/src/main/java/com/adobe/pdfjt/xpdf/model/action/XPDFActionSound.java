/*
 * Converts a sound action between its PDF object model and an XML form, in both directions. On
 * export, toXPDF opens the caller-named element and writes a Sound child. That child's attributes
 * carry Volume, Synchronous, Repeat and Mix, each only when the action has it. The sound data is
 * nested inside as a SoundFile element, and any chained next actions follow before the outer
 * element closes. On import, the parser calls fromXPDFStart with attributes, fromXPDFStartElement
 * for each child and fromXPDFEnd last; all three write into the one wrapped PDFActionSound.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionSound;
import com.adobe.pdfjt.pdf.multimedia.PDFSound;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.multimedia.XPDFSound;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFActionSound extends XPDFAction
{
    /**
     * Constructs an XPDFActionSound with the given PDFActionSound object.
     */
    public XPDFActionSound(final PDFActionSound actionSound)
    {
        super(actionSound);
        // Kept as the typed subclass so the sound-specific accessors used below need no cast; the
        // superclass receives the same object.
        soundAction = actionSound;
    }
    
    /**
     * Exports contents to XPDF.
     */
    public void toXPDF(final XPDFContentHandler handler, final String xname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        handler.startElement(xname);
            // The attributes are collected first because they must be handed over when the Sound
            // element is opened.
            AttributesImpl attrs = new AttributesImpl();
            if (soundAction.hasVolume())
            {
                 attrs.addAttribute("", "Volume", "Volume", "CDATA", String.valueOf(soundAction.getVolume()));
            }
            if (soundAction.hasSynchronous())
            {
                 // Booleans are written as the literal strings "true" and "false", the only two
                 // values fromXPDFStart accepts without reporting an error.
                 attrs.addAttribute("", "Synchronous", "Synchronous", "CDATA", (soundAction.getSynchronous() ? "true" : "false"));
            }
            if (soundAction.hasRepeat())
            {
                 attrs.addAttribute("", "Repeat", "Repeat", "CDATA", (soundAction.getRepeat() ? "true" : "false"));
            }
            if (soundAction.hasMix())
            {
                 attrs.addAttribute("", "Mix", "Mix", "CDATA", (soundAction.getMix() ? "true" : "false"));
            }
            handler.startElement("Sound", attrs);
                if (soundAction.hasSound())
                {
                    XPDFSound file = new XPDFSound((PDFSound) soundAction.getSound());
                    file.toXPDF(handler, "SoundFile");
                }
                else
                {
                    // Export aborts with an exception when the action has no sound.
                    throw new PDFInvalidDocumentException("Missing /Sound key in sound action dict.");
                }
            handler.endElement("Sound");
            // Chained next actions are written after the Sound element closes but still inside the
            // outer element.
            super.exportNextToXPDF(handler, xname);
        handler.endElement(xname);
    }
    
    /**
     * Handles Start callback for an "Action" element.
     *
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFStart(final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        String volume = attributes.getValue("Volume");
        if (volume != null)
        {
            try
            {
                // Integer.valueOf accepts only a decimal integer, so "50" sets volume 50, while
                // "50.0" or "loud" throws NumberFormatException, which is reported and leaves the
                // volume unset.
                int volumeAsInt = Integer.valueOf(volume).intValue();
                soundAction.setVolume(volumeAsInt);
            }
            catch (NumberFormatException e)
            {
                errorHandler.XPDFError("Invalid value ('" + volume + "') for 'Volume' attribute");
            }
        }
        String synchronous = attributes.getValue("Synchronous");
        if (synchronous != null) 
        {
            if (!"true".equals(synchronous) && !"false".equals(synchronous)) 
            {
                errorHandler.XPDFError("Invalid value ('" + synchronous + "') for 'Synchronous' attribute");
            }
            // The flag is set even after an invalid value is reported: only the exact string
            // "true" yields true, so "TRUE" or "yes" becomes false. Repeat and Mix below follow
            // the same rule.
            soundAction.setSynchronous("true".equals(synchronous));
        }
        String repeat = attributes.getValue("Repeat");
        if (repeat != null)
        {
            if (!"true".equals(repeat) && !"false".equals(repeat))
            {
                errorHandler.XPDFError("Invalid value ('" + repeat + "') for 'Repeat' attribute");
            }
            soundAction.setRepeat("true".equals(repeat));
        }
        String mix = attributes.getValue("Mix");
        if (mix != null)
        {
            if (!"true".equals(mix) && !"false".equals(mix))
            {
                errorHandler.XPDFError("Invalid value ('" + mix + "') for 'Mix' attribute");
            }
            soundAction.setMix("true".equals(mix));
        }
    }

    /**
     * Handles Start callback for a child element.
     *
     * @param name the name of the child element
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     *
     * @return an XPDFHandler object to use for the element's Start callback, or 
     * null if the name is not recognized as a child
     */
    public XPDFHandler fromXPDFStartElement(
        final String name, final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if ("SoundFile".equals(name)) 
        {
            // A new empty sound is created in the same document and attached before its content is
            // parsed, and the returned wrapper then fills it. Because of this, hasSound is already
            // true at fromXPDFEnd once a SoundFile element has started.
            PDFSound fileInstance = PDFSound.newInstance(soundAction.getPDFDocument());
            soundAction.setSound(fileInstance);
            return new XPDFSound(fileInstance);
        } 
        else 
        {
            // Any other child name goes to XPDFAction.
            return super.fromXPDFStartElement(name, attributes, errorHandler);
        }
    }

    /**
     * Handles End callback for an "Action" element.
     *
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFEnd(final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Only the presence of the sound is checked here, not its contents.
        if (!soundAction.hasSound())
        {
            errorHandler.XPDFError("A 'Sound' child element is required");
        }
    }
   
    private PDFActionSound soundAction;
}
