/*
 * Checks the fonts that a resource font map uses against PDF/A-2 font rules and, when a conversion
 * handler is present, decides which fonts are left for repair instead of being reported. process
 * first checks fonts used only for invisible text, and only for the ToUnicode requirement. Then it
 * sends each referenced font key either to processBadFont, when the map cannot build a PDFFont, or
 * to processFontScan. processFontScan runs a chain of checkers and keeps the merged error set per
 * font object in the font context. Any false from a handler call, or any null from a checker,
 * stops the walk and is passed up as false.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailedFontNotInFontSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontNotEmbedded;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMalformedFontDictionary;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNameNotUTF8;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorType2CIDFontMissingCIDToGIDMap;
import com.adobe.pdfjt.services.pdfa2.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.MetadataProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.ReferencedResources;
import com.adobe.pdfjt.services.pdfa2.processor.TrackingConversionHandler;
import com.adobe.pdfjt.services.pdfa2.processor.TrackingValidationHandler;
import com.adobe.pdfjt.services.pdfa2.processor.TransparencyState;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own; all members are static, and the shared state lives in the
 * DocumentProcessor's font context and in the ReferencedResources maps passed in.
 */
public class FontProcessor
{
	/**
	 * Decides whether a font's errors are left for the conversion step instead of being reported.
	 * The checks run in order: Type3 fonts, a missing handler or options, and disabled embedding
	 * each give false. Any of the four listed error codes then gives true. Otherwise the narrower
	 * test in isFontRepairable decides. For example, with a handler and options set and embedding
	 * on, a Type1 font whose set holds FontNotEmbedded gives true.
	 */
	private static boolean isFontConversionRequired(final PDFFont font, final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet,
			final PDFA2ConversionHandler conversionHandler, final PDFA2ConversionOptions conversionOptions)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		if (font instanceof PDFFontType3)
		{
			// can't repair Type3 font
			return false;
		}

		if (conversionHandler == null || conversionOptions == null)
		{
			// no handler so there's no repair
			return false;
		}

		if (!conversionOptions.getShouldEmbedFonts())
		{
			return false;
		}

		if (errorSet.errorCodeSet(PDFA2FontErrorFontNotEmbedded.class)
				|| errorSet.errorCodeSet(PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding.class)
				|| errorSet.errorCodeSet(PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap.class)
				|| errorSet.errorCodeSet(PDFA2FontErrorType2CIDFontMissingCIDToGIDMap.class))
		{
			return true;
		}

