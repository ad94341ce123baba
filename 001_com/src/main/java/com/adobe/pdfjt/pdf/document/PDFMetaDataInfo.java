/*
 * Reads and writes the document information entries Title, Author, Subject, Keywords, Creator,
 * Producer, CreationDate, ModDate and Trapped on a COS dictionary that subclasses supply through
 * the protected constructor. Every other key in that dictionary counts as a custom property.
 * getCustomProperties lists the custom properties that have string values as name/value pairs and
 * encodes each name so that it holds no colon. The setCustomProperties overloads clear, remove or
 * write custom properties. isCustomProperty is the one test that both reading and writing use, so
 * changing it changes what both treat as custom.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PDFMetaDataInfo extends PDFCosDictionary
{
    protected PDFMetaDataInfo(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public String getAuthor()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Author);
    }

    public void setAuthor(String author)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Author, author);
    }

    public String getCreator()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Creator);
    }

    public void setCreator(String creator)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Creator, creator);
    }

    public ASDate getCreationDate()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_CreationDate);
    }

    /**
     * A null date removes the entry instead of storing an empty value; otherwise the entry gets
     * the string from ASDate.asString, which getCreationDate reads back through
     * getDictionaryDateValue.
     */
    public void setCreationDate(ASDate date)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (date == null)
        {
            removeValue(ASName.k_CreationDate);
        }
        else
        {
            setDictionaryStringValue(ASName.k_CreationDate, date.asString());
        }
    }

    public String getKeywords()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Keywords);
    }

    public void setKeywords(String keywords)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Keywords, keywords);
    }

    public ASDate getModificationDate()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_ModDate);
    }

    /**
     * Follows the same rule as setCreationDate, where null removes the entry, for the ModDate key.
     */
    public void setModificationDate(ASDate date)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (date == null)
        {
            removeValue(ASName.k_ModDate);
        }
        else
        {
            setDictionaryStringValue(ASName.k_ModDate, date.asString());
        }
    }

    public String getProducer()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Producer);
    }

    public void setProducer(String producer)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Producer, producer);
    }

    public String getSubject()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Subject);
    }

    public void setSubject(String subject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Subject, subject);
    }

    public String getTitle()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Title);
    }

    public void setTitle(String title)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Title, title);
    }

    /**
     * Trapped is kept as a PDF name, not a text string, so it goes through the name getter and
     * setter.
     */
    public String getTrapped()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValueAsString(ASName.k_Trapped);
    }

    public void setTrapped(String key)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Trapped, key);
    }

    /**
     * Walks every key in the order getKeys returns them and keeps only custom keys whose value is
     * a COS string; custom entries of any other type are skipped. Each kept entry becomes a
     * two-element array holding the encoded name and the string value.
     */
    public List<String[]> getCustomProperties()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        List<String[]> propertyList = new ArrayList<String[]>();
        try
        {
            CosDictionary cosDictionary = getCosDictionary();
            List<ASName> keys = cosDictionary.getKeys();
            for (int i=0; i<keys.size(); i++)
            {
                ASName key = keys.get(i);
                if (isCustomProperty(key))
                {
                    String[] keyValuePair = new String[2];
                    CosObject value = cosDictionary.get(key);
                    if (value instanceof CosString)
                    {
                        // The key is turned into a Java string with asString(true) before the
                        // check, and only a null or zero-length result is dropped; this also keeps
                        // empty names away from encodePropertyName, which reads charAt(0).
                        String name = key.asString(true);

                        // exclude this propert as it is invalid
                        if (name == null || name.length() == 0)
                        {
                            continue;
                        }

                        keyValuePair[0] = encodePropertyName(name);
                        keyValuePair[1] = ((CosString)value).asString();

                        propertyList.add(keyValuePair);
                    }
                }
            }
        }
        catch (PDFCosParseException ex)
        {
            // A COS parse failure while reading keys or values is reported as an invalid document,
            // with the parse exception kept as the cause.
            throw new PDFInvalidDocumentException(
                "Cannot get Custom Properties.",
                ex);
        }

        return propertyList;
    }

    /**
     * Returns the name unchanged when XMLNameUtil accepts it as a valid name and it has no colon.
     * Otherwise it rebuilds the name char by char: the first char is kept only if it is a name
     * start char, later chars only if they are name chars, and every colon is escaped, so the
     * result never holds a raw colon. For example, if letters pass the checks, "dc:title" becomes
     * "dc", then the escape encodeChar gives for ':', then "title".
     */
    private String encodePropertyName(String str)
    {
        StringBuilder result = new StringBuilder();

        if (XMLNameUtil.isValidName(str) && str.indexOf(':') == -1)
        {
            return str;
        }

        char chr = str.charAt(0);
        if (XMLNameUtil.isNameStartChar(chr) && chr != ':')
        {
            result.append(chr);
        }
        else
        {
            result.append(encodeChar(chr));
        }

        for (int i=1; i<str.length(); i++)
        {
            chr = str.charAt(i);
            if (XMLNameUtil.isNameChar(chr) && chr != ':')
            {
                result.append(chr);
            }
            else
            {
                result.append(encodeChar(chr));
            }
        }

        return result.toString();
    }

    /**
     * Escapes one char as a fixed marker char followed by its code in four lowercase hex digits,
     * padding Integer.toHexString's output with zeros. A char is at most 0xffff, so the hex text
     * has one to four digits and the result is always five chars; for ':' (0x3a) the hex is "3a",
     * two zeros are added and the result is the marker plus "003a".
     */
    private String encodeChar(char chr)
    {
        StringBuilder result = new StringBuilder();
        result.append('\u2182');
        String buffer = Integer.toHexString(chr);

        if (buffer.length() == 1)
        {
            result.append("000");
        }
        if (buffer.length() == 2)
        {
            result.append("00");
        }
        if (buffer.length() == 3)
        {
            result.append("0");
        }
        result.append(buffer);

        return result.toString();
    }

    /**
     * A null list removes every custom key and leaves the standard entries alone. A non-null list
     * is read as String arrays of name and value, and each pair is written over any existing
     * entry; custom keys not in the list stay in place, so this merges rather than replaces.
     */
    public void setCustomProperties(List customProperties)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        try
        {
            if (customProperties == null)
            {
                // empty current property list
                CosDictionary dict = getCosDictionary();
                List keys = dict.getKeys();
                ASName key = null;
                for (int i=0; i<keys.size(); i++)
                {
                    key = (ASName)keys.get(i);
                    if (isCustomProperty(key))
                    {
                        removeValue(key);
                    }
                }
            }
            else
            {
                for (int i=0; i<customProperties.size(); i++)
                {
                    // Each element of the raw list is cast to String[], so an element of another
                    // type throws ClassCastException.
                    ASName key = ASName.create(
                        ((String[])customProperties.get(i))[0]);

                    setDictionaryStringOrStreamValue(
                        key, ((String[])customProperties.get(i))[1]);
                }
            }
         }
        catch (PDFInvalidDocumentException ex)
        {
            // Only PDFInvalidDocumentException is caught and rewrapped with this message; IO and
            // security exceptions pass through unchanged.
            throw new PDFInvalidDocumentException(
                "Cannot set Custom Properties",
                ex);
        }
    }

    /**
     * Works like the one-list overload, except that before writing it removes every key named in
     * notChangedPairs; only the map's keys are used and its values are ignored. A key that appears
     * both in the map and in customProperties is removed first and then written again from the
     * list, so it ends with the list's value.
     */
    public void setCustomProperties(
        final List<String[]> customProperties,
        final HashMap<String,String> notChangedPairs)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        try
        {
            // The null case is the same as in the other overload and ignores notChangedPairs.
            if (customProperties == null)
            {
                // empty current property list
                CosDictionary dict = getCosDictionary();
                List keys = dict.getKeys();
                ASName key = null;
                for (int i=0; i<keys.size(); i++)
                {
                    key = (ASName)keys.get(i);
                    if (isCustomProperty(key))
                    {
                        removeValue(key);
                    }
                }
            }
            else
            {
                if (notChangedPairs != null)
                {
                    Iterator iterator = notChangedPairs.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry pairs = (Map.Entry)iterator.next();
                        ASName key = ASName.create((String)pairs.getKey());
                        removeValue(key);
                    }
                }

                for (int i = 0; i < customProperties.size(); i++)
                {
                    String[] ifo = customProperties.get(i);
                    String key = ifo[0];
                    String value = ifo[1];
                    setDictionaryStringOrStreamValue(
                        ASName.create(key),
                        value);
                }
            }
        }
        catch (PDFInvalidDocumentException ex)
        {
            // As in the other overload, only PDFInvalidDocumentException is rewrapped here.
            throw new PDFInvalidDocumentException(
                "Cannot set Custom Properties",
                ex);
        }
    }

    /**
     * Keys are compared with equals against the nine standard keys, and any other key is treated
     * as custom whatever its value type; getCustomProperties applies its own string-type filter
     * afterwards.
     */
    private boolean isCustomProperty(ASName key)
    {
        if (key.equals(ASName.k_Title) ||
            key.equals(ASName.k_Author) ||
            key.equals(ASName.k_Subject) ||
            key.equals(ASName.k_Keywords) ||
            key.equals(ASName.k_Creator) ||
            key.equals(ASName.k_Producer) ||
            key.equals(ASName.k_CreationDate) ||
            key.equals(ASName.k_ModDate) ||
            key.equals(ASName.k_Trapped))
        {
            return false;
        }
        return true;
    }
}
