/*
 * Represents a Crypt filter entry and reads or writes the crypt filter name kept in its parameters
 * dictionary. newInstance builds [/Crypt params] through the shared makeFilterArray, and
 * getCryptName reads the Name back through the inherited getParams.
 */
package com.adobe.pdfjt.pdf.filters;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A Crypt filter: the stream is encrypted with the named crypt filter of the document's
 * encryption dictionary. Its parameters are a CryptFilterDecodeParms dictionary with the Name.
 */
public class PDFFilterCrypt extends PDFFilter
{
    private PDFFilterCrypt(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The filter name is not checked here; PDFFilter.getInstance calls this after seeing /Crypt,
     * but a direct caller gets a PDFFilterCrypt whatever the first element is.
     */
    public static PDFFilterCrypt getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFFilterCrypt instance = PDFCosObject.getCachedInstance(cosObject, PDFFilterCrypt.class);
        if (instance == null)
        {
            instance = new PDFFilterCrypt(cosObject);
        }
        return instance;
    }

    /**
     * A Crypt filter using the crypt filter of the given name.
     */
    public static PDFFilterCrypt newInstance(PDFDocument pdfDoc, String cryptName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFilterParams params = PDFFilterParams.newInstance(pdfDoc);
        CosDictionary dict = (CosDictionary)params.getCosObject();
        // Type and Name are set on the dictionary before it goes into the array, so for cryptName
        // "StdCF" the result is [/Crypt <</Type /CryptFilterDecodeParms /Name /StdCF>>].
        dict.put(ASName.k_Type, pdfDoc.getCosDocument().createCosName(ASName.create("CryptFilterDecodeParms")));
        dict.put(ASName.k_Name, pdfDoc.getCosDocument().createCosName(ASName.create(cryptName)));
        return new PDFFilterCrypt(makeFilterArray(pdfDoc, ASName.k_Crypt, params));
    }

    /**
     * The crypt filter's name; Identity when the parameters give none.
     */
    public ASName getCryptName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFilterParams params = getParams();
        if (params != null)
        {
            ASName name = params.getDictionaryNameValue(ASName.k_Name);
            if (name != null)
            {
                return name;
            }
        }
        // A filter with no parameters and one whose parameters lack a Name both fall through to
        // Identity.
        return ASName.k_Identity;
    }
}
