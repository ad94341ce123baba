package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This class encapsulates the usage of the JCE <code>Signature</code> engine. As such the
 * JCE exceptions are encapsulated in the <code>PDFSignatureException</code>.
 * <p>
 * The class is only to be used with an instance of the <code>JCECredentials</code> object.
 *
 * @see com.adobe.pdfjt.core.credentials.impl.JCECredentials
 */

public class JCESignatureDigester extends AbstractDigester {

    /** A JCE Signature used to compute the signature. */

    private Signature signature;

    /**
     * Private member that stores the private key needed for signing, taken from the
     * <code>JCECredentials</code>.
     */

    private PrivateKey privateKey;

    /** The signature algorithm, "RSA" or "DSA", combined as digestMethod "with" algorithm. */

    private String signatureAlgorithm;

    /**
     * Private member used to initalize setup and get parameters. Only
     * <code>JCECredentials</code> are supported.
     */

    private Credentials credentials;

    /** Size of the signature, computed at initialization */

    private int signatureSize = 0;

    /**
     * Initialize the JCESignatureDigester object with a digest method and the credentials instance that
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

    JCESignatureDigester(Credentials credentials, String digestMethod, String signatureAlgorithm)
            throws PDFSignatureException {
        // digestMethod is the field inherited from AbstractDigester. All three fields must be set
        // before initDigester, which reads them.
        this.digestMethod = digestMethod;
        this.credentials = credentials;
        this.signatureAlgorithm = signatureAlgorithm;
        this.initDigester();
    }

    /**
     * Initialize the internal signature engine.
     * 
     * @exception PDFSignatureException
     *                Thrown if initialization can not occur from the JCE caused exception.
     */

    protected void initDigester() throws PDFSignatureException {
        if (credentials instanceof JCECredentials) {
            privateKey = ((JCECredentials) credentials).getPrivateKey();
            try {
                if (signatureAlgorithm.equalsIgnoreCase("RSA")) {
                    // The name is built by concatenation. For example, "SHA256" gives
                    // "SHA256withRSA", so digestMethod must be a JCA digest name in that form.
                    signature = Signature.getInstance(digestMethod + "withRSA");
                    signature.initSign(privateKey);
                    // Signing an empty message once gives the signature length, for example 256
                    // bytes for a 2048-bit RSA key. initSign then starts a fresh operation for the
                    // real data.
                    this.signatureSize = signature.sign().length;
                    signature.initSign(privateKey);
                }
                // Neither branch runs for any other algorithm name. In that case signature stays
                // unset and signatureSize stays 0.
                if (signatureAlgorithm.equalsIgnoreCase("DSA")) {
                    signature = Signature.getInstance(digestMethod + "withDSA");

                    SecureRandom sr = new SecureRandom();

                    // A fresh 20-byte seed is mixed into the random source used for the trial
                    // signature.
                    byte[] seedMasks = SecureRandom.getSeed(20);
                    sr.setSeed(seedMasks);

                    signature.initSign(privateKey, sr);

                    this.signatureSize = signature.sign().length;

                    /*
                     * Re setting the seed again, since signing is also used to calculate the
                     * signature length.
                     */
                    sr.setSeed(SecureRandom.getSeed(20));
                    // A new seed and a fresh initSign mean the real signature does not follow the
                    // trial one in the random stream.
                    signature.initSign(privateKey, sr);

                }
            }

            catch (NoSuchAlgorithmException e1) {
                throw new PDFSignatureException(e1.getMessage());
            }
            catch (InvalidKeyException e1) {
                throw new PDFSignatureException(e1.getMessage());
            }
            catch (SignatureException e1) {
                throw new PDFSignatureException(e1.getMessage());
            }

        }
        else {
            throw new PDFSignatureException("JCESignatureDigester currently only supports JCECredentials");
        }
    }

    /**
     * Calculate the signature over the data fed to the digester.
     * 
     * @return byte[] Signature.
     * @exception PDFSignatureException
     *                If the signature can not be calculated for some reason this exception
     *                may be thrown.
     */

    public byte[] calculateDigest() throws PDFSignatureException {
        byte[] output = null;

        try {
            // In JCA, sign() returns the signature and resets the engine to its state after
            // initSign. The digester can then be fed new data with the same key.
            output = signature.sign();
        }

        /*
         * Mapping the JCE exception to the expected exception for the digest operation.
         */

        catch (SignatureException e) {
            throw new PDFSignatureException("There was an error computing the signature.", e);
        }

        return output;
    }

    /**
     * Function Returns the size of the underlying signature, as computed at initialization.
     * 
     * @return The length of the signature.
     */

    public int getSize() throws PDFSignatureException {
        // This is the length measured by the trial signature in initDigester. It is not recomputed
        // for later signatures.
        return signatureSize;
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
        // Data is fed in chunks of up to 8192 bytes. Each update covers only the bytes returned by
        // that read.
        byte inputData[] = new byte[8192];
        int inputLen;
        try {
            while ((inputLen = is.read(inputData)) != -1) {
                signature.update(inputData, 0, inputLen);
            }
        }
        catch (IOException e) {
            throw new PDFIOException(e);
        }
        catch (SignatureException e) {
            throw new PDFIOException(e);
        }
    }

}
