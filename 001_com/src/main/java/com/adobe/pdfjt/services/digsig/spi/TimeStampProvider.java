/*
 * Contract for fetching a timestamp token from a time stamping authority at a set URL, for data
 * given either as a ready digest or as a stream.
 */
package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

import java.io.InputStream;

public interface TimeStampProvider
{
	public void setTSAURL(String tsaURL);
	
	public String getTSAURL();
	
	public void setDigestAlgorithm(String algorithmOID);
	
	public String getDigestAlgorithm();
	
	public void setDataToTimestamp(byte[] digest);
	
	public void setDataToTimestamp(InputStream data);
	
	public byte[] getTimestampToken() throws PDFSignatureException;
	
	public int getTimestampTokenSize() throws PDFSignatureException;
}
