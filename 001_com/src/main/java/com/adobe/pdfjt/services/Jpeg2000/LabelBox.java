package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Label box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class LabelBox extends Jpeg2000Box
{
	private String labelString;
	
	LabelBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the Label String.
   * @return The Label String.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public String getLabelString() throws IOException
	{
		lazilyPopulateFields();
		
		return labelString;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		// Without a data stream nothing is parsed and labelString stays null.
		if (stream == null) return;
		
		try
		{
			long available = stream.bytesAvailable();
			// The whole remaining data becomes the label, so its length must fit a Java array.
			if (available < 0 || available > Integer.MAX_VALUE)
			{
				throw new IOException("Invalid label box length: " + available);
			}
			byte[] chs = new byte[(int) available];
			stream.read(chs);
			// Decoded with the platform default charset.
			this.labelString = new String(chs);
		}
		finally
		{
			// Releases the box data stream even when reading throws.
			boxInfo.closeDataStream();
		}
	}
	
	@Override
	protected void close() throws IOException
	{
		boxInfo.closeDataStream();
	}
}
