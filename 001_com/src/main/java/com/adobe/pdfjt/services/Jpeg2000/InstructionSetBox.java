/*
 * Parses an instruction set payload: a 2-byte instruction type, a 2-byte repetition, a 4-byte
 * tick, and every remaining byte as the instruction series. All getters share a one-time parse
 * that closes the stream afterwards. The series is kept as a slice and handed out as a further
 * slice on each call. close releases the stored series, then the stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class InstructionSetBox extends Jpeg2000Box
{
    private int instructionType;
    private int repetition;
    private long tick;
    private InputByteStream instructionSeries;

    InstructionSetBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public int getInstructionType() throws IOException
    {
        lazilyPopulateFields();
        return this.instructionType;
    }
    public int getRepetition() throws IOException
    {
        lazilyPopulateFields();
        return this.repetition;
    }
    public long getTick() throws IOException
    {
        lazilyPopulateFields();
        return this.tick;
    }
    
    public InputByteStream getInstructionSeries() throws IOException
    {
        lazilyPopulateFields();
        return (this.instructionSeries != null) ? this.instructionSeries.slice() : null;
    }
    
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            this.instructionType = Jpeg2000Utils.bytesToInteger(data, 2);
            this.repetition = Jpeg2000Utils.bytesToInteger(data, 2);
            this.tick = Jpeg2000Utils.bytesToLong(data, 4);
            // The series starts 8 bytes into the payload. For example, a 20-byte payload leaves a
            // 12-byte series.
            this.instructionSeries = data.slice(data.getPosition(), data.bytesAvailable());
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    /**
     * The finally block releases the box's stream even if closing the series throws.
     */
    protected void close() throws IOException
    {
        try
        {
            if (this.instructionSeries != null)
                this.instructionSeries.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
