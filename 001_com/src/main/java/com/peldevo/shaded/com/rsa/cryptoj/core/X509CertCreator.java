/*
 * Creates a signed X.509 certificate from issuer information and a creation spec.
 * generateCertificate works on a clone of the spec and lets the validation check or adjust it. It
 * then builds the signature AlgorithmIdentifier and the DER TBSCertificate through the Pbes2Params
 * seq/cat/tlv helpers and signs those exact bytes. The TBS, the identifier and the signature are
 * wrapped as a Certificate and parsed back with the JCA CertificateFactory. Extensions come from
 * two sources: some are encoded directly from spec getters, and the rest come from ExtensionCodec.
 * The codec ones are re-parsed with header so their criticality follows the spec. The fields never
 * change after construction, so one creator can serve many calls.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.AccessDescription;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.DistributionPoint;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;
import com.peldevo.shaded.com.rsa.jsafe.cert.Version;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Creates X.509 certificates (RFC 5280) for CertCreationFactory: the validation of the creation
 * type ({@link CertCreationValidation}) checks and adjusts the parameters, then the TBSCertificate is built, signed
 * with the issuer's key and parsed into an X509Certificate.
 */
public final class X509CertCreator
{
    /** The extensions ExtensionCodec writes; their criticality is the one the spec marks. */
    private static final ObjectID[] CODEC_EXTENSIONS = { ObjectID.KEY_USAGE_EXTN, ObjectID.SUBJECT_ALT_NAME_EXTN,
        ObjectID.EXTENDED_KEY_USAGE_EXTN, ObjectID.BASIC_CONSTRAINTS_EXTN, ObjectID.POLICY_MAPPINGS_EXTN,
        ObjectID.CERT_POLICIES_EXTN, ObjectID.POLICY_CONSTRAINTS_EXTN, ObjectID.INHIBIT_ANY_POLICY_EXTN,
        ObjectID.NAME_CONSTRAINTS_EXTN, ObjectID.SUBJECT_DIR_ATTR_EXTN };

    /** UTCTime is used for dates before 2050, GeneralizedTime from then on (RFC 5280 4.1.2.5). */
    private static final long YEAR_2050 = 2524608000000L;

    private final FipsContext context;
    /**
     * Null means initSign is called without a random source and the signature uses its own
     * default.
     */
    private final SecureRandom random;
    private final CertCreationValidation validation;

    /**
     * @param context the FIPS 140 context
     * @param random the random source for signing, or {@code null} for the signature's default
     * @param validation the validation of the creation type
     */
    public X509CertCreator(FipsContext context, SecureRandom random, CertCreationValidation validation)
    {
        this.context = context;
        this.random = random;
        this.validation = validation;
    }

    /**
     * The default end of a validity period: one year after its start.
     *
     * @param notBefore the start of the validity period
     * @return the end of the validity period
     */
    public static Date defaultNotAfter(Date notBefore)
    {
        // Works in UTC. Calendar.add clamps the day, so a start on the last day of a leap February
        // ends on the 28th of the next year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(notBefore);
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }

    /** @return the certificate creation type */
    public String getType()
    {
        return validation.getType();
    }

    /**
     * @param issuer the issuer name, key and signature algorithm
     * @param params the contents of the certificate
     * @param adjustment the changes the validation may make instead of failing
     * @return the certificate
     * @throws CertCreationException if the parameters do not pass the validation or the
     *         certificate cannot be signed
     */
    public X509Certificate generateCertificate(IssuerInformation issuer, CertCreationParameterSpec params,
                             CertComplianceAdjustment adjustment) throws CertCreationException
    {
        // Null arguments are reported as IllegalArgumentException, not CertCreationException.
        if (issuer == null) {
            throw new IllegalArgumentException("Issuer information is null");
        }
        if (params == null) {
            throw new IllegalArgumentException("CertCreationParameterSpec is null");
        }
        // Validation may change the spec. It changes the clone, and the clone is what gets
        // encoded, while the caller's params stay as given.
        CertCreationParameterSpec spec = (CertCreationParameterSpec) params.clone();
        // A null adjustment is replaced with a new default CertComplianceAdjustment.
        validation.validate(issuer, spec, adjustment == null ? new CertComplianceAdjustment() : adjustment, context);

        String signatureAlgorithm = issuer.getSignatureAlgorithm();
        // The name must be in AlgorithmRegistry. Otherwise creation stops before any encoding.
        ControlType algorithm = AlgorithmRegistry.lookup(signatureAlgorithm);
        if (algorithm == null) {
            throw new CertCreationException("Unsupported signature algorithm " + signatureAlgorithm);
        }
        // RSA signature identifiers carry NULL parameters, DSA and ECDSA ones none (RFC 3279,
        // RFC 5758).
        String oid = algorithm.getOid().getOid();
        // These bytes fill both the TBS signature field and the outer signatureAlgorithm, so the
        // two always match. An OID under 1.2.840.113549. gets SEQUENCE { OID, NULL }, and any
        // other OID gets SEQUENCE { OID }.
        byte[] algorithmId = Pbes2Params.seq(oid.startsWith("1.2.840.113549.")
            ? Pbes2Params.cat(Pbes2Params.oidTlv(oid), new byte[] { 0x05, 0x00 })
            : Pbes2Params.oidTlv(oid));

        byte[] tbs = tbsCertificate(issuer, spec, algorithmId);
        byte[] signature;
        try {
            // The signer is looked up by the same name that was checked in AlgorithmRegistry
            // above.
            JsafeSignature signer = KeyFactoryFinder.findSignature(signatureAlgorithm, context, KeyAlgorithms.PROVIDERS);
            if (random == null) {
                signer.initSign(issuer.getIssuerPrivateKey());
            } else {
                signer.initSign(issuer.getIssuerPrivateKey(), random);
            }
            // The signature covers exactly the TBS bytes embedded below, with no re-encoding in
            // between.
            signer.update(tbs);
            signature = signer.sign();
        } catch (GeneralSecurityException e) {
            throw new CertCreationException("Error signing certificate.", e);
        }
        // BIT STRING contents start with the count of unused bits, here zero. A 256-byte signature
        // becomes 257 content bytes.
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        // Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue }.
        byte[] certificate = Pbes2Params.seq(Pbes2Params.cat(tbs, algorithmId, Pbes2Params.tlv(Asn1Codec.TAG_BIT_STRING, bits)));
        try {
            // Parsing the result back means a malformed encoding fails here, as a
            // CertCreationException, rather than later at the caller.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
        } catch (GeneralSecurityException e) {
            throw new CertCreationException("Created certificate could not be parsed.", e);
        }
    }

