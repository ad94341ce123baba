/*
 * Holds what every spider content set dictionary shares: Type, the S subtype, SI source
 * information, CT content type, TS time stamp, ID, and a presence test for O, whose reading each
 * subclass supplies through getO. A subclass either builds a new dictionary through the protected
 * constructor taking a document and a subtype, which writes Type and S, or wraps an existing
 * dictionary through the constructor taking a COS object. SI may hold one source information
 * dictionary or an array of them. getSourceInfo gives a list whenever SI is present, and
 * setSourceInfo picks the stored form by list size.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public abstract class
PDFSpiderContentSet extends PDFCosDictionary
{
    /**
     * Type name written into each dictionary created through the document constructor; wrapped
     * dictionaries keep whatever Type they already hold.
     */
    private final static ASName SPIDER_CONTENT_SET_TYPE = ASName.create("SpiderContentSet");

    protected PDFSpiderContentSet(final PDFDocument pdfDocument, final ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException {
        // Allocates the dictionary first, then writes Type and S, so a content set created this
        // way starts with both keys; a null subtype makes this constructor throw.
        super(PDFCosObject.newCosDictionary(pdfDocument));
        initType();
        setSubtype(subtype);
    }
    

    /**
     * Wraps an existing dictionary without writing anything, so Type and S are left as found in
     * the document.
     */
    protected
    PDFSpiderContentSet(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public ASName
    getType() throws PDFInvalidDocumentException,
    		PDFIOException,
            PDFSecurityException {
		return getDictionaryNameValue(ASName.k_Type);
	}
    
    /**
     * Private and called only from the creating constructor, so Type cannot be set again through
     * this class.
     */
    private void
    initType() throws PDFInvalidDocumentException,
                         PDFIOException,
                         PDFSecurityException {
		setDictionaryNameValue(ASName.k_Type, SPIDER_CONTENT_SET_TYPE);
	}
    
    public boolean
    hasType() throws PDFInvalidDocumentException,
    		PDFIOException,
            PDFSecurityException {
		return dictionaryContains(ASName.k_Type);
	}

	public PDFSourceInfoArray
    getSourceInfo()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        final CosObject siObject = getDictionaryCosObjectValue(ASName.k_SI);
        // Stays null when SI is absent, so the method returns null rather than an empty list.
        PDFSourceInfoArray sourceInfo = null;
        if (siObject != null) {
            // type 5: the SI entry is an array of source information dictionaries
            if ((siObject.getType() == CosObject.t_Array)) {
                sourceInfo = PDFSourceInfoArray.getInstance(siObject);
            } else {
                // A single dictionary is wrapped and put into a fresh array created here; that
                // array is not stored under SI, so the dictionary entry keeps its single form.
                final PDFSourceInfo si = PDFSourceInfo.getInstance(siObject);
                sourceInfo = PDFSourceInfoArray.newInstance(getPDFDocument());
                sourceInfo.add(si);
            }
        }
        return sourceInfo;
    }

    public void
    setSourceInfo(final PDFSourceInfoArray si)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {

        // A null or empty list is refused because SI is treated as required. Example: a list of
        // one item stores that dictionary itself under SI, a list of three stores the array, and
        // getSourceInfo turns either back into a list.
        if (si == null || si.size() == 0) {
            throw new PDFInvalidParameterException("SourceInfo is a required key therefore cannot be removed.");
        } else if (si.size() == 1) {
            setDictionaryValue(ASName.k_SI, si.get(0));
        } else {
            setDictionaryValue(ASName.k_SI, si);
        }
    }

    public boolean
    hasSourceInfo() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return dictionaryContains(ASName.k_SI);
    }

    public ASString
    getContentType() throws PDFInvalidDocumentException,
                            PDFIOException,
                            PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_CT);
    }

    public void
    setContentType(final ASString contentType)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // Unlike setID and setSubtype, neither setContentType overload checks for null.
        setDictionaryASStringValue(ASName.k_CT, contentType);
    }
    
    public void
    setContentType(final byte[] contentType)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_CT, contentType);
    }

    public boolean
    hasContentType() throws PDFInvalidDocumentException,
                            PDFIOException,
                            PDFSecurityException
    {
        return dictionaryContains(ASName.k_CT);
    }

    public ASName
    getSubtype() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        // Returns whatever S holds with no check; requireSubtype is the form that fails when S is
        // missing.
        return getDictionaryNameValue(ASName.k_S);
    }

    private void
    setSubtype(final ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused because S is required, and PDFSpiderContentSetFactory uses S to choose
        // the subclass when reading the dictionary back.
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
        }
        setDictionaryNameValue(ASName.k_S, subtype);
    }

    public ASName
    requireSubtype() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        // Turns a missing S into a document error, matching PDFSpiderContentSetFactory, which also
        // rejects a content set without S.
        final ASName subtype = getDictionaryNameValue(ASName.k_S);
        if (subtype == null) {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        }
        return subtype;
    }

    public boolean
    hasSubtype() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return dictionaryContains(ASName.k_S);
    }

    public ASDate
    getTS() throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_TS);
    }
    
    /**
     * Each subclass decides how the O entry is read and what its list holds; hasO only tests
     * whether the key is present.
     */
    public abstract
    PDFCosArrayList getO()	throws PDFInvalidDocumentException,
    					PDFIOException, PDFSecurityException;
    
    public boolean 
	hasO() throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
	{
		return dictionaryContains(ASName.k_O);
	}

    public void
    setTS(final ASDate timeStamp) throws PDFInvalidDocumentException, PDFIOException,
                                         PDFSecurityException, PDFInvalidParameterException
    {
        // Unlike PDFSourceInfo.setTS, this setter has no null branch and always goes through
        // setDictionaryDateValue.
        setDictionaryDateValue(ASName.k_TS, timeStamp);
    }

    public boolean
    hasTimeStamp() throws PDFInvalidDocumentException,
                          PDFIOException,
                          PDFSecurityException
    {
        return dictionaryContains(ASName.k_TS);
    }

    public ASString
    getID() throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_ID);
    }

    public void
    setID(final ASString id)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused because ID is treated as required; the byte array overload below keeps
        // the same rule.
        if (id == null) {
            throw new PDFInvalidParameterException("ID is a required key therefore cannot be removed.");
        }
        setDictionaryASStringValue(ASName.k_ID, id);
    }
 
    public void
    setID(final byte[] id) throws PDFInvalidDocumentException, PDFIOException,
                                  PDFSecurityException, PDFInvalidParameterException
    {
        if (id == null) {
            throw new PDFInvalidParameterException("ID is a required key therefore cannot be removed.");
        }
        setDictionaryByteArrayValue(ASName.k_ID, id);
    }

    public ASString
    requireID() throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException
    {
        // Reads ID as a string and turns its absence into a document error, for callers that
        // cannot go on without an ID.
        final ASString id = getDictionaryStringValue(ASName.k_ID);
        if (id == null) {
            throw new PDFInvalidDocumentException("Could not get ID");
        }
        return id;
    }

    public boolean
    hasID() throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return dictionaryContains(ASName.k_ID);
    }
}
