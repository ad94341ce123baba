/*
 * Decorates another CryptoModule: each factory method first tells a listener set which kind of
 * object and algorithm is being asked for, then hands the request to the wrapped module. That set
 * always holds the cd context given at construction, plus an event forwarder when a global event
 * listener exists at that moment. The forwarder is also registered on a ck key builder that wraps
 * the delegate's builder. When FipsEnvironment.isSignCheckEnabled() holds, RSA signatures come
 * back wrapped so each signature produced is checked against the matching public key before it is
 * returned.
 */
package com.peldevo.shaded.com.rsa.cryptoj.c;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEventListener;

/**
 * Wraps a crypto module and reports each object it creates to the registered listeners.
 */
public class cj implements CryptoModule {

    /**
     * Module that does the real work; every factory call ends here.
     */
    private final CryptoModule a;
    /**
     * Key builder handed out by getKeyBuilder; its listeners are only the forwarder, never the
     * context.
     */
    private final ck b;
    /**
     * Listeners for object creation through this module's factory methods.
     */
    private final ci c = new ci();
    /**
     * Context passed in at construction; also the first listener in c.
     */
    private final cd d;

    cj(CryptoModule delegate, cd context) {
        this.a = delegate;
        // Key events go through this wrapper, and getKeyBuilder returns it in place of the
        // delegate's builder.
        b = new ck(this.a.getKeyBuilder());
        this.d = context;
        // Registered before the forwarder, so for each module event the context is called first.
        c.a(context);

        // CryptoEventListenerHolder.hasListener() is read only here, so its later value does not
        // change this instance. The
        // forwarder goes to both this module and the key builder. The context does not go to the
        // key builder, so it sees no key events.
        if (CryptoEventListenerHolder.hasListener()) {
            // Also report created objects to the registered event listener
            final a forwarder = new a(
                    delegate.getDeviceType(),
                    CryptoEventListenerHolder.getListener());
            c.a(forwarder);
            b.a(forwarder);
        }
    }

    @Override
    public String getDeviceType() {
        return a.getDeviceType();
    }

    public cd a() {
        return d;
    }

    /**
     * Reaches the cf through the context, so the result is whatever d.a() returns at call time
     * rather than a value stored here.
     */
    public cf b() {
        return d.a();
    }

    public CryptoModule c() {
        return a;
    }

