/*
 * Builds, once and at class initialization, a table from type names to ASN.1 type descriptions of
 * certificates, CMS, PKCS #8 and #12 structures, CRMF and CMP requests, OCSP, time stamps and
 * key-store records. Each description is put together with small helpers for SEQUENCE, SEQUENCE
 * OF, SET OF, CHOICE and context tagging, which feed the type classes of this package. Only types
 * passed through define can be found by lookup. A component type built inline stays reachable only
 * through the type that contains it. Definitions run in order, and a later one can fetch an
 * earlier one by name.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The named ASN.1 types used with {@link Asn1Codec#decode(String, byte[])} and
 * {@link Asn1Codec#encode(String, Object)}: those of X.509 (RFC 5280), CMS (RFC 5652), PKCS #8,
 * PKCS #12 (RFC 7292), CRMF (RFC 4211) and PKCS #15, built from the SEQUENCE, SEQUENCE OF, SET
 * OF and CHOICE constructions and the primitive types.
 *
 * <p>Where the toolkit reads a component as it stands (a certificate, a public key, algorithm
 * parameters, attribute values), the component is an ANY, decoded into an {@link AnyValue} that
 * keeps its encoding. Some components are laid out as the toolkit writes them rather than as
 * the standard has them; these are noted at their definitions.
 */
public final class Asn1Registry
{
    private static final Asn1Type INTEGER = AsnTagClass.INSTANCE;

    private static final Asn1Type OID = AsnObjectIdentifierType.INSTANCE;

    private static final Asn1Type OCTETS = OctetStringType.INSTANCE;

    private static final Asn1Type BITS = OctetsTagClass.INSTANCE;

    private static final Asn1Type BOOLEAN = BooleanType.INSTANCE;

    private static final Asn1Type NULL = AsnNullType.INSTANCE;

    private static final Asn1Type ANY = Asn1Class.ANY;

    /** The registry; made after the constants above, which its definitions use. */
    public static final Asn1Registry INSTANCE = new Asn1Registry();

    /**
     * Keyed by each registered type's description. HashMap.put means a second define with the same
     * description replaces the first.
     */
    private final Map<String, Asn1Type> types = new HashMap<String, Asn1Type>();

