package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Resolution box.
 * This informative class provides access to the generic information 
 * contained in this container box by using Jpeg2000Box methods.
 */
public class ResolutionBox extends Jpeg2000Box
{
	private CaptureResolutionBox captureResolution;
	private DefaultDisplayResolutionBox defaultDisplayResolution;
	
	ResolutionBox(Jpeg2000BoxInfo boxInfo)
	{
		this.boxInfo = boxInfo;
	}
	
  /**
   * A JPEG 2000 Capture Resolution box.
   * @return A JPEG 2000 Capture Resolution box.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public CaptureResolutionBox getCaptureResolutionBox() throws IOException
	{
		lazilyPopulateFields();
		return captureResolution;
	}
	
  /**
   * A JPEG 2000 Default Display Resolution box.
   * @return A JPEG 2000 Default Display Resolution box.
   * @throws IOException If there is an error accessing the InputByteStream.
   */
	public DefaultDisplayResolutionBox getDefaultDisplayResolutionBox() throws IOException
	{
		lazilyPopulateFields();
		return defaultDisplayResolution;
	}
	
	@Override
	protected void lazilyPopulateFields() throws IOException
	{
		InputByteStream stream = boxInfo.getDataStream();
		if (stream == null) return;
		
		try
		{
			Jpeg2000BoxInfo childBoxInfo;
			// Child boxes are read one after another until the data is used up. Each
			// Jpeg2000BoxInfo must move the stream past its child, or this loop would not end.
			while (stream.bytesAvailable() > 0)
			{
				childBoxInfo = new Jpeg2000BoxInfo(stream);
		
				final Jpeg2000BoxType type = childBoxInfo.getType();
				// Unknown child types are skipped and reading continues. Known types other than
				// the two below are ignored, and a repeated type keeps the last one read.
				if (type == null) continue;
				switch (type)
				{
					case captureResolutionBox:
						this.captureResolution = new CaptureResolutionBox(childBoxInfo);
						break;
					case defaultDisplayResolutionBox:
						this.defaultDisplayResolution = new DefaultDisplayResolutionBox(childBoxInfo);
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
			if (this.captureResolution != null) this.captureResolution.close();
		}
		finally
		{
			try
			{
				if (this.defaultDisplayResolution != null) this.defaultDisplayResolution.close();
			}
			finally
			{
				boxInfo.closeDataStream();
			}
		}
	}
}
