/*
 * Builds and parses CRMF certificate request messages (CertReqMsg) and checks their proof of
 * possession. One constructor decodes supplied octets into the request id, certificate template,
 * controls, POP and registration info. The other takes a parameter spec, encodes the request, and
 * computes a signature and, if needed, a password-based MAC for the POP. Both paths set
 * popValidator, an object chosen per POP kind that validateRequest hands its work to. The
 * validators read state back from their owner: the context used for algorithm lookup, the random
 * source, authInfo and the template's public key.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.InsufficientValidationInfoException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ValidateParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.ValidationFailedException;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CRMFParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CRMFProofGenerationParams;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CertTemplateSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ControlsSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPEncryptedKey;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPEncryptedKeyLegacy;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPPrivateKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPPrivateKeySpec.KeyType;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPRAVerifiedSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPSigningKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPSubsequentMessage;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.POPSubsequentMessage.MessageType;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ProofOfPossessionSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.RegInfoSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ValidateEncryptedKeyParams;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.ValidateSignKeyParams;
import com.peldevo.shaded.com.rsa.jsafe.provider.SensitiveData;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 *  The CRMF implementation of {@link CertRequest}.
 */
public class CRMFCertRequest implements CertRequest {
    /**
     * Passed to every algorithm lookup through KeyFactoryFinder and to the codec, so all crypto
     * engines come from the same owning context.
     */
    private final FipsContext context;
    /**
     * Set only by the generating constructor, from proofParams; stays null for parsed requests.
     * newMacSalt falls back to the context's RandomFactory when it is null, and signData and the
     * key-pair checks pass it to engine init as is.
     */
    private SecureRandom random;
    /**
     * Complete encoding of the request: a copy of the parsed input, or the BER output of encode.
     * getEncoded, equals and hashCode all work from these bytes.
     */
    private byte[] encodedRequest;
    /**
     * Contents of the first OCTET STRING read after the outer header. A signing-key POP that has
     * no poposkInput is checked against these bytes.
     */
    private byte[] popInput;
    /**
     * Raw bytes of template child 6, tag byte included, kept only on the parsing path. The MAC
     * check compares them with the public key info that was MACed.
     */
    private byte[] authInfo;
    private BigInteger certReqId;
    private CertTemplateSpec certTemplate;
    private RegInfoSpec regInfo;
    private ControlsSpec controls;
    /**
     * The POP spec reported by getParameters. buildSignaturePop may replace it so that it carries
     * a newly generated salt.
     */
    private ProofOfPossessionSpec pop;
    /**
     * Set by parsePop, parseKeyPop, parseEncryptedKey or the build methods. Its concrete class
     * decides what validateRequest can check.
     */
    private PopValidator popValidator;

    /**
     * Implicit tag numbers of the POPOPrivKey choice. parsePop's switch uses the same numbers 2
     * and 3 to choose the key type.
     */
    private static final int TAG_KEY_AGREEMENT = Asn1Codec.contextTag(3);
    private static final int TAG_ENCIPHERMENT = Asn1Codec.contextTag(2);
    private static final String SIGN_ERROR_MESSAGE = "Error signing request.";
    /**
     * Byte length of the salt created when a MAC POP spec has no salt of its own.
     */
    private static final int SALT_LENGTH = 20;



