/*
 * Reads and writes a rich media position dictionary: its Type marker, its horizontal and vertical
 * alignment, and its horizontal and vertical offsets. The alignment setters accept only Near,
 * Center or Far, and the Type setter only RichMediaPosition; a null argument removes the key.
 * Unlike PDFRichMediaParams, rejections here throw PDFInvalidDocumentException. Offsets are stored
 * as doubles without range checks.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFRichMediaPosition extends PDFCosDictionary {

    private PDFRichMediaPosition(CosObject cosobj) throws PDFInvalidDocumentException {
        super(cosobj);
    }

    /**
     * Starts with an empty dictionary in doc; no Type, alignment or offset is set until the
     * setters are called.
     */
    public static PDFRichMediaPosition newInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        return new PDFRichMediaPosition(dict);
    }    

    /**
     * Returns null when checkNullCosObject yields null. A wrapper already cached for cosobj is
     * returned as is so callers share it, and only a cache miss constructs a new one.
     */
    public static PDFRichMediaPosition getInstance(CosObject cosobj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosobj) == null)
        {
            return null;
        }

        PDFRichMediaPosition wrapper = PDFCosObject.getCachedInstance(
                cosobj, PDFRichMediaPosition.class);
        if (wrapper == null)
        {
            wrapper = new PDFRichMediaPosition(cosobj);
        }
        return wrapper;
    }
    
    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
    
    /**
     * Null deletes Type. Any name other than RichMediaPosition, such as RichMediaParams, throws
     * before anything is written.
     */
    public void setType(ASName type) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (type == null)
        {
            removeValue(ASName.k_Type);
        }
        else
        {
            if (type.equals(ASName.k_RichMediaPosition))
            {
                setDictionaryNameValue(ASName.k_Type, type);
            }
            else
            {
                throw new PDFInvalidDocumentException("Type value is not valid. "
                        + ASName.k_RichMediaPosition + " is expected.");
            }
        }
    }    
    
    public boolean hasType() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }    
    
    /**
     * Returns the HAlign name as stored. Only setHAlign enforces Near, Center or Far, so a value
     * read from a document is not checked here.
     */
    public ASName getHAlign()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_HAlign);
    }    
    
    /**
     * Null clears HAlign. Near, Center and Far are written as given, and any other name, for
     * example Left, throws PDFInvalidDocumentException and leaves the dictionary untouched.
     */
    public void setHAlign(ASName halign)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (halign == null)
        {
            removeValue(ASName.k_HAlign);
        }
        else 
        {
            if (halign.equals(ASName.k_Near) || halign.equals(ASName.k_Center)
                    || halign.equals(ASName.k_Far))
            {
                setDictionaryNameValue(ASName.k_HAlign, halign);
            }
            else 
            {
                throw new PDFInvalidDocumentException("HAlign value is not valid. "
                        + "Near, Center or Far is expected.");
            }
        }
    }
    
    public boolean hasHAlign() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_HAlign);
    }
    
    public ASName getVAlign()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_VAlign);
    }
    
    /**
     * Applies the same rule as setHAlign to VAlign: only Near, Center or Far are accepted, and
     * null removes the key.
     */
    public void setVAlign(ASName valign)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (valign == null)
        {
            removeValue(ASName.k_VAlign);
        }
        else 
        {
            if (valign.equals(ASName.k_Near) || valign.equals(ASName.k_Center)
                    || valign.equals(ASName.k_Far))
            {
                setDictionaryNameValue(ASName.k_VAlign, valign);
            }
            else 
            {
                throw new PDFInvalidDocumentException("VAlign value is not valid. "
                        + "Near, Center or Far is expected.");
            }
        }
    }
    
    public boolean hasVAlign()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_VAlign);
    }
    
    /**
     * A primitive double cannot signal absence, so check hasHOffset first to tell a missing entry
     * from a stored value.
     */
    public double getHOffset()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_HOffset);
    }
    
    /**
     * Writes any double, including negatives such as -12.5, with no range check.
     */
    public void setHOffset(double hOffset)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_HOffset, hOffset);
    }
    
    public boolean hasHOffset()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_HOffset);
    }
    
    /**
     * As with getHOffset, pair this with hasVOffset, since the return type cannot express a
     * missing key.
     */
    public double getVOffset()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_VOffset);
    }
    
    public void setVOffset(double vOffset)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_VOffset, vOffset);
    }
    
    public boolean hasVOffset()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_VOffset);
    }
}
