/*
 * Wraps a PDF dictionary that holds parameters for an embedded file: its size, creation and
 * modification dates, a checksum and a Mac-specific subdictionary. getInstance reuses a cached
 * wrapper for an existing COS object, and newInstance builds a fresh dictionary in the document
 * and fills it. Each has/get/set group reads or writes one key of the same dictionary. The date
 * and checksum getters return null when their key is absent.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

public class PDFEmbeddedFileInfo extends PDFCosDictionary
{
    private PDFEmbeddedFileInfo(CosObject obj) throws PDFInvalidDocumentException {
        super(obj);
    }
    
    /**
     * Returns null when checkNullCosObject rejects the object, reuses a wrapper already cached for
     * it, and only otherwise builds one. The constructor is private, so outside code creates
     * instances only here or through newInstance.
     */
    public static PDFEmbeddedFileInfo getInstance(CosObject obj) throws PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(obj) == null) return null;
        PDFEmbeddedFileInfo fi = PDFCosObject.getCachedInstance(obj, PDFEmbeddedFileInfo.class);
        if (fi != null) return fi;
        return new PDFEmbeddedFileInfo(obj);
    }
    
    /**
     * Size is always written, even when it is 0. Each date is written only if it is non-null, so a
     * null date leaves its key absent and the matching has method then returns false.
     */
    public static PDFEmbeddedFileInfo newInstance(PDFDocument doc, int size,
                                                  ASDate createDate, ASDate modiDate)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {        
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        PDFEmbeddedFileInfo fi = new PDFEmbeddedFileInfo(dict);
        fi.setSize(size);

        if (createDate != null) {
            fi.setCreationDate(createDate);
        }

        if (modiDate != null) {
            fi.setModificationDate(modiDate);
        }

        return fi;
    }

    public boolean hasModificationDate() {
        return getCosDictionary().containsKey(ASName.k_ModDate);
    }
    
    public ASDate getModificationDate()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The presence check comes first, so a missing ModDate gives null instead of whatever
        // getDictionaryDateValue does with an absent key.
        return (hasModificationDate() ? getDictionaryDateValue(ASName.k_ModDate) : null);
    }
    
    public void setModificationDate(ASDate modiDate)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryDateValue(ASName.k_ModDate, modiDate);
    }

    public boolean hasCreationDate() {
        return getCosDictionary().containsKey(ASName.k_CreationDate);
    }

    public ASDate getCreationDate()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (hasCreationDate() ? getDictionaryDateValue(ASName.k_CreationDate) : null);
    }
    
    public void setCreationDate(ASDate date)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryDateValue(ASName.k_CreationDate, date);
    }
    
    public boolean hasChecksum() {
        return getCosDictionary().containsKey(ASName.k_CheckSum);
    }
    
    public ASString getCheckSum()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // setCheckSum wraps the given bytes in an ASString, so this returns those same bytes as a
        // string object.
        return hasChecksum() ? getCosDictionary().getString(ASName.k_CheckSum) : null;
    }

    public void setCheckSum(byte[] checksum)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryASStringValue(ASName.k_CheckSum, new ASString(checksum));
    }
    
    public boolean hasSize() {
        return getCosDictionary().containsKey(ASName.k_Size);
    }
    
    public int getSize()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // There is no hasSize guard here, unlike the date and checksum getters, so the result for
        // a missing Size entry is whatever CosDictionary.getInt gives.
        return getCosDictionary().getInt(ASName.k_Size);
    }

    /**
     * The text goes straight to setDictionaryIntValue. Unlike the int overload, this one declares
     * PDFInvalidParameterException, which that call may raise for the given string.
     */
    public void setSize(String fileSize)
    throws PDFInvalidDocumentException, PDFIOException,
            PDFInvalidParameterException, PDFSecurityException {
        setDictionaryIntValue(ASName.k_Size, fileSize);
    }

    public void setSize(int fileSize)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryIntValue(ASName.k_Size, fileSize);
    }

    /**
     * The Mac entry is read without a presence check. Call hasMac first to tell a missing entry
     * apart from a present one.
     */
    public PDFMacSpecificFileInfo getMac()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFMacSpecificFileInfo.getInstance(getDictionaryCosObjectValue(ASName.k_Mac));
    }

    public void setMac(PDFMacSpecificFileInfo macInfo)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Mac, macInfo);
    }

    public boolean hasMac()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Mac);
    }
}
