/*
 * Checks that an XFA stream cut off inside its open elements makes isDocDynamic throw
 * PDFInvalidXMLException.
 */
package com.adobe.pdfjt.services.xfa.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XFACanonicalizerTest
{
    @Test
    void malformedStreamIsReportedAsInvalidXml() throws Exception
    {
        // The xdp and config elements are never closed, so parsing reaches end of input
        // mid-document.
        InputByteStream xfa = StreamManager.newInstance(null, null)
            .getInputByteStream("<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\"><config>".getBytes(StandardCharsets.UTF_8));

        assertThrows(PDFInvalidXMLException.class, () -> XFACanonicalizer.isDocDynamic(xfa));
    }
}
