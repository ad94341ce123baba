/*
 * Turns CAdESSignatureParameters into Bouncy Castle CMS signer settings and fills CMS generators
 * with a signer and certificates. getSignerInfoGeneratorBuilder collects the signed attributes
 * that the profile calls for: signing time, document name and description, a caller-supplied
 * message digest and a signing-certificate-v2 reference. It then wraps them in a
 * SignerInfoGeneratorBuilder. addSignerAndCertificates binds that builder to a ContentSigner and
 * the signing certificate, and carries over the signers and certificates of an earlier
 * CMSSignedData. It merges them with the configured chain before handing everything to the
 * generator. createCMSSignedDataStreamGenerator applies this to a new streaming generator.
 */
package net.normelia.dsm.cades.signature;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.SignatureProfile;
import net.normelia.dsm.cades.CAdESSignatureParameters;
import net.normelia.dsm.cades.PseudoETSISignedAttributeTableGenerator;
import net.normelia.dsm.x509.DSMCertificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

@Slf4j
public class CMSSignedDataStreamBuilder {

    /**
     * Used for the document description bytes.
     */
    private Charset charset_utf8 = Charset.forName("UTF-8");
    /**
     * Used for the document name bytes, two bytes per character, so a name "ab" becomes the four
     * bytes 61 00 62 00.
     */
    private Charset charset_utf16le = Charset.forName("UTF-16LE");

