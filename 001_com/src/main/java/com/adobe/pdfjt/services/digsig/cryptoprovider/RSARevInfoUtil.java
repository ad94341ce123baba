/*
 * Builds a revocation-information authenticated attribute for a PKCS#7 signer from what a
 * RevocationInfoProvider supplies. addRevocationAttributeToSignerInfo is the entry point used
 * while building SignedData. It makes one attribute through createAdobeRevocationInfoAttribute,
 * whose value encodeRevocationInfo DER-encodes from the provider's CRLs, OCSP responses and other
 * revocation data. createAdobeRevocationInfo offers the same attribute wrapped in a set. Bad
 * provider data or encoding problems surface as PDFSignatureException.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.peldevo.shaded.com.rsa.certj.pkcs7.PKCS7Exception;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignedData;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignerInfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * class encapsulates the handling of the revocation information
 */
public final class RSARevInfoUtil {
    /**
     * Returns a new attribute set holding only the revocation attribute, for callers that need a
     * whole set rather than one attribute.
     */
    public static X501Attributes createAdobeRevocationInfo(RevocationInfoProvider rsaRevProvider) 
    throws PDFSignatureException{
        X501Attributes attrs = new X501Attributes();
        attrs.addAttribute(
            createAdobeRevocationInfoAttribute(rsaRevProvider));
        return attrs;
    }

    /**
     * The attribute's type is the fixed OID below and its value is the DER bytes from
     * encodeRevocationInfo; a PDFSignatureException from encoding passes through unchanged.
     */
    public static NonStandardAttribute createAdobeRevocationInfoAttribute(RevocationInfoProvider rsaRevProvider)
            throws PDFSignatureException {
        NonStandardAttribute arAttr = new NonStandardAttribute();
        byte[] adobeRevocationInfoArchivalOID = {0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x2F, 0x01, 0x01, 0x08};
        arAttr.setOID(adobeRevocationInfoArchivalOID, 0, adobeRevocationInfoArchivalOID.length);
        // ASN1 encoded value 
        byte[] value = encodeRevocationInfo(rsaRevProvider);
        arAttr.setValue(value, 0, value.length);
        return arAttr;
    }

