package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsPinHelper;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsSettings;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.InvalidDeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactoryFinder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleRegistry;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecureRandomHolder;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;
import com.peldevo.shaded.com.rsa.jsafe.provider.Assurance;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;
import com.peldevo.shaded.com.rsa.jsafe.security.spec.DSADomainParameterGenerationSpec;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

/**
 * The Crypto-J class provides the interface between wrapping code and a FIPS140 compliant Crypto-J library. </br>
 * It allows one to:
 * <ul>
 * <li>create Crypto-J contexts and change their modes
 * <li>manage the role and FIPS140 PIN
 * <li>set the PRNG to be used when needed by various cryptographic operations
 * <li>manage both user and crypto officer roles
 * <li>check if FIPS140 is active
 * <li>check if native cryptography is loaded
 * <li>check the state of the library
 * </ul>
 */
public final class CryptoJ
{

    /**
     * Only static members are used, so no instances are created.
     */
    private CryptoJ()
    {
    }

    /**
     * 
     * @return a JSAFE Context object containing the current cryptographic context
     */
    public static FIPS140Context getFIPS140Context()
    {
        // The FIPS140Context constructor throws SecurityException when the library is not FIPS140
        // compliant, so this call fails in a non-FIPS toolkit.
        return new FIPS140Context( GlobalFipsContext.getCurrentContext() );
    }

    /**
     * Get the seeder object
     * 
     * @return the current seeder
     */
    public static SecureRandom getSeeder()
    {
        // The seeder is held in a single shared place, so every caller sees the same instance.
        return SecureRandomHolder.getRandom();
    }

    /**
     * Set the seeder object
     * 
     * @param seeder the seeder to set
     * @param deterministic whether the seeder is treated as a deterministic source of random bytes
     */
    public static void setSeeder( SecureRandom seeder, boolean deterministic )
    {
        // This replaces the seeder for all later callers, not only the calling thread.
        SecureRandomHolder.setRandom( seeder, deterministic );
    }

    /**
     * Set the seeder object as a deterministic source
     * 
     * @param seeder the seeder to set
     */
    public static void setSeeder( SecureRandom seeder )
    {
        // The one-argument form always marks the seeder as deterministic.
        setSeeder( seeder, true );
    }

    public static SecureRandom getDefaultRandom()
    {
        // Passing null means that at Security Level 2 this always throws, because Level 2 requires
        // a context in user role.
        return getDefaultRandom( null );
    }

    public static SecureRandom getDefaultRandom( FIPS140Context ctx )
    {
        // At Level 2 the caller must supply a context in user role. A null context or any other
        // role is rejected before a random source is handed out.
        if ( FipsEnvironment.getFips140SecurityLevel() == 2 )
        {
            if ( ctx == null || !ctx.isUserRole() )
            {
                throw new SecurityException( "For FIPS140 Security Level 2 context must be in user role." );
            }
        }
        // With no context, the current global context is used. This is only reachable at levels
        // other than 2.
        return KeyFactoryFinder.getSecureRandom( ( ctx == null ) ? GlobalFipsContext.getCurrentContext() : ctx.ctx() );
    }

    /**
     * 
     * @param version ignored
     * @return <code>true</code> if native cryptographic code is available
     */
    public static boolean isNativeAvailable( String version )
    {
        // The version argument is not consulted, so both overloads give the same answer.
        return FipsEnvironment.isNativeAvailable();
    }

    /**
     * 
     * @return <code>true</code> if native cryptographic code is loaded
     */
    public static boolean isNativeAvailable()
    {
        return FipsEnvironment.isNativeAvailable();
    }

    /**
     * 
     * @return <code>true</code> if the FIPS 140 compliant version of the library is loaded.
     */
    public static boolean isFIPS140Compliant()
    {
        return FipsEnvironment.isFips140Compliant();
    }

    /**
     * Check to see if we're built for android
     * 
     * @return <code>true</code> if build for android
     */
    public static boolean isAndroid()
    {
        return FipsEnvironment.isAndroid();
    }

