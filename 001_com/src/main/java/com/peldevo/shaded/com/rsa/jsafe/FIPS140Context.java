package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

import java.io.File;

/**
 * A FIPS140Context holds the FIPS140 mode and role in which cryptographic operations execute.
 * It can only be created in a FIPS140 compliant toolkit.
 * <p>
 * Use {@link com.peldevo.shaded.com.rsa.jsafe.CryptoJ#isFIPS140Compliant() CryptoJ.isFIPS140Compliant()} to check whether the toolkit is FIPS140 compliant.
 * <p>
 * Use {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context#isInFIPS140Mode() isInFIPS140Mode()} to determine whether the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
 * instance is in the FIPS140 mode, and {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context#isUserRole() isUserRole()} or
 * {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context#isCryptoOfficerRole() isCryptoOfficerRole()} to determine its role.
 */
public final class FIPS140Context {

    private static final String NOT_FIPS140_MESSAGE = "Can't get the FIPS140Context in a non-FIPS140 toolkit";
    /**
     * Assigned only in constructors, so a context never changes. setMode and setRole return new
     * objects instead.
     */
    private FipsContext context;

    /**
     * Creates a FIPS140Context instance wrapping the given context.
     * 
     * @param context
     *            - the context to wrap.
     * @exception JSAFE_InvalidUseException
     *                - If not a FIPS140 build.
     */
    FIPS140Context(FipsContext context) throws JSAFE_InvalidUseException {
        // Package-private. It wraps an existing context without calling FipsEnvironment.assertLevel1() or FipsEnvironment.assertLevel2(), but the
        // FIPS140 check still runs first.
        checkFipsAvailable();
        this.context = context;
    }

    /**
     * Constructor for when a FIPS140Context must be created with a specific mode of operation. The user role is used.
     * 
     * @param mode
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @exception JSAFE_InvalidUseException
     *                - If not a FIPS140 build.
     */
    public FIPS140Context(int mode) throws JSAFE_InvalidUseException {
        // The FIPS140 check runs before FipsEnvironment.assertLevel1(), so a non-FIPS140 toolkit fails before anything
        // else is called.
        checkFipsAvailable();
        FipsEnvironment.assertLevel1();
        // The role is fixed to USER_ROLE (11).
        context = FipsContext.createContext(mode, CryptoJ.USER_ROLE);
    }

    /**
     * Constructor for when a FIPS140Context must be created with a specific mode and role of operation.
     * 
     * @param mode
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @param role
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
     * @exception JSAFE_InvalidUseException
     *                - If not a FIPS140 build.
     */
    public FIPS140Context(int mode, int role) throws JSAFE_InvalidUseException {
        checkFipsAvailable();
        FipsEnvironment.assertLevel1();
        context = FipsContext.createContext(mode, role);
    }

    /**
     * Constructor for when a FIPS140Context must be created with a specific mode, role and PIN of operation.
     * 
     * @param mode
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @param role
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
     * @param password
     *            - the role PIN.
     * @exception JSAFE_InvalidUseException
     *                - If not a FIPS140 build.
     */
    public FIPS140Context(int mode, int role, byte[] password) throws JSAFE_InvalidUseException {
        checkFipsAvailable();
        // The PIN-taking constructors call FipsEnvironment.assertLevel2(), where the others call FipsEnvironment.assertLevel1().
        FipsEnvironment.assertLevel2();
        try {
            // FipsEnvironment.getFips140JarFile() supplies the file argument here. The next constructor also uses it when its
            // file argument is null.
            context = FipsContext.createContextFromFile(mode, role, password, FipsEnvironment.getFips140JarFile());
        } catch (CryptoException e) {
            // CryptoException becomes an unchecked SecurityException, not the declared
            // JSAFE_InvalidUseException. Callers that catch only the declared type will not see
            // it.
            throw new SecurityException(e);
        }
    }

