// Stand-in for com.adobe.internal.io.stream.CroppedImageInputByteStream (Adobe's internal I/O
// library, not served by any registry): the samples of an image cropped to a rectangle of pixels.
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteArrayByteReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image data is read in full from the InputStream: rows top to bottom, each row padded to a
 * whole byte, components * bitsPerComponent bits per pixel. The crop rectangle is in pixels with
 * the origin at the bottom left of the image (as PDF image space): columns left to right - 1 and
 * the rows between bottom and top are kept, each kept row again padded to a whole byte.
 */
public class CroppedImageInputByteStream extends DelegatingInputByteStream
{
    public CroppedImageInputByteStream(int bitsPerComponent, int components, InputStream data, int width, int height,
        int left, int bottom, int right, int top) throws IOException
    {
        if (left < 0 || bottom < 0 || right > width || top > height || left > right || bottom > top)
        {
            throw new IOException("Crop rectangle outside the image");
        }
        byte[] samples = data.readAllBytes();
        int bitsPerPixel = bitsPerComponent * components;
        long rowBytes = ((long) width * bitsPerPixel + 7) / 8;
        int newWidth = right - left;
        int newRowBytes = (int) (((long) newWidth * bitsPerPixel + 7) / 8);
        int newHeight = top - bottom;
        byte[] result = new byte[newRowBytes * newHeight];

        int firstRow = height - top;
        for (int r = 0; r < newHeight; r++)
        {
            long rowStart = (firstRow + r) * rowBytes;
            long srcBit = rowStart * 8 + (long) left * bitsPerPixel;
            int dstBit = r * newRowBytes * 8;
            int bitCount = newWidth * bitsPerPixel;
            if (srcBit % 8 == 0)
            {
                int from = (int) (srcBit / 8);
                int n = Math.min((bitCount + 7) / 8, Math.max(0, samples.length - from));
                if (n > 0)
                {
                    System.arraycopy(samples, from, result, dstBit / 8, n);
                }
                int tail = bitCount % 8;
                if (tail != 0 && n == (bitCount + 7) / 8)
                {
                    // keep the padding bits of the new row clear
                    result[dstBit / 8 + n - 1] &= (byte) (0xff << (8 - tail));
                }
            }
            else
            {
                for (int i = 0; i < bitCount; i++)
                {
                    long sb = srcBit + i;
                    int byteIndex = (int) (sb / 8);
                    if (byteIndex >= samples.length)
                    {
                        break;
                    }
                    if (((samples[byteIndex] >> (7 - (int) (sb % 8))) & 1) != 0)
                    {
                        int db = dstBit + i;
                        result[db / 8] |= (byte) (0x80 >>> (db % 8));
                    }
                }
            }
        }
        setBase(new ByteArrayByteReader(result));
    }
}
