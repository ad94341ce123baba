package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Represents a Signature Reference in an {@link com.adobe.pdfjt.pdf.digsig.PDFPKCS7DetachedSignatureDictionary} that
 * represents the transformation of some data in the PDF document which was used to  calculate the digest of the data which is
 * subsequently signed.
 */
public class PDFSignatureReference extends PDFCosDictionary
{
    public static final ASName k_SigRef = ASName.create("SigRef");
    public static final ASName k_TransformParams = ASName.create("TransformParams");
    public static final ASName k_TransformMethod = ASName.create("TransformMethod");
    public static final ASName k_DigestMethod  = ASName.create("DigestMethod");
    public static final ASName k_DigestValue  = ASName.create("DigestValue");
    public static final ASName k_DigestLocation  = ASName.create("DigestLocation");


    /**
     * Constructs an {@link PDFSignatureReference} instance.
     * @param cos_obj a {@link CosObject} containing PDF dictionary information.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     */
    protected PDFSignatureReference(final CosObject cos_obj)
            throws PDFInvalidDocumentException
    {
        super(cos_obj);
    }

    /**
     * Return instance cast from a CosObject parameter.
     * @param cosObject instance of PDFSignatureReference class.
     * @return instance of PDFSignatureReference
     * @throws PDFInvalidDocumentException Indicates that the document is invalid. 
     */
    public static PDFSignatureReference getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        // A null CosObject gives null. A wrapper cached for this CosObject is reused when present;
        // otherwise a new one is built.
        if (checkNullCosObject(cosObject) == null)
            return null;

