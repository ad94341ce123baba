/*
 * Converts 3D measurement markups between PDF measurement objects and XFDF XML, in both
 * directions. For output, the single-measurement constructor is used, and write streams one
 * measure element to a SAX ContentHandler; each markup writer checks the measurement's runtime
 * type and emits children only for properties it has. For input, the annotation constructor is
 * used, and parseElement must receive the start and end event of every element inside a measure
 * element, in document order. Parsed values collect in fields shared by all markup kinds, and each
 * closing markup tag builds a measurement and appends it to a list stored on the view dictionary.
 * linkMeasurement then matches a parsed measurement by name.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;
import com.adobe.pdfjt.pdf.multimedia.PDF3DExData3DM;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurement;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurement3DC;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementAD3;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementLD3;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementList;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementPD3;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementRD3;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVDict;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Each instance serves one direction. The measurement field drives writing, while annotation,
 * measurementDict and the many parse fields drive reading. The fields belonging to the other
 * direction stay null or at their defaults.
 */
final class XFDFMeasurementHandler
{
    // Input measurement for output measure element
    PDF3DMeasurement measurement;
    // Input measurement dictionary for setting up measurements
    PDF3DVDict measurementDict;
    // Input annotation for adding measurements to
    PDFAnnotationMarkup annotation;