    private Asn1Registry()
    {
        // This CHOICE is not registered itself and is only used inside OptionalValidity. Its tags
        // there are explicit because a CHOICE has no tag of its own to replace.
        Asn1Type time = choice("Time", "utcTime", Asn1UtcTime.TYPE, "generalTime", Asn1GeneralizedTime.TYPE);

        // X.509 (RFC 5280)
        Asn1Type algorithmIdentifier = define(sequence("AlgorithmIdentifier",
            "algorithm", OID,
            opt("parameters"), Asn1Class.ALGORITHM_PARAMETERS));
        // The same structure as AlgorithmIdentifier, registered a second time under another name
        // so both names resolve.
        define(algorithmIdentifier.withDescription("PrivateKeyAlgorithmIdentifier"));
        Asn1Type attributeTypeAndValue = define(sequence("AttributeTypeAndValue",
            "type", OID,
            "value", ANY));
        Asn1Type rdn = define(setOf("RelativeDistinguishedName", attributeTypeAndValue));
        define(sequenceOf("RDNSequence", rdn));
        // The Name type comes from NameType and is registered under whatever description that
        // instance reports.
        Asn1Type name = define(NameType.INSTANCE);
        define(sequence("SubjectPublicKeyInfo",
            "algorithm", algorithmIdentifier,
            "subjectPublicKey", BITS));
        // tbsCertificate is an ANY, so its exact encoding is kept as read, which is what a
        // signature check over it needs.
        define(sequence("Certificate",
            "tbsCertificate", ANY,
            "signatureAlgorithm", algorithmIdentifier,
            "signatureValue", BITS));
        Asn1Type extension = define(sequence("Extension",
            "extnID", OID,
            opt("critical"), BOOLEAN,
            "extnValue", OCTETS));
        define(sequenceOf("Extensions", extension));
        Asn1Type otherName = sequence("OtherName",
            "type-id", OID,
            "value", explicit(0, ANY));
        // Each alternative has its own context tag, which is how a decoder tells them apart.
        // directoryName is explicit because Name is a CHOICE and an implicit tag would erase the
        // tag that identifies its alternative. x400Address and ediPartyName are implicitly tagged
        // ANYs: only the matching tag is accepted, and the whole element, including that tag, is
        // kept.
        Asn1Type generalName = define(choice("GeneralName",
            "otherName", implicit(0, otherName),
            "rfc822Name", implicit(1, CharStringType.IA5_STRING),
            "dNSName", implicit(2, CharStringType.IA5_STRING),
            "x400Address", implicit(3, ANY),
            "directoryName", explicit(4, name),
            "ediPartyName", implicit(5, ANY),
            "uniformResourceIdentifier", implicit(6, CharStringType.IA5_STRING),
            "iPAddress", implicit(7, OCTETS),
            "registeredID", implicit(8, OID)));
        Asn1Type generalNames = define(sequenceOf("GeneralNames", generalName));
        define(sequence("AccessDescription",
            "accessMethod", OID,
            "accessLocation", generalName));
        // Every component is optional and context-tagged, so an empty SEQUENCE is valid and each
        // present field is identified by its tag alone.
        define(sequence("AuthorityKeyIdentifier",
            opt("keyIdentifier"), implicit(0, OCTETS),
            opt("authorityCertIssuer"), implicit(1, generalNames),
            opt("authorityCertSerialNumber"), implicit(2, INTEGER)));
        define(OCTETS.withDescription("SubjectKeyIdentifier"));
        Asn1Type reasonFlags = define(BITS.withDescription("ReasonFlags"));
        // Registered on its own, and in DistributionPoint wrapped in an explicit [0], again
        // because a CHOICE cannot take an implicit tag.
        Asn1Type distributionPointName = define(choice("DistributionPointName",
            "fullName", implicit(0, generalNames),
            "nameRelativeToCRLIssuer", implicit(1, rdn)));
        define(sequence("DistributionPoint",
            opt("distributionPoint"), explicit(0, distributionPointName),
            opt("reasons"), implicit(1, reasonFlags),
            opt("cRLIssuer"), implicit(2, generalNames)));

        // CMS (RFC 5652) and PKCS #12 (RFC 7292)
        Asn1Type contentInfo = define(sequence("ContentInfo",
            "contentType", OID,
            opt("content"), explicit(0, ANY)));
        define(OCTETS.withDescription("Data"));
        define(sequenceOf("AuthenticatedSafe", contentInfo));
        // Not registered: it is reachable only as a component of EncryptedData and EnvelopedData.
        Asn1Type encryptedContentInfo = sequence("EncryptedContentInfo",
            "contentType", OID,
            "contentEncryptionAlgorithm", algorithmIdentifier,
            opt("encryptedContent"), implicit(0, OCTETS));
        define(sequence("EncryptedData",
            "version", INTEGER,
            "encryptedContentInfo", encryptedContentInfo,
            opt("unprotectedAttrs"), implicit(1, setOf("UnprotectedAttributes", ANY))));
        // Each RecipientInfo is kept as its encoding. A caller can decode it with
        // KeyTransRecipientInfo, KEKRecipientInfo or PasswordRecipientInfo according to its tag;
        // the latter two are registered already carrying their tags [2] and [3].
        Asn1Type envelopedData = define(sequence("EnvelopedData",
            "version", INTEGER,
            opt("originatorInfo"), implicit(0, ANY),
            "recipientInfos", setOf("RecipientInfos", ANY),
            "encryptedContentInfo", encryptedContentInfo,
            opt("unprotectedAttrs"), implicit(1, setOf("UnprotectedAttributes", ANY))));
        define(sequence("IssuerAndSerialNumber",
            "issuer", name,
            "serialNumber", INTEGER));
        Asn1Type digestInfo = define(sequence("DigestInfo",
            "digestAlgorithm", algorithmIdentifier,
            "digest", OCTETS));
        // Absent iterations is how a DEFAULT is expressed here. The Optional marker holds only a
        // name and records no default value, so the caller supplies it.
        Asn1Type macData = define(sequence("MacData",
            "mac", digestInfo,
            "macSalt", OCTETS,
            opt("iterations"), INTEGER));
        define(sequence("PFX",
            "version", INTEGER,
            "authSafe", contentInfo,
            opt("macData"), macData));
        Asn1Type pkcs12Attribute = define(sequence("PKCS12Attribute",
            "type", OID,
            "values", setOf("AttributeValues", ANY)));
        // bagValue is an explicit [0] ANY whose inner type depends on bagId, so it is left
        // encoded. bagAttributes uses the registered PKCS12Attribute layout for each element.
        Asn1Type safeBag = define(sequence("SafeBag",
            "bagId", OID,
            "bagValue", explicit(0, ANY),
            opt("bagAttributes"), setOf("PKCS12Attributes", pkcs12Attribute)));
        define(sequenceOf("SafeContents", safeBag));
        define(sequence("CertBag",
            "certId", OID,
            "certValue", explicit(0, ANY)));
        Asn1Type encryptedPrivateKeyInfo = define(sequence("EncryptedPrivateKeyInfo",
            "encryptionAlgorithm", algorithmIdentifier,
            "encryptedData", OCTETS));
        // Registered under a second name for the same structure, as the shrouded-key bag's value.
        define(encryptedPrivateKeyInfo.withDescription("PKCS8ShroudedKeyBag"));
        define(sequence("pkcs-12PbeParams",
            "salt", OCTETS,
            "iterations", INTEGER));

        // Private keys and their parameters (PKCS #8, RFC 5915, RFC 3279, X9.42)
        define(sequence("PrivateKeyInfo",
            "version", INTEGER,
            "privateKeyAlgorithm", algorithmIdentifier,
            "privateKey", OCTETS,
            opt("attributes"), implicit(0, setOf("Attributes", ANY))));
        // parameters stays encoded in an explicit [0], because the curve parameters can take
        // several forms. publicKey is an explicit [1] BIT STRING.
        define(sequence("ECPrivateKey",
            "version", INTEGER,
            "privateKey", OCTETS,
            opt("parameters"), explicit(0, ANY),
            opt("publicKey"), explicit(1, BITS)));
        // p, q, g is the order for DSA. DomainParameters below puts g before q, as X9.42 does, so
        // the two must not be swapped.
        define(sequence("Dss-Parms",
            "p", INTEGER,
            "q", INTEGER,
            "g", INTEGER));
        define(sequence("DomainParameters",
            "p", INTEGER,
            "g", INTEGER,
            "q", INTEGER,
            opt("j"), INTEGER,
            opt("validationParms"), ANY));
        define(sequence("DSASignature",
            "r", INTEGER,
            "s", INTEGER));

        // PKCS #15 objects, as the key store writes them
        define(INTEGER.withDescription("PrivateKeyObject"));
        // Every component is optional and carries its own implicit tag, 0 to 7, so any subset can
        // be present and each is recognized by its tag.
        define(sequence("RSAPrivateKeyObject",
            opt("modulus"), implicit(0, INTEGER),
            opt("publicExponent"), implicit(1, INTEGER),
            opt("privateExponent"), implicit(2, INTEGER),
            opt("prime1"), implicit(3, INTEGER),
            opt("prime2"), implicit(4, INTEGER),
            opt("exponent1"), implicit(5, INTEGER),
            opt("exponent2"), implicit(6, INTEGER),
            opt("coefficient"), implicit(7, INTEGER)));
        // parameters is kept as its encoding, and supportedOperations is optional.
        Asn1Type paramsAndOps = define(sequence("ParamsAndOps",
            "parameters", ANY,
            opt("supportedOperations"), BITS));
        // The alternatives differ in universal tag, INTEGER or SEQUENCE, so no context tags are
        // needed. Not registered; used only by the two key-attribute layouts below.
        Asn1Type keyInfo = choice("KeyInfo",
            "reference", INTEGER,
            "paramsAndOps", paramsAndOps);
        define(sequence("PrivateRSAKeyAttributes",
            "value", ANY,
            "modulusLength", INTEGER,
            opt("keyInfo"), keyInfo));
        define(sequence("OtherPrivateKeyAttributes",
            "value", ANY,
            opt("keyInfo"), keyInfo));
        Asn1Type identifier = define(OCTETS.withDescription("Identifier"));
        Asn1Type credentialIdentifier = define(sequence("CredentialIdentifier",
            "idType", INTEGER,
            "idValue", ANY));
        define(sequenceOf("CredentialIdentifierSequence", credentialIdentifier));
        // All components are optional and untagged. They are told apart by their differing
        // universal tags: UTF8String, BIT STRING, OCTET STRING, INTEGER, SEQUENCE.
        define(sequence("CommonObjectAttributes",
            opt("label"), CharStringType.UTF8_STRING,
            opt("flags"), BITS,
            opt("authId"), identifier,
            opt("userConsent"), INTEGER,
            opt("accessControlRules"), sequenceOf("AccessControlRules", ANY)));
        // The key store writes the two bounds of the validity one after the other, as [4] and
        // [5], and the identifiers with an EXPLICIT tag.
        define(sequence("CommonCertificateAttributes",
            "iD", identifier,
            opt("authority"), BOOLEAN,
            opt("identifier"), credentialIdentifier,
            opt("certHash"), explicit(0, ANY),
            opt("trustedUsage"), implicit(1, ANY),
            opt("identifiers"), explicit(2, sequenceOf("CredentialIdentifiers", credentialIdentifier)),
            opt("implicitTrust"), implicit(3, BOOLEAN),
            opt("notBefore"), implicit(4, Asn1GeneralizedTime.TYPE),
            opt("notAfter"), implicit(5, Asn1GeneralizedTime.TYPE)));
        // subject is an untagged Name while issuer is an explicit [0] Name, so the two can follow
        // one another when both are present.
        define(sequence("X509CertificateAttributes",
            "value", ANY,
            opt("subject"), name,
            opt("issuer"), explicit(0, name),
            opt("serialNumber"), INTEGER));
        // Every part is left encoded. The class-specific and type-specific parts are meant to be
        // decoded afterwards with the layouts above. subClassAttributes and typeAttributes sit
        // under explicit [0] and [1].
        define(sequence("PKCS15Object",
            "commonObjectAttributes", ANY,
            "classAttributes", ANY,
            opt("subClassAttributes"), explicit(0, ANY),
            "typeAttributes", explicit(1, ANY)));

        // CRMF (RFC 4211)
        Asn1Type controls = define(sequenceOf("Controls", attributeTypeAndValue));
        Asn1Type optionalValidity = sequence("OptionalValidity",
            opt("notBefore"), explicit(0, time),
            opt("notAfter"), explicit(1, time));
        // Also registered on its own, so that the [4] validity of a CertTemplate, once re-read,
        // can be decoded by name.
        define(optionalValidity);
        // issuer and subject carry the tag in place of the SEQUENCE tag of the RDNSequence, and
        // the public key is kept as its encoding.
        Asn1Type certTemplate = define(sequence("CertTemplate",
            opt("version"), implicit(0, INTEGER),
            opt("serialNumber"), implicit(1, INTEGER),
            opt("signingAlg"), implicit(2, algorithmIdentifier),
            opt("issuer"), implicit(3, name),
            opt("validity"), implicit(4, optionalValidity),
            opt("subject"), implicit(5, name),
            opt("publicKey"), implicit(6, ANY),
            opt("issuerUID"), implicit(7, BITS),
            opt("subjectUID"), implicit(8, BITS),
            opt("extensions"), implicit(9, sequenceOf("Extensions", extension))));
        Asn1Type certRequest = define(sequence("CertRequest",
            "certReqId", INTEGER,
            "certTemplate", certTemplate,
            opt("controls"), controls));
        // Registered because it appears both as an AuthInfo alternative and as agreeMAC in
        // POPOPrivKey.
        Asn1Type pkmacValue = define(sequence("PKMACValue",
            "algId", algorithmIdentifier,
            "value", BITS));
        define(sequence("PBMParameter",
            "salt", OCTETS,
            "owf", algorithmIdentifier,
            "iterationCount", INTEGER,
            "mac", algorithmIdentifier));
        // RequestorName resolves to the same GeneralName CHOICE.
        define(generalName.withDescription("RequestorName"));
        // The public key is kept as its encoding; POPOSigningKeyInputTagged is the poposkInput
        // [0] of POPOSigningKey.
        Asn1Type popoSigningKeyInput = define(sequence("POPOSigningKeyInput",
            "authInfo", choice("AuthInfo",
                "sender", explicit(0, generalName),
                "publicKeyMAC", pkmacValue),
            "publicKey", ANY));
        // Registered with the [0] tag already applied, so the encoding kept by POPOSigningKey's
        // poposkInput, which starts with that [0], can be decoded directly by this name.
        define(implicit(0, popoSigningKeyInput).withDescription("POPOSigningKeyInputTagged"));
        // poposkInput is kept as an implicitly tagged ANY, so its bytes begin with the [0] tag and
        // must be decoded with POPOSigningKeyInputTagged rather than POPOSigningKeyInput.
        Asn1Type popoSigningKey = define(sequence("POPOSigningKey",
            opt("poposkInput"), implicit(0, ANY),
            "algorithmIdentifier", algorithmIdentifier,
            "signature", BITS));
        Asn1Type popoPrivKey = define(choice("POPOPrivKey",
            "thisMessage", OctetsTagClass.CONTEXT_CLASS,
            "subsequentMessage", implicit(1, INTEGER),
            "dhMAC", implicit(2, BITS),
            "agreeMAC", implicit(3, pkmacValue),
            "encryptedKey", implicit(4, envelopedData)));
        // keyEncipherment and keyAgreement are explicit because POPOPrivKey is a CHOICE.
        // raVerified is an implicit [0] NULL, and signature replaces the SEQUENCE tag of
        // POPOSigningKey with [1].
        Asn1Type proofOfPossession = define(choice("ProofOfPossession",
            "raVerified", implicit(0, NULL),
            "signature", implicit(1, popoSigningKey),
            "keyEncipherment", explicit(2, popoPrivKey),
            "keyAgreement", explicit(3, popoPrivKey)));
        define(sequence("CertReqMsg",
            "certReq", certRequest,
            opt("popo"), proofOfPossession,
            opt("regInfo"), sequenceOf("RegInfo", attributeTypeAndValue)));
        // encValue is the only required component, so the value can be the BIT STRING alone, with
        // every optional field identified by its context tag.
        Asn1Type encryptedValue = define(sequence("EncryptedValue",
            opt("intendedAlg"), implicit(0, algorithmIdentifier),
            opt("symmAlg"), implicit(1, algorithmIdentifier),
            opt("encSymmKey"), implicit(2, BITS),
            opt("keyAlg"), implicit(3, algorithmIdentifier),
            opt("valueHint"), implicit(4, OCTETS),
            "encValue", BITS));
        // encryptedValue is an untagged SEQUENCE and envelopedData an implicit [0], so the two
        // alternatives differ by tag. Not registered; used only inside PKIArchiveOptions.
        Asn1Type encryptedKey = choice("EncryptedKey",
            "encryptedValue", encryptedValue,
            "envelopedData", implicit(0, envelopedData));
        // encryptedPrivKey is explicit because EncryptedKey is itself a CHOICE.
        define(choice("PKIArchiveOptions",
            "encryptedPrivKey", explicit(0, encryptedKey),
            "keyGenParameters", implicit(1, OCTETS),
            "archiveRemGenPrivKey", implicit(2, BOOLEAN)));
        // Not registered; reachable only through PKIPublicationInfo's pubInfos.
        Asn1Type singlePubInfo = sequence("SinglePubInfo",
            "pubMethod", INTEGER,
            opt("pubLocation"), generalName);
        define(sequence("PKIPublicationInfo",
            "action", INTEGER,
            opt("pubInfos"), sequenceOf("PubInfos", singlePubInfo)));
        define(sequence("CertId",
            "issuer", generalName,
            "serialNumber", INTEGER));
        // CMP (RFC 4210), the generalInfo of a PKIHeader
        define(sequence("InfoTypeAndValue",
            "infoType", OID,
            opt("infoValue"), ANY));

        // The revocation cache of the provider, as it saves its entries
        define(sequenceOf("Cache", define(sequence("CacheEntry",
            "itemID", CharStringType.UTF8_STRING,
            "itemData", OCTETS,
            "itemExpiry", INTEGER))));

        // CMS signer information (RFC 5652, 5.3); the signed attributes are kept as their
        // encoding, over which the signature is computed.
        define(sequence("Attribute",
            "type", OID,
            "values", setOf("AttributeValues", ANY)));
        define(setOf("DigestAlgorithmIdentifiers", algorithmIdentifier));
        define(setOf("CertificateSet", ANY));
        // signedAttrs is an implicit [0] ANY. Its kept encoding therefore begins with the [0] tag,
        // not a SET tag; RFC 5652 computes the signature over the SET OF form, so that tag must be
        // replaced first. sid stays encoded, because it is either an IssuerAndSerialNumber or a
        // [0] key identifier.
        define(sequence("SignerInfo",
            "version", INTEGER,
            "sid", ANY,
            "digestAlgorithm", algorithmIdentifier,
            opt("signedAttrs"), implicit(0, ANY),
            "signatureAlgorithm", algorithmIdentifier,
            "signature", OCTETS,
            opt("unsignedAttrs"), implicit(1, setOf("UnsignedAttributes", ANY))));

        // CMS recipient information (RFC 5652, 6.2; RFC 3211; PKCS #5 for PBKDF2)
        define(sequence("KeyTransRecipientInfo",
            "version", INTEGER,
            "rid", ANY,
            "keyEncryptionAlgorithm", algorithmIdentifier,
            "encryptedKey", OCTETS));
        // Registered with the implicit [2] already applied, the tag the KEK alternative of
        // RecipientInfo carries, so that element's kept encoding can be decoded as it stands.
        define(implicit(2, sequence("KEKRecipientInfo",
            "version", INTEGER,
            "kekid", sequence("KEKIdentifier",
                "keyIdentifier", OCTETS,
                opt("date"), Asn1GeneralizedTime.TYPE,
                opt("other"), sequence("OtherKeyAttribute",
                    "keyAttrId", OID,
                    opt("keyAttr"), ANY)),
            "keyEncryptionAlgorithm", algorithmIdentifier,
            "encryptedKey", OCTETS)));
        // Registered with the implicit [3] tag of the password alternative. keyDerivationAlgorithm
        // is an implicit [0] AlgorithmIdentifier.
        define(implicit(3, sequence("PasswordRecipientInfo",
            "version", INTEGER,
            opt("keyDerivationAlgorithm"), implicit(0, algorithmIdentifier),
            "keyEncryptionAlgorithm", algorithmIdentifier,
            "encryptedKey", OCTETS)));
        // The salt is accepted only in its OCTET STRING form. An absent prf is left for the caller
        // to default, since no default value is recorded.
        define(sequence("PBKDF2-params",
            "salt", OCTETS,
            "iterationCount", INTEGER,
            opt("keyLength"), INTEGER,
            opt("prf"), algorithmIdentifier));

        // An absent aes-ICVlen means the default tag length, which the caller must supply.
        define(sequence("GCMParameters",
            "aes-nonce", OCTETS,
            opt("aes-ICVlen"), INTEGER));

        // Time-stamp tokens (RFC 3161, 2.4.2)
        define(sequence("TSTInfo",
            "version", INTEGER,
            "policy", OID,
            "messageImprint", sequence("MessageImprint",
                "hashAlgorithm", algorithmIdentifier,
                "hashedMessage", OCTETS),
            "serialNumber", INTEGER,
            "genTime", Asn1GeneralizedTime.TYPE,
            opt("accuracy"), sequence("Accuracy",
                opt("seconds"), INTEGER,
                opt("millis"), implicit(0, INTEGER),
                opt("micros"), implicit(1, INTEGER)),
            opt("ordering"), BOOLEAN,
            opt("nonce"), INTEGER,
            opt("tsa"), explicit(0, generalName),
            opt("extensions"), implicit(1, lookup("Extensions"))));

        // OCSP (RFC 6960); the signed response data are kept as their encoding for checking the
        // signature over them.
        Asn1Type extensions = lookup("Extensions");
        // An INTEGER whose tag is replaced by the universal ENUMERATED tag, so ENUMERATED values
        // are read and written with the INTEGER codec.
        Asn1Type enumerated = INTEGER.withImplicitTag(Asn1Codec.universalTag(Asn1Codec.TAG_ENUMERATED));
        Asn1Type certId = define(sequence("CertID",
            "hashAlgorithm", algorithmIdentifier,
            "issuerNameHash", OCTETS,
            "issuerKeyHash", OCTETS,
            "serialNumber", INTEGER));
        // The OCSP module uses explicit tagging, so the optional components here and below take
        // explicit context tags. This is unlike the implicit tags of CRMF.
        Asn1Type request = define(sequence("Request",
            "reqCert", certId,
            opt("singleRequestExtensions"), explicit(0, extensions)));
        define(sequence("TBSRequest",
            opt("version"), explicit(0, INTEGER),
            opt("requestorName"), explicit(1, generalName),
            "requestList", sequenceOf("RequestList", request),
            opt("requestExtensions"), explicit(2, extensions)));
        // tbsRequest is kept as its encoding, which is needed to check the optional signature. It
        // can be decoded further with TBSRequest.
        define(sequence("OCSPRequest",
            "tbsRequest", ANY,
            opt("optionalSignature"), explicit(0, sequence("Signature",
                "signatureAlgorithm", algorithmIdentifier,
                "signature", BITS,
                opt("certs"), explicit(0, sequenceOf("Certificates", ANY))))));
        // Not registered. response holds the DER of a response of type responseType, such as a
        // BasicOCSPResponse, which can be decoded further by that name.
        Asn1Type responseBytes = sequence("ResponseBytes",
            "responseType", OID,
            "response", OCTETS);
        define(sequence("OCSPResponse",
            "responseStatus", enumerated,
            opt("responseBytes"), explicit(0, responseBytes)));
        // tbsResponseData is kept encoded for the signature check, and it can be decoded further
        // as ResponseData.
        define(sequence("BasicOCSPResponse",
            "tbsResponseData", ANY,
            "signatureAlgorithm", algorithmIdentifier,
            "signature", BITS,
            opt("certs"), explicit(0, sequenceOf("Certificates", ANY))));
        Asn1Type revokedInfo = sequence("RevokedInfo",
            "revocationTime", Asn1GeneralizedTime.TYPE,
            opt("revocationReason"), explicit(0, enumerated));
        // These alternatives are marked IMPLICIT in the standard, even though the module is
        // explicitly tagged. good and unknown are implicit NULLs, and revoked replaces the
        // SEQUENCE tag of RevokedInfo with [1].
        Asn1Type certStatus = choice("CertStatus",
            "good", implicit(0, NULL),
            "revoked", implicit(1, revokedInfo),
            "unknown", implicit(2, NULL));
        Asn1Type singleResponse = define(sequence("SingleResponse",
            "certID", certId,
            "certStatus", certStatus,
            "thisUpdate", Asn1GeneralizedTime.TYPE,
            opt("nextUpdate"), explicit(0, Asn1GeneralizedTime.TYPE),
            opt("singleExtensions"), explicit(1, extensions)));
        // responderID is kept encoded, because it is a CHOICE of a tagged Name or a tagged key
        // hash.
        define(sequence("ResponseData",
            opt("version"), explicit(0, INTEGER),
            "responderID", ANY,
            "producedAt", Asn1GeneralizedTime.TYPE,
            "responses", sequenceOf("Responses", singleResponse),
            opt("responseExtensions"), explicit(1, extensions)));
    }

