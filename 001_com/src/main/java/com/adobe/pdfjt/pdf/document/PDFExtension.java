/*
 * Wraps an extension dictionary that pairs a base PDF version name with an integer extension
 * level. The public newInstance checks the version and builds a direct dictionary holding both
 * keys. The map-based newInstance and the two asMap methods use a map keyed by the same ASName
 * keys, with the version as a String and the level as an Integer. A map from asMap(ver, level) can
 * therefore be passed back to newInstance(doc, map) to build an equivalent extension.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.Map;

public class PDFExtension extends PDFCosDictionary {

    private PDFExtension(CosObject obj) throws PDFInvalidDocumentException {
        super(obj);
    }

    public static PDFExtension getInstance(CosObject obj) throws PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(obj) == null) return null;
        PDFExtension ext = PDFCosObject.getCachedInstance(obj, PDFExtension.class);
        if (ext != null) return ext;
        return new PDFExtension(obj);
    }

    public static PDFExtension newInstance(PDFDocument doc, PDFVersion baseVer, int level)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Both a null version and a version with a null value are rejected before the dictionary
        // is created, so no half-filled dictionary is added to the document.
        if (baseVer == null || baseVer.getVersionValue() == null) {
            throw new PDFInvalidDocumentException("Base version can't be null. It's a required entry");
        }

        CosDictionary dict = PDFCosObject.newCosDirectDictionary(doc);
        PDFExtension ext = new PDFExtension(dict);
        ext.setDictionaryNameValue(ASName.k_BaseVersion, baseVer.getVersionValue());
        ext.setDictionaryIntValue(ASName.k_ExtensionLevel, level);
        return ext;
    }

    /**
     * No null check is made here, so a null ver throws NullPointerException from getVersionValue.
     */
    public void setBaseVerssion(PDFVersion ver) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryNameValue(ASName.k_BaseVersion, ver.getVersionValue());
    }

    public void setExtensionLevel(int level) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryIntValue(ASName.k_ExtensionLevel, level);
    }

    private String getBaseVersionString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryNameValueAsString(ASName.k_BaseVersion);
    }

    public PDFVersion getBaseVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        String verStr = getBaseVersionString();
        // A version in the supported set is returned from getSupportedInstance. Any other stored
        // name falls back to getInstance with the same string.
        PDFVersion ver = PDFVersion.getSupportedInstance(verStr);
        if (ver != null) return ver;
        return (PDFVersion.getInstance(verStr));
    }

    public int getExtensionLevel() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryIntValue(ASName.k_ExtensionLevel);
    }

    /**
     * Returns null unless both keys are present. A value of another type under either key makes
     * the cast throw ClassCastException. For example, the map from asMap(ver, 3) yields an
     * extension with level 3.
     */
    protected static PDFExtension newInstance(PDFDocument doc, Map param)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        String verStr = (String)(param.get(ASName.k_BaseVersion));
        if (verStr != null) {
            PDFVersion ver = PDFVersion.getInstance(verStr);
            Integer level = (Integer)(param.get(ASName.k_ExtensionLevel));
            if (level != null) {
                return newInstance(doc, ver, level.intValue());
            }
        }

        return null;
    }

    /**
     * The level is autoboxed to Integer and the version is stored as a String, which matches the
     * casts in newInstance(doc, Map).
     */
    public static Map asMap(PDFVersion ver, int exLevel)
    {
        Map tmpMap = new HashMap();
        tmpMap.put(ASName.k_BaseVersion, ver.asString());
        tmpMap.put(ASName.k_ExtensionLevel, exLevel);
        return tmpMap;
    }

    /**
     * Stores the raw stored name string as it is, so it round-trips even if the name is not in the
     * supported set.
     */
    protected Map asMap() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Map tmpMap = new HashMap();
        tmpMap.put(ASName.k_BaseVersion, getBaseVersionString());
        tmpMap.put(ASName.k_ExtensionLevel, getExtensionLevel());
        return tmpMap;
    }
}