    /**
     *  Parse the provided octets as certification request.
     *
     *  @param contextIn -- the FIPS context which "owns" this object
     *  @param inputIn -- the octets to be parsed
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    public CRMFCertRequest(final FipsContext contextIn,
                           final ByteBuffer inputIn) throws CertRequestException {
        // Copies the whole remaining buffer into encodedRequest and then reads the header to
        // extract popInput. parse decodes from encodedRequest, not from the buffer, so the buffer
        // position afterwards does not matter to the result.
        context = contextIn;
        final int start = inputIn.position();
        encodedRequest = new byte[inputIn.remaining()];
        inputIn.get(encodedRequest);
        // get() consumed every remaining byte. The position is moved back to where the request
        // starts so the header walk below reads the same octets again.
        inputIn.position(start);

        // Codec errors raised while reading the header or during parse are reported as
        // CertRequestException. Errors that parse raises itself already have that type.
        try {
            //beginning of SEQUENCE
            Asn1Codec.skipElement(inputIn);

            //pop Input
            ByteBuffer subBuffer = Asn1Codec.readOctetString(inputIn);
            // popInput holds its own copy, so the sub-buffer view can be dropped.
            popInput = new byte[subBuffer.remaining()];
            subBuffer.get(popInput);
            parse();

        } catch (Asn1DecodeException e) {
            throw new CertRequestException("Could not decode request.", e);
        }


    }

    /**
     *  Parse the request.
     *
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parse() throws CertRequestException {
        // Decodes from offset 0 of the full encoding. Children then follow the CertReqMsg layout:
        // 0 is the CertRequest, 1 the optional POP, 2 the optional regInfo. Within the
        // CertRequest, 0 is the id, 1 the template and 2 the optional controls.
        Asn1Value certReqMsg = Asn1Codec.decode("CertReqMsg", encodedRequest, 0);

        //CertRequest
        Asn1Value certRequest = certReqMsg.getChild(0);

        //certReqId
        certReqId = ((AsnInteger) certRequest.getChild(0)).toBigInteger();

        //certTemplate
        Asn1Value tbv = certRequest.getChild(1);
        parseCertTemplate(tbv);

        //controls
        tbv = certRequest.getChild(2);
        parseControls(tbv);

        //pop
        tbv = certReqMsg.getChild(1);
        parsePop(tbv);

        //regInfo
        tbv = certReqMsg.getChild(2);
        parseRegInfo(tbv);
    }

    /**
     *  Parse the certificate request controls.
     *
     *  @param tbv -- the ASN.1 value for the controls
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parseControls(final Asn1Value tbv) throws CertRequestException {
        // A missing controls element leaves controls null, so toString omits it and getParameters
        // passes null.
        if (tbv == null) {
            return;
        }

        controls = CertRequestCodec.decodeControls(tbv, context);
    }

    /**
     *  Parse the Proof of Possession.
     *
     *  @param tbv -- the ASN.1 value for the POP
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parsePop(final Asn1Value tbv) throws CertRequestException {
        // With no POP, pop stays null and every validateRequest call reports that validity is
        // unknown.
        if (tbv == null) {
            popValidator = new NoPopValidator();
            return;
        }

        // The tag number of the POP choice picks the handler. Example: a POP tagged [2] goes to
        // parseKeyPop with ENCIPHERMENT, and [3] goes there with KEY_AGREEMENT.
        final int tagNum = Asn1Codec.getTagNumber(tbv.getType().getEffectiveTag());


        switch (tagNum) {
            case 0:
                popValidator = new RaVerifiedValidator();
                pop = new POPRAVerifiedSpec();
                break;

            case 1:
                parseSignaturePop(tbv);
                break;

            case 2:
                parseKeyPop(tbv, POPPrivateKeySpec.KeyType.ENCIPHERMENT);
                break;

            case 3:
                parseKeyPop(tbv, POPPrivateKeySpec.KeyType.KEY_AGREEMENT);
                break;

            default:
                // Tag numbers above 3 are not a valid ProofOfPossession choice.
                throw new CertRequestException("Invalid POP.");
        }
    }

    /**
     *  Parse a key Proof of Possession.
     *
     *  @param tbv -- the ASN.1 value for the POP
     *  @param keyType -- the type of key contained in the POP
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parseKeyPop(final Asn1Value tbv, final KeyType keyType) throws CertRequestException {
        // The implicit tag inside POPOPrivKey picks the form. 0 is an encrypted value, 1 a
        // subsequent-message indicator, 4 an EnvelopedData. Numbers 2 and 3 are rejected for both
        // key types.
        final int implicitId = Asn1Codec.getTagNumber(tbv.getType().getImplicitTag());
        if ((implicitId == 2) || (implicitId == 3)) {
            throw new CertRequestException("Unsupported Pop type for key agreement keys.");
        }

        if (implicitId == 4) {
            // Drops the implicit [4] and applies the universal SEQUENCE number 16, so the CER
            // bytes are a standalone EnvelopedData. buildEncryptedKeyPop decodes those same bytes
            // as EnvelopedData when re-encoding.
            final Asn1Value convertedEnvelope = tbv.withImplicitTag(-1).withExplicitTag(16);
            popValidator = new EnvelopedDataValidator();

            pop = new POPEncryptedKey(keyType, Asn1Codec.encodeCer(convertedEnvelope));
            return;
        }


        if (implicitId == 1) {
            // SubsequentMessage:  0 - encrypted cert, 1 - challenge response
            AsnInteger asnValue = (AsnInteger) tbv;
            MessageType messageType;
            if (asnValue.toInt() == 0) {
                messageType = MessageType.ENCRYPTED_CERT;
            } else if (asnValue.toInt() == 1) {
                messageType = MessageType.CHALLENGE_RESPONSE;
            } else {
                throw new CertRequestException("Invalid POPOPrivKey SubsequentMessage identifier.");

            }
            // Neither validateRequest form can confirm this kind of POP; both report that validity
            // is unknown.
            popValidator = new SubsequentMessageValidator();
            pop = new POPSubsequentMessage(keyType, messageType);
            return;

        }

        if (implicitId == 0) {
            // The choice carries the EncryptedValue as octets, which are decoded again as their
            // own structure starting at offset 0.
            Asn1Octets encryptedValueOctets = (Asn1Octets) tbv;
            Asn1Value encryptedValue = Asn1Codec.decode("EncryptedValue",
                                                        encryptedValueOctets.getOctets(), 0);
            parseEncryptedKey(encryptedValue, keyType);
            return;
        }
    }

    /**
     *  Parse an encrypted private key value to be included in a Proof of Possession.
     *
     *  @param tbv -- the ASN.1 value for the POP
     *  @param keyType -- the type of key contained in the POP
     */
    private void parseEncryptedKey(final Asn1Value tbv, final KeyType keyType) {
        // Fills the validator from EncryptedValue children: 1 is the symmetric algorithm, 2 the
        // encrypted symmetric key, 3 the key algorithm, 5 the encrypted value. Children 0 and 4
        // are not read. Note the field naming: validator.encryptedValue receives child 2
        // (decrypted with the asymmetric key) and encryptedKey receives child 5 (decrypted with
        // the symmetric key).
        final EncryptedKeyValidator validator = new EncryptedKeyValidator(this, keyType);

        Asn1Value subTbv = tbv.getChild(1);
        if (subTbv != null) {
            ValueReader reader = new ValueReader(subTbv);
            final ControlType algorithm = reader.getAlgorithm();
            byte[] params = reader.getEncoded();
            // An unrecognised symmetric algorithm leaves symAlgorithm null, so validation later
            // fails with NoSuchAlgorithmException. asymParams is derived from the same child 1
            // parameters and is used to init the symmetric cipher.
            final EncryptionParams.SymInfo symInfo = EncryptionParams.symInfo(algorithm, params);
            if (symInfo != null) {
                validator.symAlgorithm = symInfo.getNames();
            }
            validator.asymParams = EncryptionParams.asymParams(algorithm, params);
        }
        subTbv = tbv.getChild(2);
        if (subTbv != null) {
            validator.encryptedValue = ((Asn1Octets) subTbv).getOctets();
        }
        subTbv = tbv.getChild(3);
        if (subTbv != null) {
            ValueReader reader = new ValueReader(subTbv);
            final ControlType algorithm = reader.getAlgorithm();
            byte[] params = reader.getEncoded();
            // A null result here, for an unrecognised key algorithm, is likewise reported only
            // when validate runs.
            validator.asymAlgorithm = EncryptionParams.asymName(algorithm, params);
        }
        subTbv = tbv.getChild(5);
        // Child 5 is read without a presence check, so the encrypted value is treated as always
        // present.
        validator.encryptedKey = ((Asn1Octets) subTbv).getOctets();

        popValidator = validator;
        // The POP spec is built from a full codec decode of the same value, independently of the
        // fields the validator just read. buildLegacyPop also calls this method, so it resets both
        // pop and popValidator there too.
        pop = new POPEncryptedKeyLegacy(keyType, CertRequestCodec.decodeEncryptedValue(tbv));
    }

