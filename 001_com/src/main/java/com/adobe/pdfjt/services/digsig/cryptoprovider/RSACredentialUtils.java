/*
 * Turns either supported credential type into the Cert-J X509Certificate that the RSA signature
 * code works with. JCE credentials hold a standard Java certificate, which is re-parsed from its
 * DER encoding; RSA credentials already carry the Cert-J form and return it directly.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;

import java.security.cert.CertificateEncodingException;

public class RSACredentialUtils
{ 
    /** 
     * Convenience methods for getting our internal Protect/Signature X509 Cert 
     * type from the Credential X509 cert type, which varies between RSA SecMgr 
     * and JCE.
     * @param creds The credential to create the RSA certificate from 
     * @return The RSA version of the X509 RSA certificate. 
     * @throws PDFSignatureException for certificate encoding or parsing exceptions 
     */ 
    public static X509Certificate getRSACertificate(Credentials creds) throws PDFSignatureException 
    { 
        X509Certificate rsaCert = null; 
        if (creds instanceof JCECredentials) 
        { 
            try 
            { 
                // The Java certificate's encoded bytes are parsed from offset 0 into a new Cert-J
                // certificate, so both objects describe the same certificate.
                rsaCert = new X509Certificate(((JCECredentials) creds).getCertificate().getEncoded(), 0, 0); 
            } 
            catch (CertificateEncodingException ex) 
            { 
                // Both encoding and parsing failures give the same message, with the original
                // exception kept as cause.
                throw new PDFSignatureException("Unable to convert JCE certificate into RSA Certificate", ex);
            } 
            catch (CertificateException ex1) 
            { 
                throw new PDFSignatureException("Unable to convert JCE certificate into RSA Certificate", ex1); 
            } 
        } 
        else 
        { 
            // Every credential that is not JCECredentials is cast to RSACredentials, so any other
            // credential type fails here with ClassCastException.
            rsaCert = ((RSACredentials) creds).getRSAX509Cert(); 
        } 
        return rsaCert; 
    } 

}
