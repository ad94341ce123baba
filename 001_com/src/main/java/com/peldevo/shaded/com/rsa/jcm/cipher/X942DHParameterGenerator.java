/*
 * Generates and checks X9.42 Diffie-Hellman parameters derived from a seed with SHA-1. initGen
 * stores the prime length in the inherited counter field and the subprime length in retries.
 * generate then calls the inherited generateCandidate and findSafeRoot to fill p, q, g and j.
 * checkCandidate builds q from a seed with deriveSubprime and then searches for p with findPrime.
 * initVerify stores existing parameters, and verify rebuilds q and p from their seed and requires
 * both values and the counter to match.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class X942DHParameterGenerator extends PrimeParamGenerator
{

    private DHParams dhParams;

    static final int PRIMALITY_ROUNDS = 8;

    public X942DHParameterGenerator ( KeyData module )
    {
        super( module );
    }

    @Override
    public void initGen ( AlgorithmParams params, SecureRandom random )
    {
        // Resetting first drops any earlier verify setup, even if the validation below throws.
        this.reset ();
        if ( ! ( params instanceof AlgInputParams ) )
        {
            throw new InvalidAlgorithmParameterException(
                "Parameters object invalid for algorithm." );
        }
        AlgInputParams genParams = (AlgInputParams) params;

        this.counter = AlgParamUtil.requireInt( genParams, "primeLen" );
        this.retries = AlgParamUtil.getInt( genParams, "subprimeLen", 160 );

        // For example 2048 and 1280 pass, while 1100 (not a multiple of 256) and 512 (below 1024)
        // are rejected.
        if ( ( this.counter < 1024 ) || ( this.counter > 4096 )
            || ( (counter % 256 != 0 ) ) )
        {
            throw new InvalidAlgorithmParameterException(
                "Invalid X9.42 DH prime size. Prime size must be between 1024 " +
                "and 4096 bits and a multiple of 256." );
        }

        // The subprime length must be at least 160 and below the prime length, e.g. 256 with a
        // 2048-bit prime.
        if ( ( this.retries < 160 ) || ( this.retries >= this.counter ) )
        {
            throw new InvalidAlgorithmParameterException(
                "Invalid X9.42 DH exponent/subprime size. Should be between 160 " +
                "and " + this.counter + " (the Prime size) bits." );
        }
        this.random = random;
    }

    @Override
    public AlgorithmParams generate ()
    {
        if ( ( this.dhParams != null ) || ( this.counter == 0 ) )
        {
            throw new IllegalStateException( "Object not initialized for generation." );
        }

        BigNumber p = new BigNumber();
        BigNumber q = new BigNumber();
        BigNumber g = new BigNumber();
        BigNumber j = new BigNumber();
        // The seed length in bytes is the subprime bit length divided by 8, e.g. 20 bytes for 160
        // bits.
        byte[] seed = new byte[ this.retries / Byte.SIZE ];
        int[] counterValue = new int[1];
        generateParameters( p, q, g, j, seed, counterValue );
        return new DhParamsImpl ( module, p, g, q, j, seed, counterValue[0] );
    }

    void generateParameters ( BigNumber p, BigNumber q, BigNumber g,
        BigNumber j, byte[] seed, int[] counterValue )
    {
        generateCandidate( p, q, seed, counterValue, "SHA1" );
        findSafeRoot( p, q, g, j );
    }

    boolean verifyWithSeed (byte[] seed, BigNumber p, BigNumber q,
        int counterVal, BigNumber g, SecureRandom random )
    {
        BigNumber h = new BigNumber();
        if( !testCandidate( p, q, g, h ) )
        {
            return false;
        }

        return verifyPrimes( seed, p, q, counterVal, random );
    }

    private boolean verifyPrimes (byte[] seed, BigNumber p, BigNumber q,
        int counterVal, SecureRandom random )
    {
        int bitLength = p.getBitLength();
        int qLen = q.getBitLength();
        if ( ( bitLength < 1024 ) || ( bitLength % 256 != 0 ) )
        {
            return false;
        }

        if ( qLen < 160 )
        {
            return false;
        }

        // N and L count 160-bit SHA-1 blocks, e.g. a 160-bit q gives N = 1 and a 2048-bit p gives
        // L = ceil(12.8) = 13.
        int N = (int) Math.ceil( qLen / 160.0 );
        int L = (int) Math.ceil( bitLength / 160.0 );
        // The counter must stay below the generation limit, e.g. 4096 * 2 = 8192 for a 2048-bit p.
        if ( counterVal >= ( 4096 * (int) Math.ceil( bitLength / 1024.0 ) ) )
        {
            return false;
        }

        BigNumber testP = new BigNumber();
        BigNumber testQ = new BigNumber();

        try
        {
            if ( !deriveSubprime( seed, seed.length * Byte.SIZE, random,
                testQ, N, qLen ) )
            {
                return false;
            }

            if ( !testQ.equals( q ) )
            {
                return false;
            }

            int[] counterArray = new int[1];

            // Allowing counterVal + 1 iterations lets the search reach index counterVal. The
            // counter check below then also rejects parameters for which an earlier index already
            // gave a prime.
            if ( !findPrime( seed, testQ, testP, bitLength, N, L, counterArray,
                             counterVal + 1, random ) )
            {
                return false;
            }

            if ( !testP.equals( p ) )
            {
                return false;
            }

            if ( counterVal != counterArray[0] )
            {
                return false;
            }

            return true;
        }

        finally
        {
            SensitiveDataClearer.clear( testP );
            SensitiveDataClearer.clear( testQ );
        }
    }

    /**
     * Builds a q candidate of rLen bits into the parameter named p. For each block i below N it
     * XORs the 20-byte hashes fillHash yields for offsets i and N + i, shifts the result left by
     * 160 * i bits and adds it to the total. It then truncates the value and forces its top and
     * bottom bits. Finally it runs trial division, Miller-Rabin with PRIMALITY_ROUNDS rounds and a
     * Lucas test, and any failure returns false.
     */
    private boolean deriveSubprime (byte[] seed, int seedLength, SecureRandom random,
        BigNumber p, int N, int rLen )
    {
        byte[] u = new byte[20];
        byte[] z = new byte[20];
        BigNumber v = new BigNumber();
        BigNumber w = new BigNumber();
        BigNumber U = new BigNumber();
        Sha1Digest md_ctx = new Sha1Digest( module );
        try
        {
            p.setValue( 0 );
            for (int i = 0; i < N; i++ )
            {
                fillHash( seed, seedLength, 0, i, v, md_ctx, false, u );
                fillHash( seed, seedLength, N, i, v, md_ctx, false, z );
                for (int j = 0; j < 20; j++ )
                {
                    u[j] ^= z[j];
                }
                v.setOctetString( u, 0, u.length );
                v.shiftLeft( i * 160 );
                p.add( v );
            }

            int[] pd = p.getDigits();
            int pdlen = p.getWordCount();
            // Words from rLen / 32 upward are zeroed, e.g. for rLen 160 only words 0 to 4 remain.
            int discardedBits = rLen / Integer.SIZE;
            for (int i = discardedBits; i < pdlen; i++ )
            {
                pd[i] = 0;
            }
            p.setDigits( pd, discardedBits );
            // Setting bit 0 makes the candidate odd, and setting bit rLen - 1 fixes its length at
            // rLen bits.
            p.setBit( 0, 1 );
            p.setBit( rLen - 1, 1 );

            if ( !PrimeUtil.passesTrialDivision( p, v, w ) )
            {
                return false;
            }

            if ( !PrimeUtil.passesMillerRabin( p, v, w, U, random, PRIMALITY_ROUNDS ) )
            {
                return false;
            }

            if ( !PrimeUtil.passesLucasTest( p, v, w, U ) )
            {
                return false;
            }
        }
        finally
        {
            // The scratch values and the digest are cleared on every exit, including a false
            // return.
            SensitiveDataClearer.clear( v );
            SensitiveDataClearer.clear( w );
            SensitiveDataClearer.clear( U );
            SensitiveDataClearer.clear( md_ctx );
        }
        return true;
    }

    /**
     * Tries counters j from 0 up to iterations - 1, building each p candidate from L hashes of the
     * seed plus L * j + 2N. Each candidate is cut to bitLength bits with its top and bottom bits
     * set, then adjusted to be 1 mod 2q. The first candidate that keeps its length and passes
     * every primality test is kept, and its j is written to counterArray[0].
     */
    private boolean findPrime (byte[] seed, BigNumber q, BigNumber p, int bitLength,
        int N,  int L, int[] counterArray, int iterations,
        SecureRandom rand )
    {
        boolean retVal = false;
        Sha1Digest md_ctx = new Sha1Digest( module );
        BigNumber x = new BigNumber();
        BigNumber v = new BigNumber();
        BigNumber w = new BigNumber();
        BigNumber U = new BigNumber();
        BigNumber q2 = new BigNumber();
        try
        {
            byte[] u = new byte[20];
            for(int j = 0; j < iterations; j++ )
            {
                // x restarts from the seed each round, e.g. N = 1, L = 13 and j = 2 give seed +
                // 28.
                x.setOctetString( seed, 0, seed.length );
                x.addInt( L * j );
                x.addInt( 2 * N );
                p.setValue( 0 );
                for (int k = 0; k < L; k++ )
                {
                    fillHash( x.toOctetString(), x.getBitLength(), 0, k, v,
                        md_ctx, false, u );
                    v.setOctetString( u, 0, u.length );
                    v.shiftLeft( k * 160 );
                    p.add( v );
                }

                int[] pd = p.getDigits();
                int pdlen = p.getWordCount();
                int discardedBits = bitLength / Integer.SIZE;
                for (int i = discardedBits; i < pdlen; i++ )
                {
                    pd[i] = 0;
                }
                p.setDigits( pd, discardedBits );
                p.setBit( bitLength - 1, 1 );
                p.setBit( 0, 1 );
                v.copyFrom( q );
                v.shiftLeft( 1 );
                // Subtracting p mod 2q and adding 1 leaves p = 1 mod 2q, so q divides p - 1; e.g.
                // p = 23 and q = 3 give 23 - 5 + 1 = 19.
                p.mod( v, q2 );
                p.subtract( q2 );
                p.addInt( 1 );

                // The subtraction can drop the top bit set above, so such candidates are skipped.
                if ( p.getBitLength() < bitLength )
                {
                    continue;
                }

                if ( !PrimeUtil.passesTrialDivision( p, v, w ) )
                {
                    continue;
                }

                if ( !PrimeUtil.passesMillerRabin( p, v, w, U, rand, PRIMALITY_ROUNDS ) )
                {
                    continue;
                }

                // x and q2 are passed in as extra working values; both are recomputed before their
                // next use in the loop.
                if ( !PrimeUtil.passesLucasTestWithScratch( p, v, w, U, x, q2 ) )
                {
                    continue;
                }
                counterArray[0] = j;
                retVal = true;
                break;
            }
        }
        finally
        {
            SensitiveDataClearer.clear( q2 );
            SensitiveDataClearer.clear( x );
            SensitiveDataClearer.clear( v );
            SensitiveDataClearer.clear( w );
            SensitiveDataClearer.clear( U );
            SensitiveDataClearer.clear( md_ctx );
        }
        return retVal;
    }

    @Override
    protected boolean checkCandidate (byte[] seed, String hashAlgorithm,
        SecureRandom random, BigNumber p, BigNumber q, int[] counterArray,
        boolean legacy )
    {
        // N, L and the iteration cap come from the stored lengths, e.g. a 2048-bit prime allows
        // 4096 * 2 = 8192 counters.
        int N =(int) Math.ceil( this.retries / 160.0 );
        int L = (int) Math.ceil( this.counter / 160.0 );
        int initialCounter = (int) Math.ceil( this.counter / 1024.0 );

        if ( !deriveSubprime( seed, seed.length * Byte.SIZE, random, q, N,
            this.retries ) )
        {
            return false;
        }

        if ( !findPrime( seed, q, p, this.counter, N, L,
            counterArray, 4096 * initialCounter, random ) )
        {
            return false;
        }

        return true;
    }

    @Override
    public void initVerify ( AlgorithmParams params, SecureRandom random )
    {
        this.reset ();
        if ( ! ( params instanceof DHParams ) )
        {
            throw new InvalidAlgorithmParameterException(
                "Expected DHParameters" );
        }

        this.dhParams = (DHParams) params;
        this.random = random;

        byte[] seed = this.dhParams.getSeed();
        // Seed, p, q and g are all required because verify rebuilds q and p from the seed and
        // passes g on to testCandidate.
        if ( ( this.dhParams.getP() == null ) || ( this.dhParams.getQ() == null )
            || ( this.dhParams.getG() == null ) || ( seed == null ) )
        {
            throw new InvalidAlgorithmParameterException (
                "DH parameters required for validation were not present." );
        }
    }

    @Override
    public boolean verify ()
    {
        if ( this.dhParams == null )
        {
            throw new IllegalStateException( "Not initialized for verification." );
        }

        int counterVal = this.dhParams.getCounter();

        // The stored p, q and g must be BigNumber instances, or these casts throw
        // ClassCastException.
        return verifyWithSeed( this.dhParams.getSeed(),
            (BigNumber) this.dhParams.getP(), (BigNumber) this.dhParams.getQ(),
            counterVal, (BigNumber) this.dhParams.getG(), this.random );
    }

    @Override
    protected void reset ()
    {
        super.reset();
        this.dhParams = null;
    }

}
