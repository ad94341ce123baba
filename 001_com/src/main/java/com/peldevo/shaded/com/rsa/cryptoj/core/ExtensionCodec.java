/*
 * Translates between an Extensions value and an X509ExtensionRequestSpec in both directions with
 * static methods. Decoding re-encodes the input as DER, walks each Extension with an
 * Asn1InputStream cursor and dispatches on the extnID to a parser that fills the matching spec
 * field; unrecognised extensions are kept whole. Encoding builds DER by hand with the Pbes2Params
 * tlv, seq and cat helpers, in a fixed order, appends the kept extensions unchanged, and decodes
 * the result as "Extensions". Both directions share sentinels: -1 means absent for the integer
 * fields, and Integer.MAX_VALUE means a CA with no path length limit.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralSubtree;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionRequestSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.PolicyQualifierInfo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the Extensions of a certificate template (RFC 5280 section 4.2) and an
 * X509ExtensionRequestSpec: key usage, subject alternative names, extended key usage, basic
 * constraints, policy mappings, certificate policies, policy constraints, inhibit any-policy,
 * name constraints and subject directory attributes; any other extension is kept as its
 * encoding. Key usage, basic constraints, policy mappings, policy constraints, inhibit
 * any-policy and name constraints are written critical, the others non-critical.
 */
public final class ExtensionCodec
{
    /**
     * Full tag values in the form returned by Asn1InputStream.getTag(), used to recognise the
     * optional BOOLEAN and INTEGER elements.
     */
    private static final int BOOLEAN = Asn1Codec.universalTag(Asn1Codec.TAG_BOOLEAN);
    private static final int INTEGER = Asn1Codec.universalTag(Asn1Codec.TAG_INTEGER);

    private ExtensionCodec()
    {
    }

    /**
     * @param extensions an Extensions value, under any tag
     * @return the extensions as a spec
     * @throws CertRequestException if an extension cannot be decoded
     */
    public static X509ExtensionRequestSpec decodeExtensions(Asn1Value extensions) throws CertRequestException
    {
        X509ExtensionRequestSpec spec = new X509ExtensionRequestSpec();
        try {
            // Re-encoding to DER lets a value under any tag be read from raw bytes. parse steps
            // into the outer SEQUENCE, and each hasNext then stands on one Extension.
            Asn1InputStream in = Asn1InputStream.open(Asn1Codec.encodeDer(extensions));
            in.parse();
            while (in.hasNext()) {
                byte[] extension = in.getEncoded();
                decodeExtension(spec, extension);
            }
        } catch (IOException | RuntimeException e) {
            // Any IOException or RuntimeException, such as a cast or index failure on malformed
            // content, is reported as one CertRequestException that keeps the cause.
            throw new CertRequestException("Could not decode CRMF certificate template extensions", e);
        }
        return spec;
    }

