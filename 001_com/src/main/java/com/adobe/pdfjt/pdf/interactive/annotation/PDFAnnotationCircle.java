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
 * Circle markup annotation. Beyond the fringe (/RD) it supports border effects (/BE) and an
 * interior color.
 */
public class PDFAnnotationCircle extends PDFAnnotationMarkup
                                    implements PDFAnnotationWithBorderEffects, PDFAnnotationWithFringe
{

    
    /**
     * Wraps an existing dictionary without touching /Subtype. Used only by getInstance.
     */
    private PDFAnnotationCircle(CosObject cosObj)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObj);
    }

    /**
     * Get the PDFAnnotationCircle instance for the given PDF COS object. If there
     * is no cached PDFAnnotationCircle with equivalent COS objects, a new
     * PDFAnnotationCircle is instantiated and returned.
     * @param cosObject The inner PDF COS object
     */
    public static PDFAnnotationCircle getInstance(CosObject cosObject)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null from checkNullCosObject gives null here, with no wrapper created.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // The cached wrapper is reused so that one COS object maps to one PDFAnnotationCircle.
        PDFAnnotationCircle annoInstance = PDFCosObject.getCachedInstance(cosObject, PDFAnnotationCircle.class);
        if (annoInstance == null)
            annoInstance = new PDFAnnotationCircle(cosObject);

        return annoInstance;
    }

    /**
     * Factory method for creating a new PDFAnnotationCircle on the specified PDFDocument.
     * @param doc The new PDFAnnotationCircle <code>doc</code>.
     * @return Returns the new PDFAnnotationCircle that was created.
     */
    public static PDFAnnotationCircle newInstance(PDFDocument doc)
        throws 
            PDFInvalidDocumentException,  PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationCircle(doc);
    }

    /**
     * Only newInstance uses this constructor. /Subtype is set so the new dictionary is recognised
     * as a circle.
     */
    private PDFAnnotationCircle(PDFDocument doc) 
            throws 
                PDFInvalidDocumentException , PDFIOException, PDFSecurityException
    {
        super(doc);
        this.setSubtype(ASName.k_Circle);
    }

    /**
     * Get the annotation's interior color.
     *
     * @return The annotation's interior color
     * @throws PDFInvalidDocumentException  {@inheritDoc}
     * @throws PDFIOException               {@inheritDoc}
     * @throws PDFSecurityException         {@inheritDoc}
     */
    public double[] getInteriorColor()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFAnnotationUtils.getInteriorColor(this);
    }

    /**
     * Sets the annotation's interior color.
     *
     * @param red   The red component
     * @param green The green component
     * @param blue  The blue component
     * @throws PDFInvalidDocumentException  {@inheritDoc}
     * @throws PDFIOException               {@inheritDoc}
     * @throws PDFSecurityException         {@inheritDoc}
     */
    public void setInteriorColor(final double red,final double green,final double blue)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The three components are passed as one array in red, green, blue order.
        PDFAnnotationUtils.setInteriorColor(new double[]{red,green,blue},this);
    }

    /**
     * A presence check only. getBorderEffects reads the entry itself.
     */
    public boolean hasBorderEffect() throws
                                     PDFInvalidDocumentException, PDFIOException,
                                     PDFSecurityException
    {
            return dictionaryContains(ASName.k_BE);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException              {@inheritDoc}
     * @throws PDFSecurityException        {@inheritDoc}
     */
    @Override
    public double[] getFringe() throws
                                PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException
    {
        return FringeGetterSetter.getFringe(this);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFInvalidParameterException  {@inheritDoc}
     * @throws PDFSecurityException          {@inheritDoc}
     */
    @Override
    public void setFringe(String startValue, String endValue) throws
                                                            PDFInvalidDocumentException,
                                                            PDFIOException,
                                                            PDFInvalidParameterException,
                                                            PDFSecurityException
    {
        FringeGetterSetter.setFringe(this, startValue, endValue);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException  {@inheritDoc}
     * @throws PDFIOException               {@inheritDoc}
     * @throws PDFInvalidParameterException {@inheritDoc}
     * @throws PDFSecurityException         {@inheritDoc}
     */
    @Override
    public void setFringe(double[] fringe) throws
                                           PDFInvalidDocumentException,
                                           PDFIOException,
                                           PDFInvalidParameterException,
                                           PDFSecurityException
    {
        FringeGetterSetter.setFringe(this, fringe);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException              {@inheritDoc}
     * @throws PDFSecurityException        {@inheritDoc}
     */
    @Override
    public boolean hasFringe() throws PDFInvalidDocumentException, PDFIOException,
                                      PDFSecurityException
    {
        return dictionaryContains(ASName.k_RD);
    }

    /**
     * {@inheritDoc}
     *
     * @param matrix     {@inheritDoc}
     * @param brushWidth {@inheritDoc}
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFSecurityException          {@inheritDoc}
     * @throws PDFInvalidParameterException  {@inheritDoc}
     */
    @Override
    public void transformFringe(ASMatrix matrix, double brushWidth)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        double[] fringe = this.getFringe();
        double[] newFringe = PDFAnnotationUtils.computeContentInsets(this, matrix, brushWidth, fringe);
        this.setFringe(newFringe);
    }

    /**
     * {@inheritDoc}
     *
     * @return {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException {@inheritDoc}
     */
    @Override
    public PDFBorderEffects getBorderEffects() throws
                                               PDFInvalidDocumentException, PDFIOException,
                                               PDFSecurityException
    {
        // Wraps whatever /BE holds. procureBorderEffects treats a null result as no border
        // effects.
        return PDFBorderEffects.getInstance(getDictionaryCosObjectValue(ASName.k_BE));
    }

    /**
     * {@inheritDoc}
     *
     * @return {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException {@inheritDoc}
     */
    @Override
    public PDFBorderEffects procureBorderEffects() throws
                                                   PDFInvalidDocumentException, PDFIOException,
                                                   PDFSecurityException
    {
        PDFBorderEffects borderEffects = getBorderEffects();

        if (borderEffects == null)
        {
            // The new effects object is created in the document but is not written to /BE here.
            // Pass it to setBorderEffects to attach it.
            borderEffects = PDFBorderEffects.newInstance(getPDFDocument());
        }
        return borderEffects;

    }

    /**
     * {@inheritDoc}
     *
     * @param borderEffects {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException {@inheritDoc}
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException {@inheritDoc}
     */
    @Override
    public void setBorderEffects(PDFBorderEffects borderEffects) throws
                                                                 PDFInvalidDocumentException, PDFIOException,
                                                                 PDFSecurityException
    {
        // Replaces any existing /BE entry with the given effects.
        setDictionaryValue(ASName.k_BE, borderEffects);
    }

    @Override
    public void transform(ASMatrix transformationMatrix, double uniformScale)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The fringe goes before transformRect so computeContentInsets sees the rectangle before
        // it moves. The appearances follow with the same scale.
        this.transformFringe(transformationMatrix, uniformScale);
        this.transformRect(transformationMatrix);
        this.transformAppearances(transformationMatrix, uniformScale);
    }
    
    @Override
    public void applyRotation(PDFRectangle pageBBox, int rotateValue)
                        throws  PDFInvalidDocumentException, 
                                PDFIOException,
                                PDFSecurityException, 
                                PDFInvalidParameterException {           
        // A value of 0 falls back to the annotation's own rotation. A caller therefore cannot
        // request a zero rotation through this argument.
        if (rotateValue == 0)
            rotateValue = this.getRotation();
        
        // Both rectangles are rotated within the page box, so its width and height bound the
        // result.
        double pageHeight = pageBBox.height();
        double pageWidth  = pageBBox.width();

        double[] point = null;
        double[] popupPoint = null;
    
    
        PDFAnnotationPopup popup = this.getPopup();
        
        // The popup rectangle is rotated against the same page box. popupPoint stays null without
        // a popup, which matches both null checks.
        point = PDFAnnotationUtils.rotatePoints(this.getRect().getValues(), pageWidth, pageHeight, rotateValue);
        if (popup != null)
            popupPoint = PDFAnnotationUtils.rotatePoints(this.getPopup().getRect().getValues(), pageWidth, pageHeight, rotateValue);                                                            
        // The first four rotated values become the new /Rect corners.
        this.setRect( PDFRectangle.newInstance(  this.getPDFDocument(), point[0], point[1], point[2], point[3]));

        if (popup != null)  
            this.getPopup().setRect(PDFRectangle.newInstance(this.getPDFDocument(), popupPoint[0], popupPoint[1], popupPoint[2], popupPoint[3]));
    }       
         
    
}
