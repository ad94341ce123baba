package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.Signer;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;

import java.io.InputStream;

/**
 * This class encapsulates the creation of a time stamp token over given data,
 * obtained from the time stamp provider of the crypto context.
 */

public class DocumentTimeStampSigner extends Signer {
    /**
     * Taken from the crypto context in the constructor, and never null once construction succeeds.
     */
    TimeStampProvider timeStampProvider;

    /**
     * Standard constructor setup which provides a place to setup internal data
     * structures needed for signatures.
     * 
     * @param cryptoContext
     *            Crypto context that supplies the time stamp provider
     * @param digestMethod
     *            Digest algorithm to be used by the time stamp provider
     * @exception PDFSignatureException
     *                Thrown if the crypto context has no time stamp provider.
     */

    public DocumentTimeStampSigner(CryptoContext cryptoContext, String digestMethod) throws PDFSignatureException {
        // Passes no credentials, because the whole token comes from the time stamp provider rather
        // than from a local key.
        super(null, cryptoContext);
        timeStampProvider = cryptoContext.getTimeStampProvider();
        if (timeStampProvider == null) {
            throw new PDFSignatureException("Time stamp provider cant be null for a Document Time Stamp Signature");
        }
        // This changes the provider object held by the crypto context, not a copy. Its digest
        // algorithm stays set after this signer is built.
        timeStampProvider.setDigestAlgorithm(digestMethod);
    }

    /**
     * Get the signature size for the signer, as reported by the time stamp
     * provider.
     * 
     * @return An <code>int</code> representing the size of the signature.
     */

    public int getSignatureSize() throws PDFSignatureException {
        // The space reserved for the signature is whatever the provider reports, not the size of a
        // token actually received.
        return timeStampProvider.getTimestampTokenSize();
    }

    /**
     * The method signs the given data stream.
     * 
     * @param dataStream
     *            Input data stream to sign.
     * @return Byte array containing the signature.
     * @exception PDFSignatureException
     *                Throws if signature generation fails
     */

    public byte[] sign(InputStream dataStream) throws PDFSignatureException {
        try {

            timeStampProvider.setDataToTimestamp(dataStream);
            byte[] timeStampToken = timeStampProvider.getTimestampToken();

            return timeStampToken;

        }
        catch (Exception e) {
            // Every failure, including network errors from the provider, ends up here. The message
            // mentions the digest whatever the real cause was.
            throw new PDFSignatureException("Error when creating message digest", e);
        }
    }
}
