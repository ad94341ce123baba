/*
 * Holds the CAdES-specific signing options on top of the shared parameter base. The constructor
 * sets the profile to CMS_NOT_ETSI and attaches a default ExternalSigningParameters. An optional
 * string stays alongside until a caller reads it back.
 */
package net.normelia.dsm.cades;

import net.normelia.dsm.AbstractSignatureParameters;
import net.normelia.dsm.SignatureProfile;

public class CAdESSignatureParameters extends AbstractSignatureParameters {

    private ExternalSigningParameters externalSigningParams ;

    public CAdESSignatureParameters() {
        setSignatureProfile(SignatureProfile.CMS_NOT_ETSI);
        // With this default instance in place, getExternalSigningParameters returns a non-null
        // object whose flag is false, unless a caller later replaces it with null.
        externalSigningParams = new ExternalSigningParameters();
    }

    private String docNameSignedAttribute;

    public String getDocNameSignedAttribute() {
        return docNameSignedAttribute;
    }

    public void setDocNameSignedAttribute(String docNameSignedAttribute) {
        this.docNameSignedAttribute = docNameSignedAttribute;
    }

    public ExternalSigningParameters getExternalSigningParameters() {
        return externalSigningParams;
    }

    public void setExternalSigningParameters(ExternalSigningParameters externalSigningParams) {
        this.externalSigningParams = externalSigningParams;
    }
}
