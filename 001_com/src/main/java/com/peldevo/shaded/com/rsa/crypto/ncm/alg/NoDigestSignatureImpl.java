/*
 * Signs and verifies RSA input that the caller supplies already hashed or encoded, so no digest
 * runs in Java. Input from updateData is copied into a byte buffer that starts at 128 bytes and
 * doubles up to 512, then signFinal or verifyFinal passes it to native code in one call and zeroes
 * and empties it in a finally block. The constructor picks the native algorithm name: X931RSA also
 * configures a SHA1 digest identifier, RSAPSS builds its name from the digest, and other
 * algorithms use their raw native name. For RAWRSA the input must be exactly the modulus length in
 * bytes, and its leading zero bytes are stripped before the native call.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;

import java.util.Arrays;

public class NoDigestSignatureImpl extends AbstractSignature {
    private static final String PADDING_ERROR_MESSAGE = "The input requires padding, but NoPad was instantiated.";
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int MAX_BUFFER_SIZE = 512;

    final String digestName;
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    /**
     * Number of bytes in buffer that hold input; bytes past this index are unused.
     */
    int bufferLength;
    /**
     * Modulus length in bytes, set only when an RSA key is supplied; it sizes the buffer and is
     * the length RAWRSA input must match.
     */
    private int keySizeBytes;

    public NoDigestSignatureImpl(CryptoModuleImpl cryptoModuleImpl, String baseAlg, String digestName,
            AbstractSignature.SignatureAlgorithm algorithm) {
        super(cryptoModuleImpl, baseAlg, "NoDigest", algorithm);
        this.digestName = digestName;
        // Stays 0 except for X931RSA.
        int digestAlgorithm = 0;
        String nativeName;
        switch (algorithm) {
        // No break: X931RSA falls through to RAWRSA, so it also uses its raw native name and keeps
        // the SHA1 digest identifier.
        case X931RSA:
            digestAlgorithm = CCMEAlgorithmIdentifier.getAlgId("SHA1");
        case RAWRSA:
            nativeName = algorithm.nativeRawName;
            break;
        case RSAPSS:
            // SHA256 uses the plain "RSA_PSS" name; any other digest is appended, for example
            // "SHA384" gives "RSA_PSS_SHA384".
            if (digestName.equals("SHA256")) {
                nativeName = "RSA_PSS";
            } else {
                nativeName = "RSA_PSS_" + digestName;
            }
            break;
        default:
            nativeName = algorithm.nativeRawName;
        }
        configureNative(digestAlgorithm, CCMEAlgorithmIdentifier.getAlgId(nativeName));
    }

    @Override
    public String getAlg() {
        if (this.algorithm == AbstractSignature.SignatureAlgorithm.RSAPSS) {
            // For example baseAlg "RSA" with digest "SHA256" gives "RSA/RSAPSS/MGF1/SHA256".
            return this.baseAlg + "/RSAPSS/MGF1/" + this.digestName;
        }
        return super.getAlg();
    }

    @Override
    public void initSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey instanceof RSAPrivateKey) {
            // Rounds bits up to whole bytes: a 2048-bit modulus gives (2048 + 7) / 8 = 256, and a
            // 2047-bit one also gives 256.
            this.keySizeBytes = ((((RSAPrivateKey)privateKey).getN().getBitLength() + 7) / 8);
        }
        super.initSign(privateKey);
    }

    @Override
    public void initVerify(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey instanceof RSAPublicKey) {
            this.keySizeBytes = ((((RSAPublicKey)publicKey).getN().getBitLength() + 7) / 8);
        }
        super.initVerify(publicKey);
    }

    @Override
    public void setKey(CCMEAsymmetricKey key) throws InvalidKeyException {
        // Clears any buffered input before the new key takes effect.
        createNativeObject();
        super.setKey(key);
        if (this.algorithm == AbstractSignature.SignatureAlgorithm.X931RSA) {
            setRawDigest(true);
        }
        // The buffer is sized for at least a full modulus: a 256-byte modulus grows it from 128 to
        // 256, and one above 512 bytes makes this throw SignatureException.
        ensureCapacity(Math.max(DEFAULT_BUFFER_SIZE, this.keySizeBytes));
    }

    @Override
    public void reInit(AlgorithmParams params) {
        createNativeObject();
        super.reInit(params);
    }

    @Override
    int signFinal(byte[] output, int outputOffset) throws SignatureException {
        int skip = 0;
        try {
            if (this.algorithm == AbstractSignature.SignatureAlgorithm.RAWRSA) {
                // RAWRSA input must be one full modulus, for example exactly 256 bytes with a
                // 2048-bit key, or BadPaddingException is raised.
                if (this.bufferLength != this.keySizeBytes) {
                    throw new BadPaddingException(PADDING_ERROR_MESSAGE);
                }
                // Leading zero bytes are not passed to the native layer.
                for (;skip < this.bufferLength; skip++) {
                    if (this.buffer[skip] != 0) {
                        break;
                    }
                }
            }
            return signNative(this.buffer, skip, this.bufferLength - skip, output, outputOffset);
        } finally {
            // The buffer is zeroed and emptied even when signing throws, so the next operation
            // starts with no data.
            createNativeObject();
        }
    }

    @Override
    boolean verifyFinal(byte[] signature, int sigOffset, int sigLength) throws SignatureException {
        int skip = 0;
        try {
            if (this.algorithm == AbstractSignature.SignatureAlgorithm.RAWRSA) {
                if (this.bufferLength != this.keySizeBytes) {
                    throw new BadPaddingException(PADDING_ERROR_MESSAGE);
                }

                // Same length check and leading-zero stripping as signFinal.
                for (;skip < this.bufferLength; skip++) {
                    if (this.buffer[skip] != 0) {
                        break;
                    }
                }
            }
            return verifyNative(this.buffer, skip, this.bufferLength - skip, signature, sigOffset, sigLength);
        } finally {
            createNativeObject();
        }
    }

    @Override
    void updateData(byte[] data, int offset, int length) throws SignatureException {
        if (length < 0) {
            throw new IllegalArgumentException("negative length parameter");
        }
        // Capacity is checked before copying, so input that would pass 512 bytes throws and leaves
        // the buffer as it was.
        ensureCapacity(this.bufferLength + length);
        System.arraycopy(data, offset, this.buffer, this.bufferLength, length);
        this.bufferLength += length;
    }

    @Override
    public void clearSensitiveData() {
        createNativeObject();
        // The old contents are zeroed first, then a fresh buffer of the default size replaces one
        // that may have grown.
        this.buffer = new byte[DEFAULT_BUFFER_SIZE];
        super.clearSensitiveData();
    }

    private void createNativeObject() {
        releaseRandom();
        this.bufferLength = 0;
    }

    private void releaseRandom() {
        // Zeroes only the used part of the buffer; the rest holds no input.
        Arrays.fill(this.buffer, 0, this.bufferLength, (byte)0);
    }

    // Grows the buffer by doubling, up to a maximum of 512 bytes.
    private void ensureCapacity(int requestedCapacity) throws SignatureException {
        int currentCapacity = this.buffer.length;
        if (requestedCapacity > currentCapacity) {
            do {
                // For example 128 bytes asked to hold 300 doubles to 256 and then 512; a request
                // for 600 reaches 1024 and is rejected.
                currentCapacity *= 2;
            } while (currentCapacity < requestedCapacity);
            if (currentCapacity > MAX_BUFFER_SIZE) {
                throw new SignatureException("Supplied input data exceeds maximum buffer size");
            }
            byte[] newBuffer = new byte[currentCapacity];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.bufferLength);
            // The old array is zeroed before it is dropped, so no copy of the input is left in it.
            releaseRandom();
            this.buffer = newBuffer;
        }
    }

    private native int signNative(byte[] contents, int offset, int length, byte[] output, int oOffset)
        throws CCMEException;
    private native boolean verifyNative(byte[] contents, int offset, int length, byte[] signature, int sigOffset,
        int sigLength) throws CCMEException;
    private native void setRawDigest(boolean rawDigest);
}
