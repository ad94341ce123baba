package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.Signer;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

/**
 * This class is designed to provide various types of digital signature algorithms to the
 * interface. This version provides <code>PKCS#1</code> and <code>PKCS#7</code> signers.
 * <p>
 * The signing operations are done through the JCE libraries.
 * <p>
 *
 * @see com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider
 */

public class JCEProvider implements SignatureServiceProvider {
    /**
     * The <code>SignatureOptions</code> specific to this provider. This param is simply kept
     * here for book-keeping at this time. No actual use is made of it in the
     * <code>JCEProvider</code>.
     */

    private SignatureOptions signatureOptions;

    /** The CryptoContext specific to this provider. */

    private CryptoContext cryptoContext;

    /**
     * Constructor that will expect any supporting data structures to be supplied after the
     * initial creation.
     * 
     * @param cryptoContext
     *            A crypto-context for whom specific parameters can be requested
     */

    public JCEProvider(CryptoContext cryptoContext) {
        // The context is not checked for null here. getPKCS1Signer dereferences it on its first
        // line, so a null context fails there.
        this.cryptoContext = cryptoContext;
    }

    /**
     * This constructor will create the <code>JCEProvider</code> object with a crypto context
     * and a set of <code>SignatureOptions</code>.
     * 
     * @param cryptoContext
     *            The cryptographic context.
     * @param signatureOptions
     *            The specific signature options.
     */

    public JCEProvider(CryptoContext cryptoContext, SignatureOptions signatureOptions) {
        // This only adds options to the context-only constructor. No FIPS-mode check is made,
        // unlike CertJNonFIPSProvider.
        this(cryptoContext);
        this.signatureOptions = signatureOptions;
    }

    /**
     * Return a <code>Signer</code> that is specific to the supplied credentials, which contains
     * a private key, for signing some data using the <code>PKCS#1</code> signature
     * specification. The digest and signature algorithms are taken from the crypto context.
     *
     * @param credentials
     *            Credentials containing <code>PrivateKey</code> for signing.
     * @see com.adobe.pdfjt.core.credentials.Credentials
     * @see SignatureServiceProvider
     * @return JCE library "wrapper" implementation of <code>PKCS1Signer</code>
     * @exception PDFSignatureException
     *                Thrown if an error occurs during internal related operations
     */

    public Signer getPKCS1Signer(Credentials credentials) throws PDFSignatureException {
        // Algorithms are read from the context at call time. Signers created earlier keep the
        // context they were given, even after setCryptoContext.
        String digestMethod = cryptoContext.getDigestAlgorithm();
        String sigAlgo = cryptoContext.getSignatureAlgorithm();

        // JCESignatureDigester rejects anything other than JCECredentials, and its constructor
        // signs once to measure the signature size. Bad credentials and unsupported algorithm
        // names therefore fail here, not at signing.
        AbstractDigester sigDigester = new JCESignatureDigester(credentials, digestMethod, sigAlgo);
        // PKCS#1 output is packaged by the same builder CertJNonFIPSProvider uses.
        RSAPKCS1PacketBuilder pBuilder = new RSAPKCS1PacketBuilder();
        PKCS1Signer rsaSigner = new PKCS1Signer(cryptoContext, sigDigester, pBuilder);
        return rsaSigner;
    }

    /**
     * Get an instance of the <code>Signer</code> based on the supplied credentials and the private key
     * within. Return a <code>Signer</code> to be used for generating a <code>PKCS#7</code> signature
     * block.
     * <p>
     *
     * @param credentials
     *            Credentials containing <code>PrivateKey</code> for signing.
     * @param detachedSignature
     *            Signature to be detached or not
     * @see SignatureServiceProvider
     * @return JCE library "wrapper" implementation of <code>PKCS7Signer</code>
     * @exception PDFSignatureException
     *                Thrown if an error occurs during internal related operations
     */

    public Signer getPKCS7Signer(Credentials credentials, boolean detachedSignature) throws PDFSignatureException {
        RSAPKCS7SignedDataBuilder rsaBuilder = new RSAPKCS7SignedDataBuilder();
        // The credentials are passed on unconverted. No separate digester is supplied, unlike the
        // PKCS#7 signer in CertJNonFIPSProvider, which builds an RSAMessageDigester.
        Signer rsaSigner = new PKCS7JCESigner(credentials, cryptoContext, detachedSignature, null, rsaBuilder);
        return rsaSigner;
    }

    /**
     * Time stamp signers are not supported by this provider.
     * 
     * @exception PDFSignatureException
     *                Always thrown.
     */
    public Signer getDocumentTimeStampSigner() throws PDFSignatureException {
        // Time stamp signing is available through CertJNonFIPSProvider, which takes the time stamp
        // provider from the crypto context.
        throw new PDFSignatureException("JCEProvider TimeStampSigner Support Not Implemented");
    }

    /**
     * CADES detached signers are not supported by this provider.
     *
     * @param credentials
     *            Credentials containing <code>PrivateKey</code> for signing.
     * @exception PDFSignatureException
     *                Always thrown.
     */

    public Signer getCADESDetachedSigner(Credentials credentials) throws PDFSignatureException {
        throw new PDFSignatureException("JCEProvider CADESDetachedSigner Support Not Implemented");

    }

    /**
     * Set the crypto context for this provider
     * 
     * @param cryptoContext
     *            New Cryptographic Context for the provider
     */
    public void setCryptoContext(CryptoContext cryptoContext) throws PDFSignatureException {

        // Nothing is validated. The declared PDFSignatureException is never thrown by this body.
        this.cryptoContext = cryptoContext;
        return;
    }

    /**
     * Get the crypto context for this provider
     * 
     * @return The cryptographic context within which signatures are generated
     */
    public CryptoContext getCryptoContext() throws PDFSignatureException {
        return cryptoContext;
    }

    /**
     * <code>PKCS#7</code> verifiers are not supported by this provider.
     *
     * @param flag
     *            If <code>true</code>, signature is embedded with data in signature.
     * @exception PDFSignatureException
     *                Always thrown.
     */

    public Verifier getPKCS7Verifier(boolean flag) throws PDFSignatureException {
        // This provider only signs. Every verifier request throws, whatever format is asked for.
        throw new PDFSignatureException("JCEProvider PKCS7Verifier Support Not Implemented");
    }

    /**
     * <code>PKCS#1</code> verifiers are not supported by this provider.
     *
     * @param certArray
     *            Certificates used for verification.
     * @exception PDFSignatureException
     *                Always thrown.
     */

    public Verifier getPKCS1Verifier(byte[][] certArray) throws PDFSignatureException {
        throw new PDFSignatureException("JCEProvider PKCS1Verifier Support Not Implemented");
    }

    /**
     * Time stamp verifiers are not supported by this provider.
     * 
     * @exception PDFSignatureException
     *                Always thrown.
     */
    public Verifier getDocumentTimeStampVerifier() throws PDFSignatureException {
        throw new PDFSignatureException("JCEProvider TimeStampVerifier Support Not Implemented");
    }

    /**
     * CADES detached verifiers are not supported by this provider.
     *
     * @exception PDFSignatureException
     *                Always thrown.
     */

    public Verifier getCADESDetachedVerifier() throws PDFSignatureException {
        throw new PDFSignatureException("JCEProvider CADESDetachedVerifier Support Not Implemented");

    }

}
