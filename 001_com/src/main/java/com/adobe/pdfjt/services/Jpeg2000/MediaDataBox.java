package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Media Data box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class MediaDataBox extends Jpeg2000Box
{
	private InputByteStream data;
	
	MediaDataBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the media.
   * @return The media.
   * @throws IOException If there is an error accessing the InputStream.
   */
	public InputByteStream getData() throws IOException
	{
		lazilyPopulateFields();
		// Each call returns a new slice of the kept data rather than the kept stream itself.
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
			// The finally releases the box data stream even if closing the slice throws.
			if (this.data != null) this.data.close();
		}
		finally
		{
			boxInfo.closeDataStream();
		}	
	}
}