    @Override
    public MessageDigest newMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        // Listeners are told before the delegate runs, so an event is reported even when the
        // delegate then throws NoSuchAlgorithmException.
        c.b(algorithm);
        return a.newMessageDigest(algorithm);
    }

    @Override
    public MAC newMAC(String algorithm) throws NoSuchAlgorithmException {
        // Same report-then-delegate order as every factory method here; slot a of bw is the one
        // the forwarder reports as a MAC.
        c.a(algorithm);
        return a.newMAC(algorithm);
    }

    @Override
    public KDF newKDF(String algorithm) throws NoSuchAlgorithmException {
        c.g(algorithm);
        return a.newKDF(algorithm);
    }

    @Override
    public Cipher newAsymmetricCipher(String algorithm) throws NoSuchAlgorithmException {
        c.d(algorithm);
        return a.newAsymmetricCipher(algorithm);
    }

    @Override
    public SymmCipher newSymmetricCipher(String algorithm) throws NoSuchAlgorithmException {
        c.c(algorithm);
        return a.newSymmetricCipher(algorithm);
    }

    @Override
    public Signature newSignature(String algorithm) throws NoSuchAlgorithmException {
        c.f(algorithm);
        Signature sig = a.newSignature(algorithm);
        // Wrapping needs both FipsEnvironment.isSignCheckEnabled() to hold and the name to select
        // an RSA variant. Any other
        // signature is returned unwrapped.
        if (FipsEnvironment.isSignCheckEnabled() && a(algorithm)) {
            // The wrapper gets the delegate's own key builder, not b, so the public key it derives
            // for the check raises no key event.
            sig = new b(sig, algorithm, a.getKeyBuilder());
        }
        return sig;
    }

    @Override
    public KeyAgreement newKeyAgreement(String algorithm) throws NoSuchAlgorithmException {
        c.k(algorithm);
        return a.newKeyAgreement(algorithm);
    }

    @Override
    public SecureRandom newSecureRandom(String algorithm) throws NoSuchAlgorithmException {
        c.j(algorithm);
        return a.newSecureRandom(algorithm);
    }

    @Override
    public KeyPairGenerator newKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
        c.h(algorithm);
        return a.newKeyPairGenerator(algorithm);
    }

    @Override
    public KeyGenerator newKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
        c.i(algorithm);
        return a.newKeyGenerator(algorithm);
    }

    @Override
    public AlgParamGenerator newAlgParamGenerator(String algorithm) throws NoSuchAlgorithmException {
        c.l(algorithm);
        return a.newAlgParamGenerator(algorithm);
    }

    @Override
    public Cipher newKeyWrapCipher(String algorithm) throws NoSuchAlgorithmException {
        c.e(algorithm);
        return a.newKeyWrapCipher(algorithm);
    }

    @Override
    public KeyBuilder getKeyBuilder() {
        return b;
    }

    @Override
    public AlgInputParams newAlgInputParams() {
        // Not a creation event, so no listener is told.
        return a.newAlgInputParams();
    }

    @Override
    public ModuleOperations getModuleOperations() {
        return a.getModuleOperations();
    }

    /**
     * Takes the second '/'-separated field and matches it case-insensitively against three RSA
     * names; for example "A/rsa/B" splits into three parts, parts[1] is "rsa", and the result is
     * true. A name with no '/' yields a single part, so parts[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    static boolean a(String algorithm) {
        final String[] parts = algorithm.split("/");
        return "RSA".equalsIgnoreCase(parts[1])
            || "X931RSA".equalsIgnoreCase(parts[1])
            || "RawRSA".equalsIgnoreCase(parts[1]);
    }

    /**
     * Turns each bw notification into a CryptoObjectEvent for one listener, tagged with the device
     * type fixed at construction and a fixed category string per slot.
     */
    static class a implements bw {
        private final String a;
        private final CryptoObjectEventListener b;

        public a(String deviceType, CryptoObjectEventListener listener) {
            this.a = deviceType;
            this.b = listener;
        }

        @Override
        public void a(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "MAC", algName));
        }

        @Override
        public void b(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Message digest", algName));
        }

        @Override
        public void c(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Symmetric Cipher", algName));
        }

        @Override
        public void d(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Asymmetric cipher", algName));
        }

        @Override
        public void e(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Key wrap cipher", algName));
        }

        @Override
        public void f(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Signature", algName));
        }

        @Override
        public void g(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "KDF", algName));
        }

        @Override
        public void h(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Key-Pair generator", algName));
        }

        @Override
        public void i(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Key generator", algName));
        }

        @Override
        public void j(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Random", algName));
        }

        @Override
        public void k(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Key agreement", algName));
        }

        @Override
        public void l(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Param generator", algName));
        }

        @Override
        public void o(String algName) {
            // Slots o, p, m and n are fed by the ck key builder; slots a to l come from cj's
            // factory methods.
            b.objectCreated(new CryptoObjectEvent(a, "Secret key", algName));
        }

        @Override
        public void p(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Parameters", algName));
        }

        @Override
        public void m(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Public key", algName));
        }

        @Override
        public void n(String algName) {
            b.objectCreated(new CryptoObjectEvent(a, "Private key", algName));
        }
    }

    /**
     * Implement the RSA signature verification check: each produced signature
     * is verified with the public key derived from the signing key.
     */
    static class b implements Signature {
        /**
         * Message of the SignatureException thrown when a produced signature fails its check.
         */
        private static final String a = "RSA private key operation failed";
        /**
         * Signer that does the real work; replaced with a copy in clone.
         */
        private Signature b;
        /**
         * Verifier built by initSign; null in verify mode, after clearing, or when the key lacks
         * CRT info or a public exponent, and then sign() returns results unchecked.
         */
        private Signature c;
        /**
         * Algorithm name used to create the verifier, so it matches the signer.
         */
        private final String d;
        /**
         * Builds the public key from the private key's modulus and public exponent.
         */
        private final KeyBuilder e;

        b(final Signature toWrap, final String algorithm, KeyBuilder keyBuilder) {
            this.b = toWrap;
            this.d = algorithm;
            this.e = keyBuilder;
        }

        @Override
        public void initVerify(PublicKey key) throws InvalidKeyException {
            b.initVerify(key);
            // Dropping the verifier here means a verify-mode object never runs the sign-time
            // check.
            a();
        }

        @Override
        public void initVerify(PublicKey key, AlgorithmParams params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            b.initVerify(key, params);
            a();
        }

        @Override
        public void initSign(PrivateKey key) throws InvalidKeyException {
            b.initSign(key);
            // The signer is initialized first, so if it rejects the key and throws, no verifier is
            // built.
            a(key);
        }

        @Override
        public void initSign(PrivateKey key, AlgorithmParams params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            b.initSign(key, params);
            a(key, params);
        }

        @Override
        public void initSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
            b.initSign(key, random);
            a(key);
        }

        @Override
        public void initSign(PrivateKey key, AlgorithmParams params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            b.initSign(key, params, random);
            a(key, params);
        }

        @Override
        public void reInit(AlgorithmParams params) {
            // Keeps the verifier on the same parameters as the signer so the two stay in step.
            b.reInit(params);
            if (c != null) {
                c.reInit(params);
            }
        }

        @Override
        public void update(byte[] buf) throws SignatureException {
            b.update(buf);
            // Every byte sent to the signer also goes to the verifier, so both see the same
            // message.
            if (c != null) {
                c.update(buf);
            }
        }

        @Override
        public void update(byte[] buf, int offset, int len) throws SignatureException {
            b.update(buf, offset, len);
            if (c != null) {
                c.update(buf, offset, len);
            }
        }

        @Override
        public byte[] sign() throws SignatureException {
            final byte[] result = b.sign();
            if (c != null) {
                boolean isVerified = false;
                // Any Throwable from verify, runtime errors included, counts as a failed check.
                try {
                    isVerified = c.verify(result);
                } catch (Throwable throwable) {
                    isVerified = false;
                }

                // The signature is withheld: the caller gets an exception instead of an unchecked
                // result.
                if (!isVerified) {
                    throw new SignatureException(a);
                }
            }
            return result;
        }

        @Override
        public int sign(byte[] buf, int offset) throws SignatureException {
            // Goes through sign() so the check applies here too; buf must have room for
            // result.length bytes from offset, or arraycopy throws IndexOutOfBoundsException after
            // the signature was produced.
            final byte[] result = sign();
            System.arraycopy(result, 0, buf, offset, result.length);
            return result.length;
        }

        @Override
        public boolean verify(byte[] signature) throws SignatureException {
            // Verification passes straight through with no extra check.
            return b.verify(signature);
        }

        @Override
        public boolean verify(byte[] buf, int offset, int len) throws SignatureException {
            return b.verify(buf, offset, len);
        }

        @Override
        public String getAlg() {
            return b.getAlg();
        }

        @Override
        public CryptoModule getCryptoModule() {
            return b.getCryptoModule();
        }

        @Override
        public int getSignatureSize() {
            return b.getSignatureSize();
        }

        @Override
        public void clearSensitiveData() {
            b.clearSensitiveData();
            // Also drops the verifier, so a later sign() goes unchecked until initSign runs again.
            a();
        }

        /**
         * Forgets the current verifier; the device type is read from the wrapped signer's module.
         */
        private void a() {
            if (c != null) {
                // The verifier's data is only cleared when not on the Java device.
                if (!getCryptoModule().getDeviceType().equals("Java")) {
                    c.clearSensitiveData();
                }
                c = null;
            }
        }

        @Override
        public Object clone() {
            final b copy;
            try {
                // super.clone() shares b and c with this object, so both are replaced with the
                // results of DefensiveCopier.copy. c may be null here.
                copy = (b) super.clone();
            } catch (CloneNotSupportedException exceptionShouldNeverHappen) {
                throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
            }
            // d and e are not copied; they are final and stay shared with the original.
            copy.b = (Signature) DefensiveCopier.copy(this.b);
            copy.c = (Signature) DefensiveCopier.copy(this.c);
            return copy;
        }


        /**
         * Same as the two-argument form with no parameters, so the verifier is set up with
         * initVerify(publicKey) alone.
         */
        private void a(PrivateKey key) {
            a(key, null);
        }

        private void a(PrivateKey key, AlgorithmParams params) {
            // Any verifier from an earlier init is dropped first, so a key that fails the test
            // below leaves none behind.
            a();

            // The cast assumes an RSA key; any other PrivateKey throws ClassCastException after
            // the signer has already been initialized.
            final RSAPrivateKey privateKey = (RSAPrivateKey) key;
            // Both CRT info and a non-null public exponent are needed to rebuild the public key;
            // otherwise signing goes on without a check.
            if (privateKey.hasCRTInfo() && privateKey.getE() != null) {
                final PublicKey publicKey = a(privateKey);
                // Uses the signer's algorithm name d, and below the signer's params when given, so
                // the verifier checks exactly what the signer produces.
                c = b.getCryptoModule().newSignature(d);
                if (params != null) {
                    c.initVerify(publicKey, params);
                } else {
                    c.initVerify(publicKey);
                }
            }
        }

        private PublicKey a(RSAPrivateKey privateKey) {
            // Both values go out as octet strings, the form newRSAPublicKey takes.
            byte[] modulus = privateKey.getN().toOctetString();
            byte[] exponent = privateKey.getE().toOctetString();
            return e.newRSAPublicKey(modulus, exponent);
        }
    }
}