    /**
     *  Parse a signature Proof of Possession.
     *
     *  @param tbv -- the ASN.1 value for the POP
     */
    private void parseSignaturePop(final Asn1Value tbv) {
        // POPOSigningKey children: 0 is the optional poposkInput, 1 the signature algorithm
        // identifier, 2 the signature bits.
        final SignatureKeyValidator validator = new SignatureKeyValidator(this);
        Asn1Value subTbv = tbv.getChild(1);
        ValueReader reader = new ValueReader(subTbv);
        // Uses the algorithm's text name when one is known, otherwise the OID's string form, so
        // sigAlg is set either way.
        String sigAlg = reader.getText();
        if (sigAlg == null) {
            sigAlg = reader.getAlgorithm().toString();
        }
        validator.sigAlgorithm = sigAlg;

        subTbv = tbv.getChild(2);
        validator.signature = ((Asn1Octets) subTbv).getOctets();
        AnyValue signInput = (AnyValue) tbv.getChild(0);
        // Without poposkInput the signature is over popInput, which matches buildSignaturePop
        // signing the CertRequest when a subject is present.
        if (signInput == null) {
            validator.signedData = popInput;
            pop = new POPSigningKeySpec(sigAlg);

        } else {
            // With poposkInput the signature covers those encoded bytes, which are then decoded
            // again to find out which authInfo choice was used.
            validator.signedData = signInput.copyBytes();
            Asn1Value macInputValue;

            macInputValue = Asn1Codec.decode("POPOSigningKeyInputTagged",
                                             validator.signedData, 0);
            subTbv = macInputValue.getChild(0);


            // Choice [0] is the sender name. Its CER encoding is stripped of the outer tag and
            // length so that GeneralName receives only the inner encoding.
            if (Asn1Codec.getTagNumber(subTbv.getType().getEffectiveTag()) == 0) {
                ByteBuffer buf = ByteBuffer.wrap(Asn1Codec.encodeCer(subTbv));
                // Skip TLV
                Asn1Codec.skipElement(buf);
                byte[] encodedAsn = new byte[buf.remaining()];
                buf.get(encodedAsn);
                final GeneralName name = new GeneralName(encodedAsn);
                pop = new POPSigningKeySpec(sigAlg, name);

            } else {
                // Any other choice is the public key MAC. Child 1, the public key info, becomes
                // macInput. It is compared with authInfo and MACed again during validation.
                validator.usesMac = true;
                AnyValue actualInput =  (AnyValue) macInputValue.getChild(1);
                validator.macInput = actualInput.copyBytes();
                //We need to validate the mac.
                ValueReader macReader = new ValueReader(subTbv.getChild(0));
                validator.macAlgorithm = macReader.getText();
                // For PBM, the salt is PBMParameter child 0 and the iteration count child 2;
                // children 1 and 3 are not read. For other MAC algorithms the salt is empty and
                // macIterations stays 0.
                if (macReader.getAlgorithm().equals(ControlType.PBM_MAC)) {
                    final Asn1Value pbmParameter = Asn1Codec.decode("PBMParameter", macReader.getEncoded(), 0);

                    final Asn1Value saltValue = pbmParameter.getChild(0);
                    validator.macSalt = ((Asn1ByteArray) saltValue).getBytes();

                    final AsnInteger macIterationValue = (AsnInteger) pbmParameter.getChild(2);
                    validator.macIterations = macIterationValue.toInt();

                } else {
                    validator.macSalt = new byte[0];
                }
                subTbv = subTbv.getChild(1);
                validator.macValue = ((Asn1Octets) subTbv).getOctets();
                // Records the MAC name, salt and count so that getParameters describes the same
                // POP that was parsed.
                pop = new POPSigningKeySpec(sigAlg, validator.macAlgorithm, validator.macSalt,
                     validator.macIterations);
            }
        }
        popValidator = validator;
    }

    /**
     *  Parse the register information.
     *
     *  @param tbv -- the ASN.1 value for the register information
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parseRegInfo(final Asn1Value tbv) throws CertRequestException {
        if (tbv == null) {
            return;
        }

        // A missing regInfo leaves the field null, so it is omitted from toString and passed as
        // null by getParameters.
        regInfo = CertRequestCodec.decodeRegInfo(tbv, context);
    }

    /**
     *  Parse a certificate.
     *
     *  @param tbv -- the ASN.1 value for certificate information
     *  @throws CertRequestException -- thrown if a parse error occurs
     */
    private void parseCertTemplate(final Asn1Value tbv) throws CertRequestException {
        // 6 - kept to compare against the SubjectPublicKeyInfo of the POP
        if (tbv.getChild(6) != null) {
            AnyValue authInfoValue = (AnyValue) tbv.getChild(6);
            authInfo = authInfoValue.copyBytes();
        }

        // The template is decoded in full by the codec. authInfo above is only a raw side copy
        // used by MAC validation.
        certTemplate = CertRequestCodec.decodeCertTemplate(tbv, context);
    }

    /**
     *  Construct the implementation of {@link CRMFCertRequest}.
     *  @param contextIn -- the {@link FipsContext} which "owns" this object
     *  @param params -- the parameters describing the request to be constructed
     *  @param proofParams -- the parameters necessary to construct the Proof of Possession
     *  @throws CertRequestException -- thrown if the data is malformed
     */
    public CRMFCertRequest(final FipsContext contextIn,
                           final CRMFParameterSpec params,
                           final CRMFProofGenerationParams proofParams) throws CertRequestException {
        // Order matters here. Fields are copied first, the subject is normalised before encode so
        // the encoded template reflects it, and random is set before encode because salt
        // generation and signing read it. proofParams may be null unless a signing-key POP is
        // requested.
        context = contextIn;

        certReqId = params.getCertReqId();
        certTemplate = params.getCertTemplate();
        regInfo = params.getRegInfo();
        controls = params.getControls();
        pop = params.getPOP();
        normalizeSubjectSerial();
        setRandom(proofParams);
        encode(proofParams);
    }

    /**
     * Returns the cert request ID.
     * @return cert request ID
     */
    public BigInteger getCertReqId() {
        return certReqId;
    }

    /**
     *  Check for work needed if a subjectSerialNumber is requested.
     */
    private void normalizeSubjectSerial() {
        // Runs only when the template asks for serial-number auto generation. A null subject is
        // left alone. A subject that already has the serial-number attribute is set back
        // unchanged; otherwise it is replaced by CertificateUtils.normalize.
        if (certTemplate.isSubjectSerialNumAutoGenEnabled()) {
            X500Principal subject = certTemplate.getSubject();
            if (subject == null) {
                return;
            }
            if (!CertificateUtils.hasAttribute(subject, ControlType.SERIAL_NUMBER_ATTR)) {
                subject = CertificateUtils.normalize(certTemplate.getSubject());

            }
            certTemplate.setSubject(subject);
        }
    }

    private void setRandom(final CRMFProofGenerationParams proofParams) {
        // A null proofParams leaves random null, so later consumers use their own fallback.
        if (proofParams == null) {
            return;
        }

        random = proofParams.getRandom();
    }

    /**
     * @param proofParams -- the parameters necessary to construct the Proof of Possession
     * @throws CertRequestException -- thrown if the data is malformed
     */
    private void encode(final CRMFProofGenerationParams proofParams) throws CertRequestException {
        //CertRequest
        Asn1Value certReq = Asn1Codec.encode("CertRequest",
                            new Object[]{certReqId,
                                         CertRequestCodec.encodeCertTemplate(certTemplate),
                                         controls == null ? null : CertRequestCodec.encodeControls(controls)});


        //CertReqMsg
        certReq = Asn1Codec.encode("CertReqMsg",
                            new Object[]{certReq,
                                         buildPop(certReq, proofParams),
                                         regInfo == null ? null : CertRequestCodec.encodeRegInfo(regInfo)});

        // The stored request is BER encoded, while the signature above was computed over CER
        // encodings of its parts.
        encodedRequest = Asn1Codec.encodeBer(certReq);



    }

