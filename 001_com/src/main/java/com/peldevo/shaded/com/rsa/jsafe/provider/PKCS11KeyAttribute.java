package com.peldevo.shaded.com.rsa.jsafe.provider;

/**
 * This class is intended to encapsulate a PKCS#11 key "attribute" - that is,
 * a named, token-specific parameter specifying properties of a key object.  
 * This class is closely tied to the {@link PKCS11KeyGenParamSpec}
 * class, whose constructor allows the specification of these "attributes".
 */
public final class PKCS11KeyAttribute
{
    /**
     * These are values for attributeId. The constructor accepts any int and never checks it
     * against them.
     */
    public static final int CKA_UNWRAP = 0x00000107;
    public static final int CKA_WRAP = 0x00000106;
    public static final int CKA_DECRYPT = 0x00000105;
    public static final int CKA_ENCRYPT = 0x00000104;
    public static final int CKA_VERIFY_RECOVER = 0x0000010b;
    public static final int CKA_SIGN_RECOVER = 0x00000109;
    public static final int CKA_VERIFY = 0x0000010a;
    public static final int CKA_SIGN = 0x00000108;
    public static final int CKA_EXTRACTABLE = 0x00000162;
    public static final int CKA_TOKEN = 0x00000001;
	
    /**
     * Both fields are final primitives, so an instance never changes after construction.
     */
    private final int     attributeId;
    private final boolean value;
 
    /**
     * Accepts a key attribute ID and boolean value.
     *
     * @param attributeId The ID of the attribute to send to the token.
     * @param value The value of the attribute.
     */
    public PKCS11KeyAttribute(final int attributeId, final boolean value)
    {
        // Whatever ID and value are given are stored unchecked and handed on as given.
        this.attributeId = attributeId;
        this.value = value;
    }

    /** 
     * Returns the ID of the key attribute.
     */
    public int getAttributeId()
    {
        return this.attributeId;
    }
	
    /**
     * Returns the value of the attribute.
     */
    public boolean getValue()
    {
        return this.value;
    }
}
