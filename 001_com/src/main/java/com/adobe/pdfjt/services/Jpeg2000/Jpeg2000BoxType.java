/*
 * Maps JPEG 2000 box type codes to enum constants. The static block fills a table keyed by
 * uppercase hex strings of the four code bytes. getInstance reads four bytes from the stream's
 * current position, formats them the same way and looks them up. It returns null for codes the
 * table lacks.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of JPEG2000 box types.
 */
public enum Jpeg2000BoxType
{
	/**
	 * Each constant has exactly one code in codeToType; a new constant cannot be returned by
	 * getInstance until its code is added there.
	 */
	signatureBox,
	fileTypeBox,
	jp2HeaderBox,
	imageHeaderBox,
	bitsPerComponentBox,
	colourSpecificationBox,
	paletteBox,
	componentMappingBox,
	channelDefinitionBox,
	resolutionBox,
	captureResolutionBox,
	defaultDisplayResolutionBox,
	contiguousCodeStreamBox,
	intellectualPropertyBox,
	xmlBox,
	uuidBox,
	uuidInfoBox,
	uuidListBox,
	dataEntryURLBox,
	readerRequirementsBox,
	labelBox,
	codestreamHeaderBox,
	compositingLayerHeaderBox,
	colourGroupBox,
	opacityBox,
	codestreamRegistrationBox,
	dataReferenceBox,
	fragmentTableBox,
	fragmentListBox,
	mediaDataBox,
	compositionBox,
	compositionOptionsBox,
	instructionSetBox,
	desiredReproductionsBox,
	graphicsTechStandardOutputBox,
	roiDescriptionBox,
	crossReferenceBox,
	associationBox,
	numberListBox,
	binaryFilterBox,
	digitalSignatureBox,
	mpeg7BinaryBox,
	freeBox;
	
	// Maps the four-bytes indicating the box type to a Jpeg2000BoxType.
	private static final Map<String, Jpeg2000BoxType> codeToType;
	static
	{
		// Keys must be eight uppercase hex digits to match the string built in getInstance;
		// lowercase or shorter keys would never be found.
		codeToType = new HashMap<String, Jpeg2000BoxType>();
		codeToType.put("6A502020", signatureBox);
		codeToType.put("72657320", resolutionBox);
		codeToType.put("66747970", fileTypeBox);
		codeToType.put("72657363", captureResolutionBox);
		codeToType.put("6A703268", jp2HeaderBox);
		codeToType.put("72657364", defaultDisplayResolutionBox);
		codeToType.put("69686472", imageHeaderBox);
		codeToType.put("6A703263", contiguousCodeStreamBox);
		codeToType.put("62706363", bitsPerComponentBox);
		codeToType.put("6A703269", intellectualPropertyBox);
		codeToType.put("636F6C72", colourSpecificationBox);
		codeToType.put("786D6C20", xmlBox);
		codeToType.put("70636C72", paletteBox);
		codeToType.put("75756964", uuidBox);
		codeToType.put("636D6170", componentMappingBox);
		codeToType.put("75696E66", uuidInfoBox);
		codeToType.put("63646566", channelDefinitionBox);
		codeToType.put("756C7374", uuidListBox);
		codeToType.put("75726C20", dataEntryURLBox);
		codeToType.put("6674626C", fragmentTableBox);
		codeToType.put("72726571", readerRequirementsBox);
		codeToType.put("666C7374", fragmentListBox);
		codeToType.put("6C626C20", labelBox);
		codeToType.put("6D646174", mediaDataBox);
		codeToType.put("6A706368", codestreamHeaderBox);
		codeToType.put("636F6D70", compositionBox);
		codeToType.put("6A706C68", compositingLayerHeaderBox);
		codeToType.put("636F7074", compositionOptionsBox);
		codeToType.put("63677270", colourGroupBox);
		codeToType.put("696E7374", instructionSetBox);
		codeToType.put("6F706374", opacityBox);
		codeToType.put("64726570", desiredReproductionsBox);
		codeToType.put("63726567", codestreamRegistrationBox);
		codeToType.put("6774736F", graphicsTechStandardOutputBox);
		codeToType.put("6474626C", dataReferenceBox);
		codeToType.put("726F6964", roiDescriptionBox);
		codeToType.put("63726566", crossReferenceBox);
		codeToType.put("61736F63", associationBox);
		codeToType.put("6E6C7374", numberListBox);
		codeToType.put("6266696C", binaryFilterBox);
		codeToType.put("6368636B", digitalSignatureBox);
		codeToType.put("6D703762", mpeg7BinaryBox);
		codeToType.put("66726565", freeBox);
	}
	
	// Package protected so objects of this type can not be created outside of this package.
	static Jpeg2000BoxType getInstance(InputByteStream boxStream) throws IOException
	{
		// The four bytes are combined big-endian: 0x6A, 0x50, 0x20, 0x20 give 0x6A502020.
		int byteValue = boxStream.read() << 24 | boxStream.read() << 16 | boxStream.read() << 8 | boxStream.read();
		// Long.toHexString drops leading zeros, and it sign-extends an int whose top bit is set
		// into sixteen digits. Codes starting with byte 0x00 or with a byte of 0x80 or more
		// therefore match no key.
		String hexCode = Long.toHexString(byteValue).toUpperCase();
		
		// Unknown codes yield null, so callers must check before switching on the result.
		return codeToType.get(hexCode);
	}
}
