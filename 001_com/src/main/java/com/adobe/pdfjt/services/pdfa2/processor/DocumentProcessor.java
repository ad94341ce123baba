/*
 * Runs a PDF/A-2 check over one document and, when a conversion handler is given, repairs what the
 * options allow along the way. process drives a fixed sequence: font cache flush, XMP namespace
 * scan, catalog checks, bookmarks, output intents, form fields, the page tree, embedding of
 * unembedded fonts, file structure, metadata, and finally content rewriting for changed font
 * widths. Every stage reports problems through handler callbacks, and any false answer from a
 * stage or a callback ends the run with false. The instance carries state between stages. This
 * includes the default color space flags and the font context read by the page scanners, and the
 * associated file objects gathered by the catalog check for the file structure scan.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.fontengine.font.opentype.Head;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamTransformer;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfigList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderListContent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.requirement.PDFRequirementsArray;
import com.adobe.pdfjt.pdf.interchange.documentparts.PDFDPart;
import com.adobe.pdfjt.pdf.interchange.documentparts.PDFDPartRoot;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.interchange.structure.PDFMarkInfo;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.common.TextLayoutPreservingFilter;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractBookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractCatalogErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractOutputIntentErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionGoTo3DViewNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionHideNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionImportDataNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionJavaScriptNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionLaunchNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionMovieNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionNoOpNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionRenditionNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionResetFormNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionSetOCGStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionSetStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionSoundNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorActionTransNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorNonPermittedNamedActionFound;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorNullPageAsDestination;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2BookmarkErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorAFEntryInCatalogNotValid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionGoTo3DViewNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionHideNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionImportDataNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionJavaScriptNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionLaunchNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionMovieNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionNoOpNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionRenditionNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionResetFormNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionSetOCGStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionSetStateNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionSoundNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorActionTransNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorAdditionalActionsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorAlternatePresentationsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorMarkedInfoMissing;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorMarkedInfoNotTrue;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorNamedEmbeddedFilesAreNotValidPDFAFile;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorNamedJavaScriptsPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorNeedsRenderingNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorNonPermittedNamedActionFound;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorNullPageAsDestination;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorOptionalContentConfigDictHasAsKeyPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorOptionalContentConfigHasNameNotUnique;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorOptionalContentConfigHasNoNamePresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorOrderListDoesNotReferAllOCGs;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorPermissionsDictionaryHasKeyOtherThanUR3andDocMDP;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestLocation;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestMethod;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestValue;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorRequirementsPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorStructureTreeRootEntryMissing;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorStructureTypeNameNotValidUTF8;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorXfaNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FieldErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorICCProfileCouldNotBeParsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorICCProfileVersion3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorICCProfileVersion5OrNewer;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorICCProfileVersionOlderThan2;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorInvalidColorSpaceInProfile;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorInvalidDestOutputProfile;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorInvalidDeviceClassProfile;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorMultipleDestOutputProfiles;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2OutputIntentErrorPDFXOutputIntentHasDestOutputProfileRef;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PageErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.font.FontContext;
import com.adobe.pdfjt.services.pdfa2.font.FontEmbedder;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-run state; process resets the document and font context on each call, while the
 * associated file set and the output intent overwrite flag are only ever added to or set.
 */
public class DocumentProcessor {

	/**
	 * Set by process before any stage runs; processPageFonts walks its pages and
	 * validateOutputIntent builds replacement output intent lists for it.
	 */
	PDFDocument document;
	/**
	 * Stays null until output intents have been validated, so lookups made before that point see
	 * no flags; process then fills it with exactly three entries.
	 */
	HashMap<ASName, Boolean> defaultColorSpaceFlags = null;
	/**
	 * Replaced with a fresh context on every process call; page scanning fills it with unembedded
	 * fonts and width data that the embedding and rewrite stages read later.
	 */
	private FontContext fontContext;
	/**
	 * Package-visible so other processors in this package that receive this instance can share
	 * separation color spaces by name.
	 */
	Map<ASName, PDFColorSpaceSeparation> separationColorSpaces = new HashMap<ASName, PDFColorSpaceSeparation>();
	Set<ASName> pendingNames = new HashSet<ASName>();
	/**
	 * Ensures the configured PDF/A output intent replaces the document's list at most once, even
	 * if several intents fail validation.
	 */
	boolean pdfaOutputIntentOverwritten;
	/**
	 * Key that a PDF/X output intent may not carry alongside a PDF/A output intent.
	 */
	private static final ASName destOutputProfileRefKey = ASName.create("DestOutputProfileRef");
	/**
	 * Filled from the XMP namespace validator; stays null if building that validator throws,
	 * because process swallows the exception.
	 */
	Map<String, PDFA2XMPSchema> xmpSchemas;
	/**
	 * COS objects of file specifications found in AF arrays during the Level_3b catalog check;
	 * handed to FileStructureProcessor so later stages know which files are associated.
	 */
	HashSet<CosObject> associatedFileObjects = new HashSet<CosObject>();

	/**
	 * Answers whether a Default color space name is backed by a suitable output intent. It returns
	 * false when the flags are not built yet or the name has no entry, for example any name
	 * queried before validateOutputIntents completes.
	 */
	boolean isNameFlagged (ASName colorSpaceName) {
		Boolean dummy = false;
		if (defaultColorSpaceFlags != null) {
			dummy = defaultColorSpaceFlags.get(colorSpaceName);
		}
		// A missing key yields null from the map, which is reported as false rather than
		// propagated.
		return dummy != null ? dummy : false;
	}

	/**
	 * Returns true only when every stage passes and both the conversion summary and
	 * endDocumentScan agree. A conversion handler makes this a convert-and-validate run; otherwise
	 * only validation callbacks are made.
	 */
	public boolean process(PDFDocument srcdoc, PDFA2ConformanceLevel level,
			PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler,
			PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler) 
					throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean result = true;

		// A null document counts as success with nothing scanned.
		if (srcdoc == null) {
			return result;
		}

		// Stored first because validateOutputIntent and processPageFonts read it through the
		// instance rather than a parameter.
		this.document = srcdoc;

		// Flush cache
		try {
			((DocumentListenerRegistryBase) srcdoc.getListenerRegistry()).sendMessage(new DocumentMessage(
					DocumentMessage.FLUSH_FONTS, srcdoc), true);
		} catch (PDFUnableToCompleteOperationException e1) {
			// ignore
		}

		// With a conversion handler, one tracking object serves both roles, so validation
		// callbacks and modification tracking land in the same place; getModified and hasErrorSeen
		// are read from it at the end.
		TrackingConversionHandler conversionHandlerAdapter = null;
		TrackingValidationHandler validationHandlerAdapter = null;

		if (conversionHandler != null) {
			conversionHandlerAdapter = new TrackingConversionHandler(conversionHandler);
			validationHandlerAdapter = conversionHandlerAdapter;
		} else {
			validationHandlerAdapter = new TrackingValidationHandler(validationHandler);
		}
		// A new context per call keeps fonts from a previous document out of this run's embedding
		// and rewriting.
		setFontContext(new FontContext(srcdoc));

		// Both branches above assign a new adapter, so this test always passes and header
		// validation is always switched off for the run.
		if (validationHandlerAdapter != null) {
			// This is a static switch, so it holds for the whole process, not just this document.
			// It is turned back on whenever process returns.
			Head.setFontHeaderValidationRequired(false);
		}

