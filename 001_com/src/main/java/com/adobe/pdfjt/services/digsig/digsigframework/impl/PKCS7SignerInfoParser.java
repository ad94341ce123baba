/*
 * Decodes one BER-encoded SignerInfo at a given offset into a PKCS7SignerInfo record. The
 * constructor runs parse, which decodes the top-level fields in one pass. It then decodes
 * issuerAndSerialNumber and the digest algorithm again from their own bytes, copying each value
 * and handing it to the record's setter. Required parts that come back empty raise a plain
 * Exception, while decoder, attribute and name errors become PDFSignatureException. The digest
 * algorithm name is resolved last, so the record is only complete after a parse that did not
 * throw.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.PKCS7SignerInfo;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDList;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.AttributeException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;

public final class PKCS7SignerInfoParser
{
    int version; // Required

    X500Name issuer = null; // Required

    byte[] serialNumber = null; // Required

    byte[] digestOID = null; // Required

    X501Attributes authentAttrs = null; // Optional

    byte[] digestEncryptionOID = null; // Required

    X501Attributes unauthentAttrs = null; // Optional

    byte[] encryptedDigest = null; // Required

    byte[] authenAttrsOrgBer = null; // Encoding of the authenticated attributes

    /**
     * Tag passed to every sequence decoder and to the OID decoder in parse; nothing here changes
     * it.
     */
    int tag = 0;

    /**
     * Set from the digest OID container during parse and checked first by resolveDigestAlgName; it
     * stays null when the container supplies none.
     */
    private String transformation;

    /**
     * Filled one setter at a time during parse, so a parse call that throws leaves it partly
     * filled.
     */
    PKCS7SignerInfo signerInfo = new PKCS7SignerInfo();

    public PKCS7SignerInfoParser(byte[] signerInfoBytes, int off) throws Exception
    {
        this.parse(signerInfoBytes, off);
    }

    /**
     * A null buffer returns at once and leaves the record empty. The catches cover only decoder,
     * attribute and name errors. The plain Exceptions thrown for missing required parts and by
     * resolveDigestAlgName pass through unchanged.
     */
    public void parse(byte[] signerInfoBytes, int off)
            throws Exception
    {
        try
        {
			if (signerInfoBytes == null)
			{
				return;
			}
        	
            SequenceContainer seqContainer = new SequenceContainer(tag);

            EndContainer endContainer = new EndContainer();

            IntegerContainer versionContainer = new IntegerContainer(
                    0);

            EncodedContainer issuerAndSerialNumberContainer = new EncodedContainer(
                    12288);

            EncodedContainer digestAlgorithmContainer = new EncodedContainer(
                    12288);

            EncodedContainer authenticatedAttributesContainer = new EncodedContainer(
                    8466688);

            EncodedContainer digestEncryptionAlgorithmContainer = new EncodedContainer(
                    12288);

            OctetStringContainer encryptedDigestContainer = new OctetStringContainer(
                    0);

            EncodedContainer unauthenticatedAttributesContainer = new EncodedContainer(
                    8466689);

            // The order matches the SignerInfo fields. The two attribute containers are later
            // checked with dataPresent; the required fields are checked by a non-zero length.
            ASN1Container[] objectArray = { 
                    seqContainer, 
                    versionContainer,
                    issuerAndSerialNumberContainer, 
                    digestAlgorithmContainer,
                    authenticatedAttributesContainer,
                    digestEncryptionAlgorithmContainer,
                    encryptedDigestContainer,
                    unauthenticatedAttributesContainer,
                    endContainer };

            ASN1.berDecode(signerInfoBytes, off, objectArray);

            // Obtain all the values resulting from the standard parsing

            version = versionContainer.getValueAsInt();
            signerInfo.setVersion(version);

            // A second decode over the issuerAndSerialNumber element splits it into issuer name
            // and serial integer, reusing endContainer from the first template.
            SequenceContainer issuerAndSerialNumberSeq = new SequenceContainer(
                    tag);

            EncodedContainer issuerContainer = new EncodedContainer(
                    12288);

            IntegerContainer serialNumberContainer = new IntegerContainer(
                    0);

            ASN1Container[] issuerAndSerial = {
            		issuerAndSerialNumberSeq,
                    issuerContainer, 
                    serialNumberContainer, 
                    endContainer };

            ASN1.berDecode(issuerAndSerialNumberContainer.data,
                    issuerAndSerialNumberContainer.dataOffset, issuerAndSerial);

            // X500Name parses from the issuer element's buffer and offset; a NameException here
            // becomes PDFSignatureException.
            issuer = new X500Name(issuerContainer.data,
                    issuerContainer.dataOffset, 0);
            
            signerInfo.setIssuer(issuer);

            // Extract and set the serial number

            if (serialNumberContainer.dataLen != 0)
            {
                // A zero-length serial integer counts as missing and throws; otherwise its bytes
                // are copied out of the shared buffer.
                serialNumber = new byte[serialNumberContainer.dataLen];
                System.arraycopy(serialNumberContainer.data,
                        serialNumberContainer.dataOffset, serialNumber, 0,
                        serialNumberContainer.dataLen);

                signerInfo.setSerialNumber(serialNumber);
            }
            else
            {
                throw new Exception(
                        "Cannot decode the BER of the SignerInfo: Serial Number is null.");
            }

            // Extract and set the digest algorithm

            if (digestAlgorithmContainer.dataLen != 0)
            {
                // The algorithm element is split into its OID and parameters. Only the OID is
                // kept; the parameters are decoded but never read.
                SequenceContainer digestSequenceContainer = new SequenceContainer(
                        tag);

                OIDContainer oidContainer = new OIDContainer(
                		tag, 11);

                EncodedContainer parametersContainer = new EncodedContainer(
                        0x10000);

                ASN1Container[] params = { 
                        digestSequenceContainer,
                        oidContainer,
                        parametersContainer, 
                        endContainer };

                ASN1
                        .berDecode(digestAlgorithmContainer.data,
                                digestAlgorithmContainer.dataOffset,
                                params);

                // Extract the transform name and set the digest OID

                transformation = oidContainer.transformation;
                
                // Only the OID bytes are kept, which is the form resolveDigestAlgName passes to
                // OIDList.getTrans.
                digestOID = new byte[oidContainer.dataLen];
                
                System.arraycopy(oidContainer.data, oidContainer.dataOffset, 
                        digestOID, 0, oidContainer.dataLen);

                signerInfo.setDigestOID(digestOID);
            }
            else
            {
                throw new Exception(
                        "Cannot decode the BER of the SignerInfo: Digest algorithm is missing.");
            }

            // Extract and set the authentication attributes
            
            if (authenticatedAttributesContainer.dataPresent)
            {
            	// Keep the original encoding of the authenticated attributes
            	authenAttrsOrgBer = new byte[authenticatedAttributesContainer.dataLen];
                // The copy starts at the element's tag byte, so index 0 is the tag rewritten next.
                // Only the copy changes; X501Attributes below still reads the original buffer with
                // its original tag.
                System.arraycopy(authenticatedAttributesContainer.data,
                        authenticatedAttributesContainer.dataOffset, authenAttrsOrgBer,
                        0, authenticatedAttributesContainer.dataLen);
               
                // change tag to SET
                authenAttrsOrgBer[0] = 49;
                
                authentAttrs = new X501Attributes(
                        authenticatedAttributesContainer.data,
                        authenticatedAttributesContainer.dataOffset,
                        0x810000);
            }
            
            // Both setters run even when the attributes are absent, and then store null.
            signerInfo.setAuthenAttrsOrgBer(authenAttrsOrgBer);
            signerInfo.setAuthentAttrs(authentAttrs);
            

            // Extract and set the digest encryption algorithm

            if (digestEncryptionAlgorithmContainer.dataLen != 0)
            {
                // Unlike digestOID, this keeps the whole encoded algorithm element, not just its
                // OID.
                digestEncryptionOID = new byte[digestEncryptionAlgorithmContainer.dataLen];
                System.arraycopy(digestEncryptionAlgorithmContainer.data,
                        digestEncryptionAlgorithmContainer.dataOffset,
                                digestEncryptionOID, 0,
                        digestEncryptionAlgorithmContainer.dataLen);

                signerInfo.setDigestEncryptionOID(digestEncryptionOID);
            }
            else
            {
                throw new Exception(
                        "Cannot decode the BER of the SignerInfo: Encryption algorithm is missing.");
            }

            // Extract and set the encrypted digest

            if (encryptedDigestContainer.dataLen != 0)
            {
                // The octet string container's data bytes are copied into a new array of exactly
                // dataLen bytes.
                encryptedDigest = new byte[encryptedDigestContainer.dataLen];

                System.arraycopy(encryptedDigestContainer.data,
                                encryptedDigestContainer.dataOffset,
                                encryptedDigest, 0,
                        encryptedDigestContainer.dataLen);

                signerInfo.setEncryptedDigest(encryptedDigest); // Required
            }
            else
            {
                throw new Exception(
                        "Cannot decode the BER of the SignerInfo: Encrypted digest is missing.");
            }

            // Extract and set the unauthenticated attributes

            if (unauthenticatedAttributesContainer.dataPresent)
            {
            	unauthentAttrs = new X501Attributes(
                        unauthenticatedAttributesContainer.data,
                        unauthenticatedAttributesContainer.dataOffset,
                        0x810001);
            }
            
            signerInfo.setUnauthentAttrs(unauthentAttrs);
            
            // Runs last, after digestOID and transformation are set, and throws a plain Exception
            // when the OID resolves to no name.
            signerInfo.setDigestAlgName(this.resolveDigestAlgName(digestOID, transformation));
        }
     	catch (ASN_Exception e)
        {
       		throw new PDFSignatureException("Cannot decode the BER of the SignerInfo: " + e.getMessage(), e);
    	}
    	catch (AttributeException e)
        {
    		throw new PDFSignatureException("Cannot decode the BER of the SignerInfo: " + e.getMessage(), e);
        }
    	catch (NameException e)
    	{
    		throw new PDFSignatureException("Cannot decode the BER of the SignerInfo: " + e.getMessage(), e);
    	}
    }
    
    /**
     * A null OID gives null, and a transformation taken from the decoder is returned as it is.
     * Otherwise the OID is looked up with one selector, then with another, and the text before the
     * first slash is returned: a result of "SHA256/RSA" yields "SHA256", and a result with no
     * slash is returned whole. If both lookups fail, a plain Exception is thrown.
     */
    String resolveDigestAlgName(byte[] digOID, String transform)
            throws Exception
    {
        if (digOID == null)
        {
        	return null;
        }
        
        if (null != transform)
        {
            return transform;
        }
    	
        String result = OIDList.getTrans(digOID, 0, digOID.length,
        		11);
        	
        if (result == null)
        {
        	result = OIDList.getTrans(digOID, 0, digOID.length,
                    1);
        }
        	
        if (result == null)
        {
        	throw new Exception(
                    "The digest oid in the SignerInfo"
                            + new String(digOID)
                            + " is neither a supported Digest OID or a PPKMS combination oid");
        }
        else
        {
            return result.split("/")[0];
        }
    }

    public PKCS7SignerInfo getSignerInfo()
    {
        return signerInfo;
    }

    public void setSignerInfo(PKCS7SignerInfo signerInfo)
    {
        this.signerInfo = signerInfo;
    }
    
    
}
