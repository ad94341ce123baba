package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosArray;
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
 * Table attribute dictionary for structure elements. Its entries are RowSpan, ColSpan, Scope,
 * Headers and Summary.
 */
public class PDFTableAttributes extends PDFCosDictionary
{
    private static final ASName summaryKey = ASName.create("Summary");

    PDFTableAttributes(CosObject cosDictionary)
    throws PDFInvalidDocumentException
    {
        super(cosDictionary);
    }

    /**
     * Always creates a new dictionary in doc. It does not look up or reuse an existing one.
     */
    public static PDFTableAttributes newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        PDFTableAttributes ret = new PDFTableAttributes(PDFCosObject.newCosDictionary(doc));
        return ret;
    }

    /**
     * Returns null for a null COS object. Otherwise it reuses the cached wrapper for this
     * dictionary, so repeated calls return the same instance.
     */
    public static PDFTableAttributes getInstance(CosObject dict)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        if(PDFCosObject.checkNullCosObject(dict) == null)
        {
            return null;
        }

        PDFTableAttributes ret = PDFCosObject.getCachedInstance(dict, PDFTableAttributes.class);
        if (ret == null)
        {
            ret = new PDFTableAttributes(dict);
        }
        return ret;
    }

    // ==================================================
    // = All available accessor methods for this object =
    // ==================================================
    /**
     * Returns the value associated with key ColSpan as an int.
     * 
     * @return PDFTableAttributes ColSpan.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public int getColSpan()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_ColSpan);
    }

    /**
     * Puts the value associated with key ColSpan as an int.
     * 
     * @param colSpan ColSpan.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public void setColSpan(int colSpan)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_ColSpan, colSpan);
    }

    /**
     * Check the existence of the ColSpan key.
     *
     * @return boolean True if the ColSpan key exists.
     * @throws PDFInvalidDocumentException If document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public boolean hasColSpan()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return dictionaryContains(ASName.k_ColSpan);
    }

    /**
     * Returns the value associated with key RowSpan as an int.
     *
     * @return PDFTableAttributes RowSpan.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public int getRowSpan()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_RowSpan);
    }

    /**
     * Puts the value associated with key RowSpan as an int.
     *
     * @param rowSpan RowSpan.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public void setRowSpan(int rowSpan)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_RowSpan, rowSpan);
    }

    /**
     * Check the existence of the RowSpan key.
     *
     * @return boolean True if the RowSpan key exists.
     * @throws PDFInvalidDocumentException If document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public boolean hasRowSpan()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return dictionaryContains(ASName.k_RowSpan);
    }

    /**
     * Returns the value associated with key Scope.
     *
     * @return PDFTableAttributes Scope.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public ASName getScope()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Scope);
    }

    /**
     * Puts the value associated with key Scope.
     *
     * @param scope Scope.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public void setScope(ASName scope)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException
    {
        // Passing null removes the Scope entry instead of storing a null value.
        if(scope == null)
        {
            removeValue(ASName.k_Scope);
        }
        else
        {
            if(scope.equals(ASName.create("Row")) ||
               scope.equals(ASName.create("Column")) ||
               scope.equals(ASName.create("Both")))
            {
                setDictionaryNameValue(ASName.k_Scope, scope);
            }
            else
            {
                throw new PDFInvalidParameterException("Value " + scope + " is outside of bound for Scope.");
            }
        }
    }

    /**
     * Check the existence of the Scope key.
     *
     * @return boolean True if the Scope key exists.
     * @throws PDFInvalidDocumentException If document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public boolean hasScope()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return dictionaryContains(ASName.k_Scope);
    }

    /**
     * Returns the value associated with key Headers.
     *
     * @return PDFTableAttributes Headers.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public CosArray getHeaders()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Headers);
    }

    /**
     * Puts the value associated with key Headers.
     *
     * @param headers Headers.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public void setHeaders(CosArray headers)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Headers, headers);
    }

    /**
     * Check the existence of the Headers key.
     *
     * @return boolean True if the Headers key exists.
     * @throws PDFInvalidDocumentException If document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public boolean hasHeaders()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return dictionaryContains(ASName.k_Headers);
    }

    /**
     * Returns the value associated with key Summary.
     *
     * @return PDFTableAttributes Summary.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public ASString getSummary()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryStringValue(summaryKey);
    }

    /**
     * Puts the value associated with key Summary.
     *
     * @param summary Summary.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public void setSummary(ASString summary)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        if (summary == null)
        {
            removeValue(summaryKey);
        }
        else
        {
            setDictionaryASStringValue(summaryKey, summary);
        }
    }
}
