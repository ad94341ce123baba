/*
 * Validates an X.509 certificate chain with PKIX, taking trusted certificates, CRLs and stored
 * OCSP responses from three abstract sources a subclass supplies. The flag-driven
 * getCertificateChain picks a validation instant from the expiry flag. It runs a CertPathValidator
 * over an explicit path when OCSP responses exist, and builds a path with a Bouncy Castle
 * CertPathBuilder when CRLs exist or nothing was validated. The signing-time variant runs one
 * validator pass at the given instant. Both return the path's certificates followed by every trust
 * anchor, and helpers search CRLs for revoked entries and read key identifiers as hex.
 */
package net.normelia.dsm.validation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.DSMCRL;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

@Slf4j
public abstract class CertificateVerifier {
    /**
     * Called several times within one validation, so it must be non-null and return the same CRL
     * list each time; the size checks and the later get(0) rely on that.
     */
    public abstract CRLSource getCrlSource();

    /**
     * Self-signed certificates from this source become trust anchors; any other is used only when
     * its subject key identifier equals the target's authority key identifier.
     */
    public abstract CertificateSource getTrustedCertSource();

    /**
     * Keys are certificates and values are DER-encoded OCSP response bytes, as OCSPResp parses
     * them; a null map is treated as empty.
     */
    public abstract Map<X509Certificate, byte[]> getOcspResponseMap();

    /**
     * Runs the signing-time variant and drops the returned chain, so success shows only as the
     * absence of an exception.
     */
    public void validateCertificationChain(DSMCertificate certificateToValidate, boolean ignoreRevocationCheck, Date signTime) throws CertificateValidationException, DSMException {
        getCertificateChain(certificateToValidate, ignoreRevocationCheck, signTime);
    }

    /**
     * Same as above, but runs the flag-driven variant.
     */
    public void validateCertificationChain(DSMCertificate certificateToValidate, boolean ignoreRevocationCheck, boolean ignoreCertificateExpiry) throws CertificateValidationException, DSMException {
        getCertificateChain(certificateToValidate, ignoreRevocationCheck, ignoreCertificateExpiry);
    }

