/*
 * Wraps the OCProperties dictionary, reading its entries as typed wrappers and writing them back
 * through the inherited dictionary setters. newInstance builds a starting dictionary in the
 * document with an empty OCGs array and a new default configuration. addOCG never adds a group
 * that contains already reports, and the configuration getters wrap whatever D and Configs hold at
 * each call.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The optional content properties dictionary (the catalog's OCProperties): all the document's
 * groups (OCGs), the default configuration (D) and the other configurations (Configs).
 */
public class PDFOCProperties extends PDFCosDictionary
{
    protected PDFOCProperties(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFOCProperties getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this COS object is returned first; a new one is built only
        // when none is found.
        PDFOCProperties instance = PDFCosObject.getCachedInstance(cosObject, PDFOCProperties.class);
        if (instance == null)
        {
            instance = new PDFOCProperties(cosObject);
        }
        return instance;
    }

    /**
     * New properties with an empty OCGs array and a default configuration.
     */
    public static PDFOCProperties newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDFOCProperties properties = new PDFOCProperties(dict);
        // OCGs and D are both written at creation, so a new dictionary already holds both entries.
        properties.setDictionaryValue(ASName.k_OCGs, PDFOCGroupArray.newInstance(pdfDocument));
        // This goes through setDefaultOCConfigDict, the same method callers use to replace D
        // later.
        properties.setDefaultOCConfigDict(PDFOCConfig.newInstance(pdfDocument));
        return properties;
    }

    public PDFOCGroupArray getOCGs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCGroupArray.getInstance(getDictionaryCosObjectValue(ASName.k_OCGs));
    }

    /**
     * Adds the group to OCGs (created when absent) unless it is there already.
     */
    public void addOCG(PDFOCGroup group) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCGroupArray groups = getOCGs();
        // An absent OCGs is created and stored before the add, so the group goes into the array
        // held by the dictionary.
        if (groups == null)
        {
            groups = PDFOCGroupArray.newInstance(getPDFDocument());
            setDictionaryValue(ASName.k_OCGs, groups);
        }
        // contains guards against duplicates, so calling addOCG twice with the same group leaves
        // one entry.
        if (!groups.contains(group))
        {
            groups.add(group);
        }
    }

    /**
     * Whether a group of that name is in OCGs.
     */
    public boolean containsOCG(String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCGroupArray groups = getOCGs();
        // The lookup is by group name, and a missing OCGs entry gives false.
        return groups != null && groups.getOCGByName(name) != null;
    }

    public PDFOCConfig getDefaultOCConfigDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCConfig.getInstance(getDictionaryCosObjectValue(ASName.k_D));
    }

    public void setDefaultOCConfigDict(PDFOCConfig config)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_D, config);
    }

    public PDFOCConfigList getOCConfigsArray() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCConfigList.getInstance(getDictionaryCosObjectValue(ASName.k_Configs));
    }

    /**
     * Null removes Configs.
     */
    public void setOCConfigsArray(PDFOCConfigList configs)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike setDefaultOCConfigDict, a null argument here is handled by removing the key
        // rather than passing null to setDictionaryValue.
        if (configs == null)
        {
            removeValue(ASName.k_Configs);
        }
        else
        {
            setDictionaryValue(ASName.k_Configs, configs);
        }
    }
}
