package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * A pre-defined set of supported digital signature sub-filter values.
 *
 * <p>A digital signature sub-filter value is an acceptable value of the
 * <code>/SubFilter</code> entry in the signature dictionary. </p>
 *
 * <p>This is an enumeration of PDFJT-supported digital signature sub-filter
 * values. However a signature consumer application may accept other values.</p>
 *
 * @see PDFSignatureDictionary
 * @see PDFSignatureFilter
 */
public enum PDFSignatureSubFilter
{
    /**
     * Adobe signature handler with X509 encoding.
     */
    X509RSASha1(PDFSignature.k_adbe_x509_rsa_sha1.asString(true)),
    /**
     * Adobe PKCS7 signature handler with X509.
     */
    PKCS7Detached(PDFSignature.k_adbe_pkcs7_detached.asString(true)),
    /**
     * Adobe PKCS7 signature handler with SHA-1 and X509.
     */
    PKCS7Sha1(PDFSignature.k_adbe_pkcs7_sha1.asString(true)),
    /**
     * IETF standard for extending PKCS#7 signatures with time-stamps.
     */
    ETSIRFC3161(PDFSignature.k_ETSI_RFC3161.asString(true)),
    /**
     * A detached CAdES signature.
     */
    ETSICADESDetached(PDFSignature.k_ETSI_CADES_detached.asString(true));

    private String subFilter;

    /**
     * Each constant keeps the string form of its PDFSignature name, which getValue and toString
     * both return.
     */
    private PDFSignatureSubFilter(String subFilter)
    {
        this.subFilter = subFilter;
    }

    /**
     * Returns an enumeration value matching the given name.
     * @param name  name of sub-filter.
     * @return enumeration value
     * @throws PDFInvalidParameterException Indicates that an invalid parameter was passed.
     */
    public static PDFSignatureSubFilter getInstance(ASName name)
        throws PDFInvalidParameterException
    {
        // Matching uses ==, so only the PDFSignature name constants themselves are recognised.
        // null or any other name throws, with that name in the message. The constants' own strings
        // are not consulted here.
        if (name == PDFSignature.k_adbe_x509_rsa_sha1)
            return X509RSASha1;
        else if (name == PDFSignature.k_adbe_pkcs7_detached)
            return PKCS7Detached;
        else if (name == PDFSignature.k_adbe_pkcs7_sha1)
            return PKCS7Sha1;
        else if (name == PDFSignature.k_ETSI_RFC3161)
            return ETSIRFC3161;
        else if (name == PDFSignature.k_ETSI_CADES_detached)
            return ETSICADESDetached;
        else
        {
            throw new PDFInvalidParameterException("The subfilter value " + name + " cannot be used");
        }
    }

    /**
     * Returns string representation of enumeration value.
     * @return string
     */
    public String getValue()
    {
        return this.subFilter;
    }
    
    /**
     * Returns string representation of enumeration value.
     * @return string
     */
    @Override
    public String toString()
    {
        return this.subFilter;
    }
}
// End of file.
