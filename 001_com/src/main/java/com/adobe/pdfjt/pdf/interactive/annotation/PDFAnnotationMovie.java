/*
 * Wraps a Movie annotation dictionary. getInstance returns a cached wrapper or builds one over an
 * existing dictionary, and newInstance creates a new annotation with subtype Movie. The Movie
 * entry and the activation entry A go through PDFMultimediaUtil, which checks parameter types on
 * write and builds typed objects on read. A may hold either a boolean flag or a dictionary, and
 * movieActivationInfoIsFlag and movieActivationInfoIsDictionary tell which form is present.
 * transform adds the new angle to any stored rotation, then moves the rectangle and the
 * appearances.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFAnnotationMovie extends PDFAnnotation
{
    private PDFAnnotationMovie(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException,
                com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        super(cosObj);
    }

    public static PDFAnnotationMovie newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
                PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return new PDFAnnotationMovie(pdfDoc);
    }

    private PDFAnnotationMovie(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
                PDFIOException, PDFSecurityException
    {
        super(pdfDoc);
        // The subtype is set at creation so the new dictionary is marked as a Movie annotation.
        setSubtype(ASName.k_Movie);
    }

    public static PDFAnnotationMovie getInstance(CosObject cosDict) throws PDFInvalidDocumentException,
                PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // When checkNullCosObject yields null, the caller gets null instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosDict) == null)
        {
            return null;
        }

        // A cached wrapper for the same dictionary is reused before a new one is built.
        PDFAnnotationMovie annot = PDFCosObject.getCachedInstance(cosDict, PDFAnnotationMovie.class);

        if (annot == null)
        {
            annot = new PDFAnnotationMovie(cosDict);
        }

        return annot;
    }

    /**
     * rotateAngle is in radians, while the rotation is stored in whole degrees.
     */
    @Override
    public void transform(ASMatrix transMatrix, double rotateAngle)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Movie annotation can be rotated separately from the page, so we have
        // to take this in account.
        int rotation = 0;

        // First check on existent of rotation flag. Note, rotation concatenated
        // with rotateRadians.
        if (hasRotation())
        {
            // The stored degrees are converted to radians, added to rotateAngle, reduced modulo 2π
            // and turned back into degrees. The int cast then drops any fraction, so a stored 90
            // plus π/2 gives about 180. A negative sum stays negative, because % keeps the sign of
            // its left operand.
            rotation = (int) Math.toDegrees((Math.toRadians(getRotation()) + rotateAngle)
                    % (2 * Math.PI));
        }
        else
        {
            // With no stored rotation, the angle alone is converted and truncated to whole
            // degrees.
            rotation = (int) Math.toDegrees(rotateAngle);
        }

        // The combined rotation is stored before the rectangle and the appearances are
        // transformed.
        setRotation(rotation);

        // Transform bounding rectangle.
        transformRect(transMatrix);

        // Transform appearances
        transformAppearances(transMatrix, rotateAngle);
    }

    public PDFCosDictionary getMovie() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFMultimediaUtil.createPDFMultimediaObject("PDFMovie", getDictionaryCosObjectValue(ASName.k_Movie));
    }

    public void setMovie(PDFCosDictionary value) throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        // The type check runs first; a null value is then refused with
        // PDFInvalidParameterException, so Movie cannot be removed through this setter.
        PDFMultimediaUtil.checkParameterType("com.adobe.pdfjt.pdf.multimedia.PDFMovie", value);

        if (value == null)
        {
            throw new PDFInvalidParameterException("Movie can't be null");
        }

        setDictionaryValue(ASName.k_Movie, value);
    }

    // Define type of movie activation information.
    public boolean movieActivationInfoIsFlag()
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Reads A directly from the COS dictionary without wrapping it; the result is false when A
        // is absent or holds a dictionary.
        CosObject cosValue = getCosDictionary().get(ASName.k_A);
        return (cosValue instanceof CosBoolean);
    }

    public boolean movieActivationInfoIsDictionary()
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Likewise, this is false when A is absent or holds a flag.
        CosObject cosValue = getCosDictionary().get(ASName.k_A);
        return (cosValue instanceof CosDictionary);
    }

    public void setMovieActivationInfoAsFlag(boolean value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Overwrites A, replacing any activation dictionary with a plain flag.
        setDictionaryBooleanValue(ASName.k_A, Boolean.valueOf(value));
    }

    public void setMovieActivationInfoAsDictionary(PDFCosDictionary value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        // Unlike setMovie, no null check follows the type check.
        PDFMultimediaUtil.checkParameterType("com.adobe.pdfjt.pdf.multimedia.PDFMovieActivation", value);

        setDictionaryValue(ASName.k_A, value);
    }

    public boolean getMovieActivationInfoAsFlag() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Meant for the flag form of A; call movieActivationInfoIsFlag first to learn which form
        // is stored.
        return getDictionaryBooleanValue(ASName.k_A);
    }

    public PDFCosDictionary getMovieActivationInfoAsDict()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Builds a typed activation object from A; this is meant for the dictionary form, which
        // movieActivationInfoIsDictionary detects.
        return PDFMultimediaUtil.createPDFMultimediaObject("PDFMovieActivation",
                getDictionaryCosObjectValue(ASName.k_A));
    }

}