    /**
     * @param asn1TypeName the name of the type, such as {@code "Certificate"}
     * @return the type
     * @throws Asn1DecodeException if no type has that name
     */
    public Asn1Type lookup(String asn1TypeName)
    {
        // Missing names are reported by exception, not null. Call contains first to test a name
        // without catching.
        Asn1Type type = types.get(asn1TypeName);
        if (type == null) {
            throw new Asn1DecodeException("Unknown ASN.1 type name: " + asn1TypeName);
        }
        return type;
    }

    /**
     * Same as {@link #lookup(String)}.
     */
    public Asn1Type getType(String asn1TypeName)
    {
        return lookup(asn1TypeName);
    }

    /**
     * @return whether a type has the name
     */
    public boolean contains(String asn1TypeName)
    {
        return types.containsKey(asn1TypeName);
    }

    private Asn1Type define(Asn1Type type)
    {
        // The description is the key, so a type that is built and not passed through here can
        // never be found by name.
        types.put(type.getDescription(), type);
        return type;
    }

    /** Marks the component name that follows as OPTIONAL (or DEFAULT). */
    private static final class Optional
    {
        final String name;

        Optional(String name)
        {
            this.name = name;
        }
    }

    private static Optional opt(String name)
    {
        return new Optional(name);
    }

