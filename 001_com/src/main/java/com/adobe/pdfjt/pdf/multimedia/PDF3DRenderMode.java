/*
 * Wraps a PDF dictionary that sets how 3D content is drawn: the required Subtype naming the
 * rendering style, plus Type, opacity O, auxiliary color AC, crease value CV and face color FC.
 * newInstance creates the dictionary in a document and writes Subtype at once, while getInstance
 * wraps an existing one through the wrapper cache. The setters for Type, Subtype and the name form
 * of FC check values against a fixed set and throw PDFInvalidParameterException for anything else,
 * leaving the entry untouched.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** 3D Rendering Mode Dictionary */
public class PDF3DRenderMode extends PDFCosDictionary
{
    /**
     * Private so that a render mode is made only through newInstance, which writes Subtype, or
     * through getInstance.
     */
    private PDF3DRenderMode(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        super(cosObject);

    }

    public static PDF3DRenderMode newInstance(PDFDocument document, ASName subtypeValue) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException 
    {
        // A null subtype is rejected before the dictionary is created, so it leaves nothing new in
        // the document; a non-null name outside setSubtype's set still throws, but only after the
        // dictionary has been allocated.
        if (subtypeValue==null)
        {
            throw new PDFInvalidParameterException("Subtype is required when creating newInstance of PDF3DRenderMode.");
        }
        else
        {
            CosDictionary cosDictionary = PDFCosObject.newCosDictionary(document);
            PDF3DRenderMode newRenderMode = new PDF3DRenderMode(cosDictionary);

            newRenderMode.setSubtype(subtypeValue);

            return newRenderMode;
        }
    }

    /**
     * Return a wrapper object for the given cosObject, use a cached object if possible.
     */
    public static PDF3DRenderMode getInstance(CosObject object)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // A null result from checkNullCosObject returns null at once; otherwise the cached wrapper
        // is preferred, so one dictionary keeps one wrapper object.
        if(PDFCosObject.checkNullCosObject(object)==null) 
        {
            return null;
        }
        PDF3DRenderMode retPDF3DRenderMode = PDFCosObject.getCachedInstance(
                object, PDF3DRenderMode.class);
        if (retPDF3DRenderMode == null) 
        {
            retPDF3DRenderMode = new PDF3DRenderMode(object);
        }
        return retPDF3DRenderMode;
    }

    public double getOpacity()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_O);
    }

    public void setOpacity(double opacity)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_O,opacity);
    }

    public boolean hasOpacity()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_O);
    }

    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public void setType(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Type accepts only the 3DRenderMode name: null removes the entry, and any other name,
        // such as 3DNode, throws.
        if (name==null)
        {
            removeValue(ASName.k_Type);
        }
        else
        if (name.equals(ASName.k_3DRenderMode))
        {
            setDictionaryNameValue(ASName.k_Type,name);
        }
        else
        {
            throw new PDFInvalidParameterException("Value "+name+" is outside of bound for Type.");
        }
    }

    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    public ASName getSubtype()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    public void setSubtype(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Subtype is required, so null is refused instead of removing it. A name is written only
        // if it equals one of the fifteen styles listed; for example, Wireframe is stored, while
        // any name outside the list throws and leaves the old Subtype in place.
        if (name == null)
        {
            throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
        }
        else if (name.equals(ASName.k_Solid) ||  
                 name.equals(ASName.k_SolidWireframe) ||  
                 name.equals(ASName.k_Transparent) ||  
                 name.equals(ASName.k_TransparentWireframe) ||  
                 name.equals(ASName.k_BoundingBox) ||  
                 name.equals(ASName.k_TransparentBoundingBox) ||  
                 name.equals(ASName.k_TransparentBoundingBoxOutline) ||  
                 name.equals(ASName.k_Wireframe) ||  
                 name.equals(ASName.k_ShadedWireframe) ||  
                 name.equals(ASName.k_HiddenWireframe) ||  
                 name.equals(ASName.k_Vertices) ||  
                 name.equals(ASName.k_ShadedVertices) ||  
                 name.equals(ASName.k_Illustration) ||  
                 name.equals(ASName.k_SolidOutline) ||  
                 name.equals(ASName.k_ShadedIllustration)) 
        {
            setDictionaryNameValue(ASName.k_Subtype,name);
        }
        else
        {
            throw new PDFInvalidParameterException("Value "+name+" is outside of bound for Subtype.");
        }
    }

    public ASName requireSubtype()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike getSubtype, an absent Subtype is treated as a broken document and throws instead
        // of returning null.
        ASName subytpe = getDictionaryNameValue(ASName.k_Subtype);
        if (subytpe == null)
        {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        }
        return subytpe;
    }

    public boolean hasSubtype()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }

    public double[] getAuxiliarColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null from the array lookup is passed back as null; otherwise the AC entries are returned
        // as doubles, with no check on how many there are.
        CosArray cosArray = getDictionaryArrayValue(ASName.k_AC);
        if (cosArray == null)
        {
            return null;
        }
        return cosArray.getArrayDouble();
    }

    public void setAuxiliarColor(double[] list)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // The array is written as given; no length or range check is made here.
        setDictionaryArrayValue(ASName.k_AC,list);
    }

    public boolean hasAuxiliarColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_AC);
    }

    public double getCreaseValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_CV);
    }

    public void setCreaseValue(double crease)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_CV,crease);
    }

    public boolean hasCreaseValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CV);
    }

    public ASName getFaceColorAsName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // FC may hold either a name or an array, so two readers and two setters share this key;
        // this method reads the name form, and getFaceColorAsArray reads the array form.
        return getDictionaryNameValue(ASName.k_FC);
    }

    public void setFaceColor(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Only the BG name is accepted: null removes FC, BG is written, and any other name, such
        // as Solid, throws.
        if (name==null)
        {
            removeValue(ASName.k_FC);
        }
        else
        if (name.equals(ASName.k_BG)) 
        {
            setDictionaryNameValue(ASName.k_FC,name);
        }
        else
        {
            throw new PDFInvalidParameterException("Value "+name+" is outside of bound for FaceColor.");
        }
    }

    public double[] getFaceColorAsArray()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null from the array lookup is returned as null rather than as an empty array.
        CosArray cosArray = getDictionaryArrayValue(ASName.k_FC);
        if (cosArray == null)
        {
            return null;
        }
        return cosArray.getArrayDouble();
    }

    public void setFaceColor(double[] list)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Writes FC as an array, which replaces a BG name set through the other overload, since
        // both use the same key.
        setDictionaryArrayValue(ASName.k_FC,list);
    }

    public boolean hasFaceColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // True for either form of FC; it does not tell whether a name or an array is stored.
        return dictionaryContains(ASName.k_FC);
    }
}
