/*
 * Checks that ending a text object outside any marked content lists it exactly once.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class TEContentStreamHandlerTest
{
    @Test
    void unmarkedTextObjectIsListedOnce() throws Exception
    {
        TEContentStreamHandler handler = new TEContentStreamHandler(null, false);

        handler.ET(null);

        int count = 0;
        // getTextObjects returns a raw iterable, so the count is taken by walking it.
        for (Iterator it = handler.getTextObjects().iterator(); it.hasNext(); it.next())
        {
            count++;
        }
        assertEquals(1, count);
    }
}
