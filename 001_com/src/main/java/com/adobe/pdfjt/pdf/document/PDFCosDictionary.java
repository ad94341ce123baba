package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;

import java.util.List;

/**
<p>A container class for a
{@link com.adobe.pdfjt.core.cos.CosDictionary Cos Dictionary} object,
with typed accessors for the entries of that dictionary.</p>
*/
public abstract class PDFCosDictionary extends PDFCosObject
{
    /**
        Creates a PDFCosDictionary instance.

        @param cosObj The CosObject dictionary containing PDF elements.
        @throws PDFInvalidDocumentException The document is corrupted.

    */
    protected PDFCosDictionary(CosObject cosObj)
    throws PDFInvalidDocumentException
    {
        super(cosObj);

        // Java requires super(cosObj) to run before anything else, so the type can only be checked
        // afterwards. That is why removeFromCache is called before throwing: cosObj should not
        // stay in the cache after this constructor has failed. Every later cast of getCosObject()
        // to CosDictionary in this class relies on this check.
        if (!(cosObj instanceof CosDictionary))
        {
            removeFromCache(cosObj);

            throw new PDFInvalidDocumentException(
                        "CosDictionary expected, found" + cosObj.getClass()
                        + ". Object number of invalid cosObject:"
                        + cosObj.getObjNum());
        }

    }

    /**
        Gets the CosDictionary of this PDFCosDictionary.

        @return The Cos Dictionary of this class or null if the underlying
                object is not a Cos Dictionary.
    */
    public CosDictionary getCosDictionary()
    {
        // instanceof is also false for null, so a null CosObject yields null here as well.
        if (!(getCosObject() instanceof CosDictionary))
        {
            return null;
        }

        return (CosDictionary)getCosObject();
    }

