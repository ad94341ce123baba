package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Opacity box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class OpacityBox extends Jpeg2000Box
{
	private int opacityType;
	private int numberOfChannels;
	private InputByteStream chromaKeyValues;
	
	OpacityBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the type of opacity.
   * @return The type of opacity.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public int getOpacityType() throws IOException
	{
		lazilyPopulateFields();
		return opacityType;
	}
  
  /**
   * Returns the number of channels.
   * @return The number of channels.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int getNumberOfChannels() throws IOException
	{
		lazilyPopulateFields();
		return numberOfChannels;
	}
	
  /**
   * Returns the chroma key values.
   * @return The chroma key values.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public InputByteStream getChromaKeyValues() throws IOException
	{
		lazilyPopulateFields();
		return chromaKeyValues == null ? null : chromaKeyValues.slice();
	}

	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The first byte is the opacity type.
			this.opacityType = Jpeg2000Utils.bytesToInteger(stream, 1);
			// Only for type 0x02 is a channel count and chroma key data read; for other types
			// numberOfChannels stays 0 and getChromaKeyValues returns null.
			if (this.opacityType == 0x02)
			{
				this.numberOfChannels = Jpeg2000Utils.bytesToInteger(stream, 1);
				// The chroma key values are everything after the two header bytes.
				this.chromaKeyValues = stream.slice(stream.getPosition(), stream.bytesAvailable());
			}
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
	
	@Override
	protected void close() throws IOException
	{
		try
		{
			// The finally releases the box data stream even if closing the slice throws.
			if (this.chromaKeyValues != null) this.chromaKeyValues.close();
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
}
