/*
 * Builds a JPEG 2000 colour specification box by hand, parses it with Jpeg2000Parser from a
 * StreamManager stream, and checks that the ICC profile is kept whole and that the channel count
 * comes from the colour space in the profile header.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.internal.io.SimpleByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.StreamManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Reads a colour specification box made here with Jpeg2000Parser.
 */
class ColourSpecificationBoxTest
{
    @Test
    void anyIccMethodWithApproxZeroKeepsTheWholeProfile() throws Exception
    {
        // A 128-byte ICC profile header whose data colour space (bytes 16 to 19) is RGB.
        byte[] profile = new byte[128];
        System.arraycopy("RGB ".getBytes(StandardCharsets.US_ASCII), 0, profile, 16, 4);

        // colr box: METH 3 (any ICC profile), PREC 0, APPROX 0, then the profile.
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        // 8 header bytes (length and type), 3 bytes for METH, PREC and APPROX, and 128 profile
        // bytes: 139 in all.
        int length = 8 + 3 + profile.length;
        // Big-endian 32-bit length; the top two bytes are zero because the length is below 65536.
        box.write(new byte[] {0, 0, (byte) (length >> 8), (byte) length});
        box.write("colr".getBytes(StandardCharsets.US_ASCII));
        box.write(new byte[] {3, 0, 0});
        box.write(profile);

        StreamManager manager = StreamManager.newInstance(new SimpleByteWriterFactory(), null);
        InputByteStream stream = manager.getInputByteStream(box.toByteArray());
        // The buffer holds one box, so the first parsed box is the colr box.
        ColourSpecificationBox colr = (ColourSpecificationBox) Jpeg2000Parser.parse(stream).get(0);

        assertEquals(profile.length, colr.getICCProfile().length());
        // Three channels for the RGB colour space written into the header.
        assertEquals(3, Jpeg2000Parser.getNumberOfColorChannels(colr));
    }
}
