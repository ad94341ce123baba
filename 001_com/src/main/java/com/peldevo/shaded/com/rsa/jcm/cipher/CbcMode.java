/*
 * Chains a block cipher in CBC fashion: each plaintext block is XORed with the previous ciphertext
 * block, or the IV for the first, before encryption, and decryption reverses this. setParams
 * stores the IV and init copies it into feedback through afterReInit. processBlock then replaces
 * feedback after every block, so blocks must arrive in stream order. prepareForInit wipes the
 * chaining state, and clearSensitiveData also wipes the stored IV.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class CbcMode extends PaddedBlockCipher
{

    public CbcMode(CryptoContext2 context)
    {
        super(context);
    }

    public void init(int optype, Key key, AlgorithmParams inputParams, SecureRandom secureRandom)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        super.init(optype, key, inputParams, secureRandom);
        afterReInit();
    }

    /**
     * Requires an AlgInputParams holding "iv" of exactly one block; with a 16-byte block size a
     * 12-byte IV is rejected.
     */
    void setParams(AlgorithmParams params)
        throws InvalidAlgorithmParameterException
    {
        super.setParams(params);
        if(!(params instanceof AlgInputParams))
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        AlgInputParams algInputParams = (AlgInputParams)params;
        byte tiv[] = AlgParamUtil.requireBytes(algInputParams, "iv");
        if(tiv.length != getBlockSize())
        {
            throw new InvalidAlgorithmParameterException("Invalid IV length., expected " + getBlockSize());
        } else
        {
            iv = ArrayCopier.copy(tiv);
            return;
        }
    }

    protected void processBlock(byte input[], int inOffset, byte output[], int outOffset)
    {
        // Encryption XORs the plaintext into feedback before writing output, so in-place input is
        // fully read first, and the fresh ciphertext becomes the next feedback.
        if(opmode == ENCRYPT_MODE)
        {
            for(int i = 0; i < feedback.length; i++)
                feedback[i] ^= input[i + inOffset];

            blockCipher.doFinal(feedback, 0, output, outOffset);
            System.arraycopy(output, outOffset, feedback, 0, feedback.length);
        } else
        {
            // When decrypting in place, the ciphertext is saved before decryption overwrites it,
            // because it is the next feedback value.
            if(input == output)
                System.arraycopy(input, inOffset, savedBlock, 0, feedback.length);
            blockCipher.update(input, inOffset, output, outOffset);
            for(int i = 0; i < feedback.length; i++)
                output[i + outOffset] ^= feedback[i];

            if(input == output)
                System.arraycopy(savedBlock, 0, feedback, 0, feedback.length);
            else
                System.arraycopy(input, inOffset, feedback, 0, feedback.length);
        }
    }

    /**
     * savedBlock is allocated once and reused; feedback gets a fresh copy so chaining never alters
     * the stored IV.
     */
    void afterReInit()
    {
        if(savedBlock == null)
            savedBlock = new byte[iv.length];
        feedback = ArrayCopier.copy(iv);
    }

    void prepareForInit()
    {
        super.prepareForInit();
        SensitiveDataClearer.clearBytes(savedBlock);
        SensitiveDataClearer.clearBytes(feedback);
    }

    String getMode()
    {
        return "CBC";
    }

    public Object clone()
    {
        CbcMode cipher = (CbcMode)super.clone();
        cipher.feedback = ArrayCopier.copy(feedback);
        cipher.savedBlock = ArrayCopier.copy(savedBlock);
        return cipher;
    }

    public void clearSensitiveData()
    {
        super.clearSensitiveData();
        SensitiveDataClearer.clearBytes(iv);
    }

    /**
     * IV as set by setParams; it seeds feedback on each init.
     */
    byte iv[];
    /**
     * Previous ciphertext block, XORed with the next block.
     */
    byte feedback[];
    private byte savedBlock[];
}
