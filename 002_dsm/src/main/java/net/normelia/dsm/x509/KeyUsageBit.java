/*
 * Names the nine KeyUsage bits with their bit positions, so a caller can test a certificate with
 * getKeyUsage()[bit.getIndex()]. Positions run from 0 to 8 in declaration order, equal to each
 * constant's ordinal.
 */
package net.normelia.dsm.x509;

/**
 * The KeyUsage bits of RFC 5280, 4.2.1.3. The index is the bit position, which is also the index
 * into X509Certificate.getKeyUsage().
 */
public enum KeyUsageBit {

    digitalSignature(0),

    nonRepudiation(1),

    keyEncipherment(2),

    dataEncipherment(3),

    keyAgreement(4),

    keyCertSign(5),

    crlSign(6),

    encipherOnly(7),

    decipherOnly(8);

    private final int index;

    KeyUsageBit(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