    /**
     * The returned builder is not yet tied to a signer or certificate; addSignerAndCertificates
     * does that. The documentDigest varargs are read only in external signing mode with the
     * PDF_NOT_ETSI profile, where exactly one value is required; in all other cases they are
     * ignored.
     */
    public SignerInfoGeneratorBuilder getSignerInfoGeneratorBuilder(CAdESSignatureParameters parameters, byte[]... documentDigest) throws DSMException {
        try {
            ASN1EncodableVector signedAttributes = new ASN1EncodableVector();

            // signing time attributes
            if (!parameters.getSignatureProfile().equals(SignatureProfile.PDF_NOT_ETSI)) {
                // A null date means no signingTime attribute is added here.
                Date signingDate = parameters.getSigningDatetime();
                if (signingDate != null) {
                    // Bouncy Castle's Time chooses the ASN.1 time form from the given date.
                    DERSet attrValues = new DERSet(new Time(signingDate));
                    Attribute attribute = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime, attrValues);
                    signedAttributes.add(attribute);
                }
            }

            // document name and description attributes
            if (parameters.getDocNameSignedAttribute() != null) {

                // 1.3.6.1.4.1.311.88.2.1 (szOID_CAPICOM_DOCUMENT_NAME)
                String fileName = parameters.getDocNameSignedAttribute() + "\0";
                // The octet string holds the UTF-16LE bytes of the name as returned by the
                // parameters.
                DERSet attrValue1 = new DERSet(new DEROctetString(parameters.getDocNameSignedAttribute().getBytes(charset_utf16le)));
                ASN1ObjectIdentifier szOID_CAPICOM_DOCUMENT_NAME = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.88.2.1");
                Attribute attribute1 = new Attribute(szOID_CAPICOM_DOCUMENT_NAME, attrValue1);
                signedAttributes.add(attribute1);

                // 1.3.6.1.4.1.311.88.2.2 (szOID_CAPICOM_DOCUMENT_DESCRIPTION), only when a date is set
                if (parameters.getSigningDatetime() != null) {
                // The format uses the JVM default locale and time zone, so the month abbreviation
                // and zone name in the description vary with those settings.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
                String docDescStr = new StringBuffer().append("Signed at ")
                        .append(sdf.format(parameters.getSigningDatetime())).toString();
                DERSet attrValue2 = new DERSet(new DEROctetString(docDescStr.getBytes(charset_utf8)));
                ASN1ObjectIdentifier szOID_CAPICOM_DOCUMENT_DESC = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.88.2.2");

                Attribute attribute2 = new Attribute(szOID_CAPICOM_DOCUMENT_DESC, attrValue2);
                signedAttributes.add(attribute2);
                }

            }

            // in external signing mode the message digest is supplied by the caller
            if (parameters.getExternalSigningParameters().isExternalSigning()
                    && parameters.getSignatureProfile() == SignatureProfile.PDF_NOT_ETSI) {

                // No digest and more than one digest both abort, because the messageDigest
                // attribute must carry exactly one value.
                if (documentDigest.length == 0) {
                    throw new DSMException("Missing document digest when using external signing mode");
                } else if (documentDigest.length > 1) {
                    throw new DSMException("Multiple document digest found: " + documentDigest.length
                            + ", expecting only 1 document digest");
                } else {
                    // The caller's precomputed digest is stored verbatim; its length is not
                    // checked against any digest algorithm.
                    signedAttributes.add(
                            new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(documentDigest[0]))));
                }
            }

            // 1.2.840.113549.1.9.16.2.47 (id-aa-signingCertificateV2)
            if (parameters.getSignatureProfile().equals(SignatureProfile.PDF_NOT_ETSI)) {
                try {
                    // The whole encoded signing certificate is hashed with SHA-256, the hash
                    // algorithm that an ESSCertIDv2 built from a bare hash implies by default.
                    ESSCertIDv2 essCertIdv2  = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(parameters.getSigningCertificate().getEncoded()));
                    SigningCertificateV2 signingCertificateV2 = new SigningCertificateV2(essCertIdv2);
                    signedAttributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCertificateV2.toASN1Primitive())));
                }catch (NoSuchAlgorithmException | DSMException e){
                    throw new DSMException("Error creating essSigningCertificate in signed attributes", e);
                }
            }

            // An empty table, so the SignerInfo gets no unsigned attributes.
            AttributeTable unsignedAttributesTable = new AttributeTable(new Hashtable());
            AttributeTable signedAttributesTable = new AttributeTable(signedAttributes);
            SimpleAttributeTableGenerator unsignedAttributeGenerator = new SimpleAttributeTableGenerator(unsignedAttributesTable);

            // build() may throw OperatorCreationException, handled by the outer catch.
            DigestCalculatorProvider digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder().build();
            SignerInfoGeneratorBuilder sigInfoGeneratorBuilder = new SignerInfoGeneratorBuilder(digestCalculatorProvider);
            // Non-PDF profiles use Bouncy Castle's default generator, which adds standard
            // attributes such as content type and message digest. It also supplies the current
            // time when no signingTime was added above, so a null signing date still yields a
            // signing time there.
            sigInfoGeneratorBuilder.setSignedAttributeGenerator(parameters.getSignatureProfile().equals(SignatureProfile.PDF_NOT_ETSI)? new PseudoETSISignedAttributeTableGenerator(signedAttributesTable) : new DefaultSignedAttributeTableGenerator(signedAttributesTable));
            sigInfoGeneratorBuilder.setUnsignedAttributeGenerator(unsignedAttributeGenerator);

            return sigInfoGeneratorBuilder;
        }catch (OperatorCreationException e){
            throw new DSMException("Error creating Signer Info Generator Builder", e);
        }
    }

    /**
     * The digest array is passed through unchanged; the digest count rules are those of
     * addSignerAndCertificates.
     */
    public CMSSignedDataStreamGenerator createCMSSignedDataStreamGenerator(CAdESSignatureParameters parameters, ContentSigner contentSigner, CMSSignedData originalCmsSignedData, byte[]... documentDigest)
            throws DSMException {
        return addSignerAndCertificates(new CMSSignedDataStreamGenerator(), parameters, contentSigner, originalCmsSignedData, documentDigest);
    }

    /**
     * Fills a streaming or a non-streaming generator (CMSSignedDataBuilder) the same way: the new
     * signer, the original signers and attribute certificates, and the certificates.
     */
    <G extends CMSSignedGenerator> G addSignerAndCertificates(G gen, CAdESSignatureParameters parameters, ContentSigner contentSigner, CMSSignedData originalCmsSignedData, byte[]... documentDigest)
            throws DSMException {
        try {
            SignerInfoGeneratorBuilder sInfoGenBuilder = null;
            // a single digest is passed on, otherwise none
            if (documentDigest.length == 1) {
                sInfoGenBuilder = this.getSignerInfoGeneratorBuilder(parameters, documentDigest);
            } else {
                sInfoGenBuilder = this.getSignerInfoGeneratorBuilder(parameters);
            }

            if (parameters.getSignatureProfile() == SignatureProfile.CMS_NOT_ETSI) {
                // In external signing the signature covers the content digest directly, with no
                // signed attributes, so the attributes built above are not used for CMS_NOT_ETSI.
                sInfoGenBuilder.setDirectSignature(parameters.getExternalSigningParameters().isExternalSigning());
            }

            // Building with the certificate holder identifies the signer by the certificate's
            // issuer and serial number.
            gen.addSignerInfoGenerator(sInfoGenBuilder.build(contentSigner,
                    DSMUtils.getX509CertificateHolder(parameters.getSigningCertificate())));

            // A set, so a certificate that appears both in the original data and in the parameters
            // is added once, as far as DSMCertificate equality allows.
            Set<DSMCertificate> certChain = new HashSet<>();

            if (null != originalCmsSignedData) {
                log.debug("Input is of CMS type");
                // Keeping the earlier SignerInfos makes the result a parallel signature alongside
                // the existing signers.
                gen.addSigners(originalCmsSignedData.getSignerInfos());
                gen.addAttributeCertificates(originalCmsSignedData.getAttributeCertificates());
                Store certificates = originalCmsSignedData.getCertificates();
                // A null selector returns every certificate in the store.
                Collection<X509CertificateHolder> certificatesMatches = certificates.getMatches(null);
                for (X509CertificateHolder matchedCert : certificatesMatches) {
                    certChain.add(DSMUtils.getCertificate(matchedCert));
                }
            }
            // The signing certificate and configured chain are always added, whether or not
            // earlier CMS data was given.
            certChain.add(parameters.getSigningCertificate());
            certChain.addAll(parameters.getCertificateChain());
            gen.addCertificates(getJcaCertStore(certChain));
            return gen;
        } catch (CMSException | OperatorCreationException | CertificateException | IOException e) {
            throw new DSMException("Error creating CMS Signed Data Generator", e);
        }
    }

    /**
     * Converts each DSMCertificate to its X509Certificate; an encoding failure in JcaCertStore is
     * rewrapped as DSMException.
     */
    private JcaCertStore getJcaCertStore(Collection<DSMCertificate> certificateChain) throws DSMException {
        try {
            log.debug("certificateChain size:" + certificateChain.size());
            Collection<X509Certificate> certs = new ArrayList<>();
            for (DSMCertificate certificateInChain : certificateChain) {
                log.debug("parsing...." + certificateInChain.getCertificate());
                certs.add(certificateInChain.getCertificate());
            }
            return new JcaCertStore(certs);
        } catch (CertificateEncodingException e) {
            throw new DSMException("Get cert store failed", e);
        }
    }

}
