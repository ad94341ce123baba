package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 UUID box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class UUIDBox extends Jpeg2000Box
{
	private InputByteStream uuidStream;
	private InputByteStream dataStream;
	
	UUIDBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /** 
   * Returns the UUID used to uniquely identify this box.
   * @return A stream representing the UUID.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public InputByteStream getID() throws IOException
	{
		lazilyPopulateFields();
		// Each call returns a new slice, not the kept stream.
		return uuidStream == null ? null : uuidStream.slice();
	}
	
  /** 
   * Returns the data stored in this box.
   * @return A stream representing the data stored in this box.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public InputByteStream getData() throws IOException
	{
		lazilyPopulateFields();
		return dataStream == null ? null : dataStream.slice();
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The first 16 bytes are the UUID.
			this.uuidStream = stream.slice(stream.getPosition(), 16);
			// The data is whatever follows the 16-byte UUID.
			this.dataStream = stream.slice(16, stream.bytesAvailable() - 16);
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
	
	@Override
	protected void close() throws IOException
	{
		// The nested finally blocks close both slices and the box data stream even when an earlier
		// close throws.
		try
		{
			if (this.uuidStream != null) this.uuidStream.close();
		}
		finally
		{
			try
			{
				if (this.dataStream != null) this.dataStream.close();
			}
			finally
			{
				boxInfo.closeDataStream();
			}
		}
	}
}
