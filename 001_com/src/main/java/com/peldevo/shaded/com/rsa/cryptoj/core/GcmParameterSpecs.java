package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Utility class for dealing with GCMParameterSpec encoding and decoding. If a
 * JCE implementation does not support GCMParameterSpec then this class will do
 * nothing. Use isGcmSpec to determine if you can use the encode and decode
 * functions.
 */
public final class GcmParameterSpecs
{
  private static final Class<?> GCM_PARAMETER_SPEC_CLASS;
  private static final Method GET_IV_METHOD;
  private static final Method GET_TLEN_METHOD;
  private static final Constructor<?> GCM_CONSTRUCTOR;
  /**
   * Looked up reflectively so this class still loads when the runtime has no GCMParameterSpec. Any
   * lookup failure leaves all four handles null, which disables the helpers.
   */
  static
  {
    Class<?> gcmParameterSpecClass;
    Constructor<?> gcmParameterSpecClassConstructor;
    Method getIvMethod;
    Method getTLenMethod;

    try
    {
      gcmParameterSpecClass = Class.forName("javax.crypto.spec.GCMParameterSpec");
      gcmParameterSpecClassConstructor = gcmParameterSpecClass
          .getConstructor(new Class[]
          { int.class, byte[].class });
      getIvMethod = gcmParameterSpecClass
          .getDeclaredMethod("getIV", new Class[]
          {});
      getTLenMethod = gcmParameterSpecClass
          .getDeclaredMethod("getTLen", new Class[]
          {});
    }
    catch (final Exception ignore)
    {
      gcmParameterSpecClass = null;
      gcmParameterSpecClassConstructor = null;
      getIvMethod = null;
      getTLenMethod = null;
    }

    GCM_PARAMETER_SPEC_CLASS = gcmParameterSpecClass;
    GCM_CONSTRUCTOR = gcmParameterSpecClassConstructor;
    GET_IV_METHOD = getIvMethod;
    GET_TLEN_METHOD = getTLenMethod;
  }

  private GcmParameterSpecs()
  {
    // intentional private method.
  }

  /**
   * Check to see if a parameter spec class is a GCM parameter spec.
   *
   * @param spec
   *          The parameter spec class
   * @return true if the class is a GCM parameter spec class
   */
  public static boolean isGcmSpec(final Class<?> spec)
  {
    if (GCM_PARAMETER_SPEC_CLASS == null)
    {
      return false;
    }
    return GCM_PARAMETER_SPEC_CLASS.isAssignableFrom(spec);
  }

  /**
   * Encodes a GCM parameter spec into a blob.
   *
   * @param spec
   *          The GCM parameter spec
   * @return a byte blob representing the GCM Parameter Spec or null if the
   *         GCMParameterSpec class is not present or the spec cannot be read.
   */
  public static byte[] encodeGcmSpec(final AlgorithmParameterSpec spec)
  {
    if (GCM_PARAMETER_SPEC_CLASS == null)
    {
      return null;
    }
    final int macLen;
    final byte[] iv;
    try
    {
      // Any reflective failure, including a spec of another class, yields null.
      iv = (byte[]) GET_IV_METHOD.invoke(spec, (Object[]) null);
      macLen = ((Integer) GET_TLEN_METHOD.invoke(spec, (Object[]) null)).intValue();
    }
    catch (final Exception ignore)
    {
      return null;
    }

    int ivLength = 0;
    if (iv != null)
    {
      ivLength = iv.length;
    }
    // layout: tag length byte, 8-byte -1 marker, then the IV
    final byte[] out = new byte[9 + ivLength];
    // Only the low 8 bits of the tag length are kept. A 128-bit tag is stored as 0x80 and read
    // back as 128.
    out[0] = (byte) macLen;
    BigIntegerConverter.writeLong(-1L, out, 1);
    if (ivLength != 0)
    {
      System.arraycopy(iv, 0, out, 9, iv.length);
    }
    return out;
  }

  /**
   * Decodes a blob into a GCM parameter spec.
   *
   * @param blob
   *          The byte blob representing the GCM spec.
   * @return either an GCMParameterSpec or null if the GCMParameterSpec class is
   *         not found.
   */
  public static AlgorithmParameterSpec decodeGcmSpec(final byte[] blob)
  {
    if (GCM_PARAMETER_SPEC_CLASS == null)
    {
      return null;
    }
    // Bytes 1 to 8 are skipped unread. A blob shorter than 9 bytes throws
    // NegativeArraySizeException, and a null blob throws NullPointerException.
    final int macLen = blob[0] & 0xFF;
    final byte[] iv = new byte[blob.length - 9];
    System.arraycopy(blob, 9, iv, 0, iv.length);
    try
    {
      // The boxed Integer is unboxed by reflection to the int parameter. A constructor failure
      // gives null.
      return (AlgorithmParameterSpec) GCM_CONSTRUCTOR.newInstance(new Object[]
      { macLen, iv });
    }
    catch (final Exception ignore)
    {
    }
    return null;
  }
}
