/*
 * Derives a single key by hashing password bytes joined with the salt, then rehashing the digest
 * iterationCount - 1 more times. Both the caller's char array and the temporary byte copies are
 * wiped.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class PkixKeyDeriver extends KeyDerivation {
    @Override
    public byte[][] deriveKeys(BlockDigest d, char[] pass, int arg, int dl) {
        byte[] p = new byte[pass.length];
        try {
            if (pass.length > 0) {
                for (int i = 0; i < pass.length; i++) {
                    // Keeps only the low 8 bits of each char; for example '€' (0x20AC) becomes
                    // 0xAC.
                    p[i] = (byte)pass[i];
                }
            }
            // The caller's password is wiped before hashing, so it can't be reused after this
            // call.
            SensitiveDataClearer.clearChars(pass);
            byte[] der = this.hashIterated(d, p);
            byte[][] k = new byte[][] { der };
            return k;
        }
        finally {
            SensitiveDataClearer.clearBytes(p);
        }
    }

    private byte[] hashIterated(BlockDigest d, byte[] p) {
        byte[] t = this.appendSalt(p);
        byte[] h = new byte[d.getDigestSize()];
        d.reset();
        d.update(t, 0, t.length);
        d.digest(h, 0);
        // When iterationCount is 1 or less, the single first digest is returned.
        int i = this.iterationCount - 1;
        while (i > 0) {
            d.reset();
            d.update(h, 0, h.length);
            d.digest(h, 0);
            --i;
        }
        SensitiveDataClearer.clearBytes(t);
        return h;
    }

    private byte[] appendSalt(byte[] arg) {
        byte[] pdata = new byte[this.salt.length + arg.length];
        // The password comes first and the salt is appended after it.
        System.arraycopy(arg, 0, pdata, 0, arg.length);
        System.arraycopy(this.salt, 0, pdata, arg.length, this.salt.length);
        return pdata;
    }

    @Override
    public String getAlg() {
        return "PKIX";
    }
}
