/*
 * Checks how merging two error collectors treats a node key present in both.
 */
package com.adobe.pdfjt.services.pdfa2.error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorElementUsedNotDefined;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorSchemaUsageNotValid;

import org.junit.jupiter.api.Test;

class PDFA2XMPErrorCollectorTest
{
    @Test
    void mergeKeepsCodesOfNodeHeldByBoth()
    {
        PDFA2XMPErrorCollector collector = new PDFA2XMPErrorCollector();
        collector.addErrorCode("dc:title", new PDFA2XMPErrorSchemaUsageNotValid(0, 0));
        PDFA2XMPErrorCollector other = new PDFA2XMPErrorCollector();
        other.addErrorCode("dc:title", new PDFA2XMPErrorElementUsedNotDefined(0, 0));

        // The incoming code joins the existing entry for dc:title rather than replacing it, giving
        // two codes. The source collector keeps its single code, so merging reads other without
        // changing it.
        collector.mergeErrorCodes(other);

        assertEquals(2, collector.getErrorMap().get("dc:title").getErrorCodes().size());
        assertEquals(1, other.getErrorMap().get("dc:title").getErrorCodes().size());
    }
}