    private static byte[] encodeRevocationInfo(RevocationInfoProvider rsaRevProvider) 
        throws PDFSignatureException {
        try {
            boolean isCRLEnabled = rsaRevProvider.embedCRL();
            boolean isOCSPEnabled = rsaRevProvider.embedOCSP();
            boolean isRevInfoEnabled = rsaRevProvider.embedOtherRevInfo();
            byte[][] ocspResp = rsaRevProvider.getOCSPResponses();
            byte[][] crls = rsaRevProvider.getCRLS();
            byte[][] otherRevInfo =rsaRevProvider.getOtherRevInfo(); 
            // The provider is read once up front, and each flag decides whether its list is filled
            // from the matching array.
            SequenceContainer mainSeq = new SequenceContainer(0, true, 0);
            // setup the three containers for CRLs, OCSP and other rev info plus the
            // end container 
            EndContainer eoc = new EndContainer();
            // Each of the three lists gets its own tag and is flagged as present only when its
            // switch is set; its entries are already-encoded bytes inserted as they are.
            OfContainer crlOfC = new OfContainer(0xa10000, isCRLEnabled, 0, 
                0x3000, new EncodedContainer(0x3000));
            // crls[][] array of crl's
            if (isCRLEnabled) {
                // An enabled list with zero entries is an error rather than an empty list, so a
                // provider that enables CRLs must supply at least one; the OCSP and other-info
                // blocks below follow the same rule.
                if (crls.length > 0) {
                    for (int i = 0; i < crls.length; ++i) { 
                        final EncodedContainer encodedContainer = new EncodedContainer(0, isCRLEnabled,
                                0, crls[i], 0, crls[i].length);

                        crlOfC.addContainer(encodedContainer);
                    }
                } else {
                    throw new PDFSignatureException("No crl response provided for embedding into the signature");
                }
            } else {
                // When disabled, one empty placeholder marked with the same false flag is added
                // instead of any entries.
                crlOfC.addContainer(new EncodedContainer(0, isCRLEnabled, 0, null, 0, 0));
            }

            OfContainer ocspOfC = new OfContainer(0xa10001, isOCSPEnabled, 0,
                0x3000, new EncodedContainer(0x3000));  
            if (isOCSPEnabled) {
                if (ocspResp.length > 0) {
                    for (int i = 0; i < ocspResp.length; ++i) {
                        ocspOfC.addContainer(new EncodedContainer(0, isOCSPEnabled, 0,
                            ocspResp[i], 0, ocspResp[i].length));
                    }
                } else {
                    throw new PDFSignatureException(
                        "No ocsp response provided for embedding into the signature");
                }
            } else {
                ocspOfC.addContainer(new EncodedContainer(0, isOCSPEnabled, 0, null, 0, 0));
            }

            OfContainer revOfC = new OfContainer(0xa10002, isRevInfoEnabled, 0,
                0x3000, new EncodedContainer(0x3000));
            if (isRevInfoEnabled) {
                if (otherRevInfo.length > 0) {
                    for (int i = 0; i < otherRevInfo.length; ++i) {
                        revOfC.addContainer(new EncodedContainer(0, isRevInfoEnabled, 0,
                            otherRevInfo[i], 0, otherRevInfo[i].length));
                    }
                } else {
                    throw new PDFSignatureException(
                        "No other rev info provided for embedding into the signature");
                }
            } else {
                revOfC.addContainer(new EncodedContainer(0, isRevInfoEnabled, 0, null, 0, 0));
            }
            // The flat array gives the encoder the outer sequence, its three lists in this order,
            // then the end marker that closes the sequence; reordering it changes the encoded
            // structure.
            ASN1Container[] mainSeqArray = { mainSeq, crlOfC, ocspOfC, revOfC, eoc };
            //der encode it
            byte[] derMain = ASN1.derEncode(mainSeqArray);
            return derMain;
        } catch(ASN_Exception ase) {
            // Only encoding failures are wrapped here; the empty-list exceptions above are not
            // ASN_Exception, so they reach the caller as they are.
            throw new PDFSignatureException(
                "Problem encountered when DER encoding the " +
                "Adobe Revocation Information Archival attribute", ase);
        }
    }

    /**
     * RSAPKCS7SignedDataBuilder calls this after adding the signer info and before measuring the
     * packet length, so the extra attribute is counted in the DER length.
     */
    public static void addRevocationAttributeToSignerInfo(
                            SignedData     signedData,
                            RevocationInfoProvider  rsaRevProvider)
            throws PDFSignatureException {

        // A missing provider fails at once, with a message naming the registration step.
        if (rsaRevProvider == null) {
            throw new PDFSignatureException(
                    "No revocation provider has been registered with the SignatureManager");
        }
        // Get the vector of signer infos
        Vector vSignerInfo = signedData.getSignerInfos();
        // The attribute is built once and the same instance is added to every signer; with no
        // signers nothing is added, yet encoding still runs.
        NonStandardAttribute attrRevocation = 
            createAdobeRevocationInfoAttribute(rsaRevProvider);
        for (Enumeration e = vSignerInfo.elements() ; e.hasMoreElements() ;) {
            // Add this attribute to each signer.
            SignerInfo signerInfo = (SignerInfo)e.nextElement();
            try {
                // A failure for any signer stops the loop, and earlier signers keep the attribute
                // already added.
                RSASigningUtils.addAuthenticatedAttribute(signerInfo, attrRevocation);
            } catch (PKCS7Exception e1) {
                throw new PDFSignatureException("Could not set the revocation information as an authenticated attribute of SignerInfo", e1);
            }
        }
    }
}
