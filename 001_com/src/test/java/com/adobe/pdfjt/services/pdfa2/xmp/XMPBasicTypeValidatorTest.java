/*
 * Checks that a value typed as the simple AgentName type fails when the property actually holds an
 * rdf:Bag array.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class XMPBasicTypeValidatorTest
{
    @Test
    void rejectsArrayForSimpleType()
    {
        MetadataUsageTreeNode property = new MetadataUsageTreeNode(null)
            .addChild("http://ns.adobe.com/xap/1.0/", "CreatorTool", "xmp");
        property.setArrayType("rdf:Bag");
        // The item is created detached and joins the property's children only through
        // attachToParent.
        MetadataUsageTreeNode item = property.createChild();
        item.setValue("Tool");
        item.attachToParent();

        // The schema map is empty, so the result rests on the built-in type alone.
        assertFalse(XMPBasicTypeValidator.isValidValue("AgentName", property,
            new HashMap<String, PDFA2XMPSchema>(), false, null, null));
    }
}
