package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

import java.io.ByteArrayOutputStream;

/**
 * ECIES with an XOR keystream. The output is the ephemeral public key f, then the ciphertext, then
 * the MAC. Nothing is produced until the final call, which needs the whole message.
 */
public final class ih extends fj {

    private ByteArrayOutputStream u;

    public ih(final kb module, final MessageDigest digest, final et mac,
        final KeyAgreement keyAgreement) {
        super(module);
        this.q = digest;
        this.n = mac;
        this.j = keyAgreement;
    }

    @Override
    int b(final byte[] encrypted, final int e_offset, final int e_len, final byte[] plaintext,
        final int p_offset) {
        // Buffer the input until we see all of it so we can generate the MAC
        if (u == null) {
            u = new ByteArrayOutputStream(encrypted.length - e_offset);
        }
        // Returns 0 because all output is held back. The initial capacity is only a sizing hint.
        u.write(encrypted, e_offset, e_len);
        return 0;
    }

    @Override
    int a(final byte[] encrypted, final int e_offset) throws CryptoException {
        final byte[] data = u.toByteArray();
        df key = null;
        try {
            // The input must hold at least a full f and a full MAC.
            if (data.length < f.length + n.getMacLength()) {
                throw new BadPaddingException();
            }

            byte[] mac = new byte[n.getMacLength()];

            // Locate the ciphertext following the ephemeral public key
            int e_off = a(data, 0, data.length);

            // Decrypt the ciphertext
            a(data, e_off, encrypted, e_offset, data.length - e_off - mac.length);

            // Finally, compute the MAC over the ciphertext (and add the shared info, if set)
            System.arraycopy(data, data.length - mac.length, mac, 0, mac.length);
            // The MAC key is drawn from the keystream position left after the XOR step. Decryption
            // must therefore XOR first, so it reaches the same position that encryption used.
            byte[] keyBytes = a(n.getMacLength(), this.r, this.s);

            key = new df(c, keyBytes, 0, keyBytes.length);
            n.init(key);

            n.update(data, e_off, data.length - e_off - mac.length);
            // Plaintext length: the buffered input minus the leading key and the trailing MAC.
            int offset = data.length - e_off - mac.length;

            if (this.l != null) {
                n.update(this.l, 0, this.l.length);
            }

            if (!n.verify(mac, 0, mac.length)) {
                throw new BadPaddingException("Invalid MAC.");
            }

            // Reached only after the MAC verifies. A failure throws before the state is reset.
            reInit(null);
            return offset;
        } finally {
            // Runs on success and on failure alike.
            TemporaryWiper.clearBytes(data);
            TemporaryWiper.clear(key);
        }
    }

    @Override
    int a(final byte[] decrypted, final int e_offset, final int e_len, final byte[] plaintext,
        final int p_offset) {
        // Buffer the ciphertext until we see all of it so we can verify the MAC
        if (u == null) {
            u = new ByteArrayOutputStream(decrypted.length - e_offset);
        }
        u.write(decrypted, e_offset, e_len);
        return 0;
    }

    @Override
    int b(final byte[] encrypted, final int e_offset) throws CryptoException {
        final byte[] data = u.toByteArray();

        // encrypted holds the public key, then the ciphertext, then the MAC
        int _encoffset = e_offset;
        df key = null;
        try {
            // Copy ephemeral public key into the output buffer
            System.arraycopy(f, 0, encrypted, _encoffset, f.length);
            _encoffset += f.length;

            // Generate key material to XOR with the plaintext message
            a(data, 0, encrypted, _encoffset, data.length);

            // Finally, compute the MAC over the ciphertext (and add the shared info, if set)
            byte[] keyBytes = a(n.getMacLength(), this.r, this.s);

            key = new df(c, keyBytes, 0, keyBytes.length);
            n.init(key);

            n.update(encrypted, _encoffset, data.length);
            _encoffset += data.length;

            if (this.l != null) {
                n.update(this.l, 0, this.l.length);
            }

            _encoffset += n.mac(encrypted, _encoffset);

            reInit(null);
            // Total bytes written: key, ciphertext and MAC.
            return _encoffset - e_offset;
        } finally {
            TemporaryWiper.clearBytes(data);
            TemporaryWiper.clear(key);
        }
    }

    @Override
    public int getOutputSize(final int plainTextLength) {
        // When b is unset, the input length is returned as it is. Otherwise, for example, 100 new
        // bytes, 20 buffered, a 65-byte f and a 32-byte MAC give 217.
        if (!b) {
            return plainTextLength;
        }

        return plainTextLength + (u == null ? 0 : u.size()) + f.length
            + n.getMacLength();
    }

    /**
     * Generates key material from the current counter and state and XORs it with the plaintext (or ciphertext).
     */
    void a(final byte[] in, final int in_offset, final byte[] out, final int out_offset, final int bytes) {
        byte[] key = a(bytes, this.r, this.s);

        // Update counters
        this.r += (bytes + s) / q.getDigestSize();
        this.s = (bytes + s) % q.getDigestSize();

        // XOR plaintext with key bits
        for (int x = 0; x < bytes; x++) {
            out[x + out_offset] = (byte)(in[x + in_offset] ^ key[x]);
        }
        TemporaryWiper.clearBytes(key);
    }

    /**
     * Resets the state of the cipher after a successful encrypt or decrypt. Also resets the buffer.
     */
    @Override
    void a() {
        // The buffer is emptied but kept for the next message.
        super.a();

        // Reset the buffer
        if (u != null) {
            u.reset();
        }
    }

    @Override
    public String getAlg() {
        return "ECIES/XOR/" + b();
    }

    /**
     * In addition to the usual cloning tasks, this version also clones the buffered data.
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        final ih copy = (ih)super.clone();
        if (u != null) {
            // The copy gets its own stream, so later writes to either one do not reach the other.
            copy.u = new ByteArrayOutputStream();
            copy.u.write(u.toByteArray(), 0, u.size());
        }
        return copy;
    }

    /**
     * Holds the buffered bytes only in serialized form. writeReplace moves u's bytes here and
     * leaves u null, and readResolve rebuilds u from them.
     */
    private byte[] v;

    public Object writeReplace() {
        ih replacement = new ih(c, q, n, j);
        this.a(replacement);
        if (this.u != null) {
            replacement.v = this.u.toByteArray();
        }
        return replacement;
    }

    public Object readResolve() {
        ih replacement = new ih(c, q, n, j);
        this.a(replacement);
        if (this.v != null) {
            replacement.u = new ByteArrayOutputStream();
            replacement.u.write(v, 0, v.length);
        }
        return replacement;
    }

}
