/*
 * Converts line annotations between PDF objects and XFDF XML in both directions. An instance built
 * around an existing line annotation exports it: writeContent turns its coordinates, line endings,
 * leader line values and caption settings into attributes of a "line" element and streams that
 * element through a SAX ContentHandler. An instance built around a document imports:
 * createAnnotation builds a new line annotation from parsed attributes, places it on its page, and
 * only then stores it in pdfAnnot and curPage. Each constructor sets the other field to null, so
 * createAnnotation returns null on an export instance, and writeContent casts pdfAnnot to a line
 * annotation and relies on it being set.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XfdfLineAnnotation extends XFDFAnnotation
{
    /**
     * Export side: with pdfDoc null, createAnnotation on this instance returns null without
     * reading any attributes.
     */
    XfdfLineAnnotation(PDFAnnotationLine pdfAnnot)
    {
        this.pdfAnnot = pdfAnnot;
        this.pdfDoc = null;
    }

    /**
     * Import side: pdfAnnot stays null until createAnnotation places a new annotation on a page.
     */
    XfdfLineAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        this.pdfAnnot = null;
    }

    @Override
    void writeContent(ContentHandler output, int pageNo)
                throws PDFInvalidDocumentException, PDFIOException,
                       PDFSecurityException, PDFConfigurationException,
                       PDFUnableToCompleteOperationException
    {
        // AttributesImpl keeps attributes in the order they are added, so the inherited common,
        // markup, border and caption attributes come before the line-specific ones in the emitted
        // element.
        AttributesImpl attrList = new AttributesImpl();

        addCommonAttributes(attrList, pageNo);
        addMarkupAttributes(attrList);
        addBorderAttributes(attrList, false);
        addCaptionAttribute(attrList);

        if(((PDFAnnotationLine)pdfAnnot).hasLineCoords())
        {
            double[] lineCoords = ((PDFAnnotationLine)pdfAnnot).getLineCoords();

            // Start and end are written only when exactly four coordinates exist; for example [10,
            // 20, 110, 20] gives start="10.0,20.0" and end="110.0,20.0", because appending a
            // double to a StringBuilder always adds a decimal part. Any other length writes
            // neither attribute.
            if(lineCoords.length == 4)
            {
                StringBuilder buf = new StringBuilder();
                buf.append(lineCoords[0]);
                buf.append(",");
                buf.append(lineCoords[1]);
                attrList.addAttribute("", "start", "start", "CDATA",
                                      buf.toString());

                // Clearing the builder lets the same buffer be reused for the end point.
                buf.setLength(0);
                buf.append(lineCoords[2]);
                buf.append(",");
                buf.append(lineCoords[3]);
                attrList.addAttribute("", "end", "end", "CDATA",
                                      buf.toString());
            }
        }

        if(((PDFAnnotationLine)pdfAnnot).hasLineEnds())
        {
            PDFAnnotationLine.LineEnding[] lineEnds = ((PDFAnnotationLine)pdfAnnot).getLineEnds();

            // Head and tail are written only as a pair; an array of any other length writes
            // neither.
            if(lineEnds.length == 2)
            {
                attrList.addAttribute("", "head", "head", "CDATA",
                                      lineEnds[0].toString());
                attrList.addAttribute("", "tail", "tail", "CDATA",
                                      lineEnds[1].toString());
            }
        }

        if(((PDFAnnotationLine)pdfAnnot).hasLeaderLineExtend())
        {
            attrList.addAttribute("", "leaderExtend", "leaderExtend",
                                  "CDATA", String.valueOf(((PDFAnnotationLine)pdfAnnot).getLeaderLineExtend()));
        }

        if(((PDFAnnotationLine)pdfAnnot).hasLeaderLineOffset())
        {
            attrList.addAttribute("", "leaderLengthOffset", "leaderLengthOffset",
                                  "CDATA", String.valueOf(((PDFAnnotationLine)pdfAnnot).getLeaderLineOffset()));
        }

        if(((PDFAnnotationLine)pdfAnnot).hasLeaderLine())
        {
            attrList.addAttribute("", "leaderLength", "leaderLength",
                                  "CDATA", String.valueOf(((PDFAnnotationLine)pdfAnnot).getLeaderLength()));
        }

        if(((PDFAnnotationLine)pdfAnnot).hasCaptionOffset())
        {
            double[] captionOffset = ((PDFAnnotationLine)pdfAnnot).getCaptionOffset();

            // The two offset values become separate horizontal and vertical attributes, which
            // createAnnotation reads back into a two-element array.
            if(captionOffset.length == 2)
            {
                attrList.addAttribute("", "caption-offset-h",
                                      "caption-offset-h", "CDATA",
                                      String.valueOf(captionOffset[0]));
                attrList.addAttribute("", "caption-offset-v",
                                      "caption-offset-v", "CDATA",
                                      String.valueOf(captionOffset[1]));
            }
        }

        if(((PDFAnnotationLine)pdfAnnot).hasCaptionStyle())
        {
            attrList.addAttribute("", "caption-style", "caption-style", "CDATA",
                                  ((PDFAnnotationLine)pdfAnnot).getCaptionStyle());
        }

        addInteriorColorAttribute(attrList);

        // Child content is written in a fixed order inside the element: rich text if
        // writeRichContents reports success, otherwise plain contents, then 3D markup data,
        // appearance and popup. A SAXException at any step is wrapped in a
        // PDFUnableToCompleteOperationException.
        try {
            output.startElement("", "line", "line", attrList);
            if(!writeRichContents(output))
            {
                writeContents(output);
            }
            createXFDFExData3DMarkup(output);
            writeAppearance(output);
            writePopup(output, pageNo);
            output.endElement( "", "line", "line");

            // Only the first character of the inherited newlineChars is emitted after the closing
            // tag, putting each annotation element on its own line.
            output.characters(newlineChars, 0, 1);
        }
        catch (SAXException e) {
            throw new PDFUnableToCompleteOperationException
                      ( "Unable to create XFDF element", e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes atts)
                throws PDFIOException, PDFInvalidParameterException,
                       PDFInvalidDocumentException, PDFSecurityException
    {
        // Without a document there is nowhere to create the annotation, so nothing is built.
        if(pdfDoc == null)
        {
            return null;
        }

        int pageNo = -1;
        PDFAnnotationLine pdfAnnot = PDFAnnotationLine.newInstance(pdfDoc);
        // Clearing the field means any early exit below returns null instead of a previously
        // imported annotation.
        this.pdfAnnot = null;   // Set below only once the annotation has been placed on its page.

        // fillCommonAttributes returns the target page number; a negative value skips every
        // remaining step and the method returns null.
        if ((pageNo = fillCommonAttributes(pdfAnnot, atts)) >= 0) {
            int index;

            fillMarkupAttributes(pdfAnnot, atts);
            fillBorderStyleAttributes(pdfAnnot, atts);
            fillInteriorColorAttribute(pdfAnnot, atts);
            fillCaptionAttribute(pdfAnnot, atts);
            fillIntentAttribute(pdfAnnot, atts);

            // The coordinate list is passed on only when the end attribute parses to exactly two
            // numbers; for example start="10,20" and end="110,20" give the list [10, 20, 110, 20].
            // An end attribute without a start attribute is never read.
            if((index = findAttribute("start", atts)) >= 0) {
                ArrayList lineCoords = new ArrayList(4);
                ArrayList start = PDFUtil.parseNumbers(
                                    atts.getValue(index), ",");
                if(start.size() == 2) {
                    lineCoords.add(start.get(0));
                    lineCoords.add(start.get(1));
                }

                int endloc;
                if((endloc = findAttribute("end", atts)) >= 0) {
                    ArrayList end = PDFUtil.parseNumbers(
                                    atts.getValue(endloc), ",");
                    if(end.size() == 2) {
                        lineCoords.add(end.get(0));
                        lineCoords.add(end.get(1));
                        pdfAnnot.setLineCoords(lineCoords);
                    }
                }
            }

            int headloc;
            // A head ending without a tail attribute leaves the line endings unset, since endings
            // are set only as a pair.
            if((headloc = findAttribute("head", atts)) >= 0) {
                PDFAnnotationLine.LineEnding[] lineEnds = new PDFAnnotationLine.LineEnding[2];
                lineEnds[0] = PDFAnnotationLine.LineEnding.getInstance(atts.getValue(headloc));

                int tailloc;
                if((tailloc = findAttribute("tail", atts)) >= 0) {
                    lineEnds[1] = PDFAnnotationLine.LineEnding.getInstance(atts.getValue(tailloc));
                    pdfAnnot.setLineEnds(lineEnds);
                }
            }

            int cohloc;
            if((cohloc = findAttribute("caption-offset-h", atts)) >= 0) {
                double[] captionOffset = new double[2];
                // Only a horizontal offset followed by a vertical offset is applied; a value that
                // is not a number throws NumberFormatException out of this method.
                captionOffset[0] = (new Double(atts.getValue(cohloc))).doubleValue();

                int covloc;
                if((covloc = findAttribute("caption-offset-v", atts)) >= 0) {
                    captionOffset[1] = (new Double(atts.getValue(covloc))).doubleValue();
                    pdfAnnot.setCaptionOffset(captionOffset);
                }
            }

            int leaderExtendloc;
            if((leaderExtendloc = findAttribute("leaderExtend", atts)) >= 0)
            {
                // Double.parseDouble throws NumberFormatException on a malformed value, which ends
                // the import of this annotation.
                pdfAnnot.setLeaderLineExtend(Double.parseDouble(atts.getValue(leaderExtendloc)));
            }

            int leaderLengthloc;
            if((leaderLengthloc = findAttribute("leaderLength", atts)) >= 0)
            {
                pdfAnnot.setLeaderLength(Double.parseDouble(atts.getValue(leaderLengthloc)));
            }

            int leaderOffsetloc;
            if((leaderOffsetloc = findAttribute("leaderLengthOffset", atts)) >= 0)
            {
                pdfAnnot.setLeaderLineOffset(Double.parseDouble(atts.getValue(leaderOffsetloc)));
            }

            int captionStyleloc;
            if((captionStyleloc = findAttribute("caption-style", atts)) >= 0)
            {
                pdfAnnot.setCaptionStyle(atts.getValue(captionStyleloc));
            }

            int cloc;
            if((cloc = findAttribute("caption-style", atts)) >= 0)
            {
                pdfAnnot.setCaptionStyle(atts.getValue(cloc));
            }

            int rotationLoc;
            if ((rotationLoc = findAttribute("rotation", atts))  != -1)
            {
                // The rotation attribute is stored first; when the inherited rotation mode is
                // OnlyPageRotation or WithPageRotation, the line is also adjusted using the target
                // page's crop box and rotation value. An unparsable rotation throws
                // NumberFormatException.
                pdfAnnot.setRotation(Integer.parseInt(atts.getValue(rotationLoc)));
                PDFAnnotationRotationEnum xfdfRot = getRotation2();
                if(xfdfRot == PDFAnnotationRotationEnum.OnlyPageRotation  ||
                        xfdfRot == PDFAnnotationRotationEnum.WithPageRotation
                        )
                {
                    pdfAnnot.applyRotation(pdfDoc.requirePages().
                                                  getPage(pageNo).
                                                  getCropBox(),
                                                  pdfDoc.requirePages().
                                                  getPage(pageNo)
                                                  .getRotation().
                                                  getValue());
                }
            }

            // The annotation is kept and curPage updated only when setAnnotation succeeds in
            // placing it on the page; otherwise the method returns null.
            if (setAnnotation(pdfAnnot, pageNo))  {
                this.pdfAnnot = pdfAnnot;
                curPage = pageNo;
            }
        }
        return this.pdfAnnot;
    }
}
