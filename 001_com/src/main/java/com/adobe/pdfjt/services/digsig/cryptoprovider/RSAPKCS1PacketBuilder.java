/*
 * Wraps raw PKCS#1 signature bytes in a single ASN.1 OCTET STRING and returns its DER encoding as
 * the signature packet.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;

/*
* Builds a PKCS#1 signature packet as a DER-encoded octet string.
*/

public final class RSAPKCS1PacketBuilder
{
    public byte[] buildPacket(final byte[] sigBuf,
                              final CryptoContext cryptoContext,
                              final boolean forgetMissingCerts)
            throws PDFSignatureException
    {
        try
        {
            // The container spans all of sigBuf from offset 0, so an empty array yields an empty
            // octet string.
            OctetStringContainer containedObject =
                                new OctetStringContainer(0, true, 0, sigBuf, 0, sigBuf.length);
            return ASN1.derEncode(new ASN1Container[] { containedObject });
        }
        catch (ASN_Exception e)
        {
            // Encoding failures become PDFSignatureException with the ASN_Exception kept as cause.
            throw new PDFSignatureException("Could not build a pkcs#1 object.", e);
        }
    }
}
