/*
 * Base class for signature services that work on DocOutStream documents. It holds a
 * CertificateVerifier and provides helpers for the signing certificate's validity window, PKIX
 * chain building, CMS attribute reading and CMS signature verification. In validateDocument, each
 * signer's certificate is looked up in the embedded certificate store. The trust source may then
 * be widened with embedded certificates, by putting an anonymous CertificateVerifier into the
 * shared certificateVerifier field. The signature is then verified, either by hand or through
 * Bouncy Castle, and finally signing-time, revocation and expiry checks run. The field is always
 * restored in a finally block, so any widened trust source lasts only for that one call.
 */
package net.normelia.dsm.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.AbstractSignatureParameters;
import net.normelia.dsm.DSMException;
import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;
import net.normelia.dsm.SignaturePackaging;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.revocation.CertificateChainValidation;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.CertificateVerifier;
import net.normelia.dsm.validation.ValidationResult;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.exception.ExtCertPathValidatorException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Hex;

/** Abstract class for signature creation and validation > common functionality goes here as protected methods */
@Slf4j
public abstract class AbstractSignatureService<SP extends AbstractSignatureParameters>
        implements SignatureService<DocOutStream, SP> {

    /** OID to store the original filename in the Adobe-CAPICOM compatible (custom) doc-name attribute */
    private String CAPICOM_DOC_NAME_OID = "1.3.6.1.4.1.311.88.2.1";

    /**
     * Required to provide trusted certificates before signature creation and to validate an existing signature at a
     * later date.
     */
    protected CertificateVerifier certificateVerifier;

    /**
     * 
     * @param certificateVerifier - {@link CertificateVerifier} object, provides trusted list and (later) checks
     *            revocation info
     */
    public AbstractSignatureService(CertificateVerifier certificateVerifier) {
        // Rejecting null here lets every helper below use certificateVerifier without its own null
        // check, because updateCertificateVerifier also only ever stores a non-null instance.
        if (certificateVerifier == null) {
            throw new NullPointerException("CertificateVerifier cannot be null !");
        }
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * @param parameters - container for signature parameter, throws an {@link DSMException} if the current date is
     *            not inside Signing Certificate validity
     */
    protected void assertSigningDateInCertificateValidityRange(SP parameters) throws DSMException {

        // The check uses the current clock, not any date in parameters. Only after(notAfter) or
        // before(notBefore) rejects, so both bounds are inclusive and signing at exactly notAfter
        // passes.
        DSMCertificate signingCertificate = parameters.getSigningCertificate();
        Date notAfter = signingCertificate.getNotAfter();
        Date notBefore = signingCertificate.getNotBefore();
        Date signingDate = new Date();
        if ((signingDate.after(notAfter)) || (signingDate.before(notBefore))) {
            throw new DSMException("Signing Date (%s) is not in certificate validity range (%s, %s).",
                    signingDate.toString(), notBefore.toString(), notAfter.toString());
        }
    }

    /**
     * Every subclass must check if the validation capabilities of a certain signature service support the given
     * {@link DocOutStream} format.
     * 
     * @param toSignDocument
     * @throws DSMException
     */
    protected abstract void isValidationSupported(DocOutStream toSignDocument) throws DSMException;

    /**
     * This method returns a list of {@link DSMCertificate} that are the chain that validate the signing certificate.
     * 
     * @param certStoreFromSignedData
     * @param toVerifyDoc
     * @param certificateToValidate
     * @param ignoreCRL
     * @param ignoreExpiryDate
     * @return
     * @throws DSMException
     * @throws CRLException
     */
    private List<DSMCertificate> certList(final Store certStoreFromSignedData, final DocOutStream toVerifyDoc,
            final DSMCertificate certificateToValidate, final boolean ignoreCRL, final boolean ignoreExpiryDate)
            throws DSMException, CRLException {
        // Builds a PKIX path for certificateToValidate using only certificates carried in the
        // signed data. getMatches(null) returns every certificate in the store, and the target
        // itself is filtered out below.
        Collection<X509CertificateHolder> allCerts = certStoreFromSignedData.getMatches(null);
        // Remove the certificate to validate from the pool.
        List<DSMCertificate> certList = new ArrayList<DSMCertificate>();
        for (X509CertificateHolder x : allCerts) {
            try {
                DSMCertificate certificate = DSMCertificate.getInstance(new JcaX509CertificateConverter()
                        .setProvider("BC").getCertificate(x));
                // Certificates are compared by their DER encoding, so only a byte-identical copy
                // of the target is dropped from the pool.
                if (!Arrays.areEqual(certificate.getEncoded(), certificateToValidate.getEncoded())) {
                    certList.add(certificate);
                }
            } catch (CertificateException e) {
                // A certificate that cannot be converted is left out after its stack trace is
                // printed, and the path is built from the remaining ones.
                e.printStackTrace();
            }
        }

        // Check that the certificates pool contains (or not) items are already part of the trusted source.
        boolean trustedCMSSignedData = true;
        for (DSMCertificate x : certList) {
            if (certificateVerifier.getTrustedCertSource().getCertificates().contains(x) == false) {
                trustedCMSSignedData = false;
            }
        }

        try {
            // Build certificate validation chain
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", new BouncyCastleProvider());
            // The end entity is selected by serial number plus issuer, the pair that identifies
            // one X.509 certificate.
            X509CertSelector endConstraints = new X509CertSelector();
            endConstraints.setSerialNumber(certificateToValidate.getSerialNumber());
            endConstraints.setIssuer(certificateToValidate.getIssuerX500Principal());
            List trustAnchorAndCRLs = new ArrayList();
            // The target must be in the CertStore, or the builder has nothing that matches
            // endConstraints.
            trustAnchorAndCRLs.add(certificateToValidate.getCertificate());

            Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();

            for (DSMCertificate cert : certList) {
                // Self-signed certificates from the pool become the trust anchors and all others
                // are offered as intermediates. Anchors therefore come only from the signed data's
                // own certificates, not from the verifier's trusted source.
                if (!cert.isSelfSigned()) {
                    trustAnchorAndCRLs.add(cert.getCertificate());
                } else {
                    TrustAnchor trustAnchor = new TrustAnchor(cert.getCertificate(), null);
                    trustAnchors.add(trustAnchor);
                }
            }

            CollectionCertStoreParameters params = new CollectionCertStoreParameters(trustAnchorAndCRLs);
            CertStore store = CertStore.getInstance("Collection", params);
            // PKIXBuilderParameters throws InvalidAlgorithmParameterException, a
            // GeneralSecurityException, when trustAnchors is empty. That happens when the pool has
            // no self-signed certificate, and the error ends in the DSMException branch below.
            PKIXBuilderParameters buildParams = new PKIXBuilderParameters(trustAnchors, endConstraints);
            buildParams.addCertStore(store);
            // With ignoreExpiryDate set, the path is evaluated at the target's notAfter instant,
            // its last valid moment, so an already expired target can still chain. Otherwise the
            // path is evaluated at the present time.
            if (ignoreExpiryDate) {
                buildParams.setDate(certificateToValidate.getCertificate().getNotAfter());
            } else {
                buildParams.setDate(new Date());
            }
            // Passing ignoreCRL=true switches off the PKIX revocation checking done during the
            // build.
            buildParams.setRevocationEnabled(!ignoreCRL);
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(buildParams);
            CertPath path = result.getCertPath();

            List<DSMCertificate> certChain = new ArrayList<DSMCertificate>();

            // The built CertPath starts with the target and excludes the trust anchor, so the
            // anchor is appended after the loop. For example, target, intermediate and root give
            // the list [target, intermediate, root].
            for (Iterator it = path.getCertificates().iterator(); it.hasNext();) {
                certChain.add(DSMCertificate.getInstance((java.security.cert.X509Certificate) it.next()));
            }

            certChain.add(DSMCertificate.getInstance(result
                    .getTrustAnchor().getTrustedCert()));

            return certChain;
        } catch (CertPathBuilderException e) {
            // When the cause is a validator-level failure, it is rethrown as
            // CertificateValidationException with the validator's message. Any other build failure
            // is wrapped in DSMException.
            if (e.getCause() instanceof ExtCertPathValidatorException) {
                final ExtCertPathValidatorException ex = (ExtCertPathValidatorException) e.getCause();
                log.error("Certificate validation failed: " + ex.getMessage(), e);
                throw new CertificateValidationException(ex.getMessage());
            }
            throw new DSMException("Error occur during certificate path validation", e);
        } catch (GeneralSecurityException e) {
            log.error("Error occur during certificate path validation", e);
            throw new DSMException("Error occur during certificate path validation", e);
        }
    }

    /**
     * This method validate an signature and return a list of {@link ValidationResult}
     * 
     * @param sigData
     * @param parameters
     * @param toVerifyDoc
     * @return
     * @throws DSMException
     */
    protected List<ValidationResult> validateDocument(CMSSignedData sigData, SP parameters, DocOutStream toVerifyDoc)
            throws DSMException, CertificateValidationException {

        log.debug("*** validateDocument ***");
        // The verifier is captured before any swap, so the finally block can put it back however
        // validation ends.
        final CertificateVerifier originalVerifier = this.certificateVerifier;
        try {
            List<ValidationResult> validationResultList = new ArrayList<ValidationResult>();

            // Extract matching CMSSignedData certificates and verify them
            // Well formed CMSSignedData objects should contain one, and only one, certificate which match the SID.
            Store store = sigData.getCertificates();
            SignerInformationStore signers = sigData.getSignerInfos();
            log.debug("#Signer: " + signers.getSigners().size());
            for (Iterator it = signers.getSigners().iterator(); it.hasNext();) {
                log.debug("next signer");
                ValidationResult validationResult = new ValidationResult();
                SignerInformation signer = (SignerInformation) it.next();
                Collection<?> certCollection = store.getMatches(signer.getSID());
                log.debug("matching certs: " + certCollection.size());

                Iterator<?> certIt = certCollection.iterator();
                // Only the first matching certificate is used. If a signer's SID matches no
                // embedded certificate, next() throws NoSuchElementException, which none of the
                // catch clauses below handle.
                X509CertificateHolder signerCertificateHolder = (X509CertificateHolder) certIt.next();
                X509Certificate certFromSignedData = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                        signerCertificateHolder);
                log.debug("certFromSignedData: " + certFromSignedData);

                // With TRUSTED_CERTIFICATE_SOURCE_ONLY this whole block is skipped, so embedded
                // certificates never reach the verifier.
                if (parameters.getCertChainValidation() == CertificateChainValidation.COMBINATION
                        || parameters.getCertChainValidation() == CertificateChainValidation.SIGNATURE_STRUCTURE_ONLY) {
                    /*
                     * Update the trusted certificate source and the certificate chain with the certificates embedded
                     * in the CMSSignedData.
                     */
                    Collection<X509CertificateHolder> allCertificates = store.getMatches(null);
                    // A store holding one certificate or none is skipped, leaving the trust source
                    // and the parameters' chain unchanged.
                    if (allCertificates.size() > 1) {
                        List<DSMCertificate> certificateChain = new ArrayList<DSMCertificate>();
                        TrustedCertificateSource updatedTrustedCertSrc = null;
                        // COMBINATION starts from a copy of the current trusted certificates,
                        // while SIGNATURE_STRUCTURE_ONLY starts empty. Both build a new source
                        // instead of changing the verifier's own, and the outer condition
                        // guarantees updatedTrustedCertSrc is non-null below.
                        if (parameters.getCertChainValidation() == CertificateChainValidation.COMBINATION) {
                            updatedTrustedCertSrc = new TrustedCertificateSource();
                            for (Object trustedCert : this.certificateVerifier.getTrustedCertSource().getCertificates()) {
                                updatedTrustedCertSrc.addCertificate((DSMCertificate) trustedCert);
                            }
                        } else if (parameters.getCertChainValidation() == CertificateChainValidation.SIGNATURE_STRUCTURE_ONLY) {
                            updatedTrustedCertSrc = new TrustedCertificateSource();
                        }
                        for (X509CertificateHolder cert : allCertificates) {
                            X509Certificate currentCert = new JcaX509CertificateConverter().setProvider("BC")
                                    .getCertificate(cert);
                            DSMCertificate dsmCurrentCert = DSMCertificate.getInstance(currentCert);
                            if ((!certFromSignedData.equals(currentCert))
                                    && (!updatedTrustedCertSrc.getCertificates().contains(dsmCurrentCert))) {
                                // Not the current certificate and not present exactly in the same version (base64) in
                                // the pool. Therefore we use it to validate the signature.
                                updatedTrustedCertSrc.addCertificate(dsmCurrentCert);
                                certificateChain.add(dsmCurrentCert);
                            }
                        }
                        // The swap happens only when something new was found. It replaces
                        // certificateVerifier for the rest of this call, including
                        // getCertificateChain and findCRLEntry below, and keeps the current CRL
                        // source and OCSP map.
                        if (!certificateChain.isEmpty()) {
                            updateCertificateVerifier(updatedTrustedCertSrc,
                                    this.certificateVerifier.getCrlSource(),
                                    this.certificateVerifier.getOcspResponseMap());
                        }

                        // A chain already on parameters is kept. Because parameters is changed
                        // here, only the first signer that reaches this point records its embedded
                        // chain, and later signers see it already set.
                        if (parameters.getCertificateChain() == null) {
                            parameters.setCertificateChain(certificateChain);
                        }
                    }
                }

                // Create signer information verifier
                SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(new BouncyCastleProvider()).build(signerCertificateHolder);

                // LEGACY packaging with signed attributes is checked by hand: signing time against
                // certificate validity, then the message digest against the recomputed content
                // digest, then the raw signature. All other cases go through signer.verify.
                if ((parameters.getSignaturePackaging() == SignaturePackaging.LEGACY && (signer.getSignedAttributes() != null))) {

                    /*
                     * Legacy format: verify signing time, message digest and the signature over the signed
                     * attributes manually.
                     */
                    log.debug("verifying non-standard CMS/P7 format");
                    Time signingTime = this.getSigningTime(signer);
                    // A missing signing-time attribute counts as valid here.
                    boolean isSigningTimeValid = signingTime == null
                            || signerCertificateHolder.isValidOn(signingTime.getDate());
                    if (isSigningTimeValid == false) {
                        throw new CertificateValidationException("Certificate is invalid at signing time");
                    }

                    // A missing message-digest attribute returns null, and the cast-and-read in
                    // the next statement then throws NullPointerException.
                    ASN1Primitive messageDigestValue = getSingleValuedSignedAttribute(signer, CMSAttributes.messageDigest,
                            "message-digest");

                    log.debug("signedMessageDigest: "
                            + Hex.toHexString(((ASN1OctetString) messageDigestValue).getOctets()));

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The digest is taken over the encapsulated content bytes exactly as
                    // CMSProcessable writes them, so sigData must carry its content.
                    CMSProcessable content = sigData.getSignedContent();
                    content.write(baos);
                    baos.close();

                    // The digest algorithm is the signer's digest OID mapped through
                    // DigestAlgorithm to its JCA name.
                    byte[] computedMessageDigest = MessageDigest.getInstance(
                            DigestAlgorithm.forOID(signer.getDigestAlgOID()).getJcaName()).digest(baos.toByteArray());
                    log.debug("Computed signedMessageDigest: " + Hex.toHexString(computedMessageDigest));

                    boolean isMessageDigestCorrect = Arrays.areEqual(
                            ((ASN1OctetString) messageDigestValue).getOctets(), computedMessageDigest);
                    if (isMessageDigestCorrect == false) {
                        throw new CertificateValidationException("Incorrect message digest");
                    }

                    SignatureAlgorithm signatureAlgorithm = null;
                    try {
                        // If the signer's encryption OID is not itself a known signature
                        // algorithm, the algorithm is composed from that encryption algorithm and
                        // the signer's digest algorithm.
                        signatureAlgorithm = SignatureAlgorithm.forOID(signer.getEncryptionAlgOID());
                    } catch (DSMException e) {
                        signatureAlgorithm = SignatureAlgorithm.getAlgorithm(EncryptionAlgorithm.forOID(signer
                                .getEncryptionAlgOID()), DigestAlgorithm.forOID(signer.getDigestAlgOID()));
                    }

                    Signature signature = Signature.getInstance(signatureAlgorithm.getJcaAlgorithm());
                    signature.initVerify(certFromSignedData);
                    // Under CMS, the signature covers the encoded signed attributes, not the
                    // content. The content is bound only through the message digest compared
                    // above, which is why that check must come first.
                    signature.update(signer.getEncodedSignedAttributes());

                    if (signature.verify(signer.getSignature()) == false) {
                        throw new CertificateValidationException("Failed to validate signature");
                    }
                } else {

                    log.debug("verifying standard CMS/P7 format");
                    // When the recomputed content digest differs, this call throws
                    // CMSSignerDigestMismatchException instead of returning false. That exception
                    // is caught at the end of the method and reported as an incorrect message
                    // digest.
                    boolean isSignerValid = signer.verify(verifier);
                    if (isSignerValid == false) {
                        throw new CertificateValidationException("Failed to validate signature");
                    }
                }

                AttributeTable signedAttrTable = signer.getSignedAttributes();
                log.debug("signedAttrTable: "
                        + (signedAttrTable == null ? "null" : String.valueOf(signedAttrTable.size())));
                // signedDate stays null when there are no signed attributes or no UTCTime
                // signing-time value, and the revocation and expiry checks below are then skipped.
                Date signedDate = null;
                if (signedAttrTable != null) {
                    // Check for signing time
                    Attribute signingTime = signedAttrTable.get(CMSAttributes.signingTime);
                    if (signingTime != null) {
                        Enumeration en = signingTime.getAttrValues().getObjects();
                        while (en.hasMoreElements()) {
                            Object obj = en.nextElement();
                            // Only UTCTime values are read, so a GeneralizedTime signing-time
                            // leaves signedDate null. With several values, the last UTCTime one
                            // wins.
                            if (obj instanceof ASN1UTCTime) {
                                signedDate = ((ASN1UTCTime) obj).getDate();
                            } else if (obj instanceof DERUTCTime) {
                                signedDate = ((DERUTCTime) obj).getDate();
                            }
                            if (signedDate != null) {
                                log.debug("Signing Datetime: " + signedDate);
                                validationResult.addSignedAttribute(CMSAttributes.signingTime.getId(), signedDate);
                            }
                        }
                    }

                    // CAPICOM: check for document name
                    Attribute capicomDocName = signedAttrTable.get(new ASN1ObjectIdentifier(CAPICOM_DOC_NAME_OID));
                    if (capicomDocName != null) {
                        ASN1Set valueSet = capicomDocName.getAttrValues();
                        // The whole encoded value set is passed in, so the helper has to strip the
                        // ASN.1 header bytes itself.
                        String payload = extractStringFromASN1ValueStruct(valueSet.getEncoded());
                        log.debug("CAPICOM doc name: " + payload);
                        validationResult.addSignedAttribute(CAPICOM_DOC_NAME_OID, payload);
                    }

                }


                if (signedDate != null) {
                    // The chain is resolved at signedDate rather than now, and the checks below
                    // treat element 0 as the signer's certificate.
                    List<DSMCertificate> certChain = certificateVerifier.getCertificateChain(DSMCertificate
                            .getInstance(certFromSignedData), parameters.isIgnoreRevocationInfo(), signedDate);
                    X509CRLEntry crlEntry = certificateVerifier.findCRLEntry(certChain);
                    // Revocation fails the signature only when the revocation date is before
                    // signedDate. A certificate revoked after signing still validates.
                    if ((crlEntry != null) && (crlEntry.getRevocationDate().before(signedDate) == true)) {
                        throw new CertificateValidationException("Certificate revoked at time of signing");
                    }

                    // Unlike the creation-time check, both bounds here are exclusive comparisons,
                    // so a signing time equal to notBefore or notAfter passes.
                    if ((signedDate.after(certChain.get(0).getNotAfter()) || (signedDate.before(certChain.get(0)
                            .getNotBefore())))) {
                        throw new CertificateValidationException("Certificate already expired at time of signing");
                    }
                }
                // Results follow signer order, one ValidationResult per signer, each carrying that
                // signer's certificate.
                validationResult.addCertificate(certFromSignedData);
                validationResultList.add(validationResult);
            }

            return validationResultList;
        } catch (CMSSignerDigestMismatchException e) {
            // This gives a digest mismatch found by signer.verify the same message as the
            // hand-made legacy check, so both paths report it alike.
            throw new CertificateValidationException("Incorrect message digest");
        } catch (CMSException | OperatorCreationException | GeneralSecurityException | ParseException | IOException e) {
            throw new DSMException("Failed to validate document", e);
        } finally {
            // The verifier is restored even when an exception escapes, so embedded certificates
            // never stay in the trust source after this call.
            this.certificateVerifier = originalVerifier;
        }
    }

    /**
     * Returns exactly one instance of the specified attribute Check that the specified attribute is a member of the
     * 'signed attributes' attribute set of the signer info as well as not being a member of the 'unsigned attributes'
     * attribute set, then return a single instance of this attribute.
     * 
     * @param attrOID See RFC 3852 CMS Section 5.3 signerInfo definition
     * @throws CMSException
     */
    private ASN1Primitive getSingleValuedSignedAttribute(SignerInformation signerInfo, ASN1ObjectIdentifier attrOID,
            String printableName) throws CMSException {
        // Any occurrence among the unsigned attributes is rejected first, even when the attribute
        // is also signed.
        AttributeTable unsignedAttrTable = signerInfo.getUnsignedAttributes();
        if (unsignedAttrTable != null && unsignedAttrTable.getAll(attrOID).size() > 0) {
            throw new CMSException("The " + printableName + " attribute MUST NOT be an unsigned attribute");
        }
        AttributeTable signedAttrTable = signerInfo.getSignedAttributes();
        if (signedAttrTable == null) {
            return null;
        }

        // With no instances the result is null, and with one instance holding one value that value
        // is returned. Two instances, or one instance holding two values, throw CMSException.
        ASN1EncodableVector v = signedAttrTable.getAll(attrOID);
        switch (v.size()) {
        case 0:
            return null;
        case 1:
            Attribute t = (Attribute) v.get(0);
            ASN1Set attrValues = t.getAttrValues();
            if (attrValues.size() != 1) {
                throw new CMSException("A " + printableName + " attribute MUST have a single attribute value");
            }
            return (attrValues.getObjectAt(0).toASN1Primitive());
        default:
            throw new CMSException("The SignedAttributes in a signerInfo MUST NOT include multiple instances of the "
                    + printableName + " attribute");
        }
    }

    /**
     * Returns the signing time
     * 
     * @throws CMSException
     */
    public Time getSigningTime(SignerInformation signerInfo) throws CMSException {
        ASN1Primitive validSigningTime = getSingleValuedSignedAttribute(signerInfo, CMSAttributes.signingTime,
                "signing-time");
        if (validSigningTime == null) {
            return null;
        }
        try {
            // Callers therefore get null only for a missing attribute. A malformed value always
            // becomes CMSException.
            return Time.getInstance(validSigningTime); // throws IllegalArgumentException on failure
        } catch (IllegalArgumentException e) {
            throw new CMSException("signing-time attribute value not a valid 'Time' structure");
        }
    }

    /**
     * This method extract the certificate list from a CMSSignedData that is used as TimeStampAuthority
     * 
     * @param tsaSignedData
     * @return
     * @throws DSMException
     */
    public List<X509CertificateHolder> getCertificateListFromCMSwithEmbeddedTSA(CMSSignedData tsaSignedData)
            throws DSMException {
        try {
            SignerInformationStore signerInfoStore = tsaSignedData.getSignerInfos();
            Collection<?> signerInfoCollection = signerInfoStore.getSigners();
            Iterator<?> signerInfoIt = signerInfoCollection.iterator();
            while (signerInfoIt.hasNext()) {
                SignerInformation signerInfo = (SignerInformation) signerInfoIt.next();
                // A signer without unsigned attributes or without a signature-time-stamp token
                // makes this chain throw NullPointerException, which the catch clause below does
                // not cover.
                AttributeTable at = signerInfo.getUnsignedAttributes();
                ASN1Encodable dob = at.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues()
                        .getObjectAt(0);
                byte[] encodedTsp = dob.toASN1Primitive().getEncoded();
                TimeStampToken result = null;
                if (encodedTsp != null) {
                    CMSSignedData cms = new CMSSignedData(encodedTsp);
                    // The method returns for the first signer whose token is decoded. The empty
                    // list is returned only when the loop finds no such signer.
                    result = new TimeStampToken(cms);

                    Store<X509CertificateHolder> storeTt = result.getCertificates();
                    // getMatches(null) returns every certificate stored in the time-stamp token.
                    return new ArrayList<X509CertificateHolder>(storeTt.getMatches(null));
                }
            }
            return new ArrayList<X509CertificateHolder>();
        } catch (IOException | CMSException | TSPException e) {
            throw new DSMException(e);
        }
    }

    /**
     * Replaces certificateVerifier with an anonymous CertificateVerifier that overrides only the
     * three accessors and inherits everything else. Because the method is public, a call from
     * outside validateDocument stays in effect, since the finally block there restores only the
     * verifier that was in place when that call began.
     */
    public void updateCertificateVerifier(final TrustedCertificateSource trustedCertSrc, final CRLSource crlSrc,
            final Map<X509Certificate, byte[]> ocspResponseMap) {
        this.certificateVerifier = new CertificateVerifier() {

            @Override
            public CRLSource getCrlSource() {
                return crlSrc;
            }

            @Override
            public CertificateSource getTrustedCertSource() {
                return trustedCertSrc;
            }

            @Override
            public Map<X509Certificate, byte[]> getOcspResponseMap() {
                return ocspResponseMap;
            }
        };
    }

    /**
     * Pulls text out of the encoded attribute value set by fixed byte offsets. It trims a trailing
     * zero pair, skips four header bytes (assuming short-form lengths for the SET and its inner
     * value), then decodes the rest as UTF-16LE or as plain bytes.
     */
    private String extractStringFromASN1ValueStruct(byte[] asn1Struct) {
        byte[] bytePayloadCut1 = null;
        // The input needs at least two bytes. A trailing 00 00 pair is treated as a UTF-16
        // terminator and removed.
        if (asn1Struct[asn1Struct.length - 1] == (byte) 0x00
                && asn1Struct[asn1Struct.length - 2] == (byte) 0x00) {
            bytePayloadCut1 = Arrays.copyOfRange(asn1Struct, 0, asn1Struct.length - 2);
        } else {
            bytePayloadCut1 = Arrays.copyOfRange(asn1Struct, 0, asn1Struct.length);
        }

        byte[] bytePayloadCut2 = Arrays.copyOfRange(bytePayloadCut1, 4, bytePayloadCut1.length);

        // decide between UTF8 and UTF16LE (not exact, decides by odd-indexed bytes with 0x00)
        Boolean isUTF16LE = true;
        // Example: the bytes 41 00 42 00 have a zero at every odd index, so they are read as
        // UTF-16LE and become "AB". The bytes 41 42 fail at index 1 and are read as plain bytes.
        // An empty payload counts as UTF-16LE and yields "".
        for (int count = 1; count < bytePayloadCut2.length; count += 2) {
            if (bytePayloadCut2[count] != (byte) 0x00) {
                isUTF16LE = false;
                count = bytePayloadCut2.length; // terminate loop
            }
        }

        if (isUTF16LE) {
            byte[] bytePayloadCut3 = new byte[bytePayloadCut2.length / 2];
            for (int count = 0; count < bytePayloadCut2.length; count += 2) {
                // Only the low byte of each UTF-16LE code unit is kept, so characters above U+00FF
                // do not survive.
                bytePayloadCut3[count <= 0 ? 0 : count / 2] = bytePayloadCut2[count];
            }
            return new String(bytePayloadCut3);
        } else {
            // new String(byte[]) decodes with the platform default charset, and the UTF-16LE
            // branch above does the same.
            return new String(bytePayloadCut2);
        }
    }

}