    /**
     * @param certReq -- the ASN.1 value for the CertRequest
     * @param proofParams -- the parameters necessary to construct the Proof of Possession
     * @return -- the ASN.1 value for the POP
     * @throws CertRequestException -- thrown if there is an error in the data when building the POP
     */
    private Asn1Value buildPop(final Asn1Value certReq,
                               final CRMFProofGenerationParams proofParams) throws CertRequestException {

        // Checks run in order. No POP, or RA-verified, needs no key. Every other kind requires a
        // template public key. POPPrivateKeySpec subclasses also choose the encipherment or
        // key-agreement tag. A spec that matches none of these falls through to the final
        // exception.
        if (pop == null) {
            //none
            popValidator = new NoPopValidator();
            return null;
        }

        if (pop instanceof POPRAVerifiedSpec) {
            popValidator = new RaVerifiedValidator();
            // RA-verified is encoded as NULL under explicit [0], the same number parsePop maps to
            // RaVerifiedValidator.
            return new AsnNullValue().withExplicitTag(Asn1Codec.contextTag(0));
        }

        if (certTemplate.getPublicKey() == null) {
            // Can't be null if there is a POP.
            throw new CertRequestException("Cannot create a Proof of Possession for an unspecified public key.");

        }

        if (pop instanceof POPSigningKeySpec) {
            return buildSignaturePop(certReq, proofParams);
        }

        if (pop instanceof POPPrivateKeySpec) {
            POPPrivateKeySpec privKeySpec = (POPPrivateKeySpec) pop;
            int tag;
            if (privKeySpec.getKeyType() == POPPrivateKeySpec.KeyType.ENCIPHERMENT) {
                tag = TAG_ENCIPHERMENT;
            } else {
                tag = TAG_KEY_AGREEMENT;
            }
            if (pop instanceof POPEncryptedKey) {
                return buildEncryptedKeyPop(tag);
            } else if (pop instanceof POPEncryptedKeyLegacy) {
                return buildLegacyPop(tag);
            } else if (pop instanceof POPSubsequentMessage) {
                return buildSubsequentPop(tag);
            }
        }

        throw new CertRequestException("Invalid Proof of Possession Spec.");
    }

    /**
     * @param certReq -- the ASN.1 value for the CertRequest
     * @param proofParams -- the parameters necessary to construct the Proof of Possession
     * @return -- the ASN.1 value for the POP
     * @throws CertRequestException -- thrown if there is an error in the data when building the POP
     */
    private Asn1Value buildSignaturePop(final Asn1Value certReq,
                                        final CRMFProofGenerationParams proofParams) throws CertRequestException {


        // Three cases. With a subject, the CER of the CertRequest is signed and no poposkInput is
        // sent. Without a subject but with a sender, a poposkInput holding the sender and public
        // key info is signed. Otherwise a password MAC over the public key is built into the
        // poposkInput, which is then signed.
        if (proofParams == null) {
            throw new CertRequestException("The corresponding PrivateKey for the requested"
                                           + " key is required to create the Proof of Possession.");
        }

        final SignatureKeyValidator validator = new SignatureKeyValidator(this);
        final POPSigningKeySpec sigKeyPop = (POPSigningKeySpec) pop;
        Asn1Value popValue;
        byte[] encodedPop;
        if (certTemplate.getSubject() != null) {

            // Use the cert request field to Proof of Possession
            encodedPop = Asn1Codec.encodeCer(certReq);
            popValue = null;

        } else if (sigKeyPop.getSender() != null) {
            // The sender's GeneralName encoding is decoded so it can be embedded, wrapped as
            // RequestorName under explicit [0]. It is placed next to the public key info decoded
            // from the key's encoding, and the whole input gets implicit [0].
            final Asn1Value senderValue = Asn1Codec.decode("GeneralName", sigKeyPop.getSender().getEncoded(), 0);
            popValue =  Asn1Codec.encode("POPOSigningKeyInput",
                                     new Object[] {
                                             Asn1Codec.encode("RequestorName", new Object[] {
                                                     senderValue
                                             }).withExplicitTag(Asn1Codec.contextTag(0)),
                                             Asn1Codec.decode("SubjectPublicKeyInfo",
                                                     certTemplate.getPublicKey().getEncoded(), 0)})
                                                         .withImplicitTag(Asn1Codec.contextTag(0));
            encodedPop = Asn1Codec.encodeCer(popValue);
        } else {



            // Use the public key to generate a MAC for use in the Proof of Possession
            final char[] password = proofParams.getSharedSecret();
            // The MAC case needs the shared secret from proofParams, and only PBMHmacSHA1 is
            // accepted, compared without regard to case.
            if (password == null) {
                throw new CertRequestException("Requests with unspecified Subject require shared"
                                               + " secret for Proof of Possession");
            }
            if (!sigKeyPop.getMacAlg().equalsIgnoreCase("PBMHmacSHA1")) {
                throw new CertRequestException("Unsupported MAC algorithm selected in CRMFPopSigningKeySpec");
            }

            // A missing salt is generated and pop is replaced, so getParameters reports the salt
            // that was actually used. sigKeyPop still supplies the algorithm names and iteration
            // count, which the new spec copies.
            byte[] macSalt = sigKeyPop.getMacSalt();
            if (macSalt == null) {
                macSalt = newMacSalt();
                pop = new POPSigningKeySpec(sigKeyPop.getSigningAlgorithm(), "PBMHmacSHA1", macSalt,
                                                sigKeyPop.getMacIterationCount());
            }

            // The MAC covers the public key's encoded form. The key is derived from the password,
            // salt and iteration count inside computeMac.
            byte[] mac  = computeMac(sigKeyPop.getMacAlg(),
                                     password,
                                     certTemplate.getPublicKey().getEncoded(),
                                     macSalt,
                                     sigKeyPop.getMacIterationCount());

            // Save the data to use for validating the POP
            validator.usesMac = true;
            validator.macAlgorithm = sigKeyPop.getMacAlg();
            validator.macValue = mac;
            validator.macSalt = macSalt;
            validator.macIterations = sigKeyPop.getMacIterationCount();

            final Asn1Value pubKeyInfoValue = Asn1Codec.decode("SubjectPublicKeyInfo",
                    certTemplate.getPublicKey().getEncoded(), 0);

            // Layout: a PKMACValue with the PBM OID and PBMParameter (salt, one-way function OID
            // with NULL parameters, iteration count, MAC OID with NULL parameters) and the MAC
            // bits, followed by the public key info, all under implicit [0].
            popValue = Asn1Codec.encode("POPOSigningKeyInput", new Object[] {
                                            Asn1Codec.encode("PKMACValue", new Object[] {

                                                    // mac algorithm value containing algorithm (in Oid)
                                                    // and associated param of AsnType
                                                    new Object[] {
                                                            ControlType.PBM_MAC.getOid(),
                                                            Asn1Codec.encode("PBMParameter", new Object[] {
                                                             macSalt,
                                                             new Object[]{ControlType.OWF.getOid(), new AsnNullValue()},
                                                             sigKeyPop.getMacIterationCount(),
                                                             new Object[]{ControlType.MAC_ALG.getOid(), new AsnNullValue()}
                                                                     })
                                                                     },
                                                                     mac
                                                                    }), pubKeyInfoValue})
                                                                            .withImplicitTag(Asn1Codec.contextTag(0));
            encodedPop = Asn1Codec.encodeCer(popValue);
            // Set to the same bytes that were MACed. A parsed request gets its macInput from the
            // public key info inside poposkInput instead.
            validator.macInput = certTemplate.getPublicKey().getEncoded();
        }

        // A signature is made in every case, including the MAC case, using the private key from
        // proofParams over the exact bytes that were encoded.
        final byte[] signature = signData(sigKeyPop.getSigningAlgorithm(),
                                          proofParams.getPrivateKey(),
                                          encodedPop);

        validator.sigAlgorithm = sigKeyPop.getSigningAlgorithm();
        validator.signedData = encodedPop;
        validator.signature = signature;
        popValidator = validator;
        return buildSigningKeyPop(popValue, sigKeyPop.getSigningAlgorithm(), signature);

    }