    /**
     * This is the parse-mode constructor. The XFDF annotation's pdfAnnot is cast to
     * PDFAnnotationMarkup, so an annotation of any other class fails here with ClassCastException.
     */
    public XFDFMeasurementHandler(XFDFAnnotation xfdfannotation, PDFAnnotation3D pdf3dannotation, PDF3DVDict pdf3dvdict)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Every PDFText.createString and newInstance call made while parsing takes its document
        // from this annotation, and every built measurement receives this annotation's dictionary
        // through setS.
        annotation = (PDFAnnotationMarkup)xfdfannotation.pdfAnnot;
        // Each closing markup element hands the accumulated measurement list to this dictionary
        // through setMA.
        measurementDict = pdf3dvdict;
    }

    /**
     * This is the write-mode constructor. It leaves annotation and measurementDict null, so
     * parseElement and linkMeasurement depend on fields that only the other constructor sets.
     */
    public XFDFMeasurementHandler(PDF3DMeasurement pdf3dmeasurement)
    {
        measurement = pdf3dmeasurement;
    }

    /**
     * Emits only the measure element and its descendants. Any surrounding document events, such as
     * startDocument and the enclosing annotation element, are left to the caller.
     */
    public void write(ContentHandler contenthandler)
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        writeMeasure(contenthandler);
    }

    /**
     * Opens measure, writes an optional measurename taken from the measurement's TRL text, runs
     * the five markup writers in a fixed order, then closes measure. Each writer tests the runtime
     * type of measurement and writes nothing on a mismatch. Because instanceof is false for null,
     * a handler without a measurement still produces an empty measure element. Example: a linear
     * measurement whose TRL is "Gap" yields measure, then measurename with text "Gap", then
     * linearmarkup with its children.
     */
    protected void writeMeasure(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        // emptyAttributes is one static, shared AttributesImpl. It is passed wherever an element
        // carries no attributes, so that no attribute object is allocated per element.
        contenthandler.startElement("", "measure", "measure", emptyAttributes);
        // The explicit null test is needed only here, because this is the one call made on
        // measurement before any type check. The writers below rely on instanceof, which already
        // rejects null.
        if(measurement != null && measurement.hasTRL())
        {
            contenthandler.startElement("", "measurename", "measurename", emptyAttributes);
            String text = measurement.getTRL().stringValue();
            // characters receives the whole char array with offset 0 and the string's length, so
            // the full text goes out in a single call.
            contenthandler.characters(text.toCharArray(), 0, text.length());
            contenthandler.endElement("", "measurename", "measurename");
        }
        // The order of these calls fixes the order of markup elements inside measure if a
        // measurement passes more than one of the type checks.
        writeLinearMarkup(contenthandler);
        writePerpendicularMarkup(contenthandler);
        writeAngularMarkup(contenthandler);
        writeRadialMarkup(contenthandler);
        writeComment3DMarkup(contenthandler);
        contenthandler.endElement("", "measure", "measure");
    }

    /**
     * Writes linearmarkup for a PDF3DMeasurementLD3. It emits one child per property whose
     * has-check succeeds, in this order: plane, first anchor and part name, second anchor and part
     * name, text position, text Y direction, text size, color, value, units, precision, user text.
     * An absent property produces no element at all, not an empty one. On reading,
     * parseLinearElement then simply leaves the matching field as it was.
     */
    protected void writeLinearMarkup(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        if(measurement instanceof PDF3DMeasurementLD3)
        {
            PDF3DMeasurementLD3 pdf3dmeasurementld3 = (PDF3DMeasurementLD3)measurement;
            // The wrapper opens before any child and closes after the last one, so every child
            // call must stay between these two events.
            contenthandler.startElement("", "linearmarkup", "linearmarkup", emptyAttributes);
            if(pdf3dmeasurementld3.hasAP())
            {
                contenthandler.startElement("", "annoplane", "annoplane", emptyAttributes);
                // Array properties are turned into text by DocStringDecoder.formatDoubles. The
                // reader passes that text to ExDataXfdfCodec.parseDoubles with a single space as
                // separator, so the two must stay compatible for values to survive a round trip.
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getAP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "annoplane", "annoplane");
            }
            if(pdf3dmeasurementld3.hasA1())
            {
                // The first anchor point is written as anchor1. parseLinearElement stores it in
                // the shared anchor1 field, which the LD3 constructor receives.
                contenthandler.startElement("", "anchor1", "anchor1", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getA1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1", "anchor1");
            }
            if(pdf3dmeasurementld3.hasN1())
            {
                contenthandler.startElement("", "anchor1partname", "anchor1partname", emptyAttributes);
                // Part names are PDFText objects, and stringValue supplies the Java string that
                // becomes the element text.
                String text = pdf3dmeasurementld3.getN1().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1partname", "anchor1partname");
            }
            if(pdf3dmeasurementld3.hasA2())
            {
                contenthandler.startElement("", "anchor2", "anchor2", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getA2());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2", "anchor2");
            }
            if(pdf3dmeasurementld3.hasN2())
            {
                contenthandler.startElement("", "anchor2partname", "anchor2partname", emptyAttributes);
                String text = pdf3dmeasurementld3.getN2().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2partname", "anchor2partname");
            }
            if(pdf3dmeasurementld3.hasTP())
            {
                // The reader keeps this in linearTextPosition, which is separate from the text
                // position fields of the other markup kinds.
                contenthandler.startElement("", "textposition", "textposition", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getTP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textposition", "textposition");
            }
            if(pdf3dmeasurementld3.hasTY())
            {
                contenthandler.startElement("", "textydirection", "textydirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getTY());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textydirection", "textydirection");
            }
            if(pdf3dmeasurementld3.hasTS())
            {
                contenthandler.startElement("", "textsize", "textsize", emptyAttributes);
                // Scalars go through String.valueOf, so a text size of 12.5 is written as "12.5".
                // The reader converts it back by parsing a Double from the trimmed text.
                String text = String.valueOf(pdf3dmeasurementld3.getTS());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textsize", "textsize");
            }
            if(pdf3dmeasurementld3.hasC())
            {
                // Written as markupcolor and read back into linearColor. The color is applied on
                // rebuild only when the element was present.
                contenthandler.startElement("", "markupcolor", "markupcolor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementld3.getC());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "markupcolor", "markupcolor");
            }
            if(pdf3dmeasurementld3.hasV())
            {
                contenthandler.startElement("", "value", "value", emptyAttributes);
                // String.valueOf output such as "25.4" parses back to the same double when the
                // reader builds the measurement.
                String text = String.valueOf(pdf3dmeasurementld3.getV());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "value", "value");
            }
            if(pdf3dmeasurementld3.hasU())
            {
                contenthandler.startElement("", "units", "units", emptyAttributes);
                // Read back into linearUnits, which the LD3 constructor takes directly.
                String text = pdf3dmeasurementld3.getU().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "units", "units");
            }
            if(pdf3dmeasurementld3.hasP())
            {
                contenthandler.startElement("", "precision", "precision", emptyAttributes);
                // The reader parses this with Integer.parseInt, which accepts text such as "2" but
                // throws NumberFormatException on "2.0".
                String text = String.valueOf(pdf3dmeasurementld3.getP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "precision", "precision");
            }
            if(pdf3dmeasurementld3.hasUT())
            {
                contenthandler.startElement("", "usertext", "usertext", emptyAttributes);
                // Read back as a PDFText in linearUserText and set on the rebuilt measurement with
                // setUT.
                String text = pdf3dmeasurementld3.getUT().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "usertext", "usertext");
            }
            contenthandler.endElement("", "linearmarkup", "linearmarkup");
        }
    }

    /**
     * Writes perpendicularmarkup for a PDF3DMeasurementPD3. The children follow the linear order,
     * with one extra leaderdirection element from D1 between the text position and the text Y
     * direction.
     */
    protected void writePerpendicularMarkup(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        if(measurement instanceof PDF3DMeasurementPD3)
        {
            PDF3DMeasurementPD3 pdf3dmeasurementpd3 = (PDF3DMeasurementPD3)measurement;
            // The opening tag has no attributes, and parsePerpendicularElement reads none.
            contenthandler.startElement("", "perpendicularmarkup", "perpendicularmarkup", emptyAttributes);
            if(pdf3dmeasurementpd3.hasAP())
            {
                contenthandler.startElement("", "annoplane", "annoplane", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getAP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "annoplane", "annoplane");
            }
            if(pdf3dmeasurementpd3.hasA1())
            {
                contenthandler.startElement("", "anchor1", "anchor1", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getA1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1", "anchor1");
            }
            if(pdf3dmeasurementpd3.hasN1())
            {
                contenthandler.startElement("", "anchor1partname", "anchor1partname", emptyAttributes);
                String text = pdf3dmeasurementpd3.getN1().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1partname", "anchor1partname");
            }
            if(pdf3dmeasurementpd3.hasA2())
            {
                contenthandler.startElement("", "anchor2", "anchor2", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getA2());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2", "anchor2");
            }
            if(pdf3dmeasurementpd3.hasN2())
            {
                contenthandler.startElement("", "anchor2partname", "anchor2partname", emptyAttributes);
                String text = pdf3dmeasurementpd3.getN2().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2partname", "anchor2partname");
            }
            if(pdf3dmeasurementpd3.hasTP())
            {
                contenthandler.startElement("", "textposition", "textposition", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getTP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textposition", "textposition");
            }
            if(pdf3dmeasurementpd3.hasD1())
            {
                // Only one leader direction is written here, under the name leaderdirection.
                // Angular uses leaderdirection1 and leaderdirection2. The perpendicular reader
                // stores this value in leaderDirection1.
                contenthandler.startElement("", "leaderdirection", "leaderdirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getD1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "leaderdirection", "leaderdirection");
            }
            if(pdf3dmeasurementpd3.hasTY())
            {
                contenthandler.startElement("", "textydirection", "textydirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getTY());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textydirection", "textydirection");
            }
            if(pdf3dmeasurementpd3.hasTS())
            {
                contenthandler.startElement("", "textsize", "textsize", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementpd3.getTS());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textsize", "textsize");
            }
            if(pdf3dmeasurementpd3.hasC())
            {
                contenthandler.startElement("", "markupcolor", "markupcolor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementpd3.getC());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "markupcolor", "markupcolor");
            }
            if(pdf3dmeasurementpd3.hasV())
            {
                contenthandler.startElement("", "value", "value", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementpd3.getV());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "value", "value");
            }
            if(pdf3dmeasurementpd3.hasU())
            {
                contenthandler.startElement("", "units", "units", emptyAttributes);
                // On reading, units found inside perpendicularmarkup are stored in radialUnits,
                // and that is the field passed to the PD3 constructor.
                String text = pdf3dmeasurementpd3.getU().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "units", "units");
            }
            if(pdf3dmeasurementpd3.hasP())
            {
                contenthandler.startElement("", "precision", "precision", emptyAttributes);
                // Read back into the shared precision field, which linear and radial parsing also
                // write.
                String text = String.valueOf(pdf3dmeasurementpd3.getP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "precision", "precision");
            }
            if(pdf3dmeasurementpd3.hasUT())
            {
                contenthandler.startElement("", "usertext", "usertext", emptyAttributes);
                String text = pdf3dmeasurementpd3.getUT().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "usertext", "usertext");
            }
            contenthandler.endElement("", "perpendicularmarkup", "perpendicularmarkup");
        }
    }

    /**
     * Writes angularmarkup for a PDF3DMeasurementAD3. Unlike the linear and perpendicular writers,
     * it can put a radians attribute on the opening tag, and it writes two leader directions plus
     * both text X and text Y directions. It has no units element.
     */
    protected void writeAngularMarkup(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        if(measurement instanceof PDF3DMeasurementAD3)
        {
            PDF3DMeasurementAD3 pdf3dmeasurementad3 = (PDF3DMeasurementAD3)measurement;
            // The radians attribute appears only when DR is present. Without it the element opens
            // with no attributes, and the reader leaves angularRadians unchanged, which is false
            // in a fresh handler. Example: DR true gives angularmarkup radians="true".
            if(pdf3dmeasurementad3.hasDR())
            {
                // A new AttributesImpl is built here instead of adding to emptyAttributes. That
                // object is shared by every element and every instance, so anything added to it
                // would appear on all of them.
                AttributesImpl attributesimpl = new AttributesImpl();
                // "CDATA" is the SAX attribute type string for an ordinary text value.
                // String.valueOf turns the flag into "true" or "false", which Boolean.valueOf
                // reads back.
                attributesimpl.addAttribute("", "radians", "radians", "CDATA", String.valueOf(pdf3dmeasurementad3.getDR()));
                contenthandler.startElement("", "angularmarkup", "angularmarkup", attributesimpl);
            } else
            {
                contenthandler.startElement("", "angularmarkup", "angularmarkup", emptyAttributes);
            }
            // The angular children use the same element names as linear for plane, anchors and
            // part names, so they fill the same shared fields on reading.
            if(pdf3dmeasurementad3.hasAP())
            {
                contenthandler.startElement("", "annoplane", "annoplane", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getAP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "annoplane", "annoplane");
            }
            if(pdf3dmeasurementad3.hasA1())
            {
                contenthandler.startElement("", "anchor1", "anchor1", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getA1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1", "anchor1");
            }
            if(pdf3dmeasurementad3.hasN1())
            {
                contenthandler.startElement("", "anchor1partname", "anchor1partname", emptyAttributes);
                String text = pdf3dmeasurementad3.getN1().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor1partname", "anchor1partname");
            }
            if(pdf3dmeasurementad3.hasA2())
            {
                contenthandler.startElement("", "anchor2", "anchor2", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getA2());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2", "anchor2");
            }
            if(pdf3dmeasurementad3.hasN2())
            {
                contenthandler.startElement("", "anchor2partname", "anchor2partname", emptyAttributes);
                String text = pdf3dmeasurementad3.getN2().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor2partname", "anchor2partname");
            }
            if(pdf3dmeasurementad3.hasTP())
            {
                contenthandler.startElement("", "textposition", "textposition", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getTP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textposition", "textposition");
            }
            if(pdf3dmeasurementad3.hasD1())
            {
                // The first leader direction is read back into leaderDirection1, the same field
                // the perpendicular reader fills from leaderdirection.
                contenthandler.startElement("", "leaderdirection1", "leaderdirection1", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getD1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "leaderdirection1", "leaderdirection1");
            }
            if(pdf3dmeasurementad3.hasD2())
            {
                // The second leader direction goes into leaderDirection2, which only angular
                // parsing sets.
                contenthandler.startElement("", "leaderdirection2", "leaderdirection2", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getD2());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "leaderdirection2", "leaderdirection2");
            }
            if(pdf3dmeasurementad3.hasTX())
            {
                // Read back into textXDirection, which is shared with radial parsing.
                contenthandler.startElement("", "textxdirection", "textxdirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getTX());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textxdirection", "textxdirection");
            }
            if(pdf3dmeasurementad3.hasTY())
            {
                contenthandler.startElement("", "textydirection", "textydirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getTY());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textydirection", "textydirection");
            }
            if(pdf3dmeasurementad3.hasTS())
            {
                contenthandler.startElement("", "textsize", "textsize", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementad3.getTS());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textsize", "textsize");
            }
            if(pdf3dmeasurementad3.hasC())
            {
                contenthandler.startElement("", "markupcolor", "markupcolor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementad3.getC());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "markupcolor", "markupcolor");
            }
            if(pdf3dmeasurementad3.hasV())
            {
                contenthandler.startElement("", "value", "value", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementad3.getV());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "value", "value");
            }
            if(pdf3dmeasurementad3.hasP())
            {
                contenthandler.startElement("", "precision", "precision", emptyAttributes);
                // Read back into angularPrecision, which is kept apart from the precision field
                // used by linear, perpendicular and radial.
                String text = String.valueOf(pdf3dmeasurementad3.getP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "precision", "precision");
            }
            if(pdf3dmeasurementad3.hasUT())
            {
                contenthandler.startElement("", "usertext", "usertext", emptyAttributes);
                String text = pdf3dmeasurementad3.getUT().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "usertext", "usertext");
            }
            contenthandler.endElement("", "angularmarkup", "angularmarkup");
        }
    }

    /**
     * Writes radialmarkup for a PDF3DMeasurementRD3. A1 and A2 are written as circlecenter and
     * pointoncircle, A3 and A4 as arcstart and arcend, and N2 as anchorpartname, with
     * extensionlength from EL as the last child. Showcircle and diameter attributes on the opening
     * tag come from SC and R.
     */
    protected void writeRadialMarkup(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        if(measurement instanceof PDF3DMeasurementRD3)
        {
            PDF3DMeasurementRD3 pdf3dmeasurementrd3 = (PDF3DMeasurementRD3)measurement;
            // Both optional attributes are gathered first, because startElement has to receive its
            // complete attribute set in one call.
            AttributesImpl attributesimpl = new AttributesImpl();
            // Records whether any attribute was added, to choose between this object and the
            // shared empty one.
            boolean hasAttributes = false;
            if(pdf3dmeasurementrd3.hasSC())
            {
                // Example: SC present and false gives showcircle="false". The reader turns that
                // back into radialShowCircle false.
                attributesimpl.addAttribute("", "showcircle", "showcircle", "CDATA", String.valueOf(pdf3dmeasurementrd3.getSC()));
                hasAttributes = true;
            }
            if(pdf3dmeasurementrd3.hasR())
            {
                // The diameter attribute holds the negation of R, and parseElement negates again
                // with setR(!radialDiameter), so R survives a round trip. Example: R true writes
                // diameter="false", which parses to radialDiameter false and rebuilds R as true.
                attributesimpl.addAttribute("", "diameter", "diameter", "CDATA", String.valueOf(!pdf3dmeasurementrd3.getR()));
                hasAttributes = true;
            }
            // With neither attribute present, the shared empty attributes are passed.
            if(hasAttributes)
                contenthandler.startElement("", "radialmarkup", "radialmarkup", attributesimpl);
            else
                contenthandler.startElement("", "radialmarkup", "radialmarkup", emptyAttributes);
            if(pdf3dmeasurementrd3.hasAP())
            {
                contenthandler.startElement("", "annoplane", "annoplane", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getAP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "annoplane", "annoplane");
            }
            if(pdf3dmeasurementrd3.hasA1())
            {
                // parseRadialElement stores circlecenter in anchor1, and the RD3 constructor
                // receives anchor1 as its first point.
                contenthandler.startElement("", "circlecenter", "circlecenter", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getA1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "circlecenter", "circlecenter");
            }
            if(pdf3dmeasurementrd3.hasA2())
            {
                // Stored on reading in anchor2, the second point handed to the RD3 constructor.
                contenthandler.startElement("", "pointoncircle", "pointoncircle", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getA2());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "pointoncircle", "pointoncircle");
            }
            if(pdf3dmeasurementrd3.hasN2())
            {
                // Only the second part name is written for radial. The reader keeps it in
                // anchor2PartName and restores it with setN2.
                contenthandler.startElement("", "anchorpartname", "anchorpartname", emptyAttributes);
                String text = pdf3dmeasurementrd3.getN2().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchorpartname", "anchorpartname");
            }
            if(pdf3dmeasurementrd3.hasA3())
            {
                // The arc start and end points are optional. The reader sets A3 and A4 only when
                // radialArcStart or radialArcEnd has been filled.
                contenthandler.startElement("", "arcstart", "arcstart", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getA3());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "arcstart", "arcstart");
            }
            if(pdf3dmeasurementrd3.hasA4())
            {
                contenthandler.startElement("", "arcend", "arcend", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getA4());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "arcend", "arcend");
            }
            if(pdf3dmeasurementrd3.hasTP())
            {
                contenthandler.startElement("", "textposition", "textposition", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getTP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textposition", "textposition");
            }
            if(pdf3dmeasurementrd3.hasTX())
            {
                contenthandler.startElement("", "textxdirection", "textxdirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getTX());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textxdirection", "textxdirection");
            }
            if(pdf3dmeasurementrd3.hasTY())
            {
                contenthandler.startElement("", "textydirection", "textydirection", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getTY());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textydirection", "textydirection");
            }
            if(pdf3dmeasurementrd3.hasTS())
            {
                contenthandler.startElement("", "textsize", "textsize", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementrd3.getTS());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textsize", "textsize");
            }
            if(pdf3dmeasurementrd3.hasC())
            {
                contenthandler.startElement("", "markupcolor", "markupcolor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurementrd3.getC());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "markupcolor", "markupcolor");
            }
            if(pdf3dmeasurementrd3.hasV())
            {
                contenthandler.startElement("", "value", "value", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementrd3.getV());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "value", "value");
            }
            if(pdf3dmeasurementrd3.hasU())
            {
                contenthandler.startElement("", "units", "units", emptyAttributes);
                String text = pdf3dmeasurementrd3.getU().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "units", "units");
            }
            if(pdf3dmeasurementrd3.hasP())
            {
                contenthandler.startElement("", "precision", "precision", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurementrd3.getP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "precision", "precision");
            }
            if(pdf3dmeasurementrd3.hasUT())
            {
                contenthandler.startElement("", "usertext", "usertext", emptyAttributes);
                String text = pdf3dmeasurementrd3.getUT().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "usertext", "usertext");
            }
            if(pdf3dmeasurementrd3.hasEL())
            {
                contenthandler.startElement("", "extensionlength", "extensionlength", emptyAttributes);
                // Read back with Double parsing into radialExtensionLength, which stays 0.0 if no
                // extensionlength element is read.
                String text = String.valueOf(pdf3dmeasurementrd3.getEL());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "extensionlength", "extensionlength");
            }
            contenthandler.endElement("", "radialmarkup", "radialmarkup");
        }
    }

    /**
     * Writes comment3dmarkup for a PDF3DMeasurement3DC. Its children are an anchor point and part
     * name, a text position, the text box as two separate scalars, text size, color and user text.
     * It writes no plane, value, units or precision.
     */
    protected void writeComment3DMarkup(ContentHandler contenthandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
    {
        if(measurement instanceof PDF3DMeasurement3DC)
        {
            PDF3DMeasurement3DC pdf3dmeasurement3dc = (PDF3DMeasurement3DC)measurement;
            // The opening tag has no attributes, and parseComment3DElement does not read any.
            contenthandler.startElement("", "comment3dmarkup", "comment3dmarkup", emptyAttributes);
            if(pdf3dmeasurement3dc.hasA1())
            {
                // Named anchor rather than anchor1. The comment reader maps it to the shared
                // anchor1 field.
                contenthandler.startElement("", "anchor", "anchor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurement3dc.getA1());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchor", "anchor");
            }
            if(pdf3dmeasurement3dc.hasN1())
            {
                // Read back into comment3DAnchorPartName, which is separate from the part name
                // fields of the other markups.
                contenthandler.startElement("", "anchorpartname", "anchorpartname", emptyAttributes);
                String text = pdf3dmeasurement3dc.getN1().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "anchorpartname", "anchorpartname");
            }
            if(pdf3dmeasurement3dc.hasTP())
            {
                contenthandler.startElement("", "textposition", "textposition", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurement3dc.getTP());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textposition", "textposition");
            }
            if(pdf3dmeasurement3dc.hasTB())
            {
                contenthandler.startElement("", "textboxx", "textboxx", emptyAttributes);
                // The TB array is split across two elements: index 0 goes to textboxx and index 1
                // to textboxy. Example: TB [120.0, 40.0] writes "120.0" and "40.0". The reader
                // fills textBoxX and textBoxY from these, and parseElement joins them back into a
                // two-element array.
                String text = String.valueOf(pdf3dmeasurement3dc.getTB()[0]);
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textboxx", "textboxx");
            }
            // The same hasTB check guards both box elements, so they are written together or not
            // at all.
            if(pdf3dmeasurement3dc.hasTB())
            {
                contenthandler.startElement("", "textboxy", "textboxy", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurement3dc.getTB()[1]);
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textboxy", "textboxy");
            }
            if(pdf3dmeasurement3dc.hasTS())
            {
                // Read back into comment3DTextSize, which is separate from the textSize field the
                // other markups share.
                contenthandler.startElement("", "textsize", "textsize", emptyAttributes);
                String text = String.valueOf(pdf3dmeasurement3dc.getTS());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "textsize", "textsize");
            }
            if(pdf3dmeasurement3dc.hasC())
            {
                contenthandler.startElement("", "markupcolor", "markupcolor", emptyAttributes);
                String text = DocStringDecoder.formatDoubles(pdf3dmeasurement3dc.getC());
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "markupcolor", "markupcolor");
            }
            if(pdf3dmeasurement3dc.hasUT())
            {
                contenthandler.startElement("", "usertext", "usertext", emptyAttributes);
                String text = pdf3dmeasurement3dc.getUT().stringValue();
                contenthandler.characters(text.toCharArray(), 0, text.length());
                contenthandler.endElement("", "usertext", "usertext");
            }
            contenthandler.endElement("", "comment3dmarkup", "comment3dmarkup");
        }
    }

    /**
     * Meant to run after parsing has filled measurements. It stores the name, then scans each
     * parsed measurement whose TRL text equals the name exactly (case-sensitive; the argument is
     * not trimmed). A match is set as M3DREF on the annotation's extra data, but only when that
     * extra data is a PDF3DExData3DM. With several matches each overwrites the last, so the last
     * in parse order remains. With no match, or another extra data type, nothing changes.
     */
    public void linkMeasurement(String name)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Keeps the most recently requested name, which the comparison below reads.
        linkedName = name;
        // The raw ArrayList holds only PDF3DMeasurement objects added by parseElement, so each
        // element is cast before use.
        for(int i = 0; i < measurements.size(); i++)
            if(((PDF3DMeasurement)measurements.get(i)).hasTRL() && ((PDF3DMeasurement)measurements.get(i)).getTRL().stringValue().equals(linkedName))
            {
                // The extra data is fetched again for each matching measurement.
                PDFExData pdfexdata = annotation.getExData();
                if(pdfexdata instanceof PDF3DExData3DM)
                    ((PDF3DExData3DM)pdfexdata).setM3DREF((PDF3DMeasurement)measurements.get(i));
            }

    }

    /**
     * Each measurement built by parseElement is appended here in the order its closing tag
     * arrives. linkMeasurement searches this list by name.
     */
    private ArrayList measurements = new ArrayList();
    /**
     * Set from the trimmed text of a closing measurename element. It is never cleared, so it
     * becomes the TRL of every markup closed afterwards in this handler.
     */
    String measurementName;
    /**
     * Many fields from here on (annoPlane, anchor1, anchor2, the direction arrays, the part names,
     * value, textSize, precision) are shared by several markup kinds and are not reset after a
     * measurement is built. A markup that omits an element therefore gets whatever an earlier
     * markup in this handler parsed.
     */
    private double annoPlane[];
    /**
     * True between the start and end events of linearmarkup. While it is set, parseElement passes
     * every event to parseLinearElement.
     */
    private boolean inLinear;
    private double linearColor[];
    private double linearTextPosition[];
    private PDFText linearUnits;
    private PDFText linearUserText;
    /**
     * True inside perpendicularmarkup, routing events to parsePerpendicularElement.
     */
    private boolean inPerpendicular;
    private double perpendicularColor[];
    private double perpendicularTextPosition[];
    private PDFText perpendicularUserText;
    /**
     * Created lazily from the annotation's document by the first closing markup. Every later
     * measurement is added to this same list, which is handed to the view dictionary again after
     * each one.
     */
    PDF3DMeasurementList measurementList;
    /**
     * True inside comment3dmarkup, routing events to parseComment3DElement.
     */
    private boolean inComment3D;
    /**
     * Filled from anchor1 in linear, perpendicular and angular markups, from circlecenter in
     * radial and from anchor in comment3dmarkup.
     */
    double anchor1[];
    double comment3DTextPosition[];
    PDFText comment3DAnchorPartName;
    private String linkedName;
    /**
     * True inside angularmarkup, routing events to parseAngularElement.
     */
    private boolean inAngular;
    /**
     * Comes from the radians attribute. It stays false unless the attribute is present and reads
     * "true" in any letter case.
     */
    private boolean angularRadians;
    private double anchor2[];
    private double leaderDirection1[];
    private double leaderDirection2[];
    private double angularColor[];
    private double textXDirection[];
    private double textYDirection[];
    /**
     * The measured value shared by linear, perpendicular, angular and radial parsing. It is 0.0
     * until a value element is read.
     */
    private double value;
    private PDFText anchor1PartName;
    private PDFText anchor2PartName;
    /**
     * Filled only by precision inside angularmarkup.
     */
    private int angularPrecision;
    private PDFText angularUserText;
    private double angularTextPosition[];
    private double comment3DColor[];
    /**
     * textBoxX and textBoxY default to 0.0. A comment3dmarkup without box elements therefore
     * rebuilds TB as [0.0, 0.0], or with values from an earlier comment markup.
     */
    private double textBoxX;
    private double textBoxY;
    /**
     * Filled only by textsize inside comment3dmarkup. The other markups put their text size in
     * textSize.
     */
    private double comment3DTextSize;
    /**
     * Kept as a plain String, unlike the other user text fields, and converted to PDFText when the
     * measurement is built.
     */
    private String comment3DUserText;
    /**
     * True inside radialmarkup, routing events to parseRadialElement.
     */
    private boolean inRadial;
    private boolean radialShowCircle;
    /**
     * Holds the diameter attribute, which is the inverse of the RD3 R flag.
     */
    private boolean radialDiameter;
    private double radialArcStart[];
    private double radialArcEnd[];
    private double radialColor[];
    private double radialTextPosition[];
    private PDFText radialUserText;
    private double radialExtensionLength;
    /**
     * Set by units inside radialmarkup and inside perpendicularmarkup, and read when either kind
     * is built.
     */
    private PDFText radialUnits;

    /**
     * A single attribute-free AttributesImpl shared by all instances and passed to every
     * startElement that has no attributes. Adding to it would add attributes to all of those
     * elements.
     */
    static final AttributesImpl emptyAttributes = new AttributesImpl();

    /**
     * Shared by linear, perpendicular and radial parsing; angular uses angularPrecision instead.
     */
    private int precision;

    /**
     * Shared by linear, perpendicular, radial and angular parsing.
     */
    private double textSize;

    // Called for both the start (isStart) and the end of every element inside a measure element
    void parseElement(String elementName, String elementText, Attributes attributes, boolean isStart)
    throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException
    {
        // measurename is taken at its closing event, when its text is complete. A null text leaves
        // any earlier name in place.
        if(!isStart && elementName.equals("measurename") && elementText != null)
            measurementName = elementText.trim();
        // The sub-parser is called here before the flag is set, and again by the flag check below,
        // so the opening tag reaches it twice. For radial and angular, reading the attributes
        // twice stores the same values. The linear, perpendicular and comment sub-parsers ignore
        // start events.
        if(isStart && elementName.equals("comment3dmarkup"))
        {
            parseComment3DElement(elementName, elementText, attributes, isStart);
            inComment3D = true;
        }
        // While inside a markup, every start and end event goes to the sub-parser. Each sub-parser
        // stores data only from end events that carry text, plus its own opening tag's attributes.
        if(inComment3D)
            parseComment3DElement(elementName, elementText, attributes, isStart);
        // The closing tag has already passed through the sub-parser above, because the flag is
        // cleared only at the end of this block. No child branch matches the wrapper's name, so
        // that call stores nothing.
        if(!isStart && elementName.equals("comment3dmarkup"))
        {
            // The list is created on the first completed markup of any kind and reused afterwards.
            if(measurementList == null)
                measurementList = PDF3DMeasurementList.newInstance(annotation.getPDFDocument());
            // The anchor and text position arrays may still be null, or may hold values from an
            // earlier markup, if this comment omitted those elements.
            PDF3DMeasurement3DC pdf3dmeasurement3dc = PDF3DMeasurement3DC.newInstance(annotation.getPDFDocument(), anchor1, comment3DTextPosition);
            if(comment3DColor != null)
                pdf3dmeasurement3dc.setC(comment3DColor);
            // The box is rebuilt in textboxx, textboxy order, matching how the writer splits TB.
            // Example: textboxx "120" and textboxy "40" give [120.0, 40.0].
            pdf3dmeasurement3dc.setTB(new double[] {
                textBoxX, textBoxY
            });
            pdf3dmeasurement3dc.setTS(comment3DTextSize);
            if(comment3DUserText != null)
                pdf3dmeasurement3dc.setUT(PDFText.createString(annotation.getPDFDocument(), comment3DUserText));
            // With no measurename read so far, TRL is left unset.
            if(measurementName != null)
                pdf3dmeasurement3dc.setTRL(PDFText.createString(annotation.getPDFDocument(), measurementName));
            if(comment3DAnchorPartName != null)
                pdf3dmeasurement3dc.setN1(comment3DAnchorPartName);
            pdf3dmeasurement3dc.setType();
            pdf3dmeasurement3dc.setC(comment3DColor);
            pdf3dmeasurement3dc.setS(annotation.getCosDictionary());
            // The same object goes into the local list for linkMeasurement and into the PDF
            // measurement list.
            measurements.add(pdf3dmeasurement3dc);
            measurementList.add(pdf3dmeasurement3dc);
            // setMA receives the same list object each time, so the dictionary ends up holding
            // every measurement parsed so far.
            if(measurementDict != null)
                measurementDict.setMA(measurementList);
            // Clearing the flag stops routing, so elements after the closing tag are no longer
            // treated as comment children.
            inComment3D = false;
        }
        // Opening an angular markup reads its radians attribute and starts routing to the angular
        // sub-parser.
        if(isStart && elementName.equals("angularmarkup"))
        {
            parseAngularElement(elementName, elementText, attributes, isStart);
            inAngular = true;
        }
        if(inAngular)
            parseAngularElement(elementName, elementText, attributes, isStart);
        if(!isStart && elementName.equals("angularmarkup"))
        {
            if(measurementList == null)
                measurementList = PDF3DMeasurementList.newInstance(annotation.getPDFDocument());
            // The AD3 constructor receives all the geometry at once: plane, first anchor and
            // leader, second anchor and leader, text position, X and Y directions, and the value.
            PDF3DMeasurementAD3 pdf3dmeasurementad3 = PDF3DMeasurementAD3.newInstance(annotation.getPDFDocument(), annoPlane, anchor1, leaderDirection1, anchor2, leaderDirection2, angularTextPosition, textXDirection, textYDirection, value);
            if(angularColor != null)
                pdf3dmeasurementad3.setC(angularColor);
            // angularRadians is false when no radians attribute has been seen.
            pdf3dmeasurementad3.setDR(angularRadians);
            pdf3dmeasurementad3.setTS(textSize);
            measurementList.add(pdf3dmeasurementad3);
            if(comment3DUserText != null)
                pdf3dmeasurementad3.setUT(PDFText.createString(annotation.getPDFDocument(), comment3DUserText));
            if(measurementName != null)
                pdf3dmeasurementad3.setTRL(PDFText.createString(annotation.getPDFDocument(), measurementName));
            if(anchor1PartName != null)
                pdf3dmeasurementad3.setN1(anchor1PartName);
            if(anchor2PartName != null)
                pdf3dmeasurementad3.setN2(anchor2PartName);
            // Uses angularPrecision, which only angularmarkup children fill.
            pdf3dmeasurementad3.setP(angularPrecision);
            pdf3dmeasurementad3.setUT(angularUserText);
            pdf3dmeasurementad3.setType();
            pdf3dmeasurementad3.setS(annotation.getCosDictionary());
            measurementDict.setMA(measurementList);
            // Recorded for linkMeasurement after being added to the PDF list above.
            measurements.add(pdf3dmeasurementad3);
            inAngular = false;
        }
        // Linear and perpendicular sub-parsers take no attributes, matching writers that open
        // those tags with none.
        if(isStart && elementName.equals("linearmarkup"))
        {
            parseLinearElement(elementName, elementText, isStart);
            inLinear = true;
        }
        if(inLinear)
            parseLinearElement(elementName, elementText, isStart);
        if(!isStart && elementName.equals("linearmarkup"))
        {
            if(measurementList == null)
                measurementList = PDF3DMeasurementList.newInstance(annotation.getPDFDocument());
            // The LD3 constructor receives the plane, both anchors, the linear text position, the
            // Y direction, the value and linearUnits.
            PDF3DMeasurementLD3 pdf3dmeasurementld3 = PDF3DMeasurementLD3.newInstance(annotation.getPDFDocument(), annoPlane, anchor1, anchor2, linearTextPosition, textYDirection, value, linearUnits);
            if(linearColor != null)
                pdf3dmeasurementld3.setC(linearColor);
            pdf3dmeasurementld3.setTS(textSize);
            measurementList.add(pdf3dmeasurementld3);
            if(measurementName != null)
                pdf3dmeasurementld3.setTRL(PDFText.createString(annotation.getPDFDocument(), measurementName));
            if(anchor1PartName != null)
                pdf3dmeasurementld3.setN1(anchor1PartName);
            if(anchor2PartName != null)
                pdf3dmeasurementld3.setN2(anchor2PartName);
            pdf3dmeasurementld3.setType();
            // Uses the shared precision field, which is 0 if no precision element has been read in
            // this handler.
            pdf3dmeasurementld3.setP(precision);
            pdf3dmeasurementld3.setUT(linearUserText);
            pdf3dmeasurementld3.setS(annotation.getCosDictionary());
            measurementDict.setMA(measurementList);
            measurements.add(pdf3dmeasurementld3);
            inLinear = false;
        }
        // The radial opening tag carries showcircle and diameter, which the sub-parser reads at
        // this start event.
        if(isStart && elementName.equals("radialmarkup"))
        {
            parseRadialElement(elementName, elementText, attributes, isStart);
            inRadial = true;
        }
        if(inRadial)
            parseRadialElement(elementName, elementText, attributes, isStart);
        if(!isStart && elementName.equals("radialmarkup"))
        {
            if(measurementList == null)
                measurementList = PDF3DMeasurementList.newInstance(annotation.getPDFDocument());
            // For radial, anchor1 and anchor2 hold the values read from circlecenter and
            // pointoncircle.
            PDF3DMeasurementRD3 pdf3dmeasurementrd3 = PDF3DMeasurementRD3.newInstance(annotation.getPDFDocument(), annoPlane, anchor1, anchor2, radialTextPosition, textXDirection, textYDirection, value);
            if(radialColor != null)
                pdf3dmeasurementrd3.setC(radialColor);
            pdf3dmeasurementrd3.setTS(comment3DTextSize);
            measurementList.add(pdf3dmeasurementrd3);
            if(measurementName != null)
                pdf3dmeasurementrd3.setTRL(PDFText.createString(annotation.getPDFDocument(), measurementName));
            if(radialArcStart != null)
                pdf3dmeasurementrd3.setA3(radialArcStart);
            if(radialArcEnd != null)
                pdf3dmeasurementrd3.setA4(radialArcEnd);
            if(anchor2PartName != null)
                pdf3dmeasurementrd3.setN2(anchor2PartName);
            if(radialUnits != null)
                pdf3dmeasurementrd3.setU(radialUnits);
            if(radialUserText != null)
                pdf3dmeasurementrd3.setUT(radialUserText);
            if(radialColor != null)
                pdf3dmeasurementrd3.setC(radialColor);
            pdf3dmeasurementrd3.setSC(radialShowCircle);
            // Negated because the writer stores the inverse of R in the diameter attribute.
            // Example: diameter="true" rebuilds R as false.
            pdf3dmeasurementrd3.setR(!radialDiameter);
            pdf3dmeasurementrd3.setP(precision);
            // radialExtensionLength is 0.0 unless an extensionlength element was read.
            pdf3dmeasurementrd3.setEL(radialExtensionLength);
            pdf3dmeasurementrd3.setTS(textSize);
            pdf3dmeasurementrd3.setType();
            pdf3dmeasurementrd3.setS(annotation.getCosDictionary());
            measurementDict.setMA(measurementList);
            measurements.add(pdf3dmeasurementrd3);
            inRadial = false;
        }
        // Opening a perpendicular markup starts routing its children to parsePerpendicularElement.
        if(isStart && elementName.equals("perpendicularmarkup"))
        {
            parsePerpendicularElement(elementName, elementText, isStart);
            inPerpendicular = true;
        }
        if(inPerpendicular)
            parsePerpendicularElement(elementName, elementText, isStart);
        if(!isStart && elementName.equals("perpendicularmarkup"))
        {
            if(measurementList == null)
                measurementList = PDF3DMeasurementList.newInstance(annotation.getPDFDocument());
            // The PD3 constructor takes leaderDirection1, filled by the single leaderdirection
            // element, and radialUnits, filled by units inside perpendicularmarkup.
            PDF3DMeasurementPD3 pdf3dmeasurementpd3 = PDF3DMeasurementPD3.newInstance(annotation.getPDFDocument(), annoPlane, anchor1, anchor2, leaderDirection1, perpendicularTextPosition, textYDirection, value, radialUnits);
            if(perpendicularColor != null)
                pdf3dmeasurementpd3.setC(perpendicularColor);
            pdf3dmeasurementpd3.setTS(comment3DTextSize);
            measurementList.add(pdf3dmeasurementpd3);
            if(measurementName != null)
                pdf3dmeasurementpd3.setTRL(PDFText.createString(annotation.getPDFDocument(), measurementName));
            if(anchor1PartName != null)
                pdf3dmeasurementpd3.setN1(anchor1PartName);
            if(anchor2PartName != null)
                pdf3dmeasurementpd3.setN2(anchor2PartName);
            if(perpendicularUserText != null)
                pdf3dmeasurementpd3.setUT(perpendicularUserText);
            if(perpendicularColor != null)
                pdf3dmeasurementpd3.setC(perpendicularColor);
            pdf3dmeasurementpd3.setTS(textSize);
            // Uses the shared precision field.
            pdf3dmeasurementpd3.setP(precision);
            pdf3dmeasurementpd3.setType();
            pdf3dmeasurementpd3.setS(annotation.getCosDictionary());
            measurementDict.setMA(measurementList);
            measurements.add(pdf3dmeasurementpd3);
            inPerpendicular = false;
        }
    }

    /**
     * Stores one child of perpendicularmarkup when its end event arrives with text. The text is
     * trimmed, and each recognised name writes one field. Start events, null text and unknown
     * names change nothing. The numeric children throw NumberFormatException on non-numeric text,
     * and precision must be an integer such as "3".
     */
    private void parsePerpendicularElement(String elementName, String elementText, boolean isStart)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The check runs only at end events, when the element's text is complete.
        if(!isStart && elementText != null)
            if(elementName.equals("annoplane"))
                annoPlane = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1"))
                anchor1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1partname"))
                anchor1PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("anchor2"))
                anchor2 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor2partname"))
                anchor2PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("textposition"))
                perpendicularTextPosition = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("leaderdirection"))
                leaderDirection1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textydirection"))
                textYDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textsize"))
                textSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("markupcolor"))
                perpendicularColor = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("value"))
                value = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("precision"))
                precision = Integer.parseInt(elementText.trim());
            else
            if(elementName.equals("usertext"))
                perpendicularUserText = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("units"))
                radialUnits = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
    }

    /**
     * Same contract as the perpendicular reader, except that the text position goes to
     * linearTextPosition, the color to linearColor, the user text to linearUserText and the units
     * to linearUnits. There is no leader direction branch, so a leaderdirection inside
     * linearmarkup is ignored.
     */
    private void parseLinearElement(String elementName, String elementText, boolean isStart)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Start events and null text store nothing.
        if(!isStart && elementText != null)
            if(elementName.equals("annoplane"))
                annoPlane = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1"))
                anchor1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1partname"))
                anchor1PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("anchor2"))
                anchor2 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor2partname"))
                anchor2PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("textposition"))
                linearTextPosition = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textydirection"))
                textYDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textsize"))
                textSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("markupcolor"))
                linearColor = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("value"))
                value = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("precision"))
                precision = Integer.parseInt(elementText.trim());
            else
            if(elementName.equals("usertext"))
                linearUserText = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("units"))
                linearUnits = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
    }

    /**
     * Reads radialmarkup's own attributes at its start event and its children at their end events.
     * circlecenter and pointoncircle fill anchor1 and anchor2, anchorpartname fills
     * anchor2PartName, and arcstart, arcend and extensionlength fill radial-only fields.
     */
    private void parseRadialElement(String elementName, String elementText, Attributes attributes, boolean isStart)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Attributes are taken only from the radialmarkup opening tag, never from a child's start
        // tag.
        if(isStart && attributes != null && elementName.equals("radialmarkup") && attributes != null)
        {
            // findAttribute returns -1 when the attribute is missing, leaving the field at its
            // earlier value.
            int i = XFDFAnnotation.findAttribute("showcircle", attributes);
            // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" give
            // false.
            if(i != -1)
                radialShowCircle = Boolean.valueOf(attributes.getValue(i)).booleanValue();
            i = XFDFAnnotation.findAttribute("diameter", attributes);
            // The stored flag is the inverse of R; parseElement negates it again when the
            // measurement is built.
            if(i != -1)
                radialDiameter = Boolean.valueOf(attributes.getValue(i)).booleanValue();
        }
        // Child values are stored at end events with text, after trimming.
        if(!isStart && elementText != null)
            if(elementName.equals("annoplane"))
                annoPlane = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("circlecenter"))
                anchor1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("pointoncircle"))
                anchor2 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("arcstart"))
                radialArcStart = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("arcend"))
                radialArcEnd = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchorpartname"))
                anchor2PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("textposition"))
                radialTextPosition = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textxdirection"))
                textXDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textydirection"))
                textYDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textsize"))
                textSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("markupcolor"))
                radialColor = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("value"))
                value = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("precision"))
                precision = Integer.parseInt(elementText.trim());
            else
            if(elementName.equals("extensionlength"))
                radialExtensionLength = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("textsize"))
                textSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("units"))
                radialUnits = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("usertext"))
                radialUserText = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
    }

    /**
     * Reads the radians attribute from the angularmarkup opening tag and the children at their end
     * events. leaderdirection1 and leaderdirection2 fill the two leader fields, and precision
     * fills angularPrecision. There is no units branch, so a units element inside angularmarkup is
     * ignored.
     */
    private void parseAngularElement(String elementName, String elementText, Attributes attributes, boolean isStart)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Attributes are read only at the angularmarkup opening tag.
        if(isStart && attributes != null && elementName.equals("angularmarkup") && attributes != null)
        {
            // A missing radians attribute gives -1 and leaves angularRadians unchanged.
            int i = XFDFAnnotation.findAttribute("radians", attributes);
            // Boolean.valueOf maps "true" in any letter case to true and any other text to false.
            if(i != -1)
                angularRadians = Boolean.valueOf(attributes.getValue(i)).booleanValue();
        }
        // Children are stored at end events with text; start events store nothing.
        if(!isStart && elementText != null)
            if(elementName.equals("annoplane"))
                annoPlane = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1"))
                anchor1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor1partname"))
                anchor1PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("anchor2"))
                anchor2 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchor2partname"))
                anchor2PartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("textposition"))
                angularTextPosition = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("leaderdirection1"))
                leaderDirection1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("leaderdirection2"))
                leaderDirection2 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textxdirection"))
                textXDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textydirection"))
                textYDirection = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textsize"))
                textSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("markupcolor"))
                angularColor = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("value"))
                value = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("precision"))
                angularPrecision = Integer.parseInt(elementText.trim());
            else
            if(elementName.equals("usertext"))
                angularUserText = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
    }

    /**
     * Stores children of comment3dmarkup at their end events. anchor fills the shared anchor1
     * field, textboxx and textboxy fill the two box scalars, textsize fills comment3DTextSize, and
     * usertext is kept as a trimmed String. The numeric children throw NumberFormatException on
     * non-numeric text.
     */
    void parseComment3DElement(String elementName, String elementText, Attributes attributes, boolean isStart)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Start events and null text store nothing, so a child with no text keeps whatever an
        // earlier comment markup stored.
        if(!isStart && elementText != null)
            if(elementName.equals("anchor"))
                anchor1 = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textposition"))
                comment3DTextPosition = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("anchorpartname"))
                comment3DAnchorPartName = PDFText.createString(annotation.getPDFDocument(), elementText.trim());
            else
            if(elementName.equals("markupcolor"))
                comment3DColor = ExDataXfdfCodec.parseDoubles(elementText.trim(), " ");
            else
            if(elementName.equals("textboxx"))
                textBoxX = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("textboxy"))
                textBoxY = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("textsize"))
                comment3DTextSize = (new Double(elementText.trim())).doubleValue();
            else
            if(elementName.equals("usertext"))
                comment3DUserText = elementText.trim();
    }

}
