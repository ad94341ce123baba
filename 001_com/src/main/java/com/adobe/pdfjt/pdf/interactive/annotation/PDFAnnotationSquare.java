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
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 *  PDFAnnotationSquare is the Square Annotation object.
 */
public class PDFAnnotationSquare extends PDFAnnotationMarkup
    implements PDFAnnotationWithBorderEffects,
               PDFAnnotationWithFringe
{
    /**
     *  Initialize private PDFAnnotationSquare object.
     *
     *  @param cosObject underlying CosDictionary object.
     */
    private PDFAnnotationSquare(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Wraps an existing Square annotation dictionary. Only getInstance reaches this.
        super(cosObject);
    }


    /**
     *  Returns PDFAnnotationSquare object from the specified CosObject.
     *
     *  @return PDFAnnotationSquare object.
     */
    public static PDFAnnotationSquare getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A null CosObject gives a null result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // A wrapper already registered for cosObj is reused instead of building a second one.
        PDFAnnotationSquare annotSquare = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationSquare.class);

        if (annotSquare == null)
            annotSquare = new PDFAnnotationSquare(cosObj);

        return annotSquare;
    }


    /**
     *  Initialize private PDFAnnotationSquare object.
     */
    private PDFAnnotationSquare(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(pdfDoc);
        // Runs after super so the new dictionary is tagged as a Square annotation.
        setSubtype(ASName.k_Square);
    }


    /**
     *  Creates and returns a PDFAnnotationSquare object.
     *
     *  @return PDFAnnotationSquare object.
     */
    public static PDFAnnotationSquare newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return new PDFAnnotationSquare(pdfDoc);
    }


    /**
     *  Returns whether the specified annotation has a border effect.
     *
     *  @return boolean.
     */
    public boolean hasBorderEffect()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_BE);
    }


    /**
     *  Set interior color of the square or circle, expressed in DeviceRGB.
     *  @param redIC   red component of the IC array.
     *  @param greenIC green component of the IC array.
     *  @param blueIC  blue component of the IC array.
     */
    public void setInteriorColor(double redIC,double greenIC,double blueIC)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Components go into IC in red, green, blue order. No range check is done here.
        double[] aryIc = {redIC,greenIC,blueIC};
        PDFAnnotationUtils.setInteriorColor(aryIc,this);
    }


    /**
     *  Get interior color of the square or circle.
     *
     *  @return Double[].
     */
    public double[] getInteriorColor()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
       return PDFAnnotationUtils.getInteriorColor(this);
    }


    // Overridden methods of the interface PDFAnnotationWithFringe.

    /**
     *  Returns the fringe of this annotation.
     *  Fringe identifies an additional offset to be used when drawing the
     *  annotation.
     *
     *  @return double[] [left, bottom, right, top]
     */
    @Override
    public double[] getFringe()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFAnnotationWithFringe.FringeGetterSetter.getFringe(this);
    }


    /**
     *  Sets the fringe on this annotation.
     *  Fringe identifies an additional offset to be used when drawing the
     *  annotation.
     *
     *  @param sLeftRight the left and right offsets
     *  @param sBottomTop the bottom and top offsets
     */
    @Override
    public void setFringe(String sLeftRight, String sBottomTop)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
       PDFAnnotationWithFringe.FringeGetterSetter.setFringe(this, sLeftRight, sBottomTop);
    }


    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithFringe#setFringe(double[])
     */
    @Override
    public void setFringe(double[] aRect)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
       PDFAnnotationWithFringe.FringeGetterSetter.setFringe(this, aRect);
    }


    /**
     *  Returns a boolean indicating if annotation has RD attribute or not.
     *
     *  @return boolean
     */
    @Override
    public boolean hasFringe()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The fringe is stored under RD, so this is the presence test for getFringe.
        return dictionaryContains(ASName.k_RD);
    }


    /**
     * Transform the Fringe of the Annotation.
     *
     * @param matrix the <code>ASMatrix</code> used to transform the fringe.
     * @param rotation the rotation of the annotation expressed in radians
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     */
    @Override
    public void transformFringe(final ASMatrix matrix, final double rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Read, modify, write: the current fringe is read before setFringe overwrites RD. Since
        // transform calls this before transformRect, any Rect read here is still untransformed.
        setFringe(
            PDFAnnotationUtils.computeContentInsets(
                this,
                matrix,
                rotation,
                getFringe()));
    }
    // End of interface PDFAnnotationWithFringe.


    // Begin overridden methods of PDFAnnotationWithBorderEffects.
    @Override
    public PDFBorderEffects getBorderEffects()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFBorderEffects.getInstance(
            getDictionaryCosObjectValue(ASName.k_BE));
    }


    /**
     *  Procures the specified BE attribute. If the specified
     *  annotation does not have BE attribute then a new one
     *  is created and returned without being set on the annotation.
     *
     *  @return PDFBorderEffects object
     */
    @Override
    public  PDFBorderEffects procureBorderEffects()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // An existing BE entry is returned as is. Only an absent one leads to a new object.
        PDFBorderEffects borderEffects =
            getBorderEffects();

        if(borderEffects == null) {
            // The new object is not stored on the annotation until setBorderEffects is called, so
            // edits to it are otherwise lost.
            borderEffects =
                PDFBorderEffects.newInstance(
                  getPDFDocument());
        }

        return borderEffects;
    }

    @Override
    public void setBorderEffects(PDFBorderEffects borderEffects)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Replaces any BE entry already present.
        setDictionaryValue(
            ASName.k_BE,
            borderEffects);
    }
    // End of overridden methods of PDFAnnotationWithBorderEffects.

    @Override
    public void transform(final ASMatrix matrix, final double rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Transform the fringe dimensions.
        transformFringe(matrix, rotation);

        // Transform the rectangle dimensions.
        transformRect(matrix);

        // Fringe, then Rect, then appearances. Moving transformFringe after transformRect would
        // compute insets against the already transformed Rect.
        transformAppearances(matrix, rotation);
    }

   /**
    * Applies any type of rotation to the content of the Annotation.
    * @param absoluteRect the Absolute Page Rectangle dimensions.
    * @param rotation the rotation to be applied.
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    * @throws PDFInvalidParameterException
    */
   @Override
    public void applyRotation(
        final PDFRectangle absoluteRect,
        int               rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Zero means "use the stored rotation", so a caller cannot ask for an explicit zero
        // rotation here.
        if (rotation == 0) { rotation = getRotation(); }

        // Both the annotation and its popup are rotated against the same page width and height.
        final double dblHeight = absoluteRect.height();
        final double dblWidth  = absoluteRect.width();

        double[] aryPts = null;
        double[] aryGp  = null;
        PDFRectangle rectAP = null;

        // The popup is looked up once. Both the popup branches below depend on this single null
        // test.
        final PDFAnnotationPopup annotPopup = getPopup();
        // Rect values are used as four numbers, indices 0 to 3.
        final double[] point = getRect().getValues();

        // Compute the new rectangle for the Standard Annotation Content.
        final double[] annotRect = PDFAnnotationUtils.rotatePoints(
            point,
            dblWidth,
            dblHeight,
            rotation);

        // Compute the new rectangle for the Popup.
        if(annotPopup != null)
        {
            // The popup points are computed before the annotation's Rect is replaced.
            aryPts   = getPopup().getRect().getValues();
            aryGp = PDFAnnotationUtils.rotatePoints(
               aryPts,
               dblWidth,
               dblHeight,
               rotation);
        }

        // Set the Standard Annotation Content.
        setRect(
            PDFRectangle.newInstance(
                getPDFDocument(),
                annotRect[0],
                annotRect[1],
                annotRect[2],
                annotRect[3]));

        // Set the Rect of the Popup.
        if(annotPopup != null)
        {
            // aryGp is set, because this branch has the same condition as the one that computed
            // it.
            getPopup().setRect(
                PDFRectangle.newInstance(
                    getPDFDocument(),
                    aryGp[0],
                    aryGp[1],
                    aryGp[2],
                    aryGp[3]));
        }
    }
}
