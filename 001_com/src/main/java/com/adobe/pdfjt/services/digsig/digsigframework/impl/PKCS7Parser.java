/*
 * Decodes a BER-encoded PKCS #7 ContentInfo into the parts of its SignedData: version, digest
 * algorithm entries, certificates, CRLs and per-signer records. The constructor stores the input
 * and runs parse. parse first unwraps the outer structure to fill signedDataBytes, then walks
 * SignedData and hands each field that is present to a decoder that appends to one of four
 * Vectors. Signer records come from PKCS7SignerInfoParser. The public attribute helpers use none
 * of that state; they read values out of an attribute set, and decode the revocation archive into
 * a RevocationInfo.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.PKCS7SignerInfo;
import com.adobe.pdfjt.services.digsig.RevocationInfo;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509CRL;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;

import java.util.Vector;

public final class PKCS7Parser
{
    /**
     * When false, parseSignerInfos still decodes the signer set but adds nothing to signers; no
     * other shown method reads it.
     */
    boolean includeSigners = true;

    /**
     * parse decodes from offset 0 of whatever array is stored here, so setEncodedBytes only
     * affects a later explicit parse call.
     */
    byte[] encodedBytes = null;

    /**
     * Filled by extractSignedData and read by parseSignedData, which needs it non-null because it
     * takes its length while building the decoder template.
     */
    byte[] signedDataBytes = null;

    /**
     * Starts at 1 and is overwritten with the decoded SignedData version once parsing reaches that
     * point.
     */
    int version = 1;

    /**
     * Each element is a byte[] copied from one entry of the digest algorithm set, in encoded
     * order.
     */
    Vector digestIDs = new Vector();

    /**
     * Holds X509Certificate objects in the order of the certificates field.
     */
    Vector certs = new Vector();

    /**
     * Holds X509CRL objects in encoded order.
     */
    Vector crls = new Vector();

    /**
     * One PKCS7SignerInfo per signer entry, in encoded order, added only while includeSigners is
     * true.
     */
    Vector signers = new Vector();

    /**
     * Parsing happens here, so malformed input makes construction fail with PDFSignatureException.
     */
    public PKCS7Parser(byte[] pkcs7Bytes)
            throws PDFSignatureException
    {
        this.encodedBytes = pkcs7Bytes;
        this.parse();
    }

    public byte[] getEncodedBytes()
    {
        return encodedBytes;
    }

    public void setEncodedBytes(byte[] encodedBytes)
    {
        this.encodedBytes = encodedBytes;
    }

    public byte[] getSignedDataBytes()
    {
        return signedDataBytes;
    }

    public void setSignedDataBytes(byte[] signedDataBytes)
    {
        this.signedDataBytes = signedDataBytes;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public Vector getDigestIDs()
    {
        return digestIDs;
    }

    public void setDigestIDs(Vector digestIDs)
    {
        this.digestIDs = digestIDs;
    }

    /**
     * Like the other Vector getters, this returns the field itself rather than a copy, so changes
     * by the caller show up in this parser.
     */
    public Vector getCerts()
    {
        return certs;
    }

    public void setCerts(Vector certs)
    {
        this.certs = certs;
    }

    public Vector getCrls()
    {
        return crls;
    }

    public void setCrls(Vector crls)
    {
        this.crls = crls;
    }

    public Vector getSigners()
    {
        return signers;
    }

    public void setSigners(Vector signers)
    {
        this.signers = signers;
    }
    
    /**
     * The order is fixed: extractSignedData must fill signedDataBytes before parseSignedData reads
     * it. Any PDFSignatureException from either step is wrapped once more here, and unchecked
     * exceptions pass through unwrapped. The vectors are never cleared, so a second call appends
     * every entry again.
     */
    public void parse() throws PDFSignatureException
    {
    	try
    	{
    		this.extractSignedData();
    		this.parseSignedData();
    	}
    	catch (PDFSignatureException e)
    	{
    		throw new PDFSignatureException("Could not parse the pkcs7 bytes", e);
    	}
    }

    private void extractSignedData() throws PDFSignatureException
    {
        try
        {
            // The decoder fills these in array order: outer sequence, content type OID, then the
            // tagged content whose bytes are kept. The OID value is never read.
            SequenceContainer seqContainer = new SequenceContainer(0);

            EndContainer endContainer = new EndContainer();

            EncodedContainer encapInfoContainer = new EncodedContainer(
                    10616576,
                    true,
                    0,
                    null,
                    0,
                    0);

            OIDContainer encOIDContainer = new OIDContainer(0, 0);

            ASN1Container[] objectArray = { seqContainer, encOIDContainer,
                    encapInfoContainer, endContainer };

            ASN1.berDecode(this.getEncodedBytes(), 0, objectArray);

            // Empty tagged content gives a zero-length array and skips the copy. The copy makes
            // signedDataBytes start at index 0, independent of the input buffer's offsets.
            byte[] encapContent = new byte[encapInfoContainer.dataLen];

            if (encapContent.length > 0)
            {
                System.arraycopy(encapInfoContainer.data,
                        encapInfoContainer.dataOffset, encapContent, 0,
                        encapInfoContainer.dataLen);
            }

            this.setSignedDataBytes(encapContent);
        }
        catch (ASN_Exception e)
        {
            throw new PDFSignatureException(
                    "The data to be parsed is not in the  pkcs7 format. Cannot parse to obtain the encoded content", e);
        }
    }

    private void parseSignedData() throws PDFSignatureException
    {
        try
        {
            // The containers follow SignedData field order: version, digest algorithm set,
            // encapsulated content, certificates, CRLs, signer infos. The dataPresent checks after
            // the decode decide which of these are decoded further.
            SequenceContainer seqContainer = new SequenceContainer(
                    10551296);

            EndContainer endContainer = new EndContainer();

            IntegerContainer versionContainer = new IntegerContainer(0);

            EncodedContainer digestAlgorithmsContainer = new EncodedContainer(
                    12544);

            // Built with the length of signedDataBytes, so a null value there, which is what
            // happens if extractSignedData has not run, throws NullPointerException.
            EncodedContainer encapContentInfoContainer = new EncodedContainer(
                    12288,
                    true,
                    0,
                    this.getSignedDataBytes().length,
                    null,
                    0,
                    0);

            EncodedContainer certificatesContainer = new EncodedContainer(
                    8466688);

            EncodedContainer crlsContainer = new EncodedContainer(
                    8466689);

            EncodedContainer signerInfosContainer = new EncodedContainer(
            		12544);
            
            ASN1Container[] objectArray = new ASN1Container[8];

            objectArray[0] = seqContainer;
            objectArray[1] = versionContainer;
            objectArray[2] = digestAlgorithmsContainer;
            objectArray[3] = encapContentInfoContainer;
            objectArray[4] = certificatesContainer;
            objectArray[5] = crlsContainer;
            objectArray[6] = signerInfosContainer;
            objectArray[7] = endContainer;

            // Offsets from here on refer to the extracted content, not to the original input.
            ASN1.berDecode(this.getSignedDataBytes(), 0, objectArray);

            this.setVersion(versionContainer.getValueAsInt());

            // Each sub-decoder gets its field's buffer and offset and decodes the element again
            // from its tag, with a template of its own.
            if (digestAlgorithmsContainer.dataPresent)
            {
                this.parseDigestIDs(objectArray[2].data,
                        objectArray[2].dataOffset);
            }

            if (certificatesContainer.dataPresent)
            {
                this.parseCerts(objectArray[4].data, objectArray[4].dataOffset);
            }

            if (crlsContainer.dataPresent)
            {
                this.parseCrls(objectArray[5].data, objectArray[5].dataOffset);
            }

            if (signerInfosContainer.dataPresent)
            {
                this.parseSignerInfos(objectArray[6].data,
                        objectArray[6].dataOffset);
            }
        }
        catch (ASN_Exception e)
        {
            throw new PDFSignatureException("Could not parse the SignedData bytes",e);
        }
    }

    /**
     * A null buffer returns quietly. Otherwise the set is decoded as a list of encoded entries,
     * and the start of each entry is decoded again with one container whose bytes are copied. One
     * byte[] is appended per entry: three entries add three arrays, in order.
     */
    private void parseDigestIDs(byte[] data, int offset) throws PDFSignatureException
    {
        if (data == null)
        {
            return;
        }

        try
        {
            OfContainer digestAlgorithmsObject = new OfContainer(0,
                    12544,
                    new EncodedContainer(12288));

            ASN1Container[] objectArray = new ASN1Container[1];

            objectArray[0] = digestAlgorithmsObject;

            ASN1.berDecode(data, offset, objectArray);

            int numDigests = digestAlgorithmsObject.getContainerCount();

            for (int i = 0; i < numDigests; i++)
            {
                ASN1Container digestAlg = digestAlgorithmsObject
                        .containerAt(i);

                EncodedContainer id = new EncodedContainer(12288,
                        true,
                        0,
                        null,
                        0,
                        0);

                ASN1Container[] idArray = new ASN1Container[1];
                idArray[0] = id;

                ASN1.berDecode(digestAlg.data, digestAlg.dataOffset, idArray);

                byte[] digestID = new byte[id.dataLen];

                System.arraycopy(id.data, id.dataOffset, digestID, 0,
                        id.dataLen);

                this.digestIDs.addElement(digestID);
            }
        }
        catch (ASN_Exception e)
        {
            throw new PDFSignatureException("Cannot decode digest OIDs: "
                    + e.getMessage(), e);
        }
    }

    /**
     * Each entry of the tagged set is passed whole to X509Certificate at its offset. Because any
     * Exception is caught, one bad certificate aborts the rest of the list, while certificates
     * appended before it remain in certs.
     */
    private void parseCerts(byte[] data, int offset) throws PDFSignatureException
    {
        if (data == null)
        {
            return;
        }

        try
        {

            OfContainer certsObject = new OfContainer(8454144,
                    12544,
                    new EncodedContainer(12288));

            ASN1Container[] objectArray = new ASN1Container[1];

            objectArray[0] = certsObject;

            ASN1.berDecode(data, offset, objectArray);

            int numCerts = certsObject.getContainerCount();

            for (int i = 0; i < numCerts; i++)
            {
                ASN1Container anASN1Container = certsObject
                        .containerAt(i);

                X509Certificate cert = new X509Certificate(
                        anASN1Container.data, anASN1Container.dataOffset, 0);

                if (cert != null)
                {
                    this.certs.addElement(cert);
                }
            }
        }
        catch (Exception e)
        {
            throw new PDFSignatureException("Cannot decode certs: " + e.getMessage(),e);
        }
    }

    /**
     * Follows the same pattern as parseCerts for the tagged CRL set, with one X509CRL per entry; a
     * failing entry stops the loop and CRLs added earlier remain.
     */
    private void parseCrls(byte[] data, int offset) throws PDFSignatureException
    {
        if (data == null)
        {
            return;
        }

        try
        {

            OfContainer crlsObject = new OfContainer(8454145,
                    12544,
                    new EncodedContainer(12288)); 

            ASN1Container[] objectArray = new ASN1Container[1];

            objectArray[0] = crlsObject;

            ASN1.berDecode(data, offset, objectArray);

            int numCerts = crlsObject.getContainerCount();

            for (int i = 0; i < numCerts; i++)
            {
                ASN1Container anASN1Container = crlsObject
                        .containerAt(i);

                X509CRL crl = new X509CRL(anASN1Container.data,
                        anASN1Container.dataOffset, 0);

                if (crl != null)
                {
                    this.crls.addElement(crl);
                }
            }
        }
        catch (Exception e)
        {
            throw new PDFSignatureException("Cannot decode crls: " + e.getMessage(),e);
        }
    }
    
    /**
     * A signer failure arrives already wrapped by parseSignerInfo, is wrapped again here, and is
     * wrapped once more by parse. The root cause therefore takes three getCause calls on the
     * exception that parse throws.
     */
    private void parseSignerInfos(byte[] data, int offset) throws PDFSignatureException
    {
        if (data == null)
        {
            return;
        }

        try
        {
            OfContainer signerInfosOBject = new OfContainer(0,
            		12544, new EncodedContainer(
            				12288));
            
            ASN1Container[] objectArray = new ASN1Container[1];
            
            objectArray[0] = signerInfosOBject;
            
            ASN1.berDecode(data, offset, objectArray);
            
            int numSignerInfos = signerInfosOBject.getContainerCount();
            
            for (int i = 0; i < numSignerInfos; i++)
            {
            	ASN1Container anASN1Container = signerInfosOBject.containerAt(i);
            	
            	if (this.includeSigners)
            	{
            		this.signers.addElement(this.parseSignerInfo(anASN1Container.data, anASN1Container.dataOffset));
            	}
            }
            
        }
        catch (Exception e)
        {
            throw new PDFSignatureException("Cannot decode signerInfo: " + e.getMessage(),e);
        }
    }
    
    /**
     * The new PKCS7SignerInfoParser decodes in its constructor, so building it does all the work.
     * Any exception, checked or not, becomes a PDFSignatureException.
     */
    private PKCS7SignerInfo parseSignerInfo(byte[] data, int offset) throws PDFSignatureException
    {
    	try
    	{
    		PKCS7SignerInfoParser siParser = new PKCS7SignerInfoParser(data, offset);
    		return siParser.getSignerInfo();
    	}
    	catch (Exception e)
    	{
    		throw new PDFSignatureException("Could not parse the signer Info structure",e);
    	}
    }
    
    /**
     * Looks up timeStampID through getAttributeValueByOid. Returns null when the set is null or
     * has no matching attribute.
     */
    public byte[] getTimeStampAttribute(X501Attributes attributes)
    {
    	byte[] timeStampID = new byte[] {
    	};
    	
    	return this.getAttributeValueByOid(timeStampID, attributes);
    }
    
    /**
     * The match is cast to NonStandardAttribute, so it must be one. Its value bytes are returned
     * just as the attribute supplies them.
     */
    private byte[] getAttributeValueByOid(byte[] oid, X501Attributes attributes)
    {
    	if (attributes != null)
    	{
    		NonStandardAttribute nonstandard = (NonStandardAttribute) attributes.getAttributeByOID(oid);
    				
    		if (nonstandard != null)
    		{
    			return nonstandard.getValue();	
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Unlike the time stamp lookup, a null set or missing attribute gives an empty RevocationInfo,
     * not null. A present attribute is decoded by parseRevocationInfo and may throw.
     */
    public RevocationInfo getRevocationInfoAttribute(X501Attributes attributes) throws PDFSignatureException
    {
    	byte[] revocationInfoID = new byte[] {
    	};
    	
    	return this.getRevocationInfoByOid(revocationInfoID, attributes);
    }
    
    private RevocationInfo getRevocationInfoByOid(byte[] oid, X501Attributes attributes) throws PDFSignatureException
    {
    	if (attributes != null)
        {
    		NonStandardAttribute nonstandard = (NonStandardAttribute) attributes.getAttributeByOID(oid);
    	    		
    		if (nonstandard != null)
    		{
    			return this.parseRevocationInfo(nonstandard.getValue());	
    		}	
        }
    	
    	return new RevocationInfo();
    }
    
    /**
     * Decodes a sequence of up to three tagged fields (CRLs, OCSP responses, other revocation
     * data) from offset 0 of the attribute value. Each field that is present is decoded as a list
     * of encoded entries, and each entry's bytes are copied into a new array, so the result does
     * not share the attribute buffer. An absent field leaves its setter uncalled: with only two
     * OCSP responses, setOCSPResponses gets a two-element array and nothing else is set.
     */
    private RevocationInfo parseRevocationInfo(byte[] data) throws PDFSignatureException
    {
    	RevocationInfo revocationInfo = new RevocationInfo();
    	
    	try
    	{
    		SequenceContainer revocationContainer = new SequenceContainer(0, true, 0);

	        EndContainer endContainer = new EndContainer();
	
	        EncodedContainer crlContainer = new EncodedContainer(
	                10563584);
	
	        EncodedContainer ocspContainer = new EncodedContainer(
	        		10563585);
	        
	        EncodedContainer otherRevContainer = new EncodedContainer(
            		10563586);
	        
	        ASN1Container[] objectArray = new ASN1Container[5];
	
	        objectArray[0] = revocationContainer;
	        objectArray[1] = crlContainer;
	        objectArray[2] = ocspContainer;
	        objectArray[3] = otherRevContainer;
	        objectArray[4] = endContainer;
    		
    		ASN1.berDecode(data, 0, objectArray);
    		
    		if (objectArray[1].dataPresent)
    		{
    	        OfContainer crlBytes = new OfContainer(
    	        				10551296,
    	        				true, 0,
    	        				12288,
    	        				new EncodedContainer(12288));
 
    	        ASN1Container[] innerArray = new ASN1Container[1];
    	        
    	        innerArray[0] = crlBytes;
    	        
    	        ASN1.berDecode(objectArray[1].data, objectArray[1].dataOffset, innerArray);
    	        
    	        int numBytes = crlBytes.getContainerCount();
    	        
    	        // One array per entry; a present field with no entries yields a zero-length array
    	        // rather than null.
    	        byte[][] bCrls = new byte[numBytes][];
    	        
    	        for (int i = 0; i < numBytes; i++)
    	        {
    	        	ASN1Container anASN1Container = crlBytes.containerAt(i);
    	        	
    	        	byte[] crlBytesBam = new byte[anASN1Container.dataLen];
    	        	System.arraycopy(anASN1Container.data, anASN1Container.dataOffset, crlBytesBam, 0, anASN1Container.dataLen);
    	        	bCrls[i] = crlBytesBam;
    	        }
    	        
    	        revocationInfo.setCRLData(bCrls);
    		}
    		
    		if(objectArray[2].dataPresent)
    		{
		        OfContainer ocspBytes = new OfContainer(
				        	10551297,
				        	true, 0,
				        	12288,
				        	new EncodedContainer(12288));
		
		        ASN1Container[] innerArray = new ASN1Container[1];
		        
		        innerArray[0] = ocspBytes;
        
		        ASN1.berDecode(objectArray[2].data, objectArray[2].dataOffset, innerArray);
        
		        int numBytes = ocspBytes.getContainerCount();
        
		        byte[][] bOcspResp = new byte[numBytes][];
        
		        for (int i = 0; i < numBytes; i++)
		        {
		        	ASN1Container anASN1Container = ocspBytes.containerAt(i);
		        	
		        	byte[] ocspRespByte = new byte[anASN1Container.dataLen];
		        	System.arraycopy(anASN1Container.data, anASN1Container.dataOffset, ocspRespByte, 0, anASN1Container.dataLen);
		        	bOcspResp[i] = ocspRespByte;
		        }
		        
		        revocationInfo.setOCSPResponses(bOcspResp);
    		}
    		
    		if(objectArray[3].dataPresent)
    		{
		        OfContainer otherRevInfoBytes = new OfContainer(
				        	10551298,
				        	true, 0,
				        	12288,
				        	new EncodedContainer(12288));
		
		        ASN1Container[] innerArray = new ASN1Container[1];
		        
		        innerArray[0] = otherRevInfoBytes;
        
		        ASN1.berDecode(objectArray[3].data, objectArray[3].dataOffset, innerArray);
        
		        int numBytes = otherRevInfoBytes.getContainerCount();
        
		        byte[][] bOtherRevInfo = new byte[numBytes][];
        
		        for (int i = 0; i < numBytes; i++)
		        {
		        	ASN1Container anASN1Container = otherRevInfoBytes.containerAt(i);
			        	
		        	byte[] otherRevInfoByte = new byte[anASN1Container.dataLen];
		        	System.arraycopy(anASN1Container.data, anASN1Container.dataOffset, otherRevInfoByte, 0, anASN1Container.dataLen);
		        	bOtherRevInfo[i] = otherRevInfoByte;
		        }
		        
		        revocationInfo.setOtherRevInfo(bOtherRevInfo);
    		}
    	}
    	catch (ASN_Exception e)
    	{
    		throw new PDFSignatureException("Cannot decode the BER of the " +
                    "AdobeRevocationInfoArchival attribute", e);
    	}
    	
        return revocationInfo;
    }
}