    /**
        Checks if attribute contains the specified key.
        @param key Key of a entry in Cos Dictionary.
        @return true, if attribute containing non null value for specified
                 key is not null.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public boolean dictionaryContains(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null CosObject gives false here instead of a NullPointerException from the cast below.
        if (getCosObject() == null)
        {
            return false;
        }

        final CosObject attrObj = ((CosDictionary)getCosObject()).get(key);
        // An explicit CosNull value counts as absent, the same as a missing key. This is the only
        // lookup in the class that applies that rule.
        return (attrObj != null) && !(attrObj instanceof CosNull);
    }

    /**
        Checks if Cos Dictionary for this class is empty.
        @return true, if Cos Dictionary for this class is empty or null.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public boolean isEmpty()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary dict = getCosDictionary();
        if (dict == null)
        {
            // A missing dictionary is reported as empty, not as an error.
            return true;
        }
        return (dict.isEmpty());
    }

    /**
        Checks if entry list of this PDFCosDictionary includes key.
        @param key A key of the dictionary.
        @return true if key is present in Cos dictionary of this class.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    protected boolean containsKey(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // This tests key presence only. It does not apply the CosNull check that
        // dictionaryContains does.
        return (getCosDictionary().containsKey(key));
    }

    /**
        Removes the passed in key and it's associated value from the
        attributes dictionary.
        @param key The key of entry is to be removed from the dictionary
                of this class.
        @return True if the key and its associated value were
                successfully removed.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public boolean removeValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        if (getCosObject() != null)
        {
            // The presence check comes first, so an absent key returns false without calling
            // remove.
            if (((CosDictionary)getCosObject()).containsKey(key))
            {
                // This returns true only when remove hands back the value it took out.
                return (getCosDictionary().remove(key) != null);
            }
        }
        // This is reached when there is no CosObject or when the key is absent; both report that
        // nothing was removed.
        return false;
    }

     /**
         Gets String value of text string entry in Cos Dictionary.

         @param cosObjKey A ASName object that represents Cos dictionary key.
         @return The String value for passed in key.

         @throws PDFInvalidDocumentException The document is corrupted.
         @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
         @throws PDFSecurityException Exception thrown to indicate that
                 an exception has occurred due to security.
     */
    protected String getDictionaryTextStringValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);
        if (obj == null)
        {
            return null;
        }
        // Any entry whose getType() is not 4 yields null instead of an exception. This differs
        // from the typed getters below, which throw on a wrong type. A caller therefore cannot
        // tell a missing entry from one of another type.
        if (obj.getType() != CosObject.t_String)
        {
            return null;
        }
        return PDFText.getInstance(obj).stringValue();
    }

    /**
        Gets String value of the text string entry in Cos Dictionary, or of
        the text string stored in text stream entry in Cos Dictionary.
        @param cosObjKey A ASName object that represents Cos dictionary key.
        @return The String value for passed in key.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public String getDictionaryTextStringOrStreamValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);
        if (obj == null)
        {
            return null;
        }
        // There is no type filter here, unlike getDictionaryTextStringValue. Whatever the entry
        // holds is handed to PDFText.getInstance, which is how a stream entry reaches
        // stringValue().
        return PDFText.getInstance(obj).stringValue();
    }

    /**
        Gets the date value of a CosString entry in Cos Dictionary.

        @param entryKey Name of an entry in Cos Dictionary for this class.
        @return The date value, or null if the entry is absent.
        @throws PDFInvalidDocumentException The entry is not a CosString.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    protected ASDate getDictionaryDateValue(ASName entryKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(entryKey);
        if (obj == null)
        {
            // An absent key gives null, but a present entry of any type other than CosString
            // throws.
            return null;
        }
        if (obj instanceof CosString)
        {
            return ((CosString)obj).asDate();
        }

        // Any present non-CosString entry, such as a CosNumeric date, is rejected as a corrupted
        // document.
        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosString", obj, entryKey));

    }

    /**
       Creates message that will be used in case when CosObject, different
       than the expected one is encountered while traversing the object
       graph.
       @param expectedObjType Expected CosObject.
       @param foundObj Unexpected CosObject found instead of expected
               CosObject.
       @param dictKey Dictionary key of the invalid object.
       @return A error message as a String.
     */
    private String buildTypeErrorMessage(final String expectedObjType, final CosObject foundObj, final ASName dictKey)
    {
        // foundObj is null only when a caller reports a missing entry, as getDictionaryDoubleValue
        // and getDictionaryBooleanValue do. In that case there is no class or object number to
        // print.
        if (foundObj != null)
        {
            // Example: a CosArray found under a name key gives "CosName expected, found class
            // ...CosArray , invalid obj number: n, dict key: " followed by the key.
            return
                expectedObjType + " expected, found " + foundObj.getClass() + " , invalid obj number: " +
                    foundObj.getObjNum() + ", dict key: " + dictKey;
        }
        else
        {
            return expectedObjType + " expected, found Null" + ", dict key: "  + dictKey;
        }
    }

    /**
        Gets ASName value of the entry whose key is the name of the
        PDFASNameInterface implementor.

        @param simpleType PDFASNameInterface implementor.
        @return ASName associated with this PDFASNameInterface.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
        @see PDFASNameInterface
    */
    public ASName getDictionaryNameValue(PDFASNameInterface simpleType)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        return getDictionaryNameValue(simpleType.getName());
    }

    /**
        Gets ASName value of an entry in Cos Dictionary from this
        PDFCosDictionary.

        @param cosObjKey Key of an entry in the Cos Dictionary for this class.
        @return The ASName associated with this key.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public ASName getDictionaryNameValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);

        // An absent key is not an error for name lookups.
        if (obj == null)
        {
            return null;
        }

        if (obj instanceof CosName)
        {
            return ((CosName)obj).nameValue();
        }

        // A present entry of another type, including a CosString holding name-like text, is
        // rejected.
        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosName", obj, cosObjKey));
    }

    /**
        Gets the string value of name entry in the Cos Dictionary of this
        class.
        @param key Name of an entry in Cos Dictionary for this class..
        @return The name value as a string.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public String getDictionaryNameValueAsString(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final ASName name = getDictionaryNameValue(key);
        if (name == null)
        {
            return null;
        }
        // This converts the name through asString(true) and is skipped when the entry is absent.
        return name.asString(true);
    }

    /**
        Gets the Integer (Java) type value from CosNumeric associated with
        the passed in key of entry in Cos Dictionary for this class.

        @param cosObjKey An instance of the ASName class representing a CosName >> one
                                 or more CosObject mapping.
        @return The Integer numeric value.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public Integer getDictionaryIntValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);
        if (obj == null)
        {
            return null;
        }

        // Only CosNumeric is accepted; a numeric string such as "12" stored as CosString throws.
        if (!(obj instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosNumeric", obj, cosObjKey));
        }

        // The int result of intValue is autoboxed into the Integer return value.
        return obj.intValue();
    }

    /**
        Gets the byte array with the value of the CosString.
        @param cosObjKey An instance of the ASName class representing a CosName >> one
                                 or more CosObject mapping.
        @return The byte array with the value of the CosString.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public byte[] getDictionaryByteArrayValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);
        if (obj == null)
        {
            return null;
        }

        // This returns the raw bytes of the CosString without text decoding.
        if (obj instanceof CosString)
        {
            return ((CosString)obj).byteArrayValue();
        }

        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosString", obj, cosObjKey));
    }

    /**
        Gets the ASString with the value of the CosString.

        @param cosObjKey A ASName object that represents Cos Dictionary key.
        @return The ASString the value of the CosString.

        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public ASString getDictionaryStringValue(ASName cosObjKey)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(cosObjKey);
        if (obj == null)
        {
            return null;
        }

        // A CosString is returned as an ASString; any other present type throws.
        if (obj instanceof CosString)
        {
            return ((CosString)obj).stringValue();
        }

        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosString", obj, cosObjKey));
    }

    /**
        Gets the String class representation of the int value of the
        CosNumeric entry in Cos Dictionary for this class.

        @param key Name of an entry in Cos Dictionary for this class.
        @return The int value of the CosNumeric as a string.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public String getDictionaryIntValueAsString(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        Number numeric = getDictionaryNumericValue(key);
        if (numeric == null)
        {
            return null;
        }
        // Number.intValue truncates toward zero when the Number holds a fraction, so 2.7 gives "2"
        // and -2.7 gives "-2". An absent entry gives null, but a non-numeric entry throws from
        // getDictionaryNumericValue.
        return Integer.toString(numeric.intValue());
    }

    /**
        Gets the Java double value from CosNumeric associated with
        the passed in key of entry in Cos Dictionary for this class.
        @param key key of an entry in Cos Dictionary for this class.
        @return The Java double value of the Cos Numeric.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public double getDictionaryDoubleValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        Number numeric = getDictionaryNumericValue(key);
        if (numeric == null)
        {
            // A primitive double cannot carry "absent", so a missing entry is reported as an
            // error. The message takes the null branch of buildTypeErrorMessage, giving
            // "CosNumeric expected, found Null, dict key: " followed by the key.
            throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosNumeric", null, key));
        }
        return numeric.doubleValue();
    }

    /**
        Gets the boolean value of an entry in this dictionary
        specified by given key.

        @param key A ASName object that represents Cos Dictionary key.
        @return The bolean value of the Cos Object mapped to the key.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public boolean getDictionaryBooleanValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(key);
        if (obj == null)
        {
            // A primitive boolean cannot carry "absent", so a missing entry throws. The type of a
            // present entry is not checked here; that is left to obj.booleanValue().
            throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosBoolean", null, key));
        }
        return obj.booleanValue();
    }

    /**
        Gets the String object with value of the Java double value from a
        CosNumeric object
        @param key The key for the CosNumeric >> Java double mapping.
        @return The Java String with a value of Java double.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public String getDictionaryDoubleValueAsString(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        Number numeric = getDictionaryNumericValue(key);
        if (numeric == null)
        {
            return null;
        }
        // Double.toString always shows a fractional part, so an entry of 3 gives "3.0".
        return Double.toString(numeric.doubleValue());
    }

    /**
        Gets CosDictionary object of an entry in this dictionary
        specified by given key.
        @param key Name of an entry in Cos Dictionary for this class..
        @return The dictionary if found, or null otherwise.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public CosDictionary getDictionaryDictionaryValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(key);
        // A wrong type gives null here instead of an exception, unlike getDictionaryArrayValue and
        // the other typed getters. An absent key also gives null.
        return (obj instanceof CosDictionary) ?
            (CosDictionary)obj : null;
    }

    /**
        Gets the object Number of CosNumeric object part of an entry in the
        Cos Dictionary of this class.
        @param key Name of an entry in Cos Dictionary for this class.
        @return The Number (generic number) of the CosNumeric object.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public Number getDictionaryNumericValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(key);
        if (obj == null)
        {
            return null;
        }

        // The shared numeric lookup behind the int, double and string-form getters above. An
        // absent key returns null, and a present non-numeric entry throws.
        if (obj instanceof CosNumeric)
        {
            return ((CosNumeric)obj).numberValue();
        }

        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosNumeric", obj, key));
    }

    /**
        Gets the InputByteStream associated with the Cos Stream entry in
        the Cos Dictionary for this class.

        @param key Name of an entry in Cos Dictionary for this class.
        @return The InputByteStream associated with the CosStream entry
                in Cos Dictionary.

        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public InputByteStream getDictionaryStreamValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(key);
        if (obj == null)
        {
            return null;
        }

        // Only a CosStream is accepted; the stream is read through getStreamDecoded().
        if (obj instanceof CosStream)
        {
            return ((CosStream)obj).getStreamDecoded();
        }

        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosStream", obj, key));
    }

    /**
        Gets the Cos Object value assigned to this Cos Object's dictionary
        key.

        @param key Name of an entry in Cos Dictionary for this class.
        @return The CosObject for the passed in dictionary key.

        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public CosObject getDictionaryCosObjectValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null CosObject returns null instead of throwing from the cast.
        if (getCosObject() == null)
        {
            return null;
        }

        // The entry is returned as stored, with no type check and without the CosNull filtering
        // that dictionaryContains applies.
        return ((CosDictionary)getCosObject()).get(key);
    }

    /**
        Gets the underlying CosArray for the given key in the Cos Dictionary of
        this class.
        @param key Name of an entry in Cos Dictionary for this class.
        @return The CosArray in the Cos Dictionary for that key or null if
                the entry is absent.
        @throws PDFInvalidDocumentException The entry is not a CosArray.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public CosArray getDictionaryArrayValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        final CosObject obj = getCosDictionary().get(key);
        if (obj == null)
        {
            return null;
        }
        // An absent key gives null, but a present non-array entry throws. This differs from
        // getDictionaryDictionaryValue, which returns null for a wrong type.
        if (obj instanceof CosArray)
        {
            return (CosArray)obj;
        }
        throw new PDFInvalidDocumentException(buildTypeErrorMessage("CosArray", obj, key));
    }

    /**
        Sets the value of an entry in the Cos Dictionary of this class, for the
        given dictionary key, to the date value.
        @param key Name of an entry in Cos Dictionary for this class..
        @param date A date value.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryDateValue(ASName key, ASDate date)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null date removes the entry, since setDictionaryStringValue passes null on to
        // setDictionaryValue. Otherwise the date is stored as the text from asString().
        setDictionaryStringValue(key, (date != null) ?
            date.asString() : null);
    }

    /**
        Sets Java String value to an entry in the Cos Dictionary of this class,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class.
        @param str A String value to be added as a Java String to the Cos
                Dictionary of CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryStringValue(ASName key, String str)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The text is wrapped by PDFText.createString and only its CosObject is stored. A null
        // string removes the entry.
        setDictionaryValue(key, (str != null) ?
            (PDFText.createString(getPDFDocument(), str)).getCosObject() : null);
    }

    /**
        Sets a byte vector to an entry in the Cos Dictionary of this class, for
        the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class.
        @param byteVector A byte vector to be added as a CosString to the Cos
                Dictionary of CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public void setDictionaryByteArrayValue(ASName key, byte[] byteVector)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The bytes are stored as a new CosString; a null array removes the entry.
        setDictionaryValue(key, (byteVector != null) ?
            PDFCosObject.newCosString(getPDFDocument(), byteVector) : null);
    }

    /**
        Sets an ASString value to an entry in the Cos Dictionary of this class,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param str A ASString value to be added to the Dictionary of CosDocument as a
                CosString object.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
        @see CosString
     */
    public void setDictionaryASStringValue(ASName key, ASString str)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // Only the ASString's bytes are copied into the new CosString. A null ASString removes the
        // entry.
        setDictionaryValue(key, (str != null) ?
            PDFCosObject.newCosString(getPDFDocument(), str.getBytes()) : null);
    }

    /**
     * Sets a PDF Text value, as a string or a stream, for the given key.
     * A null value removes the entry.
     *
     * @param key Name of an entry in Cos Dictionary for this class..
     * @param value String value
     *
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public void setDictionaryStringOrStreamValue(ASName key, String value)
    throws PDFIOException, PDFInvalidDocumentException,
           PDFSecurityException
    {
        // A null value removes the entry. Otherwise PDFText.newInstance builds the value that is
        // stored.
        setDictionaryValue(key, (value != null) ?
            PDFText.newInstance(getPDFDocument(), value) : null);
    }

    /**
     * Sets a PDF Text value, as a string or a stream, for the given key.
     * A null value removes the entry.
     *
     * @param key A key of the dictionary.
     * @param value a String value.
     * @param ascii Specifies if string us ASCII or Unicode based.
     *
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public void setDictionaryStringOrStreamValue(ASName key, String value, boolean ascii)
    throws PDFIOException, PDFInvalidDocumentException,
           PDFSecurityException
    {
        // The ascii flag is passed to PDFText.newInstance; a null value removes the entry.
        setDictionaryValue(key, (value != null) ?
            PDFText.newInstance(value, ascii, getPDFDocument()) : null);
    }

    /**
     * Set a text value object to the dictionary value
     *
     * @param key A key of the dictionary.
     * @param text A PDFText value to be added to the dictionary.
     *
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public void setDictionaryTextValue(ASName key, PDFText text)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null text goes through the same null-removes path as the other setters.
        setDictionaryValue(key, text);
    }

    /**
        Sets the name of the passed in PDFASNameInterface as the value of
        the given key; a null value removes the entry.
        @param key Name of an entry in Cos Dictionary for this class..
        @param simpleType The PDFASNameInterface whose name is associated with the key.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryNameValue(ASName key, PDFASNameInterface simpleType)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null simpleType removes the entry through the ASName overload.
        setDictionaryNameValue(key, (simpleType != null) ? simpleType.getName() : null);
    }

    /**
     * Set a ASName value to the dictionary value
     *
     * @param key Name of an entry in Cos Dictionary for this class..
     * @param name an ASName value to be added to the dictionary.
     *
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public void setDictionaryNameValue(ASName key, ASName name)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null name removes the key instead of storing a null value.
        if (name == null)
        {
            getCosDictionary().remove(key);
        } else
        {
            getCosDictionary().put(key, name);
        }
    }

    /**
        Set a String value to the dictionary value as ASName.
        @param key Name of an entry in Cos Dictionary for this class..
        @param str a String value to be added to the dictionary.

        @throws PDFIOException
        @throws PDFInvalidDocumentException
        @throws PDFSecurityException
        @see ASName#create
    */
    public void setDictionaryNameValue(ASName key, String str)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The string is stored as a name, not as a CosString, after passing through ASName.create.
        setDictionaryNameValue(key, ASName.create(str));
    }

    /**
        Sets long value to an entry in the Cos Dictionary of PDFCosObject,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value A long value to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryIntValue(ASName key, long value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A primitive long cannot be null, so this overload always stores a value and never
        // removes one.
        getCosDictionary().put(key, value);
    }

    /**
     * Set the dictionary array value as an array of long values.
     *
     * @param key Name of an entry in Cos Dictionary for this class..
     * @param arr an array of long values.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setDictionaryArrayValue(ASName key, long[] arr)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null array removes the key instead of storing an empty array.
        if (arr == null)
        {
            getCosDictionary().remove(key);
        }
        else
        {
            getCosDictionary().put(key, arr);
        }
    }

    /**
        Sets int value from a passed in String object; a null String removes
        the entry.
        @param key Name of an entry in Cos Dictionary for this class..
        @param str A string that is converted to int value.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFInvalidParameterException The str string doesn't contain
                value convertible to an int value.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryIntValue(ASName key, String str)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException, PDFInvalidParameterException
    {
        try
        {
            // Integer.parseInt limits the text to the int range even though the long overload
            // accepts more. "42" and "-7" are stored, but "3000000000" and "12.5" throw
            // NumberFormatException. A null string removes the entry instead of parsing.
            setOrRemoveCosObject(key, (str != null) ? getCosDictionary()
                .getDocument().createCosNumeric(Integer.parseInt(str)) : null);

        }
        catch (NumberFormatException e)
        {
            // The parse failure is rethrown as the checked parameter exception, with the
            // NumberFormatException as its cause.
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
        Sets double value to an entry in the Cos Dictionary of PDFCosObject,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class.
        @param dv A double value to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryDoubleValue(ASName key, double dv)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A primitive double cannot be null, so this overload never removes the entry.
        getCosDictionary().put(key, dv);
    }

    /**
        Sets double type value to an entry in the Cos Dictionary of
        PDFCosObject, for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class.
        @param value A double value to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFInvalidParameterException The value string doesn't contain
                value convertible to a double value.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryDoubleValue(ASName key, String value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException, PDFInvalidParameterException
    {
        try
        {
            // Double.parseDouble accepts forms such as "1e3" (stored as 1000.0) and "-0.5". Text
            // like "abc" throws NumberFormatException, which becomes PDFInvalidParameterException
            // below.
            getCosDictionary().put(key, Double.parseDouble(value));
        }
        catch (NumberFormatException e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
        Sets Boolean (Java type) value to an entry in the Cos Dictionary of
        PDFCosObject, for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value A Boolean value to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public void setDictionaryBooleanValue(ASName key, Boolean value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null Boolean removes the entry; true and false are stored as is.
        if (value == null)
        {
            getCosDictionary().remove(key);
        }
        else
        {
            getCosDictionary().put(key, value.booleanValue());
        }
    }

    /**
        Sets boolean value to an entry in the Cos Dictionary of PDFCosObject,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value A String; "true" sets true, any other text sets false
                and null removes the entry.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryBooleanValue(ASName key, String value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        if (value != null)
        {
            // The comparison is exact and case-sensitive. "true" stores true, while "TRUE",
            // "True", "1" and "" all store false. Only null removes the entry.
            getCosDictionary().put(key, "true".equals(value));
        }
        else
        {
            getCosDictionary().remove(key);
        }
    }

    /**
        Sets List value to an entry in the Cos Dictionary of PDFCosObject,
        for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value A List value to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public void setDictionaryArrayValue(ASName key, List value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null list removes the entry; otherwise makeCosArray builds the array from the list.
        setDictionaryArrayValue(key, (value != null) ?
            makeCosArray(getPDFDocument(), value) : null);
    }

    /**
        Sets an integer array to an entry in the Cos Dictionary of
        PDFCosObject, for the given dictionary key.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value An int array to be added to the Cos Dictionary of
                CosDocument.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    protected void setDictionaryArrayValue(ASName key, int[] value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The last index passed is value.length - 1, so four elements pass 0 and 3, and an empty
        // array passes 0 and -1. A null array removes the entry.
        setDictionaryArrayValue(key, (value != null) ?
            makeCosArray(getPDFDocument(), value, 0, value.length - 1) : null);
    }

    /**
        Sets double array entry in the attributes dictionary.
        @param key Name of an entry in Cos Dictionary for this class..
        @param value A double array to be added to the Cos Dictionary
                of CosDocument.
        @return CosArray Double array value.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public CosArray setDictionaryArrayValue(ASName key, double[] value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // This always starts the CosArray at index 0 and returns the array that was built, or null
        // when value is null.
        return setDictionaryArrayValue(key, 0, value);
    }

    /**
        Set the entry Key - double array entry.
        @param key A key of the dictionary to be associated with the
                  Cos Dictionary of this Cos Object.
        @param startIdx Start index passed on when the CosArray is built.
        @param value A double array to be added to the cos Dictionary of
                       CosDocument.
        @return CosArray Double array value.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    protected CosArray setDictionaryArrayValue(ASName key,
                                            int startIdx, double[] value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        CosArray arr = null;
        // The assignment inside the conditional captures the built array so it can be returned.
        // When value is null, arr stays null and the entry is removed, so a null return means the
        // key is now absent.
        setDictionaryArrayValue(key, (value != null) ?
            arr = makeCosArray(getPDFDocument(),
                startIdx, value, 0, value.length - 1) : null);
        return arr;
    }

    /**
     * All CosObject and PDFCosObject setters end here, which gives them the shared rule that a
     * null value removes the key.
     */
    private void setOrRemoveCosObject(ASName key, CosObject obj)
    throws PDFCosParseException, PDFIOException,
           PDFSecurityException
    {
        if (obj == null)
        {
            getCosDictionary().remove(key);
        }
        else
        {
            getCosDictionary().put(key, obj);
        }
    }

    /**
        Sets CosArray entry in the dictionary of PDFCosObject.
        @param key Name of an entry in Cos Dictionary for this class.
        @param array A CosArray to be inserted as a key value pair.

        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryArrayValue(ASName key, CosArray array)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null array removes the entry, through setOrRemoveCosObject.
        setOrRemoveCosObject(key, array);
    }

    /**
        Sets CosStream entry in the Cos Dictionary of PDFCosObject.
        @param key Name of an entry in Cos Dictionary for this class.
        @param stream A CosStream to be inserted as a key value pair.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryStreamValue(ASName key, CosStream stream)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null stream removes the entry, through setOrRemoveCosObject.
        setOrRemoveCosObject(key, stream);
    }

    /**
        Sets CosObject entry in the Cos Dictionary of PDFCosObject; a null
        value removes the entry.
        @param key Name of an entry in Cos Dictionary for this class.
        @param value A CosObject to be inserted as a key value pair.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryValue(ASName key, CosObject value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // This is the single entry point that turns a null CosObject into removal of the key.
        setOrRemoveCosObject(key, value);
    }

    /**
        Sets the CosObject of a PDFCosObject as an entry in the Cos Dictionary
        of PDFCosObject; a null value removes the entry.

        @param key Name of an entry in Cos Dictionary for this class.
        @param value A PDFCosObject to be inserted in the Cos Dictionary of
                 PDFCosObject.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public void setDictionaryValue(ASName key, PDFCosObject value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The wrapped CosObject is stored, not the PDFCosObject itself. A null wrapper removes the
        // entry.
        setOrRemoveCosObject(key, (value != null) ? value.getCosObject() : null);
    }

    /**
        Gets the Cos object value for the given key.
        @param key Name of an entry in Cos Dictionary for this class.
        @return The CosObject mapped to the key.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
    */
    public CosObject getDictionaryValue(ASName key)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        Object obj = null;
        // The entry is returned as stored, with no type check.
        return getCosDictionary().get(key);
    }

    /**
        Gets the PDF {@link PDFMetadata} object for the
        <CODE>Metadata</CODE> entry of this PDFCosDictionary.

        @return The PDF Metadata object.
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.
     */
    public PDFMetadata getMetadata()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The raw Metadata entry, possibly null, goes to PDFMetadata.getInstance with no type
        // check here.
        return PDFMetadata.getInstance(
                getDictionaryCosObjectValue(ASName.k_Metadata));
    }

    /**
        Sets a PDFMetadata object to the <CODE>Metadata</CODE>
        entry in this class' dictionary; null removes the entry.

        @param metadata A PDF metadata to be added to this class'
                Cos Dictionary
        @throws PDFInvalidDocumentException The document is corrupted.
        @throws PDFIOException An {@link com.adobe.pdfjt.core.io.ASFileStream
                input/output} error has occurred.
        @throws PDFSecurityException Exception thrown to indicate that
                an exception has occurred due to security.

        @see #getMetadata
     */
    public void setMetadata(PDFMetadata metadata)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A null metadata removes the Metadata entry, through the PDFCosObject overload.
        setDictionaryValue(ASName.k_Metadata, metadata);
    }

    /**
     * Sets an ASName array entry in the dictionary.
     *
     * @param key Name of an entry in Cos Dictionary for this class..
     * @param startIdx start index into CosArray.
     * @param value An ASName array to be added to the dictionary
     * @return CosArray ASName array value.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected CosArray setDictionaryArrayValue(ASName key,
                                                    int startIdx,
                                                    ASName[] value)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        CosArray arr = null;
        // The assignment inside the conditional keeps the built array for the return value. A null
        // value leaves arr null and removes the entry from the dictionary.
        setDictionaryArrayValue(key, (value != null) ?
            arr = makeCosArray(getPDFDocument(),
                startIdx, value, 0, value.length - 1) : null);
        return arr;
    }
}
