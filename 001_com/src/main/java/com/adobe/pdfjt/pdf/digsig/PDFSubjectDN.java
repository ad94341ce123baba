package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The PDFSubjectDN Encapsulates the constraints of the distinguished names that identify the
 * entities required to sign the signature field.
 *
 * It is described in the dictionary of names that are required to sign and the values must be a
 * distinguished name string in the format 'attribute=value,...'. Legal values for distinguished
 * attribute types can either be names or OIDs. Attribute valves must be applied in URI/XML style
 * escaped form.
*/
public final class PDFSubjectDN extends PDFCosDictionary
{
    /**
     * Accessed through getInstance(CosObject) and newInstance(PDFDocument)
     *
     */
    private PDFSubjectDN(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // The constructor is private, so instances come only from getInstance or newInstance.
        super(cosObject);
    }

    /**
     * Returns the cached instance for the given CosObject, or a new one.
     */
    static PDFSubjectDN getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null or null-like CosObject, as judged by checkNullCosObject, yields null rather than
        // a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // Reuse the wrapper already cached for this CosObject so callers share one instance; a new
        // one is built only when none is cached.
        PDFSubjectDN cachedObject = PDFCosObject.getCachedInstance(cosObject,
                                               PDFSubjectDN.class);
        if (cachedObject == null)
        {
            cachedObject = new PDFSubjectDN(cosObject);
        }
        return cachedObject;
    }

    /**
     * Creates an instance of PDFSubjectDN with an empty cosDictionary
     */
    public static PDFSubjectDN newInstance(PDFDocument pDoc) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary starts empty; attributes are added afterwards through setAttributeValue.
        CosDictionary cosDict = PDFCosObject.newCosDictionary(pDoc);
        return new PDFSubjectDN(cosDict);
    }

    /**
     * The set of legal attribute types (names and OIDs) that can be used to describe the
     * subject DN.
     */
    private static HashSet<String> allowedAttributes = initializeSubjectDNAttributes();
    /**
     * Runs once, when the class loads, to fill allowedAttributes. Each attribute appears as its
     * OID and as one or more names. The email address OID has four name aliases: e, email,
     * emailaddress and ea. Entries keep mixed case, such as "TEL" and "serialNumber", because
     * isAllowedAttribute compares them case-insensitively.
     */
    protected static HashSet<String> initializeSubjectDNAttributes()

    {
        HashSet<String> square = new HashSet<String>();
        square.add("2.5.4.3");    // X.520 CN (commonName)
        square.add("cn");
        square.add("2.5.4.4");    // X.520 SN (surname)
        square.add("sn");
        square.add("2.5.4.5");    // X.520 serialNumber
        square.add("serialNumber");
        square.add("2.5.4.6");    // X.520 C (countryName)
        square.add("c");
        square.add("2.5.4.7");    // X.520 L (localityName)
        square.add("l");
        square.add("2.5.4.8");    // X.520 ST
        square.add("st");
        square.add("2.5.4.9");    // X.520 street
        square.add("street");
        square.add("2.5.4.10");  // X.520 O (organizationName)
        square.add("o");
        square.add("2.5.4.11");  // X.520 OU
        square.add("ou");
        square.add("2.5.4.12");  // X.520 T (title)
        square.add("title");
        square.add("2.5.4.14");  // X.520  TEL (Telephone Number)
        square.add("TEL");
        square.add("2.5.4.15");  // X.520  BC (Business Category)
        square.add("BC");
        square.add("2.5.4.16");  // X.520  PA (Postal Address)
        square.add("postalAddress");
        square.add("2.5.4.17");  // X.520  PC (Postal Code)
        square.add("postalCode");
        square.add("2.5.4.41");  // X.520 name
        square.add("name");
        square.add("2.5.4.42");  // X.520 GN (given name)
        square.add("givenName");
        square.add("2.5.4.43");  // X.520 i (initials)
        square.add("initials");
        square.add("2.5.4.44");  // X.520 generationQualifier
        square.add("generationQualifier");
        square.add("2.5.4.46");  // X.520  DnQualifier (dnQualifier)
        square.add("dnQualifier");
        square.add("2.5.4.65");  // X.520 pseudonym
        square.add("pseudonym");
        square.add("0.9.2342.19200300.100.1.25");  //  RFC 1274 Domain Component
        square.add("dc");
        square.add("1.2.840.113549.1.9.1");  // PKCS 9  email address
        square.add("e");
        square.add("email");
        square.add("emailaddress");
        square.add("ea");
        square.add("1.3.36.8.3.14"); // ETSI  Attribute  nameAtBirth
        square.add("nameAtBirth"); // ETSI  Attribute  nameAtBirth
        square.add("1.3.6.1.5.5.7.9.3"); // RFC 3039 gender string
        square.add("gender");         //  of length 1.
        square.add("1.3.6.1.5.5.7.9.1");  // RFC 3039 Date of Birth
        square.add("dateOfBirth");
        square.add("1.3.6.1.5.5.7.9.5"); // RFC 3039 Country of Residence
        square.add("countryOfResidence");
        square.add("1.3.6.1.5.5.7.9.4");  // RFC 3039 Country of Citizenship
        square.add("countryOfCitizenship");
        square.add("1.3.6.1.5.5.7.9.2"); // RFC 3039 Place of Birth
        square.add("placeOfBirth");
        square.add("2.16.840.1.113730.3.2.2");
        square.add("businessCategory");   // Business Category
        return square;
    }

    /**
     * Returns the shared static set itself, not a copy; every PDFSubjectDN checks attributes
     * against this same set.
     */
    public static HashSet<String> getAllowedAttribsSet()
    {
        return allowedAttributes;
    }

    /**
     * Sets an attribute in the PDFSubjectDN.
     *
     * The attribute provided must be one of the permissible attributes.
     *
     * @param attrib String that identifies the name/OID for the attribute
     * @param attribValue The value for the attribute
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException If the attribute is not in the legal attribute list
     * @throws PDFIOException
     *
     */
    public void setAttributeValue(String attrib, String attribValue)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                           PDFInvalidParameterException
    {
        // verify that the attribute is in the list of acceptable values
        if (isAllowedAttribute(attrib))
        {
            // set appropriate key value pair
            setDictionaryStringValue(ASName.create(attrib), attribValue);
        }
        else
        {
            // Nothing is written for a rejected attribute. Accepted attributes are stored under
            // the caller's spelling, so "CN" and "cn" both pass but become different dictionary
            // keys.
            throw new PDFInvalidParameterException("The attribute " + attrib +
                " provided as part of the SubjectDN is not present in the legal attribute list.");
        }
    }

    /**
     * Retrieves a map of attributes currently set in the subjectDN
     *
     * @return A map where the key represents the attribute in String format and the
     *         values represents the corresponding value of the attribute
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public Map getAttributes() throws PDFSecurityException, PDFIOException, PDFInvalidParameterException
    {
        // iterate through all the values 
        CosDictionary subjectDN = getCosDictionary();
        // A missing dictionary yields null, whereas a present but empty one yields an empty map.
        Map retVal = null;
        if (subjectDN == null)
        {
            return retVal;
        }

        // Each dictionary key becomes one map key, so an attribute appears at most once. Every
        // value must be readable as a string.
        CosContainerValuesIterator valuesIterator = subjectDN.getValuesIterator();
        retVal = new HashMap();
        while (valuesIterator.hasNext())
        {
            try
            {
                CosContainerValuesIterator.Entry entry = valuesIterator.next();
                retVal.put(entry.getKey().asString(true), entry.getValue().stringValue().asString());
            }
            catch (PDFCosParseException ex)
            {
                // A parse failure on any entry abandons the whole map instead of returning a
                // partial one.
                throw new PDFInvalidParameterException("SubjectDN attributes cannot be retrieved from the seed value dictionary", ex);
            }
        }
        return retVal;
    }

    /**
     * Verifies whether the attribute is a valid acceptable attribute in the signature seed value.
     * The values in allowedAttributes are compared in lower case as the values are meant to be
     * case insensitive
     * 
     * @param attrib
     * @return boolean indicating whether the attribute is allowable or not
     */
    private boolean isAllowedAttribute(String attrib)
    {
        boolean retVal = false;
        // attrib must not be null. The set holds mixed-case entries, so contains() cannot be used
        // here. Each entry is lowered and compared in turn, so "SERIALNUMBER" matches
        // "serialNumber".
        String lowerAttrib = attrib.toLowerCase(Locale.getDefault());
        for (String allowed : allowedAttributes)
        {
            if (allowed.toLowerCase(Locale.getDefault()).equals(lowerAttrib))
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
}
