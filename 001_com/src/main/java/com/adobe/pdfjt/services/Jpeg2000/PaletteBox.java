package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Palette box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class PaletteBox extends Jpeg2000Box
{
	private int numberOfEntries;
	private int numberOfPaletteColumns;
	private byte[] bitDepths;
	private InputByteStream[][] values;
	
	PaletteBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /** 
   * Returns the number of entries in each column of the palette table.
   * @return The number of entries.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public int getNumberOfEntries() throws IOException
	{
		lazilyPopulateFields();
		return numberOfEntries;
	}
	
  /** 
   * Returns the number of palette columns created by this box. 
   * @return The number of palette columns.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public int getNumberOfPaletteColumns() throws IOException
	{
		lazilyPopulateFields();
		return numberOfPaletteColumns;
	}
	
  /** 
   * Returns an array containing the bit depth of the values in each column.
	 * @return The array with bit depth information.
   * @throws IOException if there is an error accessing the InputByteStream.
   */
	public byte[] getBitDepths() throws IOException
	{
		lazilyPopulateFields();
		return bitDepths;
	}
	
	/**
	 * The palette map (generated values for display).
	 * @return The array of input stream values.
	 * @throws IOException If there is an error accessing the InputByteStream.
	 */
	public InputByteStream[][] getValues() throws IOException
	{
		lazilyPopulateFields();
		return values;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The layout is a 2-byte entry count, a 1-byte column count, then one bit-depth byte
			// per column, then the entries.
			this.numberOfEntries = Jpeg2000Utils.bytesToInteger(stream, 2);
			this.numberOfPaletteColumns = Jpeg2000Utils.bytesToInteger(stream, 1);
			
			this.bitDepths = new byte[this.numberOfPaletteColumns];
			int[] numberOfbytes = new int[this.numberOfPaletteColumns];
			// Total bytes per palette entry across all columns, kept as a long for the size check
			// below.
			long rowLength = 0;
			for (int i = 0; i < this.numberOfPaletteColumns; i++)
			{
				this.bitDepths[i] = (byte) stream.read();
				numberOfbytes[i] = ((this.bitDepths[i] & 0x7F) + 8) / 8;
				rowLength += numberOfbytes[i];
			}
			
			// The size is checked before allocating, so a declared count larger than the data
			// fails here. The product is taken in long so it cannot overflow: 65535 entries with
			// 3-byte rows need 196605 bytes.
			if ((long) this.numberOfEntries * rowLength > stream.bytesAvailable())
			{
				throw new IOException("Palette box data is shorter than its declared entries");
			}
			
			// Indexed as [entry][column].
			this.values = new InputByteStream[this.numberOfEntries][];
			for (int i = 0; i < this.numberOfEntries; i++)
			{
				this.values[i] = new InputByteStream[this.numberOfPaletteColumns];
				for (int j = 0; j < this.numberOfPaletteColumns; j++)
				{
					this.values[i][j] = stream.slice(stream.getPosition(), numberOfbytes[j]);
					// Moves past the value just sliced so the next slice starts at the following
					// value.
					stream.seek(stream.getPosition() + numberOfbytes[j]);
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
		// Every slice is tried even after one fails; the last failure is rethrown, and the box
		// data stream is always released.
		IOException ex = null;
		
		try
		{
			for (int i = 0; i < this.numberOfEntries; i++)
			{
				for (int j = 0; j < numberOfPaletteColumns; j++)
				{
					try
					{
						if (this.values[i][j] != null) this.values[i][j].close();
					}
					catch (IOException ex2)
					{
						ex = ex2;
					}
				}
			}
			if (ex != null) throw ex;
		}
		finally
		{
			boxInfo.closeDataStream();
		}
	}
}
