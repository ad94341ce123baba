/*
 * Supplies RSA signers and verifiers for PDF signatures and refuses to be built for a crypto
 * context in FIPS mode. The signer factories read the digest algorithm from the crypto context at
 * call time; the PKCS#1 factory also reads the signature algorithm. The PKCS#1, PKCS#7 and CAdES
 * factories first turn the credentials into RSACredentials, then pair a digester with a packet or
 * signed-data builder inside the matching signer. The FIPS check runs only in the constructor, so
 * a context given later through setCryptoContext is not checked.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsCADES;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.Signer;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

public class CertJNonFIPSProvider implements SignatureServiceProvider {
    /**
     * Stays null when the one-argument constructor is used; only getCADESDetachedSigner reads it.
     */
    private SignatureOptions signatureOptions;
    private CryptoContext cryptoContext;

    public CertJNonFIPSProvider(CryptoContext cryptoContext) throws PDFSignatureException {
        this.cryptoContext = cryptoContext;

        if (cryptoContext.getMode() == CryptoMode.FIPS_MODE) {
            throw new PDFSignatureException("This is a nonFIPS provider. It cannot be used in FIPS mode");
        }
    }

    public CertJNonFIPSProvider(CryptoContext context, SignatureOptions signatureOptions) throws PDFSignatureException {
        this(context);

        this.signatureOptions = signatureOptions;
    }

    public CryptoContext getCryptoContext() {
        return cryptoContext;
    }

    public Signer getPKCS1Signer(Credentials credentials) throws PDFSignatureException {
        // HSM-backed JCE credentials are rejected before any conversion; all other credentials go
        // on to RSACredentials.newInstance.
        if ((credentials instanceof JCECredentials) && (credentials.isHSM())) {
            throw new PDFSignatureException("JDK1.5 PKCS11 provider support not implemented");
        }

        String digestAlgorithm = cryptoContext.getDigestAlgorithm();
        String signatureAlgorithm = cryptoContext.getSignatureAlgorithm();

        RSACredentials rsaCredentials;
        try {
            // Any failure while converting the credentials is wrapped in a PDFSignatureException
            // that keeps the cause.
            rsaCredentials = RSACredentials.newInstance(credentials);
        } catch (Exception e) {
            throw new PDFSignatureException(e);
        }

        // PKCS#1 signs through a JSAFE digester given both the digest and signature algorithms,
        // whereas the PKCS#7 and CAdES signers use RSAMessageDigester with only the digest
        // algorithm.
        AbstractDigester msgDigester = new JSAFESignatureDigester(rsaCredentials, digestAlgorithm,
                signatureAlgorithm);
        RSAPKCS1PacketBuilder packetBuilder = new RSAPKCS1PacketBuilder();
        return new PKCS1Signer(cryptoContext, msgDigester, packetBuilder);
    }

    public Signer getPKCS7Signer(Credentials credentials, boolean embeddedSignature) throws PDFSignatureException {
        RSACredentials rsaCredentials;
        try {
            rsaCredentials = RSACredentials.newInstance(credentials);
        } catch (Exception e) {
            throw new PDFSignatureException(e);
        }

        String digestAlgorithm = cryptoContext.getDigestAlgorithm();

        AbstractDigester msgDigester = new RSAMessageDigester(digestAlgorithm);
        RSAPKCS7SignedDataBuilder dataBuilder = new RSAPKCS7SignedDataBuilder();
        return new PKCS7Signer(rsaCredentials, cryptoContext, embeddedSignature, msgDigester, dataBuilder);
    }

    public void setCryptoContext(CryptoContext cryptoContext) {
        this.cryptoContext = cryptoContext;
    }

    public Verifier getPKCS7Verifier(boolean embeddedSignature) throws PDFSignatureException {
        // A true flag returns RSAPKCS7DetachedVerifier; false falls through to
        // RSAPKCS7SHA1Verifier.
        if (embeddedSignature) {
            return new RSAPKCS7DetachedVerifier();
        }

        return new RSAPKCS7SHA1Verifier();
    }

    public Verifier getPKCS1Verifier(byte[][] certArray) throws PDFSignatureException {
        return new RSAPKCS1Verifier(certArray);
    }

    public Signer getCADESDetachedSigner(Credentials credentials) throws PDFSignatureException {
        RSACredentials rsaCredentials;
        try {
            rsaCredentials = RSACredentials.newInstance(credentials);
        } catch (Exception e) {
            throw new PDFSignatureException(e);
        }

        String digestAlgorithm = cryptoContext.getDigestAlgorithm();
        AbstractDigester msgDigester = new RSAMessageDigester(digestAlgorithm);
        RSAPKCS7SignedDataBuilder dataBuilder = new RSAPKCS7SignedDataBuilder();

        // Null options pass this check, so the cast below yields null and the signer gets no CAdES
        // options. Options of any other type are rejected here rather than failing the cast with a
        // ClassCastException. The credentials conversion and digester creation above have already
        // run by this point.
        if ((signatureOptions != null) && (!(signatureOptions instanceof SignatureOptionsCADES))) {
            throw new PDFSignatureException("sigOptions not an instance of SignatureOptionsCADES");
        }

        return new CADESDetachedSigner(rsaCredentials, cryptoContext, msgDigester, dataBuilder,
                (SignatureOptionsCADES) signatureOptions);
    }

    public Verifier getCADESDetachedVerifier() throws PDFSignatureException {
        return new CADESDetachedVerifier();
    }

    public Signer getDocumentTimeStampSigner() throws PDFSignatureException {
        // The DocumentTimeStampSigner constructor throws if the context has no time stamp
        // provider, and otherwise passes this digest algorithm to that provider.
        String digestAlgorithm = cryptoContext.getDigestAlgorithm();
        return new DocumentTimeStampSigner(cryptoContext, digestAlgorithm);
    }

    public Verifier getDocumentTimeStampVerifier() throws PDFSignatureException {
        return new DocumentTimeStampVerifier();
    }
}
