package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of known ContentTypes. Each ContentType is identified by an OID.
 * 
 */
public final class ContentType{

    /**
     * Must be declared before the constants below, because each constructor call registers itself
     * here. Static fields initialize in textual order, so moving this later would leave the map
     * null during class setup.
     */
    private static final Map<String, ContentType> typesByIdentifier = new HashMap<String, ContentType>();

    private static final String INVALID_IDENTIFIER_MESSAGE = "Invalid ContentType identifier.";

    /**
     * Content type for authenticated data. Identified by OID 1.2.840.113549.1.9.16.1.2
     */
    public static final ContentType AUTHENTICATED_DATA =
        new ContentType("1.2.840.113549.1.9.16.1.2");

    /**
     * Content type for encapsulated content info. Identified by OID 1.2.840.113549.1.9.16.1.6
     */
    public static final ContentType CONTENT_INFO =
        new ContentType("1.2.840.113549.1.9.16.1.6");

    /**
     * Content type for raw unencapsulated data. Identified by OID 1.2.840.113549.1.7.1
     */
    public static final ContentType DATA =
        new ContentType("1.2.840.113549.1.7.1");

    /**
     * Content type for message digests. Identified by OID 1.2.840.113549.1.7.5
     */
    public static final ContentType DIGESTED_DATA =
        new ContentType("1.2.840.113549.1.7.5");

    /**
     * Content type for data encrypted with a symmetric key but not for any particular recipient. Identified by OID
     * 1.2.840.113549.1.7.6
     */
    public static final ContentType ENCRYPTED_DATA =
        new ContentType("1.2.840.113549.1.7.6");

    /**
     * Content type for data encrypted with a symmetric key, using per-recipient information to wrap the key. Identified
     * by OID 1.2.840.113549.1.7.3
     */
    public static final ContentType ENVELOPED_DATA =
        new ContentType("1.2.840.113549.1.7.3");

    /**
     * Content type for a signed object. Identified by OID 1.2.840.113549.1.7.2
     */
    public static final ContentType SIGNED_DATA =
        new ContentType("1.2.840.113549.1.7.2");

    /**
     * Content type for a signed object containing a time stamp. Identified by OID 1.2.840.113549.1.9.16.1.4
     */
    public static final ContentType TIMESTAMP_INFO =
        new ContentType("1.2.840.113549.1.9.16.1.4");

    /**
     * Content type for authenticated-enveloped data. Identified by OID 1.2.840.113549.1.9.16.1.23
     */
    public static final ContentType AUTH_ENVELOPED_DATA =
        new ContentType("1.2.840.113549.1.9.16.1.23");

    // OID string identifying this content type.
    private final String identifier;

    /**
     * Every construction through this constructor adds an entry; only the built-in constants use it.
     * Later lookups of the same string then return this instance.
     */
    private ContentType(final String identifier) {
        this(identifier, true);
    }

    private ContentType(final String identifier, final boolean register) {
        this.identifier = identifier;
        if (register) {
            typesByIdentifier.put(identifier, this);
        }
    }

    /**
     * Returns the string identifier of this content type.
     * @return identifier of this content type.
     */
    public String getIdentifier() {
        return identifier;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }        
        if (!(obj instanceof ContentType)) { return false; }
        final ContentType otherContentType = (ContentType) obj;
        // Equality rests on the OID string alone. Separate instances for the same OID are
        // therefore interchangeable as map keys, for example in the codec factory table.
        return (identifier.equals(otherContentType.identifier));
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
    
    /**
     * Gets the content type for the provided OID string. An unknown OID yields a new content type for that OID.
     *
     * @param oidString the string representation of an OID.
     * @return the corresponding content type.
     * @throws IllegalArgumentException the OID string is invalid or null.
     */
    public static ContentType getContentType(final String oidString) {
        // Fast path: an exact string match against built-in identifiers.
        final ContentType knownType = typesByIdentifier.get(oidString);
        if (knownType != null) { return knownType; }
        try {
            final AlgorithmId algorithmId = new AlgorithmId(oidString);
            // The OID is parsed to validate it. The new type takes the parsed form's string, not
            // the raw argument, and is not registered.
            return new ContentType(algorithmId.toString(), false);
        } catch (Asn1DecodeException e) {
            throw new IllegalArgumentException(INVALID_IDENTIFIER_MESSAGE);
        } catch (NullPointerException e) {
            // A NullPointerException from parsing is reported the same way as a malformed string.
            throw new IllegalArgumentException(INVALID_IDENTIFIER_MESSAGE);
        }
    }
}
