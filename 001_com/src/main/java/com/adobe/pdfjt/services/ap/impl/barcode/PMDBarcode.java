/*
 * Turns a barcode form field's first value into a form XObject appearance. Paper metadata becomes
 * encoder parameters, and the value becomes one char per byte, optionally deflated first. The
 * symbology's encoder renders a bitmap, and the bitmap is placed in a form sized from its pixel
 * count and resolution, with an optional caption band under it. When encoding fails, the form
 * instead holds a filled rectangle the size of the widget. All members are static and share only
 * the two resource names declared at the end.
 */
package com.adobe.pdfjt.services.ap.impl.barcode;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFPaperMetaData;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldBarcode;
import com.adobe.pdfjt.services.imageconversion.ImageManager;
import com.adobe.xfa.pmp.common.BarcodeEncoder;
import com.adobe.xfa.pmp.common.BarcodeEncoderException;
import com.adobe.xfa.pmp.common.BarcodeEncoderFactory;
import com.adobe.xfa.pmp.common.BarcodeGenerationParams;
import com.adobe.xfa.pmp.common.BarcodeType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.Deflater;

public class PMDBarcode
{
	/**
	 * Builds the form from an already converted image. A null image means encoding failed and
	 * yields the placeholder form. A non-blank caption is drawn with a font registered both in
	 * this form's resources and in the interactive form's resources.
	 */
	private static PDFXObjectForm createBarcodeForm(PDFXObjectImage image, PDFAnnotationWidget widget, String cap,
													double resolution) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
													PDFInvalidParameterException, PDFFontException, PDFConfigurationException,
													PDFParseException
	{
		PDFXObjectForm result = PDFXObjectForm.newInstance(widget.getPDFDocument());
		result.setResources(PDFResources.newInstance(widget.getPDFDocument()));
		ContentWriter out = ContentWriter.newInstance(widget.getPDFDocument());

		// In the placeholder path the bounding box matches the widget's width and height, so the
		// filled box covers the whole field.
		if(image == null)
		{
			drawWidgetBackground(widget, out);
			result.setBBox(PDFRectangle.newInstance(widget.getPDFDocument(), 0.0, 0.0,
													widget.getRect().width(), widget.getRect().height()));
			result.setContents(out.close().getContents());
			return result;
		}

		double captionHeight = 0.0;

		// A non-blank caption reserves a 6-point band at the bottom; a caption made only of spaces
		// counts as none.
		if (cap != null && cap.trim().length() != 0)
			captionHeight = 6.0;

		// Pixels become PDF points at 72 per inch. For example, a 300 by 150 pixel image at
		// resolution 300 yields a 72 by 36 point form.
		double width = 72 * (double)image.getWidth() / resolution;
		double height = 72 * (double)image.getHeight() / resolution;

		// The save and restore pair keeps the image scaling from applying to the caption text
		// drawn afterwards.
		out.write(InstructionFactory.newGSave());
		result.setBBox(PDFRectangle.newInstance(widget.getPDFDocument(), 0.0, 0.0,
												width, height));
		// An image is painted into the unit square, so this matrix stretches it to the full width
		// and to the height above the caption band, shifted up by that band. In the 72 by 36
		// example with a caption, the bars fill 72 by 30 starting at y = 6.
		out.write(InstructionFactory.newConcatMatrix(width, 0.0, 0.0, height - captionHeight, 0.0, 0.0 + captionHeight));
		out.write(InstructionFactory.newInvokeNamedXObject(barcodeImageName));
		// The image is registered under the same name the content stream invokes.
		result.getResources().procureXObjectMap().put(barcodeImageName, image);
		out.write(InstructionFactory.newGRestore());

		if (cap != null && cap.trim().length() > 0)
		{
			out.write(InstructionFactory.newBeginText());
			out.write(InstructionFactory.newTextPosition(0.0, 0.0));

			PDFFontSimple font = null;
			// A font named Helv in the interactive form's resources is reused when present, viewed
			// as a Type 1 simple font.
			PDFResources resources = widget.getPDFDocument().getInteractiveForm().getResources();

			if (resources != null)
			{
				PDFFont segoeFont = resources.getFont(helvFontName);

				if (segoeFont != null)
					font = PDFFontSimple.getInstance(segoeFont.getCosObject(), ASName.k_Type1);
			}

			// Otherwise Helvetica is created and added to the interactive form's resources,
			// creating that dictionary first if the form has none.
			if (font == null)
			{
				font = PDFFontSimple.newInstance(widget.getPDFDocument(), ASName.k_Helvetica, ASName.k_Type1);

				if (resources == null)
				{
					resources = PDFResources.newInstance(widget.getPDFDocument());
					widget.getPDFDocument().getInteractiveForm().setResources(resources);
				}

				resources.procureFontMap().put(helvFontName, font);
			}

			// The font must also be in this XObject's own resources, because the text operators in
			// this stream refer to it by name.
			result.getResources().procureFontMap().put(helvFontName, font);
			// The caption is fitted into a box as wide as the barcode and as tall as the caption
			// band, with a vertical offset of 1.
			BarcodeUtils.writeFittedText(out, cap, font, new ASRectangle(0.0, 1.0, width,
																		 captionHeight));
			out.write(InstructionFactory.newEndText());
		}

		result.setContents(out.close().getContents());

		return result;
	}

