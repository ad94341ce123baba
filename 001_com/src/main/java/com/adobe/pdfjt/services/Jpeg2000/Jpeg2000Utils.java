package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * Class including utility methods.
 */
public class Jpeg2000Utils
{
  /**
   * Converts a number of bytes coming from an InputByteStream as an integer.
   * The conversion uses Big Endian byte order. 
   * @param stream The stream with the bytes to convert.
   * @param numberOfBytes The number of bytes to read from the stream.
   * @return The numeric value of the bytes as an int.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public static int bytesToInteger(InputByteStream stream, int numberOfBytes) throws IOException
	{
		int value = 0;
		for (int i = 0; i < numberOfBytes; i++)
		{
			// Masking keeps each byte in 0..255 so it cannot spill into higher bits. The first
			// byte read is the most significant: bytes 0x01 0x02 with numberOfBytes 2 give 0x0102
			// = 258. Zero bytes returns 0 without reading. Use at most 4 bytes, because Java takes
			// int shift counts modulo 32.
			value += (stream.read() & 0xFF) << ((numberOfBytes - 1 - i) * 8);
		}
		
		return value;
	}	
	
  /**
   * Converts a number of bytes coming from an InputByteStream as a long.
   * The conversion uses Big Endian byte order. 
   * @param stream The stream with the bytes to convert.
   * @param numberOfBytes The number of bytes to read from the stream.
   * @return The numeric value of the bytes as a long.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public static long bytesToLong(InputByteStream stream, int numberOfBytes) throws IOException
	{
		long value = 0;
		for (int i = 0; i < numberOfBytes; i++)
		{
			// The cast comes before the shift so shifts of 32 or more keep their bits; this holds
			// up to 8 bytes.
			value += (long) (stream.read() & 0xFF) << ((numberOfBytes - 1 - i) * 8);
		}
		
		return value;
	}	
}
