/*
 * Checks a signature field's seed value constraints against the caller's credentials, options and
 * document before signing, throwing a parameter or document exception at the first rule that
 * fails. enforceSignatureHandlerSeed settles the subfilter, which enforceSignatureSeedValue takes
 * as a parameter for its revocation check. enforceSignatureSeedValue then runs the version,
 * digest, reason, attestation, revocation, timestamp and certificate checks in a fixed order. Most
 * checks act only when the seed value's flags word has the matching bit set, so a constraint
 * without its flag is ignored. Certificate checks branch on whether the credentials are
 * RSACredentials or JCECredentials and read the certificate through that type's own API.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFCertificateSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.services.digsig.SigCertificateSeedValue;
import com.adobe.pdfjt.services.digsig.SigSeedValue;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsDocMDP;
import com.adobe.pdfjt.services.digsig.UserInfo;
import com.adobe.pdfjt.services.digsig.cryptoprovider.RSACredentialUtils;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.SignatureHandlerPPKLite;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.CertPolicies;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.KeyUsage;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.X509V3Extension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Every field is static and final, and the only state written is the version that enforceVersion
 * may store into the passed seed value.
 */
public final class SeedValueEnforcer {
   /**
    * Digest names that checkDigestAllowed accepts once a requested digest has matched an entry of
    * the seed's allowed list; contains compares exact strings.
    */
   private static final List supportedDigestMethods = Arrays.asList(new String[]{"SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160"});
   /**
    * Versions that enforceVersion writes into a seed value that has none, picked from the resolved
    * PDF version and extension level.
    */
   private static final Double seedVersion1 = 1.0D;
   private static final Double seedVersion2 = 2.0D;
   private static final Double seedVersion3 = 3.0D;

   /**
    * Returns the subfilter to sign with: the passed one when the seed allows it, or the first
    * supported seed subfilter when null is passed. With a null seed value the passed filter comes
    * back unchanged. The filter check runs before the subfilter check, so an unavailable filter is
    * reported even when the subfilter would be acceptable.
    */
   public PDFSignatureSubFilter enforceSignatureHandlerSeed(SigSeedValue value, PDFSignatureSubFilter filter) throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFInvalidParameterException {
      if (value != null) {
         Integer flagsValue = value.getFlags();
         // A missing flags word counts as 0, so no flag bit is set and every flag-gated check
         // below is skipped.
         int flags = flagsValue == null ? 0 : flagsValue;
         this.checkFilterAvailable(value.getFilter(), flags);
         List seedSubFilters = value.getSubFilters();
         // A missing list stays null rather than becoming an empty array, so enforceSubFilter can
         // tell "no list given" apart from a list with no entries.
         ASName[] subFilterNames = seedSubFilters != null ? (ASName[])seedSubFilters.toArray(new ASName[0]) : null;
         filter = this.enforceSubFilter(subFilterNames, flags, filter);
      }

      return filter;
   }

   private void checkFilterAvailable(ASName filterName, int flags) throws PDFInvalidParameterException {
      // Rejects only when a filter is named and the filter flag is set; an unflagged filter name
      // is accepted whatever it is.
      if (filterName != null && (flags & PDFSignatureFieldSeedValue.kFilter) == PDFSignatureFieldSeedValue.kFilter && filterName != PDFSignature.k_Adobe_PPKLite) {
         throw new PDFInvalidParameterException("Filter (" + filterName + ") specified by signature seed value is not available.");
      }
   }

   /**
    * Scans in seed order and returns the first name the handler supports, so seed order decides
    * the choice. An empty array or one with no supported name throws.
    */
   private ASName pickSupportedSubFilter(ASName[] subFilterNames) throws PDFInvalidParameterException {
      for (int index = 0; index < subFilterNames.length; ++index) {
         if (SignatureHandlerPPKLite.isSubFilterSupported(subFilterNames[index])) {
            return subFilterNames[index];
         }
      }

      throw new PDFInvalidParameterException("None of the subfilters specified by the signature seed value are available.");
   }

