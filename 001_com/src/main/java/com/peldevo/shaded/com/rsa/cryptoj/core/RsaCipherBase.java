/*
 * Adapts the library's asymmetric Cipher to the JCE CipherSpi contract through CipherEngine, with
 * subclasses supplying the transformation, the parameter conversions and the cipher itself. Init
 * turns the JCE spec into AlgInputParams, calls prepareCipher, converts the JCE key into a library
 * key, and initialises the cipher with a random unless the module is a PKCS#11 device. A key
 * converted to native form is held in cachedKey and wiped on the next init or on releaseKeys.
 * Update, doFinal, wrap and unwrap all run on that cipher, and library exceptions are rethrown as
 * their JCE counterparts with the message kept.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public abstract class RsaCipherBase extends CipherEngine
{
  /**
   * Package-visible so subclasses can replace the module and build the cipher; both must be set
   * before init or any data call.
   */
  CryptoModule module;
  Cipher cipher;
  /**
   * Native key made by KeyFactoryBase for the current init, or null when the caller's key is used
   * directly.
   */
  private Key cachedKey;
  private static final String INVALID_KEY_MESSAGE = "Invalid key.";
  static final String NULL_KEY_MESSAGE = "Invalid key, was null";
  final FipsContext factory;
  final String transformation;
  final List<Device> providerParams;

  public RsaCipherBase(final String transform, final FipsContext group,
      final List<Device> paramList)
  {
    factory = group;
    transformation = transform;
    providerParams = paramList;
    // Without a device list no module is chosen here and a subclass must supply one.
    if (providerParams != null)
    {
      module = ModuleRegistry.getFirstAvailableModule(group, providerParams);
    }
  }

  @Override
  public abstract int engineGetKeySize(final java.security.Key key)
      throws InvalidKeyException;

  @Override
  protected byte[] engineGetIV()
  {
    // RSA uses no IV.
    return null;
  }

  @Override
  public int engineGetOutputSize(final int inputLength)
      throws IllegalStateException
  {
    return cipher.getOutputSize(inputLength);
  }

  @Override
  public void engineInit(final int opmode, final java.security.Key key,
      final AlgorithmParameters params, final SecureRandom random)
      throws InvalidKeyException,
      InvalidAlgorithmParameterException

  {
    // Subclasses decide how AlgorithmParameters map to a spec; a null result reaches the
    // spec-based init as null.
    engineInit(opmode, key, toParameterSpec(params), random);
  }

  @Override
  public void engineInit(final int opmode, final java.security.Key key,
      final SecureRandom random) throws InvalidKeyException
  {
    try
    {
      // This overload cannot throw InvalidAlgorithmParameterException, so a rejection of the
      // default parameters is reported as InvalidKeyException.
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }
    catch (final InvalidAlgorithmParameterException ex)
    {
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  @Override
  public void engineInit(final int opmode, final java.security.Key key,
      final AlgorithmParameterSpec params, final SecureRandom random)
      throws InvalidKeyException,
      InvalidAlgorithmParameterException
  {
    // A CipherParamsSpec is a release request: it wipes the cipher and cached key and returns
    // without initialising, so the key may be null.
    if (params instanceof CipherParamsSpec)
    {
      releaseKeys();
      return;
    }
    if (key == null)
    {
      throw new InvalidKeyException(INVALID_KEY_MESSAGE);
    }
    // ENCRYPT_MODE and WRAP_MODE map to encryption; DECRYPT_MODE, UNWRAP_MODE and any other value
    // map to decryption.
    final int keyOp = (opmode == javax.crypto.Cipher.ENCRYPT_MODE
        || opmode == javax.crypto.Cipher.WRAP_MODE) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
    try
    {
      com.peldevo.shaded.com.rsa.crypto.SecureRandom rand = null;
      // Must run before prepareCipher and cipher.init, because OaepCipher builds the cipher inside
      // this call.
      final AlgInputParams algParams = toAlgInputParams(params);

      prepareCipher();
      // Requires a module; PKCS#11 devices leave rand null, so the cipher is initialised without a
      // caller random.
      if (!module.getDeviceType().equals(Device.PKCS11.toString()))
      {
        rand = RandomFactory.toCryptoRandom(random, factory);
      }
      // Wipes the native key from the previous init before key conversion overwrites cachedKey.
      Zeroizer.Wiper.clear(cachedKey);
      final Key cryptoKey;
      if (key instanceof java.security.PublicKey)
      {
        cryptoKey = toCryptoPublicKey((java.security.PublicKey) key);
        if (keyOp == Cipher.ENCRYPT_MODE)
        {
          // Only keys used for encryption go through the dispatcher, and it runs before
          // cipher.init.
          OperationDispatcher.dispatchPublicKey(3,
              module, (com.peldevo.shaded.com.rsa.crypto.PublicKey) cryptoKey);
        }
        // The random hook is called only on the public-key path, in both directions.
        onRandomSet(rand);
      }
      else if (key instanceof java.security.PrivateKey)
      {
        cryptoKey = toCryptoPrivateKey((java.security.PrivateKey) key);
        if (keyOp == Cipher.ENCRYPT_MODE)
        {
          OperationDispatcher.dispatchPrivateKey(3,
              module, (com.peldevo.shaded.com.rsa.crypto.PrivateKey) cryptoKey);
        }
      }
      else
      {
        throw new InvalidKeyException(INVALID_KEY_MESSAGE);
      }
      // The library exceptions caught below are turned into the matching JCE types.
      cipher.init(keyOp, cryptoKey, algParams, rand);
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.InvalidKeyException ike)
    {
      throw new InvalidKeyException(ike.getMessage());
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException iape)
    {
      throw new InvalidAlgorithmParameterException(iape.getMessage());
    }
  }

  /**
   * Hook for subclasses that need the random chosen for a public-key init; the default does
   * nothing.
   */
  protected void onRandomSet(final com.peldevo.shaded.com.rsa.crypto.SecureRandom rand)
  {
  }

  @Override
  protected int engineGetBlockSize()
  {
    // Gives the subclass a chance to build the cipher before it is queried.
    prepareCipher();
    return cipher.getBlockSize();
  }

  com.peldevo.shaded.com.rsa.crypto.PublicKey toCryptoPublicKey(
      final java.security.PublicKey key) throws InvalidKeyException
  {
    // Converts the key for the current module; a null result means no native form, and the key
    // must then be an AbstractPublicKeyWrapper so its wrapped key can be used.
    cachedKey = KeyFactoryBase.toNativePublicKey(key, getAlgorithmName(), module);
    if (cachedKey == null)
    {
      return ((AbstractPublicKeyWrapper) key).getPublicKey();
    }
    return (com.peldevo.shaded.com.rsa.crypto.PublicKey) cachedKey;
  }

  com.peldevo.shaded.com.rsa.crypto.PrivateKey toCryptoPrivateKey(
      final java.security.PrivateKey key) throws InvalidKeyException
  {
    // Same rule as for public keys: without a native form the key must be an
    // AbstractPrivateKeyWrapper.
    cachedKey = KeyFactoryBase.toNativePrivateKey(key, getAlgorithmName(), module);
    if (cachedKey == null)
    {
      return ((AbstractPrivateKeyWrapper) key).getPrivateKey();
    }
    return (com.peldevo.shaded.com.rsa.crypto.PrivateKey) cachedKey;
  }

  abstract String getAlgorithmName();

  abstract void prepareCipher();

  @Override
  public byte[] engineUpdate(final byte[] input, final int inOffset,
      final int inLength) throws IllegalStateException
  {
    try
    {
      // Allocates the maximum output size and trims the array to the bytes written.
      final byte[] output = new byte[cipher.getOutputSize(inLength)];
      final int len = cipher.update(input, inOffset, inLength, output, 0);
      return ArrayUtil.truncate(len, output);
    }
    catch (final CryptoException e)
    {
      // The JCE update signature allows no checked crypto exception, so failures surface as
      // IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int engineUpdate(final byte[] input, final int inOffset,
      final int inLength, final byte[] output, final int outOffset)
      throws ShortBufferException, IllegalStateException
  {
    try
    {
      return cipher.update(input, inOffset, inLength, output, outOffset);
    }
    catch (final CryptoException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int engineDoFinal(final byte[] input, final int inOffset,
      final int inLength, final byte[] output, final int outOffset)
      throws IllegalBlockSizeException, BadPaddingException,
      ShortBufferException
  {
    final int len;
    try
    {
      // Writes into the caller's buffer and returns the byte count; only block-size and padding
      // failures are translated here.
      len = cipher.doFinal(input, inOffset, inLength, output, outOffset);
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException e)
    {
      throw new IllegalBlockSizeException(e.getMessage());
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.BadPaddingException e)
    {
      throw new BadPaddingException(e.getMessage());
    }
    return len;
  }

  @Override
  public byte[] engineDoFinal(final byte[] input, final int inOffset,
      final int inLength) throws IllegalBlockSizeException, BadPaddingException
  {
    final int olen = cipher.getOutputSize(inLength);
    // An output size of -1 means the cipher rejects this input length, so it is reported before
    // any output is allocated.
    if (olen == -1)
    {
      throw new IllegalBlockSizeException("Invalid input data length.");
    }
    final byte[] output = new byte[olen];
    try
    {
      final int len = cipher.doFinal(input, inOffset, inLength, output, 0);
      // The result is trimmed because the real output, such as unpadded plaintext, can be shorter
      // than the estimate.
      return ArrayUtil.truncate(len, output);
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException e)
    {
      throw new IllegalBlockSizeException(e.getMessage());
    }
    catch (final com.peldevo.shaded.com.rsa.crypto.BadPaddingException e)
    {
      throw new BadPaddingException(e.getMessage());
    }
  }

  @Override
  public byte[] engineWrap(final java.security.Key key)
      throws IllegalBlockSizeException, InvalidKeyException
  {

    if (key == null)
    {
      throw new InvalidKeyException(NULL_KEY_MESSAGE);
    }
    try
    {
      // Wrapping encrypts the key's encoded form in one doFinal call, so the cipher must be in
      // encrypt mode.
      final byte[] data = key.getEncoded();
      if (data == null)
      {
        throw new InvalidKeyException("Encoded key data is null.");
      }
      return engineDoFinal(data, 0, data.length);
    }
    catch (final BadPaddingException e)
    {
      // Wrap may not throw BadPaddingException, so a padding failure is reported as an illegal
      // block size.
      throw new IllegalBlockSizeException(
          "The padding is invalid: " + e.getMessage());
    }
  }

  @Override
  protected java.security.Key engineUnwrap(final byte[] wrappedKey,
      final String wrappedKeyAlgorithm, final int wrappedKeyType)
      throws InvalidKeyException, NoSuchAlgorithmException
  {
    // Null and empty input are both rejected before decryption.
    if (wrappedKey == null || wrappedKey.length == 0)
    {
      throw new InvalidKeyException("Wrapped key is null.");
    }

    final byte[] keyData;
    try
    {
      // Decryption failures are reported as InvalidKeyException, the type unwrap is allowed to
      // throw.
      keyData = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    }
    catch (final IllegalBlockSizeException bs)
    {
      throw new InvalidKeyException(bs.getMessage());
    }
    catch (final BadPaddingException pad)
    {
      throw new InvalidKeyException(pad.getMessage());
    }
    final Provider provider = JceSupport.newProvider(factory,
        providerParams);

    if (wrappedKeyType == javax.crypto.Cipher.SECRET_KEY)
    {
      try
      {
        // Secret keys go through the provider's SecretKeyFactory; if the algorithm is unknown or
        // the spec is rejected, the raw SecretKeySpec is returned instead.
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(wrappedKeyAlgorithm, provider);
        return keyFactory.generateSecret(new SecretKeySpec(keyData, wrappedKeyAlgorithm));
      }
      catch (final NoSuchAlgorithmException ex)
      {
        return new SecretKeySpec(keyData, wrappedKeyAlgorithm);
      }
      catch (final InvalidKeySpecException ex)
      {
        return new SecretKeySpec(keyData, wrappedKeyAlgorithm);
      }
    }

    try
    {
      final KeyFactory factory = KeyFactory.getInstance(wrappedKeyAlgorithm, provider);
      // PUBLIC_KEY data is read as X.509; every other non-secret type is read as PKCS#8 private
      // key data.
      if (wrappedKeyType == javax.crypto.Cipher.PUBLIC_KEY)
      {
        return factory
            .generatePublic(new X509EncodedKeySpec(keyData));
      }
      return factory
          .generatePrivate(new PKCS8EncodedKeySpec(keyData));
    }
    catch (final InvalidKeySpecException e)
    {
      // Undecodable key data is reported as NoSuchAlgorithmException.
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  protected abstract AlgInputParams toAlgInputParams(
      AlgorithmParameterSpec algorithmParamSpec)
      throws InvalidAlgorithmParameterException;

  protected abstract AlgorithmParameterSpec toParameterSpec(
      AlgorithmParameters algorithmParams)
      throws InvalidAlgorithmParameterException;

  /**
   * Wipes both the cipher and the native key; called by engineInit when it receives a
   * CipherParamsSpec.
   */
  public void releaseKeys()
  {
    Zeroizer.Wiper.clear(cipher);
    Zeroizer.Wiper.clear(cachedKey);
  }
}