    /**
     * A SEQUENCE from pairs of a component name (a String, or {@link #opt(String)}) and its
     * type.
     */
    private static Asn1Type sequence(String description, Object... parts)
    {
        // Parts come in pairs of name and type. For example, sequence("DSASignature", "r",
        // INTEGER, "s", INTEGER) has 4 parts and gives n = 2. A trailing unpaired part is ignored
        // by the integer division, and a pair in the wrong order fails with a ClassCastException.
        int n = parts.length / 2;
        String[] names = new String[n];
        Asn1Type[] componentTypes = new Asn1Type[n];
        boolean[] optional = new boolean[n];
        for (int i = 0; i < n; i++) {
            Object part = parts[2 * i];
            // Each flag lines up by index with the component name and type, which SequenceType
            // receives as three parallel arrays.
            optional[i] = part instanceof Optional;
            names[i] = optional[i] ? ((Optional) part).name : (String) part;
            componentTypes[i] = (Asn1Type) parts[2 * i + 1];
        }
        return new SequenceType(-1, Asn1Codec.TAG_SEQUENCE, Asn1Codec.TAG_SEQUENCE, description, names,
                                componentTypes, optional);
    }

    private static Asn1Type sequenceOf(String description, Asn1Type elementType)
    {
        return new SequenceOfType(-1, Asn1Codec.TAG_SEQUENCE, Asn1Codec.TAG_SEQUENCE, description, elementType);
    }