   /**
    * Three cases: flag set with a list picks or verifies a subfilter, flag set without a list
    * throws, and a clear flag returns the passed subfilter untouched.
    */
   private PDFSignatureSubFilter enforceSubFilter(ASName[] subFilterNames, int flags, PDFSignatureSubFilter subFilter) throws PDFInvalidDocumentException, PDFInvalidParameterException {
      if (subFilterNames != null && (flags & PDFSignatureFieldSeedValue.kSubFilter) == PDFSignatureFieldSeedValue.kSubFilter) {
         if (subFilter == null) {
            // With no subfilter from the caller, the seed list chooses one; for seed names {A, B}
            // where only B is supported, B is returned.
            subFilter = PDFSignatureSubFilter.getInstance(this.pickSupportedSubFilter(subFilterNames));
         } else {
            boolean found = false;

            for (int index = 0; index < subFilterNames.length; ++index) {
               // Each seed name is mapped to its subfilter instance and compared by reference with
               // the caller's subfilter.
               if (PDFSignatureSubFilter.getInstance(subFilterNames[index]) == subFilter) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               // Reached when the caller's subfilter is not in the seed list; unlike the pick
               // path, this raises a document exception.
               throw new PDFInvalidDocumentException("None of the subfilters specified by the signature seed value are available.");
            }
         }
      } else if (subFilterNames == null && (flags & PDFSignatureFieldSeedValue.kSubFilter) == PDFSignatureFieldSeedValue.kSubFilter) {
         // A set subfilter flag with no list is treated as a malformed seed, not as "no
         // restriction".
         throw new PDFInvalidDocumentException("No seed subfilters specified by the signature seed value but the flag is set.");
      }

      return subFilter;
   }

   /**
    * Runs every field-seed check in order; the first failing check throws, so later checks are not
    * reached. Options must not be null when a seed value is given, since its user info is read
    * before any check. The filter argument is the subfilter returned by
    * enforceSignatureHandlerSeed.
    */
   public void enforceSignatureSeedValue(SigSeedValue value, Credentials credentials, SignatureOptions options, PDFSignatureSubFilter filter, PDFDocument document) throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFInvalidParameterException {
      if (value != null) {
         Integer flagsValue = value.getFlags();
         int flags = flagsValue == null ? 0 : flagsValue;
         UserInfo userInfo = options.getUserInfo();
         // Runs first because it may fill in a missing seed version on the value before anything
         // else reads it.
         this.enforceVersion(flags, value, options, document);
         // A null digest list is passed on as null, which makes enforceDigestMethod skip its
         // check.
         this.enforceDigestMethod(value.getDigestMethod() != null ? value.getDigestMethod().toArray(new String[0]) : null, flags, credentials, options.getDigestMethod());
         this.enforceReasons(value.getReasons() != null ? value.getReasons().toArray(new String[0]) : null, userInfo, flags);
         this.enforceLegalAttestations(value.getLegalAttestations(), flags, options);
         this.enforceRevocationInfo(value.getRevInfo(), flags, options, filter);
         this.enforceTimestamp(value.getTimeStampURL(), value.getTimeStampFlag(), options);
         // Certificate checks use the certificate seed's own flags word, not the flags read above.
         this.enforceCertificateSeedValue(value.getCertificateSeedValue(), credentials);
      }

   }

   /**
    * Requires the signer's reason to equal one seed reason exactly, with case, when the reasons
    * flag is set. For seed reasons {"Approval", "Review"}, a reason of "Review" passes and
    * "review" or a null reason fails.
    */
   private void enforceReasons(String[] reasons, UserInfo userInfo, int flags) throws PDFInvalidParameterException {
      if (reasons != null && (flags & PDFSignatureFieldSeedValue.kReasons) == PDFSignatureFieldSeedValue.kReasons) {
         // a single "." entry places no restriction on the reason
         if (reasons.length == 1 && reasons[0].equals(".")) {
            return;
         }

         // A set reasons list with the flag requires user info, since the reason comes from it.
         if (userInfo == null) {
            throw new PDFInvalidParameterException("User info did not specify a reason for signing, and a reason for signing is required.");
         }

         String reason = userInfo.getReason();
         boolean found = false;

         for (int index = 0; index < reasons.length; ++index) {
            if (reasons[index].equals(reason)) {
               found = true;
               break;
            }
         }

         if (!found) {
            throw new PDFInvalidParameterException("Reason for signing in user info is not allowed by signature seed value reasons.");
         }
      }

   }

