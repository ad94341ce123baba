/*
 * Provides RSA cipher engines on top of RsaCipherBase, one nested class per padding, each fixing a
 * transformation string such as "RSA/PKCS1". Pkcs1Cipher, NoPadCipher and Pkcs1SslPadCipher build
 * their underlying cipher in the constructor through initCipher, which asks the stored module, or
 * else CipherFactory with the device list, and keeps whichever module it got. The OAEP classes
 * build the cipher during init instead, because the full transformation depends on the digests
 * read from the OAEPParameterSpec; their subclasses only change the default spec.
 * Pkcs1ModuleCipher creates a fresh module from a PKCS#11 session spec on every init.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11CloseSessionParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11SessionParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.List;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class RsaCipher extends RsaCipherBase
{
  private static final String NOT_RSA_KEY_MESSAGE = "Not an RSA key.";

  public static class Pkcs1Cipher extends RsaCipher
  {
    /**
     * Uses the given module when it is non-null, otherwise a cipher is only built when a device
     * list is supplied.
     */
    public Pkcs1Cipher(final FipsContext group, final List<Device> paramList,
        final CryptoModule module)
    {
      super("RSA/PKCS1", group, paramList, module);
      initCipher(transformation);
    }
  }

  public static class NoPadCipher extends RsaCipher
  {
    public NoPadCipher(final FipsContext group,
        final List<Device> paramList, final CryptoModule module)
    {
      super("RSA/NoPad", group, paramList, module);
      initCipher(transformation);
    }
  }

  public static class Pkcs1ModuleCipher extends RsaCipher
  {
    public Pkcs1ModuleCipher(final FipsContext group,
        final List<Device> paramList)
    {
      // Passes no device list and no module, so no module or cipher exists until engineInit
      // receives a PKCS11SessionParameterSpec.
      super("RSA/PKCS1", group, null, null);
    }

    @Override
    public void engineInit(final int opmode, final Key key,
        final AlgorithmParameterSpec params, final SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
      // A close-session spec only closes the current module and returns without initialising, so
      // the key and random are ignored here; if no session was opened yet, module is null and
      // nothing happens.
      if (params instanceof PKCS11CloseSessionParameterSpec)
      {
        CryptoModule crypto = module;
        if (crypto instanceof AuditedCryptoModule)
        {
          // An audited module wraps the real one, so it is unwrapped first to reach the
          // CryptoModuleImpl that can be closed.
          crypto = ((AuditedCryptoModule) crypto).getDelegate();
        }
        if (crypto instanceof CryptoModuleImpl)
        {
          ((CryptoModuleImpl) crypto).close();
        }
        return;
      }
      else if (!(params instanceof PKCS11SessionParameterSpec))
      {
        throw new InvalidAlgorithmParameterException(
            "spec needs to be of class PKCS11SessionParameterSpec.");
      }
      // Each init replaces the module and cipher, so the cipher always belongs to the session
      // named in this spec.
      module = PKCS11KeyUtil.createModule(factory,
          (PKCS11SessionParameterSpec) params);
      cipher = module.newAsymmetricCipher(transformation);
      // The session spec has already been used up, so the base init gets null params;
      // toAlgInputParams in RsaCipher then yields no algorithm input.
      super.engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }
  }

  public static class Pkcs1SslPadCipher extends RsaCipher
  {
    public Pkcs1SslPadCipher(final FipsContext group,
        final List<com.peldevo.shaded.com.rsa.cryptoj.core.Device> paramList)
    {
      super("RSA/PKCS1BlockSSLPad", group, paramList, null);
      initCipher(transformation);
    }
  }

  public static class OaepCipher extends RsaCipher
  {
    /**
     * Default spec used when init gets no parameters; it is replaced by each spec accepted in
     * toAlgInputParams, and engineGetParameters reports it.
     */
    OAEPParameterSpec oaepSpec = OAEPParameterSpec.DEFAULT;

    public OaepCipher(final FipsContext group,
        final List<Device> paramList)
    {
      // No initCipher call here: the cipher cannot be built until the digests are known, so it
      // stays unset until the first init.
      super("RSA/OAEP", group, paramList, null);
    }

    @Override
    protected AlgInputParams toAlgInputParams(
        AlgorithmParameterSpec algorithmParamSpec)
        throws InvalidAlgorithmParameterException
    {
      // With no spec, the current default is used, so the cipher still gets a complete OAEP
      // transformation.
      if (algorithmParamSpec == null)
      {
        // OAEP requires algorithm parameters
        algorithmParamSpec = oaepSpec;
      }

      if (algorithmParamSpec instanceof OAEPParameterSpec)
      {
        final OAEPParameterSpec oaepParams = (OAEPParameterSpec) algorithmParamSpec;

        final String digest = toJcaDigestName(oaepParams.getDigestAlgorithm());
        final String mgf = oaepParams.getMGFAlgorithm();
        // Only MGF1 with an MGF1ParameterSpec and an explicit PSource are accepted; anything else
        // fails before any cipher is built.
        if (!"MGF1".equals(mgf))
        {
          throw new InvalidAlgorithmParameterException(
              "Unsupported MGF: " + mgf);
        }
        final AlgorithmParameterSpec mgfParams = oaepParams.getMGFParameters();
        if (!(mgfParams instanceof MGF1ParameterSpec))
        {
          throw new InvalidAlgorithmParameterException(
              "Excepted an MGF1ParameterSpec for the MGF parameters.");
        }
        final String mgf1IgestAlgorithm = toJcaDigestName(((MGF1ParameterSpec) mgfParams)
            .getDigestAlgorithm());
        final PSource pSource = oaepParams.getPSource();
        if (!(pSource instanceof PSource.PSpecified))
        {
          throw new InvalidAlgorithmParameterException(
              "Unsupported PSource: " + pSource.getAlgorithm());
        }
        final byte[] pSpecified = ((PSource.PSpecified) pSource).getValue();

        // Builds a new cipher on every init; for example OaepSha256Cipher with null params gives
        // "RSA/OAEP/SHA256/MGF1/SHA1". The base engineInit calls this method before prepareCipher
        // and cipher.init, which is why the cipher exists in time.
        initCipher(transformation + "/" + digest + "/" + mgf + "/" + mgf1IgestAlgorithm);

        final AlgInputParams jsafeParams = module.newAlgInputParams();
        // The label bytes from PSpecified travel to the cipher as algorithm input, since they are
        // not part of the transformation string.
        jsafeParams.set("pSpecified", pSpecified);

        oaepSpec = oaepParams;
        return jsafeParams;

      }

      throw new InvalidAlgorithmParameterException(
          "Only OAEPParameterSpec is supported.");
    }

    /**
     * Removes the hyphen from the five common SHA names, so "SHA-256" becomes "SHA256"; any other
     * name, such as "SHA512-224", is returned unchanged.
     */
    private String toJcaDigestName(final String algorithm)
    {
      if ("SHA-1".equals(algorithm))
      {
        return "SHA1";
      }
      if ("SHA-224".equals(algorithm))
      {
        return "SHA224";
      }
      if ("SHA-256".equals(algorithm))
      {
        return "SHA256";
      }
      if ("SHA-384".equals(algorithm))
      {
        return "SHA384";
      }
      if ("SHA-512".equals(algorithm))
      {
        return "SHA512";
      }
      return algorithm;
    }

    @Override
    protected AlgorithmParameterSpec toParameterSpec(
        final AlgorithmParameters algorithmParams)
        throws InvalidAlgorithmParameterException
    {
      // A null result makes toAlgInputParams fall back to the default spec.
      if (algorithmParams == null)
      {
        return null;
      }
      try
      {
        return algorithmParams.getParameterSpec(OAEPParameterSpec.class);
      }
      catch (final InvalidParameterSpecException e)
      {
        throw new InvalidAlgorithmParameterException(e.getMessage());
      }
    }

    @Override
    public AlgorithmParameters engineGetParameters()
    {
      // The provider is built from the same context and device list as this cipher, so the
      // returned parameters come from the matching provider.
      final Provider provider = JceSupport.newProvider(factory,
          providerParams);
      final AlgorithmParameters params;
      try
      {
        params = AlgorithmParameters.getInstance("OAEP", provider);
        params.init(oaepSpec);
        return params;
      }
      catch (final NoSuchAlgorithmException e)
      {
        // Either failure makes the method report no parameters rather than throw.
        return null;
      }
      catch (final InvalidParameterSpecException e)
      {
        return null;
      }
    }
  }

  public static class OaepSha1Cipher extends OaepCipher
  {
    public OaepSha1Cipher(final FipsContext group,
        final List<Device> paramList)
    {
      super(group, paramList);
      // Each OAEP subclass changes only the main digest of the default spec; MGF1 always uses
      // SHA-1 and the label stays the empty default.
      oaepSpec = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1,
          PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha224Cipher extends OaepCipher
  {
    public OaepSha224Cipher(final FipsContext group,
        final List<Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA-224", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha256Cipher extends OaepCipher
  {
    public OaepSha256Cipher(final FipsContext group,
        final List<Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA-256", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha384Cipher extends OaepCipher
  {
    public OaepSha384Cipher(final FipsContext group,
        final List<Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA-384", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha512Cipher extends OaepCipher
  {
    public OaepSha512Cipher(final FipsContext group,
        final List<Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA-512", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha512224Cipher extends OaepCipher
  {
    public OaepSha512224Cipher(final FipsContext group,
        final List<com.peldevo.shaded.com.rsa.cryptoj.core.Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA512-224", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public static class OaepSha512256Cipher extends OaepCipher
  {
    public OaepSha512256Cipher(final FipsContext group,
        final List<com.peldevo.shaded.com.rsa.cryptoj.core.Device> paramList)
    {
      super(group, paramList);
      oaepSpec = new OAEPParameterSpec("SHA512-256", "MGF1",
          MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }
  }

  public RsaCipher(final String transform, final FipsContext context,
      final List<Device> paramList, final CryptoModule module)
  {
    super(transform, context, paramList);
    // Replaces the module the base constructor picked from the device list, even with null;
    // initCipher then fetches one through CipherFactory when the list is non-null.
    this.module = module;
  }

  /**
   * If both module and device list are null, cipher is left unset.
   */
  void initCipher(final String transform)
  {
    if (module != null)
    {
      cipher = module.newAsymmetricCipher(transform);
    }
    else if (providerParams != null)
    {
      final CryptoModule[] tmpModule = new CryptoModule[1];
      // CipherFactory returns the module it chose through the one-element array, so later key
      // conversion and parameter creation use that same module.
      cipher = CipherFactory.newAsymmetricCipher(transform, factory, providerParams,
          tmpModule);
      module = tmpModule[0];
    }
  }

  @Override
  public void engineSetPadding(final String padding)
      throws NoSuchPaddingException
  {
    throw new NoSuchPaddingException(
        "Padding mode " + padding + " is not supported.");
  }

  @Override
  protected void engineSetMode(final String mode)
      throws NoSuchAlgorithmException
  {
    // Only "ECB" is accepted, and the comparison is case-sensitive.
    if (!mode.equals("ECB"))
    {
      throw new NoSuchAlgorithmException("Wrong mode, was " + mode + ", expected ECB.");
    }
  }

  @Override
  public final int engineGetKeySize(final java.security.Key key)
      throws InvalidKeyException
  {
    if (key == null)
    {
      throw new InvalidKeyException(NULL_KEY_MESSAGE);
    }
    // Opaque keys expose no modulus, so their size is reported as 0 instead of failing.
    if (key instanceof OpaqueKey)
    {
      return 0;
    }
    if (!(key instanceof RSAKey))
    {
      throw new InvalidKeyException(NOT_RSA_KEY_MESSAGE);
    }
    if (((RSAKey) key).getModulus() == null)
    {
      throw new InvalidKeyException(NULL_KEY_MESSAGE);
    }
    // The size is the modulus bit length, so a 2048-bit modulus gives 2048; moduli under 256 bits
    // are rejected.
    final int keySize = ((RSAKey) key).getModulus().bitLength();
    if (keySize < 256)
    {
      throw new InvalidKeyException("Invalid key size: " + keySize
          + ", less than " + 256);
    }
    if (keySize > Integer.MAX_VALUE)
    {
      throw new InvalidKeyException("Invalid key size: " + keySize
          + ", greater than " + Integer.MAX_VALUE);
    }

    return keySize;
  }

  @Override
  public AlgorithmParameters engineGetParameters()
  {
    // These paddings carry no parameters to report.
    return null;
  }

  @Override
  protected AlgInputParams toAlgInputParams(
      final AlgorithmParameterSpec algorithmParams)
      throws InvalidAlgorithmParameterException

  {
    // These paddings take no algorithm input, so any spec passed to init is ignored.
    return null;
  }

  @Override
  protected AlgorithmParameterSpec toParameterSpec(
      final AlgorithmParameters algorithmParams)
      throws InvalidAlgorithmParameterException
  {
    return null;
  }

  @Override
  String getAlgorithmName()
  {
    // Used by the base class when converting keys to native form.
    return "RSA";
  }

  @Override
  void prepareCipher()
  {

  }

  @Override
  protected int engineGetBlockSize()
  {
    // Unlike the base version this skips prepareCipher, and it needs the cipher to exist, which
    // for the OAEP and module variants is only after init.
    return cipher.getBlockSize();
  }
}
