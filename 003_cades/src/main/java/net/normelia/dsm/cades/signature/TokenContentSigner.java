/*
 * Acts as a ContentSigner that signs nothing itself. It reports an algorithm identifier found from
 * a name and returns a signature supplied at construction. The bytes a CMS generator writes to its
 * output stream are buffered and exposed through getOutputStream.
 */
package net.normelia.dsm.cades.signature;

import java.io.ByteArrayOutputStream;

import net.normelia.dsm.DSMUtils;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class TokenContentSigner implements ContentSigner {

    private final AlgorithmIdentifier algorithmIdentifier;

    private byte[] computedSignature;

    private ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    /**
     * Without a precomputed signature, getSignature returns an empty array.
     */
    public TokenContentSigner(String algorithmIdentifier) {
        this(algorithmIdentifier, DSMUtils.EMPTY_BYTE_ARRAY);
    }
    public TokenContentSigner(String algorithmIdentifier, byte[] computedSignature) {
        // The name, such as "SHA256withRSA", is resolved by Bouncy Castle; an unknown name fails
        // there with an exception.
        this.algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithmIdentifier);
        this.computedSignature = computedSignature;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return this.algorithmIdentifier;
    }

    @Override
    public ByteArrayOutputStream getOutputStream() {
        // Returns the same buffer on every call, so data from repeated use accumulates.
        return byteOutputStream;
    }

    @Override
    public byte[] getSignature() {
        // Returns the array given to the constructor, not a copy.
        return this.computedSignature;
    }
}
