package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsAnnotation;

import java.util.Arrays;
import java.util.List;

/**
 *  PDFAnnotationScreen is a Screen Annotation object
 */
public class PDFAnnotationScreen extends PDFAnnotation
{
    /**
     *  Required properties of the Screen Annotation object.
     */
    protected static final List requiredKeys;


    /**
     *  Permissible properties of the Screen Annotation object.
     */
    protected static final List knownKeys;


    /**
     *  Initialize private PDFAnnotationScreen object.
     *
     *  @param cosObj the underlying CosDictionary object.
     */
    private PDFAnnotationScreen(CosObject cosObj)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        // Wraps an existing annotation dictionary. Only getInstance reaches this, and only when no
        // wrapper for cosObj is already cached.
        super(cosObj);
    }


    /**
     *  Creates a new Screen annotation in the given document.
     *
     *  @return PDFAnnotationScreen object
     */
    public static PDFAnnotationScreen newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Each call builds a fresh annotation dictionary in pdfDoc.
        return new PDFAnnotationScreen(pdfDoc);
    }


    /**
     *  Initialize private PDFAnnotationScreen object.
     */
    private PDFAnnotationScreen(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(pdfDoc);
        // Runs after super so the new dictionary is tagged as a Screen annotation.
        setSubtype(ASName.k_Screen);
    }


    /**
     *  Returns PDFAnnotationScreen object from the specified CosObject.
     *
     *  @return PDFAnnotationScreen object
     */
    public static PDFAnnotationScreen getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A null CosObject gives a null result rather than a wrapper around nothing.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // A wrapper already registered for cosObj is reused, so repeated lookups of one dictionary
        // return the same object.
        PDFAnnotationScreen annotScreen = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationScreen.class);

        if (annotScreen == null)
            annotScreen = new PDFAnnotationScreen(cosObj);

        return annotScreen;
    }


    /**
     *  Returns the subtype, throwing if it is missing.
     *
     *  @return ASName object
     */
    public ASName requireSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Unlike a plain getter, an absent Subtype is treated as a malformed document.
        ASName subtype = getDictionaryNameValue(ASName.k_Subtype);

        if(subtype == null) {
               throw new PDFInvalidDocumentException("Unable to get Subtype.");
        }

        return subtype;
    }


    /**
     *  Predicate method used to indicate if subtype exists.
     *
     *  @return boolean
     */
    public boolean hasSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }


    /**
     *  Get additional actions associated with annotation.
     *
     *  @return PDFAdditionalActions object
     */
    @Override
    public PDFAdditionalActions getAdditionalActions()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFAdditionalActionsAnnotation.getInstance
            (getDictionaryCosObjectValue(ASName.k_AA));
    }



    /**
     *  Set action associated with the annotation.
     */
    public void setAdditionalActions(PDFAdditionalActionsAnnotation action)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException

    {
        // Replaces any AA entry already present on the annotation.
        setDictionaryValue(ASName.k_AA, action);
    }


    /**
     *  Procures the specified AA attribute. If the specified
     *  annotation does not have AA attribute then a new one
     *  is created and returned without being set on the annotation.
     *
     *  @return PDFAdditionalAction object.
     */
    public PDFAdditionalActions procureAA()
        throws PDFInvalidParameterException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // does the annotation have AA attribute
        if (!hasAdditionalActions())
        {
            // The new object is not stored on the annotation. Two calls on an annotation without
            // AA give two separate objects, and neither is kept unless passed to
            // setAdditionalActions.
            return
                PDFAdditionalActionsAnnotation.newInstance(getPDFDocument());
        }
        else
        {
            // The AA entry already on the annotation is returned, so no new object is created.
            return getAdditionalActions();
        }
    }


    /**
     *  Returns a boolean indicating if annotation has
     *  AA attribute or not.
     *
     *  @return boolean
     */
    public boolean hasAdditionalActions()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_AA);
    }


    /**
     *  Returns own appearance characteristic data.
     *
     *  @return PDFAppearanceCharacteristics object.
     */
    public PDFAppearanceCharacteristics getMK()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFAppearanceCharacteristics.getInstance
            (getDictionaryCosObjectValue(ASName.k_MK));
    }


    /**
     *  Sets its own appearance characteristic data.
     */
    public void setMK(PDFAppearanceCharacteristics appearanceCharacteristics)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_MK,
            appearanceCharacteristics);
    }

    /**
     *  Returns a boolean indicating if annotation
     *  has MK dictionary or not.
     *
     *  @return boolean
     */
    public boolean hasMK()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_MK);
    }

    /**
     * The stored rotation is in degrees and the rotation argument is in radians. Rotation is
     * updated first, then Rect, then the appearances.
     */
    @Override
    public void transform(final ASMatrix matrix, final double rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Combine the existing rotation with the new one, reduced modulo 2*pi.
        int flnormRotation = 0;
        // Only the combined value is reduced modulo 2*pi. With no existing rotation, 2*pi is stored
        // as 360, not 0.
        if (hasRotation())
        {
            final double dblRad = Math.toRadians(getRotation());

            // Example: a stored 270 plus pi/2 gives 2*pi, and 2*pi % (2*pi) is 0. A stored 45 plus
            // pi/4 gives 90. Java's % keeps the sign, so a negative sum stays negative. The int cast
            // truncates toward zero.
            flnormRotation =
                    (int) Math.toDegrees((dblRad + rotation) % (2 * Math.PI));
        }
        else
        {
            flnormRotation = (int) Math.toDegrees(rotation);
        }

        // The whole degrees computed above are stored, and any fraction of a degree is dropped.
        setRotation(flnormRotation);

        transformRect(matrix);
        transformAppearances(matrix, rotation);
    }

    /**
     * Key names are held without a leading slash.
     */
    static
    {
        // Arrays.asList gives fixed-size lists, so adding to or removing from these throws
        // UnsupportedOperationException.
        requiredKeys = Arrays.asList(new String[]{
                "Subtype"});

        knownKeys = Arrays.asList(new String[]{
                "Subtype",
                "MK",
                "AA"
        });
    }
}
