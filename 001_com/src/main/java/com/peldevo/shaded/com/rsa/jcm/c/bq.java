/*
 * Declares a signature engine whose role is fixed by the key overload called: a private key for
 * signing, a public key for verifying. initialized, bt and bu let a caller check that role before
 * calling the matching b overload. The two b overloads differ only in the trailing sigLen and in
 * returning an int or a boolean. Being cloneable, wipeable and serializable, an engine can be
 * copied, cleared and stored like the keys it works with.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

import java.io.Serializable;

/**
 * A signature engine over a key: a(PrivateKey) readies it to sign (bt() true), a(PublicKey) to
 * verify (bu() true). b(input, off, len, sig, sigOff) signs and b(input, off, len, sig, sigOff,
 * sigLen) verifies.
 */
public interface bq extends JCMCloneable, SensitiveData, Serializable {

    void a(PrivateKey key) throws InvalidKeyException;

    void a(PublicKey key) throws InvalidKeyException;

    void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException;

    void b(SecureRandom random);

    boolean initialized();

    boolean bt();

    boolean bu();

    String getAlg();

    int getSignatureSize();

    int b(byte[] input, int inputOff, int len, byte[] sig, int sigOff) throws SignatureException;

    boolean b(byte[] input, int inputOff, int inputLen, byte[] sig, int sigOff, int sigLen) throws SignatureException;
}
