package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Signature box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class SignatureBox extends Jpeg2000Box
{
	private String signatureValue;
	
	SignatureBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * The signature value.
   * @return The signature value.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public String getSignatureValue() throws IOException
	{
		lazilyPopulateFields();
		return signatureValue;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The 4-byte value is read as unsigned hex without leading zeros: 0x0000ABCD gives
			// "ABCD".
			this.signatureValue = Integer.toHexString(Jpeg2000Utils.bytesToInteger(stream, 4)).toUpperCase();
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
	
	@Override
	protected void close() throws IOException
	{
	  boxInfo.closeDataStream();
	}
}
