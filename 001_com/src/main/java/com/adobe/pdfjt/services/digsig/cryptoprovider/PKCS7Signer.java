/*
 * Signs a stream with RSACredentials by producing input bytes for an RSAPKCS7SignedDataBuilder,
 * which assembles the signature packet. sign either digests the input with the supplied digester
 * or, for detached DSA, passes the raw content unchanged; the result goes to buildPacket with the
 * credentials, context and detached flag. getSignatureSize gives the same credentials, context,
 * digester and flag to the RSA packet estimator, so size and output use one configuration.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.internal.io.stream.IO;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.Signer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PKCS7Signer
    extends Signer
{
    /**
     * Taken from shouldHashFirst; picks the raw-content path for DSA and is passed to both the
     * builder and the estimator.
     */
    protected boolean isDetached = false;
    RSAPKCS7SignedDataBuilder signedDataBuilder;
    /**
     * The digester receives the whole input in getSignatureBytes and also informs size estimation.
     */
    AbstractDigester digester;

    public PKCS7Signer(
        final RSACredentials signingCredentials,
        final CryptoContext signingContext,
        final boolean shouldHashFirst,
        AbstractDigester digester,
        RSAPKCS7SignedDataBuilder signedDataBuilder)
    {
        super(signingCredentials, signingContext);
        isDetached = shouldHashFirst;
        this.digester = digester;
        this.signedDataBuilder = signedDataBuilder;
    }

    /**
     * Signs the data in the specified input stream and returns the resulting
     * signature.
     *
     * @param inputByteStream input data stream.
     * @return The DER encoded signature packet.
     * @throws PDFSignatureException if an exception occurs while signing the
     * document.
     */
    @Override
    public byte[] sign(final InputStream inputByteStream)
            throws PDFSignatureException
    {
        byte[] data = null;
        // Only the combination of detached and a "DSA" signature algorithm skips hashing here;
        // e.g. detached RSA, or attached DSA, takes the else branch and gets a digest.
        if (isDetached && ("DSA".equals(cryptoContext.getSignatureAlgorithm())))
        {
            // detached DSA signing: pass the raw contents without hashing
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                // The full content is copied into memory before it reaches the builder.
                IO.copy(inputByteStream, baos);
            }
            catch (IOException e)
            {
                // The IOException is not attached, so its message and cause are lost.
                throw new PDFSignatureException("unable to copy contents");
            }
            data = baos.toByteArray();
        }
        else
        {
            // Despite the method name, this yields the digest of the input, not a signature.
            data = this.getSignatureBytes(inputByteStream);
        }
        // The cast holds because the constructor only accepts RSACredentials.
        return signedDataBuilder.buildPacket(data,
                (RSACredentials)this.credentials,
                cryptoContext,
                false,
                isDetached);

    }

    /**
     * Feeds the whole stream to the digester, then finalizes it; the returned bytes are the raw
     * digest, e.g. 20 bytes for SHA1.
     */
    protected byte[] getSignatureBytes(final InputStream inputByteStream)
            throws PDFSignatureException
    {
         byte[] rawDigest = null;

         try
         {
             digester.feedDataToDigester(inputByteStream);
             rawDigest = digester.calculateDigest();
         }
         catch (PDFSignatureException efie)
         {
             // Both failures are rewrapped with the original exception kept as cause, unlike the
             // copy failure in sign.
             throw new PDFSignatureException("Error when creating message digest", efie);
         }
         catch (PDFIOException ioe)
         {
             throw new PDFSignatureException("Error when copying inputByteStream to message digest", ioe);
         }

         return rawDigest;
     }

    /**
    * Returns an estimate of the length of the signature packet data that
    * the signer will return.
    * @return The signature length
    * @throws PDFSignatureException for unexpected run time exceptions
    */
    @Override
    public int getSignatureSize() throws PDFSignatureException
    {
        return RSASigningUtils.estimatePacketSizeUsingRSA((RSACredentials) this.credentials, cryptoContext, digester, isDetached);
    }

}
