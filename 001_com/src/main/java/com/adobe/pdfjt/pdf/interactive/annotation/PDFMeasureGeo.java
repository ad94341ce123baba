package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Geospatial measure dictionary. Each entry has a get, set and has method; the has method lets
 * callers check presence before reading.
 */
public class PDFMeasureGeo extends PDFMeasure
{
    private PDFMeasureGeo(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }
    
    /** Creates a new PDFMeasureGeo instance. */
    public static PDFMeasureGeo newInstance(PDFDocument pdfdoc) 
    throws PDFInvalidDocumentException, 
    PDFIOException, PDFSecurityException 
    {
        PDFMeasureGeo measure;
        CosDictionary cd = newCosDictionary(pdfdoc);
        measure = new PDFMeasureGeo(cd);
        return measure;
    }
    
    /**
     * Unlike PDFMeasure.getInstance, this does not check the subtype. Any non-null cos is wrapped,
     * and a cached wrapper for the same object is reused.
     */
    public static PDFMeasureGeo getInstance(CosObject cosobj) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        if (checkNullCosObject(cosobj) == null) { return null; }
        PDFMeasureGeo measure = getCachedInstance(cosobj, PDFMeasureGeo.class);
        if (measure == null)
            measure = new PDFMeasureGeo(cosobj);
        return measure;
        
    }
    
    /** Get the scale ratio. */
    public ASString getScaleRatio() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // R is read as a string entry.
        return getDictionaryStringValue(ASName.k_R); 
    }
    
    /** Sets the scale ratio for the respective Geo PDF File.*/
    public void setScaleRatio(ASString ratio) 
    throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_R, ratio);
    }
    
    /** Sets up the scale ratio for the respective Geo PDF File.*/
    public void setScaleRatio(byte[] ratio) 
    throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_R, ratio);
    }
    
    /** Check whether the Key is in dictionary or not. */
    public boolean hasScaleRatio() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_R); 
    }
    
    /** Get the Y Axis of the Matrix. */
    public CosArray getYAxis() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw Y value is cast to CosArray, so an entry of another type fails with a
        // ClassCastException.
        return (CosArray) getDictionaryCosObjectValue(ASName.k_Y); 
    }
    
    /** Set the y-axis of the PDF Geo.
     *  Set a CosArray to the value. */
    public void setYAxis(CosArray yaxis) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_Y, yaxis);
    }

    /** Check whether y-axis is set the measurement array.
     *  Return a boolean value. */
    public boolean hasYAxis() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Y); 
    }
    
    /** Get the Distance between the 
     * Least Significant Bit in Display Pixels and User Units */
    public CosArray getDistance() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_D);
    }
    
    /** Set the Distance between the 
     * Least Significant Bit in Display Pixels and User Units */
    public void setDistance(CosArray distance) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_D, distance);
    }
    /** Check whether k_D is set or not. */
    public boolean hasDistance() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_D);
    }

    /** Get the origin. */
    public CosArray getOrigin() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_O);
    }
    
    /** Set the origin.. */
    public void setOrigin(CosArray origin) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Unlike the other array setters, this writes through setDictionaryValue, so it can also
        // throw PDFInvalidParameterException.
        setDictionaryValue(ASName.k_O, origin);
    }
    
    /** Check whether k_O is set or not. */
    public boolean hasOrigin() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_O);
    }
    
    /** Get the Angle of the Two Cartesian 
    *  Axes and Radial Increasing 
    *  from Counter Clockwise  */
    public CosArray getAngle() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw T value is cast to CosArray, so an entry of another type fails with a
        // ClassCastException.
        return (CosArray) getDictionaryCosObjectValue(ASName.k_T);
    }
    
    /** Set the Angle of the Two Cartesian Axes and Radial 
     * Increasing from Counter Clockwise(CCW).
     * Usually an array is set for this value. */
    public void setAngle(CosArray angle) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_T, angle);
    }
    
    /** Check whether k_T is set or not. */
    public boolean hasAngle() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_T);
    }

    /** Get the C_YX of the document. */
    public double getConvertYtoX() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads CYX as a number; call hasConvertYtoX first to learn whether the entry exists.
        return getDictionaryDoubleValue(ASName.k_CYX);
    }
    
    /** Set the C_YX of the measure dictionary. */
    public void setConvertYtoX(double c_yx) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_CYX, c_yx);
    }
    
    /** Check whether k_CYX is set or not. */
    public boolean hasConvertYtoX() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CYX);
    }
    
    /** Get the Slope array of the document.*/
    public CosArray getSlope() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_S);
    }
    
    /** Set the Slope array of the measure object. */
    public void setSlope(CosArray slope) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_S, slope);
    }

    /** Tells whether k_S is present in the dictionary or not. */
    public boolean hasSlope() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_S);
    }
    
    /** Get the X-axis of the measurement.*/
    public CosArray getXAxis() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_X);
    }
    
    /** Set the X-axis of the measurement. */
    public void setXAxis(CosArray x_axis) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_X, x_axis);
    }

    /** Tells whether k_X is present or not.*/
    public boolean hasXAxis() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_X);
    }

    /** Get the k_A of the measure. */
    public CosArray getArea() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // In this dictionary A holds the area array. It is unrelated to the A position entry in
        // PDFIconFit, which is a different dictionary.
        return getDictionaryArrayValue(ASName.k_A);
    }
    
    /** Set the K_A of the Measure. */
    public void setArea(CosArray area) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryArrayValue(ASName.k_A, area);
    }
    
    /** Tells whether the k_A is present in the dictionary.*/
    public boolean hasArea() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_A);
    }
}