   /**
    * Only SignatureOptionsDocMDP carries an attestation, so any other options type fails when
    * attestations are required. The attestation must equal one seed entry exactly; a null
    * attestation matches none.
    */
   private void enforceLegalAttestations(String[] attestations, int flags, SignatureOptions options) throws PDFInvalidParameterException {
      if (attestations != null && (flags & PDFSignatureFieldSeedValue.kLegalAttestation) == PDFSignatureFieldSeedValue.kLegalAttestation) {
         if (!(options instanceof SignatureOptionsDocMDP)) {
            throw new PDFInvalidParameterException("Signature options did not specify an attestation string, and an attestation string is required.");
         }

         SignatureOptionsDocMDP docMDPOptions = (SignatureOptionsDocMDP)options;
         boolean found = false;
         String legalAttestation = docMDPOptions.getLegalAttestation();

         for (int index = 0; index < attestations.length; ++index) {
            if (attestations[index].equals(legalAttestation)) {
               found = true;
               break;
            }
         }

         if (!found) {
            throw new PDFInvalidParameterException("Attestation in signature options is not allowed by signature seed value attestations.");
         }
      }

   }

   /**
    * The check needs a non-empty list and the digest flag; credentials that are neither
    * RSACredentials nor JCECredentials pass without a check. The key algorithm name comes from the
    * private key of whichever credential type is given.
    */
   private void enforceDigestMethod(String[] allowedDigests, int flags, Credentials credentials, String digestMethod) throws PDFInvalidParameterException {
      if (allowedDigests != null && allowedDigests.length > 0 && (flags & PDFSignatureFieldSeedValue.kDigestMethod) == PDFSignatureFieldSeedValue.kDigestMethod) {
         if (credentials instanceof RSACredentials) {
            RSACredentials rsaCredentials = (RSACredentials)credentials;
            this.checkDigestAllowed(allowedDigests, digestMethod, rsaCredentials.getJSAFEPrivateKey().getAlgorithm());
         } else if (credentials instanceof JCECredentials) {
            JCECredentials jceCredentials = (JCECredentials)credentials;
            this.checkDigestAllowed(allowedDigests, digestMethod, jceCredentials.getPrivateKey().getAlgorithm());
         }
      }

   }

   /**
    * Only keys whose algorithm name contains "RSA" are checked; other keys pass. The requested
    * digest must match an allowed entry ignoring case and then also appear in
    * supportedDigestMethods. For allowed {"SHA256", "SHA384"} and request "SHA384", index 0
    * misses, index 1 matches and is supported, so the loop breaks; a request of "MD5" matches
    * nothing and throws. digestMethod must not be null on this path.
    */
   private void checkDigestAllowed(String[] allowedDigests, String digestMethod, String keyAlgorithm) throws PDFInvalidParameterException {
      if (keyAlgorithm.indexOf("RSA") != -1) {
         boolean found = false;

         // The update clause resets found after each non-matching pass, while the break on a
         // supported match leaves before the reset, so found is true after the loop only on that
         // path.
         for (int index = 0; index < allowedDigests.length; found = false) {
            if (digestMethod.equalsIgnoreCase(allowedDigests[index])) {
               found = true;
               if (supportedDigestMethods.contains(digestMethod)) {
                  break;
               }

               // A request the seed allows but this class does not list is rejected with its own
               // message.
               throw new PDFInvalidParameterException("The digest method " + digestMethod + " is not specified" + " in the supported digest method list");
            }

            ++index;
         }

         if (!found) {
            throw new PDFInvalidParameterException("The digest method " + digestMethod + " is not specified" + " in the allowed digest method list");
         }
      }

   }

   /**
    * Applies only when the seed asks for revocation info and its flag is set. The SHA-1 RSA
    * subfilter is refused outright, and otherwise the options must be set to embed revocation
    * info.
    */
   private void enforceRevocationInfo(boolean addRevInfo, int flags, SignatureOptions options, PDFSignatureSubFilter subFilter) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException {
      if (addRevInfo && (flags & PDFSignatureFieldSeedValue.kAddRevInfo) == PDFSignatureFieldSeedValue.kAddRevInfo) {
         if (subFilter == PDFSignatureSubFilter.X509RSASha1) {
            throw new PDFInvalidParameterException("We cannot enforce revocation checking when the subfilter is adbe_x509_rsa_sha1");
         }

         if (!options.embedRevocationInfo()) {
            throw new PDFInvalidParameterException("Revocation info provider not registered but add rev info seed value is set. Signing cannot proceed.");
         }
      }

   }

