package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.InvalidDeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.NativeFipsPinHelper;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecureRandomHolder;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultRandom;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultRandomAlgorithm;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsSettings;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;

/**
 * The CryptoJ class is an interface to CryptoJ toolkit fips140 specific settings and operations.
 */
public final class CryptoJ {

	/**
	 * Used by the runSelfTests overloads. setMode and setRole use the two messages below instead.
	 */
	private static final String FIPS140_ONLY_MESSAGE = "Method only available for FIPS140 compliant jar.";
	private static final String ROLE_CHANGE_MESSAGE = "Can't change the user role in a non-FIPS140 toolkit";
	private static final String MODE_CHANGE_MESSAGE = "Can't change the mode in a non-FIPS140 toolkit";

	/** Version string of the toolkit. **/
	public static final String CRYPTO_J_VERSION = VersionInfo.getVersionString();

	/** FIPS140 self test state: Not yet run */
	public static final int NOT_INITIALIZED    = 0;

	/** FIPS140 self test state: Currently running */
	public static final int UNDER_SELF_TEST    = 1;

	/** FIPS140 self test state: Ready for use */
	public static final int OPERATIONAL        = 2;

	/** FIPS140 self test state: Failed last self test*/
	public static final int FAILED             = 3;

	/** FIPS140 mode: Apply FIPS140 mode security policy */
	public static final int FIPS140_MODE = 0;

	/** FIPS140 mode: Apply Non-FIPS140 mode security policy */
	public static final int NON_FIPS140_MODE = 1;

	/** FIPS140 mode: Apply FIPS140 SSL mode security policy */
	public static final int FIPS140_SSL_MODE = 2;


	/** FIPS140 mode: Apply FIPS140 ECC mode security policy */
	public static final int FIPS140_ECC_MODE  = 0;

	/** FIPS140 mode: Apply FIPS140 SSL and ECC mode security policy */
	public static final int FIPS140_SSL_ECC_MODE  = 2;


	/** FIPS140 role: Apply Crypto Officer role security policy */
	public static final int CRYPTO_OFFICER_ROLE = 10;

	/** FIPS140 role: Apply User role security policy */
	public static final int USER_ROLE = 11;

	/** Used to calculate position of Crypto Officer role PIN for {@link com.peldevo.shaded.com.rsa.jsafe.CryptoJ#setFIPS140RolePIN setFIPS140RolePIN()} */
	public static final int CRYPTO_OFFICER_ROLE_PIN_POS = 0;

	/** Used to calculate position of User role PIN for {@link com.peldevo.shaded.com.rsa.jsafe.CryptoJ#setFIPS140RolePIN setFIPS140RolePIN()} */
	public static final int USER_ROLE_PIN_POS = 1;

	/**
	 * Private so the class is used only through its static members.
	 */
	private CryptoJ() {
	}

	/**
	 * Returns the current FIPS140 context, which holds the mode and role in which operations such as 
	 * encryption or decryption will execute.
	 *
	 * @return the FIPS140Context object
	 * @exception JSAFE_InvalidUseException - if context cannot be returned.
	 */
	public static FIPS140Context getFIPS140Context() throws JSAFE_InvalidUseException { 
		try {
			// A new wrapper is made on every call. In a non-FIPS140 toolkit the FIPS140Context
			// constructor throws first. A SecurityException from ce.a is converted to
			// JSAFE_InvalidUseException.
			return new FIPS140Context(GlobalFipsContext.getCurrentContext());
		} catch (SecurityException e) {
			throw new JSAFE_InvalidUseException(e);
		}
	}

	/**
	 * Get current seeder for Default Random objects.
	 *
	 * @return current Random object
	 */
	public static SecureRandom getSeeder() {
		return SecureRandomHolder.getRandom();
	}

	/**
	 * Set new seeder for Default Random objects.
	 *
	 * @param seeder random object to be assigned
	 * @param reseed - flag indicating whether reseeding must be performed immediately.
	 */
	public static void setSeeder(SecureRandom seeder, boolean reseed) {
		SecureRandomHolder.setRandom(seeder, reseed);
	}

	/**
	 * Set new seeder for Default Random objects.
	 *
	 * @param seeder Random object to be assigned.
	 */
	public static void setSeeder(SecureRandom seeder) {
		// The one-argument form always reseeds immediately.
		setSeeder(seeder, true);
	}

