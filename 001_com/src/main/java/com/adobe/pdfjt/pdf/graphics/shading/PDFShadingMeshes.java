/*
 * Base for stream-based shadings. It reads and writes the stream dictionary's entries for the
 * shading type, colour space, background, bounding box, anti-aliasing and functions, and for the
 * bit widths and decode ranges of the packed vertex data. Subclasses write their type through
 * setShadingType and decide how functions are stored by implementing the two public
 * setFunctionArray methods, which can delegate to the protected helpers with an asArray flag. All
 * accessors work directly on the underlying dictionary, so a value written through a setter is at
 * once visible to the matching getter.
 */
package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;

/**
 * The mesh shadings (types 4 to 7), held in a stream: the vertex data is the stream's data,
 * described by BitsPerCoordinate, BitsPerComponent and Decode, besides the entries all shadings
 * have (ShadingType, ColorSpace, Background, BBox, AntiAlias, Function).
 */
public abstract class PDFShadingMeshes extends PDFCosStream implements PDFShading
{
    /**
     * Protected so only subclasses construct it.
     */
    protected PDFShadingMeshes(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    @Override
    public PDFCosDictionary getPDFCosObject()
    {
        // The class is its own dictionary wrapper, so storing the shading elsewhere stores this
        // stream.
        return this;
    }

    /**
     * Keys without an ASName constant are created once per class and reused.
     */
    private static final ASName k_ShadingType = ASName.create("ShadingType");
    private static final ASName k_AntiAlias = ASName.create("AntiAlias");
    private static final ASName k_Function = ASName.create("Function");


    /**
     * The ShadingType number, 1 to 7.
     */
    public int getShadingType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unboxes the stored Integer; the number is not checked against 1 to 7 here.
        return getDictionaryIntValue(k_ShadingType).intValue();
    }

    protected void setShadingType(int shadingType)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Protected so only the concrete class, which knows its type, writes it.
        setDictionaryIntValue(k_ShadingType, shadingType);
    }

    public PDFColorSpace getColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Passes the raw entry to the colour space factory, which picks the colour space kind.
        return PDFColorSpaceFactory.getInstance(getDictionaryCosObjectValue(ASName.k_ColorSpace));
    }

    /**
     * ColorSpace is required, so null is refused.
     */
    public void setColorSpace(PDFColorSpace colorSpace)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The null check keeps this required entry from being removed through setDictionaryValue;
        // the dictionary shadings' setter has no such check.
        if (colorSpace == null)
        {
            throw new PDFInvalidParameterException("ColorSpace is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_ColorSpace, colorSpace);
    }

    public CosArray getBackground() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the stored array as it is, or null when absent; no default is supplied.
        return getDictionaryArrayValue(ASName.k_Background);
    }

    public void setBackground(CosArray background)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_Background, background);
    }

    public CosArray getBBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_BBox);
    }

    public void setBBox(CosArray bbox) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_BBox, bbox);
    }

    /**
     * False when absent.
     */
    public boolean getAntiAlias() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Short-circuits so the boolean is read only when the key exists; a stored false and an
        // absent key both give false.
        return dictionaryContains(k_AntiAlias) && getDictionaryBooleanValue(k_AntiAlias);
    }

    public void setAntiAlias(boolean antiAlias)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Always writes an explicit entry, even for false, so dictionaryContains reports the key
        // present afterwards.
        setDictionaryBooleanValue(k_AntiAlias, Boolean.valueOf(antiAlias));
    }

    public boolean hasFunction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reports presence only and does not check the entry's form.
        return dictionaryContains(k_Function);
    }

    /**
     * The Function entry as an array of functions: a single function comes back as a new
     * one-element array (the entry itself is left as it is); null when absent.
     */
    public PDFFunctionsArray getFunction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject function = getDictionaryCosObjectValue(k_Function);
        if (function == null)
        {
            return null;
        }
        // An array entry is wrapped directly, so changes made to the returned array reach the
        // stored entry.
        if (function instanceof CosArray)
        {
            return PDFFunctionsArray.getInstance(function);
        }
        // For a single function, the new array exists only in the returned wrapper; adding to it
        // leaves the stored entry unchanged.
        CosArray array = PDFCosObject.newCosArray(getPDFDocument());
        array.add(function);
        return PDFFunctionsArray.getInstance(array);
    }

    /**
     * Each subclass fixes whether its functions are stored bare or in an array.
     */
    public abstract void setFunctionArray(PDFFunction function)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;

    public abstract void setFunctionArray(PDFFunctionsArray functionsArray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;

    /**
     * Sets a single function. With asArray the function is stored as a one-element array,
     * otherwise as the entry itself.
     */
    protected void setFunctionArray(PDFFunction function, boolean asArray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Refusing null means Function cannot be cleared through these setters.
        if (function == null)
        {
            throw new PDFInvalidParameterException("Function cannot be null.");
        }
        if (asArray)
        {
            // A new one-element array is created in the document and replaces any prior Function
            // entry.
            PDFFunctionsArray array = PDFFunctionsArray.newInstance(getPDFDocument());
            array.add(function);
            setDictionaryValue(k_Function, array);
        }
        else
        {
            setDictionaryValue(k_Function, function);
        }
    }

    /**
     * Sets the functions. Without asArray a one-element array is stored as its only function.
     */
    protected void setFunctionArray(PDFFunctionsArray functionsArray, boolean asArray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (functionsArray == null)
        {
            throw new PDFInvalidParameterException("Function cannot be null.");
        }
        // Example: a one-function array with asArray false stores that function bare. With asArray
        // true, or with two or more functions, the array itself is stored; an empty array also
        // takes the else branch.
        if (!asArray && functionsArray.size() == 1)
        {
            // get(0) is the only element, so unwrapping loses nothing.
            setDictionaryValue(k_Function, functionsArray.get(0));
        }
        else
        {
            setDictionaryValue(k_Function, functionsArray);
        }
    }

    private static final ASName k_BitsPerCoordinate = ASName.create("BitsPerCoordinate");

    public int getBitsPerCoordinate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unboxes the stored Integer; no range is enforced here.
        return getDictionaryIntValue(k_BitsPerCoordinate).intValue();
    }

    public void setBitsPerCoordinate(int bits) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as given; the value is not checked against any allowed bit widths here.
        setDictionaryIntValue(k_BitsPerCoordinate, bits);
    }

    public int getBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_BitsPerComponent).intValue();
    }

    public void setBitsPerComponent(int bits) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_BitsPerComponent, bits);
    }

    public CosArray getDecode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null when absent.
        return getDictionaryArrayValue(ASName.k_Decode);
    }

    /**
     * Decode is required, so null is refused.
     */
    public void setDecode(CosArray decode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (decode == null)
        {
            throw new PDFInvalidParameterException("Decode is a required key therefore cannot be removed.");
        }
        // Stored as given; its length is not checked against the colour components here.
        setDictionaryArrayValue(ASName.k_Decode, decode);
    }

}
