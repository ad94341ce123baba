/*
 * Converts sound annotations between a PDF document and XFDF. On export, writeContent writes a
 * "sound" element with optional icon, bits, channels, rate and encoding attributes, and writes the
 * sound's data stream as a child. On import, createAnnotation parses those attributes back into a
 * new PDFAnnotationSound and places it on a page. Encoding names are mapped between PDF spelling
 * and XFDF spelling through two parallel arrays. Each constructor leaves one of pdfAnnot and
 * pdfDoc null, which decides whether the instance can export or import.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XFDFSoundAnnotation extends XFDFAnnotation
{


    /**
     * Export-side constructor. pdfDoc is null, so createAnnotation returns null.
     */
    XFDFSoundAnnotation(PDFAnnotationSound soundAnnot)
    {
        this.pdfAnnot = soundAnnot;
        this.pdfDoc = null;
    }

    /**
     * Import-side constructor. pdfAnnot is set only after successful placement.
     */
    XFDFSoundAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        this.pdfAnnot = null;
    }

    @Override
    void writeContent(ContentHandler handler, int pageNumber)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {
        AttributesImpl attrs = new AttributesImpl();

        addCommonAttributes(attrs, pageNumber);
        addMarkupAttributes(attrs);

        if (((PDFAnnotationSound)pdfAnnot).hasIconName())
        {
            attrs.addAttribute("", "icon", "icon", "CDATA", ((PDFAnnotationSound)pdfAnnot).getIconName());
        }

        if (((PDFAnnotationSound)pdfAnnot).hasBits())
        {
            // Bits and channels are written as decimal integers.
            attrs.addAttribute("", "bits", "bits", "CDATA",
                    Integer.toString(((PDFAnnotationSound)pdfAnnot).getBits()));
        }
        if (((PDFAnnotationSound)pdfAnnot).hasChannels())
        {
            attrs.addAttribute("", "channels", "channels", "CDATA",
                    Integer.toString(((PDFAnnotationSound)pdfAnnot).getChannels()));
        }

        if (((PDFAnnotationSound)pdfAnnot).hasRate())
        {
            // Double.toString always includes a fraction, so a rate of 8000 is written as
            // "8000.0", which Double.parseDouble reads back on import.
            attrs.addAttribute("", "rate", "rate", "CDATA",
                    Double.toString(((PDFAnnotationSound)pdfAnnot).getRate()));
        }

        if (((PDFAnnotationSound)pdfAnnot).hasEncoding())
        {
            // The encoding is looked up in the PDF names and replaced by the XFDF name at the same
            // position, so "muLaw" becomes "mulaw". If the lookup returns null, no encoding
            // attribute is written.
            String encName = PDFUtil.substituteStringFromArray(
                    ((PDFAnnotationSound)pdfAnnot).getEncoding(), pdfEncodingNames, xfdfEncodingNames);
            if (encName != null)
            {
                attrs.addAttribute("", "encoding", "encoding", "CDATA", encName);
            }
        }

        try
        {
            handler.startElement("", "sound", "sound", attrs);
            if (!writeRichContents(handler))
            {
                writeContents(handler);
            }
            this.createXFDFExData3DMarkup(handler);

            // The data stream follows exdata and comes before the appearance; this element has no
            // popup child.
            writeDataElement(handler, ((PDFAnnotationSound)pdfAnnot).getDataStream());
            writeAppearance(handler);
            handler.endElement("", "sound", "sound");
            handler.characters(newlineChars, 0, 1);
        }
        catch (SAXException e)
        {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes attrs)
            throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException,
            PDFSecurityException
    {
        if (pdfDoc == null)
        {
            return null;
        }

        PDFAnnotationSound soundAnnot = PDFAnnotationSound.newInstance(pdfDoc);
        pdfAnnot = null;

        int pageNumber = fillCommonAttributes(soundAnnot, attrs);
        // A negative page number stops here, after the common attributes have been filled but
        // before the annotation is placed.
        if (pageNumber < 0)
        {
            return null;            
        }

        fillMarkupAttributes(soundAnnot, attrs);

        // Any NumberFormatException from the bits, channels or rate values is rethrown as
        // PDFInvalidParameterException, and the annotation is then not placed.
        try
        {
            int idx;
            if ((idx = findAttribute("bits", attrs)) >= 0)
            {
                soundAnnot.setBits(Integer.parseInt(attrs.getValue(idx)));
            }
            if ((idx = findAttribute("icon", attrs)) >= 0)
            {
                soundAnnot.setIconName(attrs.getValue(idx));
            }
            if ((idx = findAttribute("channels", attrs)) >= 0)
            {
                soundAnnot.setChannels(Integer.parseInt(attrs.getValue(idx)));
            }
            if ((idx = findAttribute("rate", attrs)) >= 0)
            {
                soundAnnot.setRate(Double.parseDouble(attrs.getValue(idx)));
            }
            if ((idx = findAttribute("encoding", attrs)) >= 0)
            {
                // The reverse lookup maps an XFDF name such as "alaw" to the PDF name "ALaw". A
                // null result leaves the encoding unset.
                String encName = PDFUtil.substituteStringFromArray(
                    attrs.getValue(idx), xfdfEncodingNames, pdfEncodingNames);
                if (encName != null)
                {
                    soundAnnot.setEncoding(encName);
                }
            }
            if (setAnnotation(soundAnnot, pageNumber))
            {
                pdfAnnot = soundAnnot;
                curPage = pageNumber;
            }
        }
        catch (NumberFormatException e)
        {
            throw new PDFInvalidParameterException("Unable to create XFDF Sound Annotation", e);
        }

        return pdfAnnot;
    }

    /**
     * Parallel to xfdfEncodingNames: entry i here pairs with entry i there, so the two arrays must
     * keep the same order and length.
     */
    static final String[] pdfEncodingNames =
    {
        "Raw", "Signed", "muLaw", "ALaw"
    };

    static final String[] xfdfEncodingNames =
    {
        "raw", "signed", "mulaw", "alaw"
    };
}
