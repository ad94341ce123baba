package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1ByteArray;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.OctetStringType;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The {@code AuthorityKeyIdentifier} class is used to represent an
 * authority key identifier extension in Version 3 X.509 certificates.
 *
 * <p>The ASN.1 notation of the authority key identifier extension:
 * <pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *      keyIdentifier [0] KeyIdentifier OPTIONAL,
 *      authorityCertIssuer [1] GeneralNames OPTIONAL,
 *      authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL  }
 *
 *   KeyIdentifier ::= OCTET STRING
 * </pre>
 *
 * <p>Either all of the authorityCertIssuer and authorityCertSerialNumber
 * fields must be present, or both fields must be absent.
 *
 *
 * @see X509ExtensionSpec
 */

public class AuthorityKeyIdentifier  {

    // data elements for the Authority Key Name Identifier extension
    private byte[] keyIdentifier;
    private List<GeneralName> issuerName;
    private BigInteger issuerSerialNum;

    private Asn1Value asn1Value;
    private byte [] encoded; // The encoded format of this object

    /**
     * Constructs an {@code AuthorityKeyIdentifier} object from 
     * the key identifier, issuer name, and issuer's serial number 
     * fields.
     *
     * @param keyIdentifier a byte array , (not {@code null} and 
     *      non-zero length)
     * @param refIssuerName is a list (full or relative) i.e.
     *                {@code GeneralName} list.  (not {@code null} and
     *                non-empty)
     * @param issuerSerialNum issuer's serial number, not {@code null}
     * @throws IllegalArgumentException if the keyIdentifier are 
     *      null or empty, or the issuer name and serial number are not 
     *      valid
     */
    public AuthorityKeyIdentifier(byte[] keyIdentifier, List<GeneralName> refIssuerName,
    BigInteger issuerSerialNum) {
        // The key identifier is required in every constructor, so buildEncoding always has a
        // non-null first field.
        if (keyIdentifier == null || keyIdentifier.length == 0) {
            throw new IllegalArgumentException("Key identifier is null or empty");
        }
        // Each element is encoded in buildEncoding, so null entries are rejected here up front.
        if( refIssuerName == null || refIssuerName.contains(null) || refIssuerName.isEmpty() ) {
            throw new IllegalArgumentException("Issuer name cannot be null or empty");
        }
        if( issuerSerialNum == null ) {
            throw new IllegalArgumentException("Issuer serial number cannot be null");
        }
        this.keyIdentifier = DefensiveCopier.copy(keyIdentifier);
        // The caller's list is copied into a read-only list, so later changes to refIssuerName
        // leave this object and its encoding unchanged.
        this.issuerName = Collections.unmodifiableList( new ArrayList<GeneralName>(refIssuerName) );
        this.issuerSerialNum = issuerSerialNum;
        buildEncoding();
    }

    /**
     * Constructs an {@code AuthorityKeyIdentifier} object
     * from the key identifier field.  The constructed object shall 
     * include only the optional key identifier field.
     *
     * @param keyIdentifier identification of the public key
     * @throws IllegalArgumentException if key identifier is null or empty
     */
    public AuthorityKeyIdentifier(byte[] keyIdentifier) {
        // Issuer name and serial stay null, so the getters return null and the encoding carries
        // only the key identifier.
        if (keyIdentifier == null || keyIdentifier.length == 0) {
            throw new IllegalArgumentException("Key identifier is null or empty");
        }
        this.keyIdentifier = DefensiveCopier.copy(keyIdentifier);
        buildEncoding();
    }

