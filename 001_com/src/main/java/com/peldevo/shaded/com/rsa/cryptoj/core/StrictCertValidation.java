/*
 * Checks a certificate creation spec against strict profile rules and edits it where allowed. It
 * runs the inherited completeness check, forces version 3 if permitted, runs the inherited basic
 * checks, and then walks the extensions rule by rule. Each rule throws CertCreationException
 * unless the adjustment permits the deviation. The extension spec, possibly new and possibly
 * holding a computed subject key identifier, is written back only when every rule passes. Changes
 * made before a failing rule, such as the version, stay in the spec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment.ChangeItem;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;
import com.peldevo.shaded.com.rsa.jsafe.cert.Version;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionRequestSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionSpec;

import java.security.NoSuchAlgorithmException;

/**
 * "X.509-Strict": the default checks and the RFC 5280 profile rules for version, subject key
 * identifier, certificate policies and the criticality of the extensions. Each rule the
 * {@link CertComplianceAdjustment} names is relaxed (or, for the version and the subject key
 * identifier, fixed) when the adjustment allows it.
 */
public class StrictCertValidation extends CertCreationValidation
{
    @Override
    String getType()
    {
        return "X.509-Strict";
    }

    @Override
    void validate(IssuerInformation issuer, CertCreationParameterSpec spec, CertComplianceAdjustment adjustment,
           FipsContext context) throws CertCreationException
    {
        checkComplete(spec);
        // A version other than V3 becomes V3 only when VERSION_NUMBER is allowed, and the spec is
        // changed in place before the remaining checks.
        if (spec.getVersion() != Version.V3) {
            if (!adjustment.isAllowed(ChangeItem.VERSION_NUMBER)) {
                throw new CertCreationException("Strict validation requires a version 3 certificate.");
            }
            spec.setVersion(Version.V3);
        }
        // Runs after the version fix, so the basic checks see version 3.
        checkBasic(spec);
        X509ExtensionSpec extensions = spec.getExtensions();
        if (extensions == null) {
            // A fresh spec stands in when there are none, so the rules below can query it without
            // null checks; it reaches the certificate only through setExtensions at the end.
            extensions = new X509ExtensionSpec();
        }

        // 4.2.1.2: conforming certificates carry a subject key identifier.
        if (extensions.getSubjectKeyIdentifier() == null) {
            if (!adjustment.isAllowed(ChangeItem.NO_SUBJECT_KEY_ID)) {
                throw new CertCreationException("Subject key identifier extension is missing.");
            }
            try {
                // The identifier is derived from the subject public key using the context and
                // KeyAlgorithms.PROVIDERS; a missing digest algorithm becomes a
                // CertCreationException.
                extensions.setSubjectKeyIdentifier(
                    CertificateUtils.computeKeyIdentifier(spec.getSubjectPublicKey(), context, KeyAlgorithms.PROVIDERS));
            } catch (NoSuchAlgorithmException e) {
                throw new CertCreationException("Could not compute the subject key identifier.", e);
            }
        }
        // 4.2.1.3: key usage should be critical.
        if (extensions.getKeyUsage() != null && !isCritical(extensions, ObjectID.KEY_USAGE_EXTN)
            && !adjustment.isAllowed(ChangeItem.NON_CRITICAL_KEY_USAGE)) {
            throw new CertCreationException("Key usage extension must be critical.");
        }
        // 4.2.1.4: certificate policies.
        if (extensions.getCertificatePolicies() == null && !adjustment.isAllowed(ChangeItem.MISSING_CERT_POLICY_EXTN)) {
            throw new CertCreationException("Certificate policies extension is missing.");
        }
        // 4.2.1.5: policy mappings should be critical.
        if (extensions.getPolicyMappings() != null && !isCritical(extensions, ObjectID.POLICY_MAPPINGS_EXTN)
            && !adjustment.isAllowed(ChangeItem.NON_CRITICAL_POLICY_MAPPING)) {
            throw new CertCreationException("Policy mappings extension must be critical.");
        }
        // 4.2.1.6: with an empty subject the alternative name is critical, otherwise it should not be.
        boolean emptySubject = spec.getSubject().getEncoded().length <= 2;
        if (emptySubject) {
            if (extensions.getSubjectAlternativeNames() == null
                || !isCritical(extensions, ObjectID.SUBJECT_ALT_NAME_EXTN)) {
                throw new CertCreationException("An empty subject needs a critical subject alternative name.");
            }
        } else if (extensions.getSubjectAlternativeNames() != null
            && isCritical(extensions, ObjectID.SUBJECT_ALT_NAME_EXTN)
            && !adjustment.isAllowed(ChangeItem.CRITICAL_SUBJECT_ALT_NAME)) {
            throw new CertCreationException("Subject alternative name extension must not be critical.");
        }
        // 4.2.1.7: issuer alternative name should not be critical.
        if (extensions.getIssuerAlternativeNames() != null && isCritical(extensions, ObjectID.ISSUER_ALT_NAME_EXTN)
            && !adjustment.isAllowed(ChangeItem.CRITICAL_ISSUER_ALT_NAME)) {
            throw new CertCreationException("Issuer alternative name extension must not be critical.");
        }
        // 4.2.1.8: subject directory attributes must not be critical.
        if (extensions.getSubjectDirectoryAttributes() != null
            && isCritical(extensions, ObjectID.SUBJECT_DIR_ATTR_EXTN)
            && !adjustment.isAllowed(ChangeItem.CRITICAL_SUBJECT_DIR_ATTRIBUTE)) {
            throw new CertCreationException("Subject directory attributes extension must not be critical.");
        }
        // 4.2.1.9: a certificate signing key needs critical basic constraints.
        boolean[] keyUsage = extensions.getKeyUsage();
        // The length test guards the index: a key usage array too short to reach
        // KEY_USAGE_KEY_CERTSIGN counts as no certificate signing, not as an error.
        boolean certSign = keyUsage != null && keyUsage.length > X509ExtensionRequestSpec.KEY_USAGE_KEY_CERTSIGN
            && keyUsage[X509ExtensionRequestSpec.KEY_USAGE_KEY_CERTSIGN];
        // No adjustment item relaxes this rule; basic constraints must be both specified and
        // critical.
        if (certSign && (!extensions.isBasicConstraintsSpecified()
            || !isCritical(extensions, ObjectID.BASIC_CONSTRAINTS_EXTN))) {
            throw new CertCreationException("A certificate signing key needs critical basic constraints.");
        }
        // 4.2.1.10: name constraints only in CA certificates, and critical.
        boolean nameConstraints = !extensions.getNameConstraintsPermitted().isEmpty()
            || !extensions.getNameConstraintsExcluded().isEmpty();
        // Here, specified basic constraints serve as the CA test, and ALL_NAME_FORM_CONSTRAINTS
        // waives both parts of the rule at once.
        if (nameConstraints && !adjustment.isAllowed(ChangeItem.ALL_NAME_FORM_CONSTRAINTS)
            && (!extensions.isBasicConstraintsSpecified() || !isCritical(extensions, ObjectID.NAME_CONSTRAINTS_EXTN))) {
            throw new CertCreationException("Name constraints must be critical and in a CA certificate.");
        }
        // 4.2.1.13: CRL distribution points should not be critical.
        if (extensions.getCrlDistributionPoint() != null && isCritical(extensions, ObjectID.CRL_DIST_POINTS_EXTN)
            && !adjustment.isAllowed(ChangeItem.CRITICAL_CRL_DISTRIBUTION_POINT)) {
            throw new CertCreationException("CRL distribution points extension must not be critical.");
        }
        // Stores the extension spec back, which also installs the fresh one made above and any
        // computed subject key identifier.
        spec.setExtensions(extensions);
    }
}
