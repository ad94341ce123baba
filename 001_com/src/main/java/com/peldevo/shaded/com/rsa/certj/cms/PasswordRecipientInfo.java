package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

/**
 * PasswordRecipientInfo type that allows key encryption to be done using a password-derived key.
 * <p>
 * This object is added to a RecipientInfoContainer object which will contain other (potentially)
 * RecipientInfo objects and then passed to the EnvelopedDataEncoder so that the content encryption
 * key can be encrypted for each potential recipient.
 * 
 * @see RecipientInfoContainer
 */

public final class PasswordRecipientInfo extends RecipientInfo {

    /**
     * char[] representation of password
     */
    private final char[] password;

    /**
     * Key Derivation algorithm that will be used to derive the key from the given pwd
     */
    private final String kdfAlgorithm;

    /**
     * Number of times pwd will be derived to get the password-based encryption key.
     */
    private final int iterationCount;

    /**
     * JSAFE_Crypto concrete RecipientInfo object
     */
    private com.peldevo.shaded.com.rsa.jsafe.cms.PasswordRecipientInfo jceInfoObj;

    /**
     * Constructor that allows you to base the ctor on a JSAFE_Crypto object
     * 
     * @param info
     *            JSAFE_Crypto object
     */
    /* package */PasswordRecipientInfo(
                                       final com.peldevo.shaded.com.rsa.jsafe.cms.PasswordRecipientInfo info) {
        // Built from an already decoded structure. password and kdfAlgorithm stay null and
        // iterationCount stays 0; none of them is read, because jceInfoObj is already set.
        this.jceInfoObj = info;
        this.password = null;
        this.kdfAlgorithm = null;
        this.iterationCount = 0;
    }

    /**
     * Constructor that allows user to specify the algorithm to be used for deriving a key from the
     * password and the number of iterations to be performed.
     * 
     * @param pwd
     *            char[] reprsentation of password to derive key from
     * @param alg
     *            Object identifier for the Key Derivation Function to be used to derive the key
     *            from pwd (such as PBKDF2)
     * @param itCount
     *            Number of iterations to be used when deriving the key
     */
    /* package */PasswordRecipientInfo(final char[] pwd, final String alg, final int itCount) {
        this.jceInfoObj = null;
        // The array is copied so later changes to the caller's array do not alter the password
        // used for key derivation.
        this.password = pwd == null ? null : pwd.clone();
        this.kdfAlgorithm = alg;
        this.iterationCount = itCount;
    }

    @Override
    /* package */com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo getJceRecipientInfo(
                                                                          final JsafeJCE jceProv)
                                                                                                 throws CMSException {
        // Built on first use and cached, so the password and KDF settings are read only once.
        if (this.jceInfoObj == null) {
            try {
                // With no KDF algorithm, the password-only factory method is used and
                // iterationCount is ignored.
                if (this.kdfAlgorithm == null) {
                    this.jceInfoObj = com.peldevo.shaded.com.rsa.jsafe.cms.InfoObjectFactory.newPasswordRecipientInfo(this.password);
                } else {
                    // The KDF algorithm name is translated into the form the JSAFE_Crypto factory
                    // expects.
                    final String jceKDFAlg = CMSUtils.convertToJceKDFAlg(this.kdfAlgorithm);
                    this.jceInfoObj = com.peldevo.shaded.com.rsa.jsafe.cms.InfoObjectFactory.newPasswordRecipientInfo(this.password,
                                                                                 jceKDFAlg,
                                                                                 this.iterationCount);
                }
            } catch (final com.peldevo.shaded.com.rsa.jsafe.cms.CMSException e) {
                // The JSAFE_Crypto exception is wrapped so callers only see this package's
                // CMSException.
                throw new CMSException(e);
            }
        }

        return this.jceInfoObj;
    }
}