    /**
     * @param tag -- the implicit tag of the POPOPrivKey
     * @return -- the ASN.1 value for the POP
     */
    private Asn1Value buildEncryptedKeyPop(final int tag) {
        // The stored envelope bytes are decoded as EnvelopedData, tagged explicit [4], and placed
        // in POPOPrivKey under the encipherment or key-agreement tag.
        popValidator = new EnvelopedDataValidator();
        return Asn1Codec.encode("ProofOfPossession", Asn1Codec.encode("POPOPrivKey",
                    Asn1Codec.decode("EnvelopedData",
                                     ((POPEncryptedKey) pop).getEncodedEnvelopedKey(), 0)
                    .withExplicitTag(Asn1Codec.contextTag(4))
                        )
               .withImplicitTag(tag));
    }

    /**
     * @param tag -- the implicit tag of the POPOPrivKey
     * @return -- the ASN.1 value for the POP
     */
    private Asn1Value buildLegacyPop(final int tag) {

        // parseEncryptedKey then reads the encoded value back so the validator gets the same
        // fields a parsed request would; it reassigns both popValidator and pop.
        popValidator = new EncryptedKeyValidator(this, ((POPPrivateKeySpec) pop).getKeyType());
        final Asn1Value keyValue = CertRequestCodec.encodeEncryptedValue(((POPEncryptedKeyLegacy) pop)
                .getEncryptedKey());
        parseEncryptedKey(keyValue, ((POPEncryptedKeyLegacy) pop).getKeyType());


        // The EncryptedValue's CER bytes are carried as context-class octets under explicit [0],
        // which parseKeyPop reads as Asn1Octets and decodes again.
        Asn1Value choiceValue = new Asn1Octets(OctetsTagClass.CONTEXT_CLASS, 0, Asn1Codec.encodeCer(keyValue))
            .withExplicitTag(Asn1Codec.contextTag(0));
        return Asn1Codec.encode("ProofOfPossession", Asn1Codec.encode("POPOPrivKey", choiceValue)
                .withImplicitTag(tag));
    }

    /**
     * @param tag -- the implicit tag of the POPOPrivKey
     * @return -- the ASN.1 value for the POP
     */
    private Asn1Value buildSubsequentPop(final int tag) {
        // Maps ENCRYPTED_CERT to 0 and anything else to 1, the inverse of the mapping used in
        // parseKeyPop.
        final int messageType;
        if (((POPSubsequentMessage) pop).getMessageType() == POPSubsequentMessage.MessageType.ENCRYPTED_CERT) {
            messageType  = 0;
        } else {
            messageType = 1;
        }
        popValidator = new SubsequentMessageValidator();
        return Asn1Codec.encode("ProofOfPossession",
                Asn1Codec.encode("POPOPrivKey",
                                 new AsnInteger(AsnTagClass.CONTEXT_CLASS, messageType)
                                 .withExplicitTag(Asn1Codec.contextTag(1)))
                                 .withImplicitTag(tag));

    }

    /**
     * @return a new Mac salt, used for encrypting information
     * sent to the server.
     */
    private byte[] newMacSalt() {
        // Fills SALT_LENGTH bytes, e.g. 20, from the request's random or, if that is null, from
        // the context's RandomFactory.
        final byte[] buf = new byte[SALT_LENGTH];

        if (random == null) {
            RandomFactory.forContext(context).nextBytes(buf);
        } else {
            random.nextBytes(buf);
        }
        return buf;
    }

    /**
     * @param popData -- the data encoded by the POP
     * @param signatureAlgorithm -- the algorithm name (from AlgorithmID)
     * @param signature -- the signature value
     * @return -- the ASN.1 value for the POP
     */
    private Asn1Value buildSigningKeyPop(final Asn1Value popData, final String signatureAlgorithm,
                                         final byte[]signature) {

        // The algorithm name is resolved to its OID and encoded with NULL parameters. A null
        // popData is passed through as is, for the case that signs the CertRequest. Explicit [1]
        // matches parsePop case 1.
        final ControlType controlType = AlgorithmRegistry.lookup(signatureAlgorithm);
        return Asn1Codec.encode("POPOSigningKey",
                        new Object[] {popData,
                          new Object[] {controlType.getOid(), new AsnNullValue()},
                          signature}).withExplicitTag(Asn1Codec.contextTag(1));

    }

