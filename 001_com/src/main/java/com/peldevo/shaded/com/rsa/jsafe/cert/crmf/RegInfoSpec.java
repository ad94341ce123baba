package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>The RegInfoSpec class contains the registration information
 * of a certification request.</p>
 * <p>(The Regular Expression '^[0-9].*' will also be used to ensure that the
 *  names of the RegInfo attributes do not contain characters that begin with a
 *  numeric.)</p>
 *
 * <p>(RegInfo generators who require ASN.1 encoded objects should set the field using
 * {@link #addOtherRegInfo(byte[])} and the object must be the ASN.1 encoding of
 * AttributeTypeAndValue. This method uses the following ASN.1 description:</p>
 *
 * <pre>
 *  AttributeTypeAndValue
 *      ::= SEQUENCE {
 *           type       OBJECT IDENTIFIER,
 *           value      ANY -- EXPLICIT MUST be defined by object identifier
 *                          -- specified in type field --
 *      }
 * </pre>
 */
public final class RegInfoSpec implements Cloneable {

    /**
     * Every field stays null until its setter or adder runs. equals, hashCode and toString treat
     * null as "not set", and none of them ever sees an empty collection, because setNameValuePairs
     * rejects empty maps and otherRegInfos is created only on the first accepted encoding.
     */
    private Map<String, String> nameValuePairs;
    private BigInteger certRequestId;
    private CertTemplateSpec certRequestTemplate;
    private ControlsSpec certRequestControls;
    private List<byte[]> otherRegInfos;

    /**
     * matches() must cover the whole name and ".*" takes up everything after the first character,
     * so "1st" is rejected and "a1" is accepted. The empty string does not match, which is why
     * emptiness is tested separately in setNameValuePairs.
     */
    private static final Pattern numericStartPattern = Pattern.compile("^[0-9].*");
    private static final String nameErrorMessage =
            "Names must be a non-null, non-empty string and must "
                    + "not start with a numeric character.";

    /**
     * Construction for a RegInfoSpec object.
     */
    public RegInfoSpec() {
    }

    /**
     * Set the nameValuePairs.
     *
     * @param nameValuePairs the RegInfo attributes to add to the RegInfoSpec
     *
     * @throws IllegalArgumentException if the Map is {@code null}, if the Map is empty
     *                          or if the name (key) object within the Map is {@code null},
     *                          an empty String, or if it begins with a numeric character.
     */
    public void setNameValuePairs(final Map<String, String> nameValuePairs) {
        // Every check runs before the field is assigned, so a rejected map leaves any earlier
        // value in place. Only keys are validated; values are accepted as given.
        if (nameValuePairs == null || nameValuePairs.isEmpty()) {
            throw new IllegalArgumentException("Expected non-null, non-empty nameValuePairs Map");
        }

        for (final String name : nameValuePairs.keySet()) {
            // Some maps, such as HashMap, allow a null key. It is tested here first so the matcher
            // is never handed null.
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException(nameErrorMessage);
            } else {
                // The name must not start with a numeric character.
                final Matcher matcher = numericStartPattern.matcher(name);
                if (matcher.matches()) {
                    throw new IllegalArgumentException(nameErrorMessage);
                }
            }
        }

        // Copying into a LinkedHashMap keeps the caller's iteration order, which toString follows,
        // and cuts this object off from later changes to the caller's map. The unmodifiable
        // wrapper also blocks changes made through getNameValuePairs.
        this.nameValuePairs = Collections.unmodifiableMap(new LinkedHashMap<String, String>(nameValuePairs));
    }

    /**
     * Set the certRequest of this RegInfoSpec.
     * The reqId and reqTemplate are required; reqControls is optional.
     *
     * @param reqId the reqId to add to the RegInfoSpec
     * @param reqTemplate the reqTemplate to add to the RegInfoSpec
     * @param reqControls the reqControls to add to the RegInfoSpec, may be {@code null}
     *
     * @throws IllegalArgumentException if reqId  or reqTemplate is null
     */
    public void setCertRequest(
        final BigInteger reqId, final CertTemplateSpec reqTemplate, final ControlsSpec reqControls) {

        // Both checks come before any field is written, so a failed call keeps the previous id,
        // template and controls.
        if (reqId == null || reqTemplate == null) {
            throw new IllegalArgumentException(
                    "Input reqId and newTemplate cannot be null"
            );
        }
        this.certRequestId = reqId;
        // The template, and the controls when given, are stored as clones, so later edits to the
        // caller's objects do not reach this spec.
        this.certRequestTemplate = (CertTemplateSpec) reqTemplate.clone();
        if (reqControls != null) {
            this.certRequestControls = (ControlsSpec) reqControls.clone();
        } else {
            this.certRequestControls = null;
        }
    }

    /**
     * <p>Add a custom RegInfo attribute.</p>
     *
     * <p>(Sets the ASN.1 encoding of AttributeTypeAndValue. This
     * method uses the following ASN.1 description:</p>
     *
     * <pre>
     *     AttributeTypeAndValue
     *                ::= SEQUENCE {
     *                type     OBJECT IDENTIFIER,
     *                value    ANY -- MUST be defined by the object identifier
     *                             -- specified in the type
     *                        }
     * </pre>
     *
     * @param otherRegInfo DER-encoded {@code AttributeTypeAndValue}.
     *
     * @throws InvalidEncodingException if the input is not a valid AttributeTypeAndValue encoding.
     */
    public void addOtherRegInfo(final byte[] otherRegInfo) throws InvalidEncodingException {

        try {
            // A b thrown while checking the input becomes InvalidEncodingException before the list
            // is touched, so a rejected encoding adds nothing.
            Asn1Codec.decode("AttributeTypeAndValue", otherRegInfo, 0);
        } catch (Asn1DecodeException e) {
            throw new InvalidEncodingException("Invalid control encoding.");
        }

        // The list is created only when the first encoding is accepted. Until then the field stays
        // null, which equals, hashCode and toString read as no other RegInfo.
        if (otherRegInfos == null) {
            otherRegInfos = new ArrayList<byte[]>();
        }

        otherRegInfos.add(DefensiveCopier.copy(otherRegInfo));
    }

    /**
     * Get the nameValuePairs.
     *
     * @return A Map nameValuePairs or {@code null} if nameValuePairs is not set
     */
    public Map<String, String> getNameValuePairs() {
        // Returns the stored map itself, or null when setNameValuePairs has not been called.
        return nameValuePairs == null ? null : nameValuePairs;
    }

    /**
     * This function returns RegInfo ID as an BigInteger object.
     *
     * @return a BigInteger object.
     */
    public BigInteger getCertRequestID() {
        return certRequestId;
    }

    /**
     * This function returns RegInfo CertTemplate as an CertTemplateSpec object.
     *
     * @return a CertTemplateSpec object.
     */
    public CertTemplateSpec getCertRequestTemplate() {
        // Returns a clone so callers cannot change the stored template. The result is null until
        // setCertRequest has run.
        return (this.certRequestTemplate != null) ? (CertTemplateSpec) this.certRequestTemplate.clone() : null;
    }

    /**
     * This function returns RegInfo controls as a ControlsSpec object.
     *
     * @return a ControlsSpec object.
     */
    public ControlsSpec getCertRequestControls() {
        // Returns a clone, or null when no controls were passed to setCertRequest.
        return (this.certRequestControls != null) ? (ControlsSpec) this.certRequestControls.clone() : null;
    }

    /**
     * Returns other RegInfo attributes as a list of encoded objects.
     *
     * @return A list of other RegInfo attributes.
     */
    public List<byte[]> getOtherRegInfos() {
        return DefensiveCopier.copy(otherRegInfos);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same five fields that equals compares. Keep the two methods in step when a
        // field is added; changing the order here changes the resulting values.
        int result = 7;
        result = HashCodeSupport.fold(result, certRequestId);
        result = HashCodeSupport.fold(result, certRequestTemplate);
        result = HashCodeSupport.fold(result, certRequestControls);
        result = HashCodeSupport.fold(result, otherRegInfos);
        result = HashCodeSupport.fold(result, nameValuePairs);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegInfoSpec)) {
            return false;
        }
        final RegInfoSpec other = (RegInfoSpec) obj;
        // Each field is compared null-safely. Two unset fields are equal; an unset field and a set
        // one are not.
        if (this.certRequestId == null ? other.certRequestId != null
                : !this.certRequestId.equals(other.certRequestId)) {
            return false;
        }
        if (this.certRequestTemplate == null ? other.certRequestTemplate != null
                : !this.certRequestTemplate.equals(other.certRequestTemplate)) {
                return false;
        }
        if (this.certRequestControls == null ? other.certRequestControls != null
                : !this.certRequestControls.equals(other.certRequestControls)) {
                return false;
        }
        // Do not swap this for List.equals, which would compare the byte[] elements by identity.
        if (this.otherRegInfos == null ? other.otherRegInfos != null
                : !ValueClassSupport.collectionsEqual(
                    this.otherRegInfos,
                    other.otherRegInfos)) {
            return false;
        }
        if (this.nameValuePairs == null ? other.nameValuePairs != null
                : !this.nameValuePairs.equals(other.nameValuePairs)) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        final RegInfoSpec cl;
        try {
            // This cannot throw in practice because the class implements Cloneable. The catch
            // exists only because the exception is checked.
            cl = (RegInfoSpec) super.clone();
        } catch (final CloneNotSupportedException e) {
            // this should not happen
            throw new Error("Could not clone object.");
        }
        // super.clone copies field references. The map, list, template and controls are replaced here so
        // that the clone and this object do not share them.
        if (this.nameValuePairs != null) {
            cl.nameValuePairs = new HashMap<String, String>(this.nameValuePairs);
        }
        if (this.otherRegInfos != null) {
            cl.otherRegInfos = new ArrayList<byte[]>(this.otherRegInfos);
        }
        // At this point cl still holds this object's references, so testing cl's field and cloning
        // this object's field refer to the same value.
        if (cl.certRequestTemplate != null) {
            cl.certRequestTemplate = (CertTemplateSpec) this.certRequestTemplate.clone();
        }
        if (cl.certRequestControls != null) {
            cl.certRequestControls = (ControlsSpec) this.certRequestControls.clone();
        }
        return cl;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("RegInfoSpec [").append(ValueClassSupport.LINE_SEPARATOR);
        if (this.nameValuePairs != null) {
            sb.append("nameValuePairs: [").append(ValueClassSupport.LINE_SEPARATOR);
            for (final Object pair : this.nameValuePairs.entrySet()) {
                final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) pair;
                // These casts hold because the map is declared as Map<String, String>.
                sb.append((String) entry.getKey())
                        .append(" -> ")
                        .append((String) entry.getValue())
                        .append(ValueClassSupport.LINE_SEPARATOR);
            }
            sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        // The template and controls are printed only when an id is set. setCertRequest always sets
        // the id and the template together.
        if (this.certRequestId != null) {
            sb.append("certReq: [").append(ValueClassSupport.LINE_SEPARATOR);
            sb.append("reqId: ").append(this.certRequestId).append(ValueClassSupport.LINE_SEPARATOR);
            sb.append("template: ").append(this.certRequestTemplate).append(ValueClassSupport.LINE_SEPARATOR);
            if (this.certRequestControls != null) {
                sb.append("controls : ").append(this.certRequestControls).append(ValueClassSupport.LINE_SEPARATOR);
            }
            sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        if (this.otherRegInfos != null) {
            sb.append("otherRegInfo: [").append(ValueClassSupport.LINE_SEPARATOR);
            for (final Object encoding : this.otherRegInfos) {
                byte[] expecEnc = (byte[]) encoding;
                sb.append("encoding = ").append(ValueClassSupport.toHex(expecEnc)).append(ValueClassSupport.LINE_SEPARATOR);
            }
            sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        sb.append("]");
        return sb.toString();
    }
}
