/*
 * Turns a raw annotation object into the typed wrapper for its Subtype. Null is checked first,
 * then the dictionary type, then the Subtype is mapped through PDFAnnotationEnum. The switch hands
 * the object to that class's getInstance, so the object is wrapped and cached by the matching
 * class. Values that map to no listed case fall through to PDFAnnotationUnknown, so any dictionary
 * yields a wrapper.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Picks the annotation class from the annotation's Subtype; an unknown or missing Subtype gives
 * a PDFAnnotationUnknown.
 */
public final class PDFAnnotationFactory
{
    private PDFAnnotationFactory()
    {
    }

    /**
     * Null or a null object gives null.
     */
    public static PDFAnnotation getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both Java null and a PDF null object count as no annotation.
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        if (!(cosObject instanceof CosDictionary))
        {
            // Anything that is neither null nor a dictionary is an error, not an unknown
            // annotation.
            throw new PDFInvalidDocumentException("CosDictionary expected for an annotation");
        }
        // The Subtype is read straight from the dictionary, and the result depends only on this
        // name.
        ASName subtype = ((CosDictionary)cosObject).getName(ASName.k_Subtype);
        PDFAnnotationEnum kind = PDFAnnotationEnum.getInstance(subtype);
        if (kind == null)
        {
            // A Subtype that the enum does not map gives the generic wrapper, not an exception.
            return PDFAnnotationUnknown.getInstance(cosObject);
        }
        switch (kind)
        {
        case Widget:
            // Each case delegates to the matching class's getInstance; for example, Subtype Ink
            // reaches PDFAnnotationInk.getInstance.
            return PDFAnnotationWidget.getInstance(cosObject);
        case Circle:
            return PDFAnnotationCircle.getInstance(cosObject);
        case Square:
            return PDFAnnotationSquare.getInstance(cosObject);
        case PolyLine:
            return PDFAnnotationPolyline.getInstance(cosObject);
        case Polygon:
            return PDFAnnotationPolygon.getInstance(cosObject);
        case Caret:
            return PDFAnnotationCaret.getInstance(cosObject);
        case FreeText:
            return PDFAnnotationFreeText.getInstance(cosObject);
        case Highlight:
            return PDFAnnotationHighlight.getInstance(cosObject);
        case Ink:
            return PDFAnnotationInk.getInstance(cosObject);
        case Line:
            return PDFAnnotationLine.getInstance(cosObject);
        case Squiggly:
            return PDFAnnotationSquiggly.getInstance(cosObject);
        case StrikeOut:
            return PDFAnnotationStrikeOut.getInstance(cosObject);
        case Underline:
            return PDFAnnotationUnderline.getInstance(cosObject);
        case Redact:
            return PDFAnnotationRedaction.getInstance(cosObject);
        case Stamp:
            return PDFAnnotationStamp.getInstance(cosObject);
        case Link:
            return PDFAnnotationLink.getInstance(cosObject);
        case Sound:
            return PDFAnnotationSound.getInstance(cosObject);
        case Movie:
            return PDFAnnotationMovie.getInstance(cosObject);
        case Screen:
            return PDFAnnotationScreen.getInstance(cosObject);
        case TrapNet:
            return PDFAnnotationTrapNet.getInstance(cosObject);
        case Watermark:
            return PDFAnnotationWatermark.getInstance(cosObject);
        case ThreeD:
            return PDFAnnotation3D.getInstance(cosObject);
        case PrinterMark:
            return PDFAnnotationPrinterMark.getInstance(cosObject);
        case FileAttachment:
            return PDFAnnotationFileAttachment.getInstance(cosObject);
        case Popup:
            return PDFAnnotationPopup.getInstance(cosObject);
        case Projection:
            return PDFAnnotationProjection.getInstance(cosObject);
        case RichMedia:
            return PDFAnnotationRichMedia.getInstance(cosObject);
        // StickyNote and Text share one wrapper class.
        case StickyNote:
        case Text:
            return PDFAnnotationText.getInstance(cosObject);
        // Enum values with no case here still get a wrapper instead of null.
        default:
            return PDFAnnotationUnknown.getInstance(cosObject);
        }
    }
}