   /**
    * No flag bit gates this check; it applies when the seed names a timestamp URL and marks the
    * timestamp as required, and then the options must apply a timestamp.
    */
   private void enforceTimestamp(String timeStampURL, boolean timeStampRequired, SignatureOptions options) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException {
      if (timeStampURL != null && timeStampRequired && !options.isApplyTimestamp()) {
         throw new PDFInvalidParameterException("Timestamp provider not registered but timestamp seed value is set. Signing cannot proceed.");
      }
   }

   /**
    * Applies only with the version flag. A missing seed version is first filled from the
    * document's PDF version, then the version is checked against that PDF version. For PDF 1.7 at
    * extension level 3 with no version, 3 is stored and the check passes; PDF 1.7 at another level
    * needs 2. A PDF version that none of the branches names stores nothing and passes.
    */
   private void enforceVersion(int flags, SigSeedValue seedValue, SignatureOptions options, PDFDocument document) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException {
      PDFVersion pdfVersion = this.resolveVersion(options, document);
      // The resolved version is dereferenced here, so the document or its save options must supply
      // one.
      int extensionLevel = pdfVersion.getAdobeExtensionLevel();
      if ((flags & PDFSignatureFieldSeedValue.kV) == PDFSignatureFieldSeedValue.kV) {
         if (seedValue.getVersion() == null) {
            if (pdfVersion.equalTo(PDFVersion.v1_5)) {
               seedValue.setVersion(seedVersion1);
            }

            if (pdfVersion.equalTo(PDFVersion.v1_6)) {
               seedValue.setVersion(seedVersion2);
            }

            if (pdfVersion.equalTo(PDFVersion.v1_7)) {
               if (extensionLevel == 3) {
                  seedValue.setVersion(seedVersion3);
               } else {
                  seedValue.setVersion(seedVersion2);
               }
            }
         }

         // intValue truncates, so a stored 2.5 counts as 2; a missing version becomes 0 and fails
         // every named PDF version.
         int seedVersion = seedValue.getVersion() != null ? seedValue.getVersion().intValue() : 0;
         if (pdfVersion.equalTo(PDFVersion.v1_5) && seedVersion != 1) {
            throw new PDFInvalidParameterException("Version value in signature seed not set to 1 for PDF 1.5");
         }

         if (pdfVersion.equalTo(PDFVersion.v1_6) && seedVersion != 2) {
            throw new PDFInvalidParameterException("Version value in signature seed not set to 2 for PDF1.6");
         }

         if (pdfVersion.equalTo(PDFVersion.v1_7)) {
            if (extensionLevel == 3 && seedVersion != 3) {
               throw new PDFInvalidParameterException("Version value in signature seed not set to 3 for PDF 1.7, Extension Level 3");
            }

            if (extensionLevel != 3 && seedVersion != 2) {
               throw new PDFInvalidParameterException("Version value in signature seed not set to 2 for PDF 1.7");
            }
         }
      }

   }

   /**
    * The document's original version takes precedence; save options are consulted only when the
    * document has none and options carrying save options are given. A null result is possible when
    * neither source has a version.
    */
   private PDFVersion resolveVersion(SignatureOptions options, PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFVersion version = document.getOriginalVersion();
      if (version == null && options != null && options.hasSaveOptions()) {
         PDFSaveOptions saveOptions = options.getSaveOptions();
         if (saveOptions.containsVersion()) {
            version = saveOptions.getVersion();
         }
      }

      return version;
   }

   /**
    * Runs subject certificate, issuer policy, subject DN and key usage checks, each gated by its
    * own bit in the certificate seed's flags word. Subject and issuer checks are chosen by
    * credential type and are skipped for any other type; the DN and key usage checks run for every
    * type.
    */
   private void enforceCertificateSeedValue(SigCertificateSeedValue certSeedValue, Credentials credentials) throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFInvalidParameterException {
      if (certSeedValue != null) {
         int flags = certSeedValue.getFlags();
         if (credentials instanceof RSACredentials) {
            this.enforceSubjectCertificateRsa(certSeedValue.getSubjects(), flags, credentials);
         } else if (credentials instanceof JCECredentials) {
            this.enforceSubjectCertificateJce(certSeedValue.getSubjects(), flags, (JCECredentials)credentials);
         }

         if (credentials instanceof RSACredentials) {
            this.enforceIssuerPoliciesRsa(certSeedValue.getIssuers(), flags, credentials, certSeedValue.getOIDS());
         } else if (credentials instanceof JCECredentials) {
            this.enforceIssuerPolicies(certSeedValue.getIssuers(), flags, credentials, certSeedValue.getOIDS());
         }

         this.enforceSubjectDN(certSeedValue, credentials, flags);
         this.enforceKeyUsages(certSeedValue, credentials, flags);
      }

   }

