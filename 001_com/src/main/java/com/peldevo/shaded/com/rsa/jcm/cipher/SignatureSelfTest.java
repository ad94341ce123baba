/*
 * Provides a sign-then-verify self-test for signature algorithms: subclasses set up the key pair
 * in initKeys and build Signature instances, and signAndVerify signs a message with the private
 * key and checks the result with a separate verifier using the public key. The keys are cleared
 * after each test, so initKeys must run before every signAndVerify.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.Signature;

import java.util.Arrays;

public abstract class SignatureSelfTest extends SelfTest
{

    public SignatureSelfTest(int i)
    {
        super(i);
    }

    protected abstract String algorithmName();

    protected abstract Signature createSignature(int i)
        throws Exception;

    protected AlgInputParams createParams(int i)
    {
        return null;
    }

    protected abstract void initKeys(int i)
        throws Exception;

    @Override
    public boolean test(int i)
        throws Exception
    {
        try
        {
            initKeys(i);
            // No expected signature is given, so only successful verification decides the result.
            return signAndVerify(i, "This is the message to sign".getBytes(), null);
        }
        finally
        {
            SensitiveDataClearer.clear(pub_key);
            SensitiveDataClearer.clear(priv_key);
        }
    }

    boolean signAndVerify(int set, byte message[], byte expected[])
        throws Exception
    {
        Signature signer = null;
        Signature verifier = null;
        boolean flag = true;
        try
        {
            signer = createSignature(set);
            signer.initSign(priv_key, random);
            signer.update(message, 0, message.length);
            byte signature[] = signer.sign();
            if (expected != null)
            {
                // A mismatch against a known-answer signature sets flag false, and the &= below
                // keeps it false even when verification succeeds.
                flag = Arrays.equals(signature, expected);
            }
            verifier = createSignature(set);
            verifier.initVerify(pub_key);
            verifier.update(message, 0, message.length);
            flag &= verifier.verify(signature, 0, signature.length);
        }
        finally
        {
            SensitiveDataClearer.clear(signer);
            SensitiveDataClearer.clear(verifier);
        }
        return flag;
    }

    protected PublicKey pub_key;
    protected PrivateKey priv_key;
}