	/**
	 * Get the default random number generator specific to a given FIPS140Context. 
	 * If the FIPS140Context is null, the default context for the JVM is assumed.  
	 * <p>
	 * At FIPS140 security level 2 the context must be non-null and in the user role.
	 *
	 * @param fipsContext - The FIPS140Context. If null, the default context for the JVM is assumed
	 * @return JSAFE_SecureRandom object
	 * @throws SecurityException if at FIPS140 security level 2 the context is null or not in the user role
	 */
	public static SecureRandom getDefaultRandom(FIPS140Context fipsContext) {
		// At security level 2 a null context is rejected here. The null fallback on the next line
		// therefore applies only at other levels.
		if ( FipsEnvironment.getFips140SecurityLevel() == 2 && (fipsContext == null || !fipsContext.isUserRole() )) {
			throw new SecurityException("For FIPS140 Security Level 2 context must be in user role.");
		}
		FipsContext context = (fipsContext == null) ? GlobalFipsContext.getCurrentContext() : fipsContext.getCryptoContext();
		// The implementation name is "Native" when native support is available and "Java"
		// otherwise.
		return new JSAFE_SecureRandom(DefaultRandom.get(context), DefaultRandomAlgorithm.forContext(context), FipsEnvironment.isNativeAvailable() ? "Native" : "Java", true);
	}

	/**
	 * Get the default random number generator for the JVM default context. 
	 *
	 * @return JSAFE_SecureRandom object
	 * @throws SecurityException if at FIPS140 security level 2
	 */
	public static SecureRandom getDefaultRandom() {
		// Equivalent to passing null, so this always throws at security level 2.
		return getDefaultRandom(null);
	}

	/**
	 * Same as {@link com.peldevo.shaded.com.rsa.jsafe.CryptoJ#isNativeAvailable() isNativeAvailable()}; the argument is ignored.
	 */
	public static boolean isNativeAvailable(String platformInfo) {
		// The argument is not used, so both overloads give the same result.
		return FipsEnvironment.isNativeAvailable();
	}

	/**
	 * Checks to see if a native library is available that can be used to perform cryptographic
	 * operations.
	 */
	public static boolean isNativeAvailable() {
		return FipsEnvironment.isNativeAvailable();
	}


	/**
	 * Checks to see if toolkit is FIPS140 compliant.
	 */
	public static boolean isFIPS140Compliant() {
		return FipsEnvironment.isFips140Compliant();
	}


	/**
	 * Checks to see if application under Android.
	 */
	public static boolean isAndroid() {
		return FipsEnvironment.isAndroid();
	}


	/**
     * Gets the FIPS140 state of the toolkit.
     * The self tests are run first; an invalid use (non-FIPS140 toolkit) is ignored.
     * 
	 * @return the FIPS140 state of the toolkit.
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#OPERATIONAL
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FAILED
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NOT_INITIALIZED
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#UNDER_SELF_TEST
	 */
	public static int getState() {
        // Calling getState runs the self tests as a side effect, which may take time. An
        // invalid-use exception in a non-FIPS140 toolkit is swallowed and the state is still read.
        // Other exceptions from the tests propagate.
        try { runSelfTests(); } catch (JSAFE_InvalidUseException e ) {}
		return FipsSettings.getState();
	}

	/**
	 * Gets the FIPS140 mode of the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context} 
	 * @return the current mode of the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.<br>
	 * Possible values are:
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_SSL_MODE
	 * 
	 */
	public static int getMode() {
		// Reads the current default context. FIPS140_ECC_MODE has the same value as FIPS140_MODE
		// (0), and FIPS140_SSL_ECC_MODE the same as FIPS140_SSL_MODE (2). A returned 0 or 2
		// therefore cannot tell these modes apart.
		return GlobalFipsContext.getCurrentContext().getMode();
	}

	/**
	 * Sets the FIPS140 mode of the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 *
	 * @param mode - possible values are:
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#FIPS140_MODE
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#NON_FIPS140_MODE
	 * @exception JSAFE_InvalidUseException - if this is a non-FIPS140 toolkit
	 * or if the change fails.
	 */
	public static void setMode(int mode) throws JSAFE_InvalidUseException {
		// A non-FIPS140 toolkit fails here with MODE_CHANGE_MESSAGE before the context is read.
		if (!isFIPS140Compliant())
			throw new JSAFE_InvalidUseException(MODE_CHANGE_MESSAGE);
		try {
			// Asking for the current mode is a no-op, and no new context is created.
			if ( GlobalFipsContext.getCurrentContext().getMode() == mode) {
				return;
			}
			// The new context keeps the current role; only the mode changes. It then replaces the
			// current default context.
			GlobalFipsContext.setCurrentContext(FipsContext.createContext(mode, GlobalFipsContext.getCurrentContext().getRole()));
		} catch (SecurityException e) {
			throw new JSAFE_InvalidUseException(e);
		}
	}

