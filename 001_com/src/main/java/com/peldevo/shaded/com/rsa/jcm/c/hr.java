/*
 * Performs raw, unpadded RSA on whole blocks as the length of the modulus, for both cipher-style
 * and signature-style calls. A key has to be set first, through a(int, Key, AlgorithmParams) or
 * one of the PrivateKey/PublicKey overloads. That records the modulus, the block length, an
 * exponent or CRT components, and the flags g and h. The four-argument a and b methods then use
 * those flags to choose the private path c or the public path a. Signing copies a full-length
 * input into a block and runs the private path, while verification runs the public path on the
 * signature and compares in constant time.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

public class hr implements bg, bq {
    // blinding and CRT helper
    protected hq a = new hq();
    // true once a key has been set
    private boolean g;
    // true when the key set is a private key
    private boolean h;
    // modulus
    protected ie b;
    // public exponent
    private ie i;
    // private exponent
    private ie j;
    // block size in bytes
    protected int c;
    // CRT components, null when the private key has no CRT info
    private ie[] k;
    /**
     * Set by b(SecureRandom) and dropped by clearSensitiveData; a clone shares the same instance.
     */
    protected SecureRandom d;
    // operation mode
    protected int e;
    // number of primes in the CRT components
    protected int f;

    @Override
    public int getBlockSize() {
        // Stays zero before any key is set and after clearSensitiveData.
        return this.c;
    }

    @Override
    public void a(int opMode, Key key, AlgorithmParams params) throws InvalidKeyException {
        // The mode and any blinding setting are stored before the key type is checked, so they
        // remain changed when the key is rejected.
        this.e = opMode;
        this.setAlgorithmParams(params);
        // The private test comes first, so a key implementing both interfaces takes the private
        // path.
        if (key instanceof PrivateKey) {
            this.a((PrivateKey)key);
        } else if (key instanceof PublicKey) {
            this.a((PublicKey)key);
        } else {
            throw new InvalidKeyException("Expected PublicKey or PrivateKey of type RSA.");
        }

    }

    @Override
    public void a(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("Expected private key of type RSA.");
        } else {
            RSAPrivateKey rsaKey = (RSAPrivateKey)key;
            this.b = (ie)rsaKey.getN();
            // Bits are rounded up to whole bytes: a 2048-bit modulus gives (2048+7)/8 = 256, and a
            // 2047-bit one also gives 256.
            this.c = (this.b.getBitLength() + 7) / 8;
            if (rsaKey.hasCRTInfo()) {
                // The helper receives the modulus and public exponent only on the CRT path; the
                // non-CRT branch clears the helper instead.
                this.a.a(this.b, (ie)rsaKey.getE());

                // Two-prime layout, 6 entries: n, p, q, expP, expQ, coeff. Multi-prime layout, 9
                // entries: n, p, q, other[0], expP, expQ, other[1], coeff, other[2]. The helper
                // gets this array with f as the prime count.
                this.k = new ie[6 + (rsaKey.isMultiprime() ? 3 : 0)];
                int i = 0;
                this.k[i++] = this.b;
                this.k[i++] = (ie)rsaKey.getP();
                this.k[i++] = (ie)rsaKey.getQ();
                if (rsaKey.isMultiprime()) {
                    this.f = 3;
                    this.k[i++] = (ie)rsaKey.getOtherMultiPrimeInfo()[0];
                } else {
                    this.f = 2;
                }

                this.k[i++] = (ie)rsaKey.getExpP();
                this.k[i++] = (ie)rsaKey.getExpQ();

                if (rsaKey.isMultiprime()) {
                    this.k[i++] = (ie)rsaKey.getOtherMultiPrimeInfo()[1];
                }

                this.k[i++] = (ie)rsaKey.getCoeff();
                if (rsaKey.isMultiprime()) {
                    this.k[i] = (ie)rsaKey.getOtherMultiPrimeInfo()[2];
                }
            } else {
                this.a.clearSensitiveData();
                this.k = null;
            }

            // The private exponent is kept in both cases, but c uses it only when k is null.
            this.j = (ie)rsaKey.getD();
            this.g = true;
            this.h = true;
        }
    }

    @Override
    public void a(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Expected public key of type RSA.");
        } else {
            RSAPublicKey rsaKey = (RSAPublicKey)key;
            this.b = (ie)rsaKey.getN();
            this.c = (this.b.getBitLength() + 7) / 8;
            // Any j and k left by an earlier private key stay set, but h becomes false, so b and a
            // dispatch no longer reach the private path.
            this.i = (ie)rsaKey.getE();
            this.g = true;
            this.h = false;
        }
    }

    @Override
    public boolean initialized() {
        return this.g;
    }

    // rejects input that is not smaller than the modulus
    private void b(ie num) {
        if (num.q(this.b) >= 0) {
            throw new BadPaddingException("Input value larger than modulus.");
        }
    }

    // private key operation, using CRT when its components are available
    protected int c(byte[] buffer_in, int inOffset, byte[] buffer_out, int outOffset) throws CryptoException {
        ie num = new ie();
        ie num1 = new ie();

        int result;
        try {
            // Exactly c bytes are read regardless of what the caller holds, so buffer_in needs c
            // bytes from inOffset.
            num1.y(buffer_in, inOffset, this.c);

            // The range check runs before exponentiation; the finally block still wipes both
            // temporaries when it throws.
            this.b(num1);
            if (this.k == null) {
                num1.k(this.j, this.b, num);
            } else {
                this.a.a(num1, this.f, this.k, num);
            }
            // The output is always written as c bytes at outOffset, after passing through the
            // a(ie) hook.
            this.a(num).B(buffer_out, outOffset, this.c);
            result = this.c;
        } finally {
            TemporaryWiper.clear(num);
            TemporaryWiper.clear(num1);
        }

        return result;
    }

    /**
     * Identity hook applied to the private result before it is written; here the value is
     * unchanged.
     */
    protected ie a(ie num) {
        return num;
    }

    // public key operation
    protected int a(byte[] buffer_in, int inOffset, int inputLen, byte[] buffer_out, int outOffset) {
        ie num = new ie();
        ie num1 = new ie();

        int result;
        try {
            // Unlike c, this reads inputLen bytes, which lets verification pass a signature
            // shorter than the block; the output is still c bytes.
            num.y(buffer_in, inOffset, inputLen);

            this.b(num);
            num.k(this.i, this.b, num1);
            num1.B(buffer_out, outOffset, this.c);
            result = this.c;
        } finally {
            TemporaryWiper.clear(num);
            TemporaryWiper.clear(num1);
        }

        return result;
    }

    @Override
    public void setAlgorithmParams(AlgorithmParams param) throws InvalidAlgorithmParameterException {
        // A null or non-AlgInputParams argument is ignored, and only the "blinding" entry is read.
        // It is cast to Integer, so any other type would raise ClassCastException.
        if (param != null && param instanceof AlgInputParams) {
            Integer blinding = (Integer)((AlgInputParams)param).get("blinding");
            if (blinding != null) {
                this.a.a(blinding.intValue());
            }

        }
    }

    @Override
    public void b(SecureRandom rand) {
        this.d = rand;
    }

    // ready for a private key operation
    @Override
    public boolean bt() {
        return this.g && this.h;
    }

    // ready for a public key operation
    @Override
    public boolean bu() {
        return this.g && !this.h;
    }

    @Override
    public int b(byte[] buffer_in, int inOffset, byte[] buffer_out, int outOffset) {
        // This and the other four-argument method dispatch identically: a private key wins,
        // otherwise a public key, and with no key the call throws IllegalStateException.
        if (this.bt()) {
            return this.c(buffer_in, inOffset, buffer_out, outOffset);
        } else if (this.bu()) {
            return this.a(buffer_in, inOffset, this.c, buffer_out, outOffset);
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public int a(byte[] buffer_in, int inOffset, byte[] buffer_out, int outOffset) {
        if (this.bt()) {
            return this.c(buffer_in, inOffset, buffer_out, outOffset);
        } else if (this.bu()) {
            return this.a(buffer_in, inOffset, this.c, buffer_out, outOffset);
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void clearSensitiveData() {
        // h is left as is, but bt and bu both require g, so neither path is usable until a key is
        // set again.
        TemporaryWiper.clear(this.a);
        this.g = false;
        this.e = 0;
        this.c = 0;
        this.b = null;
        this.i = null;
        this.j = null;
        this.k = null;
        this.d = null;
    }

    @Override
    public String getAlg() {
        return "RawRSA";
    }

    @Override
    public Object clone() {
        try {
            // super.clone() shares references, so key values and the helper are replaced with CloneSupport.cloneOrNull
            // results. The SecureRandom stays shared.
            hr obj = (hr)super.clone();
            obj.i = (ie)CloneSupport.cloneOrNull(this.i);
            obj.j = (ie)CloneSupport.cloneOrNull(this.j);
            obj.b = (ie)CloneSupport.cloneOrNull(this.b);
            obj.a = (hq)CloneSupport.cloneOrNull(this.a);

            if (this.k != null) {
                obj.k = new ie[this.k.length];

                for (int i = 0; i < this.k.length; ++i) {
                    obj.k[i] = (ie)CloneSupport.cloneOrNull(this.k[i]);
                }
            }

            return obj;
        } catch (CloneNotSupportedException exception) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    @Override
    public void reInit(AlgorithmParams params) {
    }

    @Override
    public int b(byte[] input, int inputOff, int len, byte[] sig, int sigOff) throws SignatureException {
        // The copy throws BadPaddingException unless len equals the block size. Only
        // CryptoException from the private step is rewrapped as SignatureException.
        byte[] newinput = new byte[this.c];
        this.a(input, inputOff, len, newinput);

        try {
            return this.c(newinput, 0, sig, sigOff);
        } catch (CryptoException exception) {
            throw new SignatureException("Signature generation failed: " + exception.getMessage());
        }
    }

    @Override
    public boolean b(byte[] input, int inputOff, int inputLen, byte[] sig, int sigOff, int sigLen)
            throws SignatureException {
        // A signature longer than the block returns false with no arithmetic, while a shorter one
        // is still processed using only sigLen bytes.
        if (sigLen > this.c) {
            return false;
        } else {
            byte[] buffer = new byte[this.c];

            try {
                this.a(sig, sigOff, sigLen, buffer, 0);
            } catch (BadPaddingException exception) {
                // A signature not below the modulus yields false instead of an exception.
                return false;
            }

            // The verdict comes from ConstantTimeCompare.rangesEqual over the input and the first a(buffer, 0) bytes of the
            // recovered block. That is the full block here.
            return ConstantTimeCompare.rangesEqual(input, inputOff, inputLen, buffer, 0, this.a(buffer, 0));
        }
    }

    // copies input that already has the full block length; no padding is applied
    public void a(byte[] input, int inputOffset, int inputLen, byte[] buffer) {
        // With a 256-byte block, only inputLen 256 is accepted; 255 or 257 throws.
        if (inputLen == this.c) {
            System.arraycopy(input, inputOffset, buffer, 0, inputLen);
        } else {
            throw new BadPaddingException("The input requires padding, but NoPad was instantiated.");
        }
    }

    /**
     * Returns the block size whatever the arguments, which sets how much of the recovered block
     * verification compares.
     */
    public int a(byte[] buffer, int offset) {
        return this.c;
    }

    @Override
    public int getSignatureSize() {
        // A signature is as long as one block, for example 256 bytes for a 2048-bit modulus.
        return this.getBlockSize();
    }
}
