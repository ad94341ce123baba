/*
 * Holds a flat byte array of tag-length-value elements: a one-byte tag, a big-endian length field
 * 0 to 4 bytes wide, then that many value bytes. Every reader (searchBlock, removeTLV, toString,
 * getCount) walks the array from index 0 in the same way, reading the tag, decoding the length and
 * skipping the value, so they all assume the data is well formed for lengthTypeNumOfByte. Writers
 * rebuild a new array instead of editing in place. replaceOrAddTLV removes the first matching tag
 * and then appends the new element at the end.
 */
package net.normelia.utility.asn;

import java.io.IOException;
import java.math.BigInteger;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TLV {

    @Getter
    private int lengthTypeNumOfByte;
    /**
     * Starts empty, so readers on a fresh instance loop zero times, and getCount returns 0.
     */
    private byte[] dataByte = new byte[0];
    /**
     * These are the status codes that searchBlock and replaceOrAddTLV return.
     */
    public static int INVALID_TAG_LENGTH = 3;
    public static int EXCEED_ALLOWED_DATA_LENGTH  = 2;
    public static int NOT_FOUND = 1;
    public static int OK = 0;

    /**
     * @param lengthTypeNumOfByte TLV  Length field  Number of Byte
     */
    public TLV(int lengthTypeNumOfByte) {
        // Only the upper bound is checked; a width of 4 already fills an int, which is what
        // bigEndianToInt returns.
        if (lengthTypeNumOfByte > 4){
            throw new IllegalArgumentException("Maximum only 4 bytes allowed.");
        } else {
            this.lengthTypeNumOfByte = lengthTypeNumOfByte;
        }

    }

    /**
     * @param tlvData TLV binary block
     * @throws IOException
     */
    public TLV(int lengthTypeNumOfByte, byte[] tlvData) throws IOException {
        this(lengthTypeNumOfByte);
        // The input is copied without any check of its structure, so later changes to tlvData do
        // not affect this object.
        dataByte = new byte[tlvData.length];
        System.arraycopy(tlvData, 0, dataByte, 0, dataByte.length);
    }

    /**
     * Checks the block structure with one-byte lengths and appends it to the data.
     *
     * @param tlvBlock TLV binary block
     */
    public void appendTLV(byte[] tlvBlock) {
        // The walk reads one length byte per element, whatever lengthTypeNumOfByte is. For
        // example, 05 02 AA BB gives i=0, then 1, len=2, i=3, and 3<4 passes.
        for (int i=0 ; i < tlvBlock.length; i++){
            @SuppressWarnings("unused")
            final byte tag = tlvBlock[i];
            i++;
            @SuppressWarnings("unused")
            final int len = tlvBlock[i] & 0xff;
            i=i+len;
            if (!(i < tlvBlock.length)) {
                throw new IllegalArgumentException("Invalid TLV block");
            }
        }

        // The block is appended after the existing data, and any tags it repeats are kept as
        // duplicates.
        byte[] bao = new byte[dataByte.length + tlvBlock.length];
        System.arraycopy(dataByte, 0, bao, 0, dataByte.length);
        System.arraycopy(tlvBlock, 0, bao, dataByte.length,tlvBlock.length);
        this.dataByte = bao;
    }

    public int searchBlock(byte searchTag, TAGObject tObj){
        int index = 0;
        while(index < dataByte.length){
            final byte tag = dataByte[index++];
            byte[] len = new byte[lengthTypeNumOfByte];
            System.arraycopy(dataByte, index, len, 0, lengthTypeNumOfByte);
            final int vLen =  bigEndianToInt(len);

            index = index + lengthTypeNumOfByte;

            byte[] value = new byte[vLen];
            System.arraycopy(dataByte, index,  value, 0, vLen);
            index = index + vLen;

            // Only the first element with a matching tag is returned; tObj must be non-null when a
            // match exists.
            if (tag == searchTag) {
                tObj.setTag(tag);
                tObj.setData(value);
                return OK;
            }

        }
        return NOT_FOUND;
    }

    public void removeTLV(byte searchTag){
        int index = 0;
        while(index < dataByte.length){
            // startIndex and endIndex mark the whole element, tag included, so that it can be cut
            // out in one step.
            final int startIndex = index;
            final byte tag = dataByte[index++];
            byte[] len = new byte[lengthTypeNumOfByte];
            System.arraycopy(dataByte, index, len, 0, lengthTypeNumOfByte);
            final int vLen =  bigEndianToInt(len);
            index = index + lengthTypeNumOfByte;
            byte[] value = new byte[vLen];
            System.arraycopy(dataByte, index,  value, 0, vLen);
            index = index + vLen;
            final int endIndex = index;

            if (tag == searchTag) {
                // With 1-byte lengths and data 01 01 AA 02 01 BB, removing tag 01 cuts [0,3) and
                // leaves 02 01 BB. Only the first match is removed; an absent tag leaves the data
                // unchanged.
                byte[] clone = new byte[dataByte.length - (endIndex - startIndex)];
                if (startIndex==0){
                    System.arraycopy(dataByte, endIndex, clone, 0, clone.length);

                } else {
                    System.arraycopy(dataByte, 0, clone, 0, startIndex);
                    System.arraycopy(dataByte, endIndex, clone, startIndex, clone.length - startIndex);
                }
                this.dataByte = new byte[clone.length];
                System.arraycopy(clone, 0, this.dataByte, 0, clone.length);
                break;
            }

        }
    }

    public int replaceOrAddTLV(byte searchTag, byte[] tvalue){

        // The limit is 2^(8·width)-1, for example 255 for a 1-byte length. With 4 bytes the limit
        // is 4294967295, which no array length reaches.
        if (tvalue.length > (1L << (8*lengthTypeNumOfByte)) - 1){
            return EXCEED_ALLOWED_DATA_LENGTH;
        }

        // Removing first means a replaced tag moves to the end instead of staying in place.
        removeTLV(searchTag);

        // The new size is the old data plus 1 tag byte, the length field and the value. For
        // example, tag 05 with value AA BB and 1-byte lengths appends 05 02 AA BB.
        byte[] clone = new byte[dataByte.length + 1 + lengthTypeNumOfByte + tvalue.length];
        System.arraycopy(dataByte, 0, clone, 0, dataByte.length);

        byte[] ttag = { searchTag };
        System.arraycopy(ttag, 0, clone, dataByte.length,1);
        byte[] tlength = new byte[lengthTypeNumOfByte];
        tlength = intToBigEndian (tvalue.length, lengthTypeNumOfByte);
        System.arraycopy(tlength, 0, clone, dataByte.length+1, tlength.length);
        System.arraycopy(tvalue, 0, clone,dataByte.length + 1 + tlength.length, tvalue.length);

        this.dataByte = new byte[clone.length];
        System.arraycopy(clone, 0, this.dataByte, 0, clone.length);
        return  OK;
    }

    public byte[] getTLV() throws IOException{
        byte[] clone = new byte[dataByte.length];
        System.arraycopy(dataByte, 0, clone, 0, dataByte.length);
        return  clone;
    }

    public static int bigEndianToInt(byte[] bs) {
        int n = 0;
        // Each byte is masked to 0..255 and then shifted into place. For example, {0x01,0x02}
        // gives 0x0102, which is 258.
        for (int i = 0, j = bs.length - 1; i < bs.length; ++i, --j)
            n |= (bs[i] & 0xff) << (8 * j);
        return n;
    }

    public static byte[] intToBigEndian(int n, int numOfBytes) {
        final byte[] bs = new byte[numOfBytes];
        // Only the low numOfBytes bytes of n are kept, so intToBigEndian(258, 1) gives {0x02}.
        for (int i = 0, j = numOfBytes - 1; i < numOfBytes; ++i, --j)
            bs[i] = (byte) (n >>> (8 * j));
        return bs;
    }

    @Override
    public String toString(){
        String st = "";
        int index = 0;
        while(index < dataByte.length){
            final byte tag = dataByte[index++];
            byte[] len = new byte[lengthTypeNumOfByte];
            System.arraycopy(dataByte, index, len, 0, lengthTypeNumOfByte);
            final int vLen =  bigEndianToInt(len);
            index = index + lengthTypeNumOfByte;
            byte[] value = new byte[vLen];
            System.arraycopy(dataByte, index,  value, 0, vLen);
            index = index + vLen;
            // The tag prints as a signed decimal byte, and the value prints as unsigned hex
            // without leading zeros, so an empty value shows as 0.
            st += "Tag: "+tag+" Len: "+vLen+" Val:"+new BigInteger(1, value).toString(16)+"\n";

        }
        return st;
    }

    /**
     * getCount counts every element, duplicates included, using the same walk as searchBlock.
     */
    public int getCount(){
        int count = 0 ;
        int index = 0;
        while(index < dataByte.length){
            final byte tag = dataByte[index++];
            byte[] len = new byte[lengthTypeNumOfByte];
            System.arraycopy(dataByte, index, len, 0, lengthTypeNumOfByte);
            final int vLen =  bigEndianToInt(len);
            index = index + lengthTypeNumOfByte;
            byte[] value = new byte[vLen];
            System.arraycopy(dataByte, index,  value, 0, vLen);
            index = index + vLen;
            count++;
        }
        return count;
    }

}
