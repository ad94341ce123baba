package com.adobe.pdfjt.services.imageconversion;

import com.adobe.internal.io.ByteWriter;

import java.awt.image.DataBuffer;

/**
 * Makes the DataBuffer that a BufferedImage converted from a PDF image reads its
 * samples through, so that callers can choose the buffer type.
 */
public interface DataBufferFactoryInterface
{
    /**
     * @param writer the writer holding the decoded samples
     * @return a buffer over the writer's samples, or null to use the default buffer
     */
    public DataBuffer getDataBuffer(ByteWriter writer);
}
