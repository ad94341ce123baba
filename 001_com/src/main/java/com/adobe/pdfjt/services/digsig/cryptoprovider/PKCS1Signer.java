/*
 * Produces a PKCS#1 signature packet. sign streams the data into the digester, takes its result,
 * and hands it with the crypto context to the packet builder. getSignatureSize builds a packet the
 * same way around a zero-filled array of the digester's size, so the size it reports matches what
 * sign would produce for a result of that length.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.Signer;

import java.io.InputStream;

/**
 * Makes a PKCS#1 signature: the data goes through a signature digester, and its
 * result is wrapped as the octet string a PKCS#1 signature dictionary holds. The
 * credentials live in the digester.
 */
public class PKCS1Signer
    extends Signer
{
    private final AbstractDigester digester;
    private final RSAPKCS1PacketBuilder packetBuilder;

    public PKCS1Signer(final CryptoContext signingContext, final AbstractDigester digester,
        final RSAPKCS1PacketBuilder packetBuilder)
    {
        super(null, signingContext);
        this.digester = digester;
        this.packetBuilder = packetBuilder;
    }

    @Override
    public byte[] sign(final InputStream data) throws PDFSignatureException
    {
        try
        {
            // The data must be fed before calculateDigest is called. A read failure is rethrown as
            // PDFSignatureException, so sign reports only that one exception type.
            digester.feedDataToDigester(data);
        }
        catch (PDFIOException e)
        {
            throw new PDFSignatureException("Could not read the data to sign", e);
        }
        byte[] signature = digester.calculateDigest();
        // The same false flag is passed here and in getSignatureSize, so both produce packets of
        // the same shape.
        return packetBuilder.buildPacket(signature, cryptoContext, false);
    }

    /**
     * The size of the packet: a signature of the digester's size wrapped as sign
     * wraps it.
     */
    @Override
    public int getSignatureSize() throws PDFSignatureException
    {
        // The zero-filled array serves only to measure the packet; its content never reaches a
        // signature.
        return packetBuilder.buildPacket(new byte[digester.getSize()], cryptoContext, false).length;
    }
}