   /**
    * Requires the signing certificate to equal one of the DER-encoded seed certificates. Each
    * entry is parsed with the standard X.509 factory and compared with X509Certificate.equals,
    * which compares encoded forms. An entry that fails to parse throws a document exception even
    * if a later entry would have matched.
    */
   private void enforceSubjectCertificateJce(byte[][] subjects, int flags, JCECredentials credentials) throws PDFInvalidDocumentException, PDFInvalidParameterException {
      X509Certificate signingCert = credentials.getCertificate();
      if (subjects != null && subjects.length > 0 && (flags & PDFCertificateSeedValue.kSubject) == PDFCertificateSeedValue.kSubject) {
         boolean found = false;

         for (int index = 0; index < subjects.length; ++index) {
            ByteArrayInputStream stream = null;

            try {
               stream = new ByteArrayInputStream(subjects[index]);
               X509Certificate subjectCert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(stream);
               if (subjectCert.equals(signingCert)) {
                  found = true;
                  break;
               }
            } catch (CertificateException e) {
               throw new PDFInvalidDocumentException("Could not parse subject certificate in certificate seed value object.", e);
            } finally {
               // Closing a byte array stream cannot fail in practice, so its IOException is
               // ignored.
               try {
                  if (stream != null) {
                     stream.close();
                  }
               } catch (IOException e) {
                  ;
               }

            }
         }

         if (!found) {
            throw new PDFInvalidParameterException("Certificate seed value does not allow the specified subject certificate.");
         }
      }

   }

   /**
    * Same rule as the JCE path, but parsing and equality use the RSA library's certificate class,
    * built from each encoded entry starting at offset 0.
    */
   private void enforceSubjectCertificateRsa(byte[][] subjects, int flags, Credentials credentials) throws PDFInvalidDocumentException, PDFInvalidParameterException {
      if (credentials instanceof RSACredentials) {
         com.peldevo.shaded.com.rsa.certj.cert.X509Certificate signingCert = ((RSACredentials)credentials).getRSAX509Cert();
         // Returns with no check when there is no list, it is empty, or the subject flag is clear.
         if (subjects == null || subjects.length <= 0 || (flags & PDFCertificateSeedValue.kSubject) != PDFCertificateSeedValue.kSubject) {
            return;
         }

         boolean found = false;

         for(int index = 0; index < subjects.length; ++index) {
            try {
               com.peldevo.shaded.com.rsa.certj.cert.X509Certificate subjectCert = new com.peldevo.shaded.com.rsa.certj.cert.X509Certificate(subjects[index], 0, 0);
               if (subjectCert.equals(signingCert)) {
                  found = true;
                  break;
               }
            } catch (com.peldevo.shaded.com.rsa.certj.cert.CertificateException e) {
               throw new PDFInvalidDocumentException("Could not parse subject certificate in certificate seed value object.", e);
            }
         }

         if (!found) {
            throw new PDFInvalidParameterException("Certificate seed value does not allow the specified subject certificate.");
         }
      } else {
         throw new PDFInvalidParameterException("The credentials supplied do not have RSA certs");
      }
   }

   /**
    * Needs issuers with the issuer flag and policy OIDs with the OID flag; issuer certificates
    * themselves are not compared, only the signing certificate's policy OIDs. The credentials are
    * converted to the library certificate through RSACredentialUtils, and its signature exception
    * is rewrapped as a parameter exception.
    */
   private void enforceIssuerPolicies(byte[][] issuers, int flags, Credentials credentials, String[] policyOids) throws PDFInvalidParameterException {
      if (issuers != null && issuers.length > 0 && (flags & PDFCertificateSeedValue.kIssuer) == PDFCertificateSeedValue.kIssuer && policyOids != null && policyOids.length > 0 && (flags & PDFCertificateSeedValue.kOID) == PDFCertificateSeedValue.kOID) {
         try {
            com.peldevo.shaded.com.rsa.certj.cert.X509Certificate signingCert = RSACredentialUtils.getRSACertificate(credentials);
            this.enforcePolicyOids(signingCert, policyOids);
         } catch (PDFSignatureException e) {
            throw new PDFInvalidParameterException(e);
         }
      }

   }