	/**
	 * Gets the FIPS140 role of the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}. 
	 *
	 * @return the current role of the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.<br>
	 * Possible values are:
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
	 */
	public static int getRole() {
		return GlobalFipsContext.getCurrentContext().getRole();
	}

	/**
	 * Sets the FIPS140 role of the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 *
	 * @param role - possible values are:
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#CRYPTO_OFFICER_ROLE
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#USER_ROLE
	 * @exception JSAFE_InvalidUseException - if this is a non-FIPS140 toolkit
	 * or if the change fails.
	 */
	public static void setRole(int role) throws JSAFE_InvalidUseException {
		// A non-FIPS140 toolkit fails here with ROLE_CHANGE_MESSAGE before the context is read.
		if (!isFIPS140Compliant())
			throw new JSAFE_InvalidUseException(ROLE_CHANGE_MESSAGE);
		try {
			// Asking for the current role is a no-op, and no new context is created.
			if ( GlobalFipsContext.getCurrentContext().getRole() == role) {
				return;
			}
           // The new context keeps the current mode; only the role changes.
           GlobalFipsContext.setCurrentContext(FipsContext.createContext(GlobalFipsContext.getCurrentContext().getMode(), role));
		} catch (SecurityException e) {
			throw new JSAFE_InvalidUseException(e);
		}
	}

	/**
	 * Runs the self tests for the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 * This could take some time.
	 *
	 * @return true if the self tests did not fail by throwing
	 */
	public static boolean selfTestPassed() {
                // Failures of the self tests are not caught here.
                ModuleLocator.getModule(GlobalFipsContext.getCurrentContext(), Device.JAVA);
                // Always true when it returns, since a failing test surfaces as an exception,
                // never as false. Unlike runSelfTests, no FIPS140 compliance check is made first.
                return true;
        }

	/**
	 * Runs the self tests for the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 *
	 * @exception JSAFE_InvalidUseException - If not a FIPS140 build
	 * @return true if the self tests did not fail by throwing
	 */
	public static boolean runSelfTests() throws JSAFE_InvalidUseException {
		// Non-FIPS140 builds are rejected before any test runs.
		if (!FipsEnvironment.isFips140Compliant()) throw new JSAFE_InvalidUseException(FIPS140_ONLY_MESSAGE);
                // Failures of the self tests are not caught here.
                ModuleLocator.getModule(GlobalFipsContext.getCurrentContext(), Device.JAVA);
		return true;
	}

	/**
	 * Runs the self tests for a {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 *
	 * @param context - the {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}.
	 * @exception JSAFE_InvalidUseException - If not a FIPS140 build
	 * @return true if the self tests did not fail by throwing
	 */
	public static boolean runSelfTests(FIPS140Context context) throws JSAFE_InvalidUseException {
		// The tests run against the given context instead of the default one. A null context fails
		// with NullPointerException after the compliance check.
		if (!FipsEnvironment.isFips140Compliant()) throw new JSAFE_InvalidUseException(FIPS140_ONLY_MESSAGE);
                // Failures of the self tests are not caught here.
                ModuleLocator.getModule(context.getCryptoContext(), Device.JAVA);
		return true;
	}


	/**
	 * Determines whether the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
         * is in the FIPS140 mode.
	 *
	 * @return true if the current context is in the FIPS140 mode.
	 */
	public static boolean isInFIPS140Mode() {
        // Evaluated against the default context at call time, so a later setMode changes the
        // answer.
        return GlobalFipsContext.getCurrentContext().isFipsMode();
	}

	/**
	 * Determines whether the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
         * is in the FIPS140 SSL mode.
	 *
	 * @return true if the current context is in the FIPS140 SSL mode.
	 */
	public static boolean isInSSLMode() {
		return GlobalFipsContext.getCurrentContext().isSslMode();
	}



