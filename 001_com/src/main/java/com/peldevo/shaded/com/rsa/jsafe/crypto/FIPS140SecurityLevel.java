package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

import java.io.Serializable;

/**
 * This class enumerates the security levels of the Crypto-J FIPS 140-2 library. Instances of this class are unique.
 * 
 * 
 */

public final class FIPS140SecurityLevel
    implements Serializable
{

    /**
     * FIPS 140 Security Level 1.
     */
    public static final FIPS140SecurityLevel LEVEL1 = new FIPS140SecurityLevel( "Level 1" );

    /**
     * FIPS 140 Security Level 2.
     */
    public static final FIPS140SecurityLevel LEVEL2 = new FIPS140SecurityLevel( "Level 2" );

    /**
     * @return a printable description of the security level
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    /*
     * Private constructor so no one else can construct this
     */
    private FIPS140SecurityLevel( final String name )
    {
        this.name = name;
    }

    /*
     * Returns the level reported by the environment
     */
    static FIPS140SecurityLevel currentLevel()
    {
        // Only a reported level of 1 maps to LEVEL1; every other value maps to LEVEL2.
        if ( FipsEnvironment.getFips140SecurityLevel() == 1 )
        {
            return LEVEL1;
        }
        return LEVEL2;
    }

    private final String name;
}
