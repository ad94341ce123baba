/*
 * Converts CRMF certificate-request structures between parsed ASN.1 values and the jsafe spec
 * objects: controls, registration info, certificate templates, encrypted values and archive
 * options. Decoding reads components by position. Controls are dispatched through a static table
 * keyed by control OID, and entries with no decoder are kept as CER-encoded bytes. Encoding builds
 * positional object arrays for Asn1Codec, wraps each control as an AttributeTypeAndValue, and
 * appends the stored unknown entries last. The RegInfo methods call the template and controls
 * methods for an embedded CertRequest; the only shared state is the constants and decoder table
 * built at class load.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ArchiveEncryptedKey;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ArchiveEncryptedKeyLegacy;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ArchiveFromParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ArchiveGeneratedPrivKey;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ArchiveOptions;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CertTemplateSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ControlsSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.EncryptedValue;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.RegInfoSpec;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

/**
 * Stateless helper: every method is static, and the decoder table below is filled once during
 * class initialization and only read afterwards.
 */
public class CertRequestCodec {

    /**
     * encodeTime encodes dates strictly before this instant as UTCTime and all later ones as
     * GeneralizedTime.
     */
    private static final Date UTC_TIME_CUTOFF = new Date(2524608000000L);

    /**
     * One name?value% record. Group 1 is the name: its first character must not be a digit, and
     * after that it allows any character except '?' and '%' or the escapes %3f and %25. Group 3 is
     * the value under the same rules minus the first-character limit. Only lowercase %3f is
     * accepted, so "%3F" stops the match.
     */
    private static final Pattern UTF8_PAIR_PATTERN = Pattern.compile("([^0-9]([^?%]|%3f|%25)*)\\?(([^?%]|%3f|%25)*)%");

    /**
     * Indexed by the decoded publication-method integer, so the order must match the wire values 0
     * to 3; encodeControls writes the enum's id() instead of an index.
     */
    private static final ControlsSpec.PubMethod[] PUBLICATION_METHODS = {ControlsSpec.PubMethod.DONT_CARE,
        ControlsSpec.PubMethod.X500, ControlsSpec.PubMethod.WEB, ControlsSpec.PubMethod.LDAP};

    /**
     * Built in a static initializer, so the anonymous decoders exist before any decodeControls
     * call.
     */
    private static final Map<AlgorithmId, ControlDecoder> CONTROL_DECODERS = buildControlDecoders();

    /**
     * Undoes escapeUtf8Pair. Example: "a%3fb" becomes "a?b" and "50%25" becomes "50%".
     */
    private static String unescapeUtf8Pair(String pair) {
        return pair.replaceAll("%3f", "?").replaceAll("%25", "%");
    }

    /**
     * Splits a joined UTF8 pairs string into an insertion-ordered map, for example "a%3fb?50%25%"
     * gives {"a?b" -> "50%"}. A repeated name overwrites the earlier value but keeps its first
     * position. Any leftover text that is not a complete record causes an exception.
     */
    public static Map<String, String> parseUtf8Pairs(String pairEncoding) throws CertRequestException {
        Map<String, String> nvpairs = new LinkedHashMap<String, String>();

        Matcher m = UTF8_PAIR_PATTERN.matcher(pairEncoding);
        // Starting at -1 means an input with no match, including the empty string, never equals
        // the length and is rejected.
        int ind = -1;
        // lookingAt anchors each match at the region start, so records must follow each other with
        // no gap. Every match consumes at least "x?%", so the loop always advances.
        while (m.lookingAt()) {
            nvpairs.put(unescapeUtf8Pair(m.group(1)), unescapeUtf8Pair(m.group(3)));
            ind = m.end();
            // Moving the region past the last match lets the next lookingAt read the following
            // record.
            m.region(ind, pairEncoding.length());
        }
        // If not all of the string was consumed, something malformed followed the last good
        // record, or nothing matched at all.
        if (ind != pairEncoding.length()) {
            throw new CertRequestException("RegInfo utf8pairs attribute contained invalidly formatted data.");
        }

        return nvpairs;
    }

