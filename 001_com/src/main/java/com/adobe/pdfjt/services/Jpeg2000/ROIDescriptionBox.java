package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 ROI Description box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class ROIDescriptionBox extends Jpeg2000Box
{
	private int numberOfRegionsOfInterest;
	private int[] regionOfInterestList;
	private int[] regionOfInterestTypeList;
	private int[] regionOfInterestCodingPriorityList;
	private long[] regionOfInterestHorizontalLocationList;
	private long[] regionOfInterestVerticalLocationList;
	private long[] regionOfInterestWidthList;
	private long[] regionOfInterestHeightList;
	
	ROIDescriptionBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * Returns the number of regions of interest.
   * @return The number of regions of interest.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int getNumberOfRegionsOfInterest() throws IOException
	{
		lazilyPopulateFields();
		return numberOfRegionsOfInterest;
	}
	
  /**
   * Returns the number of the relevant QCC marker segments.
   * @return The number of the relevant QCC marker segments.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int[] getRegionOfInterestList() throws IOException
	{
		lazilyPopulateFields();
		// Getters return the kept arrays themselves, so callers' changes affect this box.
		return regionOfInterestList;
	}
	
  /**
   * Returns the type of region of interest mask.
   * @return The type of region of interest mask.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public int[] getRegionOfInterestTypeList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestTypeList;
	}
	
  /**
   * Returns the priority of the coding methods vs. the priority of the ROI methods.
   * @return The region of interest coding priority list.
   */
	public int[] getRegionOfInterestCodingPriorityList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestCodingPriorityList;
	}
	
  /**
   * Returns the horizontal location of the upper left corner of the ROI mask.
   * @return The region of interest horizontal location list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long[] getRegionOfInterestHorizontalLocationList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestHorizontalLocationList;
	}
	
  /**
   * Returns the vertical location of the upper left corner of the ROI mask.
   * @return The region of interest vertical location list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long[] getRegionOfInterestVerticalLocationList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestVerticalLocationList;
	}
	
  /**
   * Returns the width of the mask.
   * @return The region of interest width list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long[] getRegionOfInterestWidthList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestWidthList;
	}
	
  /**
   * Returns the height of the mask.
   * @return The region of interest height list.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public long[] getRegionOfInterestHeightList() throws IOException
	{
		lazilyPopulateFields();
		return regionOfInterestHeightList;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			// The count is a single byte, so there are 0 to 255 regions. A count of 0 gives empty
			// arrays. Without a data stream the count stays 0 and the arrays stay null.
			this.numberOfRegionsOfInterest = Jpeg2000Utils.bytesToInteger(stream, 1);
			// These are parallel arrays: index i in each refers to the same region.
			this.regionOfInterestList = new int[this.numberOfRegionsOfInterest];
			this.regionOfInterestTypeList = new int[this.numberOfRegionsOfInterest];
			this.regionOfInterestCodingPriorityList = new int[this.numberOfRegionsOfInterest];
			this.regionOfInterestHorizontalLocationList = new long[this.numberOfRegionsOfInterest];
			this.regionOfInterestVerticalLocationList = new long[this.numberOfRegionsOfInterest];
			this.regionOfInterestWidthList = new long[this.numberOfRegionsOfInterest];
			this.regionOfInterestHeightList = new long[this.numberOfRegionsOfInterest];
			
			// Each region record is 19 bytes: three 1-byte fields then four 4-byte fields. Two
			// regions need 1 + 38 = 39 bytes of data.
			for (int i = 0; i < this.numberOfRegionsOfInterest; i++)
			{
				this.regionOfInterestList[i] = Jpeg2000Utils.bytesToInteger(stream, 1);
				this.regionOfInterestTypeList[i] = Jpeg2000Utils.bytesToInteger(stream, 1);
				this.regionOfInterestCodingPriorityList[i] = Jpeg2000Utils.bytesToInteger(stream, 1);
				// The 4-byte fields are kept as long so values above Integer.MAX_VALUE stay
				// non-negative.
				this.regionOfInterestHorizontalLocationList[i] = Jpeg2000Utils.bytesToLong(stream, 4);
				this.regionOfInterestVerticalLocationList[i] = Jpeg2000Utils.bytesToLong(stream, 4);
				this.regionOfInterestWidthList[i] = Jpeg2000Utils.bytesToLong(stream, 4);
				this.regionOfInterestHeightList[i] = Jpeg2000Utils.bytesToLong(stream, 4);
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
