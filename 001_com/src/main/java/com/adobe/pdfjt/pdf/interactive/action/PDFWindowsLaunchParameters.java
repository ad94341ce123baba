/*
 * Wraps the Windows launch parameters with one has, get and set method per key: F holds the file,
 * D the directory, O the operation and P the parameters. The has methods only check that a key
 * exists; the get methods read the value as a string and the set methods store an ASString. The
 * method names don't match the keys letter for letter: getName reads F, and getAction reads O and
 * returns the operation string, not an action object.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The Windows launch parameters of a launch action (Win): the file to run or open (F), the
 * directory (D), the operation, open or print (O), and the parameters for an application (P).
 * All are byte strings.
 */
public class PDFWindowsLaunchParameters extends PDFCosDictionary
{
    /**
     * Private, so every wrapper comes from getInstance or newInstance.
     */
    private PDFWindowsLaunchParameters(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns null when checkNullCosObject yields null; otherwise it reuses the cached wrapper, so
     * repeated calls return the same instance.
     */
    public static PDFWindowsLaunchParameters getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFWindowsLaunchParameters instance = PDFCosObject.getCachedInstance(cosObject, PDFWindowsLaunchParameters.class);
        if (instance == null)
        {
            instance = new PDFWindowsLaunchParameters(cosObject);
        }
        return instance;
    }

    /**
     * The new dictionary is empty, so every has method returns false until a setter runs.
     */
    public static PDFWindowsLaunchParameters newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFWindowsLaunchParameters(PDFCosObject.newCosDictionary(pdfDocument));
    }

    public boolean hasName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // True whenever F is present, whatever type its value has.
        return dictionaryContains(ASName.k_F);
    }

    public ASString getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_F);
    }

    public void setName(ASString name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryASStringValue(ASName.k_F, name);
    }

    public boolean hasDir() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_D);
    }

    public ASString getDir() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_D);
    }

    public void setDir(ASString dir) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryASStringValue(ASName.k_D, dir);
    }

    public boolean hasAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_O);
    }

    /**
     * The operation, open or print.
     */
    public ASString getAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_O);
    }

    /**
     * Writes O, the key that hasAction and getAction read; the value is the text of the operation,
     * such as open or print.
     */
    public void setAction(ASString action) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryASStringValue(ASName.k_O, action);
    }

    public boolean hasParams() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Checks only that P exists; its contents are never parsed here.
        return dictionaryContains(ASName.k_P);
    }

    public ASString getParams() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_P);
    }

    public void setParams(ASString params) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryASStringValue(ASName.k_P, params);
    }
}
