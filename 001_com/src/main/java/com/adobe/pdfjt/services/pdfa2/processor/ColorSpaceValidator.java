/*
 * Checks the color spaces used in a PDF's resources against PDF/A-2 color rules, reports problems
 * to a tracking handler and, when a conversion handler is given, installs or swaps in
 * replacements. validateColorSpaceMap walks the names a content stream actually used, with their
 * graphics states, and hands each resolved space to validateColorSpace. validateColorSpace
 * branches by space type: device spaces need a matching Default entry, ICCBased spaces get
 * overprint, parse, version and metadata checks, and Separation, DeviceN, Indexed and Pattern
 * spaces recurse into the space beneath them. Errors for one space gather in a local error set
 * that goes to the handler once, between beginColorSpaceScan and endColorSpaceScan. Separation
 * consistency uses the processor's separationColorSpaces map and pendingNames set, which outlive a
 * single call, so arrays met earlier in the document are compared with later ones.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceN;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpacePattern;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.services.pdfa.common.ColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceDeviceNAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceIndexedAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceMapAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceSeparationAdapter;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorColorantNameNotValidUTF8;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorDeviceNHasMoreThan32Colourants;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorICCBasedCMYKUsedWithOPMSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorICCProfileVersion3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorICCProfileVersion5OrNewer;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorICCProfileVersionOlderThan2;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorNotDeviceIndependent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Holds only static methods; the state that must persist across calls lives on the
 * DocumentProcessor that is passed in.
 */
class ColorSpaceValidator {

	/**
	 * Returns true at once when the resources have no color space map or the map is empty, so only
	 * named spaces that exist are checked. Otherwise returns false as soon as validating one used
	 * name asks to stop.
	 */
	static boolean validateColorSpaceMap(PDFResources resources, LinkedHashMap<ASName, ArrayList<GState>> usedCsMap, DocumentProcessor processor, PDFA2ConformanceLevel pdf2ConformanceLevel,
			PDFA2ConversionOptions pdf2ConversionOptions, PDFA2ConversionHandler conversionHandler, PDFA2ValidationOptions validationOptions, TrackingValidationHandler trackingHandler)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
		PDFColorSpaceMap csMap = resources.getColorSpaceMap();
		if (csMap != null && !csMap.isEmpty()) {
			// With nothing recorded as used there is nothing to check, even when the map has
			// entries.
			if (usedCsMap == null || usedCsMap.isEmpty()) { return true; }
			PDFColorSpaceMapAdapter m_pColorSpaceMapper = null;

			// usedCsMap is a LinkedHashMap, so names are checked in the order they were recorded.
			Iterator<Entry<ASName, ArrayList<GState>>> it = usedCsMap.entrySet().iterator();
			Entry<ASName, ArrayList<GState>> next;

			while (it.hasNext()) {
				next = it.next();
				ASName m_dictName = next.getKey();
				ArrayList<GState> m_pGsList = next.getValue();
				// A fresh adapter bound to this map and name lets a nested ICC fallback write the
				// replacement space back under the same name.
				m_pColorSpaceMapper = new PDFColorSpaceMapAdapter(csMap, m_dictName);

				// A name that is used but missing from the map yields null here, which
				// validateColorSpace accepts as valid.
				if (!ColorSpaceValidator.validateColorSpace(m_pColorSpaceMapper, m_dictName, csMap.get(m_dictName), processor, trackingHandler, resources, pdf2ConversionOptions, conversionHandler, m_pGsList)) { return false; }

			}

			return true;
		}

