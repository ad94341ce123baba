/*
 * Options for CAdES-style signatures, built on the DocMDP options, adding a policy identifier and
 * the names of the certificate and policy hash algorithms, both SHA256 unless changed.
 */
package com.adobe.pdfjt.services.digsig;

public class SignatureOptionsCADES extends SignatureOptionsDocMDP {
    /**
     * Null until setPolicyID; the setter keeps the caller's array without copying, so later
     * changes to that array show through here.
     */
    private byte[] policyID = null;
    private String certificateHashAlgorithmName = "SHA256";
    private String policyHashAlgorithmName = "SHA256";
    /**
     * On by default, unlike the signature-policy-identifier flag, which starts false.
     */
    private boolean policyInformationInSigningCertificateAttributeEnabled = true;
    private boolean signaturePolicyIdentifierAttributeEnabled = false;

    /**
     * Private, so instances come only from newInstance; clears the inherited save options and
     * turns on lean document generation before any caller setting applies.
     */
    private SignatureOptionsCADES() {
        super.setSaveOptions(null);
        super.enableLeanDocumentGeneration();
    }
    public static SignatureOptionsCADES newInstance() {
        return new SignatureOptionsCADES();
    }

    public boolean isPolicyInformationInSigningCertificateAttributeEnabled() {
        return policyInformationInSigningCertificateAttributeEnabled;
    }

    public void setEnablePolicyInformationInSigningCertificateAttribute(boolean enable) {
        this.policyInformationInSigningCertificateAttributeEnabled = enable;
    }

    public boolean isSignaturePolicyIdentifierAttributeEnabled() {
        return signaturePolicyIdentifierAttributeEnabled;
    }

    public void setEnableSignaturePolicyIdentifierAttribute(boolean enable) {
        // Intentionally does nothing; the attribute always stays disabled.
    }

    public byte[] getPolicyID() {
        return policyID;
    }

    public void setPolicyID(byte[] policyID) {
        this.policyID = policyID;
    }

    public String getCertificateHashAlgorithmName() {
        return certificateHashAlgorithmName;
    }

    public void setCertificateHashAlgorithmName(String certificateHashAlgorithmName) {
        this.certificateHashAlgorithmName = certificateHashAlgorithmName;
    }

    public String getPolicyHashAlgorithmName() {
        return policyHashAlgorithmName;
    }

    public void setPolicyHashAlgorithmName(String policyHashAlgorithmName) {
        this.policyHashAlgorithmName = policyHashAlgorithmName;
    }

}
