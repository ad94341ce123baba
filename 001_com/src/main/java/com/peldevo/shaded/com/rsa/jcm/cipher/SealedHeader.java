package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fixed-length header holding a value byte, two 64-byte parts and an optional UTC timestamp.
 */
public final class SealedHeader
{

    private static final long MAGIC = -3688416813680772520L;

    private static final int FIELD_LENGTH = 64;

    /**
     * A stored 0 means no timestamp, so a timestamp at epoch millisecond 0 decodes as null.
     */
    private static final long NO_TIMESTAMP = 0L;

    /**
     * 1 value byte + 64 + 64 + 8 timestamp bytes = 137.
     */
    public static final int ENCODED_LENGTH = 137;

    private final byte[] firstPart;
    private final byte[] secondPart;
    private final Calendar timestamp;
    private final int value;

    private SealedHeader(int value, byte[] firstPart, byte[] secondPart, Calendar timestamp)
    {
        super();
        this.value = value;
        // Both parts are copied; the timestamp Calendar is stored as given.
        this.firstPart = Cloner.copyBytes(firstPart);
        this.secondPart = Cloner.copyBytes(secondPart);
        this.timestamp = timestamp;
    }

    /**
     * Needs ENCODED_LENGTH bytes from offset. The value byte is sign-extended here, while encode
     * writes only its low 8 bits.
     */
    private SealedHeader(byte[] data, int offset)
    {
        this.value = data[offset++];

        this.firstPart = new byte[FIELD_LENGTH];
        System.arraycopy(data, offset, firstPart, 0, firstPart.length);
        offset += FIELD_LENGTH;

        this.secondPart = new byte[FIELD_LENGTH];
        System.arraycopy(data, offset, secondPart, 0, secondPart.length);
        offset += FIELD_LENGTH;

        long calVal = ByteUtil.loadLong(data, offset, 8);
        if (calVal != NO_TIMESTAMP)
        {
            // Timestamps always decode in UTC; the encoder's time zone is not kept.
            this.timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            this.timestamp.setTimeInMillis(calVal);
        }
        else
        {
            this.timestamp = null;
        }
    }

    /**
     * Creates a new SealedHeader.
     * 
     * @param value The value
     * @param firstPart The first part
     * @param secondPart The second part
     * @param timestamp The timestamp
     */
    public static SealedHeader create(int value, byte[] firstPart, byte[] secondPart, Calendar timestamp)
    {
        return new SealedHeader(value, firstPart, secondPart, timestamp);
    }

    /**
     * Parses the incoming data into a SealedHeader.
     * 
     * @param data The input data array
     * @param offset The offset into the data to start at
     */
    public static SealedHeader parse(byte[] data, int offset)
    {
        return new SealedHeader(data, offset);
    }

    /**
     * Encodes this object into the specified output array at the given offset.
     * 
     * @param output The output array.
     * @param offset The offset into the array to start at.
     * 
     * @return the number of bytes written out.
     */
    public int encode(byte[] output, int offset)
    {
        output[offset++] = (byte)(value & 0xFF);

        // Parts are written at their own length, so only 64-byte parts keep the layout that parse
        // expects.
        System.arraycopy(firstPart, 0, output, offset, firstPart.length);
        offset += firstPart.length;

        System.arraycopy(secondPart, 0, output, offset, secondPart.length);
        offset += secondPart.length;

        if (timestamp != null)
        {
            ByteUtil.storeLong(timestamp.getTimeInMillis(), output, offset);
        }
        else
        {
            ByteUtil.storeLong(NO_TIMESTAMP, output, offset);
        }

        // Reports the fixed length, whatever the lengths of the parts.
        return ENCODED_LENGTH;
    }

    /**
     * Returns the value.
     * 
     * @return The value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the first part.
     * 
     * @return The first part
     */
    public byte[] getFirstPart()
    {
        return Cloner.copyBytes(this.firstPart);
    }

    /**
     * Returns the second part.
     * 
     * @return The second part
     */
    public byte[] getSecondPart()
    {
        return Cloner.copyBytes(this.secondPart);
    }

    /**
     * Returns the timestamp.
     * 
     * @return The timestamp
     */
    public Calendar getTimestamp()
    {
        return timestamp;
    }
}
