package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

import java.io.File;

/**
 * This is the interface between applications and the FIPS140 contexts in the JSAFE library.
 * <p>
 * A context contains the library mode and the role of the context.
 * <p>
 * If an application wants to use a different context, it can derive a new context that contains the new settings for
 * the role and/or library mode. Deriving a new context does not change the old context.
 * 
 * 
 */
public final class FIPS140Context
{
    /**
     * Package private constructor wrapping an internal context
     * 
     * @param cryptoContext the cryptographic FIPS context used internally
     */
    FIPS140Context( final FipsContext cryptoContext )
    {
        // Every constructor checks compliance first, so no context object exists in a non-FIPS
        // toolkit.
        checkFips140Compliant();
        this.cryptoContext = cryptoContext;
    }

    /**
     * 
     * @param mode the mode of the newly instantiated context
     */
    public FIPS140Context( final int mode )
    {
        checkFips140Compliant();
        // The mode-only form is limited to Security Level 1 and always creates a context in user
        // role.
        FipsEnvironment.assertLevel1();
        this.cryptoContext = FipsContext.createContext( mode, CryptoJ.USER_ROLE );
    }

    /**
     * 
     * @param mode the mode of the newly instantiated context
     * @param role the role of the newly instantiated context
     */
    public FIPS140Context( final int mode, final int role )
    {
        checkFips140Compliant();
        // Explicit mode and role without a salt are only allowed at Security Level 1.
        FipsEnvironment.assertLevel1();
        this.cryptoContext = FipsContext.createContext( mode, role );
    }

    /**
     * 
     * @param mode the mode of the newly instantiated context
     * @param role the role of the newly instantiated context
     * @param salt the salt
     */
    public FIPS140Context( final int mode, final int role, final byte[] salt )
    {
        checkFips140Compliant();
        // Salted contexts are for Security Level 2. This form reads its settings from the FIPS140
        // jar file.
        FipsEnvironment.assertLevel2();
        try
        {
            this.cryptoContext = FipsContext.createContextFromFile( mode, role, salt,
                FipsEnvironment.getFips140JarFile() );
        }
        catch ( CryptoException e )
        {
            // The checked CryptoException is rethrown unchecked, so callers of this constructor
            // see SecurityException.
            throw new SecurityException( e );
        }

    }

    /**
     * 
     * @param mode the mode of the newly instantiated context
     * @param role the role of the newly instantiated context
     * @param salt the salt
     * @param trustedRef a file that specifies a FIPS140 PIN file
     */
    public FIPS140Context( final int mode, final int role, final byte[] salt, final File trustedRef )
    {
        checkFips140Compliant();
        // Salted contexts are for Security Level 2. This form reads its settings from the given
        // file.
        FipsEnvironment.assertLevel2();
        try
        {
            this.cryptoContext = FipsContext.createContextFromFile( mode, role, salt, trustedRef );
        }
        catch ( CryptoException e )
        {
            throw new SecurityException( e );
        }
    }

    /**
     * Package-private access to the wrapped context, used by CryptoJ to reach the core API.
     */
    FipsContext ctx()
    {
        return cryptoContext;
    }

    /**
     * the the mode
     * 
     * @param mode the mode
     * @return the new FIPS140 context with the specified mode
     * @throws JSAFE_InvalidUseException if changing the mode isn't allowed
     */
    public FIPS140Context setMode( final int mode )
        throws JSAFE_InvalidUseException
    {
        try
        {
            // The existing context is used as the base for the new one. This object is left
            // unchanged and a new wrapper is returned.
            return new FIPS140Context( FipsContext.deriveContext( mode, this.cryptoContext ) );
        }
        catch ( final CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e );
        }
        catch ( final SecurityException e )
        {
            throw new JSAFE_InvalidUseException( e );
        }
    }

    /**
     * the the role
     * 
     * @param role the role
     * @return the new FIPS140 context with the specified role
     * @throws JSAFE_InvalidUseException if changing the role is not allowed
     */
    public FIPS140Context setRole( final int role )
        throws JSAFE_InvalidUseException
    {
        // Changing the role is only allowed at Security Level 1. The assertion runs outside the
        // try, so its failure is not converted.
        FipsEnvironment.assertLevel1();
        try
        {
            // The new context keeps this context's mode. This object is left unchanged.
            return new FIPS140Context( this.cryptoContext.getMode(), role );
        }
        catch ( final CryptoException e )
        {
            throw new JSAFE_InvalidUseException( e );
        }
        catch ( final SecurityException e )
        {
            throw new JSAFE_InvalidUseException( e );
        }
    }

    /**
     * 
     * @return the library set to use for cryptographic algorithms
     */
    public int getModeValue()
    {
        return this.cryptoContext.getMode();
    }

    /**
     * 
     * @return the role of the context
     */
    public int getRoleValue()
    {
        return this.cryptoContext.getRole();
    }

    /**
     * @return <code>true</code> if the FIPS 140-2 mode is set
     */
    public boolean isInFIPS140Mode()
    {
        return this.cryptoContext.isFipsMode();
    }

    /**
     * @return <code>true</code> if the SSL mode is set
     */
    public boolean isInSSLMode()
    {
        return this.cryptoContext.isSslMode();
    }

    /**
     * @return <code>true</code> if the ECC mode is set
     */
    public boolean isInECCMode()
    {
        // The ECC modes have the values of the FIPS140 and FIPS140 SSL modes.
        return this.cryptoContext.isFipsMode();
    }

    /**
     * @return <code>true</code> if the non FIPS 140 mode is set
     */
    public boolean notInFIPS140Mode()
    {
        return this.cryptoContext.isNonFipsMode();
    }

    /**
     * @return <code>true</code> if the role is the USER_ROLE
     */
    public boolean isUserRole()
    {
        return this.cryptoContext.isUserRole();
    }

    /**
     * @return <code>true</code> if the role is the CRYPTO_OFFICER_ROLE
     */
    public boolean isCryptoOfficerRole()
    {
        return this.cryptoContext.isCryptoOfficerRole();
    }

    /**
     * @return the name of an entity that can provide cryptography services for this context
     */
    public String getProviderName()
    {
        // The result is the prefix, a slash and the context string, e.g. "JsafeJCE/" followed by
        // toString().
        return providerPrefix + "/" + this.cryptoContext.toString();
    }

    /**
     * 
     * @return a printable string for this context.
     */
    @Override
    public String toString()
    {
        return this.cryptoContext.toString();
    }

    /**
     * Check to make sure that the crypto module is FIPS140 compliant
     */
    static void checkFips140Compliant()
    {
        if ( !FipsEnvironment.isFips140Compliant() )
        {
            // Unchecked, so constructors can use it without declaring an exception.
            throw new SecurityException( contextNotAvailableMessage );
        }
    }

    private static final String providerPrefix = "JsafeJCE";

    private static final String contextNotAvailableMessage = "Can't get the FIPS140Context in a non-FIPS140 toolkit";

    /*
     * Crypto-J context that is used internally
     */
    private final FipsContext cryptoContext;

}
