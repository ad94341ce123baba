/*
 * Builds the unauthenticated attribute that carries a timestamp token for a PKCS#7 signer and
 * attaches it to SignedData. The data handed to the provider is the first signer's encrypted
 * digest. In dummy mode the token is a zero-filled array of the provider's declared size, used for
 * size estimates; otherwise the provider supplies the real token. addTSAttributeToSignerInfo
 * drives this for each signer and reports 1 on success or 0 when no token came back.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.peldevo.shaded.com.rsa.certj.pkcs7.PKCS7Exception;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignedData;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignerInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class RSATimeStampingUtil {
    public static X501Attributes createTSAttribute(SignedData sd, TimeStampProvider provider, boolean createDummyDigest) throws PDFSignatureException {
        byte[] digestToTimeStamp = getFirstSignerDigest(sd);
        return createTSAttribute(digestToTimeStamp, provider, createDummyDigest);
    }

    /**
     * setDataToTimestamp runs first in both modes, so the provider already has the data when the
     * token is requested. The method returns null, not an empty set, when the token is null or
     * empty.
     */
    public static X501Attributes createTSAttribute(byte[] digestToTimeStamp, TimeStampProvider provider, boolean createDummyDigest) throws PDFSignatureException {
        X501Attributes unAuthenticatedAttributes = new X501Attributes();
        provider.setDataToTimestamp(digestToTimeStamp);
        byte[] tsToken;
        if(createDummyDigest) {
            tsToken = createDummyTimestampToken(provider);
        } else {
            tsToken = provider.getTimestampToken();
        }

        if(tsToken != null && tsToken.length != 0) {
            NonStandardAttribute tsAttribute = new NonStandardAttribute();
            // DER-encoded OID 1.2.840.113549.1.9.16.2.14 (id-aa-timeStampToken)
            byte[] tsOid = new byte[]{42, -122, 72, -122, -9, 13, 1, 9, 16, 2, 14};
            tsAttribute.setOID(tsOid, 0, tsOid.length);
            tsAttribute.setValue(tsToken, 0, tsToken.length);
            unAuthenticatedAttributes.addAttribute(tsAttribute);
            return unAuthenticatedAttributes;
        } else {
            return null;
        }
    }

    /**
     * A declared size of zero is rejected because a zero-length token would make createTSAttribute
     * return null.
     */
    private static byte[] createDummyTimestampToken(TimeStampProvider provider) throws PDFSignatureException {
        int tokenSize = provider.getTimestampTokenSize();
        if(tokenSize == 0) {
            throw new PDFSignatureException("The timestamp token size is zero, The dummy pkcs#7 digest cannot be built");
        } else {
            byte[] token = new byte[tokenSize];
            return token;
        }
    }

    /**
     * Throws when no provider is registered. For each signer it rebuilds the attribute from the
     * first signer's digest, so every signer receives a token over that same digest. It then sets
     * the signer's unauthenticated attributes to a set holding only that timestamp. Returns 0 at
     * the first signer without a token, leaving later signers untouched; with no signers it
     * returns 1.
     */
    public static int addTSAttributeToSignerInfo(SignedData signedData, TimeStampProvider provider, boolean createDummyDigest) throws PDFSignatureException {
        if(provider == null) {
            throw new PDFSignatureException("No timestamp provider has been registered with the SignatureManager");
        } else {
            Enumeration signerInfos = signedData.getSignerInfos().elements();

            while(signerInfos.hasMoreElements()) {
                SignerInfo signerInfo = (SignerInfo)signerInfos.nextElement();

                try {
                    X501Attributes attrs = createTSAttribute(signedData, provider, createDummyDigest);
                    if(attrs != null) {
                        signerInfo.setUnauthenticatedAttrs(attrs);
                    } else {
                        return 0;
                    }
                } catch (PKCS7Exception e) {
                    throw new PDFSignatureException("Could not set the timestamp as an unauthenticated attribute of SignerInfo", e);
                }
            }

            return 1;
        }
    }

    /**
     * Copies the signer vector into a list and takes the encrypted digest of the first entry;
     * returns null when there are no signers.
     */
    private static byte[] getFirstSignerDigest(SignedData sd) {
        byte[] digest = null;
        Vector signerInfos = sd.getSignerInfos();
        ArrayList infos = new ArrayList(signerInfos);
        Iterator i = infos.iterator();
        if(i.hasNext()) {
            SignerInfo info = (SignerInfo)i.next();
            digest = info.getEncryptedDigest();
        }

        return digest;
    }
}