	/**
	 * Returns null without building anything when the field has no values; otherwise only the
	 * first value is encoded. An unknown symbology throws, but an encoder failure still yields the
	 * placeholder form.
	 */
	public static PDFXObjectForm updateImage(PDFPaperMetaData metadata, PDFAnnotationWidget widget, PDFFieldBarcode field) throws
								PDFInvalidDocumentException, PDFIOException, PDFSecurityException, BarcodeEncoderException, PDFInvalidParameterException,
								PDFFontException, PDFConfigurationException, PDFParseException
	{
		BarcodeGenerationParams params = buildEncoderParams(metadata);

		List valueList = field.getValueList();

		char barcodeValue[];

		if((valueList == null) || (valueList.size() == 0))
			return null;

		String data = (String)valueList.get(0);

		// With compressed data preparation, the UTF-8 bytes are deflated with the default Deflater
		// settings, and the result is preceded by two fixed marker chars.
		if (field.getDataPrep() == PDFFieldBarcode.DataPrep.DATA_COMPRESSED_FIRST)
		{
			byte rawBytes[] = null;

			try {
				rawBytes = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new PDFIOException(e);
			}

			Deflater deflater = new Deflater();
			deflater.setInput(rawBytes);
			deflater.finish();

			ByteArrayOutputStream compressed = null;

			try {
				compressed = new ByteArrayOutputStream(rawBytes.length);
				byte buffer[] = new byte[1024];

				// Output is drained in 1024-byte chunks until the deflater reports that everything
				// after finish() has been written.
				while ( !deflater.finished() )
				{
					int outCnt = deflater.deflate(buffer);
					compressed.write(buffer, 0, outCnt);
				}
			} finally
			{
				try
				{
					compressed.close();
				} catch (IOException e)
				{
					throw new PDFIOException(e);
				}
			}

			byte compressedBytes[] = compressed.toByteArray();
			barcodeValue = new char[compressedBytes.length + 2];
			barcodeValue[0] = (char)0x81;
			barcodeValue[1] = (char)0x01;

			// Each byte is masked so values stay between 0 and 255. For example, byte -1 becomes
			// char 255, whereas a plain cast would give 65535.
			for (int index = 0; index < compressedBytes.length; index++)
			{
				barcodeValue[index + 2] =  (char)(compressedBytes[index] & 0xFF);	//cannot represent signed byte as unsigned char
			}
		}
		else
		{
			// Uncompressed data is passed as its UTF-8 bytes, one char per byte, so é becomes the
			// two chars 195 and 169.
			byte rawBytes[] = null;
			try {
				rawBytes = data.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				throw new PDFIOException(e);
			}
			barcodeValue = new char[rawBytes.length];
			for(int  index = 0; index < rawBytes.length; index++)
			{
				barcodeValue[index] = (char)(rawBytes[index] & 0xFF); //cannot represent signed byte as unsigned char
			}
		}
		BarcodeEncoder encoder;

		// The metadata's symbology string selects the encoder; an unrecognized name fails here
		// before any encoding.
		BarcodeType type = BarcodeType.getInstance(params.getSymbology());
		if(type == null)
			throw new PDFInvalidParameterException("Invalid barcode Type " + params.getSymbology());
		encoder = BarcodeEncoderFactory.getEncoder(type);

		BufferedImage bufferedImage = null;

		try
		{
			bufferedImage = encoder.encode(barcodeValue, params);
		} catch (BarcodeEncoderException e)
		{
			// a failed encoding leaves the image null, so a placeholder background is drawn instead
		}

		PDFXObjectImage image = null;

		if (bufferedImage != null)
		{
			// The bitmap becomes a PDF image in the widget's own document, so it can be placed in
			// that document's form.
			image = ImageManager.getPDFImage(bufferedImage, widget.getPDFDocument());
		}

		return createBarcodeForm(image, widget, params.getCaption(), params.getResolution());
	}