		return true;
	}

	/**
	 * Returns false only when the tracking or conversion handler asks to stop; found errors alone
	 * do not make it false unless colorSpaceError says so. The adapter may be null, and then the
	 * ICC alternate fallback is skipped.
	 */
	static boolean validateColorSpace(ColorSpaceAdapter m_pColorSpaceAdapter, ASName m_dictName, PDFColorSpace m_pColorSpace, DocumentProcessor processor, TrackingValidationHandler trackingHandler,
			PDFResources m_pResources, PDFA2ConversionOptions pdf2ConversionOptions, PDFA2ConversionHandler conversionHandler, ArrayList<GState> m_pGsList) throws PDFIOException, PDFSecurityException {
		// A null space returns before beginColorSpaceScan, so no begin/end pair is sent to the
		// handler for it.
		if (m_pColorSpace == null) { return true; }
		// The handler can refuse the scan, for example for a space it has already seen; that stops
		// validation.
		if (!trackingHandler.beginColorSpaceScan(m_dictName, m_pColorSpace)) { return false; }
		boolean retVal = true;
		// The errors gets collected in the errorset
		PDFA2ErrorSet errorSet = new PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode>();

		// Object number and generation identify the space in every error code built below.
		int m_objNum = m_pColorSpace.getCosObject().getObjNum();
		int m_objGen = m_pColorSpace.getCosObject().getObjGen();

		try {

			// Call the appropriate validator based on the color space type.
			// For Device color spaces, it is just a check on the default device color space

			if (m_pColorSpace instanceof PDFColorSpaceDeviceRGB) {
				// This code is prepared in advance and added only if the DefaultRGB entry turns
				// out to be missing; a space reached as a Separation or DeviceN alternate is
				// reported with the alternate-specific code.
				PDFA2AbstractColorSpaceErrorCode errorCode = null;
				if (m_dictName == ASName.k_Alternate)
					errorCode = new PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent(ASName.k_DeviceRGB.toString(), m_objNum, m_objGen);
				else
					errorCode = new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceRGB.toString(), m_objNum, m_objGen);

				// False only when this entry is itself DefaultRGB and resolves to DeviceRGB; such
				// an entry cannot satisfy its own default, so it is reported directly instead of
				// looking up DefaultRGB.
				if (!isAllowedForDefaultName(m_dictName, m_pColorSpace)) {
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceRGB.toString(), m_pColorSpace.getCosObject().getObjNum(), m_objGen));
				}
				else {
					// Validate for default RGB
					boolean valid = validateNamedColorSpace(processor, m_pResources, trackingHandler, conversionHandler, pdf2ConversionOptions, errorSet, errorCode, ASName.k_DefaultRGB, m_pGsList);
					// Stopping here returns before this scan's error set is given to the handler
					// and before endColorSpaceScan.
					if (!valid) { return false; }
				}
			}
			else if (m_pColorSpace instanceof PDFColorSpaceDeviceCMYK) {
				// Same steps as the RGB branch, using the CMYK name and the DefaultCMYK entry.
				PDFA2AbstractColorSpaceErrorCode errorCode = null;
				if (m_dictName == ASName.k_Alternate)
					errorCode = new PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent(ASName.k_DeviceCMYK.toString(), m_objNum, m_objGen);
				else
					errorCode = new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceCMYK.toString(), m_objNum, m_objGen);

				if (!isAllowedForDefaultName(m_dictName, m_pColorSpace)) {
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceCMYK.toString(), m_pColorSpace.getCosObject().getObjNum(), m_objGen));
				}
				else {
					// Validate for default CMYK
					boolean valid = validateNamedColorSpace(processor, m_pResources, trackingHandler, conversionHandler, pdf2ConversionOptions, errorSet, errorCode, ASName.k_DefaultCMYK, m_pGsList);
					if (!valid) { return false; }
				}
			}
			else if (m_pColorSpace instanceof PDFColorSpaceDeviceGray) {
				// Same steps again for gray, checked against DefaultGray.
				PDFA2AbstractColorSpaceErrorCode errorCode = null;
				if (m_dictName == ASName.k_Alternate)
					errorCode = new PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent(ASName.k_DeviceGray.toString(), m_objNum, m_objGen);
				else
					errorCode = new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceGray.toString(), m_objNum, m_objGen);

				if (!isAllowedForDefaultName(m_dictName, m_pColorSpace)) {
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorNotDeviceIndependent(ASName.k_DeviceGray.toString(), m_pColorSpace.getCosObject().getObjNum(), m_objGen));
				}
				else {
					// Validate for default Gray
					boolean valid = validateNamedColorSpace(processor, m_pResources, trackingHandler, conversionHandler, pdf2ConversionOptions, errorSet, errorCode, ASName.k_DefaultGray, m_pGsList);
					if (!valid) { return false; }
				}
			}
			else if (m_pColorSpace instanceof PDFColorSpaceICCBased) {

				// ICCBased spaces get four checks: the overprint rule for each graphics state,
				// whether the profile parses, the profile version and the profile's embedded
				// metadata.
				PDFColorSpaceICCBased m_ICCbasedCS = (PDFColorSpaceICCBased) m_pColorSpace;
				/*
				 * Validate if the GState checks were used with a CMYK ICCBased space.
				 *
				 */
				if (m_pGsList != null && !m_pGsList.isEmpty()) {
					// The state's overprint flag and overprint mode go in as the helper's first
					// two arguments; a false result means a CMYK profile was used with overprint
					// on and mode 1. The first such state adds one error and ends the loop.
					Iterator<GState> it = m_pGsList.iterator();
					while (it.hasNext()) {
						try {
							GState m_pGState = it.next();
							if (!isBlockedIccColorSpace(m_pGState.isOverprint(), m_pGState.getOverprintMode(), m_ICCbasedCS)) {
								errorSet.addErrorCode(new PDFA2ColorSpaceErrorICCBasedCMYKUsedWithOPMSet(m_objNum, m_objGen));
								break;
							}
						}
						catch (PDFInvalidContentException e) {
							// A state that cannot be read is logged as a general failure, and the
							// rest of the states are not checked.
							errorSet.addErrorCode(new PDFA2ColorSpaceErrorPDFGeneralFailure(m_objNum, m_objGen));
							break;
						}
					}
				}

				PDFColorSpaceICCBased pdfICCColorSpace = (PDFColorSpaceICCBased) m_pColorSpace;
				PDFICCProfile pdfICCProfile = pdfICCColorSpace.getPDFICCProfile();
				// Stays empty when the profile cannot be parsed; it is used only as text in the
				// version error codes.
				String iccVersion = "";
				try {
					// The version text is major and minor joined by a dot, exactly as ICC_Profile
					// returns them.
					ICC_Profile srcProfile = ((ICC_ColorSpace) pdfICCProfile.getColorSpace()).getProfile();
					iccVersion = String.valueOf(srcProfile.getMajorVersion());
					iccVersion = iccVersion + "." + String.valueOf(srcProfile.getMinorVersion());
				}
				catch (PDFInvalidContentException iccException) {
					// The profile could not be parsed; report it or fall back to the alternate space
					int objNum = pdfICCProfile.getCosObject().getObjNum();
					// These numbers identify the profile stream, not the color space array, in the
					// parse error.
					int objGen = pdfICCProfile.getCosObject().getObjGen();

					// retrieve the alternate colorspace for the ICC Based color space
					PDFColorSpace altCS = pdfICCColorSpace.getAlternateColorSpace();
					// The fallback needs an alternate to switch to, an adapter that can write it
					// back and a conversion handler to tell; when any is missing the parse error
					// is logged.
					if (altCS != null && m_pColorSpaceAdapter != null && conversionHandler != null) {
						// if iccbased color space has an alternate colorspace, validating with
						// alternated color space
						boolean altCSRet = false;
						// Using strict validator for the alternate colorspace
						StrictValidationHandler strictHandler = new StrictValidationHandler();
						// A separate strict handler wrapped in its own tracking handler checks the
						// alternate, so the caller's handler does not see that check's findings
						// and the boolean result alone decides whether to switch.
						TrackingValidationHandler trHandler = new TrackingValidationHandler(strictHandler);
						altCSRet = validateColorSpace(m_pColorSpaceAdapter, m_dictName, altCS, processor, trHandler, m_pResources, pdf2ConversionOptions, conversionHandler, m_pGsList);

						if (altCSRet) {
							// Replaces the ICCBased entry with its alternate where the adapter
							// points. On success the handler's answer is returned directly, so the
							// version checks below and this scan's endColorSpaceScan are skipped.
							boolean setColorSpaceResult = m_pColorSpaceAdapter.setColorSpace(altCS);
							if (setColorSpaceResult) {
								// Inform the caller that correction has to be performed on the original
								// iccbased color space
								return conversionHandler.alternateColorSpaceUsedAsInvalidICCProfileFound(pdfICCColorSpace);
							}
							else {
								errorSet.addErrorCode(new PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed(objNum, objGen));
							}
						}
						else {
							errorSet.addErrorCode(new PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed(objNum, objGen));
						}
					}
					else {
						errorSet.addErrorCode(new PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed(objNum, objGen));
					}
				}

				// All three codes are built first; validateIccProfile adds at most one of them,
				// chosen by the profile's major version.
				PDFA2AbstractColorSpaceErrorCode iccVer5Error = new PDFA2ColorSpaceErrorICCProfileVersion5OrNewer(iccVersion, m_objNum, m_objGen);
				PDFA2AbstractColorSpaceErrorCode iccVerMinus1Error = new PDFA2ColorSpaceErrorICCProfileVersionOlderThan2(iccVersion, m_objNum, m_objGen);
				PDFA2AbstractColorSpaceErrorCode icc30Error = new PDFA2ColorSpaceErrorICCProfileVersion3(m_objNum, m_objGen);
				// Passes null validation options and asks for the version check. Version problems
				// only go into errorSet; a false result comes from the metadata step.
				boolean iccCSValidationResult = validateIccProfile(pdfICCProfile, iccVer5Error, iccVerMinus1Error, icc30Error, errorSet, processor, trackingHandler, null, true);
				// check to see error code version 5 or newer present or it is less than 2
				if ((errorSet.errorCodeSet(PDFA2ColorSpaceErrorICCProfileVersion5OrNewer.class) || errorSet.errorCodeSet(PDFA2ColorSpaceErrorICCProfileVersionOlderThan2.class)
						|| errorSet.errorCodeSet(PDFA2ColorSpaceErrorICCProfileVersion3.class)) && conversionHandler != null) {
					// May be the profile or custom profile is given. If given we will use it to
					// replace and clear the errorset
					PDFICCProfile customICCProfile = conversionHandler.getValidICCProfile(pdfICCProfile);
					// When the conversion handler supplies a usable profile it replaces the old
					// one, and the three version errors are removed so they are not reported for
					// the replaced profile.
					if (customICCProfile != null) {
						// Change the colorspace
						pdfICCColorSpace.setPDFICCProfile(customICCProfile);
						// Clear the error code errorset
						errorSet.unSetErrorCode(PDFA2ColorSpaceErrorICCProfileVersion5OrNewer.class);
						errorSet.unSetErrorCode(PDFA2ColorSpaceErrorICCProfileVersionOlderThan2.class);
						errorSet.unSetErrorCode(PDFA2ColorSpaceErrorICCProfileVersion3.class);
					}
				}
				// Checked after any profile swap, so a stop asked for by the metadata handler
				// still wins.
				if (!iccCSValidationResult) { return false; }
			}
			else if (m_pColorSpace instanceof PDFColorSpaceSeparation) {
				PDFColorSpaceSeparation pdfSeparationColorSpace = (PDFColorSpaceSeparation) m_pColorSpace;
				// Separation errors go into this scan's error set; only a stop from validating the
				// alternate makes this false.
				if (!validateSeparationSpace(m_dictName, pdfSeparationColorSpace, errorSet, processor, trackingHandler, conversionHandler, pdf2ConversionOptions, m_pResources, m_pGsList)) { return false; }
			}
			else if (m_pColorSpace instanceof PDFColorSpaceDeviceN) {
				PDFColorSpaceDeviceN pdfDeviceNColorSpace = (PDFColorSpaceDeviceN) m_pColorSpace;
				// Like the Separation branch, plus the colorant count and Colorants dictionary
				// checks.
				if (!validateDeviceNSpace(m_dictName, pdfDeviceNColorSpace, errorSet, processor, trackingHandler, conversionHandler, pdf2ConversionOptions, m_pResources, m_pGsList)) { return false; }
			}
			else if (m_pColorSpace instanceof PDFColorSpaceIndexed) {
				// Get the base color space and validate it
				PDFColorSpaceIndexed pdfIndexedColorSpace = (PDFColorSpaceIndexed) m_pColorSpace;
				// The base space is validated under the name Base with an Indexed adapter, so an
				// ICC fallback rewrites the base inside the indexed array.
				PDFColorSpace pdfColorSpace = pdfIndexedColorSpace.getBaseColorSpace();
				// If this Indexed entry is itself a Default entry whose base resolves to the
				// matching device family, the base is not validated and no error is added here.
				if (isAllowedForDefaultName(m_dictName, pdfColorSpace)) {
					PDFColorSpaceIndexedAdapter pdfColorSpaceIndexedAdapter = new PDFColorSpaceIndexedAdapter(pdfIndexedColorSpace);
					// Validate the required colorspace
					if (!validateColorSpace(pdfColorSpaceIndexedAdapter, ASName.k_Base, pdfColorSpace, processor, trackingHandler, m_pResources, pdf2ConversionOptions, conversionHandler,
							m_pGsList)) { return false; }
				}
			}
			else if (m_pColorSpace instanceof PDFColorSpacePattern) {
				// Get the pattern's underlying color space and validate it
				PDFColorSpacePattern pdfPatternColorSpace = (PDFColorSpacePattern) m_pColorSpace;
				// The pattern's underlying space may be null, which the nested call treats as
				// valid.
				PDFColorSpace pdfColorSpace = pdfPatternColorSpace.getPatternColorSpace();
				// Uses the same Default-name rule as the Indexed branch. The null adapter passed
				// below means the ICC alternate fallback cannot apply to a pattern's underlying
				// space.
				if (isAllowedForDefaultName(m_dictName, pdfColorSpace)) {
					// Validate the required colorspace
					validateColorSpace(null, ASName.k_Base, pdfColorSpace, processor, trackingHandler, m_pResources, pdf2ConversionOptions, conversionHandler, m_pGsList);
				}
			}
		}
		catch (PDFInvalidDocumentException ex) {

			// Structural faults raised by any branch, such as Separation or DeviceN arrays shorter
			// than four entries, become one general failure for this space.
			errorSet.addErrorCode(new PDFA2ColorSpaceErrorPDFGeneralFailure(m_pColorSpace.getCosObject().getObjNum(), m_objGen));
		}

		// If anything was reported then invoke the handler
		if (errorSet.hasErrors()) retVal = trackingHandler.colorSpaceError(errorSet);

		// colorSpaceError's answer decides whether validation goes on; false skips
		// endColorSpaceScan.
		if (retVal == false) { return false; }

		return trackingHandler.endColorSpaceScan();
	}

	/**
	 * Resolves through Pattern and Indexed layers and one Separation or DeviceN alternate, then
	 * returns false only when the key is a Default name and the space is the matching device
	 * family. Example: key DefaultCMYK with an Indexed space over DeviceCMYK gives false; key CS0
	 * with DeviceCMYK gives true, since only the three Default keys are tested.
	 */
	private static boolean isAllowedForDefaultName(ASName key, PDFColorSpace colorspace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		colorspace = resolveBaseColorSpace(colorspace);
		if (key == ASName.k_DefaultRGB && (colorspace instanceof PDFColorSpaceDeviceRGB)) { return false; }
		if (key == ASName.k_DefaultCMYK && (colorspace instanceof PDFColorSpaceDeviceCMYK)) { return false; }
		if (key == ASName.k_DefaultGray && (colorspace instanceof PDFColorSpaceDeviceGray)) { return false; }

		return true;
	}

	/**
	 * Requires at least four array entries (names, alternate, tint transform); a shorter array
	 * throws, and validateColorSpace turns that into a general failure. The alternate is validated
	 * first under the name Alternate, then the colorants are checked.
	 */
	private static boolean validateDeviceNSpace(ASName m_dictName, PDFColorSpaceDeviceN pdfDeviceNColorSpace, PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet, DocumentProcessor processor, TrackingValidationHandler trackingHandler,
			PDFA2ConversionHandler conversionHandler, PDFA2ConversionOptions pdf2ConversionOptions, PDFResources m_pResources, ArrayList<GState> m_pGsList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfDeviceNColorSpace.getCosArray().size() < 4) { throw new PDFInvalidDocumentException(pdfDeviceNColorSpace.getCosObject().getObjNum() + " is not a valid DeviceN color space."); }

		PDFColorSpace pdfColorSpace = pdfDeviceNColorSpace.getAlternateColorSpace();
		if (isAllowedForDefaultName(m_dictName, pdfColorSpace)) {
			// Binding the adapter to this DeviceN lets an ICC fallback in the alternate rewrite
			// the alternate inside this array.
			PDFColorSpaceDeviceNAdapter pdfDeviceNAdapter = new PDFColorSpaceDeviceNAdapter(pdfDeviceNColorSpace);
			// Validate the required colorspace
			if (!validateColorSpace(pdfDeviceNAdapter, ASName.k_Alternate, pdfColorSpace, processor, trackingHandler, m_pResources, pdf2ConversionOptions, conversionHandler, m_pGsList)) { return false; }
		}
		// Colorant problems only add errors, so once the alternate passes this method returns
		// true.
		checkDeviceNColorants(pdfDeviceNColorSpace, errorSet, processor);
		return true;
	}

	/**
	 * Adds errors for more than 32 colorant names, for the first name that is not valid UTF-8 and
	 * for spot names missing from the Colorants dictionary. A fifth array entry that is not a
	 * dictionary throws.
	 */
	private static void checkDeviceNColorants(PDFColorSpaceDeviceN deviceNColorSpace, PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet, DocumentProcessor processor) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		int m_colorantNameCount = 0, objNum = deviceNColorSpace.getCosObject().getObjNum(), objGen = deviceNColorSpace.getCosObject().getObjGen(), i;

		ASName[] colorantNames = deviceNColorSpace.getColorantNames();
		if (colorantNames != null) {
			m_colorantNameCount = colorantNames.length;
			// The count goes into the error: 33 names give one error carrying 33; exactly 32 is
			// allowed.
			if (m_colorantNameCount > 32) {
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNHasMoreThan32Colourants(m_colorantNameCount, objNum, objGen));
			}

			for (i = 0; i < m_colorantNameCount; i++) {
				// Only the first bad name is reported, because the loop stops there.
				if (!isValidColorantName(colorantNames[i])) {
					errorSet.addErrorCode(
							new PDFA2ColorSpaceErrorColorantNameNotValidUTF8(((colorantNames[i] != null) ? colorantNames[i].toString() : null), objNum, objGen));
					break;
				}
			}
		}
		// Entry four, when present, is the DeviceN attributes dictionary, which may hold
		// Colorants.
		if (deviceNColorSpace.getCosArray().size() > 4) {
			CosObject cosObject = deviceNColorSpace.getCosArray().get(4);
			if (!(cosObject instanceof CosDictionary)) { throw new PDFInvalidDocumentException("DeviceN colorspace array is invalid"); }

			CosDictionary deviceNAttrsDict = (CosDictionary) cosObject;
			CosDictionary pColorants = deviceNAttrsDict.getCosDictionary(ASName.k_Colorants);
			// Names present but no Colorants dictionary adds a single error and skips the per-name
			// checks.
			if (m_colorantNameCount != 0 && pColorants == null) {
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict(objNum, objGen));
				return;
			}

			// Checks the dictionary's own keys and its Separation arrays before testing the names
			// against it.
			checkColorantsDictionary(deviceNColorSpace, pColorants, errorSet, processor);

			if (m_colorantNameCount == 0) return;

			// Each name missing from Colorants adds its own error, so two missing names add two
			// entries.
			for (i = 0; i < m_colorantNameCount; i++) {
				if (!pColorants.containsKey(colorantNames[i])) {
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict(objNum, objGen));
				}
			}
		}
		else if (colorantNames != null && colorantNames.length != 0) {
			// With no attributes dictionary at all, any names add a single missing-colorant error.
			errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict(objNum, objGen));
		}

	}

	private static void checkColorantsDictionary(PDFColorSpaceDeviceN deviceNColorSpace, CosDictionary colorantsDict, PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet, DocumentProcessor processor)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {

		// Errors found in the Colorants dictionary all carry the DeviceN's object number and
		// generation.
		int objNum = deviceNColorSpace.getCosObject().getObjNum(), objGen = deviceNColorSpace.getCosObject().getObjGen();

		CosContainerValuesIterator it = null;
		// Unlike the DeviceN name array, every invalid key here adds its own error; the loop does
		// not stop early.
		Iterator<ASName> cosDictIt = colorantsDict.keyIterator();

		while (cosDictIt.hasNext()) {
			ASName dictionaryKey = cosDictIt.next();
			if (!isValidColorantName(dictionaryKey)) {
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorColorantNameNotValidUTF8(((dictionaryKey != null) ? dictionaryKey.toString() : null), objNum, objGen));
			}
		}

		it = colorantsDict.getValuesIterator();

		/*
		 * There are colorant infos/dictionary entries in Colorants dict There is an
		 * alternate colorspace
		 */
		PDFColorSpace basecompObjectColorSpace = deviceNColorSpace.getAlternateColorSpace();
		// get the tint transform object
		CosObject deviceNTTObj = deviceNColorSpace.getCosArray().get(3);
		// validate color spaces used in Colorants dictionary
		PDFColorSpaceSeparation colorantsSep = null;
		CosObject separationTTObj = null;

		while (it.hasNext()) {
			CosObject cosObject = it.next().getValue();
			// Every value must be a Separation array with at least four entries; others add a
			// general failure and the loop moves on to the next value.
			if (!(cosObject instanceof CosArray) || ((CosArray) cosObject).size() < 4) {
				// Should be an array encoded Separation
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorPDFGeneralFailure(objNum, objGen));
				continue;
			}

			// Check consistency
			checkSeparationConsistency(PDFColorSpaceSeparation.getInstance(cosObject), errorSet, processor);

			colorantsSep = PDFColorSpaceSeparation.getInstance(cosObject);
			PDFColorSpace colorantsAlternateSpace = colorantsSep.getAlternateColorSpace();
			// The Separation's alternate must equal the DeviceN's alternate; the else branch
			// covers a Separation with no alternate when the DeviceN has one. The first mismatch
			// adds one error and ends the whole check.
			if (colorantsAlternateSpace != null) {
				if (colorantsAlternateSpace.equals(basecompObjectColorSpace) == false) {
					// They are not the same color space
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray(objNum, objGen));
					return;
				}
			}
			else if (basecompObjectColorSpace != null && basecompObjectColorSpace.equals(colorantsAlternateSpace) == false) {
				// The base color space set to the main object is not the same color space
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray(objNum, objGen));
				return;
			}

			// Get tint transforms and check for equality
			separationTTObj = ((CosArray) cosObject).get(3);
			// Entry three of the Separation is likewise compared with the DeviceN's tint
			// transform, and the first mismatch ends the check.
			if (separationTTObj != null) {
				if (separationTTObj.equals(deviceNTTObj) == false) {
					// The base tint transform is not the same
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray(objNum, objGen));
					return;
				}
			}
			else if (deviceNTTObj != null) {
				// The base tint transform set to the main object is not the same
				if (deviceNTTObj.equals(separationTTObj) == false) {
					// The base tint transform is not the same
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray(objNum, objGen));
					return;
				}

			}
		}
	}

	private static boolean validateSeparationSpace(ASName m_dictName, PDFColorSpaceSeparation pdfSeparationColorSpace, PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet, DocumentProcessor processor,
			TrackingValidationHandler trackingHandler, PDFA2ConversionHandler conversionHandler, PDFA2ConversionOptions pdf2ConversionOptions, PDFResources m_pResources, ArrayList<GState> m_pGsList)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Fewer than four entries (name, colorant, alternate, tint transform) throws, and the
		// caller logs a general failure.
		if (pdfSeparationColorSpace.getCosArray().size() < 4) { throw new PDFInvalidDocumentException(pdfSeparationColorSpace.getCosObject().getObjNum() + " is not a valid separation color space."); }

		PDFColorSpace pdfColorSpace = pdfSeparationColorSpace.getAlternateColorSpace();
		if (isAllowedForDefaultName(m_dictName, pdfColorSpace)) {

			// The adapter lets an ICC fallback inside the alternate rewrite the alternate in this
			// Separation array.
			PDFColorSpaceSeparationAdapter pdfSeparationColorSpaceAdapter = new PDFColorSpaceSeparationAdapter(pdfSeparationColorSpace);
			// Validate the required colorspace
			if (!validateColorSpace(pdfSeparationColorSpaceAdapter, ASName.k_Alternate, pdfColorSpace, processor, trackingHandler, m_pResources, pdf2ConversionOptions, conversionHandler, m_pGsList)) { return false; }
		}

		ASName colorantName = pdfSeparationColorSpace.getColorantName();
		// Check if the name is not valid utf8
		if (!isValidColorantName(colorantName)) {
			errorSet.addErrorCode(new PDFA2ColorSpaceErrorColorantNameNotValidUTF8(((colorantName != null) ? colorantName.toString() : null), pdfSeparationColorSpace.getCosObject().getObjNum(),
					pdfSeparationColorSpace.getCosObject().getObjGen()));
		}
		// Runs even when the alternate was skipped for being a Default device space, so same-name
		// separations are still compared across the document.
		checkSeparationConsistency(pdfSeparationColorSpace, errorSet, processor);
		return true;
	}

	/**
	 * Null counts as valid; otherwise the name's raw bytes must decode as UTF-8 according to
	 * PDFText.
	 */
	private static boolean isValidColorantName(ASName colorantName) {
		if (colorantName == null) return true;

		return PDFText.isValidUTF8(colorantName.getBytes());
	}

	private static void checkSeparationConsistency(PDFColorSpaceSeparation pdfSeparationColorSpace, PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errorSet, DocumentProcessor processor)
			throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Check if the name is not same
		int objNum = pdfSeparationColorSpace.getCosObject().getObjNum(), objGen = pdfSeparationColorSpace.getCosObject().getObjGen();

		// separationColorSpaces holds the first Separation met for each colorant name, and
		// pendingNames holds names already found inconsistent; both live on the processor, so they
		// span every call made with it.
		Map<ASName, PDFColorSpaceSeparation> separationColorSpaces = processor.separationColorSpaces;
		Set<ASName> pendingNames = processor.pendingNames;

		ASName colorantName = pdfSeparationColorSpace.getColorantName();
		// A name already in conflict is reported again without comparing. Example: Spot1 first
		// with a CMYK alternate, then with an ICCBased one, flags Spot1; a third Spot1 identical
		// to the first is still reported.
		if (pendingNames.contains(colorantName)) {
			// Separation arrays have been checked previously and an error has
			// been reported
			errorSet.addErrorCode(new PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(objNum, objGen));
			return;
		}

		// Later arrays are always compared with the first one recorded, never with the one before
		// them.
		if (separationColorSpaces.containsKey(colorantName)) {
			PDFColorSpaceSeparation sep = separationColorSpaces.get(colorantName);

			// The separation array has been seen before so compare
			PDFColorSpace basecompObjectColorSpace = pdfSeparationColorSpace.getAlternateColorSpace();

			PDFColorSpace colorantsAlternateSpace = sep.getAlternateColorSpace();

			// The else branch handles a recorded Separation with no alternate when the current one
			// has one; either mismatch adds an error and puts the name in pendingNames.
			if (colorantsAlternateSpace != null) {
				if (!colorantsAlternateSpace.equals(basecompObjectColorSpace)) {
					// They are not the same color space
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(objNum, objGen));
					pendingNames.add(colorantName);
					return;
				}
			}
			else if (basecompObjectColorSpace != null && !basecompObjectColorSpace.equals(colorantsAlternateSpace)) {
				// The base color space set to the main object is not the same color space
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(objNum, objGen));
				pendingNames.add(colorantName);
				return;
			}

			// Get tint transforms and check for equality
			CosObject separationTTObj = sep.getCosArray().get(3);
			CosObject deviceNTTObj = pdfSeparationColorSpace.getCosArray().get(3);

			if (separationTTObj != null) {
				if (!separationTTObj.equals(deviceNTTObj)) {
					// The base tint transform is not the same
					errorSet.addErrorCode(new PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(objNum, objGen));
					pendingNames.add(colorantName);
					return;
				}
			}
			else if (deviceNTTObj != null && !deviceNTTObj.equals(separationTTObj)) {
				// The base tint transform is not the same
				errorSet.addErrorCode(new PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(objNum, objGen));
				pendingNames.add(colorantName);
				return;
			}

		}
		else {
			// The color space has not been seen before, so mark it as used
			separationColorSpaces.put(colorantName, pdfSeparationColorSpace);
		}

	}

	/**
	 * True only when the first PDF/A output intent has a destination profile whose color space
	 * type is RGB.
	 */
	static boolean hasRgbOutputIntent(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return matchesOutputIntentType(doc, Integer.valueOf(ICC_ColorSpace.TYPE_RGB));
	}

	/**
	 * Same test as the RGB helper but for a CMYK profile.
	 */
	static boolean hasCmykOutputIntent(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return matchesOutputIntentType(doc, Integer.valueOf(ICC_ColorSpace.TYPE_CMYK));
	}

	/**
	 * True when any output intent has the PDF/A subtype, whatever its profile.
	 */
	static boolean hasAnyOutputIntent(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return matchesOutputIntentType(doc, null);
	}

	/**
	 * Returns on the first intent whose subtype matches, so later intents are never looked at. A
	 * null expectedType accepts that intent without reading its profile. A missing profile, a type
	 * mismatch or a profile that cannot be read gives false.
	 */
	private static boolean matchesOutputIntentType(PDFDocument doc, Integer expectedType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFOutputIntentsList outputIntents = doc.requireCatalog().getOutputIntents();
		if (outputIntents == null) { return false; }
		for (PDFOutputIntent intent : outputIntents) {
			ASName ss = intent.getSubType();
			// Ignore all other output intent subtypes
			if (!ss.equals(PdfaConstants.pdfa1Subtype)) {
				continue;
			}
			// Found the matching outputIntent, checking if a color space is needed
			if (expectedType == null) { return true; }
			PDFICCProfile destProfile = intent.getDestOutputProfile();
			if (destProfile == null) { return false; }
			try {
				// Compares with the ColorSpace type constants that ICC_ColorSpace inherits from
				// java.awt.color.ColorSpace.
				return destProfile.getColorSpace().getType() == expectedType.intValue();
			}
			catch (PDFInvalidDocumentException e) {
				return false;
			}
			catch (PDFIOException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Adds at most one version error when asked to check the version, then validates XMP metadata
	 * attached to the profile. Returns false only when metadata processing or the handler's XMP
	 * error callback asks to stop; version errors are left in errorSet for the caller to report.
	 */
	static <T extends PDFA2AbstractErrorCode> boolean validateIccProfile(PDFICCProfile pICCProfile, T iccVer5Error, T iccVerMinus1Error, T icc30Error, PDFA2ErrorSet<T> errorSet, DocumentProcessor processor,
			TrackingValidationHandler trackingHandler, PDFA2ValidationOptions pdfA2ValidationOptions, boolean checkICCProfileVersion) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (checkICCProfileVersion == true) {
			// The cast assumes the profile's color space is an ICC_ColorSpace, as the ICCBased
			// branch also does.
			ICC_Profile srcProfile = ((ICC_ColorSpace) pICCProfile.getColorSpace()).getProfile();
			T pICCError;

			// A null result means the version is allowed, and nothing is added.
			if ((pICCError = selectIccVersionError(srcProfile, iccVer5Error, iccVerMinus1Error, icc30Error)) != null) errorSet.addErrorCode(pICCError);
		}

		// Metadata validation of ICC Profile
		PDFMetadata ICCProfileMetadata = pICCProfile.getMetadata();
		// Only a stream whose Type is Metadata and Subtype is XML is treated as XMP; any other
		// metadata is ignored here.
		if (ICCProfileMetadata != null && ICCProfileMetadata.getType() == ASName.k_Metadata && ICCProfileMetadata.getSubtype() == ASName.k_XML) {
			// A fresh collector per profile keeps this profile's XMP errors apart from other
			// metadata errors.
			PDFA2XMPErrorCollector xmpErrorColollector = new PDFA2XMPErrorCollector();
			if (!MetadataProcessor.processXMP(processor, pICCProfile.getPDFDocument(), pICCProfile, null, null, null, trackingHandler, pdfA2ValidationOptions, xmpErrorColollector)) return false;

			if (xmpErrorColollector.hasErrors() && trackingHandler.iccProfileXMPError(xmpErrorColollector) == false) return false;
		}

		return true;
	}

	// Picks the error matching the profile's major version, or null if the version is allowed.
	static <T extends PDFA2AbstractErrorCode> T selectIccVersionError(ICC_Profile srcProfileObj, T iccVer5Error, T iccVerMinus1Error, T icc30Error) {
		int iccProfileVersion = srcProfileObj.getMajorVersion();
		// Uses only the major version: 5 or higher gives iccVer5Error, 0 or 1 gives
		// iccVerMinus1Error, 3 gives icc30Error, and 2 or 4 give null.
		if (iccProfileVersion > 0x04) {

			return iccVer5Error;
		}
		else if (iccProfileVersion < 0x02) {

			return iccVerMinus1Error;
		}
		else if (iccProfileVersion == 0x03) { return icc30Error; }
		return null;
	}

	/**
	 * Returns false only when the mode argument is 1, the flag is true and the space resolves to
	 * an ICCBased space with a CMYK profile. Example: overprint on, mode 1 and an ICC CMYK space
	 * give false, and the caller logs an error; mode 0 returns true at once.
	 */
	static boolean isBlockedIccColorSpace(boolean isStrokingColor, int nRenderIntent, PDFColorSpace pdfColorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (nRenderIntent != 1) { return true; }

		// Resolve Pattern/Indexed/Separation/DeviceN to the underlying color space
		PDFColorSpace pColorSpace = resolveBaseColorSpace(pdfColorSpace);
		if (pColorSpace instanceof PDFColorSpaceICCBased) {
			PDFColorSpaceICCBased iccBasedCS = (PDFColorSpaceICCBased) pColorSpace;
			// Profile type is read through java.awt; TYPE_CMYK identifies a four-channel CMYK
			// profile.
			ICC_ColorSpace iccbasedColorSpace = (ICC_ColorSpace) iccBasedCS.getPDFICCProfile().getColorSpace();
			if (iccbasedColorSpace.getType() == ICC_ColorSpace.TYPE_CMYK && nRenderIntent == 1 && isStrokingColor == true) { return false; }
		}
		return true;
	}

	// Returns the colorspace beneath Pattern/Indexed/Separation/DeviceN indirection.
	static PDFColorSpace resolveBaseColorSpace(PDFColorSpace pColorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pColorSpace instanceof PDFColorSpacePattern) {
			return resolveBaseColorSpace(((PDFColorSpacePattern) pColorSpace).getPatternColorSpace());
		}
		else if (pColorSpace instanceof PDFColorSpaceIndexed) {
			return resolveBaseColorSpace(((PDFColorSpaceIndexed) pColorSpace).getBaseColorSpace());
		}
		else if (pColorSpace instanceof PDFColorSpaceSeparation) { return ((PDFColorSpaceSeparation) pColorSpace).getAlternateColorSpace(); }
		else if (pColorSpace instanceof PDFColorSpaceDeviceN) { return ((PDFColorSpaceDeviceN) pColorSpace).getAlternateColorSpace(); }

		return pColorSpace;
	}

	/**
	 * Validates the default entry for a single graphics state, passing a structure tree helper so
	 * that a missing default sets helper flags instead of adding errorCode. After success, and
	 * only when asked, the state's name is set to m_dictName.
	 */
	static <T extends PDFA2AbstractErrorCode> boolean validateColorSpaceState(DocumentProcessor processor, PDFResources pResources, PDFA2ConformanceLevel pdf2ConformanceLevel, TrackingValidationHandler trackingHandler,
			PDFA2ConversionHandler conversionHandler, PDFA2ConversionOptions pdf2ConversionOptions, PDFA2ErrorSet<T> errorSet, T errorCode, boolean updateColorSpace, ASName m_dictName, final GState pGState,
			StructureTreeHelper stHelper) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		// The shared routine takes a list, so the one state is wrapped in a list of one.
		ArrayList<GState> list = new ArrayList<GState>(1);
		list.add(pGState);

		boolean m_validationResult = validateNamedColorSpaceWithDefaults(processor, pResources, trackingHandler, conversionHandler, pdf2ConversionOptions, errorSet, errorCode, m_dictName, list, stHelper);
		if (!m_validationResult) return false;

		if (updateColorSpace == true) pGState.setName(m_dictName);

		return true;
	}

	/**
	 * Variant without a structure helper, so a missing default is always recorded as errorCode.
	 */
	static <T extends PDFA2AbstractErrorCode> boolean validateNamedColorSpace(DocumentProcessor processor, PDFResources pResources, TrackingValidationHandler trackingHandler, PDFA2ConversionHandler conversionHandler,
			PDFA2ConversionOptions pdf2ConversionOptions, PDFA2ErrorSet<T> errorSet, T errorCode, ASName m_dictName, ArrayList<GState> list)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return validateNamedColorSpaceWithDefaults(processor, pResources, trackingHandler, conversionHandler, pdf2ConversionOptions, errorSet, errorCode, m_dictName, list, null);
	}

	/**
	 * Makes sure the resources define m_dictName, then validates whatever entry they hold. When it
	 * is missing and the processor has not flagged the name, a default from the conversion options
	 * is installed if a conversion handler is present; otherwise an error or helper flag records
	 * the gap. Returns false if the handler rejects the install or the entry's validation stops.
	 */
	static <T extends PDFA2AbstractErrorCode> boolean validateNamedColorSpaceWithDefaults(DocumentProcessor processor, PDFResources pResources, TrackingValidationHandler trackingHandler,
			PDFA2ConversionHandler conversionHandler, PDFA2ConversionOptions pdf2ConversionOptions, PDFA2ErrorSet<T> errorSet, T errorCode, ASName m_dictName, ArrayList<GState> list, StructureTreeHelper stHelper)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFColorSpaceMap csMap = pResources.getColorSpaceMap();
		// Despite its name, m_pColorSpace is a boolean: true when the map already holds an entry
		// for the name.
		boolean m_pColorSpace = ((csMap != null) ? csMap.get(m_dictName) != null : false);
		PDFColorSpace pColorSpace = null;

		// If the given name is already processed, then don't add error
		if (processor.isNameFlagged(m_dictName) == false && m_pColorSpace == false) {
			// Options are read only when a conversion handler is present, so validation without
			// conversion never installs defaults.
			if (conversionHandler != null && (pColorSpace = pdf2ConversionOptions.getDefaultDeviceColorSpace(m_dictName)) != null) {
				// Install the default device color space from the conversion options

				if (csMap == null) {
					// A new map is attached to the resources so the entry installed next can be
					// found by the lookup below.
					csMap = PDFColorSpaceMap.newInstance(processor.document);
					pResources.setColorSpaceMap(csMap);
				}

				csMap.set(m_dictName, pColorSpace);

				// The handler is told about every default it installs and can stop validation by
				// returning false.
				if (!conversionHandler.defaultColorSpaceSet(m_dictName, pColorSpace)) { return false; }
			}
			else if (stHelper == null) {
				errorSet.addErrorCode(errorCode);
			}
			else {
				// DefaultRGB sets the filled flag, DefaultCMYK the stroked flag and DefaultGray
				// the visible flag; other names set nothing.
				if (m_dictName == ASName.k_DefaultRGB)
					stHelper.getFlags().setFilled(true);
				else if (m_dictName == ASName.k_DefaultCMYK)
					stHelper.getFlags().setStroked(true);
				else if (m_dictName == ASName.k_DefaultGray) stHelper.getFlags().setVisible(true);
			}
		}
		// Read again so that a default installed above is the one validated.
		pColorSpace = (csMap != null) ? csMap.get(m_dictName) : null;

		// Validated with no adapter, so an ICC entry cannot fall back to its alternate here; a
		// missing entry is null and passes.
		if (!validateColorSpace(null, m_dictName, pColorSpace, processor, trackingHandler, pResources, pdf2ConversionOptions, conversionHandler, list)) { return false; }

		return true;
	}
}
