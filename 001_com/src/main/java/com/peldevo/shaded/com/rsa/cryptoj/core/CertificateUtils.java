package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Certificate helpers of the credential and certificate request classes.
 */
public final class CertificateUtils
{
    private CertificateUtils()
    {
    }

    /**
     * The value of a certificate extension: the DER encoding held in its extnValue.
     *
     * @param certificate the certificate
     * @param extension the extension identifier
     * @return the encoded extension value, or {@code null} if the certificate has no such extension
     */
    public static byte[] getExtension(X509Certificate certificate, ControlType extension)
    {
        byte[] octetString = certificate.getExtensionValue(extension.getOid().getOid());
        if (octetString == null) {
            return null;
        }
        try {
            return Asn1InputStream.open(octetString).getContent();
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
    }

    /**
     * The key identifier of RFC 5280, method 1: the SHA-1 digest of the subjectPublicKey bits of
     * the key's SubjectPublicKeyInfo, computed on the first available module.
     *
     * @param key the public key
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @return the 20-byte key identifier
     * @throws NoSuchAlgorithmException if no module can compute SHA-1
     */
    public static byte[] computeKeyIdentifier(PublicKey key, FipsContext context, List<Device> devices)
        throws NoSuchAlgorithmException
    {
        byte[] keyBits;
        try {
            Asn1InputStream in = Asn1InputStream.open(key.getEncoded());
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()) {
                throw new Asn1DecodeException("Not a SubjectPublicKeyInfo.");
            }
            in.getContent();
            if (!in.hasNext() || in.getTag() != Asn1Codec.TAG_BIT_STRING) {
                throw new Asn1DecodeException("Not a SubjectPublicKeyInfo.");
            }
            byte[] bits = in.getContent();
            keyBits = java.util.Arrays.copyOfRange(bits, 1, bits.length);
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
        try {
            CryptoModule module = ModuleLocator.getFirstAvailableModule(context, devices);
            MessageDigest digest = module.newMessageDigest("SHA1");
            digest.update(keyBits, 0, keyBits.length);
            byte[] out = new byte[digest.getDigestSize()];
            digest.digest(out, 0);
            return out;
        } catch (CryptoModuleException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }
}
