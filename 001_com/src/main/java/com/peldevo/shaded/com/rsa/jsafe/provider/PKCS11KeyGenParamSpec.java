package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.List;

/** 
 * Class PKCS11KeyGenParamSpec.  This class implements Algorithm Parameter Spec.
 * <p> 
 * This class specifies the set of parameters used for generating
 * a PKCS#11 token key or key pair. 
 */
public final class PKCS11KeyGenParamSpec implements AlgorithmParameterSpec
{
    /**
     * Which constructor was used decides the form. The keySpec form sets strength to -1, and the
     * strength form sets keySpec to null.
     */
    private final AlgorithmParameterSpec    keySpec;
    private final List<PKCS11KeyAttribute>  keyAttributes;
    private final int                       keyStrength;

    /**
     * Creates a parameter specification for PKCS11 key
     * pair generation using the specified attributes.
     * The key strength is set to -1.
     *
     * @param keySpec The algorithm parameter specification of the
     * key pair to be generated.
     * @param keyAttributes List of key attributes. May be null.
     */
    public PKCS11KeyGenParamSpec(AlgorithmParameterSpec keySpec, 
                                 List<PKCS11KeyAttribute> keyAttributes)
    {
        this.keySpec = keySpec;
        this.keyStrength = -1;
        // The list is wrapped, not copied. Later changes the caller makes to it show through here,
        // but it cannot be changed through this spec.
        this.keyAttributes = keyAttributes == null ? 
                    null : Collections.unmodifiableList(keyAttributes);
    }

    /**
     * Creates a parameter specification for PKCS11 symmetric key
     * generation using the specified attributes.
     * The key spec is set to null.
     *
     * @param keyStrength The strength of the key to
     * be generated, in bits. For example, 128, 192 
     * or 256 for AES.
     * @param keyAttributes List of key attributes. May be null.
     */
    public PKCS11KeyGenParamSpec(int keyStrength,
                                 List<PKCS11KeyAttribute> keyAttributes)
    {
        this.keySpec = null;
        // keyStrength is not range checked, e.g. 128 for AES-128. Passing -1 makes the spec read
        // like the keySpec form with a null keySpec.
        this.keyStrength = keyStrength;
        this.keyAttributes = keyAttributes == null ? 
                    null : Collections.unmodifiableList(keyAttributes);
    }

    /**
     * Gets the parameter specification from the PKCS11 key
     * pair generation object.  
     *
     * @return The algorithm parameter specification, or null
     * if the keyStrength was specified instead.
     */
    public AlgorithmParameterSpec getKeySpec()
    {
        return keySpec;
    }

    /**
     * The key attributes used in initializing the PKCS11 key
     * for storage or generation.
     *
     * @return Unmodifiable list of key attributes, or null.
     */
    public List<PKCS11KeyAttribute> getKeyAttributes()
    {
        return keyAttributes == null ? null : keyAttributes;
    }

    /**
     * The strength of the symmetric key to be generated, in
     * bits. For example, 128, 192 or 256 for AES.
     *
     * @return The strength of a symmetric key to be generated, in
     * bits, or -1 if the keySpec parameter was specified instead.
     */
    public int getKeyStrength()
    {
        return keyStrength;
    }

}
