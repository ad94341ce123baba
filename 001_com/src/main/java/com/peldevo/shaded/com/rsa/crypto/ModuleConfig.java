package com.peldevo.shaded.com.rsa.crypto;

import java.io.File;
import java.util.Calendar;

/**
 * Methods used to initialize cryptographic modules.  
 * PIN arrays are indexed by 
 * CRYPTO_OFFICER_ROLE_PIN_POS (0) and USER_ROLE_PIN_POS  (1).
 *
 */
public interface ModuleConfig
{

/**
 * Position of FIPS140 values.
 */
public static final int CRYPTO_OFFICER_ROLE_PIN_POS = 0, USER_ROLE_PIN_POS = 1;
/**
 * These are plain int codes with no type check. ON_LOAD is 0, so an int left at Java's default of
 * zero reads as ON_LOAD. The values also overlap the PIN positions above, so pass the right
 * constant for each parameter.
 */
public static final int ON_DEMAND = 1, ON_LOAD = 0;
/**
 * Each level constant equals its level number, for example LEVEL_TWO is 2, and zero matches
 * neither. The FIPS140Context role codes are 10 and 11, not the PIN positions 0 and 1, so map a
 * role to its position before indexing the PIN arrays.
 */
public static final int LEVEL_TWO = 2, LEVEL_ONE = 1;

/**
 * Returns true if the configuration is FIPS 140 compliant.
 */
public boolean isFIPS140Compliant();

/**
 * Returns the security level of the module.
 */
public int getSecurityLevel();

/**
 * Creates new role PINs, stored in the given data file.
 *
 * @param  fipsPath the data file path
 * @return the role PINs
 */
public byte[][] initFIPS140RolePINs(File fipsPath);

/**
 * Creates new role PINs with validity dates, stored in the given data file.
 *
 * @param start the start date when passwords are valid
 * @param expires the date when passwords expire
 * @param fipsPath the data file path
 * @return the role PINs
 */
public byte[][] initFIPS140RolePINs(Calendar start,
                                    Calendar expires,
                                    File fipsPath);

/**
 * Changes a FIPS140 password for the given role.
 *
 * @param currentPIN the current password
 * @param role given
 * @param newPIN the new password
 * @param fipsPath the data file path
 */
public void setFIPS140RolePIN(byte[] currentPIN, int role, byte[] newPIN, File fipsPath);

/**
 * Changes a FIPS140 password for the given role.
 *
 * @param currentPIN the current password
 * @param role given
 * @param newPIN the new password
 * @param expiry the expiration date for the new password
 * @param fipsPath the data file path
 */
public void setFIPS140RolePIN(byte[] currentPIN, 
                              int role,
                              byte[] newPIN,
                              Calendar expiry,
                              File fipsPath);

/**
 * Resets a FIPS140 password for the given role and returns the new PIN.
 *
 * @param currentPIN the current password
 * @param role given
 * @param fipsPath the data file path
 * @return the new PIN
 */
public byte[] resetFIPS140RolePIN(byte[] currentPIN, int role, File fipsPath);

/**
 * Resets a FIPS140 password for the given role and returns the new PIN.
 *
 * @param currentPIN the current password
 * @param role given
 * @param expires the expiration date for the new password
 * @param fipsPath the data file path
 * @return the new PIN
 */
public byte[] resetFIPS140RolePIN(byte[] currentPIN,
                                   int role,
                                   Calendar expires,
                                   File fipsPath);

/**
 * Creates a FIPS140 context for the given role and mode.
 *
 * @param role one of ROLE_CRYPTO_OFFICER, ROLE_USER
 * @param mode one of MODE_FIPS140, MODE_NON_FIPS140
 * @return a new context
 */
public FIPS140Context getFIPS140Context(int role, int mode);

/**
 * Creates a FIPS140 context using the password and 
 * the data file specified.
 *
 * @param role one of ROLE_CRYPTO_OFFICER, ROLE_USER
 * @param mode one of MODE_FIPS140, MODE_NON_FIPS140
 * @param pin the password
 * @param fipsPath the data file path
 * @return a new context
 */
public FIPS140Context getFIPS140Context(int role, int mode, byte[] pin, File fipsPath);

/**
 * Creates a new CryptoModule for the given context.
 * @param c the new context
 */
public CryptoModule newCryptoModule(FIPS140Context c);

/**
 * Sets an entropy source for obtaining entropy.
 */
public void setEntropySource(EntropySource s);

/**
 * Gets the entropy source for obtaining entropy. 
 */
public EntropySource getEntropySource();

/**
 * Returns the version of the module as a double.
 */
public double getVersionDouble();

/**
 * Returns the version of the module as a string.
 */
public String getVersionString();

}
