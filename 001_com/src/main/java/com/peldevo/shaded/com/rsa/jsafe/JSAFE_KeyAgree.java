/*
 * Wraps a module KeyAgreement behind the JSAFE API. createInstance keeps the first listed device,
 * skipping PKCS11, whose module supplies the agreement. Both keyAgreeInit forms end in init, which
 * sets the own private key and records three fields: the private key, the ephemeral public key
 * (null after an own-key init) and the peer key (set only by a peer-key init). Those fields gate
 * everything else: the ephemeral getters need myPublic, the no-argument generateSharedSecret needs
 * peerPublic, and every agreement needs myPrivate.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmNames;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactory2;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;

import java.security.SecureRandom;

/**
 * Key agreement (such as "ECDH" or "DH") with a key agreement of a crypto module. Initialized
 * with an own private key, the secret is agreed with a peer's public key. Initialized with the
 * peer's public key, an ephemeral key pair is generated on the peer key's domain parameters; its
 * public value goes to the peer and the secret is agreed with the peer key given at the init.
 */
public final class JSAFE_KeyAgree extends JSAFE_Object
{
    private static final long serialVersionUID = 7145062291374835610L;

    private static final String notInitializedMessage = "Object not initialized for key agreement.";

    private final String algorithm;
    private final CryptoModule module;
    private KeyAgreement agreement;
    /**
     * Null until an init succeeds and again after clearSensitiveData; agree refuses to run without
     * it.
     */
    private PrivateKey myPrivate;
    /**
     * Set only by the peer-key init, so its presence shows that an ephemeral pair exists.
     */
    private PublicKey myPublic;
    /**
     * Set only by the peer-key init, and the no-argument generateSharedSecret agrees with it.
     */
    private PublicKey peerPublic;

    private JSAFE_KeyAgree(String algorithm, CryptoModule module, KeyAgreement agreement)
    {
        this.algorithm = algorithm;
        this.module = module;
        this.agreement = agreement;
    }

    public static JSAFE_KeyAgree getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    private static JSAFE_KeyAgree createInstance(String algorithm, String deviceList, FipsContext context)
        throws JSAFE_UnimplementedException
    {
        checkArguments(algorithm, deviceList);
        // Devices are tried in list order. A missing algorithm or an unreachable device only moves
        // the loop on, and an exception is thrown only once the list is used up.
        for (Device device : parseAlgorithms(deviceList)) {
            if (device.equals(Device.PKCS11)) {
                continue;
            }
            try {
                CryptoModule module = ModuleLocator.getModule(context, device);
                return new JSAFE_KeyAgree(algorithm, module, module.newKeyAgreement(algorithm));
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Try the next device.
            }
        }
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getDevice()
    {
        return module.getDeviceType();
    }

    /**
     * Starts an agreement with the own private key.
     */
    public void keyAgreeInit(JSAFE_PrivateKey key, SecureRandom random)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
    {
        // A null key and a key holding nothing for this module give the same exception.
        PrivateKey moduleKey = key == null ? null : key.getKeyForModule(module);
        if (moduleKey == null) {
            throw new JSAFE_InvalidKeyException("Key holds no data.");
        }
        init(moduleKey, null, null);
    }

    /**
     * Starts an agreement with the peer's public key: an ephemeral key pair is generated on the
     * peer key's domain parameters with the given random source.
     */
    public void keyAgreeInit(JSAFE_PublicKey peerKey, SecureRandom random)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
    {
        PublicKey peer = peerKey == null ? null : peerKey.getKeyForModule(module);
        // The domain parameters come from the peer key, so the ephemeral pair is generated on the
        // same parameters as the peer. Without them no pair can be made.
        DomainParams params = peerKey == null ? null : peerKey.getDomainParams();
        if (peer == null || params == null) {
            throw new JSAFE_InvalidKeyException("Peer key holds no data or no domain parameters.");
        }
        KeyPair pair;
        try {
            // The peer key's algorithm name is normalized before the generator is looked up. Any
            // module failure in the lookup, initialization or generation becomes
            // JSAFE_InvalidUseException.
            KeyPairGenerator generator = module.newKeyPairGenerator(AlgorithmNames.normalize(peerKey.getAlgorithm()));
            generator.initialize(params, SecureRandomAdaptor.getCryptoRandom(random));
            pair = generator.generate();
        } catch (CryptoException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
        // The new private key drives the agreement. Its public half is kept for
        // generateMyPublicValue, and the peer key is stored for the no-argument
        // generateSharedSecret.
        init(pair.getPrivate(), pair.getPublic(), peer);
    }

    private void init(PrivateKey own, PublicKey ownPublic, PublicKey peer) throws JSAFE_InvalidKeyException
    {
        try {
            // The fields are assigned only after the module accepts the key, so a rejected key
            // leaves the earlier fields as they were.
            agreement.init(own);
        } catch (CryptoException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
        myPrivate = own;
        myPublic = ownPublic;
        peerPublic = peer;
    }

    /**
     * @return the public key of the ephemeral pair
     */
    public JSAFE_PublicKey generateMyPublicValue() throws JSAFE_InvalidUseException
    {
        if (myPublic == null) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }
        // Wraps the module public key as a JSAFE key on this module, ready to be handed to the
        // peer.
        return KeyFactory2.create(myPublic, module);
    }

    /**
     * @return the private key of the ephemeral pair
     */
    public JSAFE_PrivateKey getPrivateValueAsKey() throws JSAFE_InvalidUseException
    {
        if (myPublic == null) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }
        return KeyFactory2.toJsafeKey(myPrivate, module);
    }

    /**
     * @return the secret agreed with the peer key given to keyAgreeInit
     */
    public byte[] generateSharedSecret() throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException
    {
        if (peerPublic == null) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }
        // For example, after keyAgreeInit(peerKey, random) this agrees the ephemeral private key
        // with peerKey. After an own-key init, peerPublic is null and this throws instead.
        return agree(peerPublic);
    }

    /**
     * @return the secret agreed with the peer key
     */
    public byte[] generateSharedSecret(JSAFE_PublicKey peerKey) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException
    {
        // Works after either init form, because the peer key is passed in here instead of being
        // read from the stored field.
        PublicKey peer = peerKey == null ? null : peerKey.getKeyForModule(module);
        if (peer == null) {
            throw new JSAFE_InvalidKeyException("Peer key holds no data.");
        }
        return agree(peer);
    }

    private byte[] agree(PublicKey peer) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException
    {
        if (myPrivate == null) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }
        try {
            // Passing true marks this peer key as the last phase, so getSecret returns the secret
            // of a two-party agreement.
            agreement.doPhase(peer, true);
            return agreement.getSecret();
        } catch (CryptoException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        JSAFE_KeyAgree clone = (JSAFE_KeyAgree) super.clone();
        // The agreement is cloned so the copy keeps its own state, while the key fields stay
        // shared references.
        clone.agreement = (KeyAgreement) agreement.clone();
        return clone;
    }

    @Override
    public void clearSensitiveData()
    {
        agreement.clearSensitiveData();
        // Dropping the keys returns the object to its uninitialised state, so every getter and
        // agreement call throws until keyAgreeInit runs again.
        myPrivate = null;
        myPublic = null;
        peerPublic = null;
    }
}