    /**
     * Query the crypto session for its state, running the self-tests first
     * 
     * @return the state of the session <code>FAILED</code>, <code>OPERATIONAL</code>,
     *         <code>NOT_INITIALIZED<code>, or <code>UNDER_SELF_TEST</code>
     */
    public static int getState()
    {
        try
        {
            // On a non-compliant library the self-tests throw. The exception is ignored so the
            // state is still reported rather than propagated.
            runSelfTests();
        }
        catch ( JSAFE_InvalidUseException e )
        {
        }
        // The result is one of NOT_INITIALIZED (0), UNDER_SELF_TEST (1), OPERATIONAL (2) or FAILED
        // (3).
        return FipsSettings.getState();
    }

    public static boolean inJCEStaticInitialization()
    {
        return FipsSettings.inJCEStaticInitialization();
    }

    /**
     * 
     * @return the library's mode FIPS140_MODE or NON_FIPS140_MODE
     */
    public static int getMode()
    {
        return GlobalFipsContext.getCurrentContext().getMode();
    }

    /**
     * Set the mode of the library, either to FIPS140_MODE or NON_FIPS140_MODE. FIPS140 compliant libraries only.
     * 
     * @param mode one of FIPS140_MODE or NON_FIPS140_MODE
     * @throws JSAFE_InvalidUseException thrown if method is called on a library that doesn't support FIPS140 mode
     *             changing
     */
    public static void setMode( int mode )
        throws JSAFE_InvalidUseException
    {
        if ( !isFIPS140Compliant() )
        {
            // Checked before the context is touched, so a non-compliant library never has its
            // global context replaced.
            throw new JSAFE_InvalidUseException( modeNotChangeableMessage );
        }
        try
        {
            // Requesting the current mode is a no-op and keeps the existing context object.
            if ( GlobalFipsContext.getCurrentContext().getMode() == mode )
            {
                return;
            }
            // A new context is built and installed. The current role is carried over, so only the
            // mode changes.
            GlobalFipsContext.setCurrentContext( FipsContext.createContext( mode,
                GlobalFipsContext.getCurrentContext().getRole() ) );
        }
        catch ( SecurityException e )
        {
            // SecurityException from context creation is unchecked; it is turned into the checked
            // exception declared here.
            throw new JSAFE_InvalidUseException( e );
        }
    }

    /**
     * returns the current role of the library
     * 
     * @return the current role of either the USER_ROLE or CRYPTO_OFFICER_ROLE.
     */
    public static int getRole()
    {
        return GlobalFipsContext.getCurrentContext().getRole();
    }

    /**
     * 
     * @param role USER_ROLE or CRYPTO_OFFICER_ROLE
     * @throws JSAFE_InvalidUseException thrown if method is called on a library that doesn't support role changing
     */
    public static void setRole( int role )
        throws JSAFE_InvalidUseException
    {
        if ( !isFIPS140Compliant() )
        {
            // Checked before the context is touched, so a non-compliant library never has its
            // global context replaced.
            throw new JSAFE_InvalidUseException( userRoleNotChangeableMessage );
        }
        try
        {
            // Requesting the current role is a no-op and keeps the existing context object.
            if ( GlobalFipsContext.getCurrentContext().getRole() == role )
            {
                return;
            }
            // A new context is built and installed. The current mode is carried over, so only the
            // role changes.
            GlobalFipsContext.setCurrentContext( FipsContext.createContext( GlobalFipsContext
                .getCurrentContext().getMode(), role ) );
        }
        catch ( SecurityException e )
        {
            throw new JSAFE_InvalidUseException( e );
        }
    }

    /**
     * Does nothing.
     */
    public static void disableLibrary()
    {
    }

    /**
     * Does nothing.
     * 
     * @param ctx the context
     */
    public static void disableLibrary( FIPS140Context ctx )
    {
    }

    /**
     * 
     * @return <code>true</code> if the self-tests actually passed.
     */
    public static boolean selfTestPassed()
    {
        // Returns true whenever the module lookup returns normally; a failure can only surface as
        // an exception from that lookup.
        ModuleRegistry.getModule( GlobalFipsContext.getCurrentContext(), Device.JAVA );
        return true;
    }

