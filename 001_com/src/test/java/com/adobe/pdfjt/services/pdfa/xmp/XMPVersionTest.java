/*
 * Checks that a version structure whose version field is plain text passes the version type check.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XMPVersionTest
{
    @Test
    void acceptsPlainTextVersionField()
    {
        // <rdf:li rdf:parseType="Resource"><stVer:version>1.0</stVer:version></rdf:li>
        MetadataUsageTreeNode entry = new MetadataUsageTreeNode(null);
        // Validity is asked of the entry, not of this child, so the check must find its field
        // among the entry's children.
        entry.addChild("http://ns.adobe.com/xap/1.0/sType/Version#", "version", "stVer").setValue("1.0");

        assertTrue(XMPVersion.getInstance().isValid(entry));
    }
}
