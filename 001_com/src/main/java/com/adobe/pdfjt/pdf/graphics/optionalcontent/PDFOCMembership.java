/*
 * Wraps a COS dictionary for optional content membership, reading and writing its OCGs, P and VE
 * entries through the inherited dictionary accessors. getInstance returns a cached wrapper of the
 * same object when there is one and builds a new one otherwise. newInstance creates the dictionary
 * in the given document and sets its Type. getOCGs and getVisibilityExpression wrap whatever the
 * entry holds each time they are called.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * An optional content membership dictionary (Type OCMD): content is visible according to the
 * state of its groups (OCGs) and the visibility policy (P), or to its visibility expression (VE).
 */
public class PDFOCMembership extends PDFOCObject
{
    protected PDFOCMembership(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFOCMembership getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject gives null there is nothing to wrap, and null is returned
        // instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this COS object is returned first; a new one is built only
        // when none is found.
        PDFOCMembership instance = PDFCosObject.getCachedInstance(cosObject, PDFOCMembership.class);
        if (instance == null)
        {
            instance = new PDFOCMembership(cosObject);
        }
        return instance;
    }

    /**
     * A new membership dictionary with Type OCMD and no groups.
     */
    public static PDFOCMembership newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDFOCMembership membership = new PDFOCMembership(dict);
        // Type is set right after construction so getType reads k_OCMD at once. No OCGs, P or VE
        // entries are written.
        membership.setDictionaryNameValue(ASName.k_Type, ASName.k_OCMD);
        return membership;
    }

    /**
     * The groups (one group or an array), or null.
     */
    public PDFOCGroupList getOCGs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCGroupList.getInstance(getDictionaryCosObjectValue(ASName.k_OCGs));
    }

    /**
     * Both setOCGS overloads replace the whole OCGs entry; use addOCG to keep the groups already
     * there.
     */
    public void setOCGS(PDFOCGroup group) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_OCGs, group);
    }

    public void setOCGS(PDFOCGroupList groups) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_OCGs, groups);
    }

    /**
     * Adds the group to OCGs, turning a single group into an array.
     */
    public void addOCG(PDFOCGroup group)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Reads the current list, or makes an empty one in this dictionary's document when OCGs is
        // absent.
        PDFOCGroupList groups = getOCGs();
        if (groups == null)
        {
            groups = PDFOCGroupList.newInstance(getPDFDocument());
        }
        groups.add(group);
        // Writing the list back is needed when it was just made. It also replaces an entry that
        // held a single group with the list.
        setDictionaryValue(ASName.k_OCGs, groups);
    }

    /**
     * The visibility policy (P), or null when absent (AllOn, AnyOn, AnyOff, AllOff).
     */
    public ASName getVisibilityPolicy() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_P);
    }

    public boolean hasVisibilityExpression() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the presence of the VE key is checked, not whether its value is a valid expression.
        return dictionaryContains(ASName.k_VE);
    }

    public PDFOCVExpression getVisibilityExpression()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCVExpression.getInstance(getDictionaryCosObjectValue(ASName.k_VE));
    }

    /**
     * Returns the stored Type entry, k_OCMD for dictionaries made by newInstance.
     */
    @Override
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read from the dictionary on every call, so the result reflects what the file holds
        // rather than a fixed k_OCMD.
        return getDictionaryNameValue(ASName.k_Type);
    }
}
