/*
 * Describes what the signature handler for the k_adbe_pkcs7_sha1, k_adbe_pkcs7_detached and
 * k_ETSI_CADES_detached subfilters accepts and offers. Its lists are static arrays shared by all
 * instances, unlike the per-instance arrays of the PKCS1 handler. The sha1 subfilter is narrowed
 * to SHA1 digests, while both detached subfilters accept the full digest list. Time stamping and
 * revocation embedding are supported. The setters store providers in inherited fields that the
 * getters return, so a getter yields null until its setter has run.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;

/**
 * This SignatureHandler handles the Adobe.PPKLite filter and the adbe.pkcs7.detached subfilter
 */

public final class SignatureHandlerPKCS7 extends SignatureHandlerPPKLite
{

    /**
     * Computed once at class load, so every comparison below uses the same strings.
     */
    static final String pkcs7Sha1Filter = 
       PDFSignature.k_adbe_pkcs7_sha1.asString(true);
    static final String pkcs7DetachedFilter =
       PDFSignature.k_adbe_pkcs7_detached.asString(true);

    static final String cadesDetachedFilter = 
       PDFSignature.k_ETSI_CADES_detached.asString(true); 

    /**
     * getDefaultSubFilterName returns pkcs7DetachedFilter, not the first entry of this array.
     */
    static final String[] subFilterNames = {
	pkcs7Sha1Filter,
	pkcs7DetachedFilter,
	cadesDetachedFilter
    };

    /**
     * Used only for pkcs7Sha1Filter, which restricts that subfilter to SHA1.
     */
    static final String[] sha1DigestMethods = {
        PDFSignature.k_SHA1.asString(true)
    };
    
    static final String[] supportedDigestMethods = {
        PDFSignature.k_MD5.asString(true),
        PDFSignature.k_SHA1.asString(true),
	PDFSignature.k_SHA256.asString(true),
	PDFSignature.k_SHA384.asString(true),
	PDFSignature.k_SHA512.asString(true),
	PDFSignature.k_RIPEMD160.asString(true)
    };
    
    static final String[] supportedTransformDigestMethods = {
        PDFSignature.k_MD5.asString(true),
        PDFSignature.k_SHA1.asString(true)
    };

    /**
     * Holds one entry; the trailing comma adds no element.
     */
    static final String[] encryptionSupported = {
        "RSA",
    };

    /**
     * Broader than encryptionSupported, which lists RSA only.
     */
    static final String[] supportedSignatureAlgorithms = {
        "RSA", "DSA", "EC"
    };
  

    public String getFilterName()
    {
        return filter;
    }

    public String[] getSubFilterNames()
    {
        return subFilterNames;
    }

    public String getDefaultSubFilterName()
    {
        return pkcs7DetachedFilter;
    }

    /**
     * subFilter must be non-null because equals is called on it. An unknown subfilter gives null.
     */
    public String[] getSupportedDigestMethods(String subFilter)
    {
        if (subFilter.equals(pkcs7Sha1Filter))
            return sha1DigestMethods;
        if (subFilter.equals(pkcs7DetachedFilter) || subFilter.equals(cadesDetachedFilter))
            return supportedDigestMethods;
        
        return null;
    }

    public String getDefaultDigestMethod()
    {
        return PDFSignature.k_SHA1.asString(true);
    }

    /**
     * Mirrors getSupportedDigestMethods. For example, SHA256 is accepted for pkcs7DetachedFilter
     * but rejected for pkcs7Sha1Filter, and any unknown subfilter gives false.
     */
    public boolean isDigestMethodSupported(String subFilter, String digestMethod) {
      if(subFilter.equals(pkcs7Sha1Filter))
        {
            if(ArrayContainsStringIgnoreCase(sha1DigestMethods,digestMethod))
              return true;
            else
              return false;
        }
      if(subFilter.equals(pkcs7DetachedFilter) || subFilter.equals(cadesDetachedFilter))
        {
	  if(ArrayContainsStringIgnoreCase(supportedDigestMethods,digestMethod))
	    return true;
	  else
	    return false;
        }
      else return false;
    }
  
    public String[] getSupportedSignatureAlgorithms(String subfilter) 
    {
      return supportedSignatureAlgorithms;
    }
  
    /**
     * Ignores subFilter, so DSA or EC is accepted even for pkcs7Sha1Filter.
     */
    public boolean isSignatureAlgorithmSupported(String subFilter, String signatureAlgorithm)
    {
        if(ArrayContainsStringIgnoreCase(supportedSignatureAlgorithms,signatureAlgorithm))
            return true;
        else
            return false;
    }

    public String[] getSupportedTransformDigestMethods(String subFilter)
    {
        return supportedTransformDigestMethods;
    }

    public String getDefaultTransformDigestMethod()
    {
        return PDFSignature.k_MD5.asString(true);
    }

    public String[] getEncryptionSupported(String subFilter)
    {
        return encryptionSupported;
    }
    

    /**
     * Returns false, where the PKCS1 handler returns true.
     */
    public boolean usesCertField()
    {
        return false;
    }

    public boolean supportsDocMDP()
    {
        return true;
    }

    public boolean supportsFieldMDP()
    {
        return true;
    }

    public boolean supportsUR()
    {
        return true;
    }

    /**
     * Both feature queries return true for any subfilter, including pkcs7Sha1Filter.
     */
    public boolean supportsEmbeddingRevocationInfo(String subfilter)
    {
        return true;
    }

    public boolean supportsTimeStamping(String subfilter)
    {
        return true;
    }

    /**
     * Overwrites any earlier provider; passing null clears it.
     */
    public void setTimeStampProvider(TimeStampProvider tsProvider)
    {   this.tsProvider = tsProvider;  }

    public TimeStampProvider getTimeStampProvider()
    {   return tsProvider;             }

    public void setRevocationInfoProvider(RevocationInfoProvider revInfoProvider)
    {   this.revInfoProvider = revInfoProvider;   }

    public RevocationInfoProvider getRevocationInfoProvider()
    {   return revInfoProvider;                   }
}
