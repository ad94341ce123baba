/*
 * Exercises the ASN.1 coder through container templates: a CHOICE round trip, a rejected oversized
 * length, and re-encoding a captured explicit element. Templates are arrays of containers, and
 * decoding fills the containers it is given.
 */
package com.peldevo.shaded.com.rsa.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ASN1Test {

    @Test
    void untaggedChoiceDecodesItsOwnEncoding() throws Exception {
        byte[] value = {0x68, 0x69};
        // Only the octet string alternative carries data in the encoding; the integer is declared
        // but left empty.
        byte[] der = ASN1.derEncode(new ASN1Container[] {new ChoiceContainer(0),
            new OctetStringContainer(ASN1Container.OPTIONAL, true, 0, value, 0, value.length),
            new IntegerContainer(ASN1Container.OPTIONAL), new EndContainer()});

        OctetStringContainer octets = new OctetStringContainer(ASN1Container.OPTIONAL);
        IntegerContainer integer = new IntegerContainer(ASN1Container.OPTIONAL);
        // Fresh containers are used for decoding, so the result cannot come from the objects used
        // to encode.
        ASN1.berDecode(der, 0, new ASN1Container[] {new ChoiceContainer(0), octets, integer, new EndContainer()});

        // dataPresent shows which alternative the decoder matched.
        assertTrue(octets.dataPresent);
        assertFalse(integer.dataPresent);
        assertArrayEquals(value, octets.contents());
    }

    @Test
    void lengthNearIntMaxIsRejected() {
        byte[] ber = {0x04, (byte) 0x84, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00};

        // Decoding must fail with ASN_Exception rather than return or throw something else.
        assertThrows(ASN_Exception.class,
            () -> ASN1.berDecode(ber, 0, new ASN1Container[] {new OctetStringContainer(0)}));
    }

    @Test
    void decodedExplicitElementIsReencodedUnchanged() throws Exception {
        // [0] EXPLICIT INTEGER 5
        byte[] ber = {(byte) 0xA0, 0x03, 0x02, 0x01, 0x05};
        EncodedContainer element = new EncodedContainer(0xA00000);
        ASN1.berDecode(ber, 0, new ASN1Container[] {element});

        // Re-encoding the captured element must give back the exact input bytes.
        assertArrayEquals(ber, ASN1.derEncode(new ASN1Container[] {element}));
    }
}
