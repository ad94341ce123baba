/*
 * Base for prime-parameter generators, giving subclasses shared steps: a modular-power test on a
 * candidate, hashing a seed plus an offset, a search for a base whose power is not 1, and a random
 * candidate loop. random, counter and retries are shared state. generateCandidate reads random, so
 * it must be set before that call; reset sets it back to null.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public abstract class PrimeParamGenerator extends AbstractCryptoService
    implements AlgParamGenerator
{

    public PrimeParamGenerator(CryptoContext2 cryptoContext)
    {
        super(cryptoContext);
    }

    public abstract AlgorithmParams generate();

    /**
     * Rejects r outright if it is 0 or 1 or larger than prime minus 1. Otherwise it returns
     * whether r raised to the power held in one, modulo prime, equals 1. tempNum is scratch and is
     * cleared on return.
     */
    protected boolean testCandidate(BigNumber prime, BigNumber one, BigNumber r, BigNumber tempNum)
    {
        try
        {
            tempNum.copyFrom(prime);
            tempNum.subtractInt(1);
            if(r.getBitLength() < 2 || r.compareTo(tempNum) > 0)
                return false;
            r.modPow(one, prime, tempNum);
            boolean flag = tempNum.equalsInt(1);
            return flag;
        }
        finally
        {
            tempNum.clearSensitiveData();
        }
    }

    /**
     * Treats hashIn as a number, adds offset + l, and applies setBit(hlen, 0) when clear is set.
     * The result is hashed at hashIn's byte length, and the digest is written at index 0 of
     * output. Any CryptoException is replaced by a new one with the generic message.
     */
    protected void fillHash(byte hashIn[], int hlen, int l, int offset, BigNumber tempNum, MessageDigest hash, boolean clear, byte output[])
    {
        try
        {
            int outlen = hashIn.length;
            tempNum.setFromBytes(hashIn, 0, outlen);
            tempNum.addInt(offset + l);
            if(clear)
                tempNum.setBit(hlen, 0);
            hash.update(tempNum.toByteArray(outlen), 0, outlen);
            hash.digest(output, 0);
        }
        catch(CryptoException e)
        {
            throw new CryptoException("Could not generate prime.");
        }
    }

    /**
     * Puts p divided by o into root, then tries bases 2, 3 and so on until base^root mod p is not
     * 1, leaving that value in q. Example: p = 23 and o = 11 give root 2, and 2^2 mod 23 = 4, so q
     * is 4 after the first try.
     */
    protected void findSafeRoot(BigNumber p, BigNumber o, BigNumber q, BigNumber root)
    {
        BigNum2 tlim2 = new BigNum2();
        BigNum2 two = new BigNum2(2);
        try
        {
            p.divide(o, root, tlim2);
            two.modPow(root, p, q);
            for(; q.equalsInt(1); two.modPow(root, p, q))
                two.addInt(1);

        }
        finally
        {
            tlim2.clearSensitiveData();
            two.clearSensitiveData();
        }
    }

    /**
     * Draws fresh random bytes into skey until checkCandidate accepts them; this loop sets no
     * limit of its own, so any bound on tries must come from checkCandidate.
     */
    void generateCandidate(BigNumber sprime, BigNumber obj, byte skey[], int counter[], String errorMessage)
    {
        do
            random.nextBytes(skey);
        while(!checkCandidate(skey, errorMessage, random, sprime, obj, counter, false));
    }

    protected abstract boolean checkCandidate(byte abyte0[], String s, SecureRandom securerandom, BigNumber bignum, BigNumber bignum1, 
            int ai[], boolean flag);

    void reset()
    {
        counter = 0;
        retries = 0;
        random = null;
    }

    SecureRandom random;
    int counter;
    int retries;
    static final int MILLER_RABIN_ROUNDS = 20;
    static final String GENERATE_FAILED_MSG = "Could not generate prime.";
    static final String PARAMS_FAILED_MSG = "Could not generate a prime with the given parameters.";
}
