package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Binary MPEG-7 box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class MPEG7BinaryBox extends Jpeg2000Box
{
	private InputByteStream data;
	
	MPEG7BinaryBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the binary MPEG information. The caller is responsible for closing this stream.
   * @return The binary MPEG information.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public InputByteStream getData() throws IOException
	{
		lazilyPopulateFields();
		// Each call returns a new slice of the kept data, which the caller must close as stated
		// above.
		return data == null ? null : data.slice();
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The slice is kept after closeDataStream below and is only closed in close().
			this.data = stream.slice();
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
			// The slice is closed first; the finally still releases the box data stream if that
			// throws.
			if (this.data != null) this.data.close();
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
}
