/*
 * Incremental pass-through state: init and update return exactly the requested bytes, and finish
 * adds nothing. The key arguments of init are ignored.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;
import com.adobe.pdfjt.core.util.ByteOps;

public final class IdentityEncryptionHandlerState implements EncryptionHandlerState {

    private static byte[] EMPTY = new byte[0];

    public byte[] init(final byte[] buffer, final int offset, final int length, final byte[] key, final int keyStart) {

        byte[] dest = null;

        // A request covering the whole buffer returns that buffer itself; any other slice is
        // copied. For example, offset 2 and length 5 of a 10-byte buffer give a new 5-byte array
        // holding bytes 2 to 6.
        if ((offset == 0) && (buffer.length == length)) {
            dest = buffer;
        } else {
            dest = new byte[length];
            ByteOps.copy(buffer, offset, dest, 0, length);
        }

        return dest;
    }

    public byte[] update(final byte[] buffer, final int offset, final int length) {

        byte[] dest = null;

        if ((offset == 0) && (buffer.length == length)) {
            dest = buffer;
        } else {
            dest = new byte[length];
            ByteOps.copy(buffer, offset, dest, 0, length);
        }

        return dest;
    }

    public byte[] finish() {
        // The same shared zero-length array is returned on every call.
        return EMPTY;
    }
}