		// The finally block restores font header validation on every exit, including the many
		// early returns and any exception.
		try {
		// start the scan
		if (!validationHandlerAdapter.beginDocumentScan()) {
			// A handler that declines the scan stops everything before the catalog is touched.
			return false;
		}
		XmpNamespaceValidator namespaceValidator = null;
		// Any failure while building the namespace validator is ignored; namespaceValidator then
		// reaches MetadataProcessor as null.
		try {
			namespaceValidator = scanDocument(srcdoc, conversionHandlerAdapter);
			xmpSchemas = namespaceValidator.getSchemas();
		} catch(Exception ex) {
		}

		// STEP 1) Check document structure.
		PDFCatalog catalog = srcdoc.requireCatalog();
		// In conversion mode this may already change the catalog, for example by removing XFA or
		// named JavaScript, before later stages read it.
		result = validateCatalog(catalog, conversionOptions, conversionHandlerAdapter, validationOptions, validationHandlerAdapter, level);
		if (!result) {
			return result;
		}

		try {
			// Bookmark actions are checked after the catalog so catalog-level removals happen
			// first.
			result = validateBookmarks(catalog.getBookmarkRoot(), conversionOptions, conversionHandlerAdapter, validationHandlerAdapter);
			if (!result) {
				return result;
			}
		} catch (PDFInvalidDocumentException exc) {
			// A structural failure is reduced to a general-failure code with object and generation
			// 0; the handler still decides whether to go on.
			result = validationHandlerAdapter.catalogError(new PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode>(
					new PDFA2CatalogErrorPDFGeneralFailure(0, 0)));
			if (!result) {
				return result;
			}
		}

		// When converting with the overwrite option, the document's output intents are replaced by
		// the configured one before validation, so validateOutputIntents checks only the
		// replacement.
		if (conversionHandlerAdapter != null) {
			PDFOutputIntent pdfaOutputIntent = conversionOptions.getPDFAOutputIntent();
			if (pdfaOutputIntent != null && (conversionOptions.overWritePDFAOutputIntentSet())) {
				PDFOutputIntentsList newOutputIntentsList = PDFOutputIntentsList.newInstance(srcdoc);
				newOutputIntentsList.add(pdfaOutputIntent);
				catalog.setOutputIntents(newOutputIntentsList);
				conversionHandlerAdapter.pdfaOutputIntentSet(pdfaOutputIntent);
			}
		}

		try {
			result = validateOutputIntents(catalog.getOutputIntents(), validationHandlerAdapter, validationOptions,
					conversionHandlerAdapter, conversionOptions);
			if (!result) {
				return result;
			}

			// Computed after output intent validation because that validation may itself have
			// replaced the list; the flags reflect the final intents.
			if (defaultColorSpaceFlags == null) {
				defaultColorSpaceFlags = new HashMap<ASName, Boolean>(3);
			}
			// RGB and CMYK defaults each need a matching output intent, while the gray default is
			// accepted with any output intent.
			defaultColorSpaceFlags.put(ASName.k_DefaultRGB, ColorSpaceValidator.hasRgbOutputIntent(srcdoc));
			defaultColorSpaceFlags.put(ASName.k_DefaultCMYK, ColorSpaceValidator.hasCmykOutputIntent(srcdoc));
			defaultColorSpaceFlags.put(ASName.k_DefaultGray, ColorSpaceValidator.hasAnyOutputIntent(srcdoc));
		} catch (PDFInvalidDocumentException exc) {
			result = validationHandlerAdapter.outputIntentsError(null, new PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode>(
					new PDFA2OutputIntentErrorPDFGeneralFailure(0, 0)));
			if (!result) {
				return result;
			}
		}

		// STEP 2) Calculate which low level PDF features are used.
		try {

			// Form fields are scanned before pages; a structural failure is reported as a field
			// general failure.
			result = FormFieldScanner.scanForm(catalog.getInteractiveForm(), conversionOptions, conversionHandlerAdapter,
					validationHandlerAdapter);

			if (!result) {
				return result;
			}
		} catch (PDFInvalidDocumentException exc) {
			result = validationHandlerAdapter.formFieldError(new PDFA2ErrorSet<>(
					new PDFA2FieldErrorPDFGeneralFailure(0, 0)));
			if (!result) {
				return result;
			}
		}

		try {
			// Passes this instance so the page scanners can read the color space flags and add to
			// the font context.
			result = PageScanner.scanPageTree(srcdoc.requirePages(), this, level, conversionOptions, conversionHandlerAdapter,
					validationOptions, validationHandlerAdapter);
			if (!result) {
				return result;
			}
		} catch (PDFInvalidDocumentException exc) {
			result = validationHandlerAdapter.pageError(new PDFA2ErrorSet<>(
					new PDFA2PageErrorPDFGeneralFailure(0, 0)));
			if (!result) {
				return result;
			}
		}

		// Counted after the page scan, because the page scan is what records unembedded fonts; the
		// same count also gates the later content rewrite.
		int unembeddedFontsCount = getFontContext().getUnembeddedFonts().size();
		if (conversionHandlerAdapter != null && unembeddedFontsCount > 0) {
			try {
				// Embedding happens only in conversion mode; in validation mode unembedded fonts
				// are left to the errors the scanners already reported.
				result = FontEmbedder.processUnembeddedFonts(getFontContext(), conversionHandlerAdapter,
						validationHandlerAdapter, level);
				if (!result) {
					return result;
				}
			} catch (PDFInvalidDocumentException exc) {
				result = validationHandlerAdapter.fontError(new PDFA2ErrorSet<>(
						new PDFA2FontErrorPDFGeneralFailure(0, 0)));
				if (!result) {
					return result;
				}
			}
		}

		// Receives the associated file objects; the set is empty unless the Level_3b catalog check
		// found AF entries.
		result = FileStructureProcessor.scanFileStructure(srcdoc, level, validationOptions, validationHandlerAdapter,
				conversionOptions, conversionHandlerAdapter, associatedFileObjects);
		if (!result) {
			return result;
		}

		// namespaceValidator may be null here if scanDocument threw earlier.
		result = MetadataProcessor.scanDocumentMetadata(srcdoc, namespaceValidator, level, conversionHandlerAdapter,
				conversionOptions, validationHandlerAdapter, validationOptions);
		if (!result) {
			return result;
		}

		// Rewrite content so that text keeps its layout with the changed font widths
		if (conversionHandlerAdapter != null && unembeddedFontsCount > 0) {
			// Runs after embedding so the width map holds the new widths. Text in page, form and
			// tiling pattern content is then rewritten to keep its original layout.
			processPageFonts(getFontContext(), this);
		}

		// Restored here before the final callbacks; the finally block would restore it again
		// anyway.
		if (validationHandlerAdapter != null) {
			Head.setFontHeaderValidationRequired(true);
		}

		// Without a conversion handler there is no summary callback, so only the scan result
		// decides the return value.
		boolean summaryResult = true;
		if (conversionHandlerAdapter != null) {
			boolean modified = conversionHandlerAdapter.getModified();
			boolean errorSeen = conversionHandlerAdapter.hasErrorSeen();
			summaryResult = conversionHandlerAdapter.conversionSummary(modified, errorSeen);
		}

		// The handler learns whether any error was reported during the whole run; both its answer
		// and the summary must be true.
		boolean scanResult = validationHandlerAdapter.endDocumentScan(validationHandlerAdapter.hasErrorSeen());

		return summaryResult && scanResult;
		} finally {
			if (validationHandlerAdapter != null) {
				Head.setFontHeaderValidationRequired(true);
			}
		}
	}

	/**
	 * Builds the XMP namespace validator. The boolean tells it whether this is a conversion run,
	 * true exactly when a conversion handler was given.
	 */
	private XmpNamespaceValidator scanDocument(PDFDocument srcdoc,
			PDFA2ConversionHandler conversionHandler) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFConfigurationException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
		XmpNamespaceValidator namepsaceValidator = null;
		if (conversionHandler != null) {
			namepsaceValidator = new XmpNamespaceValidator(srcdoc, true);
		} else {
			namepsaceValidator = new XmpNamespaceValidator(srcdoc, false);
		}
		return namepsaceValidator;
	}

	/**
	 * Collects all catalog problems into one error set and reports them in a single catalogError
	 * call at the end. A removal whose callback returns false aborts at once, so errors collected
	 * up to then are never reported. A structural exception midway adds a general failure and
	 * still reports what was found before it.
	 */
	private boolean validateCatalog(PDFCatalog catalog,
			PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler,
			PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler,
			PDFA2ConformanceLevel level) throws PDFIOException,
			PDFSecurityException, PDFInvalidDocumentException {
		PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> catalogErrors = new PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode>();
		try {
			boolean conformanceLevelValidationResult = true;
			// Only Level_3b requires the AF arrays that are present to be non-empty; an empty one
			// yields a single catalog error.
			if (level == PDFA2ConformanceLevel.Level_3b) {
				conformanceLevelValidationResult = checkAssociatedFiles(catalog);
				if (!conformanceLevelValidationResult) {
					catalogErrors.addErrorCode(new PDFA2CatalogErrorAFEntryInCatalogNotValid(
							catalog.getCosObject().getObjNum(), catalog.getCosObject().getObjGen()));
				}
			}

			// Level_2a needs MarkInfo with Marked present and true; a MarkInfo without the Marked
			// key is treated the same as Marked false.
			if (level == PDFA2ConformanceLevel.Level_2a) {
				if (catalog.hasMarkInfo()) {
					PDFMarkInfo markInfo = catalog.getMarkInfo();
					if (!(markInfo.hasMarked() && markInfo.getMarked())) {
						catalogErrors.addErrorCode(new PDFA2CatalogErrorMarkedInfoNotTrue(catalog
								.getCosObject().getObjNum(), catalog.getCosObject().getObjGen()));
					}
				} else {
					catalogErrors.addErrorCode(new PDFA2CatalogErrorMarkedInfoMissing(catalog
							.getCosObject().getObjNum(), catalog.getCosObject().getObjGen()));
				}
			}

			// Does nothing unless the level is Level_2a.
			checkStructureTree(level, catalog, catalogErrors, conversionHandler);

			// Certification checks run only when the validation options ask for them.
			if (validationOptions.detectCertifiedDocumentEnabled()) {
				checkPermissions(catalog.getPermissions(), catalogErrors);
			}

			// The Requirements entry is removed only when converting with the matching option;
			// otherwise its presence is an error.
			PDFRequirementsArray requirements = catalog.getRequirements();
			if (requirements != null) {
				if (conversionHandler != null && conversionOptions.isRemoveRequirementsEntry()) {
					catalog.removeValue(ASName.k_Requirements);
					if (!conversionHandler.requirementsRemovedFromCatalog()) {
						return false;
					}
				} else {
					catalogErrors.addErrorCode(new PDFA2CatalogErrorRequirementsPresent(requirements.getCosObject()
							.getObjNum(), requirements.getCosObject().getObjGen()));
				}

			}

			PDFInteractiveForm interactiveForm = catalog.getInteractiveForm();
			if (interactiveForm != null) {
				// The XFA entry is looked up directly in the form dictionary, so any value under
				// that key counts.
				CosObject xfaObj = interactiveForm.getDictionaryCosObjectValue(ASName.k_XFA);
				if (xfaObj != null) {
					if (conversionHandler != null && conversionOptions.getRemoveXFA()) {
						interactiveForm.removeXFA();
						// NeedsRendering is dropped together with XFA so the general
						// NeedsRendering check below does not flag it again.
						if (catalog.hasNeedsRendering()) {
							catalog.removeValue(ASName.k_NeedsRendering);
						}
						if (!conversionHandler.xfaRemoved()) {
							return false;
						}
					} else {
						catalogErrors.addErrorCode(new PDFA2CatalogErrorXfaNotAllowed(xfaObj
								.getObjNum(), xfaObj.getObjGen()));
					}
				}
			}

			// Any NeedsRendering entry still present is an error, reported without an object
			// number.
			if (catalog.hasNeedsRendering()) {
				catalogErrors.addErrorCode(new PDFA2CatalogErrorNeedsRenderingNotAllowed(0, 0));
			}

			// Check embedded files, named JavaScripts and alternate presentations
			// in the name dictionary
			if (catalog.dictionaryContains(ASName.k_Names)) {
				PDFNameDictionary nameDictionary = catalog.getNameDictionary();
				// Each embedded file is validated by the level's processor. An invalid file is
				// either removed from the name tree through the iterator or ends the loop, so
				// validation mode records at most one embedded-file error.
				if (nameDictionary.dictionaryContains(ASName.k_EmbeddedFiles)) {
					PDFTree efTree = nameDictionary.getNamedEmbeddedFiles();
					Iterator efIter = efTree.iterator();
					// The label lets an invalid file in validation mode stop scanning the
					// remaining embedded files.
					check: {
						while (efIter.hasNext()) {
							PDFTree.Entry entry = (PDFTree.Entry) efIter.next();
							PDFFileSpecification fs = (PDFFileSpecification) entry.getValue();
							try {
								EmbeddedFileProcessor processor = EmbeddedFileProcessor.getInstance(level);
								if (processor.validateDictionary((CosDictionary) fs.getCosObject(), validationHandler, conversionHandler, null).hasErrors()) {
									if (conversionHandler != null && conversionOptions.isRemoveEmbeddedFileFromNameTree()) {
										efIter.remove();
										if (!conversionHandler.embeddedFileRemovedFromNameTree(fs)) {
											return false;
										}
									} else {
										// Only version "2" levels record the error; for other
										// versions scanning still stops at the first invalid file,
										// but nothing is added.
										if (level.getVersion().equals("2")) {
											catalogErrors.addErrorCode(new PDFA2CatalogErrorNamedEmbeddedFilesAreNotValidPDFAFile(
													fs.getFilename().asString(), fs.getCosObject().getObjNum(), fs.getCosObject().getObjGen()));
										}
										break check;
									}
								}
							} catch (Exception ex) {
								if (level.getVersion().equals("2")) {
									catalogErrors.addErrorCode(new PDFA2CatalogErrorNamedEmbeddedFilesAreNotValidPDFAFile(
											fs.getFilename().asString(), fs.getCosObject().getObjNum(), fs.getCosObject().getObjGen()));
								}
								break check;
							}
						}
					}
				}
				// Any JavaScript name tree is disallowed; conversion removes the whole tree rather
				// than individual scripts.
				CosObject cosJS = nameDictionary.getDictionaryCosObjectValue(ASName.k_JavaScript);
				if (cosJS != null) {
					if (conversionHandler != null && conversionOptions.getRemoveJavaScriptNameTree()) {
						nameDictionary.removeNamedJavaScripts();
						if (!conversionHandler.javaScriptNameTreeRemoved()) {
							return false;
						}
					} else {
						catalogErrors.addErrorCode(new PDFA2CatalogErrorNamedJavaScriptsPresent(
								cosJS.getObjNum(), cosJS.getObjGen()));
					}
				}
				
				// AlternatePresentations in the name dictionary is handled the same way: removed
				// when converting with the option, otherwise an error.
				CosObject cosAltPresentations = nameDictionary.getDictionaryCosObjectValue(ASName.k_AlternatePresentations);
				if (cosAltPresentations != null) {
					if (conversionHandler != null && conversionOptions.isRemoveAlternatePresentations()) {
						nameDictionary.removeValue(ASName.k_AlternatePresentations);
						if (!conversionHandler.alternatePresentationsRemovedFromNameTree()) {
							return false;
						}
					} else {
						catalogErrors.addErrorCode(new PDFA2CatalogErrorAlternatePresentationsNotAllowed(
								cosAltPresentations.getObjNum(), cosAltPresentations.getObjGen()));
					}
				}
			}

			// Walks the open action and every action nested under it. A disallowed subtype or a
			// non-navigation named action either drops the whole OpenAction or adds an error; a
			// GoTo without a page is always an error.
			PDFOpenAction openAction = catalog.getOpenAction();
			if (openAction != null && openAction.isAction()) {
				PDFAction action = openAction.getAction();

				PDFAction.TreeIterator actionTreeIter = action.treeIterator();
				while (actionTreeIter.hasNext()) {
					PDFAction nestedAction = actionTreeIter.next();
					ASName actionName = nestedAction.getSubtype();
					// A non-null code means the subtype is forbidden outright; null means the
					// action needs the finer named-action or GoTo checks below.
					PDFA2AbstractCatalogErrorCode errorCode = getCatalogActionErrorCode(actionName,
							nestedAction.getCosObject().getObjNum(), nestedAction.getCosObject().getObjGen());
					if (errorCode != null) {
						if (conversionHandler != null && conversionOptions.getRemoveIllegalActions()) {
							catalog.setOpenAction(null); // remove
							if (!conversionHandler.openActionRemovedFromCatalog(openAction)) {
								return false;
							}
						} else {
							catalogErrors.addErrorCode(errorCode);
						}
					} else {
						if (actionName == ASName.k_Named) {
							ASName name = ( (PDFActionNamed) nestedAction).getName();
							// Names are compared by reference, like the ASName constants
							// elsewhere; only NextPage, PrevPage, FirstPage and LastPage pass. A
							// null name fails all four tests and is reported with a null string.
							if (name != ASName.create("NextPage") && name != ASName.create("PrevPage")
									&& name != ASName.create("FirstPage")
									&& name != ASName.create("LastPage")) {
								if (conversionHandler != null && conversionOptions.getRemoveIllegalActions()) {
									catalog.setOpenAction(null); // remove
									if (!conversionHandler.openActionRemovedFromCatalog(openAction)) {
										return false;
									}
								} else {
									catalogErrors.addErrorCode(new PDFA2CatalogErrorNonPermittedNamedActionFound(name != null ? name.toString() : null, openAction.getCosObject().getObjNum(), openAction.
											getCosObject().getObjGen()));
								}
							}
						} else {
							if (actionName == ASName.k_GoTo) {
								PDFActionGoTo goToAction = (PDFActionGoTo) nestedAction;
								// A GoTo whose destination resolves to no page is an error; no
								// conversion repair is attempted for it.
								if (goToAction.hasDestination()) {
									if (goToAction.getDestination().getPage() == null) {
										catalogErrors.addErrorCode(new PDFA2CatalogErrorNullPageAsDestination(goToAction.getCosObject().getObjNum(), goToAction.getCosObject().getObjGen()));
									}
								}
							}
						}
					}
				}
			}

			// Any catalog AA entry is disallowed, whatever it contains. In conversion mode the
			// callback's return value is not consulted, so processing continues after removal.
			PDFAdditionalActions adExtraActions = catalog.getAdditionalActions();
			if (adExtraActions != null) {
				if (conversionHandler != null && conversionOptions.getRemoveIllegalAdditionalActions()) {
					catalog.removeValue(ASName.k_AA);
					conversionHandler.illegalAdditionalActionsRemoved(adExtraActions);
				} else {
					catalogErrors.addErrorCode(new PDFA2CatalogErrorAdditionalActionsNotAllowed(adExtraActions
							.getCosObject().getObjNum(), adExtraActions.getCosObject().getObjGen()));
				}

			}

			// The structure root's K must be a dictionary or an array; anything else, including a
			// missing K, is a general failure, with object 0/0 when K is absent.
			PDFStructureRoot structureRoot = catalog.getStructureRoot();
			if (structureRoot != null) {
				CosObject cosStructTreeRoot = structureRoot.getDictionaryCosObjectValue(ASName.k_K);
				if ((cosStructTreeRoot instanceof CosDictionary) || (cosStructTreeRoot instanceof CosArray)) {
					checkStructureElement(cosStructTreeRoot, catalogErrors);
				} else {
					catalogErrors.addErrorCode(new PDFA2CatalogErrorPDFGeneralFailure(cosStructTreeRoot != null ? cosStructTreeRoot.getObjNum() : 0,
							cosStructTreeRoot != null ? cosStructTreeRoot.getObjGen() : 0));
				}
			}

			// Optional content removals can abort; its errors land in the same set reported below.
			if (!checkOptionalContent(catalog, conversionOptions, conversionHandler, catalogErrors)) {
				return false;
			}
		} catch (PDFInvalidDocumentException exc) {
			catalogErrors.addErrorCode(new PDFA2CatalogErrorPDFGeneralFailure(0, 0));
		}

		// Catalog errors go to the handler only when at least one was found; an empty set never
		// causes a callback.
		if (catalogErrors.hasErrors()) {
			if (!validationHandler.catalogError(catalogErrors)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps an action subtype to the catalog error for forbidden actions, or returns null when the
	 * subtype is allowed, for example GoTo or Named. set-state and no-op have no constants, so
	 * they are matched on the name text ignoring case. actionName must not be null because
	 * unmatched names are converted with asString.
	 */
	private static PDFA2AbstractCatalogErrorCode getCatalogActionErrorCode(
			ASName actionName, int objNumber, int genNumber) {
		if (actionName == ASName.k_Launch) {
			return new PDFA2CatalogErrorActionLaunchNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Sound) {
			return new PDFA2CatalogErrorActionSoundNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Movie) {
			return new PDFA2CatalogErrorActionMovieNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_ResetForm) {
			return new PDFA2CatalogErrorActionResetFormNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_ImportData) {
			return new PDFA2CatalogErrorActionImportDataNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Hide) {
			return new PDFA2CatalogErrorActionHideNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_SetOCGState) {
			return new PDFA2CatalogErrorActionSetOCGStateNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Rendition) {
			return new PDFA2CatalogErrorActionRenditionNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Trans) {
			return new PDFA2CatalogErrorActionTransNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_GoTo3DView) {
			return new PDFA2CatalogErrorActionGoTo3DViewNotAllowed(objNumber, genNumber);

		} else if (actionName == ASName.k_JavaScript) {
			return new PDFA2CatalogErrorActionJavaScriptNotAllowed(objNumber, genNumber);
		} else {
			String name = actionName.asString();
			if ("set-state".equalsIgnoreCase(name) || "setstate".equalsIgnoreCase(name)) {
				return new PDFA2CatalogErrorActionSetStateNotAllowed(objNumber, genNumber);
			} else if ("no-op".equalsIgnoreCase(name) || "nop".equalsIgnoreCase(name)) {
				return new PDFA2CatalogErrorActionNoOpNotAllowed(objNumber, genNumber);
			}
		}
		return null;
	}

	/**
	 * Walks the structure tree from K recursively and checks that each structure type name is
	 * valid UTF-8. Dictionaries whose Type is something other than StructElem are skipped as
	 * leaves, and integer content ids fall through to true. An invalid name returns false at once
	 * and ends the walk of all remaining siblings.
	 */
	private boolean checkStructureElement(CosObject cosObject,
			PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet) throws PDFCosParseException,
			PDFIOException, PDFSecurityException {
		if (cosObject instanceof CosDictionary) {
			CosDictionary cosDictionary = (CosDictionary) cosObject;
			CosObject cosType = cosDictionary.get(ASName.k_Type);
			// A dictionary without Type counts as a structure element; with a Type, it counts only
			// if that Type is the name StructElem.
			boolean isStructElem = (cosType == null);
			if (cosType != null && cosType instanceof CosName) {
				ASName type = cosType.nameValue();
				if (type == ASName.k_StructElem) {
					isStructElem = true;
				}
			}
			if (!isStructElem) {
				return true;
			}

			CosObject cosS = cosDictionary.get(ASName.k_S);
			if (cosS instanceof CosName) {
				// The name's raw bytes are tested, so names written with hex escapes are checked
				// after decoding to bytes.
				if (!PDFText.isValidUTF8(cosS.nameValue().getBytes())) {
					errorSet.addErrorCode(new PDFA2CatalogErrorStructureTypeNameNotValidUTF8(
							cosS.nameValue().asString(), 0, 0));
					return false;
				}
			} else {
				// A missing or non-name S adds a general failure, but the walk still continues
				// into K.
				errorSet.addErrorCode(new PDFA2CatalogErrorPDFGeneralFailure(0, 0));
			}
			CosObject cosK = cosDictionary.get(ASName.k_K);
			// Recursion depth follows the depth of the structure tree.
			return checkStructureElement(cosK, errorSet);
		}
		if (cosObject instanceof CosArray) {
			CosArray cosArray = (CosArray) cosObject;
			// Only dictionary items are descended into; array items that are integers or
			// references to content are ignored.
			for (Iterator i = cosArray.listIterator(); i.hasNext();) {
				CosObject cosItem = (CosObject) i.next();
				if (cosItem instanceof CosDictionary) {
					CosDictionary seDictionary = (CosDictionary) cosItem;
					if (!checkStructureElement(seDictionary, errorSet)) {
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Applies only to Level_2a, where the structure root must exist and its types must be standard
	 * or mapped to standard ones.
	 */
	private void checkStructureTree(PDFA2ConformanceLevel level,
			PDFCatalog catalog, PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet,
			PDFA2ConversionHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (level != PDFA2ConformanceLevel.Level_2a)
		{
			return;
		}

		if (catalog.hasStructureRoot()) {
			StandardStructureTypeValidator.validateStandardTypes(catalog.getStructureRoot(), errorSet, handler);
		} else {
			errorSet.addErrorCode(new PDFA2CatalogErrorStructureTreeRootEntryMissing(catalog
					.getCosObject().getObjNum(), catalog.getCosObject().getObjGen()));
		}
	}

	/**
	 * Permissions may hold only UR3 and DocMDP, and a DocMDP signature's references may not carry
	 * digest entries. For example keys UR3, DocMDP and Foo exceed two keys and leave Foo over, so
	 * the extra-key code is added twice; keys Foo alone add it once.
	 */
	private void checkPermissions(PDFPermissions permissions,
			PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (permissions != null) {

			List keys = permissions.getCosDictionary().getKeys();
			int objNum = permissions.getCosObject().getObjNum();
			int objGen = permissions.getCosObject().getObjGen();
			if (keys.size() > 2) {
				errorSet.addErrorCode(new PDFA2CatalogErrorPermissionsDictionaryHasKeyOtherThanUR3andDocMDP(objNum, objGen));
			}
			PDFSignature docMDP = permissions.getDocMDP();
			if (docMDP != null) {
				// Each reference is checked separately, so two references both holding a
				// DigestMethod add two codes.
				PDFSignatureReferenceList sigRefArray = docMDP.getSignatureReferences();
				if (sigRefArray != null) {
					Iterator iter = sigRefArray.iterator();
					while (iter.hasNext()) {
						PDFSignatureReference sigRef = (PDFSignatureReference) iter.next();
						if (sigRef.getDigestLocation() != null) {
							errorSet.addErrorCode(new PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestLocation(objNum, objGen));
						}
						if (sigRef.getDigestMethod() != null) {
							errorSet.addErrorCode(new PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestMethod(objNum, objGen));
						}
						if (sigRef.getDigest() != null) {
							errorSet.addErrorCode(new PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestValue(objNum, objGen));
						}
					}
				}
			}
			// Removing the allowed keys leaves only the disallowed ones; anything left is an error
			// even when there were two or fewer keys.
			keys.remove(ASName.k_UR3);
			keys.remove(ASName.k_DocMDP);
			if (!keys.isEmpty()) {
				errorSet.addErrorCode(new PDFA2CatalogErrorPermissionsDictionaryHasKeyOtherThanUR3andDocMDP(objNum, objGen));
			}
		}
	}

	/**
	 * Checks every bookmark's action chain with the same rules as the open action, but reports per
	 * bookmark so the handler learns which bookmark failed. A structural exception ends the walk
	 * and is reported once with a null bookmark.
	 */
	private boolean validateBookmarks(PDFBookmarkRoot bookmarkRoot,
			PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler,
			PDFA2ValidationHandler validationHandler) throws PDFIOException,
			PDFSecurityException {
		if (bookmarkRoot == null) {
			// nothing to do here
			return true;
		}
		try {
			PDFBookmarkNode.Iterator iter = bookmarkRoot.iterator();
			while (iter.hasNext()) {
				// A fresh set per bookmark keeps errors attributed to the bookmark that produced
				// them.
				PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> bookmarkSet = new PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode>();
				PDFBookmark parentItem = iter.next();
				if (parentItem.hasAction()) {
					PDFAction parentAction = parentItem.getAction();
					PDFAction.TreeIterator actionTreeIter = parentAction.treeIterator();
					while (actionTreeIter.hasNext()) {
						PDFAction nestedAction = actionTreeIter.next();
						ASName actionName = nestedAction.getSubtype();
						int objNumber = nestedAction.getCosObject().getObjNum();
						int genNumber = nestedAction.getCosObject().getObjGen();
						PDFA2AbstractBookmarkErrorCode errorCode = getBookmarkActionErrorCode(actionName, objNumber, genNumber);
						if (errorCode != null) {
							if (conversionHandler != null && conversionOptions.getRemoveIllegalActions()) {
								// Removes the bookmark's whole A entry, including any actions
								// chained after the forbidden one.
								parentItem.removeValue(ASName.k_A);
								if (!conversionHandler.illegalActionRemoved(nestedAction)) {
									return false;
								}
							} else {
								bookmarkSet.addErrorCode(errorCode);
							}
						} else {

							if (actionName == ASName.k_Named) {
								ASName name = ( (PDFActionNamed) nestedAction).getName();
								if (name != ASName.create("NextPage") && name != ASName.create("PrevPage") &&
										name != ASName.create("FirstPage") && name != ASName.create("LastPage")) {
									if (conversionHandler != null && conversionOptions.getRemoveIllegalActions()) {
										parentItem.removeValue(ASName.k_A);
										if (!conversionHandler.illegalActionRemoved(nestedAction)) {
											return false;
										}
									} else {
										bookmarkSet.addErrorCode(new PDFA2BookmarkErrorNonPermittedNamedActionFound(name != null ? name.asString() : null, objNumber, genNumber));
									}
								}
							} else {
								if (actionName == ASName.k_GoTo) {
									PDFActionGoTo goToAction = (PDFActionGoTo) nestedAction;
									if (goToAction.hasDestination()) {
										if (goToAction.getDestination().getPage() == null) {
											bookmarkSet.addErrorCode(new PDFA2BookmarkErrorNullPageAsDestination(objNumber, genNumber));
										}
									}
								}
							}
						}
					}
				}
				if (bookmarkSet.hasErrors()) {
					if (!validationHandler.bookmarkError(parentItem, bookmarkSet)) {
						return false;
					}
				}
			}
		} catch (PDFInvalidDocumentException exc) {
			if (!validationHandler.bookmarkError(null, new PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode>(
					new PDFA2BookmarkErrorPDFGeneralFailure(0, 0)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same subtype mapping as getCatalogActionErrorCode but producing bookmark error codes; the
	 * two lists have to stay in step. actionName must not be null.
	 */
	public static PDFA2AbstractBookmarkErrorCode getBookmarkActionErrorCode(
			ASName actionName, int objNumber, int genNumber) {
		if (actionName == ASName.k_Launch) {
			return new PDFA2BookmarkErrorActionLaunchNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Sound) {
			return new PDFA2BookmarkErrorActionSoundNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Movie) {
			return new PDFA2BookmarkErrorActionMovieNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_ResetForm) {
			return new PDFA2BookmarkErrorActionResetFormNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_ImportData) {
			return new PDFA2BookmarkErrorActionImportDataNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Hide) {
			return new PDFA2BookmarkErrorActionHideNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_SetOCGState) {
			return new PDFA2BookmarkErrorActionSetOCGStateNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Rendition) {
			return new PDFA2BookmarkErrorActionRenditionNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_Trans) {
			return new PDFA2BookmarkErrorActionTransNotAllowed(objNumber, genNumber);
		} else if (actionName == ASName.k_GoTo3DView) {
			return new PDFA2BookmarkErrorActionGoTo3DViewNotAllowed(objNumber, genNumber);

		} else if (actionName == ASName.k_JavaScript) {
			return new PDFA2BookmarkErrorActionJavaScriptNotAllowed(objNumber, genNumber);
		} else {
			String name = actionName.asString();
			if ("set-state".equalsIgnoreCase(name) || "setstate".equalsIgnoreCase(name)) {
				return new PDFA2BookmarkErrorActionSetStateNotAllowed(objNumber, genNumber);
			} else if ("no-op".equalsIgnoreCase(name) || "nop".equalsIgnoreCase(name)) {
				return new PDFA2BookmarkErrorActionNoOpNotAllowed(objNumber, genNumber);
			}
		}
		return null;
	}

	/**
	 * Validates the default configuration first, then each alternate configuration, sharing one
	 * name set so names must be unique across all of them. Unnamed configurations found while
	 * converting are named only after every existing name is known. For example, D named "A" with
	 * Configs [unnamed, "A"] reports the second "A" as not unique, and the unnamed one gets a name
	 * from the handler.
	 */
	private boolean checkOptionalContent(PDFCatalog srcdoc,
			PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler,
			PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFOCProperties ocProperties = srcdoc.getOCProperties();
		if (ocProperties == null) {
			return true;
		}

		PDFOCGroupArray optionalOCGroups = ocProperties.getOCGs();
		Set optionalContentNames = new HashSet<String>();
		HashSet<PDFOCConfig> missingNameConfigs = new HashSet<PDFOCConfig>();
		PDFOCConfig defaultConfigDict = ocProperties.getDefaultOCConfigDict();

		if (!validateOcConfig(defaultConfigDict, optionalOCGroups, errorSet, optionalContentNames, missingNameConfigs, conversionOptions,
				conversionHandler)) {
			return false;
		}

		PDFOCConfigList configArray = ocProperties.getOCConfigsArray();
		if (configArray != null) {
			Iterator confIter = configArray.iterator();
			while (confIter.hasNext()) {
				PDFOCConfig config = (PDFOCConfig) confIter.next();
				if (!validateOcConfig(config, optionalOCGroups, errorSet, optionalContentNames, missingNameConfigs,
						conversionOptions, conversionHandler)) {
					return false;
				}
			}
		}

		if (conversionHandler != null) {
			if (!missingNameConfigs.isEmpty()) {
				for (PDFOCConfig config : missingNameConfigs) {
					// The handler sees every name in use so far, so it can avoid producing a
					// duplicate.
					String configName = conversionHandler.getConfigName(config, optionalContentNames);
					if (configName != null) {
						// The new name joins the set so the next unnamed configuration is offered
						// a list that includes it.
						config.setName(configName);
						optionalContentNames.add(configName);
					} else {
						CosObject cosObject = config.getCosObject();
						errorSet.addErrorCode(new PDFA2CatalogErrorOptionalContentConfigHasNoNamePresent(cosObject.getObjNum(), cosObject.getObjGen()));
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks one configuration's name, AS key and Order list, returning false only when a removal
	 * callback aborts. A null configuration passes. Without a conversion handler, a missing name
	 * is an error at once.
	 */
	private boolean validateOcConfig(PDFOCConfig config,
			PDFOCGroupArray optionalOCGroups,
			PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet, Set<String> optionalContentNames,
			HashSet<PDFOCConfig> missingNameConfigs, PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (config == null) {
			return true;
		}

		String name = config.getName();
		int objNum = config.getCosObject().getObjNum();
		int genNum = config.getCosObject().getObjGen();
		if (name == null) {
			if (conversionHandler != null) {
				missingNameConfigs.add(config);
			} else {
				errorSet.addErrorCode(new PDFA2CatalogErrorOptionalContentConfigHasNoNamePresent(objNum, genNum));
			}
		} else if (optionalContentNames.contains(name)) {
			errorSet.addErrorCode(new PDFA2CatalogErrorOptionalContentConfigHasNameNotUnique(objNum, genNum));
		} else {
			optionalContentNames.add(name);
		}

		// Test for /AS key in configs
		if (config.dictionaryContains(ASName.k_AS)) {
			if (conversionHandler != null && conversionOptions.isRemoveASKeyFromOCConfigDict()) {
				config.removeValue(ASName.k_AS);
				if (!conversionHandler.asKeyRemovedFromOptionalContentConfig()) {
					return false;
				}
			} else {
				errorSet.addErrorCode(new PDFA2CatalogErrorOptionalContentConfigDictHasAsKeyPresent(objNum, genNum));
			}
		}

		// The Order check is skipped once any configuration has recorded an Order error, so at
		// most one such code appears in the set.
		if (!errorSet.errorCodeSet(PDFA2CatalogErrorOrderListDoesNotReferAllOCGs.class)) {
			PDFOCOrderList optionalOCOrder = config.getOrderList();
			if (optionalOCOrder != null) {
				// The Order list is flattened first, because groups may sit inside nested
				// sub-lists.
				HashSet optionalOCOrderGroups = new HashSet();
				collectOrderGroups(optionalOCOrder, optionalOCOrderGroups);
				// Order must list exactly the groups in OCGs; a missing or extra group fails the
				// check.
				if (!containsAllGroups(optionalOCOrderGroups, optionalOCGroups)) {
					if (conversionHandler != null && conversionOptions.isRemoveOrderKeyFromOptionalContentConfig()) {
						config.removeValue(ASName.k_Order);
						if (!conversionHandler.orderKeyRemovedFromOptionalContentConfig()) {
							return false;
						}
					} else {
						PDFA2CatalogErrorOrderListDoesNotReferAllOCGs orderError = new PDFA2CatalogErrorOrderListDoesNotReferAllOCGs(0, 0);
						errorSet.addErrorCode(orderError);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Consumes the given set while checking, so it cannot be reused afterwards. Returns true only
	 * when every group in the array is present and no extra groups remain. For example, OCGs
	 * {G1,G2} with order {G1,G2,G3} leaves G3 over and fails; order {G1} fails on G2. A group
	 * listed twice in the array fails on its second occurrence, since the first removed it. A null
	 * array passes only when the order held no groups.
	 */
	private boolean containsAllGroups(Set groups, PDFOCGroupArray m_groupArray) {
		if (m_groupArray == null) {
			return groups.isEmpty();
		}
		for (PDFOCGroup group : m_groupArray) {
			if (groups.contains(group)) {
				groups.remove(group);
			} else {
				return false;
			}
		}
		return groups.isEmpty();
	}

	/**
	 * Recursively gathers every group in an Order list and its nested lists; entries that are
	 * neither a group nor a list, such as labels, are ignored.
	 */
	private void collectOrderGroups(PDFOCOrderList oclist, Set optionalOCOrderGroups) throws PDFInvalidDocumentException {

		if (oclist == null) {
			return;
		}
		Iterator iter = oclist.iterator();
		while (iter.hasNext()) {
			PDFOCOrderListContent oc = (PDFOCOrderListContent) iter.next();
			if (oc instanceof PDFOCGroup) {
				PDFOCGroup group = (PDFOCGroup) oc;
				optionalOCOrderGroups.add(group);
			} else if (oc instanceof PDFOCOrderList) {
				collectOrderGroups((PDFOCOrderList) oc, optionalOCOrderGroups);
			}
		}
	}

	/**
	 * Validates each output intent and then checks that all of them share one destination profile.
	 * The first intent's profile is recorded; the first later profile that differs creates a
	 * single multiple-profiles error, and further mismatches add nothing. A missing list passes
	 * without begin or end callbacks.
	 */
	private boolean validateOutputIntents(PDFOutputIntentsList outputIntentsList,
			TrackingValidationHandler validationHandler, PDFA2ValidationOptions validationOptions,
			PDFA2ConversionHandler conversionHandler, PDFA2ConversionOptions conversionOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (outputIntentsList == null) {
			return true;
		}
		if (!validationHandler.beginOutputIntentScan()) {
			return false;
		}

		boolean result = true;

		HashSet<PDFICCProfile> outputIntents = new HashSet<PDFICCProfile>();
		PDFA2OutputIntentErrorMultipleDestOutputProfiles outputIntentErrors = null;
		Iterator iter = outputIntentsList.iterator();
		while (iter.hasNext()) {
			PDFOutputIntent outputIntent = (PDFOutputIntent) iter.next();
			// Returns true to continue, false to abort, or null after the list was replaced by the
			// PDF/A output intent.
			Boolean dummy = validateOutputIntent(outputIntent, validationHandler, validationOptions, conversionHandler, conversionOptions, false);

			// null means the output intents were replaced by the PDF/A output intent
			if (dummy == null) {
				// The iterator still runs over the replaced list, and the replacement was already
				// validated, so the loop stops; endOutputIntentScan is still called.
				break;
			}
			if (dummy == false) {
				return false;
			}
			PDFICCProfile destOutputProfile = outputIntent.getDestOutputProfile();
			if (outputIntents.isEmpty()) {
				outputIntents.add(destOutputProfile);
			} else if (outputIntentErrors == null) {
				if (!outputIntents.contains(destOutputProfile)) {
					outputIntentErrors = new PDFA2OutputIntentErrorMultipleDestOutputProfiles(0, 0, 0);
				}
			}
		}
		if (outputIntentErrors != null) {
			outputIntentErrors.setNumberOfoutputIntentEntries(outputIntents.size());
			if (!validationHandler.outputIntentsError(null, new PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode>(outputIntentErrors))) {
				return false;
			}
		}

		result = validationHandler.endOutputIntentScan();

		return result;
	}

	/**
	 * Package-visible and tri-state. It returns true to continue, false when a handler aborts, and
	 * null when, in conversion mode, failing errors led to replacing the whole list with the
	 * configured PDF/A intent. An intent or destination profile that is missing passes without
	 * checks.
	 */
	Boolean validateOutputIntent(PDFOutputIntent outputIntent, TrackingValidationHandler validationHandler,
			PDFA2ValidationOptions validationOptions, PDFA2ConversionHandler conversionHandler,
			PDFA2ConversionOptions conversionOptions, boolean reTriedAfterSetIntent) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException {
		if (outputIntent == null) {
			return true;
		}

		boolean result = true;
		PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> outputIntentErrors = new PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode>();
		PDFICCProfile destOutputProfile = outputIntent.getDestOutputProfile();
		if (destOutputProfile == null) {
			return true;
		}

		try {
			// Returns false only when a callback made during the version check asks to stop.
			result = validateIccProfile(destOutputProfile, this, outputIntentErrors, validationHandler, validationOptions);
			if (!result) {
				return result;
			}
			try {
				// Called only to see whether the profile converts to a color space; the value is
				// not used.
				destOutputProfile.getColorSpace();
			} catch (PDFException pdfExc) {
				outputIntentErrors.addErrorCode(new PDFA2OutputIntentErrorInvalidDestOutputProfile(
						destOutputProfile.getCosObject().getObjNum(), destOutputProfile.
						getCosObject().getObjGen()));
			}
			// The subtype is compared by reference with the PDF/X subtype constant.
			if (outputIntent.getSubType() == PdfaConstants.pdfxSubtype) {
				if (outputIntent.getCosDictionary().containsKey(DocumentProcessor.destOutputProfileRefKey)) {
					outputIntentErrors.addErrorCode(new PDFA2OutputIntentErrorPDFXOutputIntentHasDestOutputProfileRef(
							outputIntent.getCosObject().getObjNum(), outputIntent.getCosObject().getObjGen()));
				}
			}
		} catch (Exception ex) {
			// Any failure above marks the destination profile as invalid
			outputIntentErrors.addErrorCode(new PDFA2OutputIntentErrorInvalidDestOutputProfile(
					destOutputProfile.getCosObject().getObjNum(), destOutputProfile.
					getCosObject().getObjGen()));
		}

		if (outputIntentErrors.hasErrors()) {
			if (conversionHandler != null) {
				PDFOutputIntent pdfaOutputIntent = conversionOptions.getPDFAOutputIntent();
				// Replacement happens only on the first attempt, only with the overwrite option
				// and a configured intent, and only if no earlier intent triggered it.
				if (!reTriedAfterSetIntent && pdfaOutputIntent != null && conversionOptions.
						overWritePDFAOutputIntentSet() && !pdfaOutputIntentOverwritten) {
					PDFOutputIntentsList newOutputIntentsList = PDFOutputIntentsList.
							newInstance(document);
					newOutputIntentsList.add(pdfaOutputIntent);
					PDFCatalog catalog = outputIntent.getPDFDocument().requireCatalog();
					catalog.setOutputIntents(newOutputIntentsList);
					// Set before the recursive check so no later intent can trigger a second
					// replacement.
					pdfaOutputIntentOverwritten = true;
					conversionHandler.pdfaOutputIntentSet(pdfaOutputIntent);
					// The retry passes true, so if the configured intent has errors too, they are
					// reported instead of triggering another replacement.
					result = validateOutputIntent(pdfaOutputIntent, validationHandler,
							validationOptions, conversionHandler, conversionOptions, true);
					if (!result) {
						return false;
					}
					// Tells validateOutputIntents to stop iterating the old list.
					return null;
				} else {
					if (!validationHandler.outputIntentsError(outputIntent, outputIntentErrors)) {
						return false;
					}
				}
			} else {
				if (!validationHandler.outputIntentsError(outputIntent, outputIntentErrors)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Converts the profile to a Java ICC color space and checks it. The device class must be
	 * display or output, and the color space must be gray, RGB or CMYK. Version rules are
	 * delegated to ColorSpaceValidator with prebuilt error codes. A profile that cannot be parsed
	 * adds one error and returns true so the scan continues.
	 */
	private static boolean validateIccProfile(PDFICCProfile profile,
			DocumentProcessor documentProcessor, PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> set,
			TrackingValidationHandler validationHandler, PDFA2ValidationOptions validationOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		int objNumber = profile.getCosObject().getObjNum();
		int genNumber = profile.getCosObject().getObjGen();
		try {
			ColorSpace profileColorSpace = profile.getColorSpace();
			ICC_ColorSpace iccColorSpace = (ICC_ColorSpace) profileColorSpace;
			ICC_Profile javaICCProfile = iccColorSpace.getProfile();
			if (javaICCProfile.getProfileClass() != ICC_Profile.CLASS_DISPLAY && javaICCProfile.
					getProfileClass() != ICC_Profile.CLASS_OUTPUT) {
				set.addErrorCode(new PDFA2OutputIntentErrorInvalidDeviceClassProfile(objNumber, genNumber));
			}

			if (iccColorSpace.getType() != ColorSpace.TYPE_GRAY && iccColorSpace.getType() != ColorSpace.TYPE_RGB && iccColorSpace.
					getType() != ColorSpace.TYPE_CMYK) {
				set.addErrorCode(new PDFA2OutputIntentErrorInvalidColorSpaceInProfile(objNumber, genNumber));
			}
			// The version string is built from the Java profile, e.g. major 4 and minor 2 give
			// "4.2", and is embedded in the too-new and too-old error codes.
			try {
				String majorVersion = String.valueOf(javaICCProfile.getMajorVersion());
				String minorVersion = String.valueOf(javaICCProfile.getMinorVersion());
				String iccVersion = majorVersion + "." + minorVersion;
				boolean result = ColorSpaceValidator.validateIccProfile(profile, new PDFA2OutputIntentErrorICCProfileVersion5OrNewer(iccVersion, objNumber, genNumber), new PDFA2OutputIntentErrorICCProfileVersionOlderThan2(iccVersion, objNumber, genNumber), new PDFA2OutputIntentErrorICCProfileVersion3(objNumber, genNumber), set, documentProcessor, validationHandler, validationOptions,
						true);

				if (!result) {
					return result;
				}
			} catch (PDFInvalidContentException ce) {
				// Parsing errors during the version check are recorded the same way as parsing
				// errors on the whole profile.
				set.addErrorCode(new PDFA2OutputIntentErrorICCProfileCouldNotBeParsed(objNumber, genNumber));
				return true;
			}
		} catch (PDFInvalidContentException ce) {
			// this will happen if we have an arbitrary/corrupt/whatever byte stream
			// in our destOutputProfile so bail when we get to this point and
			// insert an error code stating that we couldn't parse the ICC profile
			set.addErrorCode(new PDFA2OutputIntentErrorICCProfileCouldNotBeParsed(objNumber, genNumber));
			return true;
		}

		return true;
	}

	/**
	 * For each page, rewrites the page content, the form XObjects in the page's resources, and the
	 * tiling patterns in the page's resources. All three use that page's font set to decide
	 * whether a rewrite is needed. Forms nested inside other forms are not reached from here.
	 */
	private static void processPageFonts(FontContext context, DocumentProcessor state) throws
			PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		for (Iterator i = state.document.requirePages().iterator(); true == i.hasNext();) {
			PDFPage page = (PDFPage) i.next();
			Content content = Content.newInstance(page);

			// The page's fonts also stand in for the fonts of its forms and patterns when deciding
			// whether to rewrite them.
			HashSet<PDFFont> pageFonts = FontProcessorUtils.getFontsInPage(page);
			DocumentProcessor.transformFontContent(context, pageFonts, content);

			PDFXObjectMap xObjectMap = page.getResources().getXObjectMap();
			if (null != xObjectMap) {
				for (Iterator j = xObjectMap.entrySet().iterator(); true == j.hasNext();) {
					Map.Entry e = (Map.Entry) j.next();
					PDFXObject x = (PDFXObject) e.getValue();
					if (x instanceof PDFXObjectForm) {
						Content formContent = Content.newInstance((PDFXObjectForm) x);
						DocumentProcessor.transformFontContent(context, pageFonts, formContent);
					}
				}
			}

			PDFPatternMap patternMap = page.getResources().getPatternMap();
			if (null != patternMap) {
				for (Iterator j = patternMap.entrySet().iterator(); true == j.hasNext();) {
					Map.Entry e = (Map.Entry) j.next();
					PDFPattern p = (PDFPattern) e.getValue();
					if (p instanceof PDFPatternTiling) {
						// A tiling pattern's content is built from its own stream and resources,
						// not the page's.
						Content patternContent = Content.newInstance(((PDFPatternTiling) p).
								getContents(), ((PDFPatternTiling) p).getResources());
						DocumentProcessor.transformFontContent(context, pageFonts, patternContent);
					}
				}
			}
		}
	}

	/**
	 * Rewrites the given content only when at least one of the page fonts has new widths or is
	 * recorded as having no text show strings. The rewrite applies TextLayoutPreservingFilter with
	 * the full width map to the entire content.
	 */
	private static void transformFontContent(FontContext context, HashSet<PDFFont> pageFonts, Content content) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean fontFound = false;

		Set fontWidths = context.getFontWidthMap().keySet();
		for (PDFFont font : pageFonts) {
			if (fontWidths != null & fontWidths.contains(font)) {
				fontFound = true;
				break;
			} else {
				if (context.getFontsWithoutTextShowString().contains(font)) {
					fontFound = true;
					break;
				}
			}

		}

		if (fontFound) {
			try {
				ContentStreamTransformer.transformContent(content, new TextLayoutPreservingFilter(context.getFontWidthMap(), content));
			} catch (PDFFontException e) {
				// Font errors are rewrapped so callers only deal with the document exceptions they
				// already declare.
				throw new PDFInvalidDocumentException(e);
			}
		}
	}

	/**
	 * PageScanner and FontEmbedder reach the shared font context through this instance.
	 */
	public void setFontContext(FontContext fc) {
		fontContext = fc;
	}

	public FontContext getFontContext() {
		return this.fontContext;
	}

	/**
	 * ANDs the results for the catalog AF, the MarkInfo AF, the DPart root's AF and the AF of
	 * every DPart in the nested lists. Because &= always evaluates its right side, all arrays are
	 * collected even after one fails; for example, an empty catalog AF gives false but MarkInfo
	 * files are still gathered.
	 */
	private boolean checkAssociatedFiles(PDFCatalog catalog) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean result = true;
		result &= collectFileSpecs(catalog.getAssociatedFiles());

		PDFMarkInfo mkInfo = catalog.getMarkInfo();
		if (mkInfo != null) {
			result &= collectFileSpecs(mkInfo.getAssociatedFiles());
		}

		PDFDPartRoot dpartRoot = catalog.getDPartRoot();
		if (dpartRoot != null) {
			PDFDPart dpart = dpartRoot.getDPartRootNode();
			if (dpart != null) {
				result &= collectFileSpecs(dpart.getAssociatedFiles());
				List dParts = dpart.getDParts();
				if (dParts != null) {
					// getDParts returns a list of lists of parts, so it is cast before iterating;
					// null lists and null parts are skipped.
					for (List<PDFDPart> part : (List<List<PDFDPart>>) dParts) {
						if (part != null) {
							for (PDFDPart p : part) {
								if (p != null) {
									result &= collectFileSpecs(p.getAssociatedFiles());
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * An absent AF array passes, an empty one fails, and otherwise each file specification's COS
	 * object is added to the shared set. A specification referenced from several places is
	 * therefore stored once.
	 */
	boolean collectFileSpecs(PDFFileSpecificationList fileSpecs) {
		if (fileSpecs == null) {
			return true;
		} else if (fileSpecs.isEmpty()) {
			return false;
		} else {
			for (PDFFileSpecification spec : fileSpecs) {
				associatedFileObjects.add(spec.getCosObject());
			}
			return true;
		}

	}

}
