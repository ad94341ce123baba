/*
 * Pairs a CryptoModule with a FipsPolicy and forwards every CryptoModule call unchanged to the
 * wrapped module. It adds no checks of its own; the policy is only handed out through getContext
 * and getSettings for other code to apply.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * A crypto module together with the FIPS 140 policy that governs its use. Objects are created
 * by the wrapped module; the policy is applied by the provider classes through
 * {@link OperationDispatcher}, which reaches it through {@link #getContext()}.
 */
public final class AuditedCryptoModule implements CryptoModule
{
    /**
     * Fixes the serial-form version, so that class changes which keep the serial form do not break
     * reading objects written earlier.
     */
    private static final long serialVersionUID = 1L;

    private final CryptoModule delegate;

    /**
     * As a transient field, the policy is not written by Java serialization, so a deserialized
     * instance holds null here.
     */
    private final transient FipsPolicy policy;

    /**
     * @param delegate the module that does the work
     * @param policy the policy for its use
     */
    public AuditedCryptoModule(CryptoModule delegate, FipsPolicy policy)
    {
        // Only the delegate is checked. A null policy is accepted, in which case getContext
        // returns null.
        if (delegate == null) {
            throw new IllegalArgumentException("The module parameter is null.");
        }
        this.delegate = delegate;
        this.policy = policy;
    }

    /**
     * @return the wrapped module
     */
    public CryptoModule getDelegate()
    {
        return delegate;
    }

    /**
     * @return the policy for the use of this module
     */
    public FipsPolicy getContext()
    {
        return policy;
    }

    /**
     * @return the FIPS 140 context the policy belongs to
     */
    public FipsContext getSettings()
    {
        // Reads through the policy, so it needs a non-null policy, unlike getContext.
        return policy.getFipsContext();
    }

    @Override
    public String getDeviceType()
    {
        return delegate.getDeviceType();
    }

    /**
     * This and the factory methods below return the delegate's objects directly. Nothing here
     * consults the policy, so the objects are the same as those asked of the delegate.
     */
    @Override
    public MessageDigest newMessageDigest(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newMessageDigest(alg);
    }

    @Override
    public MAC newMAC(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newMAC(alg);
    }

    @Override
    public KDF newKDF(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newKDF(alg);
    }

    @Override
    public Cipher newAsymmetricCipher(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newAsymmetricCipher(alg);
    }

    @Override
    public SymmCipher newSymmetricCipher(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newSymmetricCipher(alg);
    }

    @Override
    public Signature newSignature(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newSignature(alg);
    }

    @Override
    public KeyAgreement newKeyAgreement(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newKeyAgreement(alg);
    }

    @Override
    public SecureRandom newSecureRandom(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newSecureRandom(alg);
    }

    @Override
    public KeyPairGenerator newKeyPairGenerator(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newKeyPairGenerator(alg);
    }

    @Override
    public KeyGenerator newKeyGenerator(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newKeyGenerator(alg);
    }

    @Override
    public AlgParamGenerator newAlgParamGenerator(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newAlgParamGenerator(alg);
    }

    @Override
    public Cipher newKeyWrapCipher(String alg) throws NoSuchAlgorithmException
    {
        return delegate.newKeyWrapCipher(alg);
    }

    @Override
    public KeyBuilder getKeyBuilder()
    {
        // The key builder, algorithm parameters and module operations also come straight from the
        // delegate.
        return delegate.getKeyBuilder();
    }

    @Override
    public AlgInputParams newAlgInputParams()
    {
        return delegate.newAlgInputParams();
    }

    @Override
    public ModuleOperations getModuleOperations()
    {
        return delegate.getModuleOperations();
    }

    @Override
    public String toString()
    {
        // Reports the wrapped module, so logs show the delegate rather than this wrapper.
        return delegate.toString();
    }
}
