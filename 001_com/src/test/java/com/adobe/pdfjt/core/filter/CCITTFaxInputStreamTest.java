/*
 * Tests the CCITT fax decoder: a Group 4 round trip through CCITTFaxOutputStream, and two Group 3
 * one-dimensional streams built bit by bit, one of them byte-aligned.
 */
package com.adobe.pdfjt.core.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class CCITTFaxInputStreamTest
{
    @Test
    void decodesGroup4AsTheEncoderWroteIt() throws Exception
    {
        int columns = 100;
        int rows = 30;
        // Rows are packed most significant bit first and padded to whole bytes, so 100 columns
        // give 13 bytes, the last holding 4 pixels and 4 padding bits.
        int rowBytes = (columns + 7) / 8;
        byte[] image = new byte[rows * rowBytes];
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < columns; x++)
            {
                // The stripe width changes with the row, and the lower right corner is inverted,
                // so consecutive rows differ.
                boolean white = ((x / (1 + y % 7)) % 3 != 0) ^ (y > 20 && x > 60);
                if (white)
                {
                    image[y * rowBytes + x / 8] |= (byte) (0x80 >>> (x % 8));
                }
            }
            image[y * rowBytes + rowBytes - 1] &= (byte) 0xF0; // padding bits of the 100-pixel row
        }
        FilterParams params = new FilterParams();
        params.put(FilterParams.Columns_K, columns);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        try (CCITTFaxOutputStream out = new CCITTFaxOutputStream(encoded, params))
        {
            out.write(image);
        }

        // For decoding, K = -1 selects Group 4 coding, and Rows gives the row count.
        params.put(FilterParams.K_K, -1);
        params.put(FilterParams.Rows_K, rows);
        byte[] decoded = new CCITTFaxInputStream(new ByteArrayInputStream(encoded.toByteArray()), params).readAllBytes();
        for (int y = 0; y < rows; y++)
        {
            // Masks the padding bits of the decoded rows as well, so only the 100 pixels of each
            // row are compared.
            decoded[y * rowBytes + rowBytes - 1] &= (byte) 0xF0;
        }
        assertArrayEquals(image, decoded);
    }

    @Test
    void decodesGroup3OneDimensionalRowsAfterEndOfLines() throws Exception
    {
        // EOL, white 8; EOL, white 2 black 4 white 2; then end of block (two EOLs)
        String bits = "000000000001" + "10011" + "000000000001" + "0111" + "011" + "0111"
            + "000000000001" + "000000000001";
        FilterParams params = new FilterParams();
        params.put(FilterParams.Columns_K, 8);
        byte[] decoded = new CCITTFaxInputStream(new ByteArrayInputStream(toBytes(bits)), params).readAllBytes();
        // White pixels decode as 1 bits: row one, eight white, is 0xFF; row two, 11000011, is
        // 0xC3.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xC3 }, decoded);
    }

    @Test
    void decodesByteAlignedGroup3RowsWhoseEndOfLinesEndOnAByte() throws Exception
    {
        // fill, EOL, white 5 black 2 white 1; EOL (it ends on a byte as it is); white 8;
        // fill, EOL, fill, EOL (end of block)
        String bits = "0000" + "000000000001" + "1100" + "11" + "000111" + "000000000001" + "10011"
            + "0000000" + "000000000001" + "0000" + "000000000001";
        FilterParams params = new FilterParams();
        params.put(FilterParams.Columns_K, 8);
        // 4 fill bits plus an EOL reach 16 bits; the first row's 12 bits plus an EOL reach 40,
        // already a byte boundary; 5 bits of white 8, 7 fill bits and an EOL reach 64.
        params.put(FilterParams.ByteAlign_K, true);
        byte[] decoded = new CCITTFaxInputStream(new ByteArrayInputStream(toBytes(bits)), params).readAllBytes();
        // Row one, white 5 black 2 white 1, is 11111001 = 0xF9; row two, eight white, is 0xFF.
        assertArrayEquals(new byte[] { (byte) 0xF9, (byte) 0xFF }, decoded);
    }

    private static byte[] toBytes(String bits)
    {
        // Packs the bits most significant first and pads a trailing partial byte with zeros, so 12
        // bits give 2 bytes.
        byte[] out = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++)
        {
            if (bits.charAt(i) == '1')
            {
                out[i / 8] |= (byte) (0x80 >>> (i % 8));
            }
        }
        return out;
    }
}
