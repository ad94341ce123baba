package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * JPEG 2000 Number List box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class NumberListBox extends Jpeg2000Box
{
	private ArrayList<Long> associateNumbers;
  
  /**
   * Returns the list of all the (number-of-collections) Association box numbers stating, 
   * in order, the referenced collections.
   * @return The list of Association box numbers.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public ArrayList<Long> getAssociateNumbersList() throws IOException
	{
		lazilyPopulateFields();
		// Returns the kept list itself; it is null when there is no data stream.
		return associateNumbers;
	}
	
	/**
	 * Lazily populate the fields for the box.
	 * @throws IOException If there is an error accessing the InputByteStream.
	 */
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// A new list is made on every parse, so repeated getter calls do not append
			// duplicates.
			associateNumbers = new ArrayList<Long>();
			// Each entry is 4 big-endian bytes stored as a long so large values stay positive: FF
			// FF FF FF gives 4294967295.
			while (stream.bytesAvailable() > 0)
			{
				associateNumbers.add(Jpeg2000Utils.bytesToLong(stream, 4));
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
		boxInfo.closeDataStream();
	}
}
