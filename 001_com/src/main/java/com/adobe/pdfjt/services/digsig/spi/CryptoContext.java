/*
 * Holds the settings shared by a signing run: a crypto mode, digest and signature algorithm names,
 * and optional timestamp and revocation-info providers. Whether a timestamp is applied or
 * revocation info is embedded follows only from whether a provider is registered, so registering
 * null turns that feature off again.
 */
package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.securityframework.CryptoMode;

public class CryptoContext
{

	CryptoMode cryptoMode;
	
	/**
	 * Both providers start null, so applyTimestamp and embedRevocationInfo return false until a
	 * register method is called with a non-null provider.
	 */
	public CryptoContext(CryptoMode cryptoMode, String digestAlgo, String sigAlgo)
	{
		this.cryptoMode = cryptoMode;
		this.digestAlgorithm = digestAlgo;
		this.signatureAlgorithm = sigAlgo;
	}

	public boolean applyTimestamp(){
		return timeStampInfoProvider != null;
	}

	public void registerTimeStampProvider(TimeStampProvider provider){
		this.timeStampInfoProvider = provider;
	}
	
	public TimeStampProvider getTimeStampProvider(){
		return timeStampInfoProvider;
	}
	
	public boolean embedRevocationInfo(){
		return revocationInfoProvider != null;
	}
	
	public void registerRevocationInfoProvider(RevocationInfoProvider revocationInfoProvider){
		this.revocationInfoProvider = revocationInfoProvider;
	}
	
	public RevocationInfoProvider getRevocationInfoProvider(){
		return revocationInfoProvider;
	}
	
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgo) {
		this.signatureAlgorithm = signatureAlgo;
	}
	
	public CryptoMode getMode() {
		return cryptoMode;
	}

	public void setMode(CryptoMode cryptoMode){
		this.cryptoMode = cryptoMode;
	}

	TimeStampProvider timeStampInfoProvider;
	RevocationInfoProvider revocationInfoProvider;
	String digestAlgorithm;
	String signatureAlgorithm;
}