    /**
     * Calculates a MAC for the provided data.
     * @param macAlg -- the name of the algorithm to use
     * @param specifiedPassword -- the shared secret
     * @param toSign -- the data to MAC
     * @param salt -- the salt to use
     * @param iterations -- the number of iterations to use
     * @return the MAC value.
     * @throws CertRequestException -- thrown if the Mac could not be computed
     */
    private byte[] computeMac(final String macAlg, final char[] specifiedPassword,
            final byte[] toSign, final byte[] salt, final int iterations
) throws CertRequestException {
       // The password becomes a secret key through the factory for the same MAC name; the salt and
       // count go to MAC init as PBEParameterSpec. The finally block clears the derived key and
       // releases the engine whether or not the MAC succeeded. A missing algorithm gets its own
       // message; any other failure is wrapped.
       SecretKey passwordKey = null;
       MacEngine mac = null;
        try {
            PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, iterations);
            mac = KeyFactoryFinder.findMac(macAlg, context, KeyAlgorithms.PROVIDERS);
            PBEKeySpec ks = new PBEKeySpec(specifiedPassword);
            passwordKey = KeyFactoryFinder.findSecretKeyFactory(macAlg, context, KeyAlgorithms.PROVIDERS,
                    null).engineGenerateSecret(ks);
            mac.engineInit(passwordKey, pbeSpec);
            mac.engineUpdate(toSign, 0, toSign.length);
            return mac.engineDoFinal();
        } catch (NoSuchAlgorithmException e) {
            throw new CertRequestException("Invalid Mac Algorithm", e);
        } catch (Exception e) {
            throw new CertRequestException("Error performing Mac: ", e);
        } finally {
            SensitiveData.clear(passwordKey);

            if (mac != null) {
                mac.release();
            }
        }
    }

    /**
     * Calculates a signature over the provided data
     * @param signatureAlgorithm -- the name of the algorithm to use
     * @param privKey -- the private key to use
     * @param toSign -- the data to sign
     * @return the selected signature value
     * @throws CertRequestException -- thrown if there is a bad algorithm selection related to signing, a key selection, or something with the signing operation.
     */
    private byte[] signData(final String signatureAlgorithm, final PrivateKey privKey, final byte[] toSign)
            throws CertRequestException {
        try {
            // All three checked failures are reported with the same message, keeping the cause.
            // random may be null here.
            final Signature signature = KeyFactoryFinder.findSignature(signatureAlgorithm, context,
                    KeyAlgorithms.PROVIDERS);
            signature.initSign(privKey, random);
            signature.update(toSign);
            return signature.sign();
        } catch (NoSuchAlgorithmException e) {
            throw new CertRequestException(SIGN_ERROR_MESSAGE, e);
        } catch (SignatureException e) {
            throw new CertRequestException(SIGN_ERROR_MESSAGE, e);
        } catch (InvalidKeyException e) {
            throw new CertRequestException(SIGN_ERROR_MESSAGE, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getEncoded() {
        // Returns a copy, so callers cannot change the bytes that equals and hashCode depend on.
        return ObjectCopier.copy(encodedRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AlgorithmParameterSpec getParameters() {
        // Built from the current fields, so after salt generation it reflects the salt that was
        // actually used.
        return new CRMFParameterSpec(certReqId, certTemplate, pop, regInfo, controls);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public X500Principal getSubject() {
        return certTemplate.getSubject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PublicKey getSubjectPublicKey() {
        return certTemplate.getPublicKey();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        return "CRMF";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateRequest()
            throws NoSuchAlgorithmException, ValidationFailedException,
            InsufficientValidationInfoException, InvalidAlgorithmParameterException {

        // Validate POP  -- if present
        popValidator.validate();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateRequest(final ValidateParameters params)
            throws NoSuchAlgorithmException, ValidationFailedException,
            InsufficientValidationInfoException, InvalidAlgorithmParameterException {

        // Null is rejected before delegation. The no-argument form covers validators that need no
        // parameters.
        if (params == null) {
          throw new InvalidAlgorithmParameterException("Input parameters cannot be null");
        }

        // Validate POP  -- if present
        popValidator.validate(params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // Optional parts are printed only when present; the id and template are always printed.
        final StringBuffer sb = new StringBuffer();
        sb.append("CRMFCertRequest:").append(ArrayUtil.LINE_SEPARATOR);
        sb.append("reqId: ").append(certReqId).append(ArrayUtil.LINE_SEPARATOR);
        sb.append("certTemplate: ").append(certTemplate).append(ArrayUtil.LINE_SEPARATOR);
        if (controls != null) {
            sb.append("controls: ").append(controls).append(ArrayUtil.LINE_SEPARATOR);
        }
        if (pop != null) {
            sb.append("pop: ").append(pop).append(ArrayUtil.LINE_SEPARATOR);
        }
        if (regInfo != null) {
            sb.append("regInfo: ").append(regInfo).append(ArrayUtil.LINE_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // Equality is byte equality of the encodings, so two requests with the same content but
        // different encodings or salts are not equal.
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CRMFCertRequest)) {
            return false;
        }

        return Arrays.equals(encodedRequest, ((CRMFCertRequest) obj).getEncoded());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same encodedRequest bytes as equals, with seed 7, which keeps the two
        // consistent.
        return DomainParams2.hash(7, encodedRequest);
    }

    /**
     * Returns true if the POP of this request is using a signing key POP
     * @return true if the POP of this request is using a signing key POP
     */
    public boolean isSignatureKeyPop() {
        // True for both plain signature POPs and MAC-backed ones, because both use
        // SignatureKeyValidator.
        return popValidator instanceof SignatureKeyValidator;
    }

    /**
     * Returns true if the POP of this request is using a subsequent message set to
     * EncryptedCert
     * @return true if the POP of this request is using a subsequent message set to
     * EncryptedCert
     */
    public boolean isEncryptedCertMessage() {
        // Looks at the POP spec rather than the validator, since both subsequent-message types
        // share one validator class.
        return (pop instanceof POPSubsequentMessage)
                && ((POPSubsequentMessage) pop).getMessageType() == POPSubsequentMessage.MessageType.ENCRYPTED_CERT;
    }

    /**
     * Implementations choose which form does real work; the other form throws to point the caller
     * at the right one.
     */
    static interface PopValidator {
        void validate() throws NoSuchAlgorithmException, ValidationFailedException,
            InsufficientValidationInfoException, InvalidAlgorithmParameterException;

        void validate(final ValidateParameters params) throws NoSuchAlgorithmException,
            ValidationFailedException, InsufficientValidationInfoException, InvalidAlgorithmParameterException;

    }

    /**
     * Fields are filled by parseEncryptedKey; owner supplies the context, random and subject
     * public key.
     */
    static class EncryptedKeyValidator implements PopValidator {
        byte[] encryptedValue;
        byte[] encryptedKey;
        String asymAlgorithm;
        AlgorithmParameterSpec asymParams;
        String[] symAlgorithm;
        final CRMFCertRequest owner;
        final KeyType keyType;

        EncryptedKeyValidator(final CRMFCertRequest ownerIn, final KeyType keyTypeIn) {
            owner = ownerIn;
            keyType = keyTypeIn;
        }

        @Override
        public void validate() throws InvalidAlgorithmParameterException {
            // Always throws, because decryption needs the key supplied in
            // ValidateEncryptedKeyParams.
            throw new InvalidAlgorithmParameterException("Validation parameters were expected "
                                                         + "(com.rsa.jsafe.cert.crmf.ValidateEncryptedKeyParams)");
        }

        @Override
        public void validate(final ValidateParameters params) throws NoSuchAlgorithmException,
            ValidationFailedException, InsufficientValidationInfoException, InvalidAlgorithmParameterException {
            // Checks run before any crypto: parameter type first, then that a public key is
            // present, then that both algorithms were recognised.
            if (!(params instanceof ValidateEncryptedKeyParams)) {
                throw new InvalidAlgorithmParameterException("Expected "
                                                             + "com.rsa.jsafe.cert.crmf.ValidateEncryptedKeyParams");
            }
            // Make sure the certificate has a public key.
            if (owner.getSubjectPublicKey() == null) {
                throw new InsufficientValidationInfoException("Proof-of-possession could not be validated: "
                                                + "request did not contain a public key");
            }

            // Make sure we support the algorithm.
            if (asymAlgorithm == null) {
                throw new NoSuchAlgorithmException("Asymmetric algorithm specified in request POP not supported for CRMF.");
            }
            if (symAlgorithm == null) {
                throw new NoSuchAlgorithmException("Symmetric algorithm specified in request POP not supported for CRMF.");
            }
            final ValidateEncryptedKeyParams decryptParams = (ValidateEncryptedKeyParams) params;
            final PrivateKey decryptionKey = decryptParams.getDecryptKey();

            try {
                // encryptedValue is decrypted with the caller's private key to get the raw
                // symmetric key. That key decrypts encryptedKey into PKCS#8 bytes, which are
                // turned into a private key using the subject key's algorithm and checked against
                // the public key.
                final CipherEngine asymCipher = KeyFactoryFinder.findCipher(asymAlgorithm, owner.context,
                        KeyAlgorithms.PROVIDERS);
                asymCipher.engineInit(Cipher.DECRYPT_MODE, decryptionKey, null);

                final byte[] unencryptedSymKey = asymCipher.engineDoFinal(encryptedValue, 0, encryptedValue.length);
                final SecretKeySpec symKeySpec = new SecretKeySpec(unencryptedSymKey, symAlgorithm[0]);

                final BaseCipherSpi symCipher = (BaseCipherSpi) KeyFactoryFinder.findCipher(symAlgorithm[0],
                        owner.context, KeyAlgorithms.PROVIDERS);

                // A longer name array is read as algorithm, mode, padding at indexes 0, 1 and 2.
                if (symAlgorithm.length > 1) {
                    symCipher.engineSetMode(symAlgorithm[1]);
                    symCipher.engineSetPadding(symAlgorithm[2]);
                }
                if (asymParams != null) {
                    symCipher.engineInit(Cipher.DECRYPT_MODE, symKeySpec, asymParams, null);
                } else {
                    symCipher.engineInit(Cipher.DECRYPT_MODE, symKeySpec, null);
                }
                byte[] keyBytes;
                keyBytes = symCipher.engineDoFinal(encryptedKey, 0, encryptedKey.length);

                final PrivateKey privKey = KeyFactoryFinder.find(owner.getSubjectPublicKey().getAlgorithm(),
                        owner.context, KeyAlgorithms.PROVIDERS, null)
                        .engineGeneratePrivate(new PKCS8EncodedKeySpec(keyBytes));
                verifyDecryptedKey(owner.getSubjectPublicKey(), privKey);
            } catch (NoSuchAlgorithmException e) {
                // These two are passed through unchanged, before the GeneralSecurityException
                // catch below would wrap them.
                throw e;
            }  catch (ValidationFailedException e) {
                throw e;
            } catch (InvalidKeySpecException e) {
                // A bad PKCS#8 encoding gets its own message; other crypto failures share the
                // generic one.
                throw new ValidationFailedException("Decrypted value was not a valid private key", e);

            } catch (GeneralSecurityException e) {
                throw new ValidationFailedException("Encrypted key could not be validated.", e);
            }
        }

        private void verifyDecryptedKey(final PublicKey pubKey, final PrivateKey privKey) throws
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, SignatureException, ValidationFailedException {
            // For ENCIPHERMENT, RSA is checked by encrypting 20 zero bytes with the public key and
            // decrypting with the private key, and EC by a sign-and-verify round trip. For
            // KEY_AGREEMENT, DH checks y = g^x mod p; example p=23, g=5, x=6 gives 5^6 = 15625 ≡
            // 8, so y must be 8.
            if (keyType == KeyType.ENCIPHERMENT) {
                if (pubKey instanceof RSAPublicKey) {
                    byte[] toEncrypt = new byte[20];
                    final CipherEngine rsaCipher = KeyFactoryFinder.findCipher("RSA", owner.context,
                            KeyAlgorithms.PROVIDERS);

                    rsaCipher.engineInit(Cipher.ENCRYPT_MODE, pubKey, owner.random);
                    byte[] encrypted = rsaCipher.engineDoFinal(toEncrypt, 0, toEncrypt.length);
                    rsaCipher.engineInit(Cipher.DECRYPT_MODE, privKey, owner.random);
                    byte[] decrypted = rsaCipher.engineDoFinal(encrypted, 0, encrypted.length);
                    if (!Arrays.equals(toEncrypt, decrypted)) {
                        throw new java.security.InvalidKeyException("Decrypted key was not a valid private key for the subject public key.");
                    }
                } else if (pubKey instanceof ECPublicKey) {
                    final String sigAlg = "SHA1WithECDSA";
                    verifyWithSignature(pubKey, privKey, sigAlg);
                } else {
                    throw new java.security.InvalidKeyException("Unsupported encipherment key.");
                }
            } else if (keyType == KeyType.KEY_AGREEMENT) {
                if (pubKey instanceof DHPublicKey) {
                    BigInteger g = ((DHPublicKey) pubKey).getParams().getG();
                    BigInteger p = ((DHPublicKey) pubKey).getParams().getP();
                    if (!g.modPow(((DHPrivateKey) privKey).getX(), p).equals(((DHPublicKey) pubKey).getY())) {
                        throw new ValidationFailedException("Decrypted key was not a valid private key for the subject public key.");
                    }
                } else if (pubKey instanceof ECPublicKey) {
                    final String sigAlg = "SHA1WithECDSA";

                    verifyWithSignature(pubKey, privKey, sigAlg);
                } else {
                    throw new java.security.InvalidKeyException("Unsupported key agreement key.");
                }
            }
        }

        private void verifyWithSignature(final PublicKey pubKey, final PrivateKey privKey, final String sigAlg)
                throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, ValidationFailedException {
            // Signs 20 zero bytes with the private key and verifies them with the public key on
            // the same engine. A false result means the keys do not form a pair.
            byte[] toSign = new byte[20];
            final JsafeSignature signature = KeyFactoryFinder.findSignature(sigAlg, owner.context,
                    KeyAlgorithms.PROVIDERS);
            signature.engineInitSign(privKey, owner.random);
            signature.engineUpdate(toSign, 0, toSign.length);
            final byte[] toVerify = signature.engineSign();
            signature.engineInitVerify(pubKey);
            signature.engineUpdate(toSign, 0, toSign.length);
            if (!signature.engineVerify(toVerify)) {
                throw new ValidationFailedException("Decrypted key was not a valid private key for the subject public key.");
            }
        }

    }

    /**
     * Both forms throw an unchecked UnsupportedOperationException rather than a validation
     * exception.
     */
    static class EnvelopedDataValidator implements PopValidator {
        @Override
        public void validate() {
            throw new UnsupportedOperationException("Validation of keys contained in EnvelopedData is"
                                                    + " not currently supported.");
        }

        @Override
        public void validate(final ValidateParameters params) {
            throw new UnsupportedOperationException("Validation of keys contained in EnvelopedData is"
                                                    + " not currently supported.");
        }
    }

    /**
     * Both forms report that validity is unknown, whatever parameters are given.
     */
    static class NoPopValidator implements PopValidator {
        @Override
        public void validate() throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                                  + "request does not contain a Proof-Of-Possession.");
        }

        @Override
        public void validate(final ValidateParameters params) throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                    + "request does not contain a Proof-Of-Possession.");
        }
    }

    /**
     * RA-verified POPs carry nothing to check, so both forms report that validity is unknown.
     */
    static class RaVerifiedValidator implements PopValidator {
        @Override
        public void validate() throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                          + "request contains RA-Verified Proof-Of-Possession.");
        }

        @Override
        public void validate(final ValidateParameters params) throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                    + "request contains RA-Verified Proof-Of-Possession.");
        }

    }

    /**
     * A subsequent-message POP carries no proof in the request, so both forms report that validity
     * is unknown.
     */
    static class SubsequentMessageValidator implements PopValidator {
        @Override
        public void validate() throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                                                          + "unable to validate request with POPOPrivKey using"
                                                          + "the subsequentMessage indicator.");
        }

        @Override
        public void validate(final ValidateParameters params) throws InsufficientValidationInfoException {
            throw new InsufficientValidationInfoException("Validity Unknown: "
                    + "unable to validate request with POPOPrivKey using"
                    + "the subsequentMessage indicator.");
        }

    }

    /**
     * Filled by parseSignaturePop or buildSignaturePop. The mac fields matter only when usesMac is
     * set.
     */
    static class SignatureKeyValidator implements PopValidator {
        byte[] signedData;
        byte[] signature;
        String sigAlgorithm;
        String macAlgorithm;
        boolean usesMac;
        byte[] macInput;
        byte[] macValue;
        int macIterations;
        byte[] macSalt;
        final CRMFCertRequest owner;

        SignatureKeyValidator(final CRMFCertRequest ownerIn) {
            owner = ownerIn;
        }

        @Override
        public void validate()
                throws NoSuchAlgorithmException, ValidationFailedException,
                InsufficientValidationInfoException, InvalidAlgorithmParameterException {

            // Do not need ValidateParameters -- but check if some are needed just to give
            // a better message.
            if (usesMac) {
                // A MAC-backed POP is rejected before any signature work, because the shared
                // secret comes only through ValidateSignKeyParams.
                throw new InvalidAlgorithmParameterException("Expected ValidateSignKeyParams to perform MAC."
                                                             + " Use alternate validate method.");
            }
            verifySignature();
        }

        private void verifySignature() throws NoSuchAlgorithmException, ValidationFailedException,
                InsufficientValidationInfoException {
            // Checks the algorithm and public key before looking up an engine, so these cases
            // raise their own exception types.
            if (sigAlgorithm == null) {
                throw new NoSuchAlgorithmException("Signature algorithm not supported.");
            }
            final PublicKey pubkey = owner.getSubjectPublicKey();
            if (pubkey == null) {
                throw new InsufficientValidationInfoException("Proof-of-possession could not be validated: "
                                                              + "request did not contain a public key");
            }
            try {

                final JsafeSignature signature = KeyFactoryFinder.findSignature(sigAlgorithm, owner.context,
                            KeyAlgorithms.PROVIDERS);
                signature.engineInitVerify(pubkey);
                signature.engineUpdate(signedData, 0, signedData.length);
                // Failure is thrown inside the try so that the catch below turns it into
                // ValidationFailedException.
                if (!signature.engineVerify(this.signature)) {
                    throw new SignatureException("Signature verification failed.");
                }
            } catch (NoSuchAlgorithmException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new ValidationFailedException("Proof-of-possession could not be validated.", e);
            }
        }

        @Override
        public void validate(final ValidateParameters params) throws NoSuchAlgorithmException, ValidationFailedException,
                InsufficientValidationInfoException, InvalidAlgorithmParameterException {
            // The signature is verified first. A request without a MAC then still fails, telling
            // the caller to use the no-argument form.
            if (!(params instanceof ValidateSignKeyParams)) {
                throw new InvalidAlgorithmParameterException("Expected "
                                                             +  "com.rsa.jsafe.cert.crmf.CRMFValidatePOPSignKeyParams.");
            }

            verifySignature();

            final ValidateSignKeyParams signParams = (ValidateSignKeyParams) params;
            if (!usesMac) {
                throw new InvalidAlgorithmParameterException("Request does not contain MAC for validation:"
                                                             + " validate parameters were not required. "
                                                             + "Use alternate method.");
            }


            if (macAlgorithm == null) {
                throw new NoSuchAlgorithmException("Mac algorithm not supported.");
            }


            // Byte 0 is skipped on both sides because authInfo keeps the template's [6] tag while
            // macInput keeps its own tag; lengths and contents must match exactly. authInfo is set
            // only when parsing, so generated requests skip this check.
            if (owner.authInfo != null
                    && !ArrayUtil.regionEquals( // First byte is tag
                            owner.authInfo, 1, owner.authInfo.length - 1,
                            macInput, 1, macInput.length - 1)) {
                throw new ValidationFailedException("SubjectPublicKeyInfo in POPOSigningKeyInput did not match "
                                         + "SubjectPublicKeyInfo in the CertTemplate.");

            }

            // The MAC is derived the same way as in computeMac, from the caller's secret, the
            // stored salt and the count, and compared with the stored MAC bytes. The derived key
            // is cleared in finally.
            SecretKey passwordKey = null;
            try {
                final PBEParameterSpec pbeSpec = new PBEParameterSpec(macSalt, macIterations);
                PBEKeySpec ks = new PBEKeySpec(signParams.getSharedSecret());
                passwordKey = KeyFactoryFinder.findSecretKeyFactory(macAlgorithm, owner.context,
                        KeyAlgorithms.PROVIDERS, null).engineGenerateSecret(ks);
                MacEngine mac = KeyFactoryFinder.findMac(macAlgorithm, owner.context, KeyAlgorithms.PROVIDERS);
                mac.engineInit(passwordKey, pbeSpec);
                mac.engineUpdate(macInput, 0, macInput.length);
                byte[] generatedMac = mac.engineDoFinal();
                if (!Arrays.equals(macValue, generatedMac)) {
                    throw new ValidationFailedException("MAC verify failed.");
                }
            } catch (NoSuchAlgorithmException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new ValidationFailedException("Error while computing MAC", e);
            } finally {
                SensitiveData.clear(passwordKey);
            }
        }
    }

}
