/*
 * Adapts a JCA SecureRandom to the crypto module's SecureRandom interface. Byte requests and
 * seeding pass straight through to the wrapped generator, while the DRBG-specific calls either do
 * nothing or always refuse.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

import java.security.SecureRandom;

/**
 * A crypto-module random generator that draws from a JCA {@link SecureRandom}. The JCA
 * generator seeds itself and takes no DRBG parameters.
 */
public class cx implements com.peldevo.shaded.com.rsa.crypto.SecureRandom
{
    private static final long serialVersionUID = 1L;

    /** The JCA generator. */
    protected final SecureRandom a;

    /**
     * @param random the JCA generator to draw from
     */
    public cx(SecureRandom random)
    {
        // A null generator is refused here, so every later call can use a without checking it.
        if (random == null) {
            throw new IllegalArgumentException("The random parameter is null.");
        }
        this.a = random;
    }

    /**
     * The JCA generator seeds itself; nothing is done.
     */
    @Override
    public void autoseed()
    {
    }

    @Override
    public void setSeed(byte[] seed)
    {
        // Passed to the JCA generator, whose setSeed adds to its existing seed rather than
        // replacing it.
        a.setSeed(seed);
    }

    @Override
    public void nextBytes(byte[] resultArray)
    {
        a.nextBytes(resultArray);
    }

    @Override
    public void nextBytes(byte[] resultArray, int offset, int numberOfBytes)
    {
        // The JCA call fills only a whole array, so a temporary array of the requested size is
        // filled and then copied in. A negative count fails here, and an offset plus count beyond
        // resultArray fails in arraycopy.
        byte[] bytes = new byte[numberOfBytes];
        a.nextBytes(bytes);
        System.arraycopy(bytes, 0, resultArray, offset, numberOfBytes);
        // The temporary copy of the random bytes is handed to Wiper.wipe once it has been copied.
        Wiper.wipe(bytes);
    }

    /**
     * The JCA generator has no self test here; nothing is done.
     */
    @Override
    public void selfTest()
    {
    }

    /**
     * @throws InvalidAlgorithmParameterException always: a JCA generator takes no DRBG parameters
     */
    @Override
    public void setOperationalParameters(AlgorithmParams params) throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("Operational parameters are not supported by this random.");
    }

    /**
     * @throws InvalidAlgorithmParameterException always: a JCA generator takes no DRBG parameters
     */
    @Override
    public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("Algorithm parameters are not supported by this random.");
    }

    /**
     * @return an adapter of the same JCA generator
     */
    @Override
    public com.peldevo.shaded.com.rsa.crypto.SecureRandom newInstance()
    {
        // The new adapter shares the same JCA generator, so both draw from one stream and seeding
        // either one affects both.
        return new cx(a);
    }

    /**
     * @return {@code null}: the generator does not belong to a crypto module
     */
    @Override
    public CryptoModule getCryptoModule()
    {
        return null;
    }

    /**
     * The adapter holds no secret state of its own.
     */
    @Override
    public void clearSensitiveData()
    {
    }
}
