package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.services.digsig.SignatureOptionsCADES;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.InvalidUseException;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.ContentType;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.X501Attribute;
import com.peldevo.shaded.com.rsa.certj.pkcs7.ContentInfo;
import com.peldevo.shaded.com.rsa.certj.pkcs7.Data;
import com.peldevo.shaded.com.rsa.certj.pkcs7.PKCS7Exception;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignedData;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignerInfo;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * Class to encapsulate the logic of building a PKCS#7 SignedData object.
 */
public final class RSAPKCS7SignedDataBuilder {

    private static final byte[] signingCertificateV2Oid =
        { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x10, 0x02, 0x2f };

    private static final byte[] signingCertificateV1Oid =
        { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x10, 0x02, 0x0c };

    private static final byte[] signaturePolicyIdentifierOid = 
        {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 
         0x01, 0x09, 0x10, 0x02, 0x0f};

    private static final byte[] dataContentTypeOid =
        {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0d, 0x01, 0x07, 0x01};

    private static final byte[] contentTypeAttributeOid =
        { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x03 };

    /** 
     * Hash algorithm name for old ESS Signing Certificate attribute is always
     * SHA1.
     */
    public static final String CERTIFICATE_HASH_ALGORITHM_NAME_FOR_OLD_SIGNING_CERTIFICATE_ATTRIBUTE = "SHA1";

