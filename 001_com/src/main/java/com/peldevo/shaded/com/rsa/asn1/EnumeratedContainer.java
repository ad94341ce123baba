/*
 * Reuses IntegerContainer's value handling under identifier 0x0A.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * An ENUMERATED; read like an INTEGER.
 */
public class EnumeratedContainer extends IntegerContainer {

    public EnumeratedContainer(int special) {
        super(special);
    }

    @Override
    int innerIdentifier() {
        int yy = (special >> 8) & 0xFF;
        if (yy == ANY)
            return -1;
        // Defaults to 0x0A rather than the INTEGER universal tag that the superclass constructor
        // was given.
        return yy != 0 ? yy : 0x0A;
    }
}
