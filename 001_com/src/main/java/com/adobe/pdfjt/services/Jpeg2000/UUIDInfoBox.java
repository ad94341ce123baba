package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 UUID Info box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class UUIDInfoBox extends Jpeg2000Box
{
	private UUIDListBox uuidList;
	private DataEntryURLBox dataEntryURL;
	
	UUIDInfoBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * A UUID List box.
   * @return A UUID List box.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public UUIDListBox getUUIDListBox() throws IOException
	{
		lazilyPopulateFields();
		return uuidList;
	}
	
  /**
   * A Data Entry URL box.
   * @return A Data Entry URL box.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public DataEntryURLBox getDataEntryURLBox() throws IOException
	{
		lazilyPopulateFields();
		return dataEntryURL;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			Jpeg2000BoxInfo childBoxInfo;
			// Child boxes are read one after another until the data is used up. A repeated type
			// keeps the last one read.
			while (stream.bytesAvailable() > 0)
			{
				childBoxInfo = new Jpeg2000BoxInfo(stream);
		
				final Jpeg2000BoxType type = childBoxInfo.getType();
				// An unknown child type ends parsing, so any later children are not read.
				if (type == null) return;
				switch (type)
				{
					case uuidListBox:
						this.uuidList = new UUIDListBox(childBoxInfo);
						break;
					case dataEntryURLBox:
						this.dataEntryURL = new DataEntryURLBox(childBoxInfo);
						break;
				}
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
		// The nested finally blocks close both children and the box data stream even when an
		// earlier close throws.
		try
		{
			if (this.uuidList != null) this.uuidList.close();
		}
		finally
		{
			try
			{
				if (this.dataEntryURL != null) this.dataEntryURL.close();
			}
			finally
			{
				boxInfo.closeDataStream();
			}
		}
	}
}
