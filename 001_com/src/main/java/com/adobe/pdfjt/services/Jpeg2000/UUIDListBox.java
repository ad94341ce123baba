package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * Box holding a list of 16-byte UUID entries. Its fields are read again from the box data stream
 * on every getter call.
 */
public class UUIDListBox extends Jpeg2000Box
{
    private int numberOfUUIDs;
    private InputByteStream idList[];

    /**
     * Explicit constructor
     */
    UUIDListBox (Jpeg2000BoxInfo bi)
    {
        boxInfo = bi;
    }

    /**
     * Get the number of IDs in Id list
     * @return the number of UUIDs
     * @exception IOException if an error occurs while getting the number of UUIDs
     */
    public int getNumberOfUUIDs() throws IOException 
    {
        lazilyPopulateFields();
        return numberOfUUIDs;
    }

    /**
     * Get the list of IDs
     * @return UUID List
     * @exception IOException if an error occurs while getting the UUID List
     */
    public InputByteStream[] getIDList() throws IOException 
    {
        lazilyPopulateFields();
        return idList;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException 
    {
        InputByteStream bs = boxInfo.getDataStream();
        // With no data stream the fields keep their current values, so on a first call the count
        // stays 0 and getIDList returns null.
        if (bs == null) return;
        try {
            //Number of UUIDs
            numberOfUUIDs = Jpeg2000Utils.bytesToInteger(bs , 2);

            // The array size comes from the two-byte count field. For example, a count of 3 reads
            // 2 + 3 * 16 = 50 bytes.
            idList = new InputByteStream[numberOfUUIDs];
            for (int i = 0; i < numberOfUUIDs; i++) {
                // Read UUIDs
                idList[i] = bs.slice(bs.getPosition(), 16);
                // The slice was taken at an explicit position, so step past those 16 bytes before
                // taking the next entry.
                bs.seek(bs.getPosition() + 16);
            }
        } finally {
            // The data stream is released even when reading fails partway.
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException 
    {
        java.io.IOException io = null;
        try {
            // Every entry is closed even if an earlier one fails; only the last failure is
            // rethrown.
            for (int i = 0; i < numberOfUUIDs; i++) {
                try {
                    if (idList[i] != null) {
                        idList[i].close();
                    }
                } catch (java.io.IOException e) {
                    io = e;  // remember the last thrown exception
                }
            }

            if (io != null) {
                throw io;  // throw the exception if at least one stream failed to close
            }

        } finally {
            boxInfo.closeDataStream();
        }
    }
}
