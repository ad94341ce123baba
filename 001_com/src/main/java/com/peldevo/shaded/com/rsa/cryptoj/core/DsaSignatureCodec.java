/*
 * Converts DSA-style signatures between a DER "DSASignature" structure and a fixed-width r||s byte
 * string. The width of each half comes from coordinateSize, which reads it from EC or PQG domain
 * parameters. encodeSignature parses DER into r||s through decodeSignature, and signatureSize
 * reports that total width. encodeRawSignature goes the other way: it splits r||s in half and
 * re-encodes it. Decoding failures surface as SignatureException, while encoding failures yield
 * null.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

import java.math.BigInteger;

public class DsaSignatureCodec
{
  /**
   * Parses DER input into the fixed-width r||s form, using the width from coordinateSize. For
   * parameters of neither known type that width is 0, so the result is an empty array.
   */
  public static byte[] encodeSignature(byte[] encoded, int offset, DomainParams params)
  {
    int i = coordinateSize(params);
    return decodeSignature(encoded, offset, i);
  }
  
  // Turns a DER "DSASignature" into r and s, each left-padded to coordinateSize bytes.
  public static byte[] decodeSignature(byte[] encoded, int offset, int coordinateSize)
  {
    try
    {
      // r fills the first coordinateSize bytes and s the second.
      byte[] result = new byte[2 * coordinateSize];
      Asn1Value signature = Asn1Codec.decode("DSASignature", encoded, offset);
      byte[] r = BigIntegerConverter.toByteArray(((AsnInteger)signature.get("r")).toBigInteger());
      byte[] s = BigIntegerConverter.toByteArray(((AsnInteger)signature.get("s")).toBigInteger());
      copyPadded(r, result, 0, coordinateSize);
      copyPadded(s, result, coordinateSize, coordinateSize);
      return result;
    }
    catch (Asn1DecodeException e)
    {
      throw new SignatureException("Couldn't decode signature parts.");
    }
  }
  
  /**
   * Right-aligns source in a length-byte field of dest. A longer source keeps only its last length
   * bytes, so a 33-byte value written into 32 bytes drops its first byte. A shorter source is
   * preceded by the zeros already present in the freshly allocated dest.
   */
  private static void copyPadded(byte[] source, byte[] dest, int destOffset, int length)
  {
    if (source.length > length)
    {
      System.arraycopy(source, source.length - length, dest, destOffset, length);
    }
    else
    {
      System.arraycopy(source, 0, dest, destOffset + (length - source.length), source.length);
    }
  }
  
  public static int signatureSize(DomainParams params)
  {
    int i = coordinateSize(params);
    return 2 * i;
  }
  
  /**
   * Returns bytes per coordinate, rounding bits up: a 521-bit EC field gives (521+7)/8 = 66, and a
   * 160-bit Q gives 20. Any other parameter type gives 0.
   */
  private static int coordinateSize(DomainParams params)
  {
    int i = 0;
    if ((params instanceof ECParams))
    {
      i = (((ECParams)params).getFieldSize() + 7) / 8;
    }
    else if ((params instanceof PQGParams))
    {
      i = (((PQGParams)params).getQ().getBitLength() + 7) / 8;
    }
    return i;
  }
  
  /**
   * Reads length/2 bytes each for r and s starting at offset, treats them as unsigned big-endian
   * values, and DER-encodes the pair; an odd length leaves the last byte unread. An
   * Asn1DecodeException yields null instead of an exception.
   */
  public static byte[] encodeRawSignature(byte[] raw, int offset, int length)
  {
    try
    {
      byte[] rBytes = new byte[length / 2];
      System.arraycopy(raw, offset, rBytes, 0, rBytes.length);
      byte[] sBytes = new byte[length / 2];
      System.arraycopy(raw, offset + sBytes.length, sBytes, 0, sBytes.length);
      BigInteger r = new BigInteger(1, rBytes);
      BigInteger s = new BigInteger(1, sBytes);
      return Asn1Codec.encodeCer(Asn1Codec.encode("DSASignature", new BigInteger[] { r, s }));
    }
    catch (Asn1DecodeException e) {}
    return null;
  }
}
