/*
 * Keeps the key usage bits in one int, with the first bit-string byte in the top eight bits, and
 * converts them to and from a DER BIT STRING. decodeValue packs up to four bit-string bytes into
 * the int. derEncodeValueInit trims trailing zero bytes, works out the unused-bit count and caches
 * the encoding, and derEncodeValue then copies that encoding out.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.BitStringContainer;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

/**
 * The key usage extension (2.5.29.15). The bits are held in an int with the first named bit
 * (digitalSignature) as the most significant bit: 0x80000000 digitalSignature, 0x40000000
 * nonRepudiation, 0x20000000 keyEncipherment, 0x10000000 dataEncipherment, 0x08000000
 * keyAgreement, 0x04000000 keyCertSign, 0x02000000 cRLSign, 0x01000000 encipherOnly, 0x00800000
 * decipherOnly.
 */
public class KeyUsage extends X509V3Extension {

    /**
     * Zero until decodeValue runs.
     */
    private int keyUsage;

    /**
     * Filled by derEncodeValueInit and read straight after by derEncodeValue.
     */
    private byte[] encodedValue;

    public KeyUsage() {
        extensionTypeFlag = 15;
        // Critical by default; getInstance overwrites this with the flag it is given.
        criticality = true;
        setSpecialOID(KEY_USAGE_OID);
        extensionTypeString = "KeyUsage";
    }

    /** True when every bit of flags is set in the extension. */
    public boolean verifyKeyUsage(int flags) {
        // Flags of 0 always give true. Bits 0xA0000000 satisfy 0x80000000 but not 0x90000000.
        return (keyUsage & flags) == flags;
    }

    public void decodeValue(byte[] valueBER, int offset) throws CertificateException {
        if (valueBER == null)
            throw new CertificateException("Encoding is null.");
        try {
            BitStringContainer bits = new BitStringContainer(0, 0);
            ASN1.berDecode(valueBER, offset, new ASN1Container[] {bits});
            int value = 0;
            // Packs up to four bytes, the first byte highest. Missing bytes stay zero and bytes
            // past the fourth are dropped. A single byte 0x86 gives 0x86000000, which is
            // digitalSignature, keyCertSign and cRLSign.
            for (int i = 0; i < 4; i++) {
                value <<= 8;
                if (i < bits.dataLen)
                    value |= bits.data[bits.dataOffset + i] & 0xFF;
            }
            keyUsage = value;
        } catch (ASN_Exception e) {
            throw new CertificateException("Could not decode KeyUsage extension.");
        }
    }

    public int derEncodeValueInit() {
        int len = 4;
        // Drops zero bytes from the low end, each step testing the lowest byte still kept. For
        // 0x00800000 the loop stops at len 2, giving the bytes 00 80.
        while (len > 0 && ((keyUsage >>> (8 * (4 - len))) & 0xFF) == 0)
            len--;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++)
            bytes[i] = (byte) (keyUsage >>> (24 - 8 * i));
        BitStringContainer bits = new BitStringContainer(0, true, 0, bytes, 0, len);
        if (len > 0)
            bits.unusedBits = Integer.numberOfTrailingZeros(bytes[len - 1] & 0xFF);
        try {
            encodedValue = ASN1.derEncode(new ASN1Container[] {bits});
            return encodedValue.length;
        } catch (ASN_Exception e) {
            // A failed encoding reports length 0, which derEncodeValue treats as nothing written.
            return 0;
        }
    }

    public int derEncodeValue(byte[] encoding, int offset) {
        // The value is encoded again on every call, so it reflects the current bits; the caller's
        // buffer must hold the length that derEncodeValueInit reports.
        if (encoding == null || derEncodeValueInit() == 0)
            return 0;
        System.arraycopy(encodedValue, 0, encoding, offset, encodedValue.length);
        return encodedValue.length;
    }
}
