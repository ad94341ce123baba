/*
 * Base of the PKCS #7 content types. A factory picks the subclass by type number, each subclass
 * reports its type and encodes its own content, and the base wraps that encoding in the
 * ContentInfo SEQUENCE. The content type OID is the pkcs7 prefix plus one byte, the type number.
 * getContentInfoDERLen and writeMessage each encode afresh on every call, so a caller sizes the
 * buffer with the first and fills it with the second.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.ChoiceContainer;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;

/**
 * A PKCS #7 ContentInfo: SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }. The
 * subclasses hold the content of one type: 1 data, 2 signedData, 3 envelopedData.
 */
public abstract class ContentInfo {

    /**
     * These values are also the final OID byte appended by typeOID, so they must stay in step with
     * it.
     */
    public static final int DATA = 1;
    public static final int SIGNED_DATA = 2;
    public static final int ENVELOPED_DATA = 3;

    /** pkcs7 1.2.840.113549.1.7 (contents octets); the content types add one arc. */
    static final byte[] PKCS7_OID = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07};

    /** The CertJ object and path context the content works with; may be null for data. */
    protected final CertJ certJ;
    protected final CertPathCtx pathCtx;

    protected ContentInfo(CertJ certJ, CertPathCtx pathCtx) {
        this.certJ = certJ;
        this.pathCtx = pathCtx;
    }

    /** A new, empty content of type (DATA, SIGNED_DATA or ENVELOPED_DATA). */
    public static ContentInfo getInstance(int type, CertJ certJ, CertPathCtx pathCtx) throws PKCS7Exception {
        // Data ignores certJ and pathCtx; any number not listed is rejected.
        switch (type) {
            case DATA:
                return new Data();
            case SIGNED_DATA:
                return new SignedData(certJ, pathCtx);
            case ENVELOPED_DATA:
                return new EnvelopedData(certJ, pathCtx);
            default:
                throw new PKCS7Exception("Unsupported content type " + type + ".");
        }
    }

    /** The content type (DATA, SIGNED_DATA or ENVELOPED_DATA). */
    public abstract int getContentType();

    /** The encoding of the content (what the [0] EXPLICIT tag holds), or null for none. */
    abstract byte[] encodeContent() throws PKCS7Exception;

    /** The OID of a content type (contents octets). */
    static byte[] typeOID(int type) {
        // Example: for ENVELOPED_DATA the result is the eight prefix bytes followed by the byte 3,
        // nine bytes in all. Each call returns a new array, so callers may keep or change it.
        byte[] oid = new byte[PKCS7_OID.length + 1];
        System.arraycopy(PKCS7_OID, 0, oid, 0, PKCS7_OID.length);
        oid[PKCS7_OID.length] = (byte) type;
        return oid;
    }

    /** ContentInfo of type around content (null: no content). */
    static byte[] encodeContentInfo(int type, byte[] content) throws PKCS7Exception {
        byte[] oid = typeOID(type);
        try {
            // The [0] choice and the content container are marked present only when content is
            // non-null, so a null content yields a ContentInfo with just the type OID.
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new OIDContainer(0, true, 0, oid, 0, oid.length),
                new ChoiceContainer(0xA10000, content != null),
                new EncodedContainer(0, content != null, 0, content, 0, content == null ? 0 : content.length),
                new EndContainer(), new EndContainer()});
        } catch (ASN_Exception e) {
            throw new PKCS7Exception("Could not encode ContentInfo: " + e.getMessage());
        }
    }

    private byte[] encoded() throws PKCS7Exception {
        return encodeContentInfo(getContentType(), encodeContent());
    }

    /** Length of the whole ContentInfo encoding. */
    public int getContentInfoDERLen() throws PKCS7Exception {
        return encoded().length;
    }

    /** Writes the ContentInfo encoding at offset and returns its length. */
    public int writeMessage(byte[] out, int offset) throws PKCS7Exception {
        // The encoding is built before the buffer check, and out is left untouched when the check
        // fails.
        byte[] enc = encoded();
        if (out == null || offset < 0 || offset + enc.length > out.length)
            throw new PKCS7Exception("Output buffer is too small for the message.");
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }
}
