/*
 * Wraps a CosObject as a document-level PDF object and registers each wrapper in the owning
 * PDFDocument's object cache, keyed by a CosObjectRefAdapter built from the CosObject. A cache
 * entry holds either one wrapper or, once a wrapper of a second class appears for the same
 * CosObject, a PDFCosObjectMap from runtime class to wrapper. The constructor, replaceCosObject
 * and removeFromCache keep the cache current, and getCachedInstance reads it so subclass factories
 * can reuse a wrapper before building a new one. The static helpers create Cos primitives, arrays,
 * dictionaries and streams through the document's CosDocument, and the makeCosArray overloads turn
 * Java values or array slices into CosArrays.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectRefAdapter;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is the base class used for all implementations
 * of PDFObject that represent CosObject instances. Instances
 * are cached in the document per CosObject and per class.
 */
public abstract class PDFCosObject extends PDFObject 
                                   implements PDFCosObjectContainer
{
    /**
     * The wrapped object and the source of this wrapper's cache key; it is changed only through
     * replaceCosObject so the cache entry moves with it.
     */
    private CosObject cosObject;

    // Map type mapping Class objects to PDFCosObjects
    private static final class PDFCosObjectMap 
            extends HashMap<Class, PDFCosObject> {
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * A null cosObject fails with a NullPointerException on getDocument, and the owning document
     * must return a PDFDocument from getPdfDocument or the cast fails.
     */
    protected PDFCosObject(CosObject cosObject) 
        throws PDFInvalidDocumentException
    {
        super((PDFDocument)cosObject.getDocument().getPdfDocument());
        this.cosObject = cosObject;
        // Registration runs in the base constructor under this.getClass(), so the cache is keyed
        // by the concrete subclass even before the subclass constructor body runs; a second
        // wrapper of the same class for the same CosObject overwrites the first in the cache.
        addToCache(cosObject);
    }

    public CosObject getCosObject()
    {
        return this.cosObject;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.document.PDFCosObjectContainer#getPDFCosObject()
     */
    @Override
    public PDFCosObject getPDFCosObject()
    {
        return this;
    }

    protected void replaceCosObject(CosObject cosObject)
    {
        // The old entry must be dropped before the swap, otherwise this wrapper would still be
        // returned by lookups on the previous CosObject.
        removeFromCache(this.cosObject);
        this.cosObject = cosObject;
        addToCache(this.cosObject);
    }
    
    @Override
    public int hashCode()
    {
        // Mixes the runtime class into the hash so it agrees with equals, which treats wrappers of
        // different classes over the same CosObject as unequal.
        return this.cosObject.hashCode() + 31 * this.getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PDFCosObject))
        {
            return false;
        }
        
        // Exact class match, not instanceof, mirroring the per-class cache: a subclass wrapper
        // never equals a base-class wrapper of the same CosObject.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        
        return this.cosObject.equals(((PDFCosObject)obj).cosObject);
    }

    public CosArray getCosArray()
    {
        // Throws ClassCastException if the wrapped object is not an array; getCosStream behaves
        // the same for streams.
        return (CosArray)this.cosObject;
    }

    public CosStream getCosStream()
    {
        return (CosStream)this.cosObject;
    }

    /*
     * This method will be used to create an array of cos objects taken from 
     * lists of primitives.
     */
    protected static CosArray makeCosArray(PDFDocument pdfDoc, List values)
        throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        Iterator iter = values.iterator();
        while (iter.hasNext())
        {
            // Checks run in order, so an Integer takes the int overload before the general Number
            // case; for example ["a", 3, 2.5] yields a CosString, an int CosNumeric and a Number
            // CosNumeric. Only ArrayList nests recursively; any other type throws RuntimeException
            // after earlier elements have already been added.
            Object item = iter.next();
            if (item instanceof String)
            {
                cosArray.add(PDFCosObject.newCosString(pdfDoc, 
                        (String)item));
            }
            else
                if (item instanceof ASName)
                {
                    cosArray.add(PDFCosObject.newCosName(pdfDoc, (ASName)item));
                }
                else
                    if (item instanceof Integer)
                    {
                        cosArray.add(PDFCosObject.newCosNumeric(pdfDoc, (Integer)item));
                    }
                    else
                        if (item instanceof Number)
                        {
                            cosArray.add(PDFCosObject.newCosNumeric(pdfDoc, (Number)item));
                        }
                        else
                            if (item instanceof CosObject)
                            {
                                cosArray.add((CosObject)item);
                            }
                            else
                                if (item instanceof ArrayList)
                                {
                                    cosArray.add(PDFCosObject.makeCosArray(pdfDoc, (ArrayList)item));
                                }
                                else
                                    if (item instanceof PDFCosObject)
                                    {
                                        cosArray.add(((PDFCosObject)item).getCosObject());
                                    }
                                    else
                                    {
                                        throw new RuntimeException("Invalid element type");
                                    }
        }
        return cosArray;
    }

    protected static CosArray makeCosArray(PDFDocument pdfDoc, int[] values, int start, int end)
        throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        // The end index is inclusive: start 1 and end 3 adds values[1], values[2] and values[3];
        // end below start gives an empty array.
        for (int i = start; i <= end; i++)
        {
            cosArray.add(PDFCosObject.newCosNumeric(pdfDoc, values[i]));
        }
        return cosArray;
    }

    protected static CosArray makeCosArray(PDFDocument pdfDoc, int colorant, double[] values, 
        int start, int end) 
        throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        // Pads the front with colorant CosNull entries before the values; colorant 2 with values
        // {0.1, 0.2, 0.3}, start 0 and end 1 yields [null null 0.1 0.2].
        for (int n = 0; n < colorant; n++)
        {
            cosArray.add(PDFCosObject.newCosNull(pdfDoc));
        }
        for (int i = start; i <= end; i++, colorant++)
        {
            cosArray.add(PDFCosObject.newCosNumeric(pdfDoc, values[i]));
        }
        return cosArray;
    }

    @Override
    public String toString()
    {
        return this.cosObject.toString();
    }

    protected static <T extends PDFCosObject> T getCachedInstance(CosObject cosObj, Class<T> cls) 
    {
        PDFDocument pdfDoc = (PDFDocument)(cosObj.getDocument().getPdfDocument());
        CosObjectRefAdapter objRef = CosObjectRefAdapter.newInstance(cosObj);
        // The cache value is either a single wrapper or a PDFCosObjectMap, so both shapes are
        // handled below.
        Object obj = pdfDoc.getPdfObjectCache().get(objRef); 
        if (obj == null)
        {
            return null;
        }
        else
        if (obj instanceof PDFCosObjectMap)
        {
            // Returns null when the map has no wrapper registered for this exact class.
            return (T)((PDFCosObjectMap)obj).get(cls);
        }
        else
        if (obj.getClass() == cls)
        {
            return (T)obj;
        }
        else
        {
            return null;
        }
    }
    
    private void addToCache(CosObject cosObj)
    {
        PDFDocument pdfDoc = 
            (PDFDocument)cosObj.getDocument().getPdfDocument();
        Map cache = pdfDoc.getPdfObjectCache();
        CosObjectRefAdapter objRef = CosObjectRefAdapter.newInstance(cosObj); 
        // Promotes a single entry to a map only when a second wrapper arrives, so the common
        // one-wrapper case stores no map.
        Object obj = cache.get(objRef);
        if (obj == null)
        {
            cache.put(objRef, this);
        }
        else
        if (obj instanceof PDFCosObjectMap)
        {
            ((PDFCosObjectMap)obj).put(this.getClass(), this);
        }
        else
        {
            PDFCosObjectMap cosObjectMap = new PDFCosObjectMap();
            // The wrapper already cached stays reachable under its own class before this one is
            // added; if both share a class, the second put replaces it.
            cosObjectMap.put(obj.getClass(), (PDFCosObject)obj);
            cache.put(objRef, cosObjectMap);
            cosObjectMap.put(this.getClass(), this);
        }
    }

    protected void removeFromCache(CosObject cosObj)
    {
         PDFDocument pdfDoc = 
            (PDFDocument)cosObj.getDocument().getPdfDocument();
        Map cache = pdfDoc.getPdfObjectCache();
        CosObjectRefAdapter objRef = CosObjectRefAdapter.newInstance(cosObj); 
        Object obj = cache.get(objRef);
        // Removes only when the cached entry is this very instance, so a newer wrapper that
        // replaced it in the cache is left alone; an emptied map stays in the cache.
        if (obj != null)
        {
            if (obj instanceof PDFCosObjectMap)
            {
                PDFCosObjectMap objMap = (PDFCosObjectMap)obj;
                if (objMap.get(this.getClass()) == this)
                    objMap.remove(this.getClass());
            }
            else
                if (obj == this)
                    cache.remove(objRef);
        }
    }
    
    /**
     * Treats a Java null and a Cos null object alike, so factories can return null for both.
     */
    protected static CosObject checkNullCosObject(CosObject cosObject)
    {
        if (cosObject == null)
            return null;
        if (cosObject.getType() == CosObject.t_Null)
            return null;
        else
            return cosObject;
    }

    protected static PDFCosNull newPDFCosNull(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException
    {
        return PDFCosNull.newInstance(pdfDoc);
    }

    protected static CosNull newCosNull(PDFDocument pdfDoc)
    {
        return pdfDoc.getCosDocument().createCosNull();
    }

    protected static CosName newCosName(PDFDocument pdfDoc, ASName value)
    {
        return pdfDoc.getCosDocument().createCosName(value);
    }

    protected static CosName newCosName(PDFDocument pdfDoc, PDFASNameInterface value)
    {
        return pdfDoc.getCosDocument().createCosName(value.getName());
    }

    protected static CosBoolean newCosBoolean(PDFDocument pdfDoc, boolean value)
    {
        return pdfDoc.getCosDocument().createCosBoolean(value);
    }

    protected static CosNumeric newCosNumeric(PDFDocument pdfDoc, int value)
    {
        return pdfDoc.getCosDocument().createCosNumeric(value);
    }

    protected static CosNumeric newCosNumeric(PDFDocument pdfDoc, Number value)
    {
        return pdfDoc.getCosDocument().createCosNumeric(value);
    }

    protected static CosNumeric newCosNumeric(PDFDocument pdfDoc, byte[] value)
        throws PDFInvalidParameterException
    {
        try
        {
            return pdfDoc.getCosDocument().createCosNumeric(value);
        }
        catch (PDFCosParseException ex)
        {
            // Converts the parse failure into a parameter error, keeping the original as the
            // cause.
            throw new PDFInvalidParameterException("The supplied valued couldn't be parsed.", ex);
        }
    }

    protected static CosString newCosString(PDFDocument pdfDoc, String value)
    {
        return pdfDoc.getCosDocument().createCosString(value);
    }

    protected static CosString newCosString(PDFDocument pdfDoc, ASString value)
    {
        return pdfDoc.getCosDocument().createCosString(value);
    }

    protected static CosString newCosString(PDFDocument pdfDoc, byte[] value)
    {
        return pdfDoc.getCosDocument().createCosString(value);
    }

    protected static CosArray newCosArray(PDFDocument pdfDoc, ArrayList cosObjects)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosArray(cosObjects);
    }

    /**
     * Adds the same CosNull instance colorant times; zero or a negative count gives an empty
     * array.
     */
    protected static CosArray newCosArrayNull(PDFDocument pdfDoc, int colorant) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        CosNull cosNull = PDFCosObject.newCosNull(pdfDoc);
        for (int n = 0; n < colorant; n++)
        {
            cosArray.add(cosNull);
        }
        return cosArray;
    }

    protected static CosArray newCosArray(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosArray();
    }

    protected static CosDictionary newCosDirectDictionary(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createDirectCosDictionary();
    }

    protected static CosDictionary newCosDirectDictionary(PDFDocument pdfDoc, 
        Map dictionary) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createDirectCosDictionary(dictionary);
    }

    protected static CosDictionary newCosDictionary(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosDictionary();    }

    protected static CosDictionary newCosDictionary(PDFDocument pdfDoc, Map dictionary) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosDictionaryFromNonCosData(dictionary);
    }

    protected static CosStream newCosStream(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosStream();
    }

    protected static CosStream newCosStream(PDFDocument pdfDoc, InputByteStream inStream) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stream is created empty and then given its content in decoded form through
        // newDataDecoded.
        CosStream stream = PDFCosObject.newCosStream(pdfDoc);
        stream.newDataDecoded(inStream);
        return stream;
    }

    /**
     * Same layout as the double overload: colorant leading nulls, then values[start..end]
     * inclusive as names.
     */
    protected static CosArray makeCosArray(PDFDocument pdfDoc,
        int colorant, ASName[] values, int start, int end) 
        throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        for (int n = 0; n < colorant; n++)
        {
            cosArray.add(PDFCosObject.newCosNull(pdfDoc));
        }
        for (int i = start; i <= end; i++, colorant++)
        {
            cosArray.add(PDFCosObject.newCosName(pdfDoc, values[i]));
        }
        return cosArray;
    }

    public boolean sameCosObject(Object object) 
    {
        // Any non-PDFCosObject argument, null included, is false; otherwise the comparison is left
        // to PDFUtil.isPDFCosObjectRefEqual.
        if (!(object instanceof PDFCosObject))
            return false;
        else
            return sameCosObject(this, (PDFCosObject)object);
    }

    public static boolean sameCosObject(
            PDFCosObject pdfCosObject1, 
            PDFCosObject pdfCosObject2)
    {
        return PDFUtil.isPDFCosObjectRefEqual(pdfCosObject1, pdfCosObject2);
    }
}
