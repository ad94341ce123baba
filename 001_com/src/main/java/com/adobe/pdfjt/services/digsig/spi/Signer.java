package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

import java.io.InputStream;

/**
 * Base class for signing back ends. Credentials and context are kept as given and can be replaced
 * through the setters. A replacement only takes effect where a subclass reads the fields at
 * signing time.
 */
public abstract class Signer
{
	protected Credentials credentials;
    protected CryptoContext cryptoContext;
    
	/**
	 * Returns the encoded (as per Signer Service Provider) signature bytes generated over the
	 * bytes contained in the stream.
	 * 
	 * @param data
	 *            stream whose bytes are to be signed.
	 * 
	 * @throws PDFSignatureException
	 */
	public abstract byte[] sign(InputStream data)throws PDFSignatureException;

	
    /** 
     * Gets the size of the generated signature
     */
    public abstract int getSignatureSize() throws PDFSignatureException;
	
	/**
	 * Neither argument is checked, so both fields may start out null.
	 */
	public Signer(Credentials credentials, CryptoContext cryptoContext){
		this.credentials = credentials;
		this.cryptoContext = cryptoContext;
	}
	
    public CryptoContext getCryptoContext() {
		return cryptoContext;
	}

	public void setCryptoContext(CryptoContext cryptoContext) {
		this.cryptoContext = cryptoContext;
	}

    public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}
}
