/*
 * Wraps an X.509 certificate read from a BER buffer. DerElement extracts the plain DER, the JDK
 * certificate parser parses it, and the issuer and subject become X500Name objects at
 * construction. Other getters translate JDK results into this library's forms: OIDs become
 * contents octets, the serial goes into IssuerAndSerialNumber DER, the public key becomes a JSAFE
 * key, and unique-ID bits become bytes. The extensions are built on the first getExtensions call
 * and cached in a field. Output, equality and hashing use only the stored DER.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDList;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.X509V3Extension;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * An X.509 certificate, kept as its DER encoding. The fields are read with the JDK's
 * certificate parser.
 */
public class X509Certificate extends Certificate {

    private byte[] der;
    private java.security.cert.X509Certificate parsed;
    private X500Name issuer;
    private X500Name subject;
    /**
     * Filled lazily by getExtensions; it stays null until a call finds extensions.
     */
    private X509V3Extensions extensions;

    /**
     * Decodes the certificate at offset. special gives the tag the certificate carries in its
     * context, 0 for a plain SEQUENCE.
     */
    public X509Certificate(byte[] ber, int offset, int special) throws CertificateException {
        try {
            // Strips any context tag given by special, which leaves the plain certificate SEQUENCE
            // for CertificateFactory.
            der = DerElement.read(ber, offset, special);
            parsed = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
            // The names come from the JDK's encoding of the principals and are decoded as plain
            // SEQUENCEs with special 0.
            issuer = new X500Name(parsed.getIssuerX500Principal().getEncoded(), 0, 0);
            subject = new X500Name(parsed.getSubjectX500Principal().getEncoded(), 0, 0);
        } catch (ASN_Exception | NameException e) {
            throw new CertificateException("Could not decode X509Certificate: " + e.getMessage());
        } catch (java.security.cert.CertificateException | ClassCastException e) {
            throw new CertificateException("Could not decode X509Certificate: " + e.getMessage(), e);
        }
    }

    @Override
    public X500Name getIssuerName() {
        return issuer;
    }

    @Override
    public X500Name getSubjectName() {
        return subject;
    }

    @Override
    public byte[] getSerialNumber() {
        // BigInteger.toByteArray gives minimal two's complement, so a serial with its top bit set
        // gains a leading zero octet. For example, 128 becomes 00 80.
        return parsed.getSerialNumber().toByteArray();
    }

