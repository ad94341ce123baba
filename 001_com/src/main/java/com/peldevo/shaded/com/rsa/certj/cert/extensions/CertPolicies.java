/*
 * Decodes and encodes the certificate policies extension value, a SEQUENCE OF PolicyInformation.
 * Two parallel lists hold each policy's OID and its qualifiers, with index i of one matching index
 * i of the other. decodeValue replaces both lists only after the whole value parses. Encoding
 * takes two steps: derEncodeValueInit builds the bytes into encodedValue and returns their length,
 * and derEncodeValue runs it again and copies the result out.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The certificate policies extension (2.5.29.32): policy OIDs (contents octets), each with its
 * qualifiers or null.
 */
public class CertPolicies extends X509V3Extension {

    /**
     * Parallel to qualifiers; decodeValue always fills the two lists together to the same size.
     */
    private List<byte[]> policyIds = new ArrayList<byte[]>();
    private List<PolicyQualifiers> qualifiers = new ArrayList<PolicyQualifiers>();

    /**
     * Cache written by derEncodeValueInit and read by derEncodeValue.
     */
    private byte[] encodedValue;

    public CertPolicies() {
        // 32 is the code that X509V3Extensions.getExtensionByType matches for this class.
        extensionTypeFlag = 32;
        criticality = false;
        setSpecialOID(CERT_POLICIES_OID);
        extensionTypeString = "CertPolicies";
    }

    public int getPoliciesCount() {
        return policyIds.size();
    }

    /** The OID (contents octets) of policy index. */
    public byte[] getCertPolicyId(int index) throws CertificateException {
        check(index);
        // Returns a copy of the OID bytes.
        return policyIds.get(index).clone();
    }

    /** The qualifiers of policy index, null when it has none. */
    public PolicyQualifiers getPolicyQualifiers(int index) throws CertificateException {
        check(index);
        // Returns the qualifiers object itself, so changes to it show up in later encodings.
        return qualifiers.get(index);
    }

    private void check(int index) throws CertificateException {
        if (index < 0 || index >= policyIds.size())
            throw new CertificateException("No certificate policy " + index + ".");
    }

    public void decodeValue(byte[] valueBER, int offset) throws CertificateException {
        if (valueBER == null)
            throw new CertificateException("Encoding is null.");
        List<byte[]> ids = new ArrayList<byte[]>();
        List<PolicyQualifiers> quals = new ArrayList<PolicyQualifiers>();
        try {
            OfContainer sequence = new OfContainer(0, 0x3000, new EncodedContainer(0x3000));
            ASN1.berDecode(valueBER, offset, new ASN1Container[] {sequence});
            for (int i = 0; i < sequence.getContainerCount(); i++) {
                ASN1Container info = sequence.containerAt(i);
                OIDContainer id = new OIDContainer(0);
                // The qualifier sequence is optional; its dataPresent flag tells whether this
                // PolicyInformation had one.
                EncodedContainer qualifierSeq = new EncodedContainer(0x13000);
                ASN1.berDecode(info.data, info.dataOffset, new ASN1Container[] {
                    new SequenceContainer(0), id, qualifierSeq, new EndContainer()});
                ids.add(Arrays.copyOfRange(id.data, id.dataOffset, id.dataOffset + id.dataLen));
                // A missing qualifier sequence stores null, which keeps both lists aligned.
                quals.add(qualifierSeq.dataPresent ? new PolicyQualifiers(qualifierSeq.data, qualifierSeq.dataOffset)
                    : null);
            }
        } catch (ASN_Exception e) {
            // The cause's message is dropped, and the lists are left unchanged on failure.
            throw new CertificateException("Could not decode CertPolicies extension.");
        }
        policyIds = ids;
        qualifiers = quals;
    }

    public int derEncodeValueInit() {
        try {
            // Each PolicyInformation is encoded on its own and then added here as a pre-encoded
            // element.
            OfContainer sequence = new OfContainer(0, true, 0, 0x3000, new EncodedContainer(0x3000));
            for (int i = 0; i < policyIds.size(); i++) {
                byte[] id = policyIds.get(i);
                PolicyQualifiers quals = qualifiers.get(i);
                byte[] qualifierDer = null;
                if (quals != null) {
                    qualifierDer = new byte[quals.getDERLen(0)];
                    quals.getDEREncoding(qualifierDer, 0, 0);
                }
                // The qualifier element is built only from a non-null qualifierDer, so a policy
                // without qualifiers encodes as just its OID.
                byte[] info = ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                    new OIDContainer(0, true, 0, id, 0, id.length),
                    new EncodedContainer(0x10000, qualifierDer != null, 0, qualifierDer, 0,
                        qualifierDer == null ? 0 : qualifierDer.length),
                    new EndContainer()});
                sequence.addContainer(new EncodedContainer(0, true, 0, info, 0, info.length));
            }
            encodedValue = ASN1.derEncode(new ASN1Container[] {sequence});
            return encodedValue.length;
        } catch (ASN_Exception | CertificateException e) {
            // Any failure yields 0, which derEncodeValue treats as nothing to write.
            return 0;
        }
    }

    public int derEncodeValue(byte[] encoding, int offset) {
        // Encodes again on every call, so encodedValue matches the current lists. The caller must
        // leave room for the length that derEncodeValueInit returns.
        if (encoding == null || derEncodeValueInit() == 0)
            return 0;
        System.arraycopy(encodedValue, 0, encoding, offset, encodedValue.length);
        return encodedValue.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CertPolicies copy = (CertPolicies) super.clone();
        // The new lists hold the same OID arrays and PolicyQualifiers objects as the original.
        copy.policyIds = new ArrayList<byte[]>(policyIds);
        copy.qualifiers = new ArrayList<PolicyQualifiers>(qualifiers);
        return copy;
    }
}
