/*
 * Builds, signs, parses and verifies PKCS #10 certification requests. The building constructor
 * assembles the CertificationRequestInfo by hand as DER bytes, signs those bytes with the given
 * private key, and wraps them with the algorithm identifier and the signature. The parsing
 * constructor splits an encoding back into the same three parts and rebuilds a PKCS10ParameterSpec
 * from the info. Both keep the exact info bytes in requestInfo, so validateRequest always checks
 * the signature over what was signed or received, using the request's own public key. Equality and
 * hashing rest on the full encoding alone.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.InsufficientValidationInfoException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ValidateParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.ValidationFailedException;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionRequestSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10.PKCS10ParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10.PKCS10SigningParameters;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A PKCS #10 certification request (RFC 2986):
 * <pre>
 * CertificationRequest ::= SEQUENCE {
 *     certificationRequestInfo  CertificationRequestInfo,
 *     signatureAlgorithm        AlgorithmIdentifier,
 *     signature                 BIT STRING }
 *
 * CertificationRequestInfo ::= SEQUENCE {
 *     version       INTEGER { v1(0) },
 *     subject       Name,
 *     subjectPKInfo SubjectPublicKeyInfo,
 *     attributes    [0] IMPLICIT SET OF Attribute }
 * </pre>
 * The challengePassword (PKCS #9) and extensionRequest attributes are read into the parameters;
 * any other attribute is kept as it is.
 */
public final class PKCS10CertRequest implements CertRequest {

    /** PKCS #9 challengePassword. */
    private static final String CHALLENGE_PASSWORD_OID = "1.2.840.113549.1.9.7";

    /** PKCS #9 extensionRequest. */
    private static final String EXTENSION_REQUEST_OID = "1.2.840.113549.1.9.14";

    private static final String SIGN_ERROR_MESSAGE = "Error signing request.";

    private final FipsContext context;
    /**
     * The full CertificationRequest DER; equals and hashCode use it alone.
     */
    private final byte[] encodedRequest;
    /**
     * The CertificationRequestInfo DER exactly as signed or received; the signature is checked
     * over these bytes.
     */
    private final byte[] requestInfo;
    /**
     * A provider algorithm name, or, for a parsed request whose algorithm has no name, its
     * identifier text.
     */
    private final String signatureAlgorithm;
    /**
     * The raw signature, without the BIT STRING's unused-bits octet.
     */
    private final byte[] signature;
    private final X500Principal subject;
    /**
     * For a built request the caller's spec; for a parsed one a spec rebuilt from the request.
     */
    private final PKCS10ParameterSpec parameters;

