package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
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

/**
 * Represents a Seed Value Dictionary, which specifies a set of restrictions to
 * be placed on a corresponding Signature Field.
 */
public class PDFSignatureFieldSeedValue extends PDFCosDictionary
{
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kFilter = 0x01;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kSubFilter = 0x02;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kV = 0x04;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kReasons = 0x08;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kLegalAttestation = 0x10;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kAddRevInfo=0x20;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kDigestMethod=0x40;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kLockDocument=0x80;
    /**
     * Bit flags to be used with the {@link PDFSignatureFieldSeedValue#setFlags(Integer)} method.
     */
    public static final int kAppearanceFilter=0x100;

    /**
     * This value can be used with the {@link PDFSignatureFieldSeedValue#setReasons(String[])} method to force the
     * signer to manually provide a reason.
     */
    public static final String EMPTY_REASON_STRING = ".";
    //used by getMDP and setMDP
    private static final ASName mdpKey = ASName.create("MDP");
    //used by getLegalAttestations and setLegalAttestations
    private static final ASName legalAttestationKey = ASName.create("LegalAttestation");
    //used by getReasons and setReasons
    private static final ASName reasonsKey = ASName.create("Reasons");
    //used by getPDFTimeStamp and setPDFTimeStamp
    private static final ASName timeStampKey = ASName.create("TimeStamp");
    //used by getMDP and setMDP
    private static final ASName permissionKey = ASName.create("P");
    //used by getDigestMethod and setDigestMethod
    private static final ASName digestMethodKey = ASName.create("DigestMethod");
    //used by getAddRevInfo and setRevInfoFlag
    private static final ASName addRevInfoKey = ASName.create("AddRevInfo");
    //used by getLockDocument and setLockDocument
    private static final ASName lockDocumentKey = ASName.create("LockDocument");
    //used by getAppearanceFilter and setAppearanceFilter
    private static final ASName appearanceFilterKey = ASName.create("AppearanceFilter");

    /**
     * This constructor sets no entries. newInstance is the path that adds Type SV, and getInstance
     * reuses a cached wrapper when one exists.
     */
    protected PDFSignatureFieldSeedValue(final CosObject cos_obj)
            throws PDFInvalidDocumentException
    {
        super(cos_obj);
    }

    /**
     * Gets a PDFSignatureFieldSeedValue from a CosObject.
     * @param cosObject The CosObject
     * @return A PDFSignatureFieldSeedValue instance representing the CosObject, null if the input is null.
     * @throws PDFInvalidDocumentException If the cosObject is not a PDFSignatureFieldSeedValue.
     */
    public static PDFSignatureFieldSeedValue getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so callers of getInstance must
        // check the result.
        if (checkNullCosObject(cosObject) == null)
            return null;