	private static void drawWidgetBackground(PDFAnnotationWidget widget, ContentWriter out) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{

		drawFilledRect(out, toZeroOriginRect(widget.getRect().getRectangle()));
	}

	/**
	 * Moves the rectangle to the origin and keeps its size, since form content is relative to the
	 * form's bounding box. For example, left 100, bottom 200, right 250, top 260 becomes a 150 by
	 * 60 rectangle at the origin.
	 */
	private static ASRectangle toZeroOriginRect(ASRectangle rect)
	{
		return new ASRectangle(0.0, 0.0, rect.right() - rect.left(),
				rect.top() - rect.bottom());
	}
	private static void drawFilledRect(ContentWriter out, ASRectangle rect) throws PDFIOException, PDFInvalidParameterException
	{
		out.write(InstructionFactory.newGSave());
		out.write(InstructionFactory.newRectangle(rect.left(), rect.bottom(),
			 rect.width(), rect.height()));
		// A single fill component of 0.75 is written; the surrounding save and restore keep this
		// color out of any later content.
		out.write(InstructionFactory.newColorFill(new double[]{0.75}));
		out.write(InstructionFactory.newFillPath());
		out.write(InstructionFactory.newGRestore());
	}

	/**
	 * Each metadata entry is copied only when present, so absent entries keep the parameter
	 * object's defaults. Resolution and version are truncated to int, and the symbology is read
	 * unconditionally.
	 */
	private static BarcodeGenerationParams buildEncoderParams(PDFPaperMetaData metadata) throws PDFInvalidDocumentException, PDFIOException
								, PDFSecurityException
	{
		BarcodeGenerationParams params = new BarcodeGenerationParams();

		if (metadata.hasECC())
			params.setEccLevel(metadata.getECC());

		if (metadata.hasXSymWidth())
			params.setXSymbolWidth(metadata.getXSymWidth());

		if (metadata.hasXSymHeight())
			params.setXSymbolHeight(metadata.getXSymHeight());

		if (metadata.hasWidth())
			params.setWidth(metadata.getWidth());

		if (metadata.hasHeight())
			params.setHeight(metadata.getHeight());

		if (metadata.hasResolution())
			params.setResolution((int)metadata.getResolution());

		if (metadata.hasCaption())
			params.setCaption(metadata.getCaption().stringValue());

		if (metadata.hasVersion())
			params.setVersion((int)metadata.getVersion());

		params.setSymbology(metadata.getSymbology().asString());

		return params;
	}

	/**
	 * The same name is used for the font lookup, for both resource dictionaries and for the text
	 * operators, so all of them resolve to one font.
	 */
	private static final ASName helvFontName = ASName.create("Helv");
	private static final ASName barcodeImageName = ASName.create("PmdIm");
}
