/*
 * Typed wrapper over a COS dictionary that describes a destination output profile by reference.
 * Four text entries (CheckSum, ICCVersion, ProfileCS, ProfileName) are read and written as Java
 * strings, and ColorantTable and URLs are read and written as arrays of names. getInstance reuses
 * a cached wrapper for an existing dictionary, while newInstance creates a new empty dictionary in
 * the given document, with no Type or other entry set. Each string getter returns null when its
 * key is absent.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

public class PDFDestOutputProfileRef
    extends com.adobe.pdfjt.pdf.document.PDFCosDictionary
{
    public PDFDestOutputProfileRef(com.adobe.pdfjt.core.cos.CosObject param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        super(param);
    }

    public static PDFDestOutputProfileRef getInstance(com.adobe.pdfjt.core.cos.CosObject param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Null input yields null, and no wrapper is built.
        if(checkNullCosObject(param) == null) return null;
        // Reuses any cached wrapper so that one COS dictionary maps to one wrapper object; a new
        // one is built only on a cache miss.
        PDFDestOutputProfileRef ret_val = getCachedInstance(param, PDFDestOutputProfileRef.class);
        if(ret_val == null) ret_val = new PDFDestOutputProfileRef(param);
        return ret_val;
    }

    public static PDFDestOutputProfileRef newInstance(com.adobe.pdfjt.pdf.document.PDFDocument param1)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // The new dictionary belongs to param1 and starts empty, so callers must set every entry
        // they need.
        com.adobe.pdfjt.core.cos.CosDictionary cos_object = com.adobe.pdfjt.pdf.document.PDFCosObject.newCosDictionary(param1);
        PDFDestOutputProfileRef dest = new PDFDestOutputProfileRef(cos_object);
        return dest;
    }

    public void setCheckSum(String param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Stored as a PDF string under CheckSum; getCheckSum reads it back as a Java string.
        setDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_CheckSum, param);
    }

    public String getCheckSum()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.types.ASString ret_val = getDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_CheckSum);
        // Null means the CheckSum key is absent; otherwise the PDF string is converted with
        // asString.
        if(ret_val == null) return null;
        else return ret_val.asString();
    }

    public void setICCVersion(String param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Stored as a PDF string under ICCVersion.
        setDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ICCVersion, param);
    }

    public String getICCVersion()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.types.ASString ret_val = getDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ICCVersion);
        // Null when ICCVersion is absent.
        if(ret_val == null) return null;
        else return ret_val.asString();
    }

    public void setProfileCS(String param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Stored as a PDF string under ProfileCS.
        setDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ProfileCS, param);
    }

    public String getProfileCS()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.types.ASString ret_val = getDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ProfileCS);
        // Null when ProfileCS is absent.
        if(ret_val == null) return null;
        else return ret_val.asString();
    }

    public void setProfileName(String param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Stored as a PDF string under ProfileName.
        setDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ProfileName, param);
    }

    public String getProfileName()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.types.ASString ret_val = getDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_ProfileName);
        // Null when ProfileName is absent.
        if(ret_val == null) return null;
        else return ret_val.asString();
    }

    public com.adobe.pdfjt.core.types.ASName[] getColorantTable()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.cos.CosArray arr = getDictionaryArrayValue(com.adobe.pdfjt.core.types.ASName.k_ColorantTable);
        // The array's elements are returned as names; null means the ColorantTable key is absent.
        if(arr != null) return arr.getArrayName();
        return null;
    }

    public void setColorantTable(com.adobe.pdfjt.core.types.ASName[] param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        // Writes param as the ColorantTable array, which getColorantTable then reads back as
        // names.
        setDictionaryArrayValue((com.adobe.pdfjt.core.types.ASName)com.adobe.pdfjt.core.types.ASName.k_ColorantTable, 0, param);
    }

    public com.adobe.pdfjt.core.types.ASName[] getURLs()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // URLs has no predefined key constant here, so the key is built from text; setURLs builds
        // the same key, and the two must stay in step.
        com.adobe.pdfjt.core.cos.CosArray arr = getDictionaryArrayValue(com.adobe.pdfjt.core.types.ASName.create("URLs"));
        // Null when URLs is absent; otherwise the entries are returned as names.
        if(arr != null) return arr.getArrayName();
        return null;
    }

    public void setURLs(com.adobe.pdfjt.core.types.ASName[] param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        // Writes param as the URLs array under the same text-built key that getURLs reads.
        setDictionaryArrayValue(com.adobe.pdfjt.core.types.ASName.create("URLs"), 0, param);
    }
}