	/**
	 * Determines whether the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
         * is in the FIPS140 ECC mode.
	 *
	 * @return true if the current context is in the FIPS140 ECC mode.
	 * @see com.peldevo.shaded.com.rsa.jsafe.CryptoJ#isInSSLMode() FIPS140 SSL mode
	 */
	public static boolean isInECCMode() {
		// The ECC modes have the values of the FIPS140 and FIPS140 SSL modes.
		return GlobalFipsContext.getCurrentContext().isFipsMode();
	}


	/**
	 * Determines whether the current {@link com.peldevo.shaded.com.rsa.jsafe.FIPS140Context FIPS140Context}
         * is in the non-FIPS140 mode.
	 *
	 * @return true if the cryptographic operations in the current context
         * will allow the use of algorithms and settings which are not approved 
         * by the FIPS140 standard.
	 *
	 */
	public static boolean notInFIPS140Mode() {
        return GlobalFipsContext.getCurrentContext().isNonFipsMode();
	}




	/**
	 * Returns the FIPS140 security level of the JVM.
	 *
	 * @return the current FIPS140 security level.
	 */
	public static FIPS140SecurityLevel getFIPS140SecurityLevel() {
		// Recomputed from FipsEnvironment.getFips140SecurityLevel() on each call; see FIPS140SecurityLevel.getCurrentLevel.
		return FIPS140SecurityLevel.getCurrentLevel();
	}



    /**
	 * Determines whether the JVM is running at FIPS140 security level 1.
	 *
	 * @return true if the toolkit implements FIPS140 security level 1.
	 *
	 */
	public static boolean isFIPS140SecurityLevelOne() throws JSAFE_InvalidUseException {
		// FipsEnvironment.getFips140SecurityLevel() is read on each call. A value other than 1 or 2 makes both this and the next
		// method return false.
		return FipsEnvironment.getFips140SecurityLevel() == 1;
	}


    /**
	 * Determines whether the JVM  is running  FIPS140 security level 2.
	 *
	 * @return true if the toolkit implements FIPS140 security level 2.
	 *
	 */
	public static boolean isFIPS140SecurityLevelTwo() throws JSAFE_InvalidUseException {
		return FipsEnvironment.getFips140SecurityLevel() == 2;
    }


