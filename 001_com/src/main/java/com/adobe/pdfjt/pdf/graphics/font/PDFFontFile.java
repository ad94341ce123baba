/*
 * Wraps a PDF stream object that holds embedded font program bytes, and reads and writes the
 * Subtype, Length1, Metadata and filter entries of its dictionary. Wrappers come from getInstance,
 * which reuses a cached wrapper for an existing object, or from the newInstance overloads, which
 * create a fresh stream in the document. The font-engine overload streams the font's description
 * into a buffer, then hands the bytes to the InputByteStream overload, which stores them as the
 * stream data. The nested enum links each supported Subtype name to a typed value.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

import java.io.IOException;

public class PDFFontFile extends PDFCosStream
{
	/**
	 * Covers the three Subtype names this class defines as constants; each constant keeps its
	 * ASName for writing back to the dictionary.
	 */
	public enum EmbeddedFontType
	{
		Type1C(k_Type1C),
		CIDFontType0C(k_CIDFontType0C),
		OpenType(k_OpenType);

		private ASName n;

		EmbeddedFontType(ASName n)
		{
			this.n = n;
		}

		/**
		 * Matches by reference equality rather than equals, so only the same ASName instance is
		 * recognised. Any other name, including null, yields null.
		 */
		public static EmbeddedFontType getInstance(ASName n)
		{
			if (n == k_Type1C)
				return EmbeddedFontType.Type1C;

			if (n == k_CIDFontType0C)
				return EmbeddedFontType.CIDFontType0C;

			if (n == k_OpenType)
				return EmbeddedFontType.OpenType;

			return null;
		}

		@Override
		public String toString()
		{
			return n.asString();
		}

		public ASName getName()
		{
			return n;
		}
	}

	private PDFFontFile(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		super(cosObj);
	}

	/**
	 * Returns null when checkNullCosObject rejects the object; otherwise it reuses the wrapper
	 * already cached for that object, so repeated calls share one instance.
	 */
	public static PDFFontFile getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFFontFile obj;
		
		if (PDFCosObject.checkNullCosObject(cosObj) == null)
			return null;
		
		obj = PDFCosObject.getCachedInstance(cosObj, PDFFontFile.class);
		
		if (obj == null)
			obj = new PDFFontFile(cosObj);
		return obj;
	}

	/**
	 * Creates an empty stream with no data, Subtype or Length1 set.
	 */
	public static PDFFontFile newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		CosObject cosObj = PDFCosObject.newCosStream(pdfDoc);
		return new PDFFontFile(cosObj);
	}

	public static PDFFontFile newInstance(PDFDocument pdfDoc, InputByteStream s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFFontFile pdfFontFile;

		// A null stream returns null before any stream object is created in the document.
		if (s == null)
			return null;

		pdfFontFile = newInstance(pdfDoc);

		try
		{
			pdfFontFile.setStreamData(s.toInputStream());
		}
		catch (IOException ex)
		{
			throw new PDFIOException(ex);
		}

		return pdfFontFile;
	}

	/**
	 * Returns null without touching the document when the font forbids embedding for editing.
	 * Subtype and Length1 are not set here; setEmbeddedFontType and setLength1 set them
	 * separately.
	 */
	public static PDFFontFile newInstance(PDFDocument pdfDoc, boolean subset, com.adobe.fontengine.font.Font font) throws PDFFontException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
	{
		try
		{
			if (! font.canEmbedForEditting())
				return null;
			else
			{
				// A growable buffer with no fixed size limit, since the encoded font size is
				// unknown in advance.
				OutputByteStream ohs = pdfDoc.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1);
				font.getPDFFontDescription().stream(ohs.toOutputStream(), subset);

				InputByteStream ihs = null;
				// closeAndConvert finishes the written bytes and turns them into a readable
				// stream, so the local output stream is not reused after this.
				ihs = ohs.closeAndConvert(); ohs = null;

				PDFFontFile pdfFontFile = newInstance(pdfDoc, ihs); ihs = null;
				return pdfFontFile;
			}
		}
		catch (FontEngineException e)
		{
			throw new PDFFontException(e);
		}
		catch (IOException e)
		{
			throw new PDFIOException(e);
		}
	}

	/**
	 * Passing null removes the Subtype key instead of writing an empty value.
	 */
	public void setEmbeddedFontType(EmbeddedFontType type) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
	{
		if (type == null)
			super.removeValue(ASName.k_Subtype);
		else
			super.setSubtype(type.getName());
	}

	/**
	 * Returns null when the Subtype is absent or is not one of the three enum names.
	 */
	public EmbeddedFontType getEmbeddedFontType() throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		ASName name = super.getSubtype();
		return EmbeddedFontType.getInstance(name);
	}

	/**
	 * Writes straight into the underlying stream dictionary rather than through the wrapper's
	 * setters.
	 */
	public void setLength1(long Length1) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosStream cosStream = getCosStream();
		cosStream.put(ASName.k_Length1, Length1);
	}

    /**
     * A null argument removes the Metadata entry.
     */
    public void setMetaData(CosStream metadata)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (null == metadata) {
            getCosStream().remove(ASName.k_Metadata);
        } else {
            setDictionaryValue(ASName.k_Metadata, metadata);
        }
    }
    public InputByteStream getStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the data with its filters already decoded, not the raw encoded bytes.
        return getCosStream().getStreamDecoded();
    }

	/**
	 * Appends to the existing output filter list instead of replacing it, so calling this twice
	 * adds the Flate filter twice.
	 */
	public void setFilter(PDFFilterFlate flateFilter) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		PDFFilterList list = procureOutputFilters();
		list.add(flateFilter);
		setOutputFilters(list);
	}

	public static final ASName k_Type1C		= ASName.create("Type1C");
	public static final ASName k_CIDFontType0C	= ASName.create("CIDFontType0C");
	public static final ASName k_OpenType		= ASName.create("OpenType");
}
