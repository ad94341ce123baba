package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serialized form of a {@link JSAFE_PrivateKey}, holding its DER encoding.
 */
public class JSAFE_SerializedPrivateKey implements Serializable {


    private static final long serialVersionUID = 7161417885298588595L;

    /**
     * Holds the caller's array itself; readResolve wipes it.
     */
    byte[] derEncoding;

    /**
     * Constructs the <code>JSAFE_SerializedPrivateKey</code> from a DER encoded private key.
     *
     * @param derEncoding The DER encoded data to construct the object from
     *
     * @throws IllegalArgumentException - if the given encoding is null
     */
    public JSAFE_SerializedPrivateKey(final byte[] derEncoding) throws IllegalArgumentException {
        if (derEncoding != null) {
            this.derEncoding = derEncoding;
        } else {
            throw new IllegalArgumentException("Cannot create serialized key, missing DER encoding");
        }
    }

    /**
     * Creates a {@link JSAFE_PrivateKey} encapsulated by this class and wipes the encoding afterwards.
     *
     * @return The object;
     * @throws ObjectStreamException if the encoding is missing or the key type cannot be deserialized
     */
    Object readResolve() throws ObjectStreamException {
        if (derEncoding == null) {
            throw new InvalidObjectException("Missing DER encoding in private key");
        }

        try {
            // The encoding is read from offset 0 on the Java device.
            return JSAFE_PrivateKey.getInstance(derEncoding, 0, Device.JAVA.toString());
        } catch (final JSAFE_UnimplementedException e) {
            throw new InvalidObjectException("Cannot deserialize key type");
        } finally {
            Zeroizer.Wiper.wipe(derEncoding);
        }
    }
}