    /**
     * call the self test routine
     * 
     * @return <code>true</code> if the self-test routine was called successfully
     * @throws JSAFE_InvalidUseException thrown if method is called on a library that is not FIPS140 compliant
     */
    public static boolean runSelfTests()
        throws JSAFE_InvalidUseException
    {
        // Only FIPS140 compliant builds may run the self-tests. getState relies on this throw to
        // skip them.
        if ( !FipsEnvironment.isFips140Compliant() )
            throw new JSAFE_InvalidUseException( fipsOnlyMessage );
        ModuleRegistry.getModule( GlobalFipsContext.getCurrentContext(), Device.JAVA );
        return true;
    }

    /**
     * call the self test routine for the specified contest
     * 
     * @param context the context
     * @return <code>true</code> if the self-test routine was called successfully
     * @throws JSAFE_InvalidUseException thrown if method is called on a library that is not FIPS140 compliant
     */
    public static boolean runSelfTests( FIPS140Context context )
        throws JSAFE_InvalidUseException
    {
        if ( !FipsEnvironment.isFips140Compliant() )
            throw new JSAFE_InvalidUseException( fipsOnlyMessage );
        // The context argument is dereferenced, so null is not accepted here.
        ModuleRegistry.getModule( context.ctx(), Device.JAVA );
        return true;
    }

    /**
     * 
     * @return <code>true</code> if the library is in FIPS140 mode
     */
    public static boolean isInFIPS140Mode()
    {
        return GlobalFipsContext.getCurrentContext().isFipsMode();
    }

    /**
     * 
     * @return <code>true</code> if the library is in SSL mode
     */
    public static boolean isInSSLMode()
    {
        return GlobalFipsContext.getCurrentContext().isSslMode();
    }

    /**
     * 
     * @return <code>true</code> if the library is in ECC mode
     */
    public static boolean isInECCMode()
    {
        // The ECC modes have the values of the FIPS140 and FIPS140 SSL modes.
        return GlobalFipsContext.getCurrentContext().isFipsMode();
    }

    /**
     * 
     * @return <code>true</code> if the library is not in FIPS140 mode
     */
    public static boolean notInFIPS140Mode()
    {
        return GlobalFipsContext.getCurrentContext().isNonFipsMode();
    }

    /**
     * Does nothing.
     */
    public static void checkIntegrity()
    {
    }

    /**
     * 
     * @return the FIPS140 Security level
     */
    static public FIPS140SecurityLevel getFIPS140SecurityLevel()
    {
        return FIPS140SecurityLevel.currentLevel();
    }

    /**
     * 
     * @return <code>true</code> if the FIPS 140-2 Security Level is one
     */
    static public boolean isFIPS140SecurityLevelOne()
    {
        // Any level value other than 1 and 2 makes both level checks false.
        return ( FipsEnvironment.getFips140SecurityLevel() == 1 );
    }

    /**
     * 
     * @return <code>true</code> if the FIPS 140-2 Security Level is two
     */
    static public boolean isFIPS140SecurityLevelTwo()
    {
        return ( FipsEnvironment.getFips140SecurityLevel() == 2 );
    }