    /** The DER encoding of the IssuerAndSerialNumber of this certificate. */
    public byte[] getIssuerAndSerialNumber() throws CertificateException {
        try {
            // The issuer's plain encoding is sized, then written, then embedded unchanged as the
            // first field.
            byte[] name = new byte[issuer.getDERLen(0)];
            issuer.getDEREncoding(name, 0, 0);
            byte[] serial = getSerialNumber();
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new EncodedContainer(0, true, 0, name, 0, name.length),
                new IntegerContainer(0, true, 0, serial, 0, serial.length, true), new EndContainer()});
        } catch (ASN_Exception | NameException e) {
            throw new CertificateException("Could not encode IssuerAndSerialNumber: " + e.getMessage());
        }
    }

    /**
     * The signature algorithm as a transformation name such as "SHA256/RSA/PKCS1Block01Pad" or
     * "SHA256/ECDSA", or null when the algorithm is not known. Callers catch CertificateException.
     */
    public String getSignatureAlgorithm() throws CertificateException {
        // The JDK reports the dotted OID, which is turned into contents octets for the OIDList
        // lookup.
        byte[] oid = dotted(parsed.getSigAlgOID());
        return OIDList.getTrans(oid, 0, oid.length, OIDList.SIGNATURE);
    }

    /** The subject public key as a JSAFE key on device (e.g. "Java"). */
    public JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException {
        // The JDK key's encoded form is the X.509 SubjectPublicKeyInfo, which JSAFE reads from
        // offset 0.
        byte[] spki = parsed.getPublicKey().getEncoded();
        try {
            return JSAFE_PublicKey.getInstance(spki, 0, device);
        } catch (JSAFE_Exception e) {
            throw new CertificateException("Could not read the subject public key: " + e.getMessage(), e);
        }
    }

    /** The DER encoding of the SubjectPublicKeyInfo. */
    public byte[] getSubjectPublicKeyBER() {
        return parsed.getPublicKey().getEncoded();
    }

    /** The subject unique identifier bits as octets, or null when the certificate has none. */
    public byte[] getSubjectUniqueID() {
        boolean[] bits = parsed.getSubjectUniqueID();
        if (bits == null)
            return null;
        // Packs the bits most significant first. Ten bits need (10+7)/8 = 2 octets: bit 0 sets
        // 0x80 of octet 0 and bit 9 sets 0x40 of octet 1. The unused trailing bits stay zero.
        byte[] out = new byte[(bits.length + 7) / 8];
        for (int i = 0; i < bits.length; i++)
            if (bits[i])
                out[i / 8] |= (byte) (0x80 >>> (i % 8));
        return out;
    }

    /** The extensions this package reads (see X509V3Extension.getInstance), or null when none. */
    public X509V3Extensions getExtensions() throws CertificateException {
        // The set is built only on the first call that finds extensions. When the certificate has
        // none, null is returned and nothing is cached, so every call checks again.
        if (extensions == null) {
            Set<String> critical = parsed.getCriticalExtensionOIDs();
            // A TreeSet merges the two OID sets and orders them by string comparison.
            Set<String> all = new TreeSet<String>();
            if (critical != null)
                all.addAll(critical);
            if (parsed.getNonCriticalExtensionOIDs() != null)
                all.addAll(parsed.getNonCriticalExtensionOIDs());
            if (all.isEmpty())
                return null;
            X509V3Extensions result = new X509V3Extensions();
            for (String oid : all) {
                // getExtensionValue returns the extnValue OCTET STRING still wrapped, so it is
                // decoded once to reach the extension's own encoding.
                byte[] wrapped = parsed.getExtensionValue(oid);
                try {
                    OctetStringContainer value = new OctetStringContainer(0);
                    ASN1.berDecode(wrapped, 0, new ASN1Container[] {value});
                    // Criticality is looked up in the critical set. getInstance receives the OID
                    // contents octets and the offset of the inner value.
                    result.addV3Extension(X509V3Extension.getInstance(dotted(oid),
                        critical != null && critical.contains(oid), value.data, value.dataOffset));
                } catch (ASN_Exception e) {
                    // A decode failure on one extension aborts the whole call, and extensions
                    // stays unset.
                    throw new CertificateException("Could not read extension " + oid + ".");
                }
            }
            extensions = result;
        }
        return extensions;
    }

    @Override
    public int getDERLen(int special) throws CertificateException {
        try {
            return DerElement.tagged(der, special).length;
        } catch (ASN_Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
    public int getDEREncoding(byte[] out, int offset, int special) throws CertificateException {
        try {
            return DerElement.write(DerElement.tagged(der, special), out, offset);
        } catch (ASN_Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /** The contents octets of a dotted OID. */
    static byte[] dotted(String oid) {
        // Converts a dotted OID by merging the first two arcs into one value, arc0*40+arc1, and
        // writing each value in base 128. The high groups come first, with 0x80 set on every byte
        // but the last. For 1.2.840, 1*40+2 = 42 gives 2A, and 840 gives 86 48.
        String[] arcs = oid.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Needs at least two arcs. The first two fill one slot, so the array has one entry fewer
        // than arcs.
        long[] values = new long[arcs.length - 1];
        values[0] = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
        for (int i = 2; i < arcs.length; i++)
            values[i - 1] = Long.parseLong(arcs[i]);
        for (long v : values) {
            // n counts the 7-bit groups; a value of 0 still takes one byte.
            int n = 1;
            for (long t = v >>> 7; t != 0; t >>>= 7)
                n++;
            for (int i = n - 1; i >= 0; i--)
                out.write((int) ((v >>> (7 * i)) & 0x7F) | (i == 0 ? 0 : 0x80));
        }
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof X509Certificate && Arrays.equals(der, ((X509Certificate) other).der);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(der);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: der, the parsed certificate, the names and the cached extensions are
        // shared with the copy.
        return super.clone();
    }
}
