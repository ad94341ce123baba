/*
 * Narrows the base options to a document timestamp: the constructor clears signer-specific
 * settings and drops the PRESIGN and POSTSIGN events, and the overrides turn the matching setters
 * into UnsupportedOperationException throws, so those settings stay fixed after construction.
 * Encryption algorithm and appearance options always read as null here, whatever the base fields
 * hold.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;

public class SignatureOptionsDocumentTimeStamp extends SignatureOptions {

    /**
     * Calls go through super. because this class's own overrides throw; the base setters still run
     * as written, so the appearance field gets a fresh default instance and the encryption field
     * null, both hidden by the null-returning getters below.
     */
    private SignatureOptionsDocumentTimeStamp() {
        // The base constructor has already filled the set with every event, so only these two are
        // removed.
        signingEventsList.remove(XFAProcessingOptions.SigningEvent.PRESIGN);
        signingEventsList.remove(XFAProcessingOptions.SigningEvent.POSTSIGN);
        super.setUserInfo(null);
        super.setSignatureAppearanceOptions(null);
        super.setObjectDigestMode(null);
        super.setEncryptionAlgorithm(null);
        super.setSignatureAlgorithm(null);
        super.setLockDocument(false);
        super.registerRevocationInfoProvider(null);
        super.enableA9Validation();
    }

    public static SignatureOptionsDocumentTimeStamp newInstance() {
        return new SignatureOptionsDocumentTimeStamp();
    }
    @Override
    public void setUserInfo(UserInfo userInfo) {
        throw new UnsupportedOperationException("UserInfo parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public void setSignatureAppearanceOptions(SignatureAppearanceOptions appearanceOptions) {
        throw new UnsupportedOperationException("appearanceOptions parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public void setObjectDigestMode(ObjectDigestMode mode) {
        throw new UnsupportedOperationException("mode parameter is not supported for Document TimeStamp Signature Options");
    }

    /**
     * Overrides the base RSA fallback, so no encryption algorithm is reported even though the base
     * field stays null.
     */
    @Override
    public String getEncryptionAlgorithm() {
        return null;
    }

    @Override
    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        throw new UnsupportedOperationException("encryptionAlgorithm parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public void setSignatureAlgorithm(String signatureAlgorithm) {
        throw new UnsupportedOperationException("signatureAlgorithm parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public void registerRevocationInfoProvider(RevocationInfoProvider revocationInfoProvider) {
        throw new UnsupportedOperationException("revInfoProvider parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public void disableA9Validation() {
        throw new UnsupportedOperationException("A9 validation can not be disabled for Document TimeStamp Signature Options");
    }

    @Override
    public void setLockDocument(boolean lockDoc) {
        throw new UnsupportedOperationException("lockDocument parameter is not supported for Document TimeStamp Signature Options");
    }

    @Override
    public SignatureAppearanceOptions getSignatureAppearanceOptions() {
        return null;
    }
}
