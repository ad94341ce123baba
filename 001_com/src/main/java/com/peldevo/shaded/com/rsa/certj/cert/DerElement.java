/*
 * Converts between a DER element and its form under the tag in special. read decodes one element
 * with EncodedContainer and copies its whole TLV. When special is non-zero, read strips the tag
 * and length and either returns the contents or rewraps them as a SEQUENCE. tagged goes the other
 * way, and write copies an encoding into a caller's buffer after a bounds check.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;

import java.util.Arrays;

/**
 * Reading and writing of the whole encodings of certificates and CRLs with a tag given by a
 * special value.
 */
final class DerElement {

    private DerElement() {
    }

    /** Copies the element at offset, untagged from special. */
    static byte[] read(byte[] ber, int offset, int special) throws ASN_Exception {
        if (ber == null)
            throw new ASN_Exception("Encoding is null.");
        // special 0 means a plain SEQUENCE, which is given to the container as 0x3000.
        EncodedContainer element = new EncodedContainer(special == 0 ? 0x3000 : special);
        ASN1.berDecode(ber, offset, new ASN1Container[] {element});
        // Copies the TLV, so the result does not share the caller's buffer.
        byte[] tlv = Arrays.copyOfRange(element.data, element.dataOffset, element.dataOffset + element.dataLen);
        if (special == 0)
            return tlv;
        // Skips a one-byte identifier and then the length: the short form leaves the contents at
        // 2, and long form 0x82 adds two more, so A0 82 01 2C starts the contents at 4.
        int pos = 1;
        int first = tlv[pos++] & 0xFF;
        if (first > 0x80)
            pos += first & 0x7F;
        byte[] contents = Arrays.copyOfRange(tlv, pos, tlv.length);
        // With bit 0x200000 set in special, the stripped contents are returned as they are.
        if ((special & 0x200000) != 0)
            return contents;
        // Otherwise the contents are rewrapped under the SEQUENCE tag, so the result reads as a
        // plain element.
        return ASN1.derEncode(new ASN1Container[] {new com.peldevo.shaded.com.rsa.asn1.SequenceContainer(0),
            new EncodedContainer(0, true, 0, contents, 0, contents.length),
            new com.peldevo.shaded.com.rsa.asn1.EndContainer()});
    }

    /** The encoding der carries with the tag given by special. */
    static byte[] tagged(byte[] der, int special) throws ASN_Exception {
        // special 0 returns der itself, not a copy.
        if (special == 0)
            return der;
        return ASN1.derEncode(new ASN1Container[] {new EncodedContainer(special, true, 0, der, 0, der.length)});
    }

    /** Copies enc to out at offset and returns its length. */
    static int write(byte[] enc, byte[] out, int offset) throws ASN_Exception {
        // Checks that the whole encoding fits before copying, so nothing is written on failure.
        if (out == null || offset < 0 || offset + enc.length > out.length)
            throw new ASN_Exception("Output buffer is too small.");
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }
}