    /**
     * initialize the FIPS140 PIN
     * 
     * @return the byte array reflecting the initial PIN
     * @throws JSAFE_InvalidUseException if the PINs can't be initialized
     */
    public static byte[][] initFIPS140RolePINs()
        throws JSAFE_InvalidUseException
    {
        try
        {
            // Nulls select no certificate validity period and no trusted reference file.
            return FipsPinHelper.initRolePins( null, null, null );
        }
        catch ( CryptoException e )
        {
            // This overload also maps InvalidDeviceException. Both exception types keep only their
            // message, not the cause.
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
        catch ( InvalidDeviceException ex )
        {
            throw new JSAFE_InvalidUseException( ex.getMessage() );
        }
    }

    /**
     * initialize the FIPS140 PIN
     * 
     * @param certStartTime the start date
     * @param certEndTime the end date
     * @return the byte array reflecting the initial PIN
     * @throws JSAFE_InvalidUseException if the PINs can't be initialized
     */
    public static byte[][] initFIPS140RolePINs( Calendar certStartTime, Calendar certEndTime )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.initRolePins( certStartTime, certEndTime, null );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * initialize the FIPS140 PIN
     * 
     * @param trustedRef a file that specifies a FIPS140 PIN file
     * @return the byte array reflecting the initial PIN
     * @throws JSAFE_InvalidUseException if the PINs can't be initialized
     */
    public static byte[][] initFIPS140RolePINs( File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.initRolePins( null, null, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * initialize the FIPS140 PIN
     * 
     * @param certStartTime the start date
     * @param certEndTime the end date
     * @param trustedRef a file that specifies a FIPS140 PIN file
     * @return the byte array reflecting the initial PIN
     * @throws JSAFE_InvalidUseException if the PINs can't be initialized
     */
    public static byte[][] initFIPS140RolePINs( Calendar certStartTime, Calendar certEndTime, File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.initRolePins( certStartTime, certEndTime, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * reset the FIPS140 PIN
     * 
     * @param pin the FIPS140 PIN
     * @param role the role
     * @return the result of the reset
     * @throws JSAFE_InvalidUseException if the PIN can't be reset
     */
    public static byte[] resetFIPS140RolePIN( byte[] pin, int role )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.resetRolePin( pin, role, null, null );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * reset the FIPS140 PIN
     * 
     * @param pin the FIPS140 PIN
     * @param role the role
     * @param certEndTime the end date
     * @return the result of the reset
     * @throws JSAFE_InvalidUseException if the PIN can't be reset
     */
    public static byte[] resetFIPS140RolePIN( byte[] pin, int role, Calendar certEndTime )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.resetRolePin( pin, role, certEndTime, null );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * reset the FIPS140 PIN
     * 
     * @param pin the FIPS140 PIN
     * @param role the role
     * @param trustedRef the FIPS140 PIN file
     * @return the result of the reset
     * @throws JSAFE_InvalidUseException if the PIN can't be reset
     */
    public static byte[] resetFIPS140RolePIN( byte[] pin, int role, File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.resetRolePin( pin, role, null, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * reset the FIPS140 PIN
     * 
     * @param pin the FIPS140 PIN
     * @param role the role
     * @param certEndTime the end date
     * @param trustedRef the FIPS140 PIN file
     * @return the result of the reset
     * @throws JSAFE_InvalidUseException if the PIN can't be reset
     */
    public static byte[] resetFIPS140RolePIN( byte[] pin, int role, Calendar certEndTime, File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            return FipsPinHelper.resetRolePin( pin, role, certEndTime, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * change the FIPS140 PIN
     * 
     * @param oldPin the current FIPS140 PIN
     * @param role USER_ROLE or CRYPTO_OFFICER_ROLE
     * @param newPin the new FIPS140 PIN
     * @throws JSAFE_InvalidUseException if the PIN can't be changed
     */
    public static void setFIPS140RolePIN( byte[] oldPin, int role, byte[] newPin )
        throws JSAFE_InvalidUseException
    {
        try
        {
            FipsPinHelper.setRolePin( oldPin, role, newPin, null, null );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * change the FIPS140 PIN
     * 
     * @param oldPin the old FIPS140 PIN
     * @param role USER_ROLE or CRYPTO_OFFICER_ROLE
     * @param newPin the new FIPS140 PIN
     * @param certEndTime the end date
     * @throws JSAFE_InvalidUseException if the PIN can't be changed
     */
    public static void setFIPS140RolePIN( byte[] oldPin, int role, byte[] newPin, Calendar certEndTime )
        throws JSAFE_InvalidUseException
    {
        try
        {
            FipsPinHelper.setRolePin( oldPin, role, newPin, certEndTime, null );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * change the FIPS140 PIN
     * 
     * @param oldPin the old FIPS140 PIN
     * @param role USER_ROLE or CRYPTO_OFFICER_ROLE
     * @param newPin the new FIPS140 PIN
     * @param trustedRef the FIPS140 PIN file
     * @throws JSAFE_InvalidUseException if the PIN can't be changed
     */
    public static void setFIPS140RolePIN( byte[] oldPin, int role, byte[] newPin, File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            FipsPinHelper.setRolePin( oldPin, role, newPin, null, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * change the FIPS140 PIN
     * 
     * @param oldPin the old FIPS140 PIN
     * @param role USER_ROLE or CRYPTO_OFFICER_ROLE
     * @param newPin the new FIPS140 PIN
     * @param certEndTime the end date
     * @param trustedRef the FIPS140 PIN file
     * @throws JSAFE_InvalidUseException if the PIN can't be changed
     */
    public static void setFIPS140RolePIN( byte[] oldPin, int role, byte[] newPin, Calendar certEndTime, File trustedRef )
        throws JSAFE_InvalidUseException
    {
        try
        {
            FipsPinHelper.setRolePin( oldPin, role, newPin, certEndTime, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e.getMessage() );
        }
    }

    /**
     * 
     * @return the module name - "RSA BSAFE Crypto-J JSAFE and JCE Software Module"
     */
    public static String getFIPS140ModuleName()
    {
        return "RSA BSAFE Crypto-J JSAFE and JCE Software Module";
    }

    /**
     * Does nothing.
     * 
     * @param rand the SecureRandom
     */
    public static void fips186RandomClearQ( SecureRandom rand )
    {
    }

    /**
     * Does nothing.
     * 
     * @param rand the SecureRandom
     * @param qValue the Q value
     */
    public static void fips186RandomSetQ( SecureRandom rand, byte[] qValue )
    {
    }

    private static byte[][] x931TestResult;

    /**
     * Stores copies of the given X931 test result
     * 
     * @param result the result
     */
    public static void setX931TestResult( byte[][] result )
    {
        // A null array throws NullPointerException here. The stored value is only replaced after
        // this allocation succeeds.
        x931TestResult = new byte[result.length][];
        for ( int i = 0; i < result.length; i++ )
        {
            // Each row is copied so later changes to the caller's arrays do not alter the stored
            // result.
            x931TestResult[i] = ObjectCopier.copy( result[i] );
        }
    }

    /**
     * Returns copies of the stored X931 test result and wipes the stored one
     * 
     * @return result the result, or <code>null</code> if none is stored
     */
    public static byte[][] getX931TestResult()
    {
        // The result can be read once. After a read it is cleared, so a second call returns null
        // until it is set again.
        if ( x931TestResult == null )
        {
            return null;
        }
        // Rows are copied out before the stored ones are wiped, so the caller's copy keeps the
        // data.
        final byte[][] ret = new byte[x931TestResult.length][];
        for ( int i = 0; i < x931TestResult.length; i++ )
        {
            if ( x931TestResult == null )
            {
                continue;
            }
            ret[i] = ObjectCopier.copy( x931TestResult[i] );
            // The stored row is zeroed and released so the result is not kept in memory after
            // being handed out.
            Zeroizer.INSTANCE.wipe( x931TestResult[i] );
            x931TestResult[i] = null;
        }
        // Clearing the field makes the next read return null.
        x931TestResult = null;
        return ret;
    }

    /**
     * Check the DSA Domain parameters
     * 
     * @param seed the seed
     * @param modulus the modulus
     * @param primeBits the prime bits
     * @param textPrime the text prime
     * @param generator the generator
     * @param counter the counter
     * @param certainty the certainty
     * @return <code>true</code> if parameters are valid
     */
    public static boolean verifyPQGParams( final byte[] seed, final byte[] modulus, final int primeBits,
                                           final byte[] textPrime, final byte[] generator, final byte[] counter,
                                           final int certainty )
    {
        return verifyPQGParams( seed, modulus, primeBits, textPrime, generator, counter, certainty, null );
    }

    /**
     * Check the DSA Domain parameters for the specified context
     * 
     * @param seed the seed
     * @param modulus the modulus
     * @param primeBits the prime bits
     * @param textPrime the text prime
     * @param generator the generator
     * @param counter the counter
     * @param certainty the certainty
     * @param ctx the context
     * @return <code>true</code> if parameters are valid
     */
    public static boolean verifyPQGParams( final byte[] seed, final byte[] modulus, final int primeBits,
                                           final byte[] textPrime, final byte[] generator, final byte[] counter,
                                           final int certainty, FIPS140Context ctx )
    {
        // Signum 1 reads each array as an unsigned big-endian magnitude, so {0xFF} gives 255
        // rather than -1.
        final BigInteger p = new BigInteger( 1, modulus );
        final BigInteger q = new BigInteger( 1, textPrime );
        final BigInteger g = new BigInteger( 1, generator );
        // A null counter is allowed and passed on as null; the other arrays are always converted.
        final BigInteger gen = ( counter == null ) ? null : new BigInteger( 1, counter );
        final int counter1 = certainty;
        final DSADomainParameterGenerationSpec dspec = new DSADomainParameterGenerationSpec( p, q, g, gen, seed,
            counter1 );
        // The check always uses SHA1, whatever the caller's parameters were generated with.
        return Assurance.verifyDSAParameters( dspec, "SHA1", 2, null, ctx );
    }

    /**
     * Does nothing.
     * 
     * @param seeder the seeder
     * @param state the state
     */
    public static void setDiscardFirstBlockForCRNG( final SecureRandom seeder, final boolean state )
    {
    }

    /**
     * The Crypto-J version string.
     */
    public static final String CRYPTO_J_VERSION = VersionInfo.getVersionString();

    /**
     * Indicates that the module has not been initialized.
     */
    public static final int NOT_INITIALIZED = 0;

    /**
     * Indicates that self-tests are currently running.
     */
    public static final int UNDER_SELF_TEST = 1;

    /**
     * Indicates that the module is operating normally.
     */
    public static final int OPERATIONAL = 2;

    /**
     * Indicates that the module has failed.
     */
    public static final int FAILED = 3;

    /**
     * FIPS 140 mode for the library (used with the setMode and getMode functions)
     * 
     */
    public static final int FIPS140_MODE = 0;

    /**
     * Non-FIPS 140 mode for the library (used with the setMode and getMode functions)
     * 
     */
    public static final int NON_FIPS140_MODE = 1;

    /**
     * FIPS 140 SSL mode for the library (used with the setMode and getMode functions)
     * 
     */
    public static final int FIPS140_SSL_MODE = 2;

    /**
     * FIPS 140 ECC mode for the library (used with the setMode and getMode functions)
     * 
     */
    public static final int FIPS140_ECC_MODE = 0;

    /**
     * FIPS 140 SSL and ECC mode for the library (used with the setMode and getMode functions)
     * 
     */
    public static final int FIPS140_SSL_ECC_MODE = 2;

    /**
     * Used with get or setRole
     */
    public static final int CRYPTO_OFFICER_ROLE = 10;

    /**
     * Used with get or setRole
     */
    public static final int USER_ROLE = 11;

    /**
     * PIN position of the crypto officer role
     */
    public static final int CRYPTO_OFFICER_ROLE_PIN_POS = 0;

    /**
     * PIN position of the user role
     */
    public static final int USER_ROLE_PIN_POS = 1;

    /**
     * Message used when self-tests are requested on a non-compliant library.
     */
    private static final String fipsOnlyMessage = "Method only available for FIPS140 compliant jar.";

    /**
     * Message used when setRole is called on a non-compliant library.
     */
    private static final String userRoleNotChangeableMessage = "Can't change the user role in a non-FIPS140 toolkit";

    /**
     * Message used when setMode is called on a non-compliant library.
     */
    private static final String modeNotChangeableMessage = "Can't change the mode in a non-FIPS140 toolkit";

    /**
     * Delegates to <code>JsafeJCE.main</code>.
     * 
     * @param args command line arguments
     */
    public static void main( String[] args )
    {
        // Running this class behaves exactly like running JsafeJCE.
        JsafeJCE.main( args );
    }
}
