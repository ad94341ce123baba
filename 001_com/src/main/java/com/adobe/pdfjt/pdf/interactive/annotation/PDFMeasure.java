package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * Base for measure dictionaries. getInstance chooses the concrete subclass from the dictionary's
 * subtype.
 */
public abstract class PDFMeasure extends PDFCosDictionary
{
    /**
     * Protected constructor used by the measure subclasses
     * PDFMeasureGeo and PDFMeasureRL.
     * @param cosobj the measure dictionary.
     * @throws PDFInvalidDocumentException
     */
    protected PDFMeasure(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);  
    }
    
    /**
     * Get a measure object from the Cos Object.
     * @param cos - Cos Object
     * @return a measure object 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFMeasure getInstance(CosObject cos) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cos gives null, but any other input that cannot be mapped to a subclass throws
        // instead of returning null.
        if (checkNullCosObject(cos) == null) { return null; }
        if (!(cos instanceof CosDictionary)) {
            throw new PDFInvalidDocumentException("CosDictionary expected");
        }
        // Dispatch needs a subtype name. Without one the kind of measure cannot be chosen, so an
        // exception is thrown.
        ASName name = ((CosDictionary) cos).getName(ASName.k_Subtype);
        if (name == null) {
            throw new PDFInvalidDocumentException("Unknown type.");
        }
        // Names are compared by reference against the ASName constants.
        if (name == ASName.k_RL) {  
            return PDFMeasureRL.getInstance(cos);
        }
        else if (name == ASName.k_GEO) {  
            return PDFMeasureGeo.getInstance(cos);
        }
        else {
            // Subtypes other than RL and GEO are rejected rather than given a generic wrapper.
            throw new PDFInvalidDocumentException("Unkown Measure.");
        }
    }

    /**
     * The subtype of the Measure Dictionary.
     * @return RL / GEO being the subtypes of others.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getSubType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads the Subtype entry as a name.
        return getDictionaryNameValue(ASName.k_Subtype);
    }
    
    /**
     * Return the type of the measure.
     * @return the Type entry of the measure dictionary.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
    
    /**
     * Check whether this measure's type is set or not.
     * @return A returned boolean to signify the type is set or not.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }
    
    /**
     * Check whether measure's subtype is set or not.
     * @return  A returned boolean to signify the sub type is set or not.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSubType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }
}
