package net.normelia.utility.asn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TLVTest {

    @Test
    void addReplaceSearchAndRemoveBlocks() throws Exception {
        TLV tlv = new TLV(2);
        tlv.replaceOrAddTLV((byte) 0x01, new byte[] {0x0A, 0x0B});
        tlv.replaceOrAddTLV((byte) 0x02, new byte[] {0x0C});
        tlv.replaceOrAddTLV((byte) 0x01, new byte[] {0x0D});

        assertArrayEquals(new byte[] {0x02, 0x00, 0x01, 0x0C, 0x01, 0x00, 0x01, 0x0D}, tlv.getTLV());
        TAGObject found = new TAGObject();
        assertEquals(TLV.OK, tlv.searchBlock((byte) 0x01, found));
        assertArrayEquals(new byte[] {0x0D}, found.getData());

        tlv.removeTLV((byte) 0x02);
        assertEquals(1, tlv.getCount());
        assertEquals(TLV.NOT_FOUND, tlv.searchBlock((byte) 0x02, new TAGObject()));
        assertEquals(TLV.OK, new TLV(2, tlv.getTLV()).searchBlock((byte) 0x01, new TAGObject()));
    }

    @Test
    void valueOverTheLengthLimitIsRefusedAndLeavesTheDataAsItWas() throws Exception {
        TLV tlv = new TLV(1);

        assertEquals(TLV.EXCEED_ALLOWED_DATA_LENGTH, tlv.replaceOrAddTLV((byte) 0x01, new byte[257]));
        assertEquals(0, tlv.getCount());
    }
}
