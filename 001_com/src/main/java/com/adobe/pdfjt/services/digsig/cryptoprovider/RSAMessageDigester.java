/*
 * Implements AbstractDigester with a JSAFE message digest. The constructor records the algorithm
 * name and initializes the digest; feedDataToDigester then streams bytes into it, and
 * calculateDigest finalizes and returns the result. State lives in messageDigest, so repeated feed
 * calls accumulate into one digest until calculateDigest is called.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_MessageDigest;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes message digests using the RSA JSAFE implementation.
 */
public final class RSAMessageDigester
    extends AbstractDigester {

    /**
     * JSAFE MessageDigest
     */
    private JSAFE_MessageDigest messageDigest;

    /**
     * Creates a new instance of RSAMessageDigester that utilizes the RSA JSAFE
     * implementation.
     * @param digestAlgorithm to use.
     * @throws PDFSignatureException if an error occurs.
     */
    public RSAMessageDigester(final String digestAlgorithm)
            throws PDFSignatureException {
        // digestMethod must be set first because initDigester reads it to pick the algorithm.
        digestMethod = digestAlgorithm;
        initDigester();
    }

    /**
     * Initializes the digester, creating the JSAFE_MessageDigest object given
     * the algorithm
     * @throws PDFSignatureException thrown if the interaction with the JSafe
     * library finds a problems.
     */
    @Override
    protected void initDigester() throws PDFSignatureException {
         try {
            // An unknown algorithm name raises one of the JSAFE exceptions caught below, so
            // construction fails instead of yielding a digester that cannot digest.
            messageDigest = JSAFE_MessageDigest.getInstance(digestMethod,
                                                            "Java");
            // digestInit must run before any digestUpdate; constructing the object is what
            // performs it.
            messageDigest.digestInit();
        }
        catch (JSAFE_UnimplementedException us) {
            throw new PDFSignatureException(
                "The digest algorithm" + digestMethod +
                " is not available",
                us);
        }
        catch (JSAFE_InvalidParameterException ie) {
            throw new PDFSignatureException(
                "The digest algorithm" + digestMethod + " is not available",
                ie);
        }

    }

    /**
     * Completes the digest computation and returns the digest bytes.
     * @return the digest bytes.
     */
    @Override
    public byte[] calculateDigest() throws PDFSignatureException {
        try {
            // Returns the digest of every byte fed since initialization.
            return messageDigest.digestFinal();
        }
        catch (JSAFE_InvalidUseException e) {
          //Catch for RIPEMD160 digest
          throw new PDFSignatureException("Error building PKCS#7 SignedData " +
              "object." +
              "JSafe Invalid Use Exception in the RipeMD Message Digest case", e);
        }
    }

    /**
     * Returns the expected size of the message digest for the specified
     * algorithm.
     * @return size of the message digest for the specified algorithm.
     * @throws PDFSignatureException thrown if the interaction with the JSafe
     * library finds a problems.
     */
    @Override
    public int getSize() throws PDFSignatureException {
        // Reports the length the chosen algorithm produces, e.g. 20 bytes for SHA1.
        return messageDigest.getDigestSize();
    }

    /** Stream bytes from input and update the digest
     *
     * @param data InputStream to read from
     * @throws PDFIOException
     *
     */
    @Override
    public void feedDataToDigester(final InputStream data)
        throws PDFIOException {
        // Reads in 8192-byte chunks until -1, passing only nread bytes each time so a short read
        // never digests leftover buffer content. The stream is not closed here.
        byte[] buf = new byte[8192];

        try {
            int nread;
            while ((nread = data.read(buf)) != -1) {
                messageDigest.digestUpdate(buf, 0, nread);
            }
        }
        catch (IOException ioe) {
            // Read failures and JSAFE update errors both surface as PDFIOException wrapping the
            // original.
            throw new PDFIOException(ioe);
        }
        catch (JSAFE_InvalidUseException iue) {
            throw new PDFIOException(iue);
        }
    }   
}
