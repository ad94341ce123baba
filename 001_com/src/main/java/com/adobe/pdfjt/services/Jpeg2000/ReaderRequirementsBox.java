package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Reader Requirements box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class ReaderRequirementsBox extends Jpeg2000Box
{
	private int maskLength;
	private long fullyUnderstandAspectsMask;
	private long decodeCompletelyMask;
	private int numberOfStandardFlags;
	private int[] standardFlagsList;
	private long[] standardMasksList;
	private int numberOfVendorFeatures;
	private InputByteStream[] vendorFeaturesList;
	private long[] vendorMaskList;
	
	ReaderRequirementsBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the length of each mask in number of bytes.
   * @return The length of each mask in number of bytes.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int getMaskLength() throws IOException
	{
		lazilyPopulateFields();
		return maskLength;
	}
	
  /**
   * Returns the mask requiring full understanding of aspects.
   * @return The mask requiring full understanding of aspects.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long getFullyUnderstandAspectsMask() throws IOException
	{
		lazilyPopulateFields();
		return fullyUnderstandAspectsMask;
	}
	
  /**
   * Returns the mask declaring completely decodable file set.
   * @return The mask declaring completely decodable file set.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long getDecodeCompletelyMask() throws IOException
	{
		lazilyPopulateFields();
		return decodeCompletelyMask;
	}
	
  /**
   * Returns the number of standard feature flags (SFi)
   * under a file's FUAM and DCM masks, where only one mask is used.
   * @return The number of standard feature flags (SFi)
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int getNumberOfStandardFlags() throws IOException
	{
		lazilyPopulateFields();
		return numberOfStandardFlags;
	}
	
  /**
   * Returns the standard flags list.
   * @return The standard flags list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int[] getStandardFlagsList() throws IOException
	{
		lazilyPopulateFields();
		return standardFlagsList;
	}
	
  /**
   * Returns the standard masks list.
   * @return The standard masks list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long[] getStandardMasksList() throws IOException
	{
		lazilyPopulateFields();
		return standardMasksList;
	}
	
  /**
   * Returns the number of vendor features signaled with a UUID.
   * @return The number of vendor features signaled with a UUID.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int getNumberOfVendorFeatures() throws IOException
	{
		lazilyPopulateFields();
		return numberOfVendorFeatures;
	}
	
  /**
   * Returns the vendor features list.
   * @return The vendor features list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public InputByteStream[] getVendorFeaturesList() throws IOException
	{
		lazilyPopulateFields();
		return vendorFeaturesList;
	}
	
  /**
   * Returns the vendor masks list.
   * @return The vendor masks list.
   * @throws IOException If there is an error accessing the InputStream.
   */
	public long[] getVendorMaksList() throws IOException
	{
		lazilyPopulateFields();
		return vendorMaskList;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// This single byte sets the byte width of every mask read below: FUAM, DCM, each
			// standard mask and each vendor mask.
			this.maskLength = Jpeg2000Utils.bytesToInteger(stream, 1);
			// Masks are held in a long, so only mask lengths up to 8 bytes keep every bit. With
			// mask length 2, bytes 0x80 0x01 give 32769.
			this.fullyUnderstandAspectsMask = Jpeg2000Utils.bytesToLong(stream, this.maskLength);
			this.decodeCompletelyMask = Jpeg2000Utils.bytesToLong(stream, this.maskLength);
			// The flag count and each flag are 2 bytes, so each standard entry takes 2 +
			// maskLength bytes.
			this.numberOfStandardFlags = Jpeg2000Utils.bytesToInteger(stream, 2);
			this.standardFlagsList = new int[this.numberOfStandardFlags];
			this.standardMasksList = new long[this.numberOfStandardFlags];
			for (int i = 0; i < this.numberOfStandardFlags; i++)
			{
				this.standardFlagsList[i] = Jpeg2000Utils.bytesToInteger(stream, 2);
				this.standardMasksList[i] = Jpeg2000Utils.bytesToLong(stream, this.maskLength);
			}
			this.numberOfVendorFeatures = Jpeg2000Utils.bytesToInteger(stream, 2);
			this.vendorFeaturesList = new InputByteStream[this.numberOfVendorFeatures];
			this.vendorMaskList = new long[this.numberOfVendorFeatures];	
	
			// Each vendor feature is a 16-byte UUID followed by a mask. With mask length 1, one
			// standard flag and one vendor feature, the data is 1+1+1+2+2+1+2+16+1 = 27 bytes.
			for (int i = 0; i < this.numberOfVendorFeatures; i++)
			{
				this.vendorFeaturesList[i] = stream.slice(stream.getPosition(), (long)16);
				// Moves past the UUID just sliced so the vendor mask is read from the right
				// offset.
				stream.seek(stream.getPosition() + (long)16);
				this.vendorMaskList[i] = Jpeg2000Utils.bytesToLong(stream, this.maskLength);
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
		// Every UUID slice is tried even after one fails; the last failure is rethrown, and the
		// box data stream is always released.
		IOException ex = null;
		
		try
		{
			for (int i = 0; i < this.numberOfVendorFeatures; i++)
			{
				try
				{
					if (this.vendorFeaturesList[i] != null) this.vendorFeaturesList[i].close();
				}
				catch (IOException ex2)
				{
					ex = ex2;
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