    /**
     * Assembles the SignedData in a fixed order: content or digest, signer info with its
     * attributes, certificates, the detached-signature step, the revocation attribute, then the
     * timestamp. The revocation helper walks the signer infos already held by signedData, so it
     * must run after addSignerInfo. The output buffer is sized from the DER length, so that length
     * is read only after all other attributes are in place.
     */
    private byte[] buildSignedData(
                byte[]          dataToSign,
                RSACredentials  credsIDSig,
                CryptoContext   cryptoCtx,
                boolean         applyPKCS1Hash,
                boolean         detachedSignature,
                SignatureOptionsCADES signatureOptions)
            throws PDFSignatureException, JSAFE_InvalidUseException {

        final boolean embedRevocationInfo = cryptoCtx.embedRevocationInfo();
        final boolean applyTimestamp = cryptoCtx.applyTimestamp();
        SignedData signedData = null;

        try {
            Certificate[] certChain = credsIDSig.getRSAX509CertChain();            
            signedData = createSignedData(credsIDSig, cryptoCtx.getMode());
            // In detached mode only DSA still carries the content. For any other algorithm,
            // dataToSign is handed over as an already computed digest under the context's digest
            // algorithm, not as content to be hashed.
            if (detachedSignature) {
                if ("DSA".equals(cryptoCtx.getSignatureAlgorithm())) {
                    // add signed data to the ContentInfo (type 1 is data content)
                    Data contentData = (Data) ContentInfo.getInstance(1, null, null);
                    contentData.setContent(dataToSign, 0, dataToSign.length);
                    signedData.setContentInfo(contentData);
                } else {
                    signedData.setDigest(dataToSign, cryptoCtx.getDigestAlgorithm());
                }
            } else {
                Data contentData = (Data) ContentInfo.getInstance(1, null, null);
                contentData.setContent(dataToSign, 0, dataToSign.length);
                signedData.setContentInfo(contentData);
            }

            // Create a signer info. It has a reference to the certificate and a place to save the
            // signature
            SignerInfo signerInfo = createSignerInfo(credsIDSig, cryptoCtx.getSignatureAlgorithm(), cryptoCtx.getDigestAlgorithm());

            // Only buildPacketForCADES passes options; buildPacket passes null, so plain packets
            // get no CAdES attributes.
            if (signatureOptions != null) {
                addCadesAttributes(signerInfo, credsIDSig.getRSAX509Cert(), signatureOptions);
            }

            // Add the signer into the signed data
            signedData.addSignerInfo(signerInfo);

            // Load the certificate chain, or the signing certificate alone if there is no chain.
           if (certChain != null) {
                // Every chain entry must be an X509Certificate, or the cast throws
                // ClassCastException. A null chain falls back to the signing certificate alone,
                // but an empty chain adds no certificate at all.
                for (int i = 0; i < certChain.length; i++) {
                    signedData.addCertificate((X509Certificate)certChain[i]);
                }
            } else {
                signedData.addCertificate(credsIDSig.getRSAX509Cert());
            }
            if (detachedSignature) {
                signedData.createDetachedSignature();
            }

            // Check whether the revocation info is to be embedded
            if (embedRevocationInfo) {                
                RSARevInfoUtil.addRevocationAttributeToSignerInfo(signedData, cryptoCtx.getRevocationInfoProvider());
            }

            // Length of the whole encoded message as it stands now; adding a timestamp attribute
            // changes it.
            int len = signedData.getContentInfoDERLen();

            // If the timestamp is embedded, get the new length once it is added
            if (cryptoCtx.applyTimestamp()) {
                final int rc = RSATimeStampingUtil.addTSAttributeToSignerInfo(signedData, cryptoCtx.getTimeStampProvider(),
                        applyPKCS1Hash);
                // Only a return of 1 is taken to mean the timestamp attribute was added. Any other
                // value keeps the earlier length.
                if (rc == 1) {
                    // Recalculate length
                    len = signedData.getContentInfoDERLen();
                }
            }

            // allocate buffer to receive PKCS#7 data packet
            byte[] sigPacket = new byte[len];

            // now serialise the PKCS#7 data structure
            signedData.writeMessage(sigPacket, 0);
            signedData.clearSensitiveData();

            return sigPacket;
        } catch (CertificateEncodingException certEx) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object.", certEx);
        } catch (CertificateException  certEx) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object."
                    + "The certificate used has a problem", certEx);
        }
        catch (JSAFE_UnimplementedException ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object.", ex);
        } catch (InvalidParameterException ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object."
                    + "Parameters sent to the rsa cert-j api's are incorrect", ex);
        } catch (InvalidUseException ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object."
                    + " We are using the rsa cert-j api's incorrectly. ", ex);
        } catch (ProviderManagementException ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object.", ex);
        } catch (PKCS7Exception ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object.", ex);
        } catch (NameException ex) {
            throw new PDFSignatureException("Error building PKCS#7 SignedData object.", ex);
        } catch (PDFSignatureException pdfexp) {
            // Every PDFSignatureException from the try block lands here, including ones from the
            // SignedData, signer info or CAdES steps. The message names what was requested, not
            // which step failed. Both flags give the combined text, timestamp alone takes
            // precedence over revocation alone, and neither flag gives the generic "attributes".
            String message = "attributes";
            if (embedRevocationInfo) {
                message = "Revocation attribute";
            }
            if (applyTimestamp) {
                message = "Timestamp attribute";
            }
            if (embedRevocationInfo && applyTimestamp) {
                message = "Revocation and timestamp attributes";
            }
            throw new PDFSignatureException("Error adding " + message
                + " to PKCS#7 SignedData object.", pdfexp);
        }
    }

    /**
     * Adds attributes in this order: the SigningCertificate attribute (always), the
     * signaturePolicyIdentifier attribute when enabled and non-null, then the data content type
     * when the signer info does not already carry that value. Runtime exceptions pass through
     * unchanged; checked ones are wrapped.
     */
    private static void addCadesAttributes(
            final SignerInfo signerInfo,
            final X509Certificate signerCert,
            final SignatureOptionsCADES cadesOptions
    ) throws PDFSignatureException {
        try {
            RSASigningUtils.addAuthenticatedAttribute(signerInfo,
                    createSigningCertificateAttribute(
                            cadesOptions.getCertificateHashAlgorithmName(),
                            signerCert,
                            cadesOptions.isPolicyInformationInSigningCertificateAttributeEnabled()));
            if (cadesOptions.isSignaturePolicyIdentifierAttributeEnabled()) {
                X501Attribute policyAttr = createSignaturePolicyAttribute(
                        cadesOptions.getPolicyHashAlgorithmName(),
                        signerCert,
                        cadesOptions.getPolicyID()
                );

                if (policyAttr != null) {               
                    RSASigningUtils.addAuthenticatedAttribute(signerInfo, policyAttr);
                }
            }
            // Make sure the signer info carries the data content type attribute.
            if (!Arrays.equals(RSASigningUtils.getContentTypeValue(signerInfo), dataContentTypeOid)) {
                RSASigningUtils.addAuthenticatedAttribute(signerInfo,
                        new ContentType(dataContentTypeOid, 0, dataContentTypeOid.length));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PDFSignatureException("Error adding authenticated attributes", e);
        }
    }

    /** Create a signaturePolicyIdentifier attribute.
     * @param hashId   The name of the policy hash algorithm.
     * @param signX509Cert     The x509 certificate who's public key is to be used.
     * @param policyId         Object Identifier (OID) for our policy
     * @return the signaturePolicyIdentifier X501Attribute with the attribute value set,
     *         or null if no value was produced.
     * @throws PDFSignatureException If there is a problem creating the attribute
     */
    static X501Attribute createSignaturePolicyAttribute(
            final String      hashId,
            final X509Certificate signX509Cert,
            final byte[]      policyId)
       throws PDFSignatureException {

        // We will create an X501Attribute
        NonStandardAttribute nsa = new NonStandardAttribute();

        // Set the CMS attribute type ID   
        nsa.setOID(signaturePolicyIdentifierOid, 0, signaturePolicyIdentifierOid.length);
        // Runtime exceptions from the encoder propagate as they are; only checked exceptions
        // become PDFSignatureException.
        final byte[] value;
        try {
            value = SigningCertificateEncoder.encodeMatchingPolicy(hashId,
                    signX509Cert, policyId);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PDFSignatureException("Error creating signaturePolicyIdentifier attribute", e);
        }

        // A null value makes the caller skip the attribute rather than add one with an empty
        // value.
        if (value == null) {
            // No value, so no attribute is generated.
            return null;
        }
        nsa.setValue(value, 0, value.length);

        return nsa;       
    }

    /** Create a SigningCertificate attribute whose value is a SigningCertificate object.
     * The older SigningCertificate attribute is generated if the SHA1 certificate hash
     * algorithm is in use, the SigningCertificateV2 attribute otherwise.
     * <br>
     * 
     * <pre>
     *
     * SigningCertificate ::= SEQUENCE {
     *      certs         SEQUENCE OF ESSCertID,
     *      policies      SEQUENCE OF PolicyInformation OPTIONAL
     *  }
     * SigningCertificateV2   ::= SEQUENCE {
     *      certs        SEQUENCE OF ESSCertIDv2,
     *      policies     SEQUENCE OF PolicyInformation OPTIONAL
     *  }
     * ESSCertID ::=  SEQUENCE {
     *      certHash    Hash,
     *      issuerSerial    IssuerSerial OPTIONAL
     * }
     * ESSCertIDv2 ::=  SEQUENCE {
     *      hashAlgorithm       AlgorithmIdentifier DEFAULT {algorithm id-sha256},
     *      certHash            Hash,
     *      issuerSerial        IssuerSerial OPTIONAL
     * }
     * </pre>
     * @param hashId the hash identifier to use for the certificate hash
     * @param signX509Cert the x509 certificate who's public key should be used
     * @param generatePolicyInfo whether to include policy information or not
     * @return the SigningCertificate X501Attribute with the attribute value set
     * @throws PDFSignatureException if there is a problem creating the attribute
     */
    static X501Attribute createSigningCertificateAttribute(
            final String      hashId,
            final X509Certificate signX509Cert,
            final boolean     generatePolicyInfo)
            throws PDFSignatureException {

        // We will create an X501Attribute
        NonStandardAttribute nsa = new NonStandardAttribute();
        
        // The match is case-insensitive, so "sha1" also selects the older attribute. Any other
        // name selects the V2 attribute. A null hashId throws NullPointerException here.
        if (hashId.equalsIgnoreCase(CERTIFICATE_HASH_ALGORITHM_NAME_FOR_OLD_SIGNING_CERTIFICATE_ATTRIBUTE)) {
            // Set the OID for the (older) id-aa-signingCertificate attribute
            nsa.setOID(signingCertificateV1Oid, 0, signingCertificateV1Oid.length);
        } else {
            // Set the OID for the (newer) id-aa-signingCertificateV2 attribute
            nsa.setOID(signingCertificateV2Oid, 0, signingCertificateV2Oid.length);
        }

        final byte[] value;
        try {

            value = SigningCertificateEncoder.encodeSigningCertificate(hashId, signX509Cert, generatePolicyInfo);

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PDFSignatureException("Error Creating SigningCertificate Attribute", e);
        }
        nsa.setValue(value, 0, value.length);
        return nsa;
    }

    /**
     * HSM credentials ignore cryptoMode. On that path any exception, runtime ones included, is
     * wrapped as PDFSignatureException. The memory-DB path lets its checked exceptions propagate
     * to buildSignedData, which maps each type to its own message.
     */
    private SignedData createSignedData(
            RSACredentials   credsWrapper, 
            CryptoMode       cryptoMode)
       throws CertificateEncodingException,
              JSAFE_UnimplementedException,
              InvalidParameterException,
              ProviderManagementException,
              InvalidUseException,
              PKCS7Exception,
              CertificateException,
              PDFSignatureException, JSAFE_InvalidUseException {
        if (credsWrapper instanceof HSMCredentials) {
            // HSM credentials get their own SignedData construction
            try {
                return RSASigningUtils.buildRSASignedDataForHSM((HSMCredentials)credsWrapper);
            } catch (Exception e) {
                throw new PDFSignatureException("Could not parse HSM credentials when constructing SignedData object", e);
            }
        } else {
            return RSASigningUtils.buildRSASignedDataWithMemoryDB(credsWrapper, cryptoMode);
        }
    }

    /**
     * Issuer name and serial number always come from the signing certificate, for HSM and other
     * credentials alike.
     */
    private SignerInfo createSignerInfo(RSACredentials credsWrapper, String algorithm,
            String digestName) 
        throws NameException, PKCS7Exception, CertificateException { 
        // Create a signer info. It has a reference to the certificate and a place to save the
        // signature
        SignerInfo signerInfo = new SignerInfo();
        // set the Issuer Name and Serial Number
        if (credsWrapper instanceof HSMCredentials) {
            X509Certificate signerCert = ((HSMCredentials)credsWrapper).getRSAX509Cert();
            X500Name issuerName = new X500Name();
            issuerName = signerCert.getIssuerName();
            byte[] serialNumber = signerCert.getSerialNumber();
            signerInfo.setIssuerAndSerialNumber(issuerName, serialNumber, 0, serialNumber.length);
        } else {
            X500Name issuerName = new X500Name();
            issuerName = credsWrapper.getRSAX509Cert().getIssuerName();
            byte[] serialNumber = credsWrapper.getRSAX509Cert().getSerialNumber();
            signerInfo.setIssuerAndSerialNumber(issuerName, serialNumber, 0, serialNumber.length);
        }

        // "EC" in any letter case is renamed to "ECDSA" before being set as the encryption
        // algorithm. Only this path sets authenticated attributes here, holding a content type
        // attribute. A null algorithm throws NullPointerException.
        if (algorithm.equalsIgnoreCase("EC")) {
            X501Attributes attrs = new X501Attributes();
            attrs.addAttribute(new ContentType(dataContentTypeOid, 0, dataContentTypeOid.length));
            signerInfo.setAuthenticatedAttrs(attrs);
            algorithm = "ECDSA";
        }

        signerInfo.setEncryptionAlgorithm(algorithm);

        signerInfo.setDigestAlgorithm(digestName);
        return signerInfo ;        
    }


    /** Builds a byte packet of DigSig signature wrapped within PKCS#7.
     * 
     * @param dataToSign array of bytes object that needs to be signed
     * @param credential   the RSACredentials object that wraps a private key and the public key certificate
     * @param cryptoCtx the crypto context specifying the signature parameters
     * @param applyPKCS1Hash flag passed on when the timestamp attribute is added
     * @param detachedSignature whether a detached signature is created
     * @return the signature packet as an array of bytes 
     * @throws PDFSignatureException if there is any problem creating the signature packet
     */
    public byte[] buildPacket(
                      byte[] dataToSign, 
                      RSACredentials credential,
                      CryptoContext cryptoCtx,
                      boolean applyPKCS1Hash,
                      boolean detachedSignature)
                throws PDFSignatureException {
         // Entry point without CAdES options; the caller decides whether the signature is
         // detached.
         try {
             return buildSignedData(
                     dataToSign, credential, cryptoCtx, applyPKCS1Hash, detachedSignature, null);
         } catch (JSAFE_InvalidUseException e) {
             throw new PDFSignatureException(e);
         }
     }

    /**
     * Builds a byte packet of a detached DigSig signature wrapped within PKCS#7, with CAdES specific attributes.
     * @param dataToSign array of bytes object that needs to be signed
     * @param credential   the RSACredentials object that wraps a private key and the public key certificate
     * @param cryptoCtx the crypto context specifying the signature parameters
     * @param applyPKCS1Hash flag passed on when the timestamp attribute is added
     * @param signatureOptionsCADES the signature options
     * @return the signature packet as an array of bytes 
     * @throws PDFSignatureException if there is any problem creating the signature packet
     */
    public byte[] buildPacketForCADES(
            byte[] dataToSign, 
            RSACredentials credential,
            CryptoContext cryptoCtx,
            boolean applyPKCS1Hash,
            SignatureOptionsCADES signatureOptionsCADES ) throws PDFSignatureException {
        // CAdES packets are always built as detached signatures.
        try {
            return buildSignedData(dataToSign, credential, cryptoCtx, applyPKCS1Hash, true, signatureOptionsCADES);
        } catch (JSAFE_InvalidUseException e) {
            throw new PDFSignatureException(e);
        }
    }
}
