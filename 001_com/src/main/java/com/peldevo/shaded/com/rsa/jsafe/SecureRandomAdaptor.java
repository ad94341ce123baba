package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultRandom;
import com.peldevo.shaded.com.rsa.cryptoj.core.cx;

import java.security.SecureRandom;

final class SecureRandomAdaptor extends cx {

    private SecureRandomAdaptor(SecureRandom sr) {
        super(sr);
    }

    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom getCryptoRandom(SecureRandom sr) {
        // A null source falls back to DefaultRandom.get() instead of returning null, which is what adapt does.
        if (sr == null) {
            return DefaultRandom.get();
        }
        return adapt(sr);
    }

    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom adapt(SecureRandom sr) {

        if (sr == null) {
            return  null;
        }

        // A JSAFE_SecureRandom is unwrapped through its getCryptoRandom() rather than wrapped a second time.
        if (sr instanceof JSAFE_SecureRandom) {
            return ((JSAFE_SecureRandom) sr).getCryptoRandom();
        }

        return new SecureRandomAdaptor(sr);

    }

    @Override
    public com.peldevo.shaded.com.rsa.crypto.SecureRandom newInstance() {
        // If a is a JSAFE_SecureRandom, the new instance comes from its getCryptoRandom(), matching the
        // unwrapping done in adapt.
        if (a instanceof JSAFE_SecureRandom) {
            return ((JSAFE_SecureRandom) a).getCryptoRandom().newInstance();
        }
        return super.newInstance();
    }
}