   /**
    * Unlike the JCE path, an empty issuers array still triggers the policy check, since only null
    * is excluded here.
    */
   private void enforceIssuerPoliciesRsa(byte[][] issuers, int flags, Credentials credentials, String[] policyOids) throws PDFInvalidDocumentException, PDFInvalidParameterException {
      if (credentials instanceof RSACredentials) {
         com.peldevo.shaded.com.rsa.certj.cert.X509Certificate signingCert = ((RSACredentials)credentials).getRSAX509Cert();
         if (issuers != null && (flags & PDFCertificateSeedValue.kIssuer) == PDFCertificateSeedValue.kIssuer && policyOids != null && policyOids.length > 0 && (flags & PDFCertificateSeedValue.kOID) == PDFCertificateSeedValue.kOID) {
            this.enforcePolicyOids(signingCert, policyOids);
         }

      } else {
         throw new PDFInvalidParameterException("The credentials supplied do not have RSA certs");
      }
   }

   /**
    * Every required OID must be present among the signing certificate's policies, so the list acts
    * as an AND: required {A, B} against a certificate listing only A fails on B. Certificate
    * policy ids are turned into org.ietf.jgss.Oid objects so containedIn can compare them with the
    * dotted-string OIDs from the seed.
    */
   private void enforcePolicyOids(com.peldevo.shaded.com.rsa.certj.cert.X509Certificate certificate, String[] policyOids) throws PDFInvalidParameterException {
      try {
         CertPolicies certPolicies;
         // extension type 32 is the certificate policies extension
         if (certificate.getExtensions() == null || (certPolicies = (CertPolicies)certificate.getExtensions().getExtensionByType(32)) == null) {
            throw new PDFInvalidParameterException("Certificate seed value required policy OID is not present in signing certificate.");
         }

         List certOids = new ArrayList();

         // Each policy id holds raw OID content bytes, which are wrapped and DER-encoded so the
         // Oid byte constructor receives a full encoding with tag and length.
         for(int index = 0; index < certPolicies.getPoliciesCount(); ++index) {
            byte[] policyId = certPolicies.getCertPolicyId(index);
            OIDContainer oidContainer = new OIDContainer(16777216, true, 0, policyId, 0, policyId.length);
            ASN1Container[] containers = new ASN1Container[]{oidContainer};
            byte[] encodedOid = ASN1.derEncode(containers);
            Oid oid = new Oid(encodedOid);
            certOids.add(oid);
         }

         Oid[] certOidArray = (Oid[])certOids.toArray(new Oid[certOids.size()]);

         for(int index = 0; index < policyOids.length; ++index) {
            try {
               // The seed OID is parsed from its dotted string form; a malformed string raises
               // GSSException, which is rewrapped.
               Oid requiredOid = new Oid(policyOids[index]);
               if (!requiredOid.containedIn(certOidArray)) {
                  throw new PDFInvalidParameterException("Certificate seed value required policy OID is not present in signing certificate.");
               }
            } catch (GSSException e) {
               throw new PDFInvalidParameterException("Exception when constructing and checking policy oids against seed value oids", e);
            }
         }

      } catch (com.peldevo.shaded.com.rsa.certj.cert.CertificateException e) {
         throw new PDFInvalidParameterException("The certificate present in the credentials could not be processed to extract policy oids.", e);
      } catch (ASN_Exception e) {
         throw new PDFInvalidParameterException("The policy oids present in the signing certificate could not be parsed.", e);
      } catch (GSSException e) {
         throw new PDFInvalidParameterException("Exception when constructing policy oid", e);
      }
   }