    private static byte[] tbsCertificate(IssuerInformation issuer, CertCreationParameterSpec spec, byte[] algorithmId)
    {
        // A V1 certificate leaves out the version field. Other versions get an explicit [0]
        // INTEGER holding getIntValue.
        byte[] version = new byte[0];
        if (spec.getVersion() != Version.V1) {
            version = Pbes2Params.tlv(0xA0, Pbes2Params.tlv(Asn1Codec.TAG_INTEGER, new byte[] { (byte) spec.getVersion().getIntValue() }));
        }
        // Validity ::= SEQUENCE { notBefore, notAfter }, each Time chosen by time().
        byte[] validity = Pbes2Params.seq(Pbes2Params.cat(time(spec.getNotBefore()), time(spec.getNotAfter())));
        byte[] extensions = new byte[0];
        X509ExtensionSpec spec3 = spec.getExtensions();
        // Extensions are written only for V3 with a non-empty spec. For V1 or V2 any extensions in
        // the spec are dropped.
        if (spec.getVersion() == Version.V3 && spec3 != null && !spec3.isEmpty()) {
            extensions = Pbes2Params.tlv(0xA3, extensions(spec3));
        }
        // Fields in TBSCertificate order. issuerUniqueID and subjectUniqueID are never written.
        // The serial number is written as toByteArray gives it, in two's complement, so 128
        // becomes {0x00, 0x80}.
        return Pbes2Params.seq(Pbes2Params.cat(version, Pbes2Params.tlv(Asn1Codec.TAG_INTEGER, spec.getSerialNum().toByteArray()),
            algorithmId, issuer.getIssuerName().getEncoded(), validity, spec.getSubject().getEncoded(),
            spec.getSubjectPublicKey().getEncoded(), extensions));
    }

