/*
 * Reads the fixed nine-byte composition options payload: 4 bytes of height, 4 of width and 1 of
 * loop. Each getter calls lazilyPopulateFields, which reads the three values in that order from
 * the box's data stream and closes the stream in a finally block.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Composition Options Box
 * 
 *
 */
public class CompositionOptionsBox extends Jpeg2000Box {
    
    /**
     * Information about Composition Options Box
     */
    private long height; //HEIGHT
    private long width; //WIDTH
    private int loop; //LOOP 

    /**
     * Constructor
     * @param boxInfo information about this Composition Options Box
     */
    CompositionOptionsBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public long getHeight () throws IOException {
        lazilyPopulateFields();
        return height;
    }

    public long getWidth () throws IOException {
        lazilyPopulateFields();
        return width;
    }
    
    public int getLoop () throws IOException {
        lazilyPopulateFields();
        return loop;
    }

    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            // Order matters here: height comes before width, so swapping these two reads would
            // exchange the values.
            height = Jpeg2000Utils.bytesToLong(stream, 4);
            width = Jpeg2000Utils.bytesToLong(stream, 4);
            // The loop value is the final single byte, and any bytes after it are left unread.
            loop = Jpeg2000Utils.bytesToInteger(stream, 1);
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        this.boxInfo.closeDataStream();
    }
}
