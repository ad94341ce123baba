/*
 * Contract for a keyed engine that names its algorithm, reports its signature size, writes
 * signatures into a caller-supplied buffer, and checks a signature against given input.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SignatureException;

public interface Signer2 extends KeyEngine
{
    String getAlg();

    int getSignatureSize();

    int sign(byte[] input, int offset, int length, byte[] output, int outputOffset) throws SignatureException;

    boolean verify(byte[] input, int offset, int length, byte[] signature, int signatureOffset, int signatureLength) throws SignatureException;
}
