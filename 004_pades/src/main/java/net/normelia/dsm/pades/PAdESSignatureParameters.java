package net.normelia.dsm.pades;

import net.normelia.dsm.SignatureProfile;
import net.normelia.dsm.cades.CAdESSignatureParameters;
import net.normelia.dsm.pades.signature.CertificationLevel;
import net.normelia.dsm.pades.signature.VisibleSignatureParameters;
import net.normelia.dsm.tsa.TSAConnecter;

/**
 * PDF signing parameters: the CAdES parameters plus the signature appearance, certification level,
 * reason, contact and location text, a time stamp client, precomputed data to sign and a password.
 */
public class PAdESSignatureParameters extends CAdESSignatureParameters {

    /**
     * The profile is set to PDF_NOT_ETSI here, so a caller wanting another profile must set it
     * after construction.
     */
    public PAdESSignatureParameters() {
        this.setSignatureProfile(SignatureProfile.PDF_NOT_ETSI);
    }
    
    /**
     * 签章可见参数
     */
    private VisibleSignatureParameters visibleSignatureParameters;

    /**
     * Defines the certification level for the new PDF. None by default.
     */
    private CertificationLevel certificationLevel = CertificationLevel.NONE;

    /**
     * Signature reason.
     */
    private String reason;

    /**
     * Signature contact info
     */
    private String contactInfo;

    /**
     * Signature location
     */
    private String location;

    /**
     * Time stamp authority client.
     */
    private TSAConnecter TSAClient;
    
    /**
     * The array reference is stored as given, not copied, so later changes to the caller's array
     * show up here.
     */
    private byte[] DataToSign;
    
    private String password;
    
    public TSAConnecter getTSAClient() {
        return TSAClient;
    }

    public void setTSAClient(TSAConnecter tSAClient) {
        TSAClient = tSAClient;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @param reason
     *            the reason to set
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * @return the contactInfo
     */
    public String getContactInfo() {
        return contactInfo;
    }

    /**
     * @param contactInfo
     *            the contactInfo to set
     */
    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the certificationLevel
     */
    public CertificationLevel getCertificationLevel() {
        return certificationLevel;
    }

    /**
     * @param certificationLevel
     *            the certificationLevel to set
     */
    public void setCertificationLevel(CertificationLevel certificationLevel) {
        this.certificationLevel = certificationLevel;
    }

    /**
     * @return the visibleSignatureParameters
     */
    public VisibleSignatureParameters getVisibleSignatureParameters() {
        return visibleSignatureParameters;
    }

    /**
     * @param visibleSignatureParameters
     *            the visibleSignatureParameters to set
     */
    public void setVisibleSignatureParameters(VisibleSignatureParameters visibleSignatureParameters) {
        this.visibleSignatureParameters = visibleSignatureParameters;
    }

	public byte[] getDataToSign() {
		return DataToSign;
	}

	public void setDataToSign(byte[] dataToSign) {
		DataToSign = dataToSign;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
