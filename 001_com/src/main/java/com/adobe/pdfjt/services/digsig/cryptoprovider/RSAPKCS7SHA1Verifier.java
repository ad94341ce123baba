/*
 * Verifies PKCS#7 signatures whose signed content is the SHA1 digest of the data: it digests the
 * input, then verifies the signature against a stream holding only those digest bytes.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RSAPKCS7SHA1Verifier
        extends Verifier {
    /**
     * One SHA1 digester per instance.
     */
    private final AbstractDigester digester;

    /**
     * Creates new instance that utilizes the RSA JSAFE implementation.
     * @throws PDFSignatureException if the digester cannot be created.
     */
    public RSAPKCS7SHA1Verifier() throws PDFSignatureException {
        digester = new RSAMessageDigester("SHA1");
    }

    @Override
    public boolean verify(InputStream inputByteStream, byte[] signature) throws PDFSignatureException {
        // digest the inputStream and verify the signature over a stream of the SHA1 digest.

        try {
            // Reads the caller's stream to its end; any read failure becomes
            // PDFSignatureException.
            digester.feedDataToDigester(inputByteStream);
        } catch (PDFIOException ioe) {
            throw new PDFSignatureException("Could not close the underlying IBS in ByteRangeInputStream", ioe);
        }

        try {
            byte[] digestValue = digester.calculateDigest();
            // The parameter is reassigned, so the finally block closes the digest stream, not the
            // caller's original stream.
            inputByteStream = new ByteArrayInputStream(digestValue);
            return RSAVerifyUtils.verify(signature, inputByteStream);
        } finally {
            try {
                if (inputByteStream != null) {
                    // Close errors are ignored so they cannot replace the verification result or
                    // an earlier exception.
                    inputByteStream.close();
                }
            } catch (IOException ioe) {
                //ignore
            }
        }
    }

}
