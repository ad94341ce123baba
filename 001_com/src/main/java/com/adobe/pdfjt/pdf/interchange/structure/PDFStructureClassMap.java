package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.LinkedHashSet;

/**
 * Represent the Documents/StructTreeRoot/ClassMap dictionary.
 */
public class PDFStructureClassMap extends PDFCosDictionary
{
    private PDFStructureClassMap(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFStructureClassMap getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        PDFStructureClassMap retVal = null;
        // A null result from checkNullCosObject gives null. Otherwise a cached wrapper is reused
        // when present.
        if( checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFStructureClassMap.class);
            if (retVal == null)
                retVal = new PDFStructureClassMap(cosObject);
        }
        return retVal;
    }

    /**
     * Returns a new, empty ClassMap dictionary.
     *
     * @param pdfDoc a target document that the object will belongs to.
     * @return a new ClassMap dictionary.
     * @throws PDFInvalidDocumentException if target document is not valid.
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static PDFStructureClassMap newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosDictionary = newCosDictionary(pdfDoc);
        return new PDFStructureClassMap(cosDictionary);
    }

     /**
     * Add an attribute class.
     *
     * @param attrClassName
     * @param attrClass this should be a dictionary or a stream object.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void addAttrClass(ASName attrClassName, CosObject attrClass)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any class already stored under the same name is replaced.
        setDictionaryValue(attrClassName, attrClass);

    }
    /**
     * Returns an attribute class with given name.
     *
     * @param className The name that identifies a class in the dictionary.
     * @return the object stored under the given class name, or null if there is none.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public CosObject getAttrClass(ASName className)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The entry is returned as stored by addAttrClass.
        return getDictionaryCosObjectValue(className);
    }

    /**
     *  Builds set of all attribute class names stored inside this ClassMap object.
     *
     *  @return set of all attribute class names, or null if the set is empty.
     */
    public LinkedHashSet  collectAttributeClasses()
    {
        CosDictionary cosDict = getCosDictionary();

        // Copies the keys into a new set, so changing the result leaves the dictionary alone. Keys
        // {A, B} give the set [A, B].
        LinkedHashSet<ASName> attrClasses = new LinkedHashSet<ASName>(cosDict.keySet());

        // An empty ClassMap returns null, not an empty set, so callers must check for null.
        if(attrClasses.isEmpty())
            attrClasses = null;

        return attrClasses;
    }
}
