package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Signature;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * This class encapsulates the usage of the JSAFE <code>Signature Engine</code>. As such all
 * std. JSafe library exceptions are encapsulated in the <code>PDFSignatureException</code>.
 * <p>
 * The class is only to be used with an instance of the <code>RSACredentials</code> object.
 * 
 * @see com.adobe.pdfjt.core.credentials.impl.RSACredentials
 */

public final class JSAFESignatureDigester extends AbstractDigester {

    /** A JSAFE signature used to compute the signature. */

    private JSAFE_Signature signer;
    /**
     * Private member that stores the private key needed for signing, taken from the
     * <code>RSACredentials</code>.
     */

    private JSAFE_PrivateKey privateKey;

    /** The signature algorithm, "RSA" or "DSA". */

    private String signatureAlgorithm;
    /**
     * Private member used to initalize setup and get parameters.
     */

    private RSACredentials credentials;

    /**
     * Initialize the JSAFESignatureDigester object with a digest method and the credentials instance that
     * has the private key associated with it.
     * 
     * @param credentials
     *            Generic object that provide an easy storage mechanism for the relevant
     *            digest parameters.
     * @param digestMethod
     *            The digest cipher algorithm to be used.
     * @param signatureAlgorithm
     *            The signature algorithm, "RSA" or "DSA".
     * @exception PDFSignatureException
     *                If the input parameters are not of the proper nature.
     */

    public JSAFESignatureDigester(RSACredentials credentials, String digestMethod, String signatureAlgorithm)
            throws PDFSignatureException {

        this.digestMethod = digestMethod;
        this.credentials = credentials;
        this.signatureAlgorithm = signatureAlgorithm;
        initDigester();
    }

    /**
     * Initialize the internal digest engine.
     * 
     * @exception PDFSignatureException
     *                Thrown if initialization can not occur from the JSAFE caused exception.
     */

    protected void initDigester() throws PDFSignatureException {
        try {
            /*
             * For HSMCredentials the signer is initialized with the PKCS#11 session kept in the
             * credentials. Otherwise the signer is initialized with the private key directly.
             */
            if (credentials instanceof HSMCredentials) {
                // For HSMCredentials the signer is created before the key is fetched. The key and
                // the PKCS#11 session from the credentials are passed to signInit together.
                signer = createJsafeSignature(digestMethod, signatureAlgorithm, credentials);

                signer.signInit(credentials.getJSAFEPrivateKey(), null, null, ((HSMCredentials) credentials)
                        .getSession());

                privateKey = credentials.getJSAFEPrivateKey();
            }
            else {

                // The key must be stored before initSignature, which reads it from the field.
                privateKey = credentials.getJSAFEPrivateKey();
                signer = createJsafeSignature(digestMethod, signatureAlgorithm, credentials);
                initSignature();
            }

        }

        /*
         * Mapping the JSAFE exceptions that can occur within the <code>Signature</code> to the
         * <code>PDFSignatureException</code>
         */
        catch (JSAFE_Exception e1) {
            throw new PDFSignatureException("Could not initialize the JSAFE Signer.", e1);
        }
        catch (NoSuchAlgorithmException e1) {
            throw new PDFSignatureException("The algorithm supplied is unsupported", e1);
        }

    }

    /**
     * Create a JSAFE_Signature object for the given cryptographic context.
     * 
     * @param digestMethod
     *            The digest cipher algorithm to be used.
     * @param keyType
     *            String indicating the underlying key type i.e. "RSA" or "DSA"
     * @param credentials
     *            Structure with the initialized cryptographic data.
     * @return The signature, or null if the credentials or key type are not supported.
     */

    private JSAFE_Signature createJsafeSignature(String digestMethod, String keyType, Credentials credentials)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        String provider = null;
        // HSMCredentials is tested first. An object that is both RSACredentials and HSMCredentials
        // therefore gets the "PKCS11" provider.
        if (credentials instanceof HSMCredentials) {
            provider = "PKCS11";
        }
        else if (credentials instanceof RSACredentials) {
            provider = "Java";
        }
        if (provider == null) {
            return null;
        }

        if (keyType.equalsIgnoreCase("RSA")) {
            // For example, "SHA256" gives "SHA256/RSA/PKCS1Block01Pad", which is PKCS#1 v1.5
            // signature padding with block type 01.
            return JSAFE_Signature.getInstance(digestMethod + "/RSA/PKCS1Block01Pad", provider);
        }
        else if (keyType.equalsIgnoreCase("DSA")) {
            // DSA always uses SHA1, whatever digestMethod is.
            return JSAFE_Signature.getInstance("SHA1/DSA", provider);
        }
        return null;
    }

    /**
     * DSA needs a random value for every signature, so it gets a seeded random source. PKCS#1 v1.5
     * RSA signing is deterministic and gets null.
     */
    private void initSignature() throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException,
            NoSuchAlgorithmException {

        if (signatureAlgorithm.equalsIgnoreCase("DSA")) {

            // FIPS186Random from the "Java" provider is seeded with 20 bytes taken from the JDK
            // SecureRandom.
            JSAFE_SecureRandom sr = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("FIPS186Random", "Java");

            sr.seed(SecureRandom.getSeed(20));

            signer.signInit(privateKey, sr);

        }
        else {
            signer.signInit(privateKey, null);

        }

    }

    /**
     * Restarts signing with the key already set. An invalid-use error, such as a reset before any
     * init, is ignored and leaves the signer as it was.
     */
    public void reset() {
        try {
            signer.signReInit();
        }
        catch (JSAFE_InvalidUseException e) {
        }
    }

    /**
     * Calculate the signature over the data fed to the digester.
     * 
     * @return byte[] Signature.
     * @exception PDFSignatureException
     *                If the signature can not be calculated for some reason this exception may
     *                be thrown.
     */

    public byte[] calculateDigest() throws PDFSignatureException {
        byte[] output = null;

        try {
            // signFinal produces the signature over everything fed since the last init or reset.
            output = signer.signFinal();
        }

        /*
         * Mapping all possible JSAFE related exceptions to the expected exception
         * for the digest operation.
         */

        catch (JSAFE_Exception e1) {
            throw new PDFSignatureException("There was an error computing the signature.", e1);
        }

        return output;
    }

    /**
     * Function Returns the size of the underlying signature.
     * 
     * @return The length of the signature, or 0 if no signer is available.
     */

    public int getSize() throws PDFSignatureException {
        // The size comes from the JSAFE engine itself, with no trial signature. Before a signer
        // exists it is 0.
        if (signer != null) {
            return signer.getSignatureSize();
        }
        return 0;
    }

    /**
     * Feed the supplied stream to the signature engine.
     * 
     * @param is
     *            digest text stream. This forms the data that needs to be sent to
     *            the digester for code signing.
     * 
     * @exception PDFIOException
     *                If the stream can not be read or the data can not be processed.
     */

    public void feedDataToDigester(InputStream is) throws PDFIOException {
        // Data is fed in chunks of up to 8192 bytes. Each signUpdate covers only the bytes
        // returned by that read.
        byte inputData[] = new byte[8192];
        int inputLen;
        try {
            while ((inputLen = is.read(inputData)) != -1) {
                signer.signUpdate(inputData, 0, inputLen);
            }
        }
        catch (IOException e) {
            throw new PDFIOException(e);
        }
        catch (JSAFE_InvalidUseException e) {
            throw new PDFIOException(e);
        }
        catch (JSAFE_InputException e) {
            throw new PDFIOException(e);
        }
    }
}
