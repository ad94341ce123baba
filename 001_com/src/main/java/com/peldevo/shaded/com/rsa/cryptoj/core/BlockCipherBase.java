/*
 * Adapts a native key agreement to the JCA KeyAgreementSpi contract. Initialisation converts the
 * JCA private key to a native one, lets the subclass vet the parameter spec, records the key's
 * domain parameters and then initialises the native agreement. Each phase converts the peer public
 * key, requires its domain parameters to match the recorded ones, and wraps any key the native
 * phase returns. The secret is read from the native agreement raw, copied into a caller buffer, or
 * shaped into a SecretKey through an algorithm-specific key factory. The field nativeKey holds the
 * result of the latest key conversion and is wiped at set points, while domainParams carries state
 * from init into every phase.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlockCipherBase
    extends KeyAgreementSpi
    implements Serializable
{
    //~ Static variables/initializers --------------------------------------------------------------
    private static final String TLS_PREMASTER_ALGORITHM = "TlsPremasterSecret";
    /**
     * Prefix of the errors raised when the shared secret cannot become a key of the requested
     * algorithm; the algorithm name is appended to it.
     */
    private static final String CANNOT_BUILD_MESSAGE = "Cannot build a secret key of algorithm ";

    //~ Instance fields ----------------------------------------------------------------------------
    protected final KeyAgreement keyAgreement;
    /**
     * Module reported while the native key agreement was created; it is used to convert JCA keys
     * and to wrap phase results.
     */
    private final CryptoModule cryptoModule;
    /**
     * Context handed to each secret-key factory built in engineGenerateSecret(String).
     */
    private final FipsContext factory;
    private final List<Device> attributes;
    /**
     * Domain parameters of the initialising private key, or of the first peer key when init
     * recorded none; each later peer key must match them.
     */
    protected DomainParams domainParams;
    
    /**
     * Latest key produced by toNativePublicKey or toNativePrivateKey, null when that conversion
     * fell back to a wrapped key; it is wiped before reinitialisation, after each phase and on
     * disposal.
     */
    private Key nativeKey;

    //~ Constructors -------------------------------------------------------------------------------
    public BlockCipherBase(final String algorithmName, final FipsContext fipsContext, final List<Device> attributes)
        {
            // A one-element array acts as an out-parameter, so the factory can report the module
            // backing the new key agreement while also returning the agreement.
            CryptoModule[] cryptoModule = new CryptoModule[1];
            keyAgreement = CipherFactory.newKeyAgreement(algorithmName, fipsContext, attributes, cryptoModule);
            this.cryptoModule = cryptoModule[0];
            this.factory = fipsContext;
            this.attributes = attributes;
        }


    //~ Methods ------------------------------------------------------------------------------------
    @Override
    public void engineInit(final java.security.Key key, final SecureRandom secureRandom)
        throws InvalidKeyException
        {
           try
           {
               // Delegates with no parameter spec; a parameter failure is rethrown as
               // InvalidKeyException, the only checked exception this overload may declare.
               engineInit(key, null, secureRandom);
           }
           catch(InvalidAlgorithmParameterException iape)
           {
               throw new InvalidKeyException(iape.getMessage());
           }
        }


    @Override
    protected void engineInit(final java.security.Key key, final AlgorithmParameterSpec algSpec, final SecureRandom secureRandom)
        throws InvalidAlgorithmParameterException, InvalidKeyException
        {
            // This test runs before the key is examined, so with a CipherParamsSpec even a null or
            // public key returns normally.
            if ((algSpec instanceof CipherParamsSpec)) 
            {
                //
                // No key agreement is set up for this spec; only the sensitive data is cleared.
                //
                
                disposeKeys();
                return;
            }

            if (!(key instanceof PrivateKey)) {
                    throw new InvalidKeyException("The given key was not an instance of PrivateKey.");
            }

            // Wipes the key left by an earlier conversion before toNativePrivateKey overwrites the
            // field.
            Zeroizer.Wiper.clearKey(this.nativeKey);

            // This local shadows the field of the same name; the field itself is set inside
            // toNativePrivateKey and stays null when a wrapped key was used.
            com.peldevo.shaded.com.rsa.crypto.PrivateKey nativeKey = toNativePrivateKey((PrivateKey) key);

            // The subclass sees the spec before the domain parameters are read or the native
            // agreement is touched, so it can reject the spec with no native state changed; the
            // recorded parameters are null when the key is neither DH nor EC.
            try
            {
           
                //
                // We give our concrete instance first dibs at the declaration of key params.
                //
                
                initKeyParams(algSpec, nativeKey);

                //
                // Keep the domain parameters for later.
                //

                domainParams = domainParamsOf(nativeKey);

                //
                // Initialize the native object.
                //
    
                keyAgreement.init(nativeKey);
            }
            catch(com.peldevo.shaded.com.rsa.crypto.InvalidKeyException iKe)
            {
                // A native rejection wipes the converted key and surfaces as the JCA
                // InvalidKeyException with the same message.
                Zeroizer.Wiper.clearKey(this.nativeKey);
                throw new InvalidKeyException(iKe.getMessage());
            } 
        }


    /**
     * Let the concrete instance do any further initialization required with respect to the key params.
     */
    abstract void initKeyParams(AlgorithmParameterSpec algSpec, final com.peldevo.shaded.com.rsa.crypto.PrivateKey nativeKey)
    throws InvalidAlgorithmParameterException, InvalidKeyException;


    
    /**
     * When init recorded no domain parameters, the peer's own are adopted first, so the match
     * check then compares them with themselves. A peer key that is neither DH nor EC yields null
     * parameters, and domainParamsMatch(null, null) is false, so such a key is always rejected.
     */
    @Override
    public java.security.Key engineDoPhase(final java.security.Key key, final boolean lastPhase)
        throws InvalidKeyException, IllegalStateException
        {
            if (!(key instanceof PublicKey)) 
            {
                throw new InvalidKeyException("The given key was not an instance of PublicKey.");
            } 

            try 
            {
                com.peldevo.shaded.com.rsa.crypto.PublicKey nativePublic = toNativePublicKey((PublicKey) key);

                if (domainParams == null) 
                {
                    domainParams = domainParamsOf(nativePublic);
                }

                if (!domainParamsMatch(domainParams, domainParamsOf(nativePublic))) {
                    // The converted peer key is wiped before it is rejected.
                    nativePublic.clearSensitiveData();
                    throw new InvalidKeyException("Given key does not match initialized key");
                }

                Key resultKey;
                try
                {
                    resultKey = keyAgreement.doPhase(nativePublic, lastPhase);
                }
                finally
                {
                    // The finally block wipes the key stored by the peer conversion whether or not
                    // the native phase throws.
                    Zeroizer.Wiper.clearKey(this.nativeKey);
                }

                //
                // We might be engine-done or we might need to be given other keys. In either
                // case, we can finish up here.
                //
                
                com.peldevo.shaded.com.rsa.crypto.PublicKey nativeResult = asNativePublicKey(resultKey);
                
                // A null phase result goes back to the JCA caller as null; any other result is
                // wrapped as a JCA public key under this agreement's algorithm and module.
                if (nativeResult == null) 
                {
                        return null;
                } 
                else 
                {
                        return KeyAdapterFactory.forPublicKey(algorithmName(), nativeResult, cryptoModule);
                }
            } 
            catch (com.peldevo.shaded.com.rsa.crypto.InvalidKeyException e) 
            {
                throw new InvalidKeyException(e.getMessage());
            }
        }


    /**
     * Algorithm name used both when converting JCA keys to native ones and when labelling keys
     * handed back to callers.
     */
    abstract String algorithmName();
    
    /**
     * Plain cast of a phase result; being package-private and non-final, subclasses can override
     * it.
     */
    com.peldevo.shaded.com.rsa.crypto.PublicKey asNativePublicKey(final Key nativeKey) 
        {
            return (com.peldevo.shaded.com.rsa.crypto.PublicKey) nativeKey;
    }


    /**
     * Converts through KeyFactoryBase and stores the result in nativeKey; when that yields null,
     * the key is treated as a wrapper and its native public key is returned, which nativeKey does
     * not then hold.
     */
    com.peldevo.shaded.com.rsa.crypto.PublicKey toNativePublicKey(final PublicKey key) throws InvalidKeyException {
        nativeKey = KeyFactoryBase.toNativePublicKey(key, algorithmName(), cryptoModule);
        
        if (nativeKey == null) {
            return ((AbstractPublicKeyWrapper)key).getPublicKey();
        }

        return (com.peldevo.shaded.com.rsa.crypto.PublicKey) nativeKey;
    }

    /**
     * Same conversion for private keys, falling back to the key held inside a private-key wrapper.
     */
    com.peldevo.shaded.com.rsa.crypto.PrivateKey toNativePrivateKey(final PrivateKey key)
        throws InvalidKeyException
    {
        nativeKey = KeyFactoryBase.toNativePrivateKey(key, algorithmName(), cryptoModule);
        
        if (nativeKey == null)
        {
            return ((AbstractPrivateKeyWrapper) key).getPrivateKey();
        }

        return (com.peldevo.shaded.com.rsa.crypto.PrivateKey) nativeKey;
    }


    @Override
    public byte[] engineGenerateSecret()
        throws IllegalStateException
        {
            // Reads the secret directly from the native agreement; both other overloads build on
            // this call.
            return keyAgreement.getSecret();
        }


    @Override
    protected int engineGenerateSecret(final byte[] sharedSecret, final int start)
        throws IllegalStateException, ShortBufferException
        {
            final byte[] buffer = engineGenerateSecret();

            // Room is counted from start to the end of the array: a 64-byte array with start 40
            // leaves 24 bytes, so a 32-byte secret is refused.
            if ((sharedSecret.length - start) < buffer.length)
            {
                throw new ShortBufferException("buffer too small");
            }

            System.arraycopy(buffer, 0, sharedSecret, start, buffer.length);

            // The intermediate copy is wiped once it has been written into the caller's array.
            Zeroizer.Wiper.clearBytes(buffer);
            
            return buffer.length;
        }


    @Override
    protected SecretKey engineGenerateSecret(final String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
        {
            // The secret is read only after a null name has been ruled out; names are then matched
            // case-insensitively.
            if (algorithm == null)
            {
                throw new NoSuchAlgorithmException("null algorithm");
            }

            BaseKeyFactory factory;
            KeySpec keySpec;

            final byte[] sharedSecret = engineGenerateSecret();
            // AES takes the largest standard key size the secret can fill, from its leading bytes:
            // a 20-byte secret gives a 16-byte key, a 48-byte secret a 32-byte key, and fewer than
            // 16 bytes is refused.
            if (algorithm.equalsIgnoreCase("AES"))
            {
                int keyBytes;
                if (sharedSecret.length >= 32)
                {
                    keyBytes = 32;
                }
                else if (sharedSecret.length >= 24)
                {
                    keyBytes = 24;
                }
                else if (sharedSecret.length >= 16)
                {
                    keyBytes = 16;
                }
                else
                {
                    throw new InvalidKeyException(CANNOT_BUILD_MESSAGE + "AES");
                }

                keySpec = new SecretKeySpec(sharedSecret, 0, keyBytes, "AES");
                factory = new AesKeyFactory(this.factory, attributes, null);
            }
            else if (algorithm.equalsIgnoreCase("DES"))
            {
                // DESKeySpec reads the first 8 bytes of the secret and rejects a shorter array
                // with InvalidKeyException.
                keySpec = new DESKeySpec(sharedSecret);
                factory = new DesKeyFactory(this.factory, attributes);
            }
            else if (algorithm.equalsIgnoreCase("DESede") || algorithm.equalsIgnoreCase("TripleDES"))
            {
                // DESede uses the same rule with 24, 16 or 8 leading bytes: a 20-byte secret gives
                // a 16-byte key, a 7-byte secret is refused.
                int keyBytes;
                if (sharedSecret.length >= 24)
                {
                    keyBytes = 24;
                }
                else if (sharedSecret.length >= 16)
                {
                    keyBytes = 16;
                }
                else if (sharedSecret.length >= 8)
                {
                    keyBytes = 8;
                }
                else
                {
                    throw new InvalidKeyException(CANNOT_BUILD_MESSAGE + "DESede");
                }

                keySpec = new SecretKeySpec(sharedSecret, 0, keyBytes, "DESede");
                factory = new DesedeKeyFactory(this.factory, attributes);
            }
            else if (algorithm.equalsIgnoreCase("RC2"))
            {
                // The RC ciphers take the whole secret as key material, whatever its length.
                keySpec = new SecretKeySpec(sharedSecret, "RC2");
                factory = new Rc2KeyFactory(this.factory, attributes);
            }
            else if (algorithm.equalsIgnoreCase("RC4"))
            {
                keySpec = new SecretKeySpec(sharedSecret, "RC4");
                factory = new Rc4KeyFactory(this.factory, attributes);
            }
            else if (algorithm.equalsIgnoreCase("RC5"))
            {
                keySpec = new SecretKeySpec(sharedSecret, "RC5");
                factory = new Rc5KeyFactory(this.factory, attributes);
            }
            else if (algorithm.equalsIgnoreCase(TLS_PREMASTER_ALGORITHM))
            {
                // The premaster secret is returned as a plain key spec, with no key factory
                // involved.
                final SecretKey tlsKey = new SecretKeySpec(sharedSecret, TLS_PREMASTER_ALGORITHM);
                return tlsKey;
            }
            else
            {
                throw new NoSuchAlgorithmException(CANNOT_BUILD_MESSAGE + algorithm);
            }

            try
            {
                // The chosen factory validates the spec; its rejection is reported as
                // InvalidKeyException, so callers see one exception type for an unusable secret.
                return factory.engineGenerateSecret(keySpec);
            }
            catch (InvalidKeySpecException e)
            {
                throw new InvalidKeyException(CANNOT_BUILD_MESSAGE + algorithm);
            }
        }


    /**
     * Wipes both the native agreement and the last converted key; engineInit calls this when given
     * a CipherParamsSpec.
     */
    void disposeKeys()
    {
        Zeroizer.Wiper.clearKeyAgreement(keyAgreement);
        Zeroizer.Wiper.clearKey(nativeKey);
    }

    /**
     * Only two PQG sets or two EC sets can match; mixed kinds, other kinds, or a null on either
     * side give false.
     */
    protected boolean domainParamsMatch(DomainParams d1, DomainParams d2)
    {
        if ((d1 instanceof PQGParams) && (d2 instanceof PQGParams))
        {
            return DomainParamsComparator.pqgParamsEqual((PQGParams)d1, (PQGParams)d2);
        }
        else if ((d1 instanceof ECParams) && (d2 instanceof ECParams))
        {
            return DomainParamsComparator.ecParamsEqual((ECParams)d1, (ECParams)d2);
        }

        return false;
    }

    /**
     * Reads the parameters of native DH or EC keys, public or private; any other key, null
     * included, gives null.
     */
    private DomainParams domainParamsOf(Key nKey)
    {
        if (nKey instanceof com.peldevo.shaded.com.rsa.crypto.PrivateKey)
        {
            if (nKey instanceof DHPrivateKey)
            {
                return ((DHPrivateKey)nKey).getParams();
            }
            else if (nKey instanceof ECPrivateKey)
            {
                return ((ECPrivateKey)nKey).getParams();
            }
        }
        else if (nKey instanceof com.peldevo.shaded.com.rsa.crypto.PublicKey)
        {
            if (nKey instanceof DHPublicKey)
            {
                return ((DHPublicKey)nKey).getParams();
            }
            else if (nKey instanceof ECPublicKey)
            {
                return ((ECPublicKey)nKey).getParams();
            }
        }

        return null;
    }


}
