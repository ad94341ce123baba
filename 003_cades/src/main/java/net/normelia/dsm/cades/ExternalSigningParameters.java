/*
 * Carries an on/off flag plus an optional file path and byte offset. The no-argument constructor
 * leaves the flag false, the path null and the offset -1; each other constructor sets the flag
 * true along with the values it receives. Each setter changes only its own field, so the flag can
 * disagree with what is filled in.
 */
package net.normelia.dsm.cades;

public class ExternalSigningParameters {

    private boolean isExternalSigning = false;

    private String filePath = null;

    /**
     * -1 is kept by the constructors that take no offset: new ExternalSigningParameters("a") gives
     * path "a", offset -1 and flag true.
     */
    private int signatureByteOffset = -1;

    public ExternalSigningParameters()
    {
    }

    public ExternalSigningParameters(String filePath)
    {
        this.filePath = filePath;
        this.isExternalSigning = true;
    }

    public ExternalSigningParameters(int signatureByteOffset)
    {
        this.signatureByteOffset = signatureByteOffset;
        this.isExternalSigning = true;
    }

    public ExternalSigningParameters(String filePath, int signatureByteOffset)
    {
        this.filePath = filePath;
        this.signatureByteOffset = signatureByteOffset;
        this.isExternalSigning = true;
    }

    public boolean isExternalSigning() {
        return isExternalSigning;
    }

    public void setIsExternalSigning(boolean isExternalSigning) {
        this.isExternalSigning = isExternalSigning;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSignatureByteOffset(int signatureByteOffset) {
        this.signatureByteOffset = signatureByteOffset;
    }

    public int getSignatureByteOffset() {
        return signatureByteOffset;
    }


}
