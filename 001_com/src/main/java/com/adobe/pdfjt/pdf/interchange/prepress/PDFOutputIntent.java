package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;

/*
	The OutputIntent is a dictionary that when used in aggregate provides information about the
	destination and intended color conversion for a PDF file.
 */
public class PDFOutputIntent extends PDFCosDictionary {
    /**
     * Dictionary keys used by this wrapper. Type is always set to OutputIntent by newInstance.
     */
    protected static final ASName k_OutputIntent = ASName.create("OutputIntent");
    protected static final ASName k_OutputCondition = ASName.create("OutputCondition");
    protected static final ASName k_OutputConditionIdentifier = ASName.create("OutputConditionIdentifier");
    protected static final ASName k_RegistryName = ASName.create("RegistryName");
    protected static final ASName k_Info = ASName.create("Info");
    protected static final ASName k_DestOutputProfile = ASName.create("DestOutputProfile");

    public PDFOutputIntent(CosObject in)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(in);
    }

    /**
     * A null input returns null. A dictionary that already has a wrapper returns that cached
     * instance instead of a new one.
     */
    public static PDFOutputIntent getInstance(CosObject in)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (null == checkNullCosObject(in)) {
            return null;
        }
        PDFOutputIntent result = getCachedInstance(in, com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent.class);
        if (null == result) {
            result = new PDFOutputIntent(in);
        }
        return result;
    }

    /*
		Create a new output intent dictionary
		in	: The PDFDocument with which the new output intent is to be associated
		in	: subType, name for the S field of OutputIntent dictionary
		@param outputConditionIdentifier The mandatory output condition identifier.
	 */
    public static PDFOutputIntent newInstance(PDFDocument in, String subType, String outputConditionIdentifier)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The dictionary is created in the given document, then filled with the three entries
        // newInstance always writes: OutputConditionIdentifier, Type and S.
        CosDictionary intentDict = PDFCosObject.newCosDictionary(in);
        PDFOutputIntent newInst = new PDFOutputIntent(intentDict);

        //OutputConditionIdentifier is required
        newInst.setOutputConditionIdentifier(outputConditionIdentifier);

        //Add required entries Type and S (subtype)
        newInst.setDictionaryNameValue(ASName.k_Type, k_OutputIntent);
        // subType is turned into a name as given, with no check against known subtypes.
        newInst.setDictionaryNameValue(ASName.k_S, ASName.create(subType));

        return newInst;
    }

    // getSubType the PDFOutputIntent
    public ASName getSubType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        //Required
        return getDictionaryNameValue(ASName.k_S);
    }

    // setOutputCondition the PDFOutputIntent
    public void setOutputCondition(String outputCondition)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The value is stored as a string entry.
        setDictionaryStringValue(k_OutputCondition, outputCondition);
    }

    // getOutputCondition the PDFOutputIntent
    public String getOutputCondition()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns null when the entry is absent; otherwise it returns the decoded text of the
        // stored string.
        ASString value = getDictionaryStringValue(k_OutputCondition);
        if (null == value) {
            return null;
        }
        return value.asString();
    }

    // setOutputConditionIdentifier the PDFOutputIntent
    public void setOutputConditionIdentifier(String outputConditionIdentifier)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        //Required
        setDictionaryStringValue(k_OutputConditionIdentifier, outputConditionIdentifier);
    }

    // getOutputConditionIdentifier the PDFOutputIntent
    public String getOutputConditionIdentifier()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        //Required
        ASString value = getDictionaryStringValue(k_OutputConditionIdentifier);
        // Even though newInstance always sets this entry, a dictionary read from a file may lack
        // it, so null is possible here.
        if (null == value) {
            return null;
        }
        return value.asString();
    }

    // setRegistryName the PDFOutputIntent
    public void setRegistryName(String registryName)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryStringValue(k_RegistryName, registryName);
    }

    // getRegistryName the PDFOutputIntent
    public String getRegistryName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns null when the optional entry is absent.
        ASString value = getDictionaryStringValue(k_RegistryName);
        if (null == value) {
            return null;
        }
        return value.asString();
    }

    // setInfo the PDFOutputIntent
    public void setInfo(String info)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryStringValue(k_Info, info);
    }

    // getInfo the PDFOutputIntent
    public String getInfo()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns null when the optional entry is absent.
        ASString value = getDictionaryStringValue(k_Info);
        if (null == value) {
            return null;
        }
        return value.asString();
    }

    // setDestOutputProfile the PDFOutputIntent
    public void setDestOutputProfile(PDFICCProfile destOutputProfile)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The profile is stored as given under DestOutputProfile.
        setDictionaryValue(k_DestOutputProfile, destOutputProfile);
    }

    // getDestOutputProfile the PDFOutputIntent
    public PDFICCProfile getDestOutputProfile()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The null check means an absent profile returns null before any ICC wrapper is built.
        CosObject value = getDictionaryValue(k_DestOutputProfile);
        if (null == value) {
            return null;
        }
        return PDFICCProfile.getInstance(value);
    }

    /**
     * @return PDFDestOutputProfileRef
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFDestOutputProfileRef getDestOutputProfileRef()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Reads the DestOutputProfileRef entry as a dictionary and wraps it.
        return PDFDestOutputProfileRef.getInstance(getDictionaryDictionaryValue(ASName.k_DestOutputProfileRef));
    }

    /**
     * Sets the DestOutputProfileRef entry of this outputIntent.
     * @param destOutputProfileRef the DestOutputProfileRef entry of this outputIntent.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setDestOutputProfileRef(PDFDestOutputProfileRef destOutputProfileRef) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Stores the reference dictionary under DestOutputProfileRef.
        setDictionaryValue(ASName.k_DestOutputProfileRef, destOutputProfileRef);
    }
}
