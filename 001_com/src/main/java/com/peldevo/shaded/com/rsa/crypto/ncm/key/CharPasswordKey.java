/*
 * Holds a password as a char array tied to a crypto module and hands it out either as a cloned
 * char array or as one byte per char. clearSensitiveData zeroes the held array, and clones keep
 * their own array, so zeroing one instance leaves the others intact.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;

import java.util.Arrays;

/**
 * Domain object representing a character password key.
 */
public class CharPasswordKey implements PasswordKey {
    private char[] password;
    private CryptoModuleImpl cryptoModule;
    
    public CharPasswordKey(CryptoModuleImpl cryptoModule, char[] pwd, int off, int len) {
        this.cryptoModule = cryptoModule;
        this.password = ArrayUtil.copyRange(pwd, off, len);
    }
    
    public char[] getPassword() {
        return (char[]) this.password.clone();
    }
    
    /**
     * Each char is narrowed to its low 8 bits, so U+00E9 becomes 0xE9 but U+0141 also becomes
     * 0x41, the same byte as 'A'.
     */
    public byte[] getPasswordBytes() {
        byte[] retval = new byte[this.password.length];
        for (int i=0;i<retval.length;++i)
            retval[i] = (byte) this.password[i];
        
        return retval;
    }
    
    @Override
    public byte[] getKeyData() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String getAlg() {
        return "";
    }
        
    @Override
    public void clearSensitiveData() {
        Arrays.fill(this.password, (char) 0);
    }
    
    @Override
    public Object clone() {
        try {
            CharPasswordKey retval = (CharPasswordKey) super.clone();
            // The array is cloned so that clearing one key does not zero the other, while the
            // module reference stays shared.
            retval.password = (char[]) this.password.clone();
            retval.cryptoModule= this.cryptoModule;
            return retval;
        } catch (CloneNotSupportedException e) {
            throw new Error();
        }
    }
    
    @Override
    public CryptoModule getCryptoModule() {
        return cryptoModule;
    }
}
