package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

import java.io.InputStream;

/**
 * Unlike Signer, this base class holds no credentials or context. Any state that verify needs must
 * come from the subclass.
 */
public abstract class Verifier
{
	/**
	 * Method to return whether the signature on the bytes in stream is valid or
	 * not.
	 * 
	 * @param stream
	 *            of data to be verified.
	 * @param signatureBytes
	 *            to be verified
	 * @return boolean indicating if the signature bytes are a valid signature
	 *         over the bytes in the stream.
	 * 
	 * @throws PDFSignatureException
	 */
	public abstract boolean verify(InputStream stream, byte[] signatureBytes)throws PDFSignatureException;
}