   /**
    * Each seed key usage string is a pattern whose character at position i stands for certificate
    * key usage bit i; a '1' requires that bit and any other character places no requirement. A
    * pattern matches when every required bit is set, and any one matching pattern is enough. For
    * certificate bits {true, false, true}, "101" matches while "11" fails at position 1. A
    * certificate without key usage matches no pattern, so the check throws.
    */
   private void enforceKeyUsages(SigCertificateSeedValue certSeedValue, Credentials credentials, int flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      String[] keyUsages = certSeedValue.getKeyUsages();
      if (keyUsages != null && keyUsages.length > 0 && (flags & PDFCertificateSeedValue.kKeyUsage) == PDFCertificateSeedValue.kKeyUsage) {
         boolean[] certKeyUsage = null;

         try {
            if (credentials instanceof RSACredentials) {
               // extension type 15 is the key usage extension
               com.peldevo.shaded.com.rsa.certj.cert.X509Certificate rsaCert = ((RSACredentials)credentials).getRSAX509Cert();
               // The RSA certificate may lack extensions or the key usage extension, which leaves
               // certKeyUsage null.
               X509V3Extension keyUsageExtension = rsaCert.getExtensions() != null ? rsaCert.getExtensions().getExtensionByType(15) : null;
               if (keyUsageExtension != null) {
                  certKeyUsage = this.keyUsageBits(keyUsageExtension);
               }
            } else if (credentials instanceof JCECredentials) {
               JCECredentials jceCredentials = (JCECredentials)credentials;
               X509Certificate jceCert = jceCredentials.getCertificate();
               // getKeyUsage returns null when the certificate has no key usage extension, with
               // the same effect as the RSA path.
               certKeyUsage = jceCert.getKeyUsage();
            }
         } catch (com.peldevo.shaded.com.rsa.certj.cert.CertificateException e) {
            throw new PDFInvalidParameterException("Could not obtain the key usage extensions from the certificate", e);
         }

         boolean matched = false;

         for(int index = 0; index < keyUsages.length; ++index) {
            boolean usageMatches = false;
            String usage = keyUsages[index];
            // Empty or null patterns leave usageMatches false and are passed over.
            if (usage != null && usage.length() > 0 && certKeyUsage != null) {
               for(int bit = 0; bit < usage.length(); ++bit) {
                  boolean required = this.isCharOne(usage, bit);
                  if (required) {
                     if (required != certKeyUsage[bit]) {
                        usageMatches = false;
                        break;
                     }

                     if (bit == 0 && !certKeyUsage[bit]) {
                        throw new PDFInvalidParameterException("The digital signature KeyUsage bit at position 0 is not set.");
                     }
                  }

                  // Set after every position that does not fail, so a pattern whose required bits
                  // are all set ends true.
                  usageMatches = true;
               }
            }

            if (usageMatches) {
               matched = true;
               break;
            }
         }

         if (!matched) {
            throw new PDFInvalidParameterException("Seed value KeyUsage extensions are not present in the signing cert.");
         }
      }

   }

   /**
    * Builds a nine-entry array so the RSA path yields the same position-indexed layout that the
    * JCE getKeyUsage array uses, one entry per key usage bit.
    */
   private boolean[] keyUsageBits(X509V3Extension extension) {
      boolean[] bits = new boolean[9];

      for(int index = 0; index < bits.length; ++index) {
         bits[index] = this.keyUsageBit(extension, index);
      }

      return bits;
   }

   // bit position 0 corresponds to the most significant bit of the key usage mask
   private boolean keyUsageBit(X509V3Extension extension, int position) {
      if (position == 0) {
         // Each later position tests the next lower single bit of the mask; any position past 8
         // reports false.
         return ((KeyUsage)extension).verifyKeyUsage(Integer.MIN_VALUE);
      } else if (position == 1) {
         return ((KeyUsage)extension).verifyKeyUsage(1073741824);
      } else if (position == 2) {
         return ((KeyUsage)extension).verifyKeyUsage(536870912);
      } else if (position == 3) {
         return ((KeyUsage)extension).verifyKeyUsage(268435456);
      } else if (position == 4) {
         return ((KeyUsage)extension).verifyKeyUsage(134217728);
      } else if (position == 5) {
         return ((KeyUsage)extension).verifyKeyUsage(67108864);
      } else if (position == 6) {
         return ((KeyUsage)extension).verifyKeyUsage(33554432);
      } else if (position == 7) {
         return ((KeyUsage)extension).verifyKeyUsage(16777216);
      } else {
         return position == 8 ? ((KeyUsage)extension).verifyKeyUsage(8388608) : false;
      }
   }

