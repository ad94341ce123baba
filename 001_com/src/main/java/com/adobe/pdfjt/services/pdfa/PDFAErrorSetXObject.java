/*
 * Error set for PDF/A violations found on XObjects, bound to the XObject error-code class given to
 * the base constructor. Each query method asks the base set through errorCodeSet whether its one
 * code is present, and toString turns every present code into a readable message after the base
 * description. A set starts empty or seeded with one code through the second constructor.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAXObjectErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetXObject extends PDFAErrorSet
{
    public PDFAErrorSetXObject()
    {
        super(PDFAXObjectErrorCode.class);
    }

    public PDFAErrorSetXObject(PDFAErrorCode ec)
    {
        // this() runs first so the base set knows the code class before addErrorCode stores ec.
        this();
        addErrorCode(ec);
    }

    public boolean opiNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.opiNotAllowed);
    }

    public boolean subtype2ValueNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.subtype2ValueNotAllowed);
    }

    public boolean psNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.psNotAllowed);
    }

    public boolean referenceXObjectNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.referenceXObjectNotAllowed);
    }

    public boolean postScriptXObjectNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.postScriptXObjectNotAllowed);
    }

    public boolean alternateImagesNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.alternateImagesNotAllowed);
    }

    public boolean interpolationNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.interpolationNotAllowed);
    }

    public boolean renderingIntentValueNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.renderingIntentValueNotAllowed);
    }

    public boolean softMaskNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.softMaskNotAllowed);
    }

    public boolean transparencyGroupNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.transparencyGroupNotAllowed);
    }

    public boolean imageWithMoreThan8BPCNotAllowed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.imageWithMoreThan8BPCNotAllowed);
    }

    public boolean xObjectIsOptionalContent()
    {
        return errorCodeSet(PDFAXObjectErrorCode.xObjectIsOptionalContent);
    }

    /**
     * Per the message in toString, this flags a device-dependent color space not backed by the
     * PDF/A output intent.
     */
    public boolean deviceDependentColorUsed()
    {
        return errorCodeSet(PDFAXObjectErrorCode.deviceDependentColorUsed);
    }

    public boolean objectXMPMetadataInvalid()
    {
        return errorCodeSet(PDFAXObjectErrorCode.objectXMPMetadataInvalid);
    }

    /**
     * Overrides the base query so the general-failure code is looked up among the XObject codes.
     */
    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAXObjectErrorCode.pdfGeneralFailure);
    }

    @Override
    public String toString()
    {
        // Capacity 5 is only a starting size; the list grows if more of the fifteen checks match.
        ArrayList v = new ArrayList(5);
        // Checks run in a fixed order, so messages keep it; with only the OPI and SMask codes set,
        // the result is the base text, a space, then [OPI entry not permitted, SMask not permitted
        // for images].
        if (pdfGeneralFailure())
            v.add("pdf general failure");
        if (opiNotAllowed())
            v.add("OPI entry not permitted");
        if (subtype2ValueNotAllowed())
            v.add("Subtype 2 value not permitted");
        if (psNotAllowed())
            v.add("PS entry not permitted");
        if (referenceXObjectNotAllowed())
            v.add("reference xobject not allowed");
        if (postScriptXObjectNotAllowed())
            v.add("postscript xobject not allowed");
        if (alternateImagesNotAllowed())
            v.add("alternate images not allowed in image xobjects");
        if (interpolationNotAllowed())
            v.add("interpolation now allowed for images");
        if (renderingIntentValueNotAllowed())
            v.add("ri value not permitted");
        if (softMaskNotAllowed())
            v.add("SMask not permitted for images");
        if (transparencyGroupNotAllowed())
            v.add("transparency group not allowed");
        if (imageWithMoreThan8BPCNotAllowed())
            v.add("16-bit (and greater) images not allowed");
        if (xObjectIsOptionalContent())
            v.add("xObject has an OC (optional content) entry");
        if (deviceDependentColorUsed())
            v.add("xObject uses device-dependent color space not backed by PDF/A output intent");
        if (objectXMPMetadataInvalid())
            v.add("Object XMP metadata is not valid");
        // With no XObject code set, the list prints as [].
        return super.toString() + " " + v;
    }
}
