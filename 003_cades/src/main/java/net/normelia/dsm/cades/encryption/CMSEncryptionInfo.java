/*
 * Pairs the bytes produced by encryption or decryption with the time the result was made. Both
 * fields are set once in the constructor and afterwards only read; getDocument hands back the
 * stored array itself.
 */
package net.normelia.dsm.cades.encryption;

import java.util.Date;

public class CMSEncryptionInfo {

    private byte[] document;
    private Date cryptographicProcessTime;

    /**
     * Simply assign the arguments to the local variables
     */
    public CMSEncryptionInfo(byte[] document, Date cryptographicProcessTime) {
        this.document = document;
        this.cryptographicProcessTime = cryptographicProcessTime;
    }

    public byte[] getDocument() {
        return document;
    }

    public Date getCryptographicProcessTime() {
        return cryptographicProcessTime;
    }
}
