package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Class PKCS11SessionParameterSpec.  This class implements Algorithm Parameter Spec.
 * This class specifies the parameters for creating the 
 * session to the PKCS11 hardware token.
 */
public class PKCS11SessionParameterSpec implements AlgorithmParameterSpec
{
    private final String libraryName;
    private final String tokenLabel;
    /**
     * The PIN array is kept and returned as the same reference. Clearing the caller's array also
     * clears the PIN held here.
     */
    private final char[] passPhrase;
    
    /**
     * @param libraryName PKCS#11 library filename.
     * @param tokenLabel The token label.
     * @param passPhrase The user PIN.
     */
    public PKCS11SessionParameterSpec(
        final String libraryName,
        final String tokenLabel,
        final char[] passPhrase)
    {
        // None of the arguments is checked, and any may be null.
        this.libraryName = libraryName;
        this.tokenLabel = tokenLabel;
        this.passPhrase = passPhrase;
    }

    /**
     * Returns the filename of the PKCS#11 library.
     */
    public String getLibraryName() {
        return libraryName;
    }
    
    /**
     * Returns the label of the token.
     */
    public String getTokenLabel() {
        return tokenLabel;
    }

    /**
     * Returns the PIN of the token.
     */
    public char[] getPassPhrase() {
        return passPhrase;
    }
    
}