		return isFontRepairable(font, errorSet);
	}

	/**
	 * Returns true only for the exact error mixes tested below, because the size checks demand
	 * that no other error is present. For an embedded TrueType font, {CouldNotMapGlyph} gives true
	 * and {SymbolicEncodingNotAllowed, CouldNotMapGlyph} gives true. {CouldNotMapGlyph,
	 * NameNotUTF8} has size 2 without the symbolic error, so it gives false.
	 */
	static boolean isFontRepairable(final PDFFont font, final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		// an embedded TrueType font whose only errors are a disallowed symbolic
		// encoding and/or a glyph that couldn't be mapped can be repaired
		if (font instanceof PDFFontSimple && font.getSubtype() == ASName.k_TrueType)
		{
			if ((PDFFontUtils.isFontEmbedded(font) && errorSet.getErrorCodes().size() == 1)
					&& errorSet.errorCodeSet(PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph.class))
			{
				return true;
			}
			if ((PDFFontUtils.isFontEmbedded(font) && errorSet.getErrorCodes().size() == 1)
					&& errorSet.errorCodeSet(PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed.class))
			{
				return true;
			}
			// Both TrueType errors together, and nothing else, are still repairable.
			if ((PDFFontUtils.isFontEmbedded(font) && errorSet.getErrorCodes().size() == 2)
					&& errorSet.errorCodeSet(PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed.class)
					&& errorSet.errorCodeSet(PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph.class))
			{
				return true;
			}
		}

		// A Type 1 font with a non-embedded font program can be repaired if this
		// Type 1 font dictionary has an encoding
		// dictionary with a Differences array and if the font program referenced
		// under this font dictionary is a TrueType font
		// program.
		if (font instanceof PDFFontSimple && font.getSubtype() == ASName.k_Type1)
		{
			if (!PDFFontUtils.isFontEmbedded(font))
			{
				final PDFSimpleFontEncoding simpleFontEncoding = ((PDFFontSimple) font).getEncoding();
				if (simpleFontEncoding != null && simpleFontEncoding.getDifferences() != null)
				{

					try
					{
						// Asks the font engine for the font program behind this non-embedded font.
						// Any loading, invalid or unsupported font failure below means the font is
						// not repairable rather than being thrown.
						final Font fontData = font.getAFEFont();

						if (fontData != null && PDFFontUtils.isFontDataTrueType(((FontImpl) fontData).getFontData()))
						{
							return true;
						}
					} catch (final FontLoadingException e)
					{
						return false;
					} catch (final InvalidFontException e)
					{
						return false;
					} catch (final UnsupportedFontException e)
					{
						return false;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Sets or checks a dictionary's /Type entry. In conversion mode it writes typeValue and adds
	 * no error. In validation mode it records keyMismatchError when /Type is a name other than
	 * typeValue, and keyMissingError when /Type is absent or not a name.
	 */
	static void setFontTypeName(final CosDictionary dict, final ASName typeValue,
			final PDFA2ConversionHandler conversionHandler, final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet,
			final PDFA2AbstractFontErrorCode keyMismatchError, final PDFA2AbstractFontErrorCode keyMissingError)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The return is needed so that a repaired dictionary is not then validated and flagged.
		if (conversionHandler != null)
		{
			dict.put(ASName.k_Type, typeValue);
			return;
		}

		final CosObject typeObj = dict.get(ASName.k_Type);
		if (typeObj instanceof CosName)
		{
			if (((CosName) typeObj).nameValue() != typeValue)
			{
				errorSet.addErrorCode(keyMismatchError);
			}
		} else
		{
			errorSet.addErrorCode(keyMissingError);
		}
	}

	/**
	 * Runs the XMP metadata check on a font's embedded font file stream. It returns false only
	 * when metadata processing or the validation handler cancels. Fonts of other subtypes, and
	 * fonts without a descriptor, font file or XML metadata stream, are skipped and give true.
	 */
	private static boolean processFontXMP(final DocumentProcessor documentProcessor, final PDFFont font,
			final TrackingConversionHandler conversionHandler, final PDFA2ConversionOptions conversionOptions,
			final TrackingValidationHandler validationHandler, final PDFA2ValidationOptions validationOptions)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (font == null)
		{
			return true;
		}

		final ASName subtype = font.getSubtype();
		if (subtype != ASName.k_Type0 && subtype != ASName.k_Type1 && subtype != ASName.k_TrueType)
		{
			return true;
		}

		final PDFFontDescriptor fontDescriptor = font.getFontDescriptor();
		if (fontDescriptor == null)
		{
			return true;
		}

		// Takes whichever embedded font file the descriptor holds, not only a particular FontFile
		// key.
		final PDFFontFile fontFile2Stream = PDFFontUtils.getFontFileFromFontDescriptor(fontDescriptor);
		if (fontFile2Stream == null)
		{
			return true;
		}

		final PDFMetadata fontFileMetadata = fontFile2Stream.getMetadata();
		// Only a stream typed /Metadata with subtype /XML is passed to the XMP processor.
		if (fontFileMetadata != null && fontFileMetadata.getType() == ASName.k_Metadata)
		{

			if (fontFileMetadata.getSubtype() == ASName.k_XML)
			{
				final PDFA2XMPErrorCollector xmlErrors = new PDFA2XMPErrorCollector();

				// this is a font XMP metadata stream, so no XMP pieces linked
				// to other dictionaries are passed along
				if (!MetadataProcessor.processXMP(documentProcessor, fontFile2Stream.getPDFDocument(), fontFile2Stream, null,
						conversionHandler, conversionOptions, validationHandler, validationOptions, xmlErrors))
				{
					return false;
				}

				// Errors collected while processing the XMP go to the handler's font XMP callback,
				// whose false means cancel.
				if (xmlErrors.hasErrors())
				{
					if (!validationHandler.fontXMPError(xmlErrors))
					{
						return false;
					}
				}

			}
		}

		return true;
	}

	/**
	 * Process a PDFFont which can't be turned into a pdfjt PDFFont object. See PDFFontFactory().getInstance(CosDictionary) for examples of the errors that are
	 * checked for
	 * 
	 * @param fontKey
	 *            the CosName associated with this bad font
	 * @param fontMap
	 *            the PDFFontMap containing this bad font
	 * @param extractedTexts
	 *            the list of extracted text
	 * @param validationHandler
	 *            the ValidationHandler
	 * @return true if this function executed successfully, false if it was cancelled
	 * @throws PDFIOException
	 *             if accessing the document has issues
	 * @throws PDFSecurityException
	 *             if encryption prevents viewing the document
	 */
	static boolean processBadFont(final ASName fontKey, final PDFFontMap fontMap, final List extractedTexts,
			final PDFA2ValidationHandler validationHandler) throws PDFIOException, PDFSecurityException
	{
		// Fonts that draw no extracted text are skipped, matching processFontScan.
		if (extractedTexts == null || extractedTexts.isEmpty())
		{
			// no text is drawn with this font, so it is not reported
			return true;
		}

		// The font argument is null because no PDFFont object could be built for this key.
		if (!validationHandler.beginFontScan(fontKey, null))
		{
			return false;
		}

		final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
		final CosDictionary fontMapDictionary = fontMap.getCosDictionary();

		// Without a dictionary in the font map, the error carries the font map object's number and
		// generation.
		if (fontMapDictionary == null)
		{
			errorSet.addErrorCode(
					new PDFA2FontErrorPDFGeneralFailure(fontMap.getCosObject().getObjNum(), fontMap.getCosObject().getObjGen()));
		} else
		{
			try
			{
				final CosDictionary fontDictionary = fontMapDictionary.getCosDictionary(fontKey);

				if (fontDictionary == null)
				{
					errorSet.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(fontMapDictionary.getObjNum(),
							fontMapDictionary.getObjGen()));
				} else
				{
					try
					{
						// The factory is expected to throw here, since the font map already failed
						// to build this font. Reaching the next line means that assumption broke,
						// so a RuntimeException is raised instead of going on silently.
						PDFFontFactory.getInstance(fontDictionary);
						throw new RuntimeException("FontProcessor.processBadFont() should not have reached here.");
					} catch (final PDFInvalidDocumentException e)
					{
						errorSet.addErrorCode(new PDFA2FontErrorMalformedFontDictionary(fontMapDictionary.getObjNum(),
								fontMapDictionary.getObjGen()));
					}
				}

			} catch (final PDFCosParseException e)
			{
				// A parse failure while reading the font entry is reported as a general failure
				// against the font map dictionary.
				errorSet.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(fontMapDictionary.getObjNum(), fontMapDictionary.getObjGen()));
			}
		}

		// The error set is always reported, even when it holds a single code, and its false return
		// means cancel.
		if (!validationHandler.fontError(errorSet))
		{
			return false;
		}

		return validationHandler.endFontScan();
	}

	/**
	 * Process a PDFFont which has been turned into a pdfjt PDFFont object.
	 * 
	 * @param fontKey
	 *            the CosName associated with this font
	 * @param currFont
	 *            the pdfjt PDFFont object
	 * @param extractedTexts
	 *            the list of extracted text
	 * @param documentProcessor
	 *            the DocumentProcessor
	 * @param conformanceLevel
	 *            the PDF/A Conformance level
	 * @param conversionOptions
	 *            the conversion options
	 * @param conversionHandler
	 *            the conversion handler
	 * @param validationOptions
	 *            the validation options
	 * @param validationHandler
	 *            the validation handler
	 * @param extractedTransparencies
	 *            the transparency state
	 * @return true if this function executed successfully, false if it was cancelled or true if the extracted text is empty
	 * @throws PDFIOException
	 *             if issues accessing the PDF document
	 * @throws PDFSecurityException
	 *             if encryption prevents viewing the document
	 * @throws PDFInvalidParameterException
	 *             if a function arg is invalid
	 */
	static boolean processFontScan(final ASName fontKey, final PDFFont currFont, final List extractedTexts,
			final DocumentProcessor documentProcessor, final PDFA2ConformanceLevel conformanceLevel,
			final PDFA2ConversionOptions conversionOptions, final TrackingConversionHandler conversionHandler,
			final PDFA2ValidationOptions validationOptions, final TrackingValidationHandler validationHandler,
			final TransparencyState extractedTransparencies) throws PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// The default-resources font map is read before the empty-text check; it is only used
		// later to decide whether to clone the font.
		final PDFFontMap drFonts = documentProcessor.getFontContext().getDrFonts();
		if (extractedTexts == null || extractedTexts.isEmpty())
		{
			return true;
		}

		if (!validationHandler.beginFontScan(fontKey, currFont))
		{
			return false;
		}

		PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
		// When currFont is null both numbers are 0. The exception thrown just below then reaches
		// the PDFInvalidDocumentException handler, which reports a general failure with object
		// number 0.
		final int objNum = currFont != null ? currFont.getCosObject().getObjNum() : 0;
		final int objGen = currFont != null ? currFont.getCosDictionary().getObjGen() : 0;
		int fontMissingObjNum = 0;
		boolean conversionRequired;

		try
		{
			if (currFont == null)
			{
				throw new PDFInvalidDocumentException("could not parse the font dictionary");
			}

			// Error sets are cached by the font's COS object, so a font shared by several resource
			// maps gets its full check only once.
			final Map fontErrors = documentProcessor.getFontContext().getFontDictErrors();

			final Map unembeddedFonts = documentProcessor.getFontContext().getUnembeddedFonts();
			// The character codes this resource map draws with the font; later uses of the same
			// font can bring new codes, so glyph checks are repeated.
			final HashSet charCodeSet = PdfA2FontValidator.collectCharCodes(currFont, extractedTexts);
			// Type3 fonts never use the cache and always take the full path below.
			if (fontErrors.containsKey(currFont.getCosObject()) && !(currFont instanceof PDFFontType3))
			{
				errorSet = (PDFA2ErrorSet<PDFA2AbstractFontErrorCode>) fontErrors.get(currFont.getCosObject());

				if (PDFFontUtils.isFontEmbedded(currFont))
				{

					// Only the glyph check is rerun for the new char codes. Its result, merged
					// with the cached errors, becomes the working set; the cached entry in
					// fontErrors is not replaced in this branch.
					final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet2 = PdfA2FontValidator.checkFontGlyphs(currFont, charCodeSet);
					if (errorSet2 != null)
					{ // merge with previous errors
						errorSet2.mergeErrorSet(errorSet);
						errorSet = errorSet2;
					}
				}

				conversionRequired = FontProcessor.isFontConversionRequired(currFont, errorSet, conversionHandler, conversionOptions);
			} else
			{
				// when converting, give the default resources font map its own copy of this font
				if (conversionHandler != null && drFonts != null && drFonts.containsValue(currFont))
				{
					final CosCloneMgr clonemrg = new CosCloneMgr(currFont.getPDFDocument().getCosDocument());
					PDFFont cloneFont = null;

					if (currFont instanceof PDFFontSimple)
					{
						final ASName subType = currFont.getSubtype();
						cloneFont = PDFFontSimple.getInstance(clonemrg.clone(currFont.getCosObject()), subType);
					} else if (currFont instanceof PDFFontType0)
					{
						cloneFont = PDFFontType0.getInstance(clonemrg.clone(currFont.getCosObject()));
					} else
					{
						// Only simple and Type0 fonts can be cloned here; other types end in the
						// general-failure handler below.
						throw new PDFInvalidDocumentException("unknown font type");
					}

					drFonts.set(fontKey, cloneFont);
				}
				//process font XMP

				if (!FontProcessor.processFontXMP(documentProcessor, currFont, conversionHandler, conversionOptions, validationHandler,
						validationOptions))
				{
					return false;
				}

				// the font name must be valid UTF-8
				final ASName fontBaseFont = currFont.getBaseFont();
				if (fontBaseFont != null && !PDFText.isValidUTF8(fontBaseFont.getBytes()))
				{
					errorSet.addErrorCode(new PDFA2FontErrorNameNotUTF8(fontBaseFont.asString(), objNum, objGen));
				}

				// Each checker below returns null to signal cancellation, which ends the scan with
				// false without calling endFontScan.
				final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> fontCMapError = FontConformanceChecker.checkFontConformance(
						currFont, conversionHandler, documentProcessor.getFontContext().getCMapsEmbedded(), charCodeSet,
						conformanceLevel);

				if (fontCMapError == null)
				{
					return false;
				}

				errorSet.mergeErrorSet(fontCMapError);

				final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> type1FontErrors = Type1FontChecker.validateType1Font(currFont,
						conversionHandler, charCodeSet, conformanceLevel);

				if (type1FontErrors == null)
				{
					return false;
				}

				errorSet.mergeErrorSet(type1FontErrors);

				final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> trueTypeFontErrors = TrueTypeFontChecker
						.validateTrueTypeFont(currFont, conversionHandler, charCodeSet, conformanceLevel);

				if (trueTypeFontErrors == null)
				{
					return false;
				}

				errorSet.mergeErrorSet(trueTypeFontErrors);

				final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> type3FontErrors = Type3FontValidator.validateType3Font(currFont,
						charCodeSet, documentProcessor, conformanceLevel, conversionOptions, conversionHandler, validationOptions,
						validationHandler, extractedTransparencies, conformanceLevel);

				if (type3FontErrors == null)
				{
					return false;
				}

				errorSet.mergeErrorSet(type3FontErrors);

				// A font that is not embedded gets FontNotEmbedded; only an embedded font program
				// can have its glyphs checked against the drawn char codes.
				if (!PDFFontUtils.isFontEmbedded(currFont))
				{
					errorSet.addErrorCode(new PDFA2FontErrorFontNotEmbedded(objNum, objGen));
				} else
				{
					final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> glyphErrorSet = PdfA2FontValidator.checkFontGlyphs(currFont,
							charCodeSet);
					errorSet.mergeErrorSet(glyphErrorSet);
				}

				// Decided only after every checker has merged its errors, because isFontRepairable
				// depends on the exact error count.
				conversionRequired = FontProcessor.isFontConversionRequired(currFont, errorSet, conversionHandler,
						conversionOptions);

				// do a few additional checks for those fonts that we're not going to be converting.

				if (conversionRequired == false)
				{
					errorSet = FontWidthsValidator.validateFontWidths(currFont, extractedTexts, conversionHandler, errorSet,
							documentProcessor.getFontContext());

					if (errorSet == null)
					{
						return false;
					}

				}

				// The completed set is cached under the font's COS object for later uses of this
				// font.
				fontErrors.put(currFont.getCosObject(), errorSet);
			}

			if (errorSet.hasErrors())
			{
				if (conversionRequired)
				{
					// Simple fonts have their used char codes recorded in the font context for the
					// conversion step.
					if (currFont instanceof PDFFontSimple)
					{
						documentProcessor.getFontContext()
								.addCharcodesForsimpleFont((PDFFontSimple) currFont, charCodeSet);
					}
					// Without a font engine font there is nothing to embed, so the error is added
					// and the font falls back to being reported.
					if (currFont.getAFEFont() == null)
					{
						errorSet.addErrorCode(new PDFA2FontErrorEmbeddingFailedFontNotInFontSet(objNum, objGen));
						conversionRequired = false;
					} else
					{
						final Set charCodes = PdfA2FontValidator.collectCharCodes(currFont, extractedTexts);
						if (charCodes != null)
						{
							FontErrorInfo errorInfo = null;
							// Char codes are accumulated per PDFFont across resource maps. For
							// example, a first use with {65, 66} and a second with {66, 67} leave
							// {65, 66, 67} stored. The error set and key are only those of the
							// first use.
							if (unembeddedFonts.containsKey(currFont))
							{
								// add the char codes already collected for this font
								errorInfo = (FontErrorInfo) unembeddedFonts.get(currFont);
								final Set ccs = errorInfo.getCharCodes();
								if (ccs != null)
								{
									charCodes.addAll(ccs);
								}
								errorInfo.setCharCodes(charCodes);
							} else
							{
								errorInfo = new FontErrorInfo(charCodes, errorSet, fontKey);
								unembeddedFonts.put(currFont, errorInfo);
							}
							errorInfo = (FontErrorInfo) unembeddedFonts.get(currFont);
							// A font left for conversion with no collected char codes is listed as
							// having no text show string.
							if (errorInfo.getCharCodes().isEmpty())
							{

								documentProcessor.getFontContext().getFontsWithoutTextShowString().add(currFont);
							}
						}
					}

				}

			}
		} catch (final PDFInvalidDocumentException e)
		{
			// Document errors, including the null font and unknown font type thrown above, are
			// reported as a general failure and never left for conversion.
			errorSet.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(currFont != null ? objNum : fontMissingObjNum, objGen));
			conversionRequired = false;
		} catch (final FontEngineException e)
		{
			// Failures from the font engine are reported as corrupt font data, again not left for
			// conversion.
			errorSet.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
			conversionRequired = false;
		}

		// Errors left for conversion are not reported here; they stay in the unembedded-fonts map
		// for the conversion step.
		if (!errorSet.hasErrors() || conversionRequired)
		{
			// nothing to report here
		} else
		{
			// just report validation errors
			if (!validationHandler.fontError(errorSet))
			{
				return false;
			}
		}

		return validationHandler.endFontScan();
	}

	public static boolean process(final PDFFontMap fontMap, final ReferencedResources referencedResources,
			final DocumentProcessor documentProcessor, final PDFA2ConformanceLevel conformanceLevel,
			final PDFA2ConversionOptions conversionOptions, final TrackingConversionHandler conversionHandler,
			final PDFA2ValidationOptions validationOptions, final TrackingValidationHandler validationHandler,
			final TransparencyState extractedTransparencies) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException,
			PDFInvalidParameterException
	{
		// An empty or missing font map means there is nothing to check, which counts as success.
		if (fontMap == null || fontMap.isEmpty())
		{
			return true;
		}

		// Fonts used only for invisible text are checked just for the ToUnicode requirement. There
		// is no begin or end scan around them, and the handler's return value is ignored, so a
		// cancel here does not stop processing.
		final Map invisibleFontMap = referencedResources.getInvisibleFontMap();
		if (invisibleFontMap != null && !invisibleFontMap.isEmpty())
		{
			final Iterator<Map.Entry> iterator = invisibleFontMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				final Map.Entry mapEntry = iterator.next();
				final ASName fontName = (ASName) mapEntry.getKey();
				final List texts = (List) mapEntry.getValue();
				// Invisible-text keys absent from this font map are skipped rather than treated as
				// bad fonts.
				final PDFFont currFont = fontMap.get(fontName);
				if (currFont == null)
				{
					continue;
				}
				final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
				final Set charCodeSet = PdfA2FontValidator.collectCharCodes(currFont, texts);
				FontProcessorUtils.processToUnicodeRequirement(conversionHandler, charCodeSet, errorSet, currFont, conformanceLevel);
				if (errorSet.hasErrors())
				{
					validationHandler.fontError(errorSet);
				}
			}
		}

		// Maps each referenced font key to the list of texts extracted with it.
		final Map fontDict = referencedResources.getFontMap();

		if (fontDict != null && !fontDict.isEmpty())
		{

			for (final Iterator i = fontDict.keySet().iterator(); i.hasNext();)
			{

				final ASName fontKey = (ASName) i.next();
				List extractedTexts = null;
				if (fontDict != null && fontDict.containsKey(fontKey))
				{
					extractedTexts = (List) fontDict.get(fontKey);
				}

				// A key the font map cannot turn into a PDFFont is handled as a bad font.
				final PDFFont currFont = fontMap.get(fontKey);
				if (currFont == null)
				{
					if (!FontProcessor.processBadFont(fontKey, fontMap, extractedTexts, validationHandler))
					{
						return false;
					}
				} else
				{
					if (!FontProcessor.processFontScan(fontKey, currFont, extractedTexts, documentProcessor, conformanceLevel,
							conversionOptions, conversionHandler, validationOptions, validationHandler, extractedTransparencies))
					{
						return false;
					}
				}

				// After a font is scanned, its text list is set to null while the key is kept. A
				// later pass over the same resources then finds no texts, and both scan methods
				// return true at once. Replacing an existing key's value does not change the key
				// set being iterated.
				if (fontDict != null && fontDict.containsKey(fontKey))
				{
					fontDict.put(fontKey, null);
				}

			}
		}

		return true;
	}

}