    private static void decodeExtension(X509ExtensionRequestSpec spec, byte[] extension) throws IOException
    {
        Asn1InputStream in = Asn1InputStream.open(extension);
        in.parse();
        // hasNext moves onto the extnID. Its result is ignored because the extnID and extnValue
        // are both required.
        in.hasNext();
        String oid = readOid(in);
        in.hasNext();
        // The critical flag is optional (DEFAULT FALSE). When it is present it is read and
        // skipped; encodeExtensions later chooses criticality by extension type, not from this
        // flag.
        if (in.getTag() == BOOLEAN) {
            in.getContent();
            in.hasNext();
        }
        // The OCTET STRING content is itself the DER encoding of the extension's own value, so it
        // is opened as a second reader.
        byte[] value = CmsSupport.readOctetString(in);
        Asn1InputStream v = Asn1InputStream.open(value);
        if (oid.equals(ObjectID.KEY_USAGE_EXTN.toString())) {
            // Key usage is a bare BIT STRING, so its content is read directly without parsing into
            // it.
            spec.setKeyUsage(readBits(v.getContent()));
        } else if (oid.equals(ObjectID.SUBJECT_ALT_NAME_EXTN.toString())) {
            spec.setSubjectAlternativeNames(readNames(v));
        } else if (oid.equals(ObjectID.EXTENDED_KEY_USAGE_EXTN.toString())) {
            List<ObjectID> usages = new ArrayList<ObjectID>();
            v.parse();
            while (v.hasNext()) {
                usages.add(new ObjectID(readOid(v)));
            }
            spec.setExtendedKeyUsage(usages);
        } else if (oid.equals(ObjectID.BASIC_CONSTRAINTS_EXTN.toString())) {
            // Absent cA means false, and absent pathLen means no limit. Examples: SEQUENCE {TRUE}
            // gives MAX_VALUE, SEQUENCE {TRUE, 3} gives 3, and an empty SEQUENCE gives -1 because
            // a non-CA is stored as -1.
            boolean ca = false;
            int pathLen = Integer.MAX_VALUE;
            v.parse();
            while (v.hasNext()) {
                if (v.getTag() == BOOLEAN) {
                    ca = v.getContent()[0] != 0;
                } else {
                    pathLen = readInt(v.getContent());
                }
            }
            spec.setBasicConstraints(ca ? pathLen : -1);
        } else if (oid.equals(ObjectID.POLICY_MAPPINGS_EXTN.toString())) {
            List<List<ObjectID>> mappings = new ArrayList<List<ObjectID>>();
            v.parse();
            while (v.hasNext()) {
                List<ObjectID> mapping = new ArrayList<ObjectID>(2);
                while (v.hasNext()) {
                    mapping.add(new ObjectID(readOid(v)));
                }
                mappings.add(mapping);
            }
            spec.setPolicyMappings(mappings);
        } else if (oid.equals(ObjectID.CERT_POLICIES_EXTN.toString())) {
            // A LinkedHashMap keeps the policies in their encoded order, so re-encoding writes
            // them in that order. A null list means the policy has no qualifiers.
            Map<ObjectID, List<PolicyQualifierInfo>> policies = new LinkedHashMap<ObjectID, List<PolicyQualifierInfo>>();
            v.parse();
            while (v.hasNext()) {
                v.hasNext();
                ObjectID policy = new ObjectID(readOid(v));
                List<PolicyQualifierInfo> qualifiers = null;
                if (v.hasNext()) {
                    qualifiers = new ArrayList<PolicyQualifierInfo>();
                    while (v.hasNext()) {
                        qualifiers.add(new PolicyQualifierInfo(v.getEncoded()));
                    }
                    v.hasNext();
                }
                policies.put(policy, qualifiers);
            }
            spec.setCertificatePolicies(policies);
        } else if (oid.equals(ObjectID.POLICY_CONSTRAINTS_EXTN.toString())) {
            // Both values start at -1 so that an absent field stays absent. The encoder writes the
            // extension only when at least one of them is not -1.
            int requireExplicitPolicy = -1;
            int inhibitPolicyMapping = -1;
            v.parse();
            while (v.hasNext()) {
                int tag = v.getTag();
                int number = readInt(v.getContent());
                if (tag == Asn1Codec.contextTag(0)) {
                    requireExplicitPolicy = number;
                } else if (tag == Asn1Codec.contextTag(1)) {
                    inhibitPolicyMapping = number;
                }
            }
            spec.setPolicyConstraints(requireExplicitPolicy, inhibitPolicyMapping);
        } else if (oid.equals(ObjectID.INHIBIT_ANY_POLICY_EXTN.toString())) {
            // Inhibit any-policy is a bare INTEGER, so its content is read without parsing into
            // it.
            spec.setInhibitAnyPolicy(readInt(v.getContent()));
        } else if (oid.equals(ObjectID.NAME_CONSTRAINTS_EXTN.toString())) {
            List<GeneralSubtree> permitted = new ArrayList<GeneralSubtree>();
            List<GeneralSubtree> excluded = new ArrayList<GeneralSubtree>();
            v.parse();
            while (v.hasNext()) {
                // A [0] element holds the permitted subtrees; any other tag is treated as
                // excluded.
                List<GeneralSubtree> subtrees = v.getTag() == Asn1Codec.contextTag(0) ? permitted : excluded;
                while (v.hasNext()) {
                    subtrees.add(readSubtree(v));
                }
            }
            spec.setNameConstraints(permitted, excluded);
        } else if (oid.equals(ObjectID.SUBJECT_DIR_ATTR_EXTN.toString())) {
            List<Attribute> attributes = new ArrayList<Attribute>();
            v.parse();
            while (v.hasNext()) {
                attributes.add(new Attribute(v.getEncoded()));
            }
            spec.setSubjectDirectoryAttributes(attributes);
        } else {
            // The whole Extension, with its critical flag, is kept, and encodeExtensions writes it
            // back byte for byte.
            spec.addOtherExtension(extension);
        }
    }