        PDFSignatureReference hit = PDFCosObject.getCachedInstance(cosObject, PDFSignatureReference.class);
        if (null == hit)
            hit = new PDFSignatureReference(cosObject);
        return hit;
    }

    /**
     * Return a PDFSignatureReference object. This new reference has a transform method name.
     * @param document  destination document.
     * @param withTransformMethod name of the transform method.
     * @return instance of PDFSignatureReference.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public static PDFSignatureReference newInstance(final PDFDocument document, final ASName withTransformMethod)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // Type is set to SigRef and TransformMethod to the given name at creation, so
        // getPDFTransformParameters can choose a wrapper without any further setup.
        final CosDictionary cd= newCosDirectDictionary(document);
        PDFSignatureReference sigref = new PDFSignatureReference(cd);
        sigref.setDictionaryNameValue(ASName.k_Type, k_SigRef);
        sigref.setDictionaryNameValue(k_TransformMethod, withTransformMethod);
        return sigref;
    }
    
    /**
     * Returns the type of dictionary, it is SigRef for a Signature Reference Dictionary.
     * @return dictionary type name.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getType() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Returns name of the transformation method
     * @return the type of the transform method name, can be one of <b>DocMDP</b>, <b>UR</b>, <b>UR3</b> or
     * <b>FieldMDP</b>.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getTransformMethodName() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        return getDictionaryNameValue(k_TransformMethod);
    }


    /**
     * Sets the transform method for this signature reference.
     * @param name name of the transform method name, can be one of <b>DocMDP</b>, <b>UR</b>, <b>UR3</b> or
     * <b>FieldMDP</b>.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setTransformMethodName(final String name)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        setDictionaryNameValue(k_TransformMethod, name);
    }

    /**
     * Gets the transform parameters.
     * @return an instance of {@link PDFTransformParameters} object which includes to transform parameters.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public PDFTransformParameters getPDFTransformParameters() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // Parameters are typed by the transform method: DocMDP, UR or UR3, and FieldMDP each get
        // their own wrapper. Any other method, including Identity or a missing TransformMethod,
        // returns null even when TransformParams is present. Names are compared with == against
        // the PDFSignature constants.
        ASName value_TransformMethod = getTransformMethodName();
        PDFTransformParameters tp = null;
        if(value_TransformMethod == PDFSignature.k_DocMDP)
        {
            tp = PDFTransformParametersDocMDP.getInstance(getDictionaryCosObjectValue(k_TransformParams));
        }
        else if((value_TransformMethod == PDFSignature.k_UR) 
             || (value_TransformMethod == PDFSignature.k_UR3))
        {
            tp = PDFTransformParametersUR.getInstance(getDictionaryCosObjectValue(k_TransformParams));
        }
        else if(value_TransformMethod == PDFSignature.k_FieldMDP)
        {
            tp = PDFTransformParametersFieldMDP.getInstance(getDictionaryCosObjectValue(k_TransformParams));
        }
        return tp;
    }


    /**
     * Sets the transform parameters.
     * @param tp the transform parameters, which can be one of the <b>DocMDP</b>, <b>UR</b>, <b>UR3</b>,
     * or <b>FieldMDP</b> type of {@link PDFTransformParameters} object per
     * {@link PDFSignatureReference#setTransformMethodName(String)}.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setPDFTransformParameters(final PDFTransformParameters tp) 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // The parameters are stored without checking that they match TransformMethod.
        // getPDFTransformParameters picks the wrapper by method, so the two must be kept
        // consistent.
        setDictionaryValue(k_TransformParams, tp);
    }

    /**
     * Gets the Data object to be transformed.
     * @return A CosObject of {@link com.adobe.pdfjt.core.cos.CosDictionary}
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public CosObject getData() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        return getDictionaryCosObjectValue(ASName.k_Data);
    }
    
    /**
     * Sets the Data object to be transformed.
     * @param data CosObject representation of document.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setData(final CosObject data)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // A null data is refused only for FieldMDP and Identity; for any other method, or none,
        // null is passed on to setDictionaryValue. Set the transform method before the data, since
        // this check reads it.
        if(data == null)
        {
            final ASName ref_method = getTransformMethodName();
            if( ref_method == PDFSignature.k_FieldMDP
             || ref_method == PDFSignature.k_Identity )
            {
                // This is thrown as PDFInvalidDocumentException, not PDFInvalidParameterException,
                // so callers catching only the latter will not see it.
                throw new PDFInvalidDocumentException
                        ("Invalid Parameter: data can not be null");
            }
        }
        setDictionaryValue(ASName.k_Data, data);
    }

    /**
     * Gets the hash algorithm.
     * @return String representation of algorithm.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public String getDigestMethod() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // Reads the same DigestMethod entry as getDigestMethodName, returned as a string instead
        // of a name.
        return getDictionaryNameValueAsString(k_DigestMethod);
    }

    /**
     * Gets the hash algorithm.
     * @return ASName representation of algorithm.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getDigestMethodName() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        return getDictionaryNameValue(k_DigestMethod);
    }

    /**
     * Sets the algorithm used by the signer to hash the byte range 
     * of the signature component that has been indicated in field lock dictionary by action component. 
     * @param methods A String representation of the hash algorithm.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setDigestMethod(final String methods)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        setDictionaryNameValue(k_DigestMethod, methods);
    }

    /**
     * Gets the digest that is the result from the digest method to digest the range of the entry in field lock dictionary.
     * @return The byte array of the digest.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public byte[] getDigest() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // setDigest writes DigestValue unencrypted, so the encrypted mark is cleared before the
        // bytes are read. This read therefore changes the state of the stored string.
        final CosString cosDigest = getCosDictionary().getCosString(k_DigestValue);
        if(cosDigest != null)
        {
            if(cosDigest.getIsEncrypted())
                cosDigest.setIsEncrypted(false);

            return cosDigest.byteArrayValue();
        }
        return null;
    }

    /**
     * Sets the digest that is the result from the digest method to digest the range of the entry in field lock dictionary.
     * @param digest The byte array of the digest.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setDigest(final byte[] digest)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        //write as an unencrypted hex string.
        setDictionaryByteArrayValue(k_DigestValue, digest);
        // The string is fetched after it is stored so its output form can be set: it is written as
        // hex and not marked for encryption, matching getDigest.
        final CosString cosDigest = getCosDictionary().getCosString(k_DigestValue);
        cosDigest.setWriteHex(true);
        // Every call also resets DigestLocation to the fixed default pair below, replacing a
        // location set earlier. Call setDigestLocation after setDigest to keep a different
        // location.
        if(cosDigest.getToEncrypt())
            cosDigest.setToEncrypt(false);

        // set default digest location
        setDigestLocation(1234567890L, 1234567890L);
    }

    /**
     * Gets the digest location.
     * @return long array of the digest location.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public long[] getDigestLocation() 
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        // Returns the stored array as longs, [start offset, length] when written by
        // setDigestLocation. An absent entry gives null.
        CosArray ca = getDictionaryArrayValue(k_DigestLocation);
        if (ca != null)
            return ca.getArrayLong();
        return null;
    }

    /**
     * Sets the digest location.
     * @param start_offset start offset.
     * @param length length for the range to be digested.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setDigestLocation(final long start_offset, final long length)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
    {
        final CosArray digest_location;
        // An existing array is cleared and refilled rather than replaced, so the same CosArray
        // stays in the dictionary and always ends with exactly two entries. For example, (100,
        // 2048) gives [100 2048].
        if (getCosDictionary().containsKey(k_DigestLocation))
        {
            digest_location = getDictionaryArrayValue(k_DigestLocation);
            digest_location.clear();
        }
        else
        {
            digest_location = PDFCosObject.newCosArray(getPDFDocument());
            setDictionaryArrayValue(k_DigestLocation, digest_location);
        }   
        digest_location.addLong(0, start_offset);
        digest_location.addLong(1, length);
    }
}
// End of file.