        // Looks for a wrapper already cached for this CosObject under this class. A new one is
        // constructed only when none is found, so repeated calls can return the same instance.
        PDFSignatureFieldSeedValue hit = PDFCosObject.getCachedInstance(cosObject, PDFSignatureFieldSeedValue.class);
        if (null == hit)
            hit = new PDFSignatureFieldSeedValue(cosObject);
        return hit;
    }


    /**
     * Creates a {@link PDFSignatureFieldSeedValue} object.
     * @param document The document in which the signature field seed value object will be created.
     * @return An instance of {@link PDFSignatureFieldSeedValue} posessing a protected PDF dictionary.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public static PDFSignatureFieldSeedValue newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new dictionary belongs to the given document. Type is set to SV straight away, so
        // getType reports SV for every dictionary made here.
        final CosDictionary cd = PDFCosObject.newCosDictionary(document);
        PDFSignatureFieldSeedValue pdfSFSV =  new PDFSignatureFieldSeedValue(cd);
        pdfSFSV.setDictionaryNameValue(ASName.k_Type, ASName.k_SV);
        return  pdfSFSV;
    }
    
    /**
     * Gets the type of dictionary. It is SV for a seed value dictionary.
     * @return dictionary type name.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getType() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
    
    /**
     * Gets the entry indicating the name of handler to be used for signature
     * verification.
     * @return filter name value.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getFilter() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return getDictionaryNameValue(ASName.k_Filter);
    }

    /**
     * Sets the entry indicating the name of handler to be used for signature
     * verification.
     * @param name filter name value.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setFilter(final ASName name) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        setDictionaryNameValue(ASName.k_Filter, name);
    }
    
    /**
     * Gets an array of entries indicating the names of handler(s) to be used
     * for signature verification.
     * @return array of name values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName[] getSubFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // An absent SubFilter gives null, not an empty array, so callers can tell a missing entry
        // from a stored empty array.
        final CosArray ca = getDictionaryArrayValue(ASName.k_SubFilter);
        if (ca == null)
            return null;
        // The result has one slot per stored element, in stored order.
        final ASName[] sub_filter = new ASName[ca.size()];
        for (int x = 0; x < sub_filter.length; x++)
            sub_filter[x] = ca.getName(x);
        return sub_filter;
    }

    /**
     * Sets an array of entries indicating the names of handler(s) to be used
     * for signature verification.
     * @param subfilter array of name values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setSubFilters(final ASName[] subfilter) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // null removes the entry. An array whose elements are all null also removes it, so an
        // empty SubFilter array is never written.
        if (subfilter == null)
        {
            removeValue(ASName.k_SubFilter);
        }
        else
        {   // insert elements with non-null values into the array
            final CosArray val = PDFCosObject.newCosArray(getPDFDocument());
            // index counts only the names actually added, so skipped nulls leave no gaps. For
            // example, {a, null, b} is stored as [a b] at indexes 0 and 1.
            int index = 0;
            for (int i = 0; i < subfilter.length; ++i)
            {
                if (subfilter[i] != null)
                    val.addName(index++, subfilter[i]);
            }
            // Only set the array if there is any element inside
            if (val.size() > 0)
                setDictionaryArrayValue(ASName.k_SubFilter, val);
            else
                removeValue(ASName.k_SubFilter);
        }
    }
    
    /**
     * Gets the entry that represents the minor version of the name of handler
     * to be used for signature verification.
     * @return Decimal numeric value.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public Double getVersion()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Checked first so that an absent V is reported as null, matching setVersion, where null
        // removes the entry.
        if (getCosDictionary().containsKey(ASName.k_V))
            return getDictionaryDoubleValue(ASName.k_V);
        return null;
    }

    /**
     * Sets the entry that represents the minor version of the name of handler
     * to be used for signature verification.
     * @param value Decimal numeric value.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     * @throws PDFInvalidParameterException Indicates that an invalid parameter was passed.
     */
    public void setVersion(final Double value) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // A null value removes V, so getVersion then returns null again. Any non-null value,
        // including 0.0, is written.
        if (value == null)
            removeValue(ASName.k_V);
        else
            setDictionaryDoubleValue(ASName.k_V, value.doubleValue());
    }

    /**
     * Gets the PDFCertificateSeedValue for the Certificate Seed Value Dictionary. If the 
     * Cert entry isn't present in the SV dictionary, this method returns <code>null</code>.
     * @return PDFCertificateSeedValue.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public PDFCertificateSeedValue getPDFCertificateSeedValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return PDFCertificateSeedValue.getInstance(
                getDictionaryCosObjectValue(ASName.k_Cert));
    }
    
    /**
     * Sets the PDFCertificateSeedValue as a Certificate Seed Value Dictionary.
     * If PDFCertificateSeedValue is <code>null</code> or empty, then the Cert entry and its value are removed.
     * @param cert_seed_value {@link PDFCertificateSeedValue} instance.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setPDFCertificateSeedValue(final PDFCertificateSeedValue cert_seed_value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // An empty certificate seed value is treated like null, so a Cert entry is never written
        // with nothing in it; any existing entry is removed instead.
        if(cert_seed_value == null || cert_seed_value.isEmpty())
            removeValue(ASName.k_Cert);
        else
            setDictionaryValue(ASName.k_Cert, cert_seed_value);
    }

    /**
     * Gets the Reason array, citing why the signature has been applied.
     * @return An array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public String[] getReasons()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // An absent Reasons entry yields null. setReasons also leaves the entry absent when given
        // only EMPTY_REASON_STRING, so both cases read back as null.
        final CosArray ca = getDictionaryArrayValue(reasonsKey);
        if (ca == null)
            return null;
        // Elements are converted in stored order, one string per element.
        final String[] reasons = new String[ca.size()];
        for (int x = 0; x < reasons.length; x++)
        {
            final ASString rn = ca.getString(x);
            reasons[x] = rn.asString();
        }
        return reasons;
    }

    /**
     * Sets the Reason array, citing why the signature has been applied.
     * <p>If a user must provide a reason for the signature at the
     * time of signing, the array can contain a single element set to {@link PDFSignatureFieldSeedValue#EMPTY_REASON_STRING}.</p>
     * @param reasons The array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setReasons(final String[] reasons)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A null array removes Reasons. Otherwise null and zero-length strings are dropped, and
        // the entry is removed when nothing is left.
        if (reasons == null)
        {
            removeValue(reasonsKey);
        }
        else
        {   // insert only non-null, non-empty values into the reason array
            final CosArray val = PDFCosObject.newCosArray(getPDFDocument());
            for (int i = 0; i < reasons.length; ++i)
                if (reasons[i] != null && reasons[i].length() > 0)
                    val.addText(reasons[i]);
            // Only set the array if there is any element inside
            if (val.size() > 0)
            {
                // When exactly one element survives and it equals EMPTY_REASON_STRING, the entry
                // is removed rather than written, so {"."} and {".", ""} both end with no Reasons
                // entry. When "." appears alongside other reasons, it is kept as an ordinary
                // element.
                if (val.size() == 1)
                {
                    //remove the entry if the only element is the empty reason string
                    if (val.getText(0).equals(EMPTY_REASON_STRING))
                        removeValue(reasonsKey);
                    else
                        setDictionaryArrayValue(reasonsKey, val);
                }
                else
                    setDictionaryArrayValue(reasonsKey, val);
            }
            else
                removeValue(reasonsKey);
        }
    }

    /**
     * Gets the P value in the MDP dictionary that describes what modifications to the document
     * the signer is allowed to make.
     * @return an integer followed by the type of change that is allowed.
     * <ul>
     * <li> <code> 1 </code> No changes are allowed.</li>
     * <li> <code> 2 </code> Format changes, page filling, and signing are allowed.</li>
     * <li> <code> 3 </code> Annotation creation, deletion, and modification; page filling; and signing are allowed,
     *  as well as the changes allowed by the previous item.</li>
     * </ul>
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public Integer getMDP()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // An absent MDP dictionary, a missing P, or a P that is not numeric all give null.
        CosDictionary mdpd = getDictionaryDictionaryValue(mdpKey);
        if (mdpd != null)
        {
            CosObject value = mdpd.get(permissionKey);
            if (value != null && value instanceof CosNumeric)
                return  ((CosNumeric)value).intValue();
        }

        return null;
    }

    /**
     * Sets the P value in the MDP dictionary that describes what modifications to the document
     * the signer is allowed to make.
     * <p> The value of p can be one of the following.</p>
     * <ul>
     * <li> <code> 1 </code> No changes are allowed.</li>
     * <li> <code> 2 </code> Format changes, page filling, and signing are allowed.</li>
     * <li> <code> 3 </code> Annotation creation, deletion, and modification; page filling; and signing are allowed,
     *  as well as the changes allowed by the previous item.</li>
     * </ul>
     * @param value An integer indicating the type of change that is allowed.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setMDP(final Integer value) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // null removes the whole MDP dictionary, not just P, so any other entries it held are
        // dropped as well.
        if (value == null)
        {
            removeValue(mdpKey);
        } 
        else
        {
            // An existing MDP dictionary is reused and only its P is overwritten, so its other
            // entries survive. A new one is created and attached before P is put, and only when
            // none is present.
            CosDictionary mdpd = getDictionaryDictionaryValue(mdpKey);

            if (mdpd == null)
            {
                mdpd = PDFCosObject.newCosDictionary(getPDFDocument());
                setDictionaryValue(mdpKey, mdpd);
            }
            // Any int is stored as given; nothing here limits it, so callers keep it to the values
            // listed above.
            mdpd.put(permissionKey, value.intValue());
        }
    }

    /**
     * Gets the PDFTimeStampSeed for a time stamp seed dictionary which includes the parameters that should be used when applying a 
     * time stamp as part of a signature or standalone. If the TimeStamp entry isn't present in the 
     * SV dictionary, this method returns <code> null </code>.
     * @return PDFTimeStampSeed.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public PDFTimeStampSeed getPDFTimeStamp()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return PDFTimeStampSeed.getInstance(
            getDictionaryCosObjectValue(timeStampKey));
    }
    
    /**
     * Sets the PDFTimeStampSeed for a time stamp seed dictionary which includes the parameters that should be used when applying a 
     * time stamp as part of a signature or standalone.
     * @param time_stamp_seed_value PDFTimeStampSeed instance.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setPDFTimeStamp(final PDFTimeStampSeed time_stamp_seed_value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Unlike setPDFCertificateSeedValue, there is no null or empty check here; the value goes
        // straight to setDictionaryValue.
        setDictionaryValue(timeStampKey, time_stamp_seed_value);
    }

    /**
     * Gets the LegalAttestations array which contains text strings that
     * represent a variety of candidate responses to <b>Attestation Guidelines</b>
     * that the signer should select before signing. 
     * @return An array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public String[] getLegalAttestations()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // An absent LegalAttestation entry gives null. Otherwise the array is read back in stored
        // order, one string per element.
        final CosArray ca = getDictionaryArrayValue(legalAttestationKey);
        if (ca == null)
            return null;

        final String[] attestations = new String[ca.size()];
        for (int x = 0; x < attestations.length; x++)
        {
            final ASString rn = ca.getString(x);
            attestations[x] = rn.asString();
        }
        return attestations;
    }

    /**
     * Sets the LegalAttestations array which contains text strings that
     * represent a variety of candidate responses to <b>Attestation Guidelines</b>
     * that the signer should select before signing.
     * @param attestations The array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setLegalAttestations(final String[] attestations)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // This uses the same filtering as setReasons but has no special case for
        // EMPTY_REASON_STRING, so a single "." is stored.
        if (attestations == null)
        {
            removeValue(legalAttestationKey);
        }
        else
        {   // insert only non-null, non-empty values into the array
            final CosArray val = PDFCosObject.newCosArray(getPDFDocument());
            for (int i = 0; i < attestations.length; ++i)
                if (attestations[i] != null && attestations[i].length() > 0)
                    val.addText(attestations[i]);
            // Only set the array if there is any element inside
            if (val.size() > 0)
                setDictionaryArrayValue(legalAttestationKey, val);
            else
                removeValue(legalAttestationKey);
        }
    }

    /**
     * Gets the AppearanceFilter that contains the name of the appearance filter
     * that a signature producer application should provide to a signer to
     * determine the appearance that would best represent the signer's intent at
     * the time of signing.
     * @return text strings that that represents appearance attributes in editor's language.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public String getAppearanceFilter()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // A missing AppearanceFilter gives null rather than an empty string.
        final ASString s = getDictionaryStringValue(appearanceFilterKey);
        if (s == null)
            return null;
        return s.asString();
    }

    /**
     * Sets the AppearanceFilter that contains the name of the appearance filter
     * that a signature producer application should provide to a signer to
     * determine the appearance that would best represent the signer's intent at
     * the time of signing.
     * @param filter text strings that that represents appearance attributes in
     *            editor's language.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setAppearanceFilter(final String filter)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // The string goes straight to setDictionaryStringValue, without the null and empty
        // filtering the array setters apply.
        setDictionaryStringValue(appearanceFilterKey, filter);
    }
    
    /**
     * Gets the AddRevInfo flag which indicates whether revocation information
     * should be added to validation-related information (VRI) dictionary
     * related to the signature when a document is signed. The default value is <code> false </code>.
     * @return <code>true</code> if it should collect the revocation info in CRL and OCSP objects for KTA 
     *  and LT, <code>false</code> otherwise
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public boolean getAddRevInfo()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The containsKey check makes an absent AddRevInfo read as false, the documented default.
        if (getCosDictionary().containsKey(addRevInfoKey))
            return getDictionaryBooleanValue(addRevInfoKey);
        return false;
    }

    /**
     * Sets the AddRevInfo flag which indicates whether revocation information
     * should be added to validation-related information (VRI) dictionary
     * related to the signature when a document is signed. The default value is <code> false </code>.
     * @param addRevInfo <code>true</code> if it should collect the revocation info in CRL and OCSP objects for KTA 
     *  and LT, <code>false</code> otherwise
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setRevInfoFlag(final boolean addRevInfo)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // false removes the entry instead of writing false, so this setter only ever leaves
        // AddRevInfo true or absent. getAddRevInfo reads absence as false, so both read back the
        // same.
        if (addRevInfo == false)
            removeValue(addRevInfoKey);
        else
            setDictionaryBooleanValue(addRevInfoKey, Boolean.valueOf(addRevInfo));
    }

    /**
     * Gets Digest Method array containing 1 or more strings corresponding to
     * the digest methods that can be used. When an array with multiple values
     * is present, the signing application should choose one of the values based
     * on security policies. If the DigestMethod array is absent, then no
     * digest method may be used. 
     * @return An array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public String[] getDigestMethod()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // DigestMethod is stored as names but returned as strings. An absent entry gives null.
        final CosArray ca = getDictionaryArrayValue(digestMethodKey);
        if (ca == null)
            return null;

        final String[] dmtd = new String[ca.size()];
        for (int x = 0; x < dmtd.length; x++)
        {
            final ASName mtdn = ca.getName(x);
            dmtd[x] = mtdn.asString(false);
        }
        return dmtd;
    }

    /**
     * Sets Digest Method array containing 1 or more strings corresponding to
     * the digest methods that can be used. When an array with multiple values
     * is present, the signing application should choose one of the values based
     * on security policies. If the DigestMethod array is absent, then no
     * digest method may be used. 
     * @param methods The array of string values.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     * @throws PDFInvalidParameterException Indicates that an invalid parameter was passed.
     */
    public void setDigestMethod(final String[] methods)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
    {
        // null removes DigestMethod. Any null or zero-length element throws before the dictionary
        // is touched, because the array is attached only after the loop. A zero-length methods
        // array removes the entry.
        if (methods == null)
        {
            removeValue(digestMethodKey);
        }
        else
        {
            final CosArray val = PDFCosObject.newCosArray(getPDFDocument());
            for (int i = 0; i < methods.length; ++i)
            {
                // For a null element, the message reads "The digest method null is not supported".
                if (methods[i] == null || methods[i].length() <= 0)
                    throw new PDFInvalidParameterException("The digest method "
                            + methods[i] + " is not supported");
                else
                {
                    // Each string becomes a name through ASName.create. The strings are not
                    // checked against any list of known digest methods.
                    val.addName(ASName.create(methods[i]));
                }
            }
            // Only set the array if there is any element inside
            if (val.size() > 0)
                setDictionaryArrayValue(digestMethodKey, val);
            else
                removeValue(digestMethodKey);
        }
    }

    /**
     * Gets the Ff flag which shows which entries in the seed value dictionary are required.
     * If a bit is set in this flag, the corresponding entry must be present in the signature 
     * dictionary associated with any signature of this type.
     * @return The flag value.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public int getFlags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // A missing Ff reads as 0, meaning no bit is set and no entry is marked required.
        if (getCosDictionary().containsKey(ASName.k_Ff))
            return getDictionaryIntValue(ASName.k_Ff);
        return 0;
    }

    /**
     * Sets the Ff flag which shows which entries in the seed value dictionary are required.
     * If a bit is set in this flag, the corresponding entry must be present in the signature 
     * dictionary associated with any signature of this type.
     * If the flag value passed in is null, the Ff entry is removed from the seed 
     * value dictionary. 
     * @param flags The flag value, a combination of the bits from {@link PDFSignatureFieldSeedValue#kFilter} to 
     * {@link PDFSignatureFieldSeedValue#kAppearanceFilter}.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setFlags(final Integer flags)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // null removes Ff, while 0 is written as Ff 0; getFlags returns 0 for both. Bits combine
        // with OR: kFilter | kReasons = 0x01 | 0x08 = 0x09 marks Filter and Reasons as required.
        if (flags == null)
            removeValue(ASName.k_Ff);
        else
            setDictionaryIntValue(ASName.k_Ff, flags.intValue());
        
    }

    /**
     * Sets the LockDocument entry, which indicates whether the document should be locked
     * when the signature is applied.
     * @param name The name value of the LockDocument entry.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public void setLockDocument(final ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // The name is stored as given. getLockDocument reports an absent entry as null.
        setDictionaryNameValue(lockDocumentKey, name);
    }

    /**
     * Gets the LockDocument entry, which indicates whether the document should be locked
     * when the signature is applied.
     * @return The name value of the LockDocument entry, or <code>null</code> if it is absent.
     * @throws PDFInvalidDocumentException Indicates that the document is invalid.
     * @throws PDFIOException An I/O exception has occurred.
     * @throws PDFSecurityException Indicates that there has been a security violation.
     */
    public ASName getLockDocument() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        if (getCosDictionary().containsKey(lockDocumentKey))
            return getDictionaryNameValue(lockDocumentKey);
        return null;
    }
}
// End of file.