	/**
	 * Initializes the Crypto-Officer PIN and User PIN, with no expiry base dates and no storage file. <br>
	 * The first PIN returned will be the Crypto-Officer PIN and the second PIN will be the User PIN, so set your indexing
	 * accordingly. It is recommended that the PIN values be cleared from memory after use.
	 *
	 * @return a byte [][].  There will be two PINs in the byte [][], with the first index referring to
	 * the Crypto-Officer PIN and the second index referring to the User PIN.
	 *
	 * @exception JSAFE_InvalidUseException if the PINs cannot be initialized
	 */
	public static byte[][] initFIPS140RolePINs() throws JSAFE_InvalidUseException {
		try {

                        // Null expiry bases and a null file give the no-expiry, no-file behavior.
                        // Only this overload also converts bi. All overloads keep just the message
                        // and drop the cause.
                        return NativeFipsPinHelper.initRolePins(null, null, null);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
		} catch (InvalidDeviceException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }

	/**
	 * Initializes the Crypto-Officer PIN and User PIN, with no storage file. <br>
	 * The first PIN returned will be the Crypto-Officer PIN and the second PIN will be the User PIN, so set your indexing
	 * accordingly. It is recommended that the PIN values be cleared from memory after use.
	 *
	 * @param coPinExpiryDtBase the base date for the Crypto-Officer PIN expiry.
	 * @param userPinExpiryDtBase the base date for the User PIN expiry.
	 *
	 * @return a byte [][].  There will be two PINs in the byte [][], with the first index referring to
	 * the Crypto-Officer PIN and the second index referring to the User PIN.
	 *
	 * @exception JSAFE_InvalidUseException if the PINs cannot be initialized
	 */
	public static byte[][] initFIPS140RolePINs(Calendar coPinExpiryDtBase, Calendar userPinExpiryDtBase) throws JSAFE_InvalidUseException {
		try {

                        // Only CryptoException is converted here. The message is kept but the
                        // cause is dropped.
                        return NativeFipsPinHelper.initRolePins(coPinExpiryDtBase, userPinExpiryDtBase, null);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }



	/**
	 * Initializes the Crypto-Officer PIN and User PIN stored in a file, with no expiry base dates. <br>
	 * The first PIN returned will be the Crypto-Officer PIN and the second PIN will be the User PIN, so set your indexing
	 * accordingly. It is recommended that the PIN values be cleared from memory after use.
	 *
	 * @param file  the persistent storage file.
	 *
	 * @return a byte [][].  There will be two PINs in the byte [][], with the first index referring to
	 * the Crypto-Officer PIN and the second index referring to the User PIN.
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static byte[][] initFIPS140RolePINs(File file) throws JSAFE_InvalidUseException {
		try {

                        return NativeFipsPinHelper.initRolePins(null, null, file);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }

	/**
	 * Initializes the Crypto-Officer PIN and User PIN stored in a file. <br>
	 * The first PIN returned will be the Crypto-Officer PIN and the second PIN will be the User PIN, so set your indexing
	 * accordingly. It is recommended that the PIN values be cleared from memory after use.
	 *
	 * @param coPinExpiryDtBase the base date for the Crypto-Officer PIN expiry.
	 * @param userPinExpiryDtBase the base date for the User PIN expiry.
	 * @param file  the persistent storage file.
	 *
	 * @return a byte [][].  There will be two PINs in the byte [][], with the first index referring to
	 * the Crypto-Officer PIN and the second index referring to the User PIN.
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static byte[][] initFIPS140RolePINs(Calendar coPinExpiryDtBase, Calendar userPinExpiryDtBase, File file) 
        throws JSAFE_InvalidUseException {
		try {

                        return NativeFipsPinHelper.initRolePins(coPinExpiryDtBase, userPinExpiryDtBase, file);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }

	/**
	 * Resets the PIN of a role, with no expiry base date and no storage file. <br>
	 *
	 * @param cryptoOfficerPIN the Crypto-Officer PIN
	 * @param rolePINPos specifies which role to be reset
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static byte[] resetFIPS140RolePIN(byte[] cryptoOfficerPIN, int rolePINPos) 
        throws JSAFE_InvalidUseException {
		try {

			// rolePINPos is an index into the array from initFIPS140RolePINs:
			// CRYPTO_OFFICER_ROLE_PIN_POS (0) or USER_ROLE_PIN_POS (1). It is not one of the role
			// constants 10 or 11.
			return NativeFipsPinHelper.resetRolePin(cryptoOfficerPIN, rolePINPos, null, null);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }
	}




	/**
	 * Resets the PIN of a role, with no storage file. <br>
	 *
	 * @param cryptoOfficerPIN the Crypto-Officer PIN
	 * @param rolePINPos specifies which role to be reset
	 * @param expiryBase base date
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */

	public static byte[] resetFIPS140RolePIN(byte[] cryptoOfficerPIN, int rolePINPos, Calendar expiryBase) 
        throws JSAFE_InvalidUseException {

		try {

			return NativeFipsPinHelper.resetRolePin(cryptoOfficerPIN, rolePINPos, expiryBase, null);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }


	/**
	 * Resets the PIN of a role stored in a file. <br>
	 *
	 * @param cryptoOfficerPIN the Crypto-Officer PIN
	 * @param rolePINPos specifies which role to be reset
	 * @param file  the persistent storage file
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */

	public static byte[] resetFIPS140RolePIN(byte[] cryptoOfficerPIN, int rolePINPos, File file) 
        throws JSAFE_InvalidUseException {
		try {

			return NativeFipsPinHelper.resetRolePin(cryptoOfficerPIN, rolePINPos, null, file);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }

	/**
	 * Resets the PIN of a role stored in a file. <br>
	 *
	 * @param cryptoOfficerPIN the Crypto-Officer PIN
	 * @param rolePINPos specifies which role to be reset
	 * @param expiryBase base date
	 * @param file  the persistent storage file
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */

	public static byte[] resetFIPS140RolePIN(byte[] cryptoOfficerPIN, int rolePINPos, Calendar expiryBase, File file) 
        throws JSAFE_InvalidUseException {


		try {

			return NativeFipsPinHelper.resetRolePin(cryptoOfficerPIN, rolePINPos, expiryBase, file);

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

    }



	/**
	 * Sets the Crypto-Officer PIN or the User PIN, with no expiry base date and no storage file. <br>
	 *
	 * @param oldCryptoOfficerPIN the Crypto-Officer PIN required to set a new Crypto-Officer PIN or User PIN
	 * @param rolePINPos a marker for whether the PIN being set is associated with the Crypto-Officer role or the User role
	 * @param newPIN the PIN to be set
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static void setFIPS140RolePIN(byte[] oldCryptoOfficerPIN, int rolePINPos, byte[] newPIN) throws JSAFE_InvalidUseException {

		try {

			// rolePINPos takes the same index values 0 and 1 as resetFIPS140RolePIN. Null expiry
			// and null file select the plain form.
			NativeFipsPinHelper.setRolePin(oldCryptoOfficerPIN, rolePINPos, newPIN, null, null);
			return;

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }
	}




	/**
	 * Sets the Crypto-Officer PIN or the User PIN with the given base date and no storage file. <br>
	 *
	 * @param oldCryptoOfficerPIN the Crypto-Officer PIN required to set a new Crypto-Officer PIN or User PIN
	 * @param rolePINPos a marker for whether the PIN being set is associated with the Crypto-Officer role or the User role
	 * @param newPIN the PIN to be set
	 * @param expiryBase base date
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static void setFIPS140RolePIN(byte[] oldCryptoOfficerPIN, int rolePINPos, byte[] newPIN, Calendar expiryBase) throws JSAFE_InvalidUseException {

		try {

			NativeFipsPinHelper.setRolePin(oldCryptoOfficerPIN, rolePINPos, newPIN, expiryBase, null);
			return;

		} catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

		
	}


	/**
	 * Sets the Crypto-Officer PIN or the User PIN stored in a file. <br>
	 *
	 * @param oldCryptoOfficerPIN the Crypto-Officer PIN required to set a new Crypto-Officer PIN or User PIN
	 * @param rolePINPos a marker for whether the PIN being set is associated with the Crypto-Officer role or the User role
	 * @param newPIN the PIN to be set
	 * @param file  the persistent storage file
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static void setFIPS140RolePIN(byte[] oldCryptoOfficerPIN, int rolePINPos, byte[] newPIN, File file) throws JSAFE_InvalidUseException {

		try {

			NativeFipsPinHelper.setRolePin(oldCryptoOfficerPIN, rolePINPos, newPIN, null, file);
			return;
        } catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

		
	}


	/**
	 * Sets the Crypto-Officer PIN or the User PIN stored in a file, with the given base date. <br>
	 *
	 * @param oldCryptoOfficerPIN the Crypto-Officer PIN required to set a new Crypto-Officer PIN or User PIN
	 * @param rolePINPos a marker for whether the PIN being set is associated with the Crypto-Officer role or the User role
	 * @param newPIN the PIN to be set
	 * @param expiryBase base date
	 * @param file  the persistent storage file
	 *
	 * @exception JSAFE_InvalidUseException if operation unsuccessful
	 */
	public static void setFIPS140RolePIN(byte[] oldCryptoOfficerPIN, int rolePINPos, byte[] newPIN, Calendar expiryBase, File file) throws JSAFE_InvalidUseException {

		try {

                        NativeFipsPinHelper.setRolePin(oldCryptoOfficerPIN, rolePINPos, newPIN, expiryBase, file);
			return;
        } catch (com.peldevo.shaded.com.rsa.crypto.CryptoException e) {
			throw new JSAFE_InvalidUseException(e.getMessage());
        }

		
	}


        /**
         * Returns the name of the FIPS140 Module.
         * @return The name of the FIPS140 Module.
         */
	public static String getFIPS140ModuleName() {
            // The fully qualified name is needed because this class is also called CryptoJ.
            return com.peldevo.shaded.com.rsa.jsafe.crypto.CryptoJ.getFIPS140ModuleName();
	}

    // Methods that do nothing.
    public static void disableLibrary() {}
    /**
     * These keep their public signatures but ignore every argument. isJRE13 always answers false.
     */
    public static void disableLibrary(FIPS140Context fIPS140Context) {}
    public static void setDiscardFirstBlockForCRNG(SecureRandom random, boolean discard) {}
    public static void fips186RandomSetQ(SecureRandom random, byte[] q) {}
    public static void fips186RandomClearQ(SecureRandom random) {}
    public static boolean isJRE13() { return false; }

    public static void main( String[] args )
	{
	  // Prints a string from the same source as CRYPTO_J_VERSION.
	  System.out.println("Version: "+VersionInfo.getVersionString());
	}

}