   /**
    * Any character other than '1', including '0', counts as not required.
    */
   private boolean isCharOne(String text, int index) {
      return text.charAt(index) == '1' ? true : false;
   }

   /**
    * Reads the signing certificate's subject name from either credential type and checks it
    * against the seed's DN attribute maps. For JCE credentials, the principal is rendered in RFC
    * 2253 form and parsed into the library's X500Name so both types share one comparison path.
    */
   private void enforceSubjectDN(SigCertificateSeedValue certSeedValue, Credentials credentials, int flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      List subjectDN = certSeedValue.getSubjectDN();
      if (subjectDN != null && !subjectDN.isEmpty() && (flags & PDFCertificateSeedValue.kSubjectDN) == PDFCertificateSeedValue.kSubjectDN) {
         X500Name subjectName = null;
         if (credentials instanceof RSACredentials) {
            subjectName = ((RSACredentials)credentials).getRSAX509Cert().getSubjectName();
         } else if (credentials instanceof JCECredentials) {
            JCECredentials jceCredentials = (JCECredentials)credentials;
            X509Certificate jceCert = jceCredentials.getCertificate();
            X500Principal principal = jceCert.getSubjectX500Principal();

            try {
               subjectName = new X500Name(principal.getName("RFC2253"));
            } catch (NameException e) {
               throw new PDFInvalidParameterException("Cannot construct an X500Name for the given certificate", e);
            }
         }

         try {
            this.enforceSubjectDNAttributes(subjectName, subjectDN);
         } catch (NameException e) {
            // A name error during matching is reported as a badly formatted certificate DN.
            throw new PDFInvalidParameterException("Certificate DN - " + subjectName + " is incorrectly formatted", e);
         }
      }

   }

   /**
    * Each map in the seed list is one alternative DN; all of a map's entries must match the
    * certificate, and the first fully matching map ends the search. For seed [{CN=A, O=X}, {CN=B}]
    * and a certificate with CN=B, O=Y, the first map fails on CN, the second matches, and the
    * check passes.
    */
   private void enforceSubjectDNAttributes(X500Name subjectName, List<Map> subjectDNs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, NameException {
      DNUtils dnUtils = new DNUtils(subjectName);
      Map certAttributes = dnUtils.createDNAttributeIDValueMap();
      boolean matched = false;
      StringBuilder messages = null;
      Iterator dnIterator = subjectDNs.iterator();
      if (dnIterator != null) {
         while(dnIterator.hasNext()) {
            Map dnAttributes = (Map)dnIterator.next();
            Iterator entryIterator = dnAttributes.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               String attributeName = (String)entry.getKey();
               String attributeValue = (String)entry.getValue();
               // The escaped value is used both for the attribute ID lookup and for the comparison
               // below.
               attributeValue = DNUtils.getEscapedRDNValue(attributeValue);
               // The ID is derived from the whole "name=value" text, and the certificate's
               // attributes are keyed by that same ID.
               Integer attributeID = dnUtils.getAttributeID(attributeName + "=" + attributeValue);
               // An attribute named by a seed entry but absent from the certificate fails that
               // entry, and the remaining seed entries are still tried.
               if (!certAttributes.containsKey(attributeID)) {
                  if (messages == null) {
                     messages = new StringBuilder(75);
                  }

                  messages.append("SubjectDN attribute name or value ").append(attributeName).append(" is not present in signing certificate.\n");
                  matched = false;
                  break;
               }

               // Values compare ignoring case, so "cn=alice" in the seed matches "Alice" in the
               // certificate.
               if (((String)certAttributes.get(attributeID)).equalsIgnoreCase(attributeValue)) {
                  matched = true;
               } else {
                  matched = false;
                  if (messages == null) {
                     messages = new StringBuilder(75);
                  }

                  messages.append("SubjectDN attribute name or value for ").append(attributeName).append(" is not present in signing certificate.\n");
                  break;
               }
            }

            // A map counts as matched only when its last entry set matched true with no break, so
            // a single failing entry voids the whole map.
            if (matched) {
               break;
            }
         }

         if (!matched) {
            throw new PDFInvalidParameterException("Certificate seed value : required value for SubjectDN attribute  is not present in signing certificate.");
         }
      }
   }
}
