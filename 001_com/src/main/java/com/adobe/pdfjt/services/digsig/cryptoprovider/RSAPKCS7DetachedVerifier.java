/*
 * Verifies a detached PKCS#7 signature by passing the signature and signed-content stream straight
 * to RSAVerifyUtils.verify.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

import java.io.InputStream;

public class RSAPKCS7DetachedVerifier
    extends Verifier
{
    @Override
    public boolean verify(InputStream inputByteStream, byte[] signature)
            throws PDFSignatureException
    {
         return RSAVerifyUtils.verify(signature, inputByteStream);
    }

}