    /**
     * Constructs an {@code AuthorityKeyIdentifier} object from
     * the authority certificate.  The {@code AuthorityKeyIdentifier}
     * will shall include key identifier, issuer name, and
     * serial number information from the certificate.
     *
     * @param caCert authority for the certificate
     * @throws IllegalArgumentException if the authority certificate is null
     *      or if the subject key identifier extension is not present
     */
    public AuthorityKeyIdentifier(X509Certificate caCert) {
        // getExtensionValue returns the extension's value wrapped in an extra OCTET STRING, which
        // is why the value is unwrapped twice below to reach the raw identifier bytes.
        if( caCert == null ) {
            throw new IllegalArgumentException("Issuer certificate is null");
        }
        // Get a copy of SubjectKeyIdentifier encoded from the certificate
        keyIdentifier = caCert.getExtensionValue(ObjectID.SUBJECT_KEY_ID_EXTN.toString());
        // getExtensionValue returns null when the certificate has no subject key identifier
        // extension.
        if( keyIdentifier == null ) {
            throw new IllegalArgumentException("Subject key identifier extension not present in the certificate, "
                    + caCert.getSubjectX500Principal());
        }

        // Get the octet string value of keyIdentifier.
        keyIdentifier =
            ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, keyIdentifier, 0)).getBytes();

        // Get the octet string inside the octet string value
        keyIdentifier =
            ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, keyIdentifier, 0)).getBytes();

        // Get the serial number of the CA
        issuerSerialNum = caCert.getSerialNumber();

        // Build the list of GeneralName containing the subject name
        issuerName = new ArrayList<GeneralName>();
        // A one-element list holding the CA's subject name, paired below with the CA certificate's
        // serial number.
        issuerName.add( new GeneralName(caCert.getSubjectX500Principal()));

        // Finally encode
        buildEncoding();
    }


    /**
     * Called last in every constructor, after all fields are set, because the encoding is taken
     * from them and equals and hashCode depend on it.
     */
    private void buildEncoding() {
        // Issuer and serial go into the encoding together or not at all. The serial is passed only
        // when the issuer list is non-empty. For example, the key-identifier-only constructor
        // yields just the [0] field.
        boolean authCertFlag = issuerName != null && !issuerName.isEmpty();
        Object[] authCertIssuerObj = null;
        if( authCertFlag ) {
            //Convert the list of GeneralName objects to an ASN1 objects
            authCertIssuerObj = new Object[issuerName.size()];
            for (int i=0; i<issuerName.size(); i++) {
                authCertIssuerObj[i] =
                    Asn1Codec.decode("GeneralName", issuerName.get(i).getEncoded(), 0);
            }
        }

        //Create the AuthorityKeyIdentifier ASN.1 value
        asn1Value = Asn1Codec.encode("AuthorityKeyIdentifier",new Object[] {
            keyIdentifier,
            authCertIssuerObj,
            authCertFlag ? issuerSerialNum : null
        });

        //Get the encoded form
        encoded= Asn1Codec.encodeDer( asn1Value );
    }


    /**
     * Returns the {@code keyIdentifier} value in the 
     * {@code AuthorityKeyIdentifier} object.
     *
     * @return the key identifier. (Returned value may be modified without 
     *      affecting the original AuthorityKeyIdentifier object.)
     */
    public byte[] getKeyIdentifier() {
        return DefensiveCopier.copy(keyIdentifier);
    }


    /**
     * Returns the {@code issuerName} value in the 
     * {@code AuthorityKeyIdentifier} object.
     * Returns {@code null} if this optional value was not defined 
     * when the object was constructed.
     * @return the issuerName name.
     */
    public List<GeneralName>  getIssuerName() {
        return issuerName;
    }


    /**
     * Returns the {@code issuerSerialNum} value in the 
     * {@code AuthorityKeyIdentifier} object.
     *
     * @return the issuer's serial number.
     */
    public BigInteger getIssuerSerialNum() {
       return issuerSerialNum;
    }

    /**
     * Returns the {@code asn1Value} value in the 
     * {@code AuthorityKeyIdentifier} object.
     *
     * @return the ASN.1 value representation of this extension structure
     */
    public Asn1Value getASN1Value() {
        return asn1Value;
    }
    
    /**
     * Hashes the encoding that equals compares, with 7 as the seed.
     */
    @Override
    public int hashCode() {
        return HashCodeSupport.fold(7, encoded);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Equality needs the exact same class and identical encoded bytes.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        AuthorityKeyIdentifier akie = (AuthorityKeyIdentifier) obj;
        return Arrays.equals(encoded, akie.encoded);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Authority Key Identifier [").append(ValueClassSupport.LINE_SEPARATOR);

        if (keyIdentifier != null) {
            sb.append("      ").append("Key Identifier [");
            sb.append(ValueClassSupport.toHex(keyIdentifier));
            sb.append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        // The issuer and serial blocks print only when those optional fields were given.
        if( issuerName != null ) {
            sb.append("      ").append("Issuer Name [").append(ValueClassSupport.LINE_SEPARATOR);
            for( GeneralName name : issuerName ) {
                sb.append("      ").append( name ).append( ValueClassSupport.LINE_SEPARATOR );
            }
            sb.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        if( issuerSerialNum != null ) {
            sb.append("   ").append("Issuer Serial Num [").append(ValueClassSupport.LINE_SEPARATOR);
            sb.append("      ").append( issuerSerialNum.toString() );
            sb.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        sb.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);

        return sb.toString();
    }

}