    private static Asn1Type setOf(String description, Asn1Type elementType)
    {
        // This is the SEQUENCE OF type with the SET tag, so SET OF elements are handled by the
        // same code as SEQUENCE OF.
        return new SequenceOfType(-1, Asn1Codec.TAG_SET, Asn1Codec.TAG_SET, description, elementType);
    }

    /** A CHOICE from pairs of an alternative name and its type. */
    private static Asn1Type choice(String description, Object... parts)
    {
        // Alternatives are plain names: a CHOICE component has no OPTIONAL marker, so every
        // even-index part must be a String.
        int n = parts.length / 2;
        String[] names = new String[n];
        Asn1Type[] alternatives = new Asn1Type[n];
        for (int i = 0; i < n; i++) {
            names[i] = (String) parts[2 * i];
            alternatives[i] = (Asn1Type) parts[2 * i + 1];
        }
        return new ChoiceType(-1, description, names, alternatives);
    }

    private static Asn1Type implicit(int tagNumber, Asn1Type type)
    {
        // The tag number becomes a context-specific tag that replaces the type's own tag. For
        // example, implicit(1, INTEGER) is read and written with [1] in place of INTEGER.
        return type.withImplicitTag(Asn1Codec.contextTag(tagNumber));
    }

    private static Asn1Type explicit(int tagNumber, Asn1Type type)
    {
        // The type keeps its own tag and is wrapped in a context-specific one. This is required
        // for CHOICE and ANY components, whose inner tag identifies what follows.
        return type.withExplicitTag(Asn1Codec.contextTag(tagNumber));
    }
}
