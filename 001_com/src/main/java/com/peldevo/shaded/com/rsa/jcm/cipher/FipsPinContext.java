/*
 * FIPS 140 context holding a role and a mode, both checked on construction; storeWithPin saves the
 * role to a file under a PIN.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;

import java.io.File;

public final class FipsPinContext implements FIPS140Context {
    private int role;
    private int mode;

    /**
     * The mode argument comes first and the role second, which is the reverse of the order the
     * setters run in.
     */
    public FipsPinContext(int mo, int r) {
        this.setRole(r);
        this.setMode(mo);
    }

    @Override
    public int getRole() {
        return this.role;
    }

    public void storeWithPin(byte[] pin, File f) {
        // The PIN is checked before anything is passed to PinStore, so a bad PIN never reaches the
        // file.
        this.checkPin(pin);
        PinStore.save(pin, this.role, f);
    }

    private void checkPin(byte[] pin) {
        // Only a non-null PIN of exactly 64 bytes is accepted.
        if (pin != null && pin.length == 64) {
            return;
        }
        throw new CryptoException("Invalid PIN");
    }

    private void setRole(int r) {
        // Only the roles 10 and 11 are allowed.
        if (r != 10 && r != 11) {
            throw new CryptoException("Invalid role");
        }
        this.role = r;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    private void setMode(int mo) {
        // Only the modes 0 and 1 are allowed.
        if (mo != 0 && mo != 1) {
            throw new CryptoException("Invalid mode");
        }
        this.mode = mo;
    }
}
