/*
 * Reads and writes three signature entries of a permissions dictionary. Each getter wraps the
 * entry's object with PDFSignature.getInstance, and each setter goes through setSignature, so all
 * three entries share the same store-or-remove rule.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;

/**
 * The permissions dictionary (the catalog's Perms): the signatures that set the document's
 * permissions, the certification signature (DocMDP) and the usage rights signatures (UR, UR3).
 * Setting null removes the entry.
 */
public class PDFPermissions extends PDFCosDictionary
{
    /**
     * The three keys the getters and setters pair up on; a getter and its setter must use the same
     * constant to see each other's value.
     */
    private static final ASName k_DocMDP = ASName.create("DocMDP");
    private static final ASName k_UR = ASName.create("UR");
    private static final ASName k_UR3 = ASName.create("UR3");

    private PDFPermissions(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFPermissions getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // No dictionary gives null; otherwise a cached wrapper is reused before a new one is made.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFPermissions instance = PDFCosObject.getCachedInstance(cosObject, PDFPermissions.class);
        if (instance == null)
        {
            instance = new PDFPermissions(cosObject);
        }
        return instance;
    }

    public static PDFPermissions newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new dictionary is empty, so every getter starts out reading an absent entry.
        return new PDFPermissions(PDFCosObject.newCosDictionary(pdfDocument));
    }

    private void setSignature(ASName key, PDFSignature signature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null removes the key rather than storing a null value; any other signature replaces
        // whatever was stored under the key.
        if (signature == null)
        {
            removeValue(key);
        }
        else
        {
            setDictionaryValue(key, signature);
        }
    }

    public PDFSignature getDocMDP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The same signature object may be stored under more than one key; each getter reads only
        // its own key.
        return PDFSignature.getInstance(getDictionaryCosObjectValue(k_DocMDP));
    }

    public void setDocMDP(PDFSignature signature) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Delegates so that setting null here removes DocMDP, just as for UR and UR3.
        setSignature(k_DocMDP, signature);
    }

    public PDFSignature getUR() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignature.getInstance(getDictionaryCosObjectValue(k_UR));
    }

    public void setUR(PDFSignature signature) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setSignature(k_UR, signature);
    }

    public PDFSignature getUR3() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSignature.getInstance(getDictionaryCosObjectValue(k_UR3));
    }

    public void setUR3(PDFSignature signature) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setSignature(k_UR3, signature);
    }
}