    /** Extensions ::= SEQUENCE OF Extension, critical as the spec marks them. */
    private static byte[] extensions(X509ExtensionSpec spec)
    {
        // Every extension written below looks up its criticality in this one set.
        Set<ObjectID> critical = spec.getCriticalExtOIDS();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Extensions built from spec getters come first, in a fixed order, then those from
        // ExtensionCodec.
        if (spec.getAuthorityKeyIdentifier() != null) {
            write(out, extension(ObjectID.AUTH_KEY_ID_EXTN, critical,
                Asn1Codec.encodeDer(spec.getAuthorityKeyIdentifier().getASN1Value())));
        }
        if (spec.getSubjectKeyIdentifier() != null) {
            write(out, extension(ObjectID.SUBJECT_KEY_ID_EXTN, critical,
                Pbes2Params.tlv(Asn1Codec.TAG_OCTET_STRING, spec.getSubjectKeyIdentifier())));
        }
        if (spec.getIssuerAlternativeNames() != null) {
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            for (GeneralName name : spec.getIssuerAlternativeNames()) {
                write(names, name.getEncoded());
            }
            write(out, extension(ObjectID.ISSUER_ALT_NAME_EXTN, critical, Pbes2Params.seq(names.toByteArray())));
        }
        if (spec.getAuthorityAccessInformation() != null) {
            write(out, extension(ObjectID.AUTH_INFO_ACCESS_EXTN, critical,
                accessDescriptions(spec.getAuthorityAccessInformation())));
        }
        if (spec.getSubjectAccessInformation() != null) {
            write(out, extension(ObjectID.SUBJECT_INFO_ACCESS_EXTN, critical,
                accessDescriptions(spec.getSubjectAccessInformation())));
        }
        if (spec.getCrlDistributionPoint() != null) {
            write(out, extension(ObjectID.CRL_DIST_POINTS_EXTN, critical,
                distributionPoints(spec.getCrlDistributionPoint())));
        }
        if (spec.getFreshestCRL() != null) {
            write(out, extension(ObjectID.FRESHEST_CRL_EXTN, critical, distributionPoints(spec.getFreshestCRL())));
        }
        // The request extensions, with the criticality of the spec in place of the codec's.
        byte[] codec = Asn1Codec.encodeDer(ExtensionCodec.encodeExtensions(spec));
        // outer gives where the SEQUENCE OF contents start and how long they are. The loop steps
        // through one Extension element at a time.
        int[] outer = header(codec, 0);
        for (int offset = outer[0]; offset < outer[0] + outer[1];) {
            int[] ext = header(codec, offset);
            int end = ext[0] + ext[1];
            // The OID slice starts at the Extension contents and includes the OID's tag and
            // length. It is therefore compared with the full TLV that getEncoded returns.
            int[] id = header(codec, ext[0]);
            byte[] oid = Arrays.copyOfRange(codec, ext[0], id[0] + id[1]);
            ObjectID known = codecExtension(oid);
            // An extension outside CODEC_EXTENSIONS is copied whole, with the criticality the
            // codec gave it.
            if (known == null) {
                write(out, Arrays.copyOfRange(codec, offset, end));
            } else {
                int valueOffset = id[0] + id[1];
                // The critical BOOLEAN is optional, and when present it is skipped. The spec's set
                // decides criticality instead.
                if ((codec[valueOffset] & 0xFF) == Asn1Codec.TAG_BOOLEAN) {
                    int[] flag = header(codec, valueOffset);
                    valueOffset = flag[0] + flag[1];
                }
                // Takes the contents of the extnValue OCTET STRING. extension() wraps them in a
                // new OCTET STRING.
                int[] value = header(codec, valueOffset);
                write(out, extension(known, critical, Arrays.copyOfRange(codec, value[0], value[0] + value[1])));
            }
            offset = end;
        }
        return Pbes2Params.seq(out.toByteArray());
    }

    private static ObjectID codecExtension(byte[] encodedOid)
    {
        for (ObjectID oid : CODEC_EXTENSIONS) {
            // Compares full DER encodings of the OID, tag and length included.
            if (Arrays.equals(oid.getEncoded(), encodedOid)) {
                return oid;
            }
        }
        return null;
    }

    /** Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING } */
    private static byte[] extension(ObjectID oid, Set<ObjectID> critical, byte[] value)
    {
        byte[] content = oid.getEncoded();
        // Criticality is written only when true, since DER leaves out a field equal to its DEFAULT
        // FALSE.
        if (critical.contains(oid)) {
            content = Pbes2Params.cat(content, Pbes2Params.tlv(Asn1Codec.TAG_BOOLEAN, new byte[] { (byte) 0xFF }));
        }
        return Pbes2Params.seq(Pbes2Params.cat(content, Pbes2Params.tlv(Asn1Codec.TAG_OCTET_STRING, value)));
    }

    private static byte[] accessDescriptions(List<AccessDescription> descriptions)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AccessDescription description : descriptions) {
            write(out, description.getEncoded());
        }
        return Pbes2Params.seq(out.toByteArray());
    }

    private static byte[] distributionPoints(List<DistributionPoint> points)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DistributionPoint point : points) {
            write(out, point.getEncoded());
        }
        return Pbes2Params.seq(out.toByteArray());
    }

    /** Time ::= CHOICE { utcTime, generalTime }, in UTC with seconds. */
    private static byte[] time(Date date)
    {
        // The compare is strict, so a date exactly at YEAR_2050 is written as GeneralizedTime.
        boolean utc = date.getTime() < YEAR_2050;
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and the
        // creator may be shared.
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.ROOT);
        // Formats in UTC so the trailing 'Z' holds true whatever the default time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Pbes2Params.tlv(utc ? Asn1Codec.TAG_UTC_TIME : Asn1Codec.TAG_GENERALIZED_TIME, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    /** @return the offset of the contents and their length, for the DER element at offset */
    private static int[] header(byte[] der, int offset)
    {
        // Skips a single tag byte, so only one-byte tags are read. A first length byte under 0x80
        // is the length itself. Otherwise its low bits count the length bytes that follow: 0x82
        // 0x01 0x00 gives length 256, with the contents starting four bytes after the tag.
        int position = offset + 1;
        int length = der[position++] & 0xFF;
        if (length > 0x7F) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (der[position++] & 0xFF);
            }
        }
        return new int[] { position, length };
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes)
    {
        // ByteArrayOutputStream's array write declares no IOException, so callers need no try
        // block.
        out.write(bytes, 0, bytes.length);
    }
}
