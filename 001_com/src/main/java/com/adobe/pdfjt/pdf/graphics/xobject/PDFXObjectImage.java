/*
 * Wraps an image XObject stream so callers can read and write its dictionary entries and stream
 * data through typed accessors. These entries include size, color space, bits per component,
 * Decode, masks, alternates, OPI, measure and point data. Wrappers come from getInstance, which
 * reuses a cached wrapper for the same CosObject, or from newInstance, which creates a new stream
 * in the document and writes Type and Subtype. Several getters for optional keys test
 * dictionaryContains first and return a default (false, 0, 1 or null) when the key is absent.
 * getBitsPerComponent defers to ImageBitsPerComponentHelper for missing values and throws when no
 * default applies.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMeasure;
import com.adobe.pdfjt.pdf.interactive.geospatial.PDFPointData;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOPIVersion;
import com.adobe.pdfjt.pdf.transparency.PDFXObjectImageSoftMask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFXObjectImage extends PDFXObject
{
	/**
	 * Protected so that construction goes through getInstance or newInstance, which decide whether
	 * a new wrapper is needed.
	 */
	protected PDFXObjectImage(final CosObject cosObject)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		super(cosObject);
	}

	/**
	 * Creates an instance of PDFXObjectImage
	 *
	 * @param cosObject The cosObject representing the XObject Image
	 * @return An instance of PDFXObjectImage
	 */
	public static PDFXObjectImage getInstance(final CosObject cosObject)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// When checkNullCosObject yields null, no wrapper is built and null is returned. Callers
		// such as getSMask pass a dictionary lookup straight in, so a null lookup becomes a null
		// result rather than an exception.
		if(checkNullCosObject(cosObject) == null)
		{
			return null;
		}

		// A wrapper already cached for this CosObject is reused, so repeated lookups of the same
		// stream share one instance; only on a miss is a new wrapper constructed.
		PDFXObjectImage result = getCachedInstance(cosObject, PDFXObjectImage.class);

		if(result == null)
		{
			result = new PDFXObjectImage(cosObject);
		}

		return result;
	}

	/**
	 * Creates a new instance of PDFXObjectImage specifying only the PDF document.
	 * 
	 * @param doc the document this XObject belongs to
	 * 
	 * @return A new instance of PDFXObjectImage
	 * 
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidDocumentException
	 */
	public static PDFXObjectImage newInstance(final PDFDocument doc)
		throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		// The new stream belongs to doc; Type /XObject and Subtype /Image are written before the
		// image is handed back, so even a bare instance is recognisable as an image XObject.
		final CosStream cosStream = newCosStream(doc);		
		
		final PDFXObjectImage image = new PDFXObjectImage(cosStream);
		image.setDictionaryNameValue(ASName.k_Type, ASName.k_XObject);
		image.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Image);
		
		image.setType();		
		
		return image;
	}

	/**
	 * Creates a new instance of PDFXObjectImage specifying the PDF document, the
	 * width of the image, the height of the image, the color space of the image.
	 * 
	 * @param doc the document this XObject belongs to
	 * @param width the width of the image
	 * @param height the height of the image
	 * @param colorSpace the color space of the image
	 * 
	 * @return A new instance of PDFXObjectImage
	 * 
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidDocumentException
	 * @throws PDFInvalidParameterException
	 */
	public static PDFXObjectImage newInstance(final PDFDocument doc, final int width, final int height,
		final PDFColorSpace colorSpace)
		throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
	{	
		// Builds on the bare instance, then writes Width and Height. ColorSpace is written only
		// for a non-null argument, so passing null leaves the key out entirely, as an image mask
		// needs.
		final PDFXObjectImage image = newInstance(doc);		
		image.setWidth(width);
		image.setHeight(height);
		
		if (colorSpace != null)
		{
			image.setColorSpace(colorSpace);
		}
		
		image.setType();
		image.setSubtype(k_Image);
		
		return image;
	}

	/**
	 * Returns the raw Subtype name with no check, unlike the bits-per-component getter.
	 */
	public ASName getSubType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return getDictionaryNameValue(ASName.k_Subtype);
	}

	public void setWidth(final int width)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryIntValue(ASName.k_Width, width);
	}

	public int getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return getDictionaryIntValue(ASName.k_Width);
	}

	public void setHeight(final int height)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryIntValue(ASName.k_Height, height);
	}

	public int getHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return getDictionaryIntValue(ASName.k_Height);
	}

	public void setColorSpace(final PDFColorSpace colorSpace)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(ASName.k_ColorSpace, colorSpace);
	}

	public PDFColorSpace getColorSpace()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The ColorSpace entry may be a name or an array, so the raw CosObject is handed to the
		// factory, which builds the matching PDFColorSpace.
		final CosObject cosCs = getDictionaryCosObjectValue(ASName.k_ColorSpace);

		return PDFColorSpaceFactory.getInstance(cosCs);
	}

	public void setBitsPerComponent(final int bitsPerComponent)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryIntValue(ASName.k_BitsPerComponent, bitsPerComponent);
	}

	public int getBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// A mask with no key resolves to 1, a lone JPXDecode filter to 8, and anything else
		// missing reaches the throw below. intValue truncates, so a stored 8.0 gives 8.
		final Number bpc = ImageBitsPerComponentHelper.resolveBitsPerComponent(this);
		if (bpc == null)
		{
			throw new PDFInvalidDocumentException("Image XObject does not contain BitsPerComponent");
		}

		return bpc.intValue();
	}

	public void setIntent(final ASName intent)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryNameValue(ASName.k_Intent, intent);
	}

	public ASName getIntent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return getDictionaryNameValue(ASName.k_Intent);
	}

	public void setDecode(final double[] decode)
		throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, 
			PDFSecurityException
	{
		// A null argument passes a null list on rather than an empty one.
		List decodeList = null;

		if (decode != null)
		{
			decodeList = new ArrayList(decode.length);

			for (int i = 0; i < decode.length; ++i)
			{
				// Each value is boxed at its own index, so {1.0, 0.0} becomes the two-element
				// array [1.0 0.0], which under the PDF rules inverts a 1-bit image's samples.
				decodeList.add(i, new Double(decode[i]));
			}
		}
		setDictionaryArrayValue(ASName.k_Decode, decodeList);
	}

	public double[] getDecode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Absence is checked first, so a missing Decode returns null instead of calling
		// getArrayDouble on a missing array.
		if (!dictionaryContains(ASName.k_Decode))
		{
			return null;
		}

		return getDictionaryArrayValue(ASName.k_Decode).getArrayDouble();
	}

	public boolean hasDecodeArray() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return dictionaryContains(ASName.k_Decode);
	}

	public void setIsInterpolate()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Takes no argument and always writes true; nothing in this class writes false.
		setDictionaryBooleanValue(ASName.k_Interpolate, Boolean.valueOf(true));
	}

	public boolean getIsInterpolate()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A missing Interpolate key reads as false.
		boolean ret = false;
		if (dictionaryContains(ASName.k_Interpolate))
		{
			ret = getDictionaryBooleanValue(ASName.k_Interpolate);
		}

		return ret;
	}

	public void setIsImageMask()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryBooleanValue(ASName.k_ImageMask, Boolean.valueOf(true));
	}

	public boolean getIsImageMask()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A missing ImageMask key reads as false; resolveBitsPerComponent relies on a true result
		// here to default BitsPerComponent to 1.
		boolean ret = false;
		if (dictionaryContains(ASName.k_ImageMask))
		{
			ret = getDictionaryBooleanValue(ASName.k_ImageMask);
		}

		return ret;
	}

	public void setMask(final PDFXObjectImageMask mask)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(ASName.k_Mask, mask);
	}

	public PDFXObjectImageMask getMask()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The Mask entry may be a stream (an explicit mask image) or an array (a color key mask).
		// PDFXObjectImageMask wraps either, and its getImageMask and getColorMask tell them apart.
		return PDFXObjectImageMask.getInstance(getDictionaryCosObjectValue(ASName.k_Mask));
	}

	public boolean hasMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return dictionaryContains(ASName.k_Mask);
	}

	public PDFXObjectImage getSMask()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Reads the same SMask key as getSoftMask, but wraps it as an image instead of a
		// PDFXObjectImageSoftMask.
		return getInstance(getDictionaryCosObjectValue(ASName.k_SMask));
	}

	public void setSMask(final PDFXObjectImage smask)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(ASName.k_SMask, smask);
	}

	public PDFXObjectImage getMaskImage()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final PDFXObjectImageMask mask = getMask();
		// Yields null both when there is no Mask and when Mask is a color key array, because
		// getImageMask returns null for a non-stream.
		return mask != null ? mask.getImageMask() : null;
	}

	public void setMaskImage(final PDFXObjectImage image)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// image must be non-null, since getCosObject is called on it directly; the image's own
		// stream becomes the Mask value.
		setMask(PDFXObjectImageMask.getInstance(image.getCosObject()));
	}

	public void setAlternatesList(final PDFXObjectAltImageList list)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryArrayValue(ASName.k_Alternates, list);
	}

	public PDFXObjectAltImageList getAlternatesList()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFXObjectAltImageList altImageList = null;
		final CosArray arr = getDictionaryArrayValue(ASName.k_Alternates);

		// Only a non-null Alternates array is wrapped; otherwise the method returns null.
		if (arr != null)
		{
			altImageList = PDFXObjectAltImageList.getInstance(arr);
		}

		return altImageList;
	}

	public void setMaskInData(final int maskInData)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// SMaskInData is built from a string on each call, and the getter below uses the same
		// name.
		final ASName key = ASName.create("SMaskInData");
		setDictionaryIntValue(key, maskInData);
	}

	public int getMaskInData()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A missing SMaskInData key reads as 0.
		int ret = 0;

		final ASName key = ASName.create("SMaskInData");
		if (dictionaryContains(key))
		{
			ret = getDictionaryIntValue(key);
		}

		return ret;
	}

	public void setID(final String idValue)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The Java String is stored as an ASString; getID converts it back and returns null when
		// ID is absent.
		setDictionaryASStringValue(ASName.k_ID, new ASString(idValue));
	}

	public String getID()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final ASString strID = getDictionaryStringValue(ASName.k_ID);

		return strID != null ? strID.asString() : null;
	}

	public PDFOPIVersion getOPIVersion()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The OPI entry is passed as a raw CosObject to PDFOPIVersion for wrapping.
		return PDFOPIVersion.getInstance(getDictionaryCosObjectValue(ASName.k_OPI));
	}

	public void setOPIVersion(final PDFOPIVersion opiVersion)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(ASName.k_OPI, opiVersion);
	}

	/**
	 * Returns the decoded image stream data without copying it.
	 * 
	 * @return the image decoded stream
	 */
	public InputStream getImageStreamData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return getCosStream().getStreamDecodedNoCopying();
	}

	public boolean hasImageStreamData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Decodes the stream only to test the result for null, so this check can cost as much as
		// reading the data.
		return getCosStream().getStreamDecoded() != null;
	}

	public boolean getImageStreamData(final OutputStream outStream) throws PDFCosParseException,
		PDFIOException, PDFSecurityException
	{
		// Unlike the no-argument overload, this copies the data into outStream and returns
		// copyStream's boolean result.
		return getCosStream().copyStream(outStream, false);
	}

	public void setImageStreamData(final InputByteStream stream)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Replaces the stream's content with the given bytes through newDataDecoded.
		getCosStream().newDataDecoded(stream);
	}

	public int getPredictor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final ASName key = ASName.create("DecodeParms");
		// The result is 1 when DecodeParms is absent, when it does not yield a dictionary, or when
		// getInt returns -1. For example, << /Predictor 12 >> gives 12, while an empty DecodeParms
		// dictionary falls through to 1 if getInt reports -1.
		if(!dictionaryContains(key))
		{
			return 1;
		}
		final CosDictionary dpDict = getDictionaryDictionaryValue(key);

		if(dpDict!=null)
		{
			int predictor = -1;
			predictor = dpDict.getInt(ASName.create("Predictor"));

			if(predictor!=-1)
			{
				return predictor;
			}
		}

		return 1;
	}

	public boolean getBlackIs1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final ASName key = ASName.create("DecodeParms");
		// Returns false unless DecodeParms is a dictionary that holds BlackIs1; containsKey is
		// checked before getBoolean is read.
		if(!dictionaryContains(key))
		{
			return false;
		}
		final CosDictionary dpDict = getDictionaryDictionaryValue(key);
		boolean blackIs1 = false;

		if(dpDict!=null&&dpDict.containsKey(ASName.create("BlackIs1")))
		{
			blackIs1 = dpDict.getBoolean(ASName.create("BlackIs1"));
		}

		return blackIs1;
	}

	public PDFXObjectImageSoftMask getSoftMask() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return PDFXObjectImageSoftMask.getInstance(getDictionaryCosObjectValue(ASName.k_SMask));
	}

	public void setSMask(final PDFXObjectImageSoftMask sMask) throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		setDictionaryValue(ASName.k_SMask, sMask);
	}

	/**
	 * Returns the existing soft mask, or a new soft mask instance if the image has none.
	 * 
	 * @return the soft mask
	 * 
	 * @throws PDFInvalidParameterException
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public PDFXObjectImageSoftMask procureSoftMask()
		throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// A new soft mask is only created in the document, not stored under SMask, so the caller
		// must pass it to setSMask to attach it.
		if (hasSoftMask() == false)
		{
			return PDFXObjectImageSoftMask.newInstance(getPDFDocument());
		}

		return getSoftMask();
	}

	public boolean hasSoftMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return dictionaryContains(ASName.k_SMask);
	}

	public PDFMeasure getMeasure()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Wraps the Measure entry; setMeasure and hasMeasure below use the same key.
		return PDFMeasure.getInstance(getDictionaryCosObjectValue(ASName.k_Measure));
	}

	public void setMeasure(final PDFMeasure measure)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
			PDFInvalidParameterException
	{
		setDictionaryValue(ASName.k_Measure, measure);
	}

	public boolean hasMeasure() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return dictionaryContains(ASName.k_Measure);
	}

	public PDFPointData getPointData()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Wraps the PtData entry as PDFPointData; setPointData writes the same key.
		return PDFPointData.getInstance(getDictionaryCosObjectValue(ASName.k_PtData));
	}

	public void setPointData(final PDFPointData ptData)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
			PDFInvalidParameterException
	{
		setDictionaryValue(ASName.k_PtData, ptData);
	}

	/**
	 * Image name passed to setSubtype by the sized newInstance.
	 */
	protected static final ASName k_Image = ASName.create("Image");
}