    /** Reads a GeneralSubtree the reader stands on; the reader then stands after it. */
    private static GeneralSubtree readSubtree(Asn1InputStream v) throws IOException
    {
        // Absent minimum means 0 and absent maximum means -1. These are the same defaults that
        // subtrees() leaves out when encoding, so a decode followed by an encode keeps the same
        // fields.
        v.hasNext();
        GeneralName base = new GeneralName(v.getEncoded());
        int minimum = 0;
        int maximum = -1;
        while (v.hasNext()) {
            int tag = v.getTag();
            int number = readInt(v.getContent());
            if (tag == Asn1Codec.contextTag(0)) {
                minimum = number;
            } else if (tag == Asn1Codec.contextTag(1)) {
                maximum = number;
            }
        }
        return new GeneralSubtree(base, minimum, maximum);
    }

    private static List<GeneralName> readNames(Asn1InputStream v) throws IOException
    {
        List<GeneralName> names = new ArrayList<GeneralName>();
        v.parse();
        while (v.hasNext()) {
            names.add(new GeneralName(v.getEncoded()));
        }
        return names;
    }

    /** Reads the OBJECT IDENTIFIER the reader stands on, in dotted form. */
    private static String readOid(Asn1InputStream in) throws IOException
    {
        // Decodes the full OID TLV the reader stands on and returns its dotted string.
        return ((AlgorithmId) Asn1Codec.decode(AsnObjectIdentifierType.INSTANCE, in.getEncoded())).getOid();
    }

    private static int readInt(byte[] content)
    {
        // Reads the content as a big-endian two's-complement number, so {0x01, 0x00} gives 256 and
        // {0xFF} gives -1. intValue keeps only the low 32 bits of a larger number.
        return new BigInteger(content).intValue();
    }

    /** The named bits of a BIT STRING's contents (first octet: the unused bits). */
    private static boolean[] readBits(byte[] content)
    {
        // Example: content {0x05, 0xA0} gives count = 8 - 5 = 3, and the bits read from the most
        // significant end are true, false, true.
        int count = (content.length - 1) * 8 - (content.length > 1 ? content[0] : 0);
        // There is always at least one element, so an empty BIT STRING with content {0x00} yields
        // {false}, not an empty array.
        boolean[] bits = new boolean[Math.max(count, 1)];
        for (int i = 0; i < count; i++) {
            bits[i] = (content[1 + i / 8] & (0x80 >> (i % 8))) != 0;
        }
        return bits;
    }

