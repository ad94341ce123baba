package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.cert.AttributeValueAssertion;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X509V3Extensions;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.GeneralName;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.GeneralNames;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.OtherName;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.SubjectAltName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds a display string for a certificate subject. It merges the subject DN with subject alt
 * name attributes, then emits the known attributes in a fixed order.
 */
class SubjectNameFormatter 
{
    /**
     * The order of this list is the order of the output string. Its tags are compared against the
     * integer attribute types collected from the names. The capacity of 17 matches the number of
     * entries added below.
     */
    private static final ArrayList<NameAttribute> attributeTypes = new ArrayList<NameAttribute>(17);
    /**
     * Values equal to two single quotes are left out of the output.
     */
    private static String emptyValue = "''";

    static
    {
        // add the name attributes in the order they should appear in the name string
        attributeTypes.add(new NameAttribute("name=", AttributeValueAssertion.NAME_OID, 17, ""));
        attributeTypes.add(new NameAttribute("cn=", AttributeValueAssertion.COMMON_NAME_OID, 0, ""));
        attributeTypes.add(new NameAttribute("sn=", AttributeValueAssertion.SURNAME_OID, 12, ""));
        attributeTypes.add(new NameAttribute("givenName=", AttributeValueAssertion.GIVEN_NAME_OID, 13, ""));
        attributeTypes.add(new NameAttribute("initials=", AttributeValueAssertion.INITIALS_OID, 15, ""));
        attributeTypes.add(new NameAttribute("generationQualifier=", AttributeValueAssertion.GENERATION_QUALIFIER_OID, 16, ""));
        attributeTypes.add(new NameAttribute("dnQualifier=", AttributeValueAssertion.DN_QUALIFIER_OID, 18, ""));
        attributeTypes.add(new NameAttribute("c=", AttributeValueAssertion.COUNTRY_NAME_OID, 1, ""));
        attributeTypes.add(new NameAttribute("l=", AttributeValueAssertion.LOCALITY_NAME_OID, 2, ""));
        attributeTypes.add(new NameAttribute("st=", AttributeValueAssertion.STATE_NAME_OID, 3, ""));
        attributeTypes.add(new NameAttribute("o=", AttributeValueAssertion.ORGANIZATION_NAME_OID, 4, ""));
        attributeTypes.add(new NameAttribute("ou=", AttributeValueAssertion.ORGANIZATIONAL_UNIT_NAME_OID, 5, ""));
        attributeTypes.add(new NameAttribute("title=", AttributeValueAssertion.TITLE_OID, 8, ""));
        attributeTypes.add(new NameAttribute("email=", AttributeValueAssertion.EMAIL_ADDRESS_OID, 7, ""));
        attributeTypes.add(new NameAttribute("serialNumber=", AttributeValueAssertion.SERIAL_NUMBER_OID, 14, ""));
        attributeTypes.add(new NameAttribute("dc=", AttributeValueAssertion.DOMAIN_COMPONENT_OID, 19, ""));
        attributeTypes.add(new NameAttribute("pseudonym=", AttributeValueAssertion.PSEUDONYM_OID, 21, ""));
    }
    
    /**
     * collects the first rdn attribute value from every RDN in the name value
     * 
     * @param name to collect attributes from
     * @param rdnNames [out]  collected name / value pairs
     */
    private static void collectRdnAttributes(X500Name name, Map<Integer, String> rdnNames) throws NameException
    {
        AttributeValueAssertion attribute = null;
        int count = 0;
        
        count = name.getRDNCount();
         
        for (int i = 0; i < count; ++i)
        {
            // Only the first attribute of each RDN is taken, so further values in a multi-valued
            // RDN are dropped. If two RDNs share a type, the later one overwrites the earlier one
            // in the map.
            attribute = name.getRDN(i).getAttributeByIndex(0);
            rdnNames.put(attribute.getAttributeType(), attribute.getStringAttributeNoEscapeSequences());
        }
    }
    
    /**
     * Collects attributes from a certificate's subject alt name otherName and directoryName values.
     * @param certificate
     * @param altNames [out] map of name / value pairs
     * @throws NameException 
     * @throws PDFInvalidParameterException
     * @throws CertificateException 
     */
    private static void collectAltNameAttributes(X509Certificate certificate, Map<Integer, String> altNames) throws NameException, CertificateException, PDFInvalidParameterException
    {
        X509V3Extensions extensions = null;
        SubjectAltName altName = null;
        GeneralName rnames = null;
        GeneralNames genames = null;
        X500Name directoryName  = null;
        OtherName otherName = null;
        AttributeValueAssertion attribute = null;
        
        extensions = certificate.getExtensions();
        
        if (extensions != null)
        {
            // 17: subject alt name extension
            altName = (SubjectAltName) extensions.getExtensionByType(17);
            
            if (altName != null)
            {
                genames = altName.getGeneralNames();
                
                if (genames != null)
                {
                    // otherName and directoryName entries share one map, so a later entry of the
                    // same type replaces an earlier one.
                    for (int i = 0; i < genames.getNameCount(); i++)
                    { 
                        rnames = genames.getGeneralName(i);
                        
                        // 1: otherName, 5: directoryName
                        if (rnames.getGeneralNameType() == 1)
                        {
                            otherName = (OtherName) rnames.getGeneralName();
                            // Treat as a name, value pair
                            attribute = new AttributeValueAssertion(otherName.getTypeID(), otherName.getValue());
                            // UTF-8 is supported on every Java platform, so this catch only
                            // converts the checked exception. The otherName value bytes are
                            // decoded as they are.
                            try
                            {
                                altNames.put(attribute.getAttributeType(), new String(otherName.getValue(), "UTF8"));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                throw new PDFInvalidParameterException("Error decoding other name attribute value", e);
                            }
                        }
                        else if (rnames.getGeneralNameType() == 5) 
                        {
                            directoryName = (X500Name) rnames.getGeneralName();
                            collectRdnAttributes(directoryName, altNames);
                        }
                    }
                }
            }              
        }
    }
    
