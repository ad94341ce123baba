package net.normelia.dsm.pades.signature;

import java.util.List;

/**
 * Visible signature appearance settings. Defaults are page 1, zoom 100, a picture 150 wide by 70
 * high, and NRIC masking on. The setters do no range checks, so zero, negative or out-of-range
 * values are stored as given.
 */
public class VisibleSignatureParameters {

    public static final int DEFAULT_PAGE = 1;
    /**
     * A zoom equal to this value means the signature is not scaled.
     */
    public static final int NO_SCALING = 100;

    /**
     * Page number to add the signature
     */
    private int page = DEFAULT_PAGE;

    /**
     * X Axis to draw signature
     */
    private float xAxis;

    /**
     * Y Axis to draw signature
     */
    private float yAxis;

    /**
     * Signature zoom level
     */
    private int zoom = NO_SCALING;

    /**
     * I want to add signature image
     */
    private boolean signatureImage;

    /**
     * I want to add NDI signature image
     */
    private boolean isNDISignature;

    /**
     * I want to mask NRIC
     */
    private boolean toMaskNric = true;

    /**
     * Signature Picture in byte array
     */
    private byte[] signaturePicture;

    /**
     * Signature Picture Height
     */
    private int signaturePictureHeight = 70;

    /**
     * Signature Picture Width
     */
    private int signaturePictureWidth = 150;

    /**
     * Signature field name
     */
    private String signatureFieldName = null;
    
    /**
     * List of signer identity format to show
     */
    private List<String> clientIdentityFormatList = null;
    
    private boolean dnHasSerialNumber = false;

    /**
     * @return the xAxis
     */
    public float getxAxis() {
        return xAxis;
    }

    /**
     * @param xAxis
     *            the xAxis to set
     */
    public void setxAxis(float xAxis) {
        this.xAxis = xAxis;
    }

    /**
     * @return the yAxis
     */
    public float getyAxis() {
        return yAxis;
    }

    /**
     * @param yAxis
     *            the yAxis to set
     */
    public void setyAxis(float yAxis) {
        this.yAxis = yAxis;
    }

    /**
     * @return the zoom
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * @param zoom
     *            the zoom to set
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * @return the page
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page
     *            the page to set
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @return the signatureImage
     */
    public boolean isSignatureImage() {
        return signatureImage;
    }

    /**
     * @return the isNDISignature
     */
    public boolean isNDISignature() {
        return isNDISignature;
    }

    /**
     * @return the maskNric
     */
    public boolean isMaskNric() {
        return toMaskNric;
    }

    /**
     * @param signatureImage
     *            the signatureImage to set
     */
    public void setSignatureImage(boolean signatureImage) {
        this.signatureImage = signatureImage;
    }

    /**
     * @param isNDISignature
     *            the isNDISignature to set
     */
    public void setIsNDISignature(boolean isNDISignature) {
        // The getter is isNDISignature, so the two do not form a JavaBeans getter and setter pair;
        // bean-based mapping sees them as different properties.
        this.isNDISignature = isNDISignature;
    }

    /**
     * @param isMaskNric
     *            the isMaskNric to set
     */
    public void setIsMaskNric(boolean isMaskNric) {
        // This sets the field toMaskNric, which defaults to true, so masking stays on unless it is
        // turned off here.
        this.toMaskNric = isMaskNric;
    }

    /**
     * @return the signaturePicture
     */
    public byte[] getSignaturePicture() {
        return signaturePicture;
    }

    /**
     * @param signaturePicture
     *            the signaturePicture to set
     */
    public void setSignaturePicture(byte[] signaturePicture) {
        // The array is stored without a copy, so later changes by the caller show up here.
        this.signaturePicture = signaturePicture;
    }

    /**
	 * @return the signaturePictureHeight
	 */
	public int getSignaturePictureHeight() {
		return signaturePictureHeight;
	}

	/**
	 * @param signaturePictureHeight the signaturePictureHeight to set
	 */
	public void setSignaturePictureHeight(int signaturePictureHeight) {
		this.signaturePictureHeight = signaturePictureHeight;
	}

	/**
	 * @return the signaturePictureWidth
	 */
	public int getSignaturePictureWidth() {
		return signaturePictureWidth;
	}

	/**
	 * @param signaturePictureWidth the signaturePictureWidth to set
	 */
	public void setSignaturePictureWidth(int signaturePictureWidth) {
		this.signaturePictureWidth = signaturePictureWidth;
	}

	/**
	 * @return the signatureFieldName
	 */
	public String getSignatureFieldName() {
		return signatureFieldName;
	}

	/**
	 * @param signatureFieldName the signatureFieldName to set
	 */
	public void setSignatureFieldName(String signatureFieldName) {
		this.signatureFieldName = signatureFieldName;
	}

	public List<String> getClientIdentityFormatList() {
		return clientIdentityFormatList;
	}

	/**
	 * The default is null. A null list and an empty list are both stored as given, without a copy.
	 */
	public void setClientIdentityFormatList(List<String> clientIdentityFormatList) {
		this.clientIdentityFormatList = clientIdentityFormatList;
	}
	public boolean getDnHasSerialNumber() {
		return dnHasSerialNumber;
	}

	public void setDnHasSerialNumber(boolean dnHasSerialNumber) {
		this.dnHasSerialNumber = dnHasSerialNumber;
	}

}