    /**
     * Constructor for when a FIPS140Context must be created with a specific mode, role and PIN of operation.
     * 
     * @param mode
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @param role
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
     * @param password
     *            - the role PIN.
     * @param integrityFile
     *            - the file to use; if null, the toolkit's default file is used.
     * @exception JSAFE_InvalidUseException
     *                - If not a FIPS140 build.
     */
    public FIPS140Context(int mode, int role, byte[] password, File integrityFile) throws JSAFE_InvalidUseException {
        checkFipsAvailable();
        FipsEnvironment.assertLevel2();
        try {
            // A null file falls back to FipsEnvironment.getFips140JarFile(), which makes this equivalent to the three-argument
            // constructor.
            File toDigest = integrityFile;
            if (toDigest == null) {
                toDigest = FipsEnvironment.getFips140JarFile();
            }
            context = FipsContext.createContextFromFile(mode, role, password, toDigest);
        } catch (CryptoException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Package-private. The wrapped context is handed to CryptoJ for default randoms and self
     * tests, without copying.
     */
    FipsContext getCryptoContext() {
        return context;
    }

    /**
     * Obtain the mode that this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
     * was created to operate in. Possible values are:
     *
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_SSL_MODE
     */
    public int getModeValue() {
        return context.getMode();
    }

    /**
     * Obtain the role that this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
     * was created to operate in. Possible values are:
     *
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
     */
    public int getRoleValue() {
        return context.getRole();
    }

    /**
     * Determines whether this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
     * instance is in the FIPS140 mode.
     * 
     * @return true if the cryptographic operations in this context
     * will use an approved mode and settings compliant to the FIPS140 standard.
     */
    public boolean isInFIPS140Mode() {
        return context.isFipsMode();
    }

    /**
     * Determines whether this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
     * instance is in the FIPS140 SSL mode.
     * 
     * @return true if this context is in the FIPS140 SSL mode.
     */
    public boolean isInSSLMode() {
        return context.isSslMode();
    }

    /**
     * Determines whether this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
     * is in the FIPS140 ECC mode.
     * 
     * @return true if this context is in the FIPS140 ECC mode.
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#isInSSLMode()
     */
    public boolean isInECCMode() {
        // The ECC modes have the values of the FIPS140 and FIPS140 SSL modes.
        return context.isFipsMode();
    }

    /**
     * Determines whether this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
     * instance is in the non-FIPS140 mode.
     * 
     * @return true if the cryptographic operations in this context will allow the use of algorithms and settings which
     *         are not approved by the FIPS140 standard.
     */
    public boolean notInFIPS140Mode() {
        return context.isNonFipsMode();
    }

    /**
     * Determines whether the role as assigned to the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
     * is FIPS140 "User" role.
     *
     * @return true if the role associated with this instance is fips140 "User" role.
     */
    public boolean isUserRole() {
        return context.isUserRole();
    }

    /**
     * Determines whether the role as assigned to the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
     * is FIPS140 "CO" role.  
     *
     * @return true if the role associated with this instance is fips140 "Crypto-Officer" role.
     */
    public boolean isCryptoOfficerRole() {
        return context.isCryptoOfficerRole();
    }

    /**
     * Create a new variant of this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
     * with specified mode.
     * 
     * @param mode
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
     * @exception JSAFE_InvalidUseException
     *                - if the new context cannot be created.
     */
    public FIPS140Context setMode(int mode) throws JSAFE_InvalidUseException {
        try {
            // Goes through the wrapping constructor, so FipsEnvironment.assertLevel1() is not called here, unlike setRole.
            // Both exception types become JSAFE_InvalidUseException.
            return new FIPS140Context(FipsContext.deriveContext(mode, context));
        } catch (CryptoException ce) {
            throw new JSAFE_InvalidUseException(ce);
        } catch (SecurityException se) {
            throw new JSAFE_InvalidUseException(se);
        }
    }

    /**
     * Create a new variant of this {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
     * with specified role.
     * 
     * @return the new FIPS140Context
     * @param role
     *            - possible values are:
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
     * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
     * @exception JSAFE_InvalidUseException
     *                - if the new context cannot be created.
     */
    public FIPS140Context setRole(int role) throws JSAFE_InvalidUseException {
        // FipsEnvironment.assertLevel1() runs here and again inside the two-argument constructor. The mode is taken from
        // this context, so only the role changes.
        FipsEnvironment.assertLevel1();
        try {
            return new FIPS140Context(context.getMode(), role);
        } catch (CryptoException ce) {
            throw new JSAFE_InvalidUseException(ce);
        } catch (SecurityException se) {
            throw new JSAFE_InvalidUseException(se);
        }
    }

    static void checkFipsAvailable() throws JSAFE_InvalidUseException {
        // The common gate: every constructor calls it before doing anything else.
        if (!FipsEnvironment.isFips140Compliant()) {
            throw new JSAFE_InvalidUseException(NOT_FIPS140_MESSAGE);
        }
    }

    @Override
    public String toString() {
        return context.toString();
    }
}
