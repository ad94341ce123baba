/*
 * Holds a JCA private key, its X509 certificate and chain, an optional provider name and an hsm
 * flag. Both constructors store the three crypto values through populateJCEData.
 * RSACredentials.newInstance reads these getters to convert instances whose hsm flag is false.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.utils.CertUtils;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class JCECredentials implements Credentials {

    private PrivateKey privateKey;
    private X509Certificate certificate;
    private Certificate[] certificateChain;
    String providerName;
    
    /**
     * Defaults to false and changes only through setHSM; when true, RSACredentials.newInstance
     * rejects these credentials.
     */
    boolean hsm;

    /**
     * Decodes the certificate first, then the chain, and stores the key and provider name only
     * after both succeed. CertificateException and IOException become
     * PDFInvalidParameterException, while a certificate that is not X509 fails the cast with
     * ClassCastException.
     */
    public JCECredentials(JCEKeyHolder key,
                          byte[] derCertB, byte[][] derChainB) throws PDFInvalidParameterException {

        try{
            final X509Certificate cert = (X509Certificate)CertUtils.importCertificate(derCertB);
            final Certificate[] chain = CertUtils.importCertificateChain(derChainB);
            populateJCEData(key.getJcePrivateKey(), cert, chain);
            this.providerName = key.getProviderName();
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Could not load the certficate and certificate chain - ",e);
        } catch (IOException e) {
            throw new PDFInvalidParameterException("IO Exception when importing JCE keys and certs - ", e);
        }

    }

    /**
     * Leaves providerName null; CredentialFactory sets it afterwards for JCEKeyHolder and
     * key-store inputs. privKey may be null, as with the encryption-only credentials from
     * createEncryptionCredentials.
     */
    public JCECredentials(final PrivateKey privKey,
                          final X509Certificate cert,
                          final Certificate[] certChain){
        populateJCEData(privKey, cert, certChain);
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
    
    public boolean isHSM() {
        return hsm;
    }

    public void setHSM(boolean hsm) {
        this.hsm = hsm;
    }
    
    protected void populateJCEData(final PrivateKey privKey, final X509Certificate cert, final Certificate[] certChain){
        this.privateKey = privKey;
        this.certificate = cert;
        this.certificateChain = certChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }
}