    /**
     * Fills the map from control-type OID to decoder. Each decoder parses the control's ANY value
     * and stores the result in the ControlsSpec, turning Asn1DecodeException into
     * CertRequestException.
     */
    private static Map<AlgorithmId, ControlDecoder> buildControlDecoders() {

        Map<AlgorithmId, ControlDecoder> decoders = new HashMap<AlgorithmId, ControlDecoder>();
        // The registration token and authenticator are both plain UTF8String values.
        decoders.put(ControlType.REGISTRATION_TOKEN.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    Asn1Value val = Asn1Codec.decode(Asn1Utf8String.TYPE, encVal.getBytes());
                    controlsSpec.setRegistrationToken(val.toString());
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF Registration Token Control");
                }
            }
        });
        decoders.put(ControlType.AUTHENTICATOR.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    Asn1Value val = Asn1Codec.decode(Asn1Utf8String.TYPE, encVal.getBytes());
                    controlsSpec.setAuthenticator(val.toString());
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF Authenticator Control");
                }
            }
        });
        // Action 0 means do not publish, so any pubInfos are ignored and the spec gets no list.
        // Action 1 means publish, with a list that stays null when the optional pubInfos sequence
        // is absent. Any other action is rejected.
        decoders.put(ControlType.PUBLICATION_INFO.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    Asn1Value pubInfo = Asn1Codec.decode("PKIPublicationInfo", encVal.getBytes());

                    AsnInteger aAction = (AsnInteger) pubInfo.getComponent(0);
                    if (aAction.toInt() == 0) {
                        controlsSpec.setPublicationInformation(false, null);
                    } else if (aAction.toInt() == 1) {
                        List<ControlsSpec.SinglePubInfo> singlePubInfos = null;

                        Asn1Value aInfos = pubInfo.getComponent(1);
                        if (aInfos != null) {
                            singlePubInfos = new ArrayList<ControlsSpec.SinglePubInfo>();
                            for (int i = 0; i < aInfos.size(); i++) {
                                Asn1Value aInfo = aInfos.getComponent(i);
                                AsnInteger aMethod = (AsnInteger) aInfo.getComponent(0);
                                Asn1Value aPubLocation = aInfo.getComponent(1);

                                // The method integer is range-checked before it is used as an
                                // index into PUBLICATION_METHODS.
                                int methodIndex = aMethod.toInt();
                                if ((methodIndex < 0) || (methodIndex >= ControlsSpec.PubMethod.values().length)) {
                                    throw new CertRequestException(
                                            "Invalid CRMF Publication Information Control encoding.");
                                }

                                // The location is optional. When present it is re-encoded with CER
                                // so GeneralName can be built from bytes.
                                if (aPubLocation == null) {
                                    singlePubInfos.add(new ControlsSpec.SinglePubInfo(PUBLICATION_METHODS[methodIndex]));
                                } else {
                                    singlePubInfos.add(new ControlsSpec.SinglePubInfo(PUBLICATION_METHODS[methodIndex],
                                            new GeneralName(Asn1Codec.encodeCer(aPubLocation))));
                                }
                            }
                        }
                        controlsSpec.setPublicationInformation(true, singlePubInfos);
                    } else {
                        throw new CertRequestException("Invalid CRMF Publication Information Control encoding.");
                    }
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF Publication Information Control");
                }
            }
        });
        // Decodes the PKIArchiveOptions CHOICE. The buffer is kept because the EnvelopedData
        // branch re-reads the raw bytes instead of using the parsed value.
        decoders.put(ControlType.ARCHIVE_OPTIONS.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    ByteBuffer bb = encVal.asByteBuffer();

                    Asn1Value val = Asn1Codec.decode("PKIArchiveOptions", bb);
                    // The effective tag number picks the CHOICE arm: 0 is an encrypted private
                    // key, 1 is key generation parameters, and anything else is handled as the
                    // boolean arm.
                    int choice = Asn1Codec.getTagNumber(val.getType().getEffectiveTag());

                    if (choice == 0) {
                        // EncryptedKey ::= CHOICE {
                        // encryptedValue EncryptedValue,
                        // envelopedData [0] EnvelopedData }
                        int expTag = Asn1Codec.getTagNumber(val.getType().getImplicitTag());

                        // Handle special case of explicitly tagged EnvelopedData
                        if (expTag == 0) {
                            // Skip PKIArchiveOptions wrapper and wrap the EnvelopedData inside the EncryptedKey
                            bb.rewind();
                            Asn1Codec.skipElement(bb); // Skip the context header.
                            // The buffer is sized to everything after the outer header, which
                            // holds the inner [0] header plus contents. A SEQUENCE header carrying
                            // the same length fits in that space.
                            ByteBuffer asnBuffer = ByteBuffer.allocate(bb.remaining());
                            // Drops the inner [0] header so that only the EnvelopedData contents
                            // remain in bb.
                            Asn1Codec.skipElement(bb);
                            // Writes a constructed universal tag 16 (SEQUENCE) header, so the
                            // stored bytes are a standalone EnvelopedData rather than a
                            // context-tagged one.
                            Asn1Codec.writeHeader(true, 16, bb.remaining(), asnBuffer);
                            asnBuffer.put(bb);
                            // Rewinds so the copy starts at the new header; the array length is
                            // the buffer's full capacity.
                            asnBuffer.rewind();
                            byte[] enkd = new byte[asnBuffer.remaining()];
                            asnBuffer.get(enkd);
                            controlsSpec.setArchiveOptions(new ArchiveEncryptedKey(enkd));
                        } else {
                            // The other arm of EncryptedKey is the legacy EncryptedValue
                            // structure.
                            EncryptedValue encryptedValue = decodeEncryptedValue(val);
                            controlsSpec.setArchiveOptions(new ArchiveEncryptedKeyLegacy(encryptedValue));
                        }
                    } else if (choice == 1) {
                        // Arm 1 keeps the raw key generation parameter bytes as they are.
                        controlsSpec.setArchiveOptions(new ArchiveFromParameters(((Asn1ByteArray) val).getBytes()));
                    } else {
                        // Arm 2 is a boolean that says whether the server-generated private key
                        // should be archived.
                        controlsSpec.setArchiveOptions(new ArchiveGeneratedPrivKey(((Asn1Boolean) val).getValue()));
                    }
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF Archive Control.");
                }
            }
        });
        decoders.put(ControlType.OLD_CERT_ID.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    Asn1Value certId = Asn1Codec.decode("CertId", encVal.asByteBuffer());
                    // Component 0 is the issuer GeneralName, re-encoded with CER; component 1 is
                    // the serial number.
                    controlsSpec.setOldCertID(new GeneralName(Asn1Codec.encodeCer(certId.getComponent(0))),
                            ((AsnInteger) certId.getComponent(1)).toBigInteger());
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF OldCert ID Control");
                }
            }
        });
        decoders.put(ControlType.PROTOCOL_ENCRYPTION_KEY.getAlgorithmId(), new ControlDecoder() {
            @Override
            public void apply(AnyValue encVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException {
                try {
                    Asn1Value spki = Asn1Codec.decode("SubjectPublicKeyInfo", encVal.asByteBuffer());

                    // SubjectKeyDecoder turns the SubjectPublicKeyInfo into a PublicKey. Failures
                    // in the ASN.1 decoding and in key construction give separate messages.
                    controlsSpec.setProtocolEncryptionKey(new SubjectKeyDecoder(spki, ctx, KeyAlgorithms.DEFAULT).decode());
                } catch (Asn1DecodeException e) {
                    throw new CertRequestException("Could not decode CRMF Protocol Encryption Key Control");
                } catch (GeneralSecurityException e) {
                    throw new CertRequestException("Could not construct Protocol Encryption Key Control", e);
                }
            }
        });

        return decoders;
    }

    /**
     * Reads only issuer, validity, subject, public key and extensions, found by their component
     * index (which equals their context tag number). Version, serialNumber and signingAlg are
     * never read, so they are lost in a round trip.
     */
    public static CertTemplateSpec decodeCertTemplate(Asn1Value aCertTemplate, FipsContext ctx) throws CertRequestException {
        // CertTemplate ::= SEQUENCE {
        // version [0] Version OPTIONAL,
        // serialNumber [1] INTEGER OPTIONAL,
        // signingAlg [2] AlgorithmIdentifier OPTIONAL,
        // issuer [3] Name OPTIONAL,
        // validity [4] OptionalValidity OPTIONAL,
        // subject [5] Name OPTIONAL,
        // publicKey [6] SubjectPublicKeyInfo OPTIONAL,
        // issuerUID [7] UniqueIdentifier OPTIONAL,
        // subjectUID [8] UniqueIdentifier OPTIONAL,
        // extensions [9] Extensions OPTIONAL }
        CertTemplateSpec certTemplateSpec = new CertTemplateSpec();

        Asn1Value aIssuer = aCertTemplate.getComponent(3);
        if (aIssuer != null) {
            // The name is parsed as an RDNSequence and re-encoded with BER, so X500Principal gets
            // the plain Name bytes rather than the tagged template field.
            Asn1Value rdnSeq = Asn1Codec.decode("RDNSequence", ((Asn1Name) aIssuer).getBytes());
            X500Principal issuer = new X500Principal(Asn1Codec.encodeBer(rdnSeq));
            certTemplateSpec.setIssuer(issuer);
        }

        Asn1Value aValidity = aCertTemplate.getComponent(4);
        if (aValidity != null) {
            Asn1Time aNotBefore = (Asn1Time) aValidity.getComponent(0);
            Asn1Time aNotAfter = (Asn1Time) aValidity.getComponent(1);
            // Either validity bound may be absent; an absent bound is passed on as null.
            certTemplateSpec.setValidity(aNotBefore == null ? null : aNotBefore.getDate(), aNotAfter == null ? null
                    : aNotAfter.getDate());
        }

        Asn1Value aSubject = aCertTemplate.getComponent(5);
        if (aSubject != null) {
            Asn1Value rdnSeq = Asn1Codec.decode("RDNSequence", ((Asn1Name) aSubject).getBytes());
            X500Principal subject = new X500Principal(Asn1Codec.encodeBer(rdnSeq));
            certTemplateSpec.setSubject(subject, false);
        }

        Asn1Value aPublicKey = aCertTemplate.getComponent(6);
        if (aPublicKey != null) {
            Asn1Type spkiType = Asn1Registry.INSTANCE.lookup("SubjectPublicKeyInfo");
            // The key is held as an ANY value, so it is parsed as SubjectPublicKeyInfo under an
            // implicit [6] tag.
            Asn1Value spki = Asn1Codec.decode(spkiType.withImplicitTag(Asn1Codec.contextTag(6)),
                    ((AnyValue) aPublicKey).asByteBuffer());
            // Restores the universal SEQUENCE tag so that SubjectKeyDecoder sees an ordinary
            // SubjectPublicKeyInfo.
            spki = spki.retag(spkiType.getUniversalTag());

            try {
                certTemplateSpec.setPublicKey(new SubjectKeyDecoder(spki, ctx, KeyAlgorithms.DEFAULT).decode());
            } catch (GeneralSecurityException e) {
                throw new CertRequestException("Request contains unrecognized public key.", e);
            }
        }

        // issuerUID and subjectUID are not decoded.
        Asn1Value aExtensions = aCertTemplate.getComponent(9);
        if (aExtensions != null) {
            // Extension parsing is left to ExtensionCodec.
            certTemplateSpec.setExtensions(ExtensionCodec.decodeExtensions(aExtensions));
        }

        return certTemplateSpec;
    }

    /**
     * Walks each AttributeTypeAndValue entry in order. UTF8 pairs and an embedded CertRequest are
     * decoded into the spec, and every other entry is kept whole as CER bytes. Decoding errors
     * inside the CertRequest propagate from decodeCertTemplate and decodeControls.
     */
    public static RegInfoSpec decodeRegInfo(Asn1Value aRegInfo, FipsContext ctx) throws CertRequestException {
        RegInfoSpec regInfoSpec = new RegInfoSpec();
        for (int i = 0; i < aRegInfo.size(); i++) {
            Asn1Value ctrl = aRegInfo.getComponent(i);

            Asn1Value aCtrlType = ctrl.getComponent(0);
            AnyValue aCtrlValue = (AnyValue) ctrl.getComponent(1);
            if (aCtrlType.equals(ControlType.REG_INFO_UTF8_PAIRS.getAlgorithmId())) {
                Asn1Value aPairs = Asn1Codec.decode(Asn1Utf8String.TYPE, aCtrlValue.asByteBuffer());
                regInfoSpec.setNameValuePairs(parseUtf8Pairs(aPairs.toString()));
            } else if (aCtrlType.equals(ControlType.CERT_REQUEST.getAlgorithmId())) {
                // CertReq decoding
                Asn1Value aCertReq = Asn1Codec.decode("CertRequest", aCtrlValue.copyBytes(), 0);

                // The CertRequest sequence is certReqId, certTemplate, then optional controls.
                BigInteger certRequestId = ((AsnInteger) aCertReq.getComponent(0)).toBigInteger();

                // CertTemplate decoding
                Asn1Value aCertTemplate = aCertReq.getComponent(1);
                CertTemplateSpec certReqSpec = decodeCertTemplate(aCertTemplate, ctx);

                // Controls decoding.
                Asn1Value aControls = aCertReq.getComponent(2);
                // Stays null when the request has no controls, so the spec can tell "no controls"
                // apart from an empty sequence.
                ControlsSpec certReqControls = null;
                if (aControls != null) {
                    certReqControls = decodeControls(aControls, ctx);
                }
                regInfoSpec.setCertRequest(certRequestId, certReqSpec, certReqControls);
            } else {
                // The whole entry, type and value, is stored, so encodeRegInfo can parse it back
                // as an AttributeTypeAndValue.
                regInfoSpec.addOtherRegInfo(Asn1Codec.encodeCer(ctrl));
            }
        }
        return regInfoSpec;
    }

    /**
     * Applies each control in sequence order to one ControlsSpec. An empty sequence returns an
     * empty spec.
     */
    public static ControlsSpec decodeControls(Asn1Value aControls, FipsContext ctx) throws CertRequestException {
        ControlsSpec controlsSpec = new ControlsSpec();
        for (int i = 0; i < aControls.size(); i++) {
            Asn1Value cv = aControls.getComponent(i);

            Asn1Value aCtrlType = cv.getComponent(0);

            AnyValue encVal;
            ControlDecoder cd = CONTROL_DECODERS.get(aCtrlType);
            // A type with no registered decoder is kept as CER bytes of the whole control, which
            // encodeControls later appends after the known controls.
            if (cd == null) {
                // Unknown control.
                controlsSpec.addControl(Asn1Codec.encodeCer(cv));
            } else {
                // The value is read only for known types, because only their decoders need it.
                encVal = (AnyValue) cv.getComponent(1);
                cd.apply(encVal, controlsSpec, ctx);
            }
        }
        return controlsSpec;
    }

    /**
     * Maps EncryptedValue components by position (0 to 5) onto the spec; each optional component
     * is copied only when present.
     */
    public static EncryptedValue decodeEncryptedValue(Asn1Value aValue) {
        EncryptedValue encryptedValue = new EncryptedValue();
        Asn1Value intendedAlg = aValue.getComponent(0);
        Asn1Value symmAlg = aValue.getComponent(1);
        Asn1Value encryptedSymmKey = aValue.getComponent(2);
        Asn1Value keyAlg = aValue.getComponent(3);
        Asn1Value valueHint = aValue.getComponent(4);
        Asn1Value encryptedValueVal = aValue.getComponent(5);
        // encValue is the one mandatory component, so it is read without a null check.
        encryptedValue.setEncryptedValue(((Asn1Octets) encryptedValueVal).getBytes());
        // { AlgorithmIdentifier OPTIONAL,
        // symmAlg [1] SymmetricAlgID OPTIONAL,
        // encryptedSymmKey [2] BIT STRING OPTIONAL,
        // keyAlg [3] AlgorithmIdentifier OPTIONAL,
        // valueHint [4] OCTET STRING OPTIONAL,
        // encValue BIT STRING }
        if (intendedAlg != null) {
            // Each AlgorithmIdentifier is split into its OID and optional parameters; absent
            // parameters become null instead of an empty array.
            AlgorithmId intendedAlgId = (AlgorithmId) intendedAlg.getComponent(0);
            AnyValue intendedAlgParams = (AnyValue) intendedAlg.getComponent(1);
            encryptedValue.setIntendedAlg(new ObjectID(intendedAlgId.getOid()), intendedAlgParams == null ? null
                    : intendedAlgParams.copyBytes());
        }
        if (symmAlg != null) {
            AlgorithmId symmAlgId = (AlgorithmId) symmAlg.getComponent(0);
            AnyValue symmAlgParams = (AnyValue) symmAlg.getComponent(1);
            encryptedValue.setSymmetricAlg(new ObjectID(symmAlgId.getOid()), symmAlgParams == null ? null
                    : symmAlgParams.copyBytes());
        }
        if (encryptedSymmKey != null) {
            encryptedValue.setEncryptedSymmetricKey(((Asn1Octets) encryptedSymmKey).getBytes());
        }
        if (keyAlg != null) {
            AlgorithmId keyAlgId = (AlgorithmId) keyAlg.getComponent(0);
            AnyValue keyAlgParams = (AnyValue) keyAlg.getComponent(1);
            encryptedValue.setKeyAlg(new ObjectID(keyAlgId.getOid()), keyAlgParams == null ? null : keyAlgParams
                    .copyBytes());
        }
        if (valueHint != null) {
            // valueHint is an OCTET STRING and is read as an Asn1ByteArray.
            encryptedValue.setValueHint(((Asn1ByteArray) valueHint).getBytes());
        }
        return encryptedValue;
    }

    /**
     * Writes controls in a fixed order: registration token, authenticator, publication info,
     * archive options, old cert ID, protocol encryption key, then stored unknown controls. Output
     * order therefore does not depend on the order they were decoded in.
     */
    public static Asn1Value encodeControls(ControlsSpec controlsSpec) throws CertRequestException {
        List<Asn1Value> ctrls = new ArrayList<Asn1Value>();

        // Registration token
        if (controlsSpec.getRegistrationToken() != null) {
            Asn1Value val = Asn1Codec.encode(Asn1Utf8String.TYPE, controlsSpec.getRegistrationToken());
            ctrls.add(wrapControl(ControlType.REGISTRATION_TOKEN, val));
        }
        // Authenticator
        if (controlsSpec.getAuthenticator() != null) {
            Asn1Value val = Asn1Codec.encode(Asn1Utf8String.TYPE, controlsSpec.getAuthenticator());
            ctrls.add(wrapControl(ControlType.AUTHENTICATOR, val));
        }
        // Publication Info
        if (controlsSpec.isPublicationInformationSpecified()) {
            List<ControlsSpec.SinglePubInfo> pubInfos = controlsSpec.getPublicationInfos();

            // Stays null when the spec has no list, which leaves the optional pubInfos out of the
            // encoding.
            Object[] infos0 = null;
            if (pubInfos != null) {
                infos0 = new Object[pubInfos.size()];
                for (int i = 0; i < pubInfos.size(); i++) {
                    ControlsSpec.SinglePubInfo pubInfo = pubInfos.get(i);
                    GeneralName location = pubInfo.getPubLocation();
                    Asn1Value aLocation = location == null ? null : Asn1Codec.decode("GeneralName",
                            location.getEncoded(), 0);
                    // Each entry is {method id, location or null}, matching the SinglePubInfo
                    // field order.
                    infos0[i] = new Object[] {pubInfo.getPubMethod().id(), aLocation};
                }
            }

            // A true action is written as 1 (publish) and false as 0, the same values the decoder
            // checks.
            Asn1Value val = Asn1Codec.encode("PKIPublicationInfo", new Object[] {
                controlsSpec.getPublicationInformationAction() ? 1 : 0, infos0});
            ctrls.add(wrapControl(ControlType.PUBLICATION_INFO, val));
        }
        // Archive Options
        ArchiveOptions ao = controlsSpec.getArchiveOptions();
        if (ao != null) {
            Asn1Value val = encodeArchiveOptions(ao);
            ctrls.add(wrapControl(ControlType.ARCHIVE_OPTIONS, val));
        }
        // Old Certificate ID
        if (controlsSpec.getOldCertIDSerialNumber() != null) {
            // Only the serial number gates this control, so the issuer must also be set whenever a
            // serial number is.
            Asn1Value oldCertIssuer = Asn1Codec.decode("GeneralName", controlsSpec.getOldCertIDIssuer().getEncoded(), 0);

            Asn1Value val = Asn1Codec.encode("CertId", new Object[] {oldCertIssuer,
                controlsSpec.getOldCertIDSerialNumber()});
            ctrls.add(wrapControl(ControlType.OLD_CERT_ID, val));
        }
        // Protocol Encryption Key.
        PublicKey pek = controlsSpec.getProtocolEncryptionKey();
        if (pek != null) {
            // PublicKey.getEncoded gives an X.509 SubjectPublicKeyInfo, which is parsed back into
            // a structure so it can be embedded.
            Asn1Value val = Asn1Codec.decode("SubjectPublicKeyInfo", pek.getEncoded(), 0);
            ctrls.add(wrapControl(ControlType.PROTOCOL_ENCRYPTION_KEY, val));
        }

        // Add other controls.
        List<byte[]> otherControls = controlsSpec.getOtherControls();
        if (otherControls != null) {
            for (byte[] extraAttribute : otherControls) {
                // Each stored control holds a complete type-and-value encoding, as decodeControls
                // saved it, so it is parsed again before being appended.
                ctrls.add(Asn1Codec.decode("AttributeTypeAndValue", extraAttribute, 0));
            }
        }
        return Asn1Codec.encode("Controls", ctrls);
    }

    /**
     * Builds the six EncryptedValue slots by position. The three AlgorithmIdentifiers are retagged
     * [0], [1] and [3]; the byte arrays go in their slots directly, and null stands for an absent
     * field.
     */
    public static Asn1Value encodeEncryptedValue(EncryptedValue encryptedValue) {
        return Asn1Codec.encode(
                "EncryptedValue",
                new Object[] {
                      encryptedValue.getIntendedAlgObjectID() == null ? null
                              : encodeAlgorithmIdentifier(encryptedValue.getIntendedAlgObjectID().toString(),
                                      encryptedValue.getIntendedAlgParams()).retag(Asn1Codec.contextTag(0)),
                      encryptedValue.getSymmetricAlgObjectID() == null ? null
                              : encodeAlgorithmIdentifier(encryptedValue.getSymmetricAlgObjectID().toString(),
                                      encryptedValue.getSymmetricAlgParams()).retag(Asn1Codec.contextTag(1)),
                      encryptedValue.getEncryptedSymmKey(),
                      encryptedValue.getKeyAlgObjectID() == null ? null
                              : encodeAlgorithmIdentifier(encryptedValue.getKeyAlgObjectID().toString(),
                                      encryptedValue.getKeyAlgParams()).retag(Asn1Codec.contextTag(3)),
                      encryptedValue.getValueHint(), encryptedValue.getEncryptedValue()});
    }

    /**
     * Writes UTF8 pairs first, then the CertRequest, then stored other entries. A CertRequest is
     * written only when its ID is set, and then its template must also be set, because
     * encodeCertTemplate reads it without a null check.
     */
    public static Asn1Value encodeRegInfo(RegInfoSpec regInfo) throws CertRequestException {
        List<Asn1Value> ctrls = new ArrayList<Asn1Value>();

        // UTF8 Pairs.
        Map<String, String> nvp = regInfo.getNameValuePairs();
        if (nvp != null) {
            // An empty map joins to an empty string; parseUtf8Pairs rejects that when it is read
            // back.
            String s = joinUtf8Pairs(nvp);
            Asn1Value val = Asn1Codec.encode(Asn1Utf8String.TYPE, s);
            ctrls.add(wrapControl(ControlType.REG_INFO_UTF8_PAIRS, val));
        }

        // CertReq
        if (regInfo.getCertRequestID() != null) {
            ControlsSpec certReqControls = regInfo.getCertRequestControls();

            // The positional array matches CertRequest: certReqId, certTemplate, and controls,
            // left null when absent.
            Asn1Value val = Asn1Codec.encode("CertRequest", new Object[] {regInfo.getCertRequestID(),
                encodeCertTemplate(regInfo.getCertRequestTemplate()),
                certReqControls == null ? null : encodeControls(certReqControls)});
            ctrls.add(wrapControl(ControlType.CERT_REQUEST, val));
        }

        // Add other registration info entries.
        List<byte[]> otherRegInfos = regInfo.getOtherRegInfos();
        if (otherRegInfos != null) {
            for (byte[] regInfoAttribute : otherRegInfos) {
                // Other entries are re-parsed from the whole-entry bytes kept by decodeRegInfo.
                ctrls.add(Asn1Codec.decode("AttributeTypeAndValue", regInfoAttribute, 0));
            }
        }

        return Asn1Codec.encode("Controls", ctrls);
    }

    /**
     * Fills the ten CertTemplate slots by position, matching context tags 0 to 9. Only issuer,
     * validity, subject, publicKey and extensions can be non-null; the other slots are always
     * null.
     */
    public static Asn1Value encodeCertTemplate(CertTemplateSpec certTemplate) {
        Asn1Value issuer = null;
        Asn1Value subject = null;
        Asn1Value publicKey = null;
        Asn1Value extensions = null;
        Asn1Value validity = null;

        // Names go through tag, which wraps the RDNSequence in an outer [3] or [5]. The public
        // key, extensions and validity go through retag, which replaces their own tag with the
        // context tag.
        if (certTemplate.getIssuer() != null) {
            // Force the value to have a context-specific 3 tag regardless of what the actual X.500 structure may have.
            issuer = Asn1Codec.decode("RDNSequence", certTemplate.getIssuer().getEncoded(), 0).tag(
                    Asn1Codec.contextTag(3));
        }
        if (certTemplate.getSubject() != null) {
            // Force the value to have a context-specific 5 tag regardless of what the actual X.500 structure may have.
            subject = Asn1Codec.decode("RDNSequence", certTemplate.getSubject().getEncoded(), 0).tag(
                    Asn1Codec.contextTag(5));
        }
        if (certTemplate.getPublicKey() != null) {
            // Force the value to have a context-specific 6 tag.
            publicKey = Asn1Codec.decode("SubjectPublicKeyInfo", certTemplate.getPublicKey().getEncoded(), 0).retag(
                    Asn1Codec.contextTag(6));
        }
        if (certTemplate.getExtensionSpec() != null) {
            // Force the value to have a context-specific 9 tag.
            extensions = ExtensionCodec.encodeExtensions(certTemplate.getExtensionSpec()).retag(Asn1Codec.contextTag(9));
        }
        Date notBefore = certTemplate.getNotBefore();
        Date notAfter = certTemplate.getNotAfter();
        // Validity is written when at least one bound exists; a missing bound stays null inside
        // OptionalValidity.
        if (notBefore != null || notAfter != null) {
            // Force the value to have a context-specific 4 tag.
            validity = Asn1Codec.encode(
                    "OptionalValidity",
                    new Object[] {notBefore == null ? null : encodeTime(notBefore), notAfter == null ? null
                            : encodeTime(notAfter)}).retag(Asn1Codec.contextTag(4));
        }
        return Asn1Codec.encode(
                "CertTemplate",
                new Object[] {
                // version [0] Version OPTIONAL,
                        null,
                        // serialNumber [1] INTEGER OPTIONAL,
                        null,
                        // signingAlg [2] AlgorithmIdentifier OPTIONAL,
                        null, issuer, validity, subject, publicKey,
                        // issuerUID [7] UniqueIdentifier OPTIONAL,
                        null,
                        // subjectUID [8] UniqueIdentifier OPTIONAL,
                        null, extensions});
    }

    /**
     * Pairs the control type's OID with its already-encoded value to form one Controls entry.
     */
    private static Asn1Value wrapControl(ControlType ctrlType, Asn1Value ctrlVal) {
        // Controls ::= SEQUENCE of AttributeTypeAndValue
        //
        // AttributeTypeAndValue ::= SEQUENCE {
        // type OID,
        // value ANY DEFINED BY type }
        return Asn1Codec.encode("AttributeTypeAndValue", new Object[] {ctrlType.getAlgorithmId(), ctrlVal});
    }

    /**
     * Encodes the four known ArchiveOptions subclasses into the matching CHOICE arm. Any other
     * subclass is rejected.
     */
    private static Asn1Value encodeArchiveOptions(ArchiveOptions options) throws CertRequestException {
        if (options instanceof ArchiveEncryptedKey) {

            // The EnvelopedData gets an implicit [0] and then an outer [0] for the CHOICE arm. The
            // decoder's expTag == 0 branch undoes this pair of tags.
            return Asn1Codec.encode(
                    "PKIArchiveOptions",
                    Asn1Codec.decode("EnvelopedData", ((ArchiveEncryptedKey) options).getEncodedEnvelopedKey(), 0)
                            .retag(Asn1Codec.contextTag(0)).tag(Asn1Codec.contextTag(0)));
        } else if (options instanceof ArchiveEncryptedKeyLegacy) {

            return Asn1Codec.encode(
                    "PKIArchiveOptions",
                    encodeEncryptedValue(((ArchiveEncryptedKeyLegacy) options).getEncryptedValue()).tag(
                            Asn1Codec.contextTag(0)));
        } else if (options instanceof ArchiveFromParameters) {
            byte[] params = ((ArchiveFromParameters) options).getKeyGenParameters();
            // Arm [1]: key generation parameters as raw bytes.
            return Asn1Codec.encode("PKIArchiveOptions", new Asn1ByteArray(params).retag(Asn1Codec.contextTag(1)));
        } else if (options instanceof ArchiveGeneratedPrivKey) {
            boolean archive = ((ArchiveGeneratedPrivKey) options).isArchiveEnabled();
            // Arm [2]: a boolean that says whether to archive the generated key; the decoder reads
            // any arm other than 0 or 1 this way.
            return Asn1Codec.encode("PKIArchiveOptions", new Asn1Boolean(archive).retag(Asn1Codec.contextTag(2)));
        }

        throw new CertRequestException("Invalid ArchiveOptions object.");
    }

    /**
     * Parameter bytes are parsed as algorithm parameters so they can be embedded; null parameters
     * leave the optional field absent.
     */
    private static Asn1Value encodeAlgorithmIdentifier(String oid, byte[] parameters) {
        // AlgorithmIdentifier ::= SEQUENCE {
        // algorithm OBJECT IDENTIFIER,
        // parameters ANY DEFINED BY algorithm OPTIONAL }
        return Asn1Codec.encode("AlgorithmIdentifier", new Object[] {oid,
            parameters == null ? null : Asn1Codec.decode(Asn1Class.ALGORITHM_PARAMETERS, parameters, 0)});
    }

    /**
     * Writes each entry as escaped name, '?', escaped value, '%'. Example: {"a?b" -> "50%"} gives
     * "a%3fb?50%25%", which parseUtf8Pairs reads back.
     */
    private static String joinUtf8Pairs(Map<String, String> nvps) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> nvp : nvps.entrySet()) {
            sb.append(escapeUtf8Pair(nvp.getKey())).append("?");
            sb.append(escapeUtf8Pair(nvp.getValue())).append("%");
        }
        return sb.toString();
    }

    private static String escapeUtf8Pair(String pair) {
        // Escape '%' first so the '%' of an escaped '?' is not escaped again.
        return pair.replaceAll("\\%", "\\%25").replaceAll("\\?", "\\%3f");
    }

    private static Asn1Value encodeTime(Date date) {
        // An instant equal to the cutoff is not before it, so it is written as GeneralizedTime.
        if (date.before(UTC_TIME_CUTOFF)) {
            return Asn1Codec.encode(Asn1UtcTime.TYPE, date);
        }
        return Asn1Codec.encode(Asn1GeneralizedTime.TYPE, date);
    }

    /**
     * A per-OID strategy that decodes one control value into the shared ControlsSpec. The context
     * is passed on for decoders that build keys.
     */
    interface ControlDecoder {

        void apply(AnyValue encodedCtrlVal, ControlsSpec controlsSpec, FipsContext ctx) throws CertRequestException;
    }
}
