/*
 * Guards a random generator by rejecting output that repeats the previous block byte for byte.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

final class RandomOutputCheck
{
  // Fails when two consecutive random outputs are identical.
  static void continuousCheck(byte first[], int firstOffset, byte second[], int secondOffset, int length)
  {
    if(ByteUtils.equalsRange(first, firstOffset, length, second, secondOffset, length))
    {
      throw new SecurityException("Continuous Random Number Generation Check failed");
    } else
    {
      return;
    }
  }
}
