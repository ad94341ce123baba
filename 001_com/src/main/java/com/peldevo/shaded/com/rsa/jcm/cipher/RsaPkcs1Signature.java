/*
 * Signs and verifies with PKCS #1 v1.5 padding on top of RawRsaEngine. setKey loads the engine
 * with the key. signDigest pads the hash and runs the private operation. verifyDigest runs the
 * public operation on the signature and compares the output with a freshly built padded block
 * instead of parsing it. encode and digestInfoPrefix build that block from the digest name and
 * hash length.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * RSA signature of PKCS #1 v1.5 (block type 01): the DigestInfo of the digest, padded as
 * 00 01 FF..FF 00 DigestInfo to the modulus length, raised to the private exponent. With NoDigest
 * the data itself takes the place of the DigestInfo.
 */
final class RsaPkcs1Signature extends DigestSignature {

    private static final long serialVersionUID = 1L;

    /**
     * The OID arc of the NIST hash algorithms, 2.16.840.1.101.3.4.2.
     */
    private static final String NIST_HASH = "6086480165030402";

    private RawRsaEngine rsa = new RawRsaEngine();

    RsaPkcs1Signature(KeyData module, String alg, Digest digest) {
        super(module, alg, digest);
    }

    @Override
    protected void setKey(Key key, boolean signing) throws InvalidKeyException {
        // Signing requires a private key and verifying a public one. The engine takes its
        // direction from the key type, so the 0 passed as opmode to init does not choose it.
        if (signing ? !(key instanceof PrivateKey) : !(key instanceof PublicKey)) {
            throw new InvalidKeyException(signing ? "Expected an RSA private key." : "Expected an RSA public key.");
        }
        // Private key operations are blinded when a random source is given.
        rsa.setRandom(random);
        rsa.init(0, key, null);
    }

    @Override
    public int getSignatureSize() {
        return rsa.getBlockSize();
    }

    @Override
    protected int signDigest(byte[] hash, byte[] out, int offset) {
        byte[] block = encode(hash);
        try {
            return rsa.doFinal(block, 0, out, offset);
        } finally {
            // The padded block contains the hash, so it is wiped once the signature has been
            // written.
            SensitiveDataClearer.clearBytes(block);
        }
    }

    @Override
    protected boolean verifyDigest(byte[] hash, byte[] sig, int offset, int length) {
        int k = rsa.getBlockSize();
        // A signature must be exactly the modulus length; a shorter encoding without leading zeros
        // fails here.
        if (length != k) {
            return false;
        }
        byte[] block = new byte[k];
        try {
            rsa.doFinal(sig, offset, block, 0);
        } catch (BadPaddingException e) {
            // a signature value not below the modulus
            return false;
        }
        // Re-encoding and comparing the whole block checks the padding, DigestInfo and hash
        // together. MessageDigest.isEqual does not stop at the first differing byte.
        return MessageDigest.isEqual(block, encode(hash));
    }

    /**
     * 00 01 FF..FF 00 DigestInfo, at least eight FF bytes, the length of the modulus.
     */
    private byte[] encode(byte[] hash) {
        byte[] prefix = digestInfoPrefix(getDigestAlg(), hash.length);
        int k = rsa.getBlockSize();
        int t = prefix.length + hash.length;
        // Keeps at least 8 FF bytes: the block is 00 01, then k - t - 3 FF bytes, then 00, then t
        // bytes. For a 1024-bit key k = 128. SHA256 with its 9-byte OID gives a 19-byte prefix, so
        // t = 51: 74 FF bytes, the 00 at index 76, the prefix at 77 and the hash at 96.
        if (t > k - 11) {
            throw new SignatureException("The digest is too long for the RSA key.");
        }
        // block[0] and the separator before the prefix keep the new array's default of 0.
        byte[] block = new byte[k];
        block[1] = 1;
        Arrays.fill(block, 2, k - t - 1, (byte) 0xFF);
        System.arraycopy(prefix, 0, block, k - t, prefix.length);
        System.arraycopy(hash, 0, block, k - hash.length, hash.length);
        return block;
    }

    /**
     * The DER bytes of DigestInfo ::= SEQUENCE { SEQUENCE { digest OID, NULL }, OCTET STRING }
     * before the digest value; none for NoDigest.
     */
    private static byte[] digestInfoPrefix(String digestAlg, int hashLen) {
        String oid;
        // Any name not listed, including NoDigest, gives an empty prefix, so only the hash bytes
        // are padded.
        switch (digestAlg.toUpperCase()) {
            case "MD2": oid = "2a864886f70d0202"; break;
            case "MD5": oid = "2a864886f70d0205"; break;
            case "SHA1": oid = "2b0e03021a"; break;
            case "SHA256": oid = NIST_HASH + "01"; break;
            case "SHA384": oid = NIST_HASH + "02"; break;
            case "SHA512": oid = NIST_HASH + "03"; break;
            case "SHA224": oid = NIST_HASH + "04"; break;
            case "SHA512-224": oid = NIST_HASH + "05"; break;
            case "SHA512-256": oid = NIST_HASH + "06"; break;
            default: return new byte[0];
        }
        byte[] o = ByteUtil.hexStringToByteArray(oid);
        byte[] prefix = new byte[o.length + 10];
        prefix[0] = 0x30;
        // Each length fits in one DER byte only while it is below 128. Outer length = inner
        // SEQUENCE (2 + o.length + 4) + OCTET STRING header 2 + hashLen = o.length + 8 + hashLen.
        // Inner length = OID TLV (2 + o.length) + NULL 2.
        prefix[1] = (byte) (o.length + 8 + hashLen);
        prefix[2] = 0x30;
        prefix[3] = (byte) (o.length + 4);
        prefix[4] = 0x06;
        prefix[5] = (byte) o.length;
        System.arraycopy(o, 0, prefix, 6, o.length);
        prefix[o.length + 6] = 0x05;
        // prefix[o.length + 7], the NULL's length byte, stays 0 from the new array. The OCTET
        // STRING header ends the prefix, so the digest follows directly.
        prefix[o.length + 8] = 0x04;
        prefix[o.length + 9] = (byte) hashLen;
        return prefix;
    }

    @Override
    protected void clearKey() {
        rsa.clearSensitiveData();
    }

    @Override
    public Object clone() {
        RsaPkcs1Signature copy = (RsaPkcs1Signature) super.clone();
        // The engine is cloned as well, so the copy shares no key numbers with this signature.
        copy.rsa = (RawRsaEngine) rsa.clone();
        return copy;
    }
}
