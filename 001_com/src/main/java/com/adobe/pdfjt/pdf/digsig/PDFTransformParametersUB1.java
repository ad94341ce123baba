package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * The PDFTransformParametersUB1 class is the same as the PDFTransformParametersUR class with the
 * exception of setters, which are not supported. UB1 rights are respected through ubiquity
 * signatures, so there is no need to write methods to alter this by the user.
 * 
 * See: The PDFTransformParametersUR class encapsulates all parameters needed to define a
 * RightsManagement transform.
 */

public class PDFTransformParametersUB1 extends PDFTransformParametersUR {

	/**
	 * Key read by getTimeOfUbiquitization.
	 */
	private static final ASName timeOfUbiquitizationName = ASName
	        .create("TimeOfUbiquitization");

	/**
	 * The constructor is private and the class has no newInstance, so instances only wrap existing
	 * dictionaries through getInstance.
	 */
	private PDFTransformParametersUB1(CosObject cosObject)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		super(cosObject);
	}

	public static PDFTransformParametersUB1 getInstance(final CosObject cosObject)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// A null or null-like CosObject yields null.
		if (PDFCosObject.checkNullCosObject(cosObject) == null) {
			return null;
		}

		PDFTransformParametersUB1 cachedObject = PDFCosObject
		        .getCachedInstance(cosObject, PDFTransformParametersUB1.class);
		if (cachedObject == null) {
			cachedObject = new PDFTransformParametersUB1(cosObject);
		}
		return cachedObject;
	}

	/**
	 * Get the TimeOfUbiquitization
	 * 
	 * @return the TimeOfUbiquitization entry, or an empty string if absent
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public String getTimeOfUbiquitization() throws PDFInvalidDocumentException,
	        PDFIOException, PDFSecurityException {
		// An absent entry yields an empty string rather than null, unlike getRightsID.
		String timeOfUbiquitizationString = "";
		if (getCosDictionary().containsKey(timeOfUbiquitizationName)) {
			timeOfUbiquitizationString = getDictionaryTextStringValue(timeOfUbiquitizationName);
		}
		return timeOfUbiquitizationString;
	}

	/**
	 * Return the version of the dictionary -- stored as a string
	 * 
	 * @return String
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	@Override
	public String getVersion() throws PDFInvalidDocumentException, PDFIOException,
	        PDFSecurityException {
		// Overrides the inherited getter to read V as a double value rendered as a string.
		return getDictionaryDoubleValueAsString(ASName.k_V);
	}

	/**
	 * Gets the Rights Id associated with the document.
	 * 
	 * @return String[] the string entries of the RightsID array
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public String[] getRightsID() throws PDFInvalidDocumentException, PDFIOException,
	        PDFSecurityException {
		CosArray rightsIDArray = getDictionaryArrayValue(ASName.create("RightsID"));
		String[] list = null;

		// An absent or empty RightsID yields null, never an empty array.
		if (rightsIDArray != null && rightsIDArray.size() != 0) {
			list = new String[rightsIDArray.size()];
		}
		else {
			return list;
		}

		// idsCount packs the collected strings at the front. The array keeps the full RightsID
		// length, so skipped entries leave null slots at the end. Three entries with one
		// non-string give two strings followed by one null.
		int idsCount = 0;
		ASString curValue;

		for (int i = 0; i < rightsIDArray.size(); i++) {
			// only string entries are collected
			if (rightsIDArray.getType(i) == CosObject.t_String) {
				curValue = rightsIDArray.getString(i);
				if (curValue != null) {
					list[idsCount++] = curValue.asString();
				}
			}
		}

		return list;
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param rights usage rights
	 * @throws PDFUnsupportedFeatureException
	 * 
	 * @see PDFURDocument
	 */
	@Override
	public void setDocumentUsageRights(PDFURDocument[] rights)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Every setter in this class throws PDFUnsupportedFeatureException, so UB1 rights can be
		// read but never changed through this wrapper.
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param rights usage rights
	 * @throws PDFUnsupportedFeatureException
	 * 
	 * @see PDFURAnnots
	 */
	@Override
	public void setAnnotationUsageRights(PDFURAnnots[] rights)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param rights usage rights
	 * @throws PDFUnsupportedFeatureException
	 * 
	 * @see PDFURForm
	 */
	@Override
	public void setFormUsageRights(PDFURForm[] rights) throws PDFInvalidDocumentException,
	        PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param rights usage rights
	 * @throws PDFUnsupportedFeatureException
	 * 
	 * @see PDFURSignature
	 */
	@Override
	public void setSignatureUsageRights(PDFURSignature[] rights)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param rights usage rights
	 * @throws PDFUnsupportedFeatureException
	 * 
	 * @see PDFUsageRight
	 */
	@Override
	public void setEFUsageRights(PDFUsageRight[] rights) throws PDFInvalidDocumentException,
	        PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param message
	 * @throws PDFUnsupportedFeatureException
	 * 
	 */
	@Override
	public void setMessage(String message) throws PDFInvalidDocumentException,
	        PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * This method is not needed in UB1 as the ubiquity signatures will be interpreted
	 * to grant complete UR rights.
	 * 
	 * @param restrict
	 * @throws PDFUnsupportedFeatureException
	 * 
	 */
	@Override
	public void setRestrictPermissions(boolean restrict)
	        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

	/**
	 * The version cannot be set for UB1.
	 * 
	 * @param version
	 * @throws PDFUnsupportedFeatureException
	 */
	@Override
	public void setVersion(String version) throws PDFInvalidDocumentException,
	        PDFIOException, PDFSecurityException {
		// setVersion throws as well, so V can only be read, through the getVersion override.
		throw new PDFUnsupportedFeatureException("Cannot set any UB1 rights");
	}

}
