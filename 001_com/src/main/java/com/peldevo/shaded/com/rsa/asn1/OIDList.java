/*
 * Keeps a fixed table of list type, transformation name and OID contents octets, built once in the
 * static initializer from dotted strings by encode. getTrans searches it by type and octets, and
 * getOID searches it by type and name, both returning the first match in insertion order.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps algorithm OIDs to transformation names, per list type: type 1 holds the signature
 * algorithms (digest/cipher/padding, e.g. "SHA256/RSA/PKCS1Block01Pad"), type 11 the message
 * digests (e.g. "SHA256").
 */
public final class OIDList {

    /** Signature algorithms. */
    public static final int SIGNATURE = 1;
    /** Message digests. */
    public static final int DIGEST = 11;

    /**
     * Each entry is {Integer type, String name, byte[] contents octets}.
     */
    private static final List<Object[]> ENTRIES = new ArrayList<Object[]>();

    static {
        add(DIGEST, "MD2", "1.2.840.113549.2.2");
        add(DIGEST, "MD5", "1.2.840.113549.2.5");
        add(DIGEST, "SHA1", "1.3.14.3.2.26");
        add(DIGEST, "SHA224", "2.16.840.1.101.3.4.2.4");
        add(DIGEST, "SHA256", "2.16.840.1.101.3.4.2.1");
        add(DIGEST, "SHA384", "2.16.840.1.101.3.4.2.2");
        add(DIGEST, "SHA512", "2.16.840.1.101.3.4.2.3");
        add(DIGEST, "RIPEMD160", "1.3.36.3.2.1");
        add(SIGNATURE, "MD2/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.2");
        add(SIGNATURE, "MD5/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.4");
        add(SIGNATURE, "SHA1/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.5");
        add(SIGNATURE, "SHA256/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.11");
        add(SIGNATURE, "SHA384/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.12");
        add(SIGNATURE, "SHA512/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.13");
        add(SIGNATURE, "SHA224/RSA/PKCS1Block01Pad", "1.2.840.113549.1.1.14");
        // This name is also added above, so getTrans maps both OIDs to it while getOID returns the
        // earlier one.
        add(SIGNATURE, "SHA1/RSA/PKCS1Block01Pad", "1.3.14.3.2.29");
        add(SIGNATURE, "RIPEMD160/RSA/PKCS1Block01Pad", "1.3.36.3.3.1.2");
        add(SIGNATURE, "SHA1/DSA", "1.2.840.10040.4.3");
        add(SIGNATURE, "SHA224/DSA", "2.16.840.1.101.3.4.3.1");
        add(SIGNATURE, "SHA256/DSA", "2.16.840.1.101.3.4.3.2");
        add(SIGNATURE, "SHA1/ECDSA", "1.2.840.10045.4.1");
        add(SIGNATURE, "SHA224/ECDSA", "1.2.840.10045.4.3.1");
        add(SIGNATURE, "SHA256/ECDSA", "1.2.840.10045.4.3.2");
        add(SIGNATURE, "SHA384/ECDSA", "1.2.840.10045.4.3.3");
        add(SIGNATURE, "SHA512/ECDSA", "1.2.840.10045.4.3.4");
    }

    private OIDList() {
    }

    private static void add(int type, String transformation, String dotted) {
        ENTRIES.add(new Object[] {type, transformation, encode(dotted)});
    }

    /** The contents octets of a dotted OID. */
    static byte[] encode(String dotted) {
        // Needs at least two arcs, since the first two are folded into one value.
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long[] values = new long[arcs.length - 1];
        // The first two arcs combine as arc0 * 40 + arc1: 1.2 gives 42, written as 2A.
        values[0] = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
        for (int i = 2; i < arcs.length; i++)
            values[i - 1] = Long.parseLong(arcs[i]);
        for (long v : values) {
            int n = 0;
            // Counts the 7-bit groups; 840 needs two, and an arc of 0 still gets one so it is
            // written.
            for (long t = v; t != 0; t >>>= 7)
                n++;
            if (n == 0)
                n = 1;
            for (int i = n - 1; i >= 0; i--)
                out.write((int) ((v >>> (7 * i)) & 0x7F) | (i == 0 ? 0 : 0x80));
        }
        return out.toByteArray();
    }

    /**
     * Returns the transformation name of the OID (contents octets) in the list of type, or null
     * when the list does not hold it.
     */
    public static String getTrans(byte[] oid, int offset, int len, int type) {
        // A bad range returns null rather than throwing.
        if (oid == null || offset < 0 || len < 0 || offset + len > oid.length)
            return null;
        byte[] wanted = Arrays.copyOfRange(oid, offset, offset + len);
        for (Object[] entry : ENTRIES) {
            // Unboxes the type so values are compared, and compares the octets by content.
            if ((Integer) entry[0] == type && Arrays.equals((byte[]) entry[2], wanted))
                return (String) entry[1];
        }
        return null;
    }

    /**
     * Returns the OID (contents octets) of the transformation in the list of type, or null. The
     * name is compared ignoring case, so "sha256" finds "SHA256".
     */
    public static byte[] getOID(String transformation, int type) {
        for (Object[] entry : ENTRIES) {
            // Case is ignored only in the name; the type must still match exactly.
            if ((Integer) entry[0] == type && ((String) entry[1]).equalsIgnoreCase(transformation))
                return ((byte[]) entry[2]).clone();
        }
        return null;
    }
}
