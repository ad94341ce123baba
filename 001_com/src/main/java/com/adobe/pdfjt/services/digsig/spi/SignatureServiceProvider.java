/*
 * Factory contract that hands out Signer and Verifier objects for PKCS#1, PKCS#7, document
 * timestamp and CAdES detached signatures, with every method able to throw PDFSignatureException.
 * A CryptoContext is stored and read back through its set and get pair, and the PKCS#1 verifier is
 * given the certificate chain as raw byte arrays.
 */
package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

public interface SignatureServiceProvider
{
	public void setCryptoContext(CryptoContext cryptoContext)throws PDFSignatureException;
	
	public CryptoContext getCryptoContext()throws PDFSignatureException;
	
	public Signer getPKCS1Signer(Credentials credentials)throws PDFSignatureException;
	
	public Signer getPKCS7Signer(Credentials credentials, boolean detached)throws PDFSignatureException;
	
	public Signer getDocumentTimeStampSigner()throws PDFSignatureException;
	
	public Signer getCADESDetachedSigner(Credentials credentials)throws PDFSignatureException;
	
	public Verifier getPKCS1Verifier(byte[][] certChain)throws PDFSignatureException;
	
	public Verifier getPKCS7Verifier(boolean detached)throws PDFSignatureException;
	
	public Verifier getDocumentTimeStampVerifier()throws PDFSignatureException;
	
	public Verifier getCADESDetachedVerifier()throws PDFSignatureException;
}
