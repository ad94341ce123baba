package com.peldevo.shaded.com.rsa.jsafe.cert;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.auth.x500.X500Principal;

/**
 * This interface represents PKCS#10 certification request objects.
 * The certifying authority validates the request by verifying the
 * signature on this object.
 *
 */
public interface CertRequest {

    /**
     * Returns the public key algorithm name for the public key
     * object contained in the certificate request.
     *
     * @return algorithm name
     */
    public String getType();


    /**
     * Returns the certificate request subject name.
     *
     * @return X.500 {@code Principal} name for the certification
     *         request.
     */
    public X500Principal getSubject();

    /**
     * Returns the public key object for the certification request.
     *
     * @return public key
     */
    public PublicKey getSubjectPublicKey();


    /**
     * Returns the DER-encoded
     * {@code CertificationRequest}.
     *
     *<pre>
     *  CertRequest ::= SEQUENCE {
     *     certificationRequestInfo  CertificationRequestInfo,
     *     signatureAlgorithm        AlgorithmIdentifier,
     *     signature                 BIT STRING }
     *
     *  CertificationRequestInfo ::= SEQUENCE {
     *     version                 INTEGER
     *     subject                 Name
     *     subjectPKInfo           SubjectPublicKeyInfo
     *     attributes              [0] IMPLICIT Attributes }
     *
     *  Attributes ::= SET OF Attribute
     *
     *  Attribute ::= SEQUENCE {
     *     type                    OBJECT IDENTIFIER
     *     values                  SET OF AttributeValue }
     *
     *  AttributeValue ::= ANY
     *</pre>
     *
     * @return encoded form
     */
    public byte[] getEncoded();

    /**
     * Validates the
     * {@code CertRequest} object.
     * This can be used by certifying authorities to ensure that the
     * signature contained in a certification request object is valid.
     *
     * @throws ValidationFailedException if signature verification fails.
     * @throws NoSuchAlgorithmException if the signature algorithm is not present.
     * @throws InvalidAlgorithmParameterException if the signature algorithm parameters are not correct.
     * @throws InsufficientValidationInfoException if validation information is insufficient.
     */
    public void validateRequest() throws ValidationFailedException, NoSuchAlgorithmException, 
            InvalidAlgorithmParameterException, InsufficientValidationInfoException;


    /**
     * Validates the
     * {@code CertRequest} object.
     * This can be used by certifying authorities to ensure that the
     * signature contained in a certification request object is valid.
     *
     * @param paramAlgorithm the parameters used in the verification process.
     *
     * @throws ValidationFailedException if signature verification fails.
     * @throws NoSuchAlgorithmException if signature algorithm is not present.
     * @throws InvalidAlgorithmParameterException if signature algorithm parameters are not correct.
     * @throws InsufficientValidationInfoException if validation information is insufficient.
     */
    public void validateRequest(ValidateParameters paramAlgorithm)
        throws ValidationFailedException, NoSuchAlgorithmException, 
               InvalidAlgorithmParameterException, InsufficientValidationInfoException;

    /**
     * Returns the algorithm parameters, with which the signature is 
     * generated.
     *
     * @return {@code AlgorithmParameterSpec} object
     */
    public AlgorithmParameterSpec getParameters();

    /**
     * Determines whether another object is equal to
     * this certification request object.
     *
     * @return true if the objects are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj);

    /**
     * Returns a hash code computed from all fields of the object.
     * This is defined so that if equals(obj)==true, then both
     * objects have the same hashCode.
     *
     * @return hashCode
     */
    @Override
    public int hashCode();

    /**
     * Returns a printable string.
     *
     * @return a printable version of all certificate fields.
     */
    @Override
    public String toString();
}
