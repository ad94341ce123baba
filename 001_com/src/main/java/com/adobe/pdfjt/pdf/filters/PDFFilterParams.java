package com.adobe.pdfjt.pdf.filters;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Map;

/**
 * The class PDFFilterParams holds a dictionary of parameters for a filter.
 * 
 * This class provides a few methods to facilitate making sure the correct types are used to access PDFCosDictionaryMap.
 * Since all entries in the dictionary must be placed into objects of class PDFFilterParamData, care must be taken when using
 * PDFFilterParams methods.
 * 
 */
public class PDFFilterParams extends PDFCosDictionaryMap<PDFFilterParamData>
{
    /**
     * Construct a PDFFilterParams object from a CosObject representing a dictionary.
     *
     * @param cosObj CosObject that represents the dictionary's underlying Cos data
     * @throws PDFInvalidDocumentException if the dictionary is invalid in some way
     */
    private PDFFilterParams(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // Private so that instances come only from getInstance or newInstance, which decide
        // whether a cached wrapper is reused.
        super(cosObj);
    }

    /**
     * Obtain an existing PDFFilterParams object that represents the underlying dictionary.
     * 
     * If no object exists, create one and wrap it around the dictionary.
     * 
     * @param cosObj CosObject that represents the dictionary's underlying Cos data
     * @return the PDFCosDictionaryMap object to use.
     * @throws PDFInvalidDocumentException if the dictionary is invalid in some way
     */
    public static PDFFilterParams getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports null, no wrapper is made and null is returned, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // Reuse the wrapper already cached for this Cos object so every caller shares one
        // PDFFilterParams; a new one is built only when none is cached.
        PDFFilterParams cosDictionaryObject = PDFCosObject.getCachedInstance(cosObj, PDFFilterParams.class);
        
        if (cosDictionaryObject == null) {
            cosDictionaryObject = new PDFFilterParams(cosObj);
        }
        
        return cosDictionaryObject;
    }

    /**
     * Creates a new PDFFilterParams object stored in the specified document.
     *
     * @param pdfDoc the PDFDocument holding this stream object
     *
     * @return the newly created PDFFilterParams object
     * @throws PDFInvalidDocumentException if the newInstance method of PDFCosObject fails.
     * @throws PDFIOException if the newInstance method of PDFCosObject fails.
     * @throws PDFSecurityException if the newInstance method of PDFCosObject fails.
     */
    public static PDFFilterParams newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
                                                                         PDFIOException, PDFSecurityException
    {
        // A fresh, empty dictionary is wrapped directly, skipping the cache lookup that
        // getInstance performs.
        CosDictionary dict = PDFCosObject.newCosDirectDictionary(pdfDoc);
        return new PDFFilterParams(dict);
    }

    /**
     * The Map parameter is raw, hence the unchecked suppression; its entries seed the new
     * dictionary.
     */
    @SuppressWarnings("unchecked")
    public static PDFFilterParams newInstance(PDFDocument pdfDoc, Map map) throws PDFInvalidDocumentException,
                                                                         PDFIOException, PDFSecurityException
    {
        // A null map means no initial entries, giving the same empty dictionary as the
        // one-argument form.
        if (map == null) {
            return newInstance(pdfDoc);
        }
        CosDictionary dict = PDFCosObject.newCosDirectDictionary(pdfDoc, map);
        return new PDFFilterParams(dict);
    }
    
    /**
     * Create a PDFFilterParamData object from the provided CosObject.
     * 
     *@param cosObj the CosObject that stores the entry's value.
     *@return {@link PDFFilterParamData} the PDFFilterParamData which wraps the CosObject.
     *@throws PDFIOException if the getInstance method of the PDFFilterParamData fails.
     *@throws PDFSecurityException if the getInstance method of the PDFFilterParamData fails.
     *@throws PDFInvalidDocumentException if the getInstance method of the PDFFilterParamData fails.
     */
    @Override
    protected PDFFilterParamData itemInstantiator(CosObject cosObj) throws PDFIOException, PDFSecurityException,
                                                                           PDFInvalidDocumentException
    {
        // Every entry read through this map is wrapped as PDFFilterParamData, whatever its Cos
        // type.
        return PDFFilterParamData.getInstance(cosObj);
    }
    
    /**
     * The key is turned into a name, so the String form and the ASName form of a key read the same
     * entry.
     */
    public PDFFilterParamData get(String key) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return this.get(ASName.create(key));
    }
    
    /**
     * The typed put overloads write straight into the Cos dictionary; a later get returns the
     * value wrapped as PDFFilterParamData.
     */
    public void put(String key, boolean value) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.create(key), value);
    }
    
    public void put(String key, int value) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.create(key), value);
    }
    
    public void put(String key, double value) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.create(key), value);
    }
    
    public void put(String key, double[] values) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.create(key), values);
    }
    
    /**
     * The value is stored as a PDF name rather than a string, so it goes through ASName.create
     * like the key.
     */
    public void put(String key, String name) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().put(ASName.create(key), ASName.create(name));
    }
    
    public void put(String key, InputByteStream stream) throws PDFCosParseException, PDFIOException,
                                                               PDFSecurityException
    {
        // The bytes become a new Cos stream in the document that owns this dictionary, and the
        // entry holds that stream.
        getCosDictionary().put(ASName.create(key), getCosDictionary().getDocument().createCosStream(stream));
    }
}
