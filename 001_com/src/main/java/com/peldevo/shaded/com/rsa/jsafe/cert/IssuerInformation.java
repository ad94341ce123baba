package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * This class holds the information of the authority that will be signing a request.
 */
public class IssuerInformation {
    
    /**
     * Always set. When built from a certificate, it is that certificate's subject.
     */
    private X500Principal issuerName;
    private PrivateKey issuerKey;
    private String signatureAlgorithm;
    /**
     * Null when built from a name alone, so getIssuerCertificate can return null.
     */
    private X509Certificate issuerCertificate;
    
    /**
     * Constructs an IssuerInformation object with the issuer's certificate.
     * 
     * @param issuerCertificate the certificate of the authority that will be signing the request
     * @param privateKey the private key of the authority that will be signing the request
     * @param signatureAlgorithm the signature algorithm to be used
     * @throws IllegalArgumentException if issuerCertificate, privateKey is null or signatureAlgorithm is null or empty
     */
    public IssuerInformation(X509Certificate issuerCertificate, PrivateKey privateKey, String signatureAlgorithm) {
        if (issuerCertificate == null) {
            throw new IllegalArgumentException("Issuer certificate is null");
        }
        if (privateKey == null) {
            throw new IllegalArgumentException("Issuer private key is null");
        }
        // Only null and zero length are rejected. A string of spaces passes, and the name is not
        // checked against known algorithms.
        if (signatureAlgorithm == null || signatureAlgorithm.length() == 0) {
            throw new IllegalArgumentException("Signature algorithm is null or empty");
        }
        this.issuerCertificate = issuerCertificate;
        // The issuer of the certificates this authority signs is the subject of the authority's
        // own certificate.
        this.issuerName = issuerCertificate.getSubjectX500Principal();
        this.issuerKey = privateKey;
        this.signatureAlgorithm = signatureAlgorithm;
    }
    
    /**
     * Constructs an IssuerInformation object with the issuer's name, private key, and signature algorithm.
     * 
     * @param issuerName the name of the authority that will be signing the request
     * @param privateKey the private key of the authority that will be signing the request
     * @param signatureAlgorithm the signature algorithm to be used
     * @throws IllegalArgumentException if issuerName, privateKey is null or signatureAlgorithm is null or empty
     */
    public IssuerInformation(X500Principal issuerName, PrivateKey privateKey, String signatureAlgorithm) {
        if (issuerName == null) {
            throw new IllegalArgumentException("Issuer name is null");
        }
        if (privateKey == null) {
            throw new IllegalArgumentException("Issuer private key is null");
        }
        if (signatureAlgorithm == null || signatureAlgorithm.length() == 0) {
            throw new IllegalArgumentException("Signature algorithm is null or empty");
        } 
        this.issuerName = issuerName;
        this.signatureAlgorithm = signatureAlgorithm;
        this.issuerKey = privateKey;
    }
    
    /**
     * Returns the issuer name.
     * @return the issuer name
     */
    public X500Principal getIssuerName() {
        return issuerName;
    }

    /**
     * Returns the issuer's private key.
     * @return the issuer's private key
     */
    public PrivateKey getIssuerPrivateKey() {
        return issuerKey;
    }

    /**
     * Returns the issuer's signature algorithm.
     * @return the issuer's signature algorithm
     */
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
    
    /**
     * Returns the issuer's certificate.
     * @return the issuer's certificate
     */
    public X509Certificate getIssuerCertificate() {
        // Returns null for objects made with the X500Principal constructor.
        return issuerCertificate;
    }   
}
