/*
 * Keeps each PolicyQualifierInfo as its raw encoding, without reading inside it, and converts the
 * list to and from a SEQUENCE OF. The reading constructor copies out every element whole. Encoding
 * puts those bytes back unchanged under an outer tag the caller picks, so a decoded list encodes
 * to the same elements in the same order. Length and output are both computed from a fresh
 * encoding on every call.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The policy qualifiers of one certificate policy: a SEQUENCE OF PolicyQualifierInfo, each kept
 * as its encoding.
 */
public class PolicyQualifiers implements Cloneable {

    /**
     * Each array is one complete element encoding, tag and length included.
     */
    private List<byte[]> qualifiers = new ArrayList<byte[]>();

    /** No qualifiers. */
    public PolicyQualifiers() {
    }

    /** Reads the SEQUENCE OF PolicyQualifierInfo encoded at offset. */
    public PolicyQualifiers(byte[] ber, int offset) throws CertificateException {
        try {
            // The element container is given the SEQUENCE tag, since each PolicyQualifierInfo is a
            // SEQUENCE.
            OfContainer sequence = new OfContainer(0, 0x3000, new EncodedContainer(0x3000));
            ASN1.berDecode(ber, offset, new ASN1Container[] {sequence});
            for (int i = 0; i < sequence.getContainerCount(); i++) {
                ASN1Container entry = sequence.containerAt(i);
                // Each element is copied out, so the list does not depend on the caller's buffer.
                qualifiers.add(Arrays.copyOfRange(entry.data, entry.dataOffset, entry.dataOffset + entry.dataLen));
            }
        } catch (ASN_Exception e) {
            throw new CertificateException("Could not decode policy qualifiers: " + e.getMessage());
        }
    }

    private byte[] encoding(int special) throws CertificateException {
        try {
            OfContainer sequence = new OfContainer(special, true, 0, 0x3000, new EncodedContainer(0x3000));
            for (byte[] qualifier : qualifiers)
                sequence.addContainer(new EncodedContainer(0, true, 0, qualifier, 0, qualifier.length));
            return ASN1.derEncode(new ASN1Container[] {sequence});
        } catch (ASN_Exception e) {
            throw new CertificateException("Could not encode policy qualifiers: " + e.getMessage());
        }
    }

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public int getDERLen(int special) throws CertificateException {
        return encoding(special).length;
    }

    /** Writes the encoding at offset and returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) throws CertificateException {
        byte[] enc = encoding(special);
        // A null or short buffer throws before anything is copied.
        if (out == null || offset < 0 || offset + enc.length > out.length)
            throw new CertificateException("Output buffer is too small for the policy qualifiers.");
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PolicyQualifiers copy = (PolicyQualifiers) super.clone();
        // The copy gets a new list holding the same byte arrays, so later additions to one list do
        // not reach the other.
        copy.qualifiers = new ArrayList<byte[]>(qualifiers);
        return copy;
    }
}