    /**
     * The target is matched by the serial number and issuer of certificateToValidate. A non-empty
     * OCSP map triggers a validator pass; CRLs or an absent path then trigger a builder pass whose
     * path replaces the first, so with both present the chain is checked twice. With
     * ignoreExpiryDate, the instant is the OCSP producedAt or the first CRL's thisUpdate when that
     * is earlier than notAfter, else notAfter; without the flag it is now.
     */
    public List<DSMCertificate> getCertificateChain(DSMCertificate certificateToValidate, boolean ignoreRevocationCheck, boolean ignoreExpiryDate)
            throws CertificateValidationException, DSMException {
        try {

            log.debug("getCertificateChain() certificateToValidate [{}] ignoreRevocationCheck [{}] ignoreExpiryDate [{}]", certificateToValidate.getSubjectDN(), ignoreRevocationCheck, ignoreExpiryDate);
            // Stays null unless the OCSP pass runs, which forces the builder pass below.
            CertPath path = null;
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX",
                    new BouncyCastleProvider());
            X509CertSelector endConstraints = new X509CertSelector();
            endConstraints.setSerialNumber(certificateToValidate.getSerialNumber());
            endConstraints.setIssuer(certificateToValidate.getIssuerX500Principal());
            // Becomes the builder's CertStore: the target, the matching trusted intermediates and,
            // later, every CRL.
            List<X509Extension> trustAnchorAndCRLs = new ArrayList<X509Extension>();
            // Explicit path for the OCSP pass: matched intermediates in source order, then the
            // target appended last.
            List<X509Certificate> certList = new ArrayList<X509Certificate>();
            trustAnchorAndCRLs.add(certificateToValidate.getCertificate());
            // A HashSet has no defined iteration order, so the anchors appended to the result come
            // in no fixed order; an empty set makes the PKIX parameter constructors throw
            // InvalidAlgorithmParameterException, reported as DSMException.
            Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();

            // Adding the trustedCertSource as TrustAnchor if it is self-signed.
            for (DSMCertificate certElement : getTrustedCertSource().getCertificates()) {
                if (certElement.isSelfSigned()) {
                    TrustAnchor trustAnchor = new TrustAnchor(certElement.getCertificate(), null);
                    trustAnchors.add(trustAnchor);
                } else {
                    // Only a trusted intermediate whose subject key id matches the certificate's authority key id is added
                    String akidToValidate = getAuthorityKeyIdentifier(certificateToValidate.getCertificate());
                    String skidTrusted = getSubjectKeyIdentifier(certElement.getCertificate());
                    // A target without an authority key identifier gets no intermediates from this
                    // source; both sides are lowercase hex from Hex.encode.
                    if (akidToValidate != null && akidToValidate.equalsIgnoreCase(skidTrusted)) {
                        trustAnchorAndCRLs.add(certElement.getCertificate());
                        certList.add(certElement.getCertificate());
                    }
                }
            }

            Map<X509Certificate, byte[]> ocspResMap = getOcspResponseMap();
            if (ocspResMap == null) {
                ocspResMap = new HashMap<X509Certificate, byte[]>();
            }

            // The OCSP pass runs when at least one stored response exists, whichever certificate
            // it belongs to.
            if (ocspResMap.size() != 0) {
                CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
                PKIXRevocationChecker rc = (PKIXRevocationChecker) cpv.getRevocationChecker();
                // NO_FALLBACK stops the checker from falling back to CRLs when the OCSP check
                // cannot decide.
                rc.setOptions(EnumSet.of(PKIXRevocationChecker.Option.NO_FALLBACK));
                certList.add(certificateToValidate.getCertificate());
                rc.setOcspResponses(ocspResMap);
                // Looks up the provider registered under the name "BC"; if none is registered,
                // NoSuchProviderException is reported as DSMException.
                CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
                PKIXParameters params = new PKIXParameters(trustAnchors);
                if (!ignoreRevocationCheck) {
                    params.addCertPathChecker(rc);
                    log.trace("RC was added into PKIXParameters");
                } else {
                    log.trace("RC was NOT added into PKIXParameters");
                }
                // The target's own stored response is read only to take its producedAt time for
                // the validation date.
                OCSPResp ocspResp = new OCSPResp(new ByteArrayInputStream(ocspResMap.get(certificateToValidate.getCertificate())));
                BasicOCSPResp basicOCSPResp = (BasicOCSPResp) ocspResp.getResponseObject();

                if (ignoreExpiryDate) {
                    // Example: with notAfter on day 100, producedAt on day 90 validates at day 90,
                    // while producedAt on day 120 validates at day 100, so an expired certificate
                    // is judged at an instant when it was still valid.
                    if (basicOCSPResp.getProducedAt().before(certificateToValidate.getCertificate().getNotAfter())) {
                        params.setDate(basicOCSPResp.getProducedAt());
                    } else {
                        // OCSP response produced after expiry: validate at the certificate's expiry date
                        params.setDate(certificateToValidate.getCertificate().getNotAfter());
                    }
                } else {
                    params.setDate(new Date());
                }
                // Matches the checker choice above, so revocation is either fully on or fully off.
                params.setRevocationEnabled(!ignoreRevocationCheck);

                path = cf.generateCertPath(certList);
                // A failure here throws CertPathValidatorException, which reaches the
                // GeneralSecurityException handler and becomes DSMException rather than
                // CertificateValidationException.
                cpv.validate(path, params);
            }

            // Runs when any CRL exists or when the OCSP pass was skipped; with neither CRLs nor
            // OCSP responses it still builds from the anchors and trusted intermediates alone.
            if ((getCrlSource().getCRLs().size() != 0) || (path == null)) {
                for (DSMCRL crlEntry : getCrlSource().getCRLs()) {
                    // CRLs join the store so the builder's built-in revocation check can find
                    // them.
                    trustAnchorAndCRLs.add(crlEntry.getX509CRL());
                }

                CollectionCertStoreParameters params = new CollectionCertStoreParameters(trustAnchorAndCRLs);
                CertStore store = CertStore.getInstance("Collection", params);
                // The selector restricts the build to the target, and besides the anchors the
                // store is the only source of certificates and CRLs.
                PKIXBuilderParameters buildParams = new PKIXBuilderParameters(trustAnchors, endConstraints);
                buildParams.addCertStore(store);

                if (ignoreExpiryDate) {
                    // Only the first CRL's thisUpdate is consulted. If it is not before notAfter,
                    // the chain is judged as of the certificate's expiry instant.
                    if (getCrlSource().getCRLs().size() != 0) {
                        X509CRL crl = getCrlSource().getCRLs().get(0).getX509CRL();
                        // Backdate validation to the CRL's issue time if it precedes the certificate expiry
                        if (crl.getThisUpdate().before(certificateToValidate.getCertificate().getNotAfter())) {
                            // Example: thisUpdate on day 80 with notAfter on day 100 validates at
                            // day 80; thisUpdate on day 110 would instead validate at day 100.
                            buildParams.setDate(crl.getThisUpdate());
                        } else {
                            buildParams.setDate(certificateToValidate.getCertificate().getNotAfter());
                        }

                    } else {
                        buildParams.setDate(certificateToValidate.getCertificate().getNotAfter());
                    }
                } else {
                    buildParams.setDate(new Date());
                }
                // No stored OCSP responses are given to this pass; only the store's contents feed
                // it.
                buildParams.setRevocationEnabled(!ignoreRevocationCheck);

                PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(buildParams);
                // Replaces any path already validated by the OCSP pass.
                path = result.getCertPath();
            }

            List<DSMCertificate> certChain = new ArrayList<DSMCertificate>();
            // A built PKIX path leaves out its anchor, so every anchor in the set is appended
            // after the path, not only the one the path chains to.
            for (Iterator it = path.getCertificates().iterator(); it.hasNext(); ) {
                certChain.add(DSMCertificate.getInstance((X509Certificate) it.next()));
            }
            for (Iterator<TrustAnchor> trustAnchorIterator = trustAnchors.iterator(); trustAnchorIterator.hasNext(); ) {
                certChain.add(DSMCertificate.getInstance(trustAnchorIterator.next().getTrustedCert()));
            }

            return certChain;
        } catch (CertPathBuilderException e) {
            // CertPathBuilderException is caught before its superclass GeneralSecurityException; a
            // build failure caused by a validation error becomes CertificateValidationException
            // with that message, and any other becomes DSMException.
            if (e.getCause() instanceof CertPathValidatorException) {
                CertPathValidatorException ex = (CertPathValidatorException) e.getCause();
                log.error("Certificate validation failed: " + ex.getMessage(), e);
                throw new CertificateValidationException(ex.getMessage());
            } else {
                throw new DSMException("Error occur during certificate path validation", e);
            }
        } catch (GeneralSecurityException e) {
            log.error("Error occur during certificate path validation", e);
            throw new DSMException("Error occur during certificate path validation", e);
        } catch (IOException e) {
            // Raised when the stored OCSP bytes for the target cannot be parsed.
            throw new DSMException("Error occur during certificate path validation - Failed to generate OCSP from stored response", e);
        } catch (OCSPException e) {
            throw new DSMException("Error occur during certificate path validation - Failed to generate retrieve basic OCSP response", e);
        }
    }

    /**
     * Single validator pass at signTime over the matched intermediates followed by the target,
     * with no builder. CRLs, when present, reach the validator as a CertStore. A null signTime
     * makes PKIXParameters use the current time. Every failure, including a failed validation, is
     * rethrown as DSMException.
     */
    public List<DSMCertificate> getCertificateChain(DSMCertificate certificateToValidate, boolean ignoreRevocationCheck, Date signTime) throws CertificateValidationException,
            DSMException {
        try {
            log.debug("getCertificateChain() certificateToValidate [{}] ignoreRevocationCheck [{}] signTime [{}]", certificateToValidate.getSubjectDN(), ignoreRevocationCheck, signTime);


            CertPath path = null;
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX",
                    new BouncyCastleProvider());
            X509CertSelector endConstraints = new X509CertSelector();
            endConstraints.setSerialNumber(certificateToValidate.getSerialNumber());
            endConstraints.setIssuer(certificateToValidate.getIssuerX500Principal());
            List<X509Extension> trustAnchorAndCRLs = new ArrayList<X509Extension>();
            List<X509Certificate> certList = new ArrayList<X509Certificate>();
            trustAnchorAndCRLs.add(certificateToValidate.getCertificate());
            Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();

            // Adding the trustedCertSource as TrustAnchor if it is self-signed.
            for (DSMCertificate certElement : getTrustedCertSource().getCertificates()) {
                if (certElement.isSelfSigned()) {
                    TrustAnchor trustAnchor = new TrustAnchor(certElement.getCertificate(), null);
                    trustAnchors.add(trustAnchor);
                } else {
                    // Only a trusted intermediate whose subject key id matches the certificate's authority key id is added
                    String akidToValidate = getAuthorityKeyIdentifier(certificateToValidate.getCertificate());
                    String skidTrusted = getSubjectKeyIdentifier(certElement.getCertificate());
                    if (akidToValidate != null && akidToValidate.equalsIgnoreCase(skidTrusted)) {
                        trustAnchorAndCRLs.add(certElement.getCertificate());
                        certList.add(certElement.getCertificate());
                    }
                }
            }

            Map<X509Certificate, byte[]> ocspResMap = getOcspResponseMap();
            if (ocspResMap == null) {
                ocspResMap = new HashMap<X509Certificate, byte[]>();
            }

            CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
            // The checker is created even when revocation is ignored, but attached only when it is
            // not.
            PKIXRevocationChecker rc = (PKIXRevocationChecker) cpv.getRevocationChecker();

            if (getCrlSource().getCRLs().size() != 0) {
                for (DSMCRL crlEntry : getCrlSource().getCRLs()) {
                    trustAnchorAndCRLs.add(crlEntry.getX509CRL());
                }
            }

            CollectionCertStoreParameters collectionCertStoreParams = new CollectionCertStoreParameters(trustAnchorAndCRLs);
            CertStore store = CertStore.getInstance("Collection", collectionCertStoreParams);

            certList.add(certificateToValidate.getCertificate());
            // Unlike the flag-driven variant, no NO_FALLBACK option is set, so the checker keeps
            // its default options; an empty map simply supplies no stored responses.
            rc.setOcspResponses(ocspResMap);
            CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
            PKIXParameters params = new PKIXParameters(trustAnchors);
            if (!ignoreRevocationCheck) {
                params.addCertPathChecker(rc);
                log.trace("RC was added into PKIXParameters");
            } else {
                log.trace("RC was NOT added into PKIXParameters");
            }
            params.setRevocationEnabled(!ignoreRevocationCheck);
            // The CertStore is attached only when it holds CRLs.
            if (getCrlSource().getCRLs().size() != 0) {
                params.addCertStore(store);
            }

            params.setDate(signTime);

            path = cf.generateCertPath(certList);
            cpv.validate(path, params);

            List<DSMCertificate> certChain = new ArrayList<DSMCertificate>();
            for (Iterator it = path.getCertificates().iterator(); it.hasNext(); ) {
                certChain.add(DSMCertificate.getInstance((X509Certificate) it.next()));
            }
            for (Iterator<TrustAnchor> trustAnchorIterator = trustAnchors.iterator(); trustAnchorIterator.hasNext(); ) {
                certChain.add(DSMCertificate.getInstance(trustAnchorIterator.next().getTrustedCert()));
            }

            return certChain;
        } catch (GeneralSecurityException e) {
            log.error("Error occur during certificate path validation", e);
            throw new DSMException("Error occur during certificate path validation", e);
        }
    }

    /**
     * Walks the chain in order and returns the first revoked entry found, matching by issuer name
     * and serial number; returns null when nothing is listed or the chain is empty.
     */
    public X509CRLEntry findCRLEntry(List<DSMCertificate> certChain) throws GeneralSecurityException {
        for (DSMCertificate certificate : certChain) {

            // The store holding every CRL is rebuilt for each certificate in the chain.
            List x509CRLs = new ArrayList();
            for (DSMCRL crl : getCrlSource().getCRLs()) {
                x509CRLs.add(crl.getX509CRL());
            }
            CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(x509CRLs));

            X509CRLSelector selector = new X509CRLSelector();
            selector.addIssuer(certificate.getIssuerX500Principal());

            for (Iterator it = store.getCRLs(selector).iterator(); it.hasNext(); ) {
                X509CRL crl = (X509CRL) it.next();
                // Null when the serial number is not on this CRL, so the search goes on.
                X509CRLEntry entry = crl.getRevokedCertificate(certificate.getSerialNumber());

                if (entry != null) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * True only when the CRL's issuer name equals the certificate's subject and the CRL signature
     * verifies with that certificate's public key. A bad signature or an unusable key gives false;
     * encoding, algorithm or provider errors become DSMException. The name check runs first, so
     * verification is skipped for other issuers.
     */
    public boolean isCRLForCertificate(X509Certificate cert, X509CRL crl) throws DSMException {
        try {
            if (!crl.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
                return false;
            }
            crl.verify(cert.getPublicKey());
            return true;
        } catch (SignatureException e) {
            return false;
        } catch (InvalidKeyException e) {
            return false;
        } catch (CRLException e) {
            throw new DSMException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new DSMException(e);
        } catch (NoSuchProviderException e) {
            throw new DSMException(e);
        }
    }

    /**
     * Get the Subject Key Identifier (SKID) value from the certificate.
     */
    public String getSubjectKeyIdentifier(X509Certificate cert) {
        // Subject key identifier extension OID; getExtensionValue returns the value wrapped in a
        // DER OCTET STRING, which is unwrapped before parsing, and a missing extension gives null.
        byte[] extensionValue = cert.getExtensionValue("2.5.29.14");
        if (extensionValue == null) {
            return null;
        }
        byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(octets);
        byte[] keyIdentifier = subjectKeyIdentifier.getKeyIdentifier();

        // Lowercase hex with no separators, compared case-insensitively against authority key
        // identifiers.
        return new String(Hex.encode(keyIdentifier));
    }

    /**
     * Get the Authority Key Identifier value from the certificate.
     */
    public String getAuthorityKeyIdentifier(X509Certificate cert) {
        // Authority key identifier extension OID, unwrapped the same way as above.
        byte[] extensionValue = cert.getExtensionValue("2.5.29.35");
        if (extensionValue == null) {
            return null;
        }
        byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(octets);
        // Only the keyIdentifier field is used; any issuer name and serial number in the extension
        // are ignored.
        byte[] keyIdentifier = authorityKeyIdentifier.getKeyIdentifier();
        return new String(Hex.encode(keyIdentifier));
    }
}
