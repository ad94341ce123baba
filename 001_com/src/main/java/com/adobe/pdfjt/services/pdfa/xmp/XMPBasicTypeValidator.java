/*
 * Checks whether a node of the metadata tree holds a value of its declared XMP value type. A
 * static table maps type names to singleton validators. isValidValue strips container and choice
 * prefixes, walks container items recursively, and hands a known basic type to its validator.
 * Otherwise it falls back to isValidStructure for struct types defined in a PDFAXMPSchema.
 * isValidStructure calls isValidValue for each field, so the two methods recurse down the tree
 * together.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema.PDFAXMPField;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema.PDFAXMPProperty;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema.PDFAXMPType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMPBasicTypeValidator {

    /**
     * Keys are matched exactly and case-sensitively after getBaseValueType has removed a prefix,
     * so "Bag Text" finds "Text" but "text" finds nothing.
     */
    private static final HashMap<String, XMPValueType> valueTypes = new HashMap<String, XMPValueType>(); 
    static {
    	valueTypes.put("Boolean", XMPBoolean.getInstance());
        valueTypes.put("Date", XMPDate.getInstance());
        valueTypes.put("open Choice", XMPOpenChoice.getInstance());
        valueTypes.put("closed Choice", new XMPEnumValue(new String[] {""}));
        valueTypes.put("Dimensions", XMPDimensions.getInstance());
        valueTypes.put("Integer", XMPInteger.getInstance());
        valueTypes.put("seq Integer", XMPSeqInteger.getInstance());
        valueTypes.put("Lang Alt", XMPLangAlt.getInstance());
        valueTypes.put("Locale", XMPLocale.getInstance());
        valueTypes.put("MIMEType", XMPMIMEType.getInstance());
        valueTypes.put("ProperName", XMPProperName.getInstance());
        valueTypes.put("Real", XMPReal.getInstance());
        valueTypes.put("Text", XMPText.getInstance());
        valueTypes.put("Thumbnail", XMPThumbnail.getInstance());
        valueTypes.put("URI", XMPURI.getInstance());
        valueTypes.put("URL", XMPURL.getInstance());
        valueTypes.put("XPath", XMPXPath.getInstance());
        valueTypes.put("AgentName", XMPAgentName.getInstance());
        valueTypes.put("RenditionClass", XMPRenditionClass.getInstance());
        valueTypes.put("ResourceEvent", XMPResourceEvent.getInstance());
        valueTypes.put("ResourceRef", XMPResourceRef.getInstance());
        valueTypes.put("Version", XMPVersion.getInstance());
        valueTypes.put("Job", XMPJob.getInstance());
        
        valueTypes.put("Flash", XMPFlash.getInstance());
        valueTypes.put("CFAPattern", XMPCFAPattern.getInstance());
        valueTypes.put("DeviceSettings", XMPDeviceSettings.getInstance());
        valueTypes.put("GPSCoordinate", XMPGPSCoordinate.getInstance());
        valueTypes.put("OECF/SFR", XMPOECFSFR.getInstance());
        valueTypes.put("Rational", XMPRational.getInstance());
        
    }

    /**
     * Removes at most one leading qualifier, matched case-insensitively, and keeps the original
     * casing of the rest: "Bag ProperName" gives "ProperName", and "seq Integer" gives "Integer".
     * A type without a known prefix comes back unchanged, and null gives null.
     */
    public static String getBaseValueType(String propertyType)
    {
    	if (propertyType == null) return null;
        String lowercase = propertyType.toLowerCase();
        
        if (lowercase.startsWith("open choice of "))
            propertyType = propertyType.substring("open choice of ".length(), propertyType.length());
        else if (lowercase.startsWith("closed choice of "))
            propertyType = propertyType.substring("closed choice of ".length(), propertyType.length());
        else if (lowercase.startsWith("bag "))
            propertyType = propertyType.substring("bag ".length(), propertyType.length());
        else if (lowercase.startsWith("alt "))
            propertyType = propertyType.substring("alt ".length(), propertyType.length());
        else if (lowercase.startsWith("seq "))
            propertyType = propertyType.substring("seq ".length(), propertyType.length());
        
        return propertyType;
    }
    
    /**
     * True when the type, after prefix removal, names an entry in the table. Struct types defined
     * only in a schema return false.
     */
    public static boolean isValueTypeBasicXMPProperty(String valueType)
    {
        return valueTypes.containsKey(getBaseValueType(valueType));
    }

    static boolean isValidValue(String valueType, MetadataUsageTreeNode n, Map<String, PDFAXMPSchema> structTypes, boolean allowMinimalValidation, PDFAXMPProperty parentProperty, PDFAXMPSchema parentSchema)
    {
    	// Any RuntimeException raised along the way makes the result false, for example a child
    	// with no name or namespace, or a null parentProperty. Malformed trees therefore fail
    	// validation instead of throwing.
    	try {
            // A closed choice is checked as its underlying type, with minimal validation forced on
            // for this call and every nested call.
            if (valueType.toLowerCase().startsWith("closed choice of "))
            {
            	valueType = valueType.substring("closed choice of ".length(), valueType.length());
            	allowMinimalValidation = true; 
            }
            
            // An empty type defaults to Text.
            if (valueType == null || valueType.length() == 0)
            {
                valueType = "Text";
            }

            String basicType = getBaseValueType(valueType);
            
            // Each container item is checked against the base type. An empty container passes
            // because the loop never runs.
            if (n.isArray())
            {
                for (MetadataUsageTreeNode n1 : n.getChildren())
                {
                    if (!isValidValue(basicType, n1, structTypes, allowMinimalValidation, parentProperty, parentSchema))
                        return false;
                }
                return true;
            }
            
            XMPValueType xmpValueType = valueTypes.get(basicType);
            // When the table has no validator for the type, the type is taken to be a struct
            // defined in the schema.
            if (xmpValueType == null)
            {
                return isValidStructure(n, structTypes, parentProperty, parentSchema);
            }
            else
            {
                Boolean properStructure = false;
                boolean foundRealValue = false;

                List<MetadataUsageTreeNode> children = n.getChildren();
                // A node with no children list, or with more than two children, is judged
                // directly, with the minimal-validation flag passed on.
                if (children == null || children.size() > 2)
                    return xmpValueType.isValid(n, allowMinimalValidation);
                else
                {
                    if (children.size() <= 2)
                    {
                        // Detects the qualified-value form, which is a child named value in the
                        // rdf namespace. For Real, foundRealValue additionally permits a
                        // vQual:binRep sibling.
                        for (MetadataUsageTreeNode children1 : children)
                        {
                            if (children1.getName().equals("value") && children1.getNamespace().equals("rdf"))
                            {
                                properStructure = true;
                                if ("Real".equals(basicType))
                                    foundRealValue = true;
                            }
                            
                        }
                    }

                    // A node with one or two children but no rdf:value child is checked by the
                    // one-argument isValid, which does not take allowMinimalValidation.
                    if (!properStructure)
                        return xmpValueType.isValid(n);
                    else
                    {
                        // In the qualified form, the rdf:value child is checked against the base
                        // type. A vQual:binRep next to a Real value is checked as Text, and that
                        // result is returned at once. Any other child, a qualifier, is checked
                        // against the parent property's declared type.
                        for (MetadataUsageTreeNode children1 : children)
                        {
                            if (children1.getName().equals("value") && children1.getNamespace().equals("rdf"))
                            {
                                if (!isValidValue(basicType, children1, structTypes, allowMinimalValidation, parentProperty, parentSchema))
                                    return false;
                            }
                            else if (foundRealValue && children1.getName().equals("binRep") && children1.getNamespace().equals("vQual"))
                                return isValidValue("Text", children1, structTypes, allowMinimalValidation, parentProperty, parentSchema);
                            else
                            {
                                if (!isValidValue(parentProperty.getType(), children1, structTypes, allowMinimalValidation, parentProperty, parentSchema))
                                    return false;
                            }
                        }
                        return true;
                    }
                }
            }
    	}
    	catch (RuntimeException e)
    	{
    		return false;
    	}
    }

    /**
     * Looks up the schema type named by the parent property's base type and checks each child as
     * one of its fields, with minimal validation off. A child that is not among those fields must
     * match a field of the same name in a type registered under the child's URI. The first such
     * field decides, and a child that matches none fails. A node with an empty children list
     * passes; a node with no list fails.
     */
    private static boolean isValidStructure(MetadataUsageTreeNode n, Map<String, PDFAXMPSchema> structTypes, PDFAXMPProperty parentProperty, PDFAXMPSchema parentSchema)
    {
        PDFAXMPType tp = parentSchema.getType(getBaseValueType(parentProperty.getType()));
        // Returns false when the schema defines no such type.
        if (tp == null)
            return false;
        if (n.getChildren() == null)
            return false;
        for (MetadataUsageTreeNode children : n.getChildren())
        {
            PDFAXMPField index = tp.getFields().get(children.getName());
            if (index != null)
            {
                boolean match = isValidValue(index.getvalueType(), children, structTypes, false, parentProperty, parentSchema);
                if (!match)
                    return false;
            }
            else
            {
                boolean validSubType = false;
                for (PDFAXMPType subtype : parentSchema.getTypeByURI(children.getUri()))
                {
                    PDFAXMPField subfieldIndex = subtype.getFields().get(children.getName());
                    if (subfieldIndex != null)
                    {
                        if (isValidValue(subfieldIndex.getvalueType(), children, structTypes, false, parentProperty, parentSchema))
                        {
                            validSubType = true;
                            break;
                        }
                        else
                            return false;
                    }
                }
                if (!validSubType)
                    return false;
            }
        }
        return true;
    }
}