    /**
     * Returns a formatted string of the subject name of the certificate.
     *
     * @param certificate cert to be used as a source for the DN
     * @return the formatted DN of this identity
     * @exception PDFInvalidParameterException indicates an error using the passed in certificate or while 
     * formatting the name
     */
    public static String formatSubjectName(X509Certificate certificate) throws PDFInvalidParameterException 
    {
        Map<Integer, String> rdnAttributes = new HashMap<Integer, String>();
        Map<Integer, String> altAttributes = new HashMap<Integer, String>();
        String rdnValue = null;
        String altValue = null;
        Map<Integer, String> attributeTable = new HashMap<Integer, String>();
        
        try 
        {
            // Name failures arrive as NameException and alt name extension failures as
            // CertificateException. Both are rethrown as PDFInvalidParameterException.
            collectRdnAttributes(certificate.getSubjectName(), rdnAttributes);
            collectAltNameAttributes(certificate, altAttributes);        
        }
        catch (NameException ne)
        {
            throw new PDFInvalidParameterException(ne);
        }
        catch (CertificateException ce)
        {
            throw new PDFInvalidParameterException("Error parsing certificate", ce);
        }
        
        // now eliminate the bad values and merge into attributes map
        for (Map.Entry<Integer, String> entry : rdnAttributes.entrySet())
        {
            // Only types present in the subject DN reach the output. An alt name attribute with no
            // matching subject RDN type is dropped.
            altValue = altAttributes.get(entry.getKey());
            rdnValue = entry.getValue();
            
            // A whitespace-only alt value counts as missing.
            if (altValue == null || altValue.trim().length() == 0)
            {
                // do not have any alt value so use the rdn name component value
                attributeTable.put(entry.getKey(), rdnValue);
            }
            else
            {
                // need to choose between the rdn and alt name values
                
                if (rdnValue == null || rdnValue.trim().length() == 0)  
                {
                    // do not have any rdn name value so use the alt name component value
                    attributeTable.put(entry.getKey(), altValue);
                }
                else 
                {
                    // go with the rdn value if it is good, otherwise the alt name value if it is good, otherwise the rdn value
                    if (DNUtils.isValidValue(rdnValue))
                    {
                        attributeTable.put(entry.getKey(), rdnValue);
                    }
                    else if (DNUtils.isValidValue(altValue))
                    {
                       attributeTable.put(entry.getKey(), altValue);
                    }
                    else
                    {
                        attributeTable.put(entry.getKey(), rdnValue);
                    }
                }                            
            }
       }
    
        return buildNameString(attributeTable);
    }

    /**
     * Formats the name components into one string
     * @param attributes  attribute type , value  pairs
     * @return single string representing a DN
     */
    private static synchronized String buildNameString(Map<Integer, String> attributes)  
    {
        String type = null;
        String value = null;
        NameAttribute nameAttribute = null;
        Iterator it = attributeTypes.iterator();
        StringBuilder builder = new StringBuilder();
     
        while (it.hasNext())
        {
            nameAttribute = (NameAttribute) it.next();
            
            if (attributes.containsKey(nameAttribute.tag))
            {
                // setValue stores into the shared static NameAttribute entry, and the value
                // written out is read back from it through getValue.
                nameAttribute.setValue(attributes.get(nameAttribute.tag));
                
                type = nameAttribute.getType();
                value = nameAttribute.getValue();
                
                if (value.equals(emptyValue))
                {
                    continue;
                }
                builder.append(type);
                builder.append(value);          
                builder.append(", ");
            }
        }
        
        // deleteCharAt removes only the comma found by lastIndexOf and leaves the trailing space
        // for trim. Example: "cn=A, o=B, " becomes "cn=A, o=B " and then "cn=A, o=B".
        if (builder.toString().endsWith(", "))
        {
            builder.deleteCharAt(builder.lastIndexOf(", "));
        }
       
        // With no matching attributes the result is an empty string.
        return builder.toString().trim();
    }
}
