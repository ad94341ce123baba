/*
 * Holds a signature algorithm and the raw signature bytes in final fields. The array is stored and
 * returned without copying, so anyone holding it can change its contents.
 */
package net.normelia.dsm;

/**
 * A signature value computed by a token, with the algorithm that produced it.
 */
public class SignatureValue {

    private final SignatureAlgorithm algorithm;

    private final byte[] value;

    public SignatureValue(SignatureAlgorithm algorithm, byte[] value) {
        this.algorithm = algorithm;
        this.value = value;
    }

    public SignatureAlgorithm getAlgorithm() {
        return algorithm;
    }

    public byte[] getValue() {
        return value;
    }
}
