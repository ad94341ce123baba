/*
 * Applies TIFF horizontal differencing (predictor 2) or PNG row filters (predictors 10 to 15) a
 * byte at a time, turning raw image bytes into differences or back. Parameters come from
 * FilterParams, defaulting to no prediction, one column, one component and 8 bits; init runs on
 * the first filterByte call and sizes the last-sample array and two row buffers. Decoding calls
 * filterByte directly, pulling the byte after a PNG row's type byte from the TIFFInputStream;
 * encoding calls write, which filters and sends the result to the output. Position counters carry
 * state between calls, so bytes must arrive in row order.
 */
package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class PredictorFilter
{
    /**
     * Chooses the direction of every prediction step: subtracting the prediction when encoding,
     * adding it when decoding.
     */
    private boolean encoding;
    private OutputStream output;
    private TIFFInputStream input;
    private long bytesWritten;
    private int predictor;
    private int columns;
    private int components;
    private int bitsPerComponent;
    private int bytesPerPixel;
    /**
     * Last sample per component in the current row, reset to 0 at each row start so the first
     * pixel is taken against zero.
     */
    private int[] lastSamples;
    /**
     * Number of row buffers: 2 for PNG predictors, holding the current and previous rows, 0
     * otherwise.
     */
    private int priorRowCount;
    /**
     * For predictor 2 below 16 bits, pixelIndex counts pixels in the row and byteIndex the
     * component within a pixel; for PNG predictors byteIndex is the byte position in the row;
     * sampleColumn and sampleComponent serve the 16-bit path.
     */
    private int pixelIndex, sampleColumn = 0, byteIndex;
    private short sampleComponent = 0;
    private boolean endOfData;
    /**
     * rowFilterType -1 means the next byte begins a new PNG row.
     */
    private int rowBytes, rowFilterType;
    private byte[][] rowBuffers;
    private boolean initialized;

    private PredictorFilter(boolean isEncoding)
    {
        this.encoding = isEncoding;
        this.initialized = false;
        this.predictor = 1;
        this.columns = 1;
        this.components = 1;
        this.bitsPerComponent = 8;
    }

    public PredictorFilter(InputStream input, FilterParams parms)
    {
        this(false);
        // The stream must be a TIFFInputStream, or the cast throws.
        this.input = (TIFFInputStream) input;
        applyParams(parms);
    }

    public PredictorFilter(OutputStream out, FilterParams parms)
    {
        this(true);
        this.output = out;
        applyParams(parms);
    }

    private void applyParams(FilterParams parms)
    {
        if (parms != null)
        {
            if (parms.containsKey("Predictor"))
            {
                // Each value must be an Integer, or the cast throws.
                this.predictor = (Integer) parms.get("Predictor");
            }

            if (parms.containsKey("Columns"))
            {
                this.columns = (Integer) parms.get("Columns");
            }

            if (parms.containsKey("Components"))
            {
                this.components = (Integer) parms.get("Components");
            }

            if (parms.containsKey("BitsPerComponent"))
            {
                this.bitsPerComponent = (Integer) parms.get("BitsPerComponent");
            }
        }
    }

    private void init()
    {

        // Nonpositive or oversized geometry falls back to passing bytes through unchanged.
        if (!hasValidRowSize())
        {
            predictor = 1;
        }

        priorRowCount = 0;
        switch (predictor)
        {
        case 1: // NoOp
            break;

        case 2: // Horizontal Differencing
            // Other widths throw on the first filterByte call, since init runs then.
            if (bitsPerComponent == 1 || bitsPerComponent == 2 || bitsPerComponent == 4 || bitsPerComponent == 8 || bitsPerComponent == 16) break;;
            throw new PDFUnsupportedFeatureException("Predictor value 2 (Horizontal Differencing) is not supported for" + bitsPerComponent + " bis per component");

        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            priorRowCount = 2;
            break;

        case 15:
            priorRowCount = 2;
            break;

        default:
            predictor = 1; // act like NoOp
            break;
        }

        // 3 components at 8 bits give 3 bytes per pixel, and 10 columns give 30 row bytes; 1
        // component at 1 bit gives 1 byte per pixel and (10 + 7) / 8 = 2 row bytes.
        bytesPerPixel = (components * bitsPerComponent + 7) / 8;
        rowBytes = (columns * components * bitsPerComponent + 7) / 8;
        rowFilterType = -1;
        lastSamples = new int[components];

        for (int i = 0; i < components; i++)
        {
            lastSamples[i] = 0;
        }

        // Both rows start at zero, so the first row's Up prediction is 0.
        rowBuffers = new byte[priorRowCount][];
        for (int i = 0; i < priorRowCount; i++)
        {
            rowBuffers[i] = new byte[rowBytes + bytesPerPixel];
            for (int j = 0; j < rowBytes + bytesPerPixel; j++)
            {
                rowBuffers[i][j] = 0;
            }
        }

        pixelIndex = byteIndex = 0;
        endOfData = false;
        initialized = true;
    }

    private boolean hasValidRowSize()
    {
        if (columns < 1 || components < 1 || bitsPerComponent < 1)
        {
            return false;
        }
        // a row plus one pixel of padding has to fit into a single byte array
        long maxRowBits = 8L * (Integer.MAX_VALUE / 2 - 1);
        long pixelBits = (long) components * bitsPerComponent;
        // Divides the bound by columns instead of multiplying the row size out, so the test itself
        // cannot overflow.
        return pixelBits <= maxRowBits / columns;
    }

    public int filterByte(int inputByte) throws IOException
    {
        int retval = 0, temp = 0;
        int c = 0;
        int leftValue = 0, upValue = 0, upLeftValue = 0;
        int mask, shift;

        if (!initialized)
        {
            init();
        }

        // At 16 bits the argument is a whole sample, so a negative value is not read as end of
        // data; once endOfData is set, every later call returns -1.
        if (inputByte < 0 && bitsPerComponent != 16)
        {
            endOfData = true;
        }

        if (endOfData)
        {
            return -1; // EOF;
        }

        switch (predictor)
        {
        case 1: // NoOp
            retval = inputByte & 0xff;
            break;

        case 2: // Horizontal Differencing
            if (bitsPerComponent == 16)
            {
                // The row reset happens when the first sample of the next row arrives, not at the
                // end of the current one.
                if (sampleColumn == columns)
                {
                    sampleColumn = 0;
                    sampleComponent = 0;
                    Arrays.fill(lastSamples, 0);

                }
                if (encoding)
                {
                    // The short cast wraps differences to 16 bits; samples 1000 then 1003 encode
                    // as 1000 and 3.
                    retval = (short) (inputByte - lastSamples[sampleComponent]);
                    lastSamples[sampleComponent] = inputByte;
                }
                else
                {
                    retval = (short) (lastSamples[sampleComponent] + inputByte);
                    lastSamples[sampleComponent] = retval;
                }
                sampleComponent++;
                if (sampleComponent == components)
                {
                    sampleComponent = 0;
                    sampleColumn++;
                }
            }
            else if (bitsPerComponent == 8)
            {
                if (encoding)
                {
                    c = inputByte & 0xff;
                    // With one component, row bytes 10, 12, 15 encode to 10, 2, 3, and decoding
                    // adds them back.
                    retval = (c - lastSamples[byteIndex]) & 0xff;
                    lastSamples[byteIndex] = c;
                }
                else
                {
                    retval = (inputByte + lastSamples[byteIndex]) & 0xff;
                    lastSamples[byteIndex] = retval;
                }
                byteIndex++;
                if (byteIndex == components)
                {
                    byteIndex = 0;
                    pixelIndex++;
                    if (pixelIndex == columns)
                    {
                        pixelIndex = 0;
                        for (int j = 0; j < components; j++)
                        {
                            lastSamples[j] = 0;
                        }
                    }
                }
            }
            else
            {
                // mask starts on the byte's top sample; with 4 bits it is 0xF0 with shift 4, then
                // 0x0F with shift 0.
                mask = ((1 << bitsPerComponent) - 1);
                shift = 8 - bitsPerComponent;
                mask <<= shift; // Normalize: bit 7 down to 0
                retval = 0;
                while (mask != 0)
                {
                    if (encoding)
                    {
                        c = (inputByte & mask) >>> shift;
                        retval += (((c - lastSamples[byteIndex]) & (1 << bitsPerComponent) - 1) << shift);
                        lastSamples[byteIndex] = c;
                    }
                    else
                    {
                        c = (inputByte & mask) >>> shift;
                        c = (c + lastSamples[byteIndex]) & ((1 << bitsPerComponent) - 1);
                        retval += (c << shift);
                        lastSamples[byteIndex] = c;
                    }
                    byteIndex++;
                    if (byteIndex == components)
                    {
                        byteIndex = 0;
                        pixelIndex++;
                        if (pixelIndex == columns)
                        {
                            pixelIndex = 0;
                            for (int j = 0; j < components; j++)
                            {
                                lastSamples[j] = 0;
                            }
                            // Rows end on a byte boundary: bits left in this byte are not filtered
                            // and stay 0 in the result; with 3 columns of 4-bit samples the row
                            // ends after the high nibble of its second byte.
                            break;
                        }
                    }
                    mask = mask >>> bitsPerComponent;
                    shift -= bitsPerComponent;
                }
            }
            break;

        default: // PNG Predictors
            if (rowFilterType == -1)
            {
                if (encoding)
                {
                    // The encoder writes each row's type byte itself: predictor minus 10 for 10 to
                    // 14, and Sub (1) for 15.
                    rowFilterType = predictor < 15 ? predictor - 10 : 1;
                    output.write(rowFilterType);
                }
                else
                {
                    // Row types are 0 to 4; a larger first byte ends the stream, and endOfData
                    // makes every later call return -1.
                    if (inputByte > 4)
                    {
                        // No error, just EOF
                        endOfData = true;
                        return -1;
                    }
                    rowFilterType = inputByte;
                    // The type byte produces no output, so the row's first data byte is read here
                    // and decoded in the same call.
                    inputByte = input.readNextByte();
                    if (inputByte < 0)
                    {
                        // No error, just EOF
                        endOfData = true;
                        return -1;
                    }
                }
            }

            switch (rowFilterType)
            {
            case 0: // None
                break;

            case 1: // Sub
                // Predictions come from the unfiltered bytes of this and the previous row, stored
                // as signed bytes and masked back to 0..255.
                retval = (getLeft() & 0xff);
                break;

            case 2: // Up
                retval = (getUp() & 0xff);
                break;

            case 3: // Average
                leftValue = (getLeft() & 0xff);
                upValue = (getUp() & 0xff);
                // Average rounds down: left 7 and up 10 predict 8.
                retval = ((leftValue + upValue) >> 1);
                break;

            case 4: // Paeth
                leftValue = (getLeft() & 0xff);
                upValue = (getUp() & 0xff);
                upLeftValue = (getUpLeft() & 0xff);
                int left = leftValue;
                int up = upValue;
                int upLeft = upLeftValue;
                // Paeth picks the neighbor closest to left + up - upLeft, ties going to left, then
                // up; left 10, up 20 and upLeft 15 give p 15 with distances 5, 5 and 0, so upLeft.
                int p = left + up - upLeft;
                left = Math.abs(p - left);
                up = Math.abs(p - up);
                upLeft = Math.abs(p - upLeft);
                retval = (left <= up && left <= upLeft ? leftValue : (up <= upLeft ? upValue : upLeftValue));
                break;

            default:
                // Unknown type codes predict 0.
                retval = 0;
                break;
            }

            // Both directions store the unfiltered byte, the encoder's input or the decoder's
            // result, so their later predictions agree.
            if (encoding)
            {
                temp = inputByte;
                retval = (inputByte - retval) & 0xff;
                rowBuffers[0][byteIndex] = (byte) temp;
            }
            else
            {
                retval = (inputByte + retval) & 0xff;
                rowBuffers[0][byteIndex] = (byte) retval;
            }
            byteIndex++;

            // At row end the finished row becomes the previous row and the old previous row is
            // reused as the current one; its old bytes are overwritten before getLeft reaches
            // them, since getLeft only reads positions behind byteIndex.
            if (byteIndex == rowBytes)
            {
                // Recycle buffers...
                byte[] nextBuffer = rowBuffers[priorRowCount - 1];
                for (int i = priorRowCount - 1; i > 0; i--)
                {
                    rowBuffers[i] = rowBuffers[i - 1];
                }
                rowBuffers[0] = nextBuffer;
                byteIndex = 0;
                rowFilterType = -1;
            }
            break;
        }

        return retval;
    }

    private byte getLeft()
    {
        byte left = 0;
        // Bytes in the row's first pixel have no left neighbor and use 0.
        if (byteIndex >= bytesPerPixel)
        {
            left = rowBuffers[0][byteIndex - bytesPerPixel];
        }
        else
        {
            left = 0;
        }

        return left;
    }

    private byte getUp()
    {
        // Same byte of the previous row; all zero while the first row is processed.
        return rowBuffers[1][byteIndex];
    }

    private byte getUpLeft()
    {

        byte upLeft = 0;
        if (byteIndex >= bytesPerPixel)
        {
            upLeft = rowBuffers[1][byteIndex - bytesPerPixel];
        }
        else
        {
            upLeft = 0;
        }

        return upLeft;
    }

    /**
     * Filters one byte or 16-bit sample and writes the result; 16-bit results go out high byte
     * first.
     */
    protected void write(int c) throws IOException
    {
        int b;

        b = filterByte(c);

        if (bitsPerComponent != 16)
        {
            output.write(b);
            ++bytesWritten;
        }
        else
        {
            output.write((byte) ((b & 0xff00) >> 8));
            output.write((byte) (b & 0x00ff));
        }
    }

    public long getBytesWritten()
    {
        return this.bytesWritten;
    }

    int getBitsPerComponent()
    {
        return bitsPerComponent;
    }

}