    /**
     * Builds and signs a request.
     *
     * @param contextIn the FIPS context which "owns" this object
     * @param params the subject, public key, signature algorithm and attributes of the request
     * @param signingParams the private key (and random) to sign with
     * @throws CertRequestException if the request cannot be encoded or signed
     */
    public PKCS10CertRequest(final FipsContext contextIn, final PKCS10ParameterSpec params,
                             final PKCS10SigningParameters signingParams) throws CertRequestException {
        context = contextIn;
        X500Principal name = params.getSubject();
        // As in CRMF requests: a serialNumber RDN is added when auto-generation is on and the
        // subject has none.
        if (params.isSubjectSerialNumAutoGenEnabled()
                && !CertificateUtils.hasAttribute(name, ControlType.SERIAL_NUMBER_ATTR)) {
            name = CertificateUtils.normalize(name);
        }
        // The possibly updated name is what gets encoded and what getSubject returns.
        subject = name;
        final List<byte[]> attributes = new ArrayList<byte[]>();
        if (params.getChallengePassword() != null) {
            // The password is encoded as a UTF8String, tag 12 as readString reads it, and becomes
            // the attribute's only value.
            attributes.add(attribute(CHALLENGE_PASSWORD_OID,
                Pbes2Params.tlv(0x0C, params.getChallengePassword().getBytes(StandardCharsets.UTF_8))));
        }
        if (params.getExtensions() != null) {
            // The requested extensions become a single Extensions value under extensionRequest.
            attributes.add(attribute(EXTENSION_REQUEST_OID,
                Asn1Codec.encodeDer(ExtensionCodec.encodeExtensions(params.getExtensions()))));
        }
        if (params.getOtherAttributes() != null) {
            for (Attribute other : params.getOtherAttributes()) {
                // Other attributes are copied in as their complete encodings.
                attributes.add(other.getEncoded());
            }
        }
        // Version v1(0), subject, SubjectPublicKeyInfo and the [0] IMPLICIT attribute set, in this
        // order; the attribute element is written even with no attributes, as an empty set.
        requestInfo = Pbes2Params.seq(Pbes2Params.cat(Pbes2Params.tlv(0x02, new byte[] { 0 }),
            subject.getEncoded(), params.getPublicKey().getEncoded(), Pbes2Params.tlv(0xA0, setOf(attributes))));

        signatureAlgorithm = params.getSignAlg();
        // The algorithm must be registered so its identifier can be written; otherwise nothing is
        // signed.
        final ControlType algorithm = AlgorithmRegistry.lookup(signatureAlgorithm);
        if (algorithm == null) {
            throw new CertRequestException("Unsupported signature algorithm " + signatureAlgorithm);
        }
        // RSA signature identifiers carry NULL parameters, DSA and ECDSA ones none (RFC 3279,
        // RFC 5758).
        final String oid = algorithm.getOid().getOid();
        // Only the contents of the identifier; they are wrapped in a SEQUENCE when the request is
        // assembled.
        final byte[] algorithmId = oid.startsWith("1.2.840.113549.")
            ? Pbes2Params.cat(Pbes2Params.oidTlv(oid), new byte[] { 0x05, 0x00 })
            : Pbes2Params.oidTlv(oid);
        try {
            final JsafeSignature signer = KeyFactoryFinder.findSignature(signatureAlgorithm, context,
                KeyAlgorithms.PROVIDERS);
            // The signature covers the finished requestInfo bytes, so those bytes must not change
            // afterwards.
            signer.initSign(signingParams.getPrivateKey(), signingParams.getRandom());
            signer.update(requestInfo);
            signature = signer.sign();
        } catch (GeneralSecurityException e) {
            throw new CertRequestException(SIGN_ERROR_MESSAGE, e);
        }
        // A BIT STRING needs a leading unused-bits octet; the new array's first octet stays 0,
        // since a signature is whole octets.
        final byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        // CertificationRequest: the info, then the AlgorithmIdentifier, then the BIT STRING
        // signature.
        encodedRequest = Pbes2Params.seq(Pbes2Params.cat(requestInfo, Pbes2Params.seq(algorithmId),
            Pbes2Params.tlv(0x03, bits)));
        parameters = params;
    }

