/*
 * Exercises the TLV block container, where each block is a one-byte tag, a length field and a
 * value. The width of the length field, given to the constructor, sets how large a value can be.
 * Blocks are added, replaced, found, removed and re-parsed by tag, and both the serialized bytes
 * and the toString text are checked exactly.
 */
package net.normelia.utility.asn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TLVTest {

    @Test
    void addReplaceSearchAndRemoveBlocks() throws Exception {
        // With a two-byte length field a block is the tag, then the length high byte first, then
        // the value. For example, 0x02 0x00 0x01 0x0C is tag 2, length 1 and value 0x0C.
        TLV tlv = new TLV(2);
        tlv.replaceOrAddTLV((byte) 0x01, new byte[] {0x0A, 0x0B});
        tlv.replaceOrAddTLV((byte) 0x02, new byte[] {0x0C});
        // Replacing tag 0x01 drops its old block and appends the new one at the end, which is why
        // tag 0x02 comes first in the expected bytes.
        tlv.replaceOrAddTLV((byte) 0x01, new byte[] {0x0D});

        assertArrayEquals(new byte[] {0x02, 0x00, 0x01, 0x0C, 0x01, 0x00, 0x01, 0x0D}, tlv.getTLV());
        TAGObject found = new TAGObject();
        assertEquals(TLV.OK, tlv.searchBlock((byte) 0x01, found));
        assertArrayEquals(new byte[] {0x0D}, found.getData());

        tlv.removeTLV((byte) 0x02);
        assertEquals(1, tlv.getCount());
        assertEquals(TLV.NOT_FOUND, tlv.searchBlock((byte) 0x02, new TAGObject()));
        // Parsing the serialized bytes with the same length width must find the block that
        // remains.
        assertEquals(TLV.OK, new TLV(2, tlv.getTLV()).searchBlock((byte) 0x01, new TAGObject()));
    }

    @Test
    void valueOverTheLengthLimitIsRefusedAndLeavesTheDataAsItWas() throws Exception {
        TLV tlv = new TLV(1);

        // A one-byte length cannot encode 257. The call reports this through its return code
        // rather than throwing, and no block is added.
        assertEquals(TLV.EXCEED_ALLOWED_DATA_LENGTH, tlv.replaceOrAddTLV((byte) 0x01, new byte[257]));
        assertEquals(0, tlv.getCount());
    }

    @Test
    void blockWithAOneByteLengthOver127IsAppended() throws Exception {
        byte[] block = new byte[2 + 200];
        block[0] = 0x01;
        // As a signed byte this is -56. The append must read it as 200 unsigned, or the 202-byte
        // block would not be kept whole.
        block[1] = (byte) 200;
        TLV tlv = new TLV(1);

        tlv.appendTLV(block);

        assertArrayEquals(block, tlv.getTLV());
    }

    @Test
    void valueLengthLimitIsWhatTheLengthFieldCanHold() throws Exception {
        // One length byte holds at most 255, so a 256-byte value is refused. Two length bytes hold
        // 1000 easily.
        assertEquals(TLV.EXCEED_ALLOWED_DATA_LENGTH, new TLV(1).replaceOrAddTLV((byte) 0x01, new byte[256]));

        TLV tlv = new TLV(2);
        assertEquals(TLV.OK, tlv.replaceOrAddTLV((byte) 0x01, new byte[1000]));
        TAGObject found = new TAGObject();
        assertEquals(TLV.OK, tlv.searchBlock((byte) 0x01, found));
        assertEquals(1000, found.getData().length);
    }

    @Test
    void toStringShowsAnEmptyValueAndHighBitBytesAsUnsignedHex() {
        TLV tlv = new TLV(1);
        tlv.replaceOrAddTLV((byte) 0x01, new byte[0]);
        tlv.replaceOrAddTLV((byte) 0x02, new byte[] {(byte) 0xFF});

        // An empty value is shown as "0", and the byte 0xFF is shown as "ff" rather than as a
        // negative number.
        assertEquals("Tag: 1 Len: 0 Val:0\nTag: 2 Len: 1 Val:ff\n", tlv.toString());
    }
}
