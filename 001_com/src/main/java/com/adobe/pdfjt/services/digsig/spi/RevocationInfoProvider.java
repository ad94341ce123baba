package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

/**
 * Supplies revocation data for the DSS dictionary. Each getter returns one byte array per entry.
 * The matching embed flag decides whether that kind of data is embedded at all, so a getter's
 * result is only used when its flag is true.
 */
public interface RevocationInfoProvider
{
	/**
	 * Boolean testing if the verifier requests the Signature
	 * Handler to embed CRLs in the DSS dictionary. Returning false will not embed CRLs in the DSS dictionary.
	 */
	public boolean embedCRL();
	
	/**
	 * Boolean testing if the verifier requests the Signature
	 * Handler to embed OCSP responses in the DSS dictionary. Returning false will not embed OCSPs in the DSS dictionary.
	 */
	public boolean embedOCSP();
	
	/**
	 * Boolean testing if the verifier requests the Signature
	 * Handler to embed other revocation information in the DSS dictionary. Returning false will not embed any other revocation info in the DSS dictionary.
	 */
	public boolean embedOtherRevInfo();
	
	/**
	 * Returns an array of bytes containing CRLs.
	 * Each entry of this array must be the encoded bytes of a CRL.
	 * 
	 * @throws PDFSignatureException
	 *             and other errors.
	 */
	public byte[][] getCRLS() throws PDFSignatureException;
	
	/**
	 * Method returns an Array of bytes containing OCSP responses. Each entry of this array must be the encoded bytes of a OCSP response.
	 * 
	 * @throws PDFSignatureException
	 *             and other errors.
	 */
	public byte[][] getOCSPResponses() throws PDFSignatureException;
	
	/**
	 * Method returns an Array of bytes containing other revocation information.
	 * 
	 * @throws PDFSignatureException
	 *             and other errors.
	 */
	public byte[][] getOtherRevInfo() throws PDFSignatureException;
}
