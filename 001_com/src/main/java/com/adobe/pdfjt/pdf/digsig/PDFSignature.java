/*
 * Wraps a PDF signature dictionary and maps typed getters and setters onto its keys: Type, Filter,
 * SubFilter, R, Contents, ByteRange, Cert, Reference, Prop_Build, Changes, Name, M, Location,
 * Reason, ContactInfo and the authentication properties. The newInstance overloads fill in default
 * filter and subfilter values, then end in one package-private factory that sets Type to Sig along
 * with both names. Most optional setters remove their key when given null, while missing numeric
 * entries read back as 0. generateRollBackDocument opens a second CosDocument over the current
 * document's byte reader, bounded by this signature's recorded EOF and sharing its decryption
 * security manager.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFSignature extends PDFCosDictionary
{
    /**
     * Key of the long array written by setChanges and read by getChanges.
     */
    public static final ASName k_Changes =
        ASName.create("Changes");

    public static final ASName k_DocMDP =
        ASName.create("DocMDP");

    public static final ASName k_UR =
        ASName.create("UR");

    public static final ASName k_UB1 =
        ASName.create("UB1");

    public static final ASName k_UR3 =
        ASName.create("UR3");

    public static final ASName k_FieldMDP =
        ASName.create("FieldMDP");

    public static final ASName k_Identity =
        ASName.create("Identity");

    /**
     * Key of the array that getSignatureReferences wraps and setReferences writes or removes.
     */
    public static final ASName k_Reference =
        ASName.create("Reference");

    /**
     * Digest algorithm names kept as PDF name objects.
     */
    public static final ASName k_MD5 = ASName.create("MD5");
    public static final ASName k_SHA1 = ASName.create("SHA1");
    public static final ASName k_SHA256 = ASName.create("SHA256");
    public static final ASName k_SHA384 = ASName.create("SHA384");
    public static final ASName k_SHA512 = ASName.create("SHA512");
    public static final ASName k_RIPEMD160 = ASName.create("RIPEMD160");

    /**
     * Filter names of signature handlers.
     */
    public static final ASName k_Adobe_PPKLite =
        ASName.create("Adobe.PPKLite");

    public static final ASName k_Adobe_PPKMS =
        ASName.create("Adobe.PPKMS");

    /**
     * SubFilter names of signature formats.
     */
    public static final ASName k_adbe_x509_rsa_sha1 =
        ASName.create("adbe.x509.rsa_sha1");

    public static final ASName k_adbe_pkcs7_sha1 =
        ASName.create("adbe.pkcs7.sha1");

    public static final ASName k_adbe_pkcs7_detached =
        ASName.create("adbe.pkcs7.detached");

    public static final ASName k_ETSI_RFC3161 =
        ASName.create("ETSI.RFC3161");

    public static final ASName k_ETSI_CADES_detached =
        ASName.create("ETSI.CAdES.detached");

    /**
     * Key of the numeric entry behind getAuthenticationTime and setAuthenticationTime.
     */
    public static final ASName k_Prop_AuthTime =
        ASName.create("Prop_AuthTime");

    /**
     * Plain Java strings, not PDF names, for cipher and algorithm identifiers.
     */
    public static final String RSACipher = "RSA";
    public static final String DSASigAlgorithm = "DSA";
    public static final String RipeMDOID = "1.3.36.3.3.1.2";
    public static final String ECCipher = "EC";

    /**
     * Protected so subclasses can extend it; other callers obtain instances through getInstance or
     * newInstance.
     */
    protected PDFSignature(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSignature getInstance(final CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        // Same pattern as the other wrappers: no object gives null, otherwise a cached
        // PDFSignature is reused before a new one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }
        PDFSignature pdfSignature = PDFCosObject.getCachedInstance(cosObject,
                                                                                  PDFSignature.class);
        if (pdfSignature == null) {
            pdfSignature = new PDFSignature(cosObject);
        }
        return pdfSignature;
    }

    public static PDFSignature newInstance(final PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Uses the AdobePPKLite filter and the PKCS7Detached subfilter, the same defaults the
        // three-argument overload applies for null arguments.
        return newInstance(pdfDocument,
                PDFSignatureFilter.AdobePPKLite.toString(),
                PDFSignatureSubFilter.PKCS7Detached.toString());
    }

    public static PDFSignature newInstance(final PDFDocument pdfDocument,
            final PDFSignatureSubFilter subFilter)
                    throws PDFInvalidDocumentException, PDFIOException,
                           PDFSecurityException
            {
        // A null filter is passed on, so the next overload replaces it with AdobePPKLite.
        return newInstance(pdfDocument, null, subFilter);
    }

    public static PDFSignature newInstance(
            final PDFDocument pdfDocument,
            PDFSignatureFilter filter,
            PDFSignatureSubFilter subFilter)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // Either argument may be null; each null falls back to its default independently.
        if (filter == null) {
            filter = PDFSignatureFilter.AdobePPKLite;
        }
        if (subFilter == null) {
            subFilter = PDFSignatureSubFilter.PKCS7Detached;
        }
        return newInstance(pdfDocument,
                filter.toString(),
                subFilter.toString());
    }

    /**
     * Every public newInstance overload ends here. Type is set first and then both names, so a new
     * signature always carries Type, Filter and SubFilter. Because setFilterName rejects a null
     * name, Filter cannot be left empty.
     */
    static PDFSignature newInstance(final PDFDocument pdfDocument,
                                    final String filterName,
                                    final String subFilterName)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosDictionary cosDictionary =
            PDFCosObject.newCosDictionary(pdfDocument);
        final PDFSignature pdfSignature = new PDFSignature(cosDictionary);
        pdfSignature.setType(ASName.k_Sig);
        pdfSignature.setFilterName(ASName.create(filterName));
        pdfSignature.setSubFilterName(ASName.create(subFilterName));
        return pdfSignature;
    }

    protected void setType(final ASName type)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Type, type);
    }

    public int getVersion()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // A missing R entry yields 0, so "absent" and "version 0" cannot be told apart; setVersion
        // keeps this consistent.
        int version = 0;
        if (getCosDictionary().containsKey(ASName.k_R))
        {
            version = getDictionaryIntValue(ASName.k_R);
        }
        return version;
    }

    public void setVersion(int version)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Writing 0 removes R instead of storing it, so getVersion still returns 0 and the
        // dictionary gains no explicit zero.
        if (version == 0) {
            removeValue(ASName.k_R);
        }
        else {
            setDictionaryIntValue(ASName.k_R, version);
        }
    }

    public ASName getFilterName()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Filter);
    }

    void setFilterName(ASName filterName)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Unlike most setters in this class, null is rejected with an exception rather than
        // removing the key, because Filter must be present.
        if (filterName == null) {
            throw new PDFInvalidDocumentException("Invalid Parameter:" +
                "filter entry can not be null");
        }
        setDictionaryNameValue(ASName.k_Filter, filterName);
    }

    public ASName getSubFilterName()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_SubFilter);
    }

    public void setSubFilterName(final ASName subFilterName)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // There is no null check here, unlike setFilterName.
        setDictionaryNameValue(ASName.k_SubFilter, subFilterName);
    }

    public byte[] getContents()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Returns the raw bytes of the Contents string, or null when the entry is missing.
        byte[] contentsBytes = null;
        CosString contentsValue =
            getCosDictionary().getCosString(
                    ASName.k_Contents);
        if (contentsValue != null) {
            contentsBytes = contentsValue.byteArrayValue();
        }
        return contentsBytes;
    }

    public void setContents(byte[] contents)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        if (contents == null) {
            throw new PDFInvalidDocumentException("Invalid Parameter:" +
                "contents entry can not be null");
        }
        // The value is stored first and then fetched back as a CosString, because the write flags
        // below are set on the stored object.
        setDictionaryByteArrayValue(ASName.k_Contents, contents);
        CosString contentsValue =
            getCosDictionary().getCosString(
                    ASName.k_Contents);
        // Contents is written as a hex string.
        contentsValue.setWriteHex(true);
        // The PDF standard leaves a signature's Contents string unencrypted, so the encryption
        // flag is cleared to keep the bytes as given.
        if (contentsValue.getToEncrypt()) {
            contentsValue.setToEncrypt(false);
        }
    }

    public long[] getByteRanges()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Null when ByteRange is missing; otherwise each array element is returned as a long.
        long[] byteRanges = null;
        CosArray byteRangesValue =
            getDictionaryArrayValue(ASName.k_ByteRange);
        if (byteRangesValue != null) {
            byteRanges = byteRangesValue.getArrayLong();
        }
        return byteRanges;

    }

    public void setByteRanges(long[] byteRanges)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        CosArray cosArray = null;
        // An existing array is cleared and refilled in place, so the same Cos object stays in the
        // dictionary; otherwise a new array is created and attached before it is filled. Example:
        // {0, 840, 960, 240} stores four entries, which as offset/length pairs cover bytes 0–839
        // and 960–1199.
        if (getCosDictionary().containsKey(ASName.k_ByteRange))
        {
            cosArray = getDictionaryArrayValue(ASName.k_ByteRange);
            cosArray.clear();
        }
        else {
            cosArray = PDFCosObject.newCosArray(getPDFDocument());
            setDictionaryArrayValue(ASName.k_ByteRange, cosArray);
        }
        for(int i = 0; i < byteRanges.length; i++) {
            // Each value is inserted at index i, so the stored order matches the input order.
            cosArray.addLong(i, byteRanges[i]);
        }
    }

    public byte[][] getCertificates()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Cert may hold either a single string or an array of strings, and both are returned as an
        // array of byte arrays. Example: a single string gives an array of length 1 that holds its
        // bytes.
        byte[][] certificates = null;
        CosObject certsValue =
            getDictionaryCosObjectValue(ASName.k_Cert);
        if (certsValue == null) {
            certificates = null;
        }
        else if (certsValue instanceof CosArray) {
            certificates = ((CosArray) certsValue).getArrayBytes();
        }
        else if (certsValue instanceof CosString) {
            CosString certString = (CosString) certsValue;
            certificates = new byte[1][];
            certificates[0] = certString.byteArrayValue();
        }
        else {
            // Any other object type under Cert is treated as an invalid document.
            throw new PDFInvalidDocumentException("Cos String or Array Expected");
        }
        return certificates;
    }

    public void setCertificate(byte[] certificate)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Stores one certificate as a plain string, which getCertificates later returns as a
        // one-element array.
        setDictionaryByteArrayValue(ASName.k_Cert, certificate);
    }

    public void setCertificates(byte[][] certificates)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        PDFDocument pdfDocument = getPDFDocument();
        // Always writes an array, even for one certificate, with each certificate wrapped in a new
        // string. The array replaces whatever Cert held before.
        final CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);
        for(int i = 0; i < certificates.length; i++) {
            cosArray.add(PDFCosObject.newCosString(pdfDocument,
                    certificates[i]));
        }
        setDictionaryArrayValue(ASName.k_Cert, cosArray);
    }

    public PDFSignatureReferenceList getSignatureReferences()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Wraps whatever array sits under Reference; the result for a missing entry depends on
        // PDFSignatureReferenceList.getInstance.
        return PDFSignatureReferenceList.getInstance(
                getDictionaryArrayValue(k_Reference));
    }

    public void setReferences(final PDFSignatureReferenceList refsList)
    throws PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException
    {
        // Null removes the Reference entry; otherwise the list's own Cos array is stored.
        if (refsList == null) {
            removeValue(k_Reference);
        }
        else {
            setDictionaryArrayValue(k_Reference, refsList.getCosArray());
        }
    }

    public void setPDFBuildPropDictionary(
            final PDFFilterBuildData pdfFilterBuildData,
            final PDFAppBuildData pdfAppBuildData,
            final PDFSigQBuildData pdfSigQBuildData,
            final PDFPubSecBuildData pdfPubSecBuildData)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // A fresh Prop_Build dictionary is built on every call and replaces any earlier one, so
        // parts passed as null are absent afterwards rather than kept from before.
        final PDFBuildProp pdfBuildProp = PDFBuildProp.newInstance(getPDFDocument());
        if (pdfFilterBuildData != null) {
            pdfBuildProp.setFilterDict(pdfFilterBuildData);
        }
        if (pdfAppBuildData != null) {
            pdfBuildProp.setAppDict(pdfAppBuildData);
        }
        if (pdfSigQBuildData != null) {
            pdfBuildProp.setSigQDict(pdfSigQBuildData);
        }
        if (pdfPubSecBuildData != null) {
            pdfBuildProp.setPubSecDict(pdfPubSecBuildData);
        }
        setDictionaryValue(ASName.k_Prop_Build, pdfBuildProp);
    }

    public PDFBuildProp getPDFBuildPropDictionary()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Null when Prop_Build is missing; otherwise the dictionary is wrapped, reusing any cached
        // PDFBuildProp.
        final CosDictionary cosDictionary =
            getDictionaryDictionaryValue(ASName.k_Prop_Build);
        if (cosDictionary != null) {
            return PDFBuildProp.getInstance(cosDictionary);
        }
        return null;
    }

    public ASName getType()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Returns objRevision of signature dictionary
     *
     * @return objRevision of Signature Dictionary in Document
     */
    public int getRevision() {
        // The revision comes from the Cos object itself, not from any dictionary key.
        return getCosObject().getObjRevision();
    }

    public void setChanges(long[] changes)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {
        // Null removes Changes; otherwise the longs are stored as an array.
        if (changes == null) {
            removeValue(k_Changes);
        }
        else {
            setDictionaryArrayValue(k_Changes, changes);
        }
    }

    public long[] getChanges()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException {
        long[] changes = null;
        // Null when Changes is missing.
        CosArray changesArray = getDictionaryArrayValue(k_Changes);
        if (changesArray != null) {
            changes = changesArray.getArrayLong();
        }
        return changes;
    }

    public String getName()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // Read as a text string; the setter below removes the key when given null.
        return getDictionaryTextStringValue(ASName.k_Name);
    }

    public void setName(String name)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        if (name == null) {
            removeValue(ASName.k_Name);
        }
        else {
            setDictionaryStringValue(ASName.k_Name, name);
        }
    }

    public ASDate getDate()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // The signing time is stored under the M key as a PDF date.
        return getDictionaryDateValue(ASName.k_M);
    }

    public void setDate(final ASDate date)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // Null removes M; otherwise the date is written in PDF date form.
        if (date == null) {
            removeValue(ASName.k_M);
        }
        else {
            setDictionaryDateValue(ASName.k_M, date);
        }
    }

    public String getLocation()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // Location, Reason and ContactInfo follow the same pattern as Name: read as text strings,
        // removed when set to null.
        return getDictionaryTextStringValue(ASName.k_Location);
    }

    public void setLocation(String location)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        if (location == null) {
            removeValue(ASName.k_Location);
        }
        else {
            setDictionaryStringValue(ASName.k_Location, location);
        }
    }

    public String getReason()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        return getDictionaryTextStringValue(ASName.k_Reason);
    }

    public void setReason(String reason)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        if (reason == null) {
            removeValue(ASName.k_Reason);
        }
        else {
            setDictionaryStringValue(ASName.k_Reason, reason);
        }
    }

    public String getContactInfo()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        return getDictionaryTextStringValue(ASName.k_ContactInfo);
    }

    public void setContactInfo(String contactInfo)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        if (contactInfo == null) {
            removeValue(ASName.k_ContactInfo);
        }
        else {
            setDictionaryStringValue(ASName.k_ContactInfo, contactInfo);
        }
    }

    public long getAuthenticationTime()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // A missing entry reads as 0; any stored numeric type is narrowed to long.
        Number number = getDictionaryNumericValue(k_Prop_AuthTime);
        return (number!=null)? number.longValue() : 0;
    }

    public void setAuthenticationTime(final Long authTime)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // authTime is unboxed, so it must not be null; unlike the other optional setters, there is
        // no removal path here.
        setDictionaryIntValue(k_Prop_AuthTime, authTime.longValue());
    }

    public ASName getAuthenticationType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // The Prop_AuthType key is created on each call rather than held in a constant like
        // Prop_AuthTime; getter and setter use the same name.
        return getDictionaryNameValue(ASName.create("Prop_AuthType"));
    }

    public void setAuthenticationType(final ASName authType)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        if (authType == null) {
            removeValue(ASName.create("Prop_AuthType"));
        }
        else {
            setDictionaryNameValue(ASName.create("Prop_AuthType"), authType);
        }
    }

    public CosDocument generateRollBackDocument()
            throws PDFCosParseException, PDFSecurityException, PDFIOException {
        // The open options carry the EOF value recorded on this signature's Cos object. The new
        // CosDocument is then built over the current document's byte reader with those options.
        final RollBackOpenOptions openOptions = new RollBackOpenOptions();
        openOptions.setEofValue(getCosObject().getObjEOF());
        final CosDocument cosDocument = CosDocument.newDocument(
                getPDFDocument().getCosDocument().getByteReader(), openOptions);
        final com.adobe.pdfjt.core.securityframework.SecurityManager decryptionSM =
                (getPDFDocument().getCosDocument().getEncryption()
                        .getDecryptionSecurityManager());
        // The current document's decryption security manager is passed on only when one exists, so
        // encrypted content in the new document can be read the same way.
        if (decryptionSM != null) {
            cosDocument.getEncryption().setDecryptionSecurityManager(decryptionSM);
        }
        return cosDocument;
    }

    /**
     * Adds nothing to CosOpenOptions; generateRollBackDocument builds its options from this type.
     */
    private static final class RollBackOpenOptions extends CosOpenOptions {}
}
