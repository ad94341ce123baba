/*
 * Reads X.500 names for display in signatures. An instance wraps one name, which may be null, and
 * answers lookups over its RDNs. The static helpers escape values, test whether a value can be
 * shown, and pick the label for a signer's certificate. getSignerName ties these together: it
 * takes the common name through an instance and falls back to getDisplayDN when isValidValue
 * rejects that name.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.cert.AttributeValueAssertion;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.RDN;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for distinguished names: the attributes of a name by type, the common
 * name, escaping of attribute values, and the signer name and DN shown in a
 * signature appearance.
 */
public class DNUtils
{
    /**
     * Values equal to two single quotes count as empty.
     */
    private static final String EMPTY_VALUE = "''";

    /**
     * May be null; the map builder then returns an empty map and getCommonNameRDN returns null,
     * rather than failing.
     */
    private final X500Name name;

    public DNUtils(X500Name name)
    {
        this.name = name;
    }

    /**
     * The attribute values of the name keyed by attribute type, each value escaped as
     * getEscapedRDNValue escapes it. Of several attributes of one type the last wins.
     */
    public Map<Integer, String> createDNAttributeIDValueMap() throws NameException
    {
        Map<Integer, String> map = new HashMap<Integer, String>();
        if (name == null)
            return map;
        for (int i = 0; i < name.getRDNCount(); i++)
        {
            RDN rdn = name.getRDN(i);
            for (int j = 0; j < rdn.getAttributeCount(); j++)
            {
                AttributeValueAssertion attribute = rdn.getAttributeByIndex(j);
                // Keys are the attribute types boxed as Integer. Each value is read without escape
                // sequences and then escaped once here.
                map.put(Integer.valueOf(attribute.getAttributeType()),
                        getEscapedRDNValue(attribute.getStringAttributeNoEscapeSequences()));
            }
        }
        return map;
    }

    /**
     * The attribute type of a "name=value" string, such as "cn=John", as the name
     * parser knows it.
     */
    public Integer getAttributeID(String attribute) throws NameException
    {
        // Only the first attribute of RDN 0 is read, so any further attributes in the string are
        // ignored.
        X500Name parsed = new X500Name(attribute);
        if (parsed.getRDNCount() == 0)
            throw new NameException("No attribute in " + attribute);
        return Integer.valueOf(parsed.getRDN(0).getAttributeByIndex(0).getAttributeType());
    }

    /**
     * The value of the last common name attribute of the name, or null when it has
     * none or the name cannot be read.
     */
    public String getCommonNameRDN()
    {
        String commonName = null;
        if (name == null)
            return null;
        try
        {
            for (int i = 0; i < name.getRDNCount(); i++)
            {
                RDN rdn = name.getRDN(i);
                for (int j = 0; j < rdn.getAttributeCount(); j++)
                {
                    AttributeValueAssertion attribute = rdn.getAttributeByIndex(j);
                    // The loop keeps going after a match, so the last common name in RDN order is
                    // the one returned.
                    if (attribute.getAttributeType() == AttributeValueAssertion.COMMON_NAME)
                        commonName = attribute.getStringAttributeNoEscapeSequences();
                }
            }
        }
        catch (NameException e)
        {
            // Any read failure discards a common name found earlier and returns null.
            return null;
        }
        return commonName;
    }

    /**
     * The value with the characters that are special in a DN attribute value
     * escaped by a backslash; null and empty values are returned as they are.
     */
    public static String getEscapedRDNValue(String value)
    {
        // Null and empty values skip escaping.
        if (value == null || value.length() == 0)
            return value;
        return NameAttribute.escapeValue(value);
    }

    /**
     * Whether a value can be shown: not null, not blank and not two single quotes.
     */
    public static boolean isValidValue(String value)
    {
        // Example: "Ann" passes, while null, "   " and "''" all fail.
        return value != null && value.trim().length() > 0 && !EMPTY_VALUE.equals(value);
    }

    /**
     * The name of the signer as a signature appearance shows it: the common name of
     * the certificate's subject or, without one, the whole subject name.
     */
    public static String getSignerName(X509Certificate certificate) throws PDFInvalidParameterException
    {
        // The certificate must not be null, since its subject is read first. A missing, blank or
        // "''" common name falls back to the formatted subject.
        String commonName = new DNUtils(certificate.getSubjectName()).getCommonNameRDN();
        if (isValidValue(commonName))
            return commonName;
        return getDisplayDN(certificate);
    }

    /**
     * The subject of the certificate as a signature appearance shows it.
     */
    public static String getDisplayDN(X509Certificate certificate) throws PDFInvalidParameterException
    {
        return SubjectNameFormatter.formatSubjectName(certificate);
    }
}