    /**
     * @param spec the requested extensions
     * @return an Extensions value holding them
     */
    public static Asn1Value encodeExtensions(X509ExtensionRequestSpec spec)
    {
        // Extensions are written in a fixed order regardless of how they were set: known types
        // first, then the kept other extensions.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean[] keyUsage = spec.getKeyUsage();
        if (keyUsage != null) {
            write(out, extension(ObjectID.KEY_USAGE_EXTN, true, bitString(keyUsage)));
        }
        if (spec.getSubjectAlternativeNames() != null) {
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            for (GeneralName name : spec.getSubjectAlternativeNames()) {
                write(names, name.getEncoded());
            }
            // The encoded names are concatenated and then wrapped once in a SEQUENCE to form
            // GeneralNames.
            write(out, extension(ObjectID.SUBJECT_ALT_NAME_EXTN, false, Pbes2Params.seq(names.toByteArray())));
        }
        if (spec.getExtendedKeyUsage() != null) {
            ByteArrayOutputStream usages = new ByteArrayOutputStream();
            for (ObjectID usage : spec.getExtendedKeyUsage()) {
                write(usages, usage.getEncoded());
            }
            write(out, extension(ObjectID.EXTENDED_KEY_USAGE_EXTN, false, Pbes2Params.seq(usages.toByteArray())));
        }
        if (spec.isBasicConstraintsSpecified()) {
            int pathLen = spec.getBasicConstraints();
            // -1 yields an empty SEQUENCE (not a CA). Otherwise cA TRUE is written, and pathLen is
            // added unless it is MAX_VALUE. Example: pathLen 0 gives the content bytes 01 01 FF 02
            // 01 00.
            byte[] content = new byte[0];
            if (pathLen != -1) {
                content = Pbes2Params.tlv(0x01, new byte[] { (byte) 0xFF });
                if (pathLen != Integer.MAX_VALUE) {
                    content = Pbes2Params.cat(content, integer(0x02, pathLen));
                }
            }
            write(out, extension(ObjectID.BASIC_CONSTRAINTS_EXTN, true, Pbes2Params.seq(content)));
        }
        if (spec.getPolicyMappings() != null) {
            ByteArrayOutputStream mappings = new ByteArrayOutputStream();
            for (List<ObjectID> mapping : spec.getPolicyMappings()) {
                // Each mapping writes its first two OIDs, in order, as issuerDomainPolicy and then
                // subjectDomainPolicy.
                write(mappings, Pbes2Params.seq(Pbes2Params.cat(mapping.get(0).getEncoded(), mapping.get(1).getEncoded())));
            }
            write(out, extension(ObjectID.POLICY_MAPPINGS_EXTN, true, Pbes2Params.seq(mappings.toByteArray())));
        }
        if (spec.getCertificatePolicies() != null) {
            ByteArrayOutputStream policies = new ByteArrayOutputStream();
            for (Map.Entry<ObjectID, List<PolicyQualifierInfo>> policy : spec.getCertificatePolicies().entrySet()) {
                byte[] information = policy.getKey().getEncoded();
                // With null qualifiers the PolicyInformation holds only the policy OID.
                if (policy.getValue() != null) {
                    ByteArrayOutputStream qualifiers = new ByteArrayOutputStream();
                    for (PolicyQualifierInfo qualifier : policy.getValue()) {
                        write(qualifiers, qualifier.getEncoded());
                    }
                    information = Pbes2Params.cat(information, Pbes2Params.seq(qualifiers.toByteArray()));
                }
                write(policies, Pbes2Params.seq(information));
            }
            write(out, extension(ObjectID.CERT_POLICIES_EXTN, false, Pbes2Params.seq(policies.toByteArray())));
        }
        // 0x80 and 0x81 are the implicit context tags [0] requireExplicitPolicy and [1]
        // inhibitPolicyMapping. A field left at -1 is omitted.
        if (spec.getRequireExplicitPolicy() != -1 || spec.getInhibitPolicyMapping() != -1) {
            byte[] content = new byte[0];
            if (spec.getRequireExplicitPolicy() != -1) {
                content = integer(0x80, spec.getRequireExplicitPolicy());
            }
            if (spec.getInhibitPolicyMapping() != -1) {
                content = Pbes2Params.cat(content, integer(0x81, spec.getInhibitPolicyMapping()));
            }
            write(out, extension(ObjectID.POLICY_CONSTRAINTS_EXTN, true, Pbes2Params.seq(content)));
        }
        if (spec.getInhibitAnyPolicy() != -1) {
            write(out, extension(ObjectID.INHIBIT_ANY_POLICY_EXTN, true, integer(0x02, spec.getInhibitAnyPolicy())));
        }
        // 0xA0 and 0xA1 are the constructed [0] permittedSubtrees and [1] excludedSubtrees. An
        // empty list is left out entirely.
        if (!spec.getNameConstraintsPermitted().isEmpty() || !spec.getNameConstraintsExcluded().isEmpty()) {
            byte[] content = new byte[0];
            if (!spec.getNameConstraintsPermitted().isEmpty()) {
                content = Pbes2Params.tlv(0xA0, subtrees(spec.getNameConstraintsPermitted()));
            }
            if (!spec.getNameConstraintsExcluded().isEmpty()) {
                content = Pbes2Params.cat(content, Pbes2Params.tlv(0xA1, subtrees(spec.getNameConstraintsExcluded())));
            }
            write(out, extension(ObjectID.NAME_CONSTRAINTS_EXTN, true, Pbes2Params.seq(content)));
        }
        if (spec.getSubjectDirectoryAttributes() != null) {
            ByteArrayOutputStream attributes = new ByteArrayOutputStream();
            for (Attribute attribute : spec.getSubjectDirectoryAttributes()) {
                write(attributes, attribute.getEncoded());
            }
            write(out, extension(ObjectID.SUBJECT_DIR_ATTR_EXTN, false, Pbes2Params.seq(attributes.toByteArray())));
        }
        if (spec.getOtherExtensions() != null) {
            // Each kept extension is a complete Extension TLV, so it is appended exactly as
            // stored.
            for (byte[] other : spec.getOtherExtensions()) {
                write(out, other);
            }
        }
        // Parses the hand-built bytes back into an Asn1Value of the "Extensions" type for the
        // caller.
        return Asn1Codec.decode("Extensions", Pbes2Params.seq(out.toByteArray()));
    }