    /**
     * Parses an encoded request.
     *
     * @param contextIn the FIPS context which "owns" this object
     * @param encoded the DER encoding of a CertificationRequest
     * @throws CertRequestException if it cannot be decoded
     */
    public PKCS10CertRequest(final FipsContext contextIn, final byte[] encoded) throws CertRequestException {
        context = contextIn;
        // A copy is stored, so later changes to the caller's array have no effect.
        encodedRequest = encoded.clone();
        try {
            final Asn1InputStream in = Asn1InputStream.open(encodedRequest);
            // The outer element must be a SEQUENCE with at least one element, the info.
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()) {
                throw new Asn1DecodeException("Not a CertificationRequest.");
            }
            // The info is kept in its received form for the signature check.
            requestInfo = in.getEncoded();
            // Steps to the signatureAlgorithm element; the return value is not needed here.
            in.hasNext();
            // The provider name of the algorithm, or its identifier when it has none (verifying
            // then reports NoSuchAlgorithmException).
            final ValueReader algorithm = new ValueReader(Asn1Codec.decode("AlgorithmIdentifier", in.getEncoded()));
            signatureAlgorithm = algorithm.getText() != null ? algorithm.getText() : algorithm.getAlgorithm().toString();
            in.hasNext();
            // The BIT STRING content; its first octet, the unused-bit count, is dropped on the
            // next line.
            final byte[] bits = in.getContent();
            signature = Arrays.copyOfRange(bits, 1, bits.length);
            // Must come after requestInfo and signatureAlgorithm are set, because parseRequestInfo
            // reads both.
            parameters = parseRequestInfo();
            subject = parameters.getSubject();
        } catch (IOException e) {
            throw new CertRequestException("Could not decode request.", e);
        } catch (RuntimeException e) {
            throw new CertRequestException("Could not decode request.", e);
        }
    }

    /**
     * Reads the subject, public key and attributes from requestInfo and returns them as a spec
     * that carries this request's signatureAlgorithm.
     */
    private PKCS10ParameterSpec parseRequestInfo() throws IOException, CertRequestException {
        final Asn1InputStream in = Asn1InputStream.open(requestInfo);
        in.parse();
        in.hasNext();
        // The version is skipped without being checked.
        in.getContent();
        in.hasNext();
        final X500Principal name = new X500Principal(in.getEncoded());
        in.hasNext();
        final PublicKey publicKey;
        try {
            // The key is rebuilt from its SubjectPublicKeyInfo; a key that cannot be decoded makes
            // the whole request unreadable.
            publicKey = new SubjectKeyDecoder(Asn1Codec.decode("SubjectPublicKeyInfo", in.getEncoded()), context,
                KeyAlgorithms.DEFAULT).decode();
        } catch (GeneralSecurityException e) {
            throw new CertRequestException("Request contains unrecognized public key.", e);
        }
        String challengePassword = null;
        X509ExtensionRequestSpec extensions = null;
        List<Attribute> otherAttributes = null;
        // Attributes are optional; with none, the spec gets no password, extensions or other
        // attributes.
        if (in.hasNext()) {
            while (in.hasNext()) {
                final byte[] encodedAttribute = in.getEncoded();
                // Each attribute is opened from its full encoding, which is also what an
                // unrecognized attribute keeps.
                final Asn1InputStream a = Asn1InputStream.open(encodedAttribute);
                a.parse();
                a.hasNext();
                final String type = ((AlgorithmId) Asn1Codec.decode(AsnObjectIdentifierType.INSTANCE, a.getEncoded())).getOid();
                a.hasNext();
                // These two steps move past the type to the value that is read below.
                a.hasNext();
                // If an attribute type repeats, the last one read replaces the earlier value.
                if (CHALLENGE_PASSWORD_OID.equals(type)) {
                    challengePassword = readString(a.getTag(), a.getContent());
                } else if (EXTENSION_REQUEST_OID.equals(type)) {
                    extensions = ExtensionCodec.decodeExtensions(Asn1Codec.decode("Extensions", a.getEncoded()));
                } else {
                    if (otherAttributes == null) {
                        otherAttributes = new ArrayList<Attribute>();
                    }
                    // Unrecognized attributes keep their full original encoding.
                    otherAttributes.add(new Attribute(encodedAttribute));
                }
            }
        }
        return parameters(name, publicKey, signatureAlgorithm, extensions, challengePassword, otherAttributes);
    }

    /** The parameters of a parsed request, through the constructor that takes what it holds. */
    private static PKCS10ParameterSpec parameters(final X500Principal subject, final PublicKey key,
            final String signAlg, final X509ExtensionRequestSpec extensions, final String password,
            final List<Attribute> others) {
        // Absent parts are left out of the constructor call rather than passed as null, giving
        // eight combinations. For example, a password with no extensions and no other attributes
        // gives (subject, key, signAlg, false, password).
        if (extensions != null) {
            if (password != null) {
                return others != null
                    ? new PKCS10ParameterSpec(subject, key, signAlg, false, extensions, password, others)
                    : new PKCS10ParameterSpec(subject, key, signAlg, false, extensions, password);
            }
            return others != null
                ? new PKCS10ParameterSpec(subject, key, signAlg, false, extensions, others)
                : new PKCS10ParameterSpec(subject, key, signAlg, false, extensions);
        }
        if (password != null) {
            return others != null
                ? new PKCS10ParameterSpec(subject, key, signAlg, false, password, others)
                : new PKCS10ParameterSpec(subject, key, signAlg, false, password);
        }
        return others != null
            ? new PKCS10ParameterSpec(subject, key, signAlg, false, others)
            : new PKCS10ParameterSpec(subject, key, signAlg, false);
    }

    /** The text of a DirectoryString (or IA5String) value. */
    private static String readString(final int tag, final byte[] content) {
        final Charset charset;
        switch (tag) {
            case 12: // UTF8String
                charset = StandardCharsets.UTF_8;
                break;
            case 30: // BMPString
                charset = StandardCharsets.UTF_16BE;
                break;
            case 28: // UniversalString
                // StandardCharsets has no UTF-32 constant, so the charset is looked up by name.
                charset = Charset.forName("UTF-32BE");
                break;
            default: // PrintableString, TeletexString, IA5String
                charset = StandardCharsets.ISO_8859_1;
        }
        return new String(content, charset);
    }

    /** Attribute ::= SEQUENCE { type OBJECT IDENTIFIER, values SET OF AttributeValue } */
    private static byte[] attribute(final String oid, final byte[] value) {
        // The value must already be DER; it becomes the only member of the attribute's SET.
        return Pbes2Params.seq(Pbes2Params.cat(Pbes2Params.oidTlv(oid), Pbes2Params.tlv(0x31, value)));
    }

    /** The contents of a DER SET OF: the encodings in ascending order. */
    private static byte[] setOf(final List<byte[]> elements) {
        final List<byte[]> sorted = new ArrayList<byte[]>(elements);
        // Unsigned byte comparison, with the shorter encoding padded by zeros: 30 05 … sorts
        // before 30 0A …, since 0x05 < 0x0A at the second octet.
        sorted.sort((x, y) -> {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                final int a = i < x.length ? x[i] & 0xFF : 0;
                final int b = i < y.length ? y[i] & 0xFF : 0;
                if (a != b) {
                    return a - b;
                }
            }
            return 0;
        });
        // Sorts a copy, leaving the caller's list order unchanged, and returns the concatenated
        // contents without a SET header.
        return Pbes2Params.cat(sorted.toArray(new byte[0][]));
    }

    @Override
    public String getType() {
        return "PKCS10";
    }

    @Override
    public X500Principal getSubject() {
        return subject;
    }

    @Override
    public PublicKey getSubjectPublicKey() {
        return parameters.getPublicKey();
    }

    @Override
    public byte[] getEncoded() {
        return ObjectCopier.copy(encodedRequest);
    }

    /**
     * Verifies the signature of the request with its own public key.
     */
    @Override
    public void validateRequest() throws ValidationFailedException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InsufficientValidationInfoException {
        try {
            final JsafeSignature verifier = KeyFactoryFinder.findSignature(signatureAlgorithm, context,
                KeyAlgorithms.PROVIDERS);
            // The key carried inside the request itself is used, so no outside key is needed.
            verifier.engineInitVerify(getSubjectPublicKey());
            verifier.engineUpdate(requestInfo, 0, requestInfo.length);
            if (!verifier.engineVerify(signature)) {
                // A false result is thrown as a GeneralSecurityException, so the catch below turns
                // it into a ValidationFailedException.
                throw new SignatureException("Signature verification failed.");
            }
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException is also a GeneralSecurityException, so it must be caught
            // first to pass through unwrapped.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new ValidationFailedException("Request signature could not be validated.", e);
        }
    }

    /**
     * Same as {@link #validateRequest()}: a PKCS #10 request needs no validation parameters.
     */
    @Override
    public void validateRequest(final ValidateParameters params) throws ValidationFailedException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InsufficientValidationInfoException {
        // Null is rejected with InvalidAlgorithmParameterException before any checking.
        if (params == null) {
            throw new InvalidAlgorithmParameterException("Input parameters cannot be null");
        }
        validateRequest();
    }

    @Override
    public AlgorithmParameterSpec getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("PKCS10CertRequest:").append(ArrayUtil.LINE_SEPARATOR);
        sb.append("subject: ").append(getSubject()).append(ArrayUtil.LINE_SEPARATOR);
        sb.append("signatureAlgorithm: ").append(signatureAlgorithm).append(ArrayUtil.LINE_SEPARATOR);
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PKCS10CertRequest)) {
            return false;
        }
        // Two requests are equal only when their complete encodings match byte for byte.
        return Arrays.equals(encodedRequest, ((PKCS10CertRequest) obj).getEncoded());
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, keeping the two consistent.
        return DomainParams2.hash(7, encodedRequest);
    }
}
