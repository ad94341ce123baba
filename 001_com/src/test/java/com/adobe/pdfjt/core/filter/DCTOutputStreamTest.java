/*
 * Closes a DCT output stream set up for a 2 by 2 image without writing any sample, and checks that
 * the underlying stream stays empty and that getTotalOut reports 0.
 */
package com.adobe.pdfjt.core.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DCTOutputStreamTest
{
    /**
     * Close adds no byte of its own: with no samples, nothing reaches the underlying stream.
     */
    @Test
    void closeWritesOnlyTheImage() throws Exception
    {
        FilterParams params = new FilterParams();
        // Columns and Rows give the image size that the filter parameters describe.
        params.put(FilterParams.Columns_K, 2);
        params.put(FilterParams.Rows_K, 2);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        DCTOutputStream out = new DCTOutputStream(encoded, params);
        out.close();

        assertArrayEquals(new byte[0], encoded.toByteArray());
        assertEquals(0, out.getTotalOut());
    }
}