    /** The contents of GeneralSubtrees: each base, with a minimum other than 0 and a maximum. */
    private static byte[] subtrees(List<GeneralSubtree> subtrees)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (GeneralSubtree subtree : subtrees) {
            // The minimum is written only when it is not 0, and the maximum only when it is not
            // -1, the same values readSubtree uses for absent fields.
            byte[] content = subtree.getBase().getEncoded();
            if (subtree.getMinimum() != 0) {
                content = Pbes2Params.cat(content, integer(0x80, subtree.getMinimum()));
            }
            if (subtree.getMaximum() != -1) {
                content = Pbes2Params.cat(content, integer(0x81, subtree.getMaximum()));
            }
            write(out, Pbes2Params.seq(content));
        }
        return out.toByteArray();
    }

    /** Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING } */
    private static byte[] extension(ObjectID oid, boolean critical, byte[] value)
    {
        byte[] content = oid.getEncoded();
        // The BOOLEAN is written only when the extension is critical, because a DEFAULT FALSE
        // value must be left out in DER.
        if (critical) {
            content = Pbes2Params.cat(content, Pbes2Params.tlv(0x01, new byte[] { (byte) 0xFF }));
        }
        return Pbes2Params.seq(Pbes2Params.cat(content, Pbes2Params.tlv(0x04, value)));
    }

    private static byte[] integer(int tag, int value)
    {
        // Uses the minimal two's-complement bytes under the given tag. Example: 128 gives content
        // 00 80, and 5 under tag 0x80 gives 80 01 05.
        return Pbes2Params.tlv(tag, BigInteger.valueOf(value).toByteArray());
    }

    /** A DER BIT STRING of named bits: trailing zero bits dropped. */
    private static byte[] bitString(boolean[] bits)
    {
        // Example: {true, false, true, false} trims to count 3, so the content is 2 bytes with 16
        // - 8 - 3 = 5 unused bits, giving 03 02 05 A0. An all-false array gives count 0 and the
        // content {0x00}.
        int count = bits.length;
        while (count > 0 && !bits[count - 1]) {
            count--;
        }
        byte[] content = new byte[1 + (count + 7) / 8];
        content[0] = (byte) (content.length * 8 - 8 - count);
        for (int i = 0; i < count; i++) {
            if (bits[i]) {
                content[1 + i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return Pbes2Params.tlv(0x03, content);
    }

    /**
     * Appends the whole array. ByteArrayOutputStream grows as needed and throws no IOException
     * here.
     */
    private static void write(ByteArrayOutputStream out, byte[] bytes)
    {
        out.write(bytes, 0, bytes.length);
    }
}
