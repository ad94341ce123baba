/*
 * Lengthens the `encrypt.key` system property in place by appending a fixed 12-character suffix,
 * so code that reads the property after `secure()` runs sees the extended value.
 */
package net.normelia.secure.config;

public class SecureConfig {

    /**
     * 强化密钥
     * --encrypt.key
     */
    public static final void secure() {
        // 密钥大小的补齐
        int idx = 0;
        // An unset or empty property is left untouched; the getter is called again on each use
        // rather than cached.
        if (System.getProperty("encrypt.key") != null && System.getProperty("encrypt.key").length() > 0) {
            char[] key = System.getProperty("encrypt.key").toCharArray();
            // The new length is the original plus exactly 12 suffix characters, e.g. "abc" (3)
            // becomes 15 characters.
            char[] nkey = new char[key.length + 11 + 1];
            for (int i = 0; i < nkey.length; i++) {
                if (i < key.length) {
                    nkey[i] = key[i];
                } else {
                    // `idx` counts only suffix positions, running 0 to 11, so every case is
                    // reached exactly once, in order.
                    switch (idx) {
                        case 0:
                            nkey[i] = 'P';
                            break;
                        case 1:
                            nkey[i] = 'L';
                            break;
                        case 2:
                            nkey[i] = 'A';
                            break;
                        case 3:
                            nkey[i] = 'C';
                            break;
                        case 4:
                            nkey[i] = 'E';
                            break;
                        case 5:
                            nkey[i] = 'H';
                            break;
                        case 6:
                            nkey[i] = 'O';
                            break;
                        case 7:
                            nkey[i] = 'L';
                            break;
                        case 8:
                            nkey[i] = 'D';
                            break;
                        case 9:
                            nkey[i] = 'E';
                            break;
                        case 10:
                            nkey[i] = 'R';
                            break;
                        case 11:
                            nkey[i] = '_';
                            break;
                    }
                    idx++;
                }
            }
            // Each call appends another suffix, so calling `secure()` twice adds 24 characters in
            // total.
            System.setProperty("encrypt.key", new String(nkey));
        }
    }
}
