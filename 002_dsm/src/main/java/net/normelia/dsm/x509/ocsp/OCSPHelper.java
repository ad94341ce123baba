/*
 * Builds OCSP requests, posts them to the responder named in a certificate, and checks responses
 * against a certificate, all with BouncyCastle. performOCSPValidityCheck drives the flow. For each
 * non-self-signed certificate it finds the issuer in the same list by matching the authority key
 * identifier to a subject key identifier, and reads the OCSP URL from the authority information
 * access extension. processOCSPRequest then builds the request with generateOCSPRequest and sends
 * it over HTTP, through the proxy if one was set beforehand.
 */
package net.normelia.dsm.x509.ocsp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.x509.DSMCertificate;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Class to handle the generation and validation of certificate validation
 */
@Slf4j
public class OCSPHelper {

    /**
     * Read on every processOCSPRequest call, so a change applies to later requests; null means a
     * direct connection.
     */
    private Proxy proxyConfig;

    /**
     * Optional proxy information to be utilized for the OCSP checking
     *
     * @param proxyConfig proxy used for the OCSP connection, or null for a direct connection
     */
    public void setProxyConfig(Proxy proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    public Proxy getProxyConfig() {
        return proxyConfig;
    }

    /**
     * Generate the OCSP request to determine if a certificate has been revoked.
     *
     * @param issuerCert   Issuing certificate for the certificate being checked
     * @param serialNumber Serial Number of the certificate being checked
     * @return the OCSP request
     * @throws org.bouncycastle.cert.ocsp.OCSPException
     * @throws org.bouncycastle.operator.OperatorCreationException
     * @throws java.io.IOException
     * @throws java.security.cert.CertificateEncodingException
     */
    public OCSPReq generateOCSPRequest(X509Certificate issuerCert,
                                       BigInteger serialNumber) throws OCSPException, OperatorCreationException,
            IOException, CertificateEncodingException {

        // Generate OCSP request
        OCSPReqBuilder gen = new OCSPReqBuilder();
        // Digests come from the JCA provider registered under the name in BC, so BouncyCastle must
        // be registered for the digest lookup to succeed.
        DigestCalculatorProvider digCalcProv = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
        JcaX509CertificateHolder issuerCertHolder = new JcaX509CertificateHolder(issuerCert);
        // The certificate id carries SHA-1 hashes of the issuer's name and public key plus the
        // serial number, so the responder can identify the certificate without receiving it whole.
        CertificateID id = new CertificateID
                (digCalcProv.get(CertificateID.HASH_SHA1), issuerCertHolder, serialNumber);
        // Asks the responder for the basic response type, which isOCSPResponseForCertificate later
        // casts to.
        Extension responseExtension = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_response, false,
                new DLSequence(OCSPObjectIdentifiers.id_pkix_ocsp_basic).getEncoded());

        // The nonce is 16 random bytes embedded inside of another DEROctetString
        DEROctetString encodedNonce = new DEROctetString(new DEROctetString(create16BytesNonce()));
        Extension nonceExtension = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, encodedNonce);

        // Both extensions apply to the whole request, and exactly one certificate id is added, so
        // each request covers a single certificate.
        gen.setRequestExtensions(new Extensions(new Extension[]{responseExtension, nonceExtension}));
        gen.addRequest(id);
        return gen.build();
    }

    /**
     * Utilized for creating the nonce when generating the OCSP request
     *
     * @return 16 random bytes
     */
    private byte[] create16BytesNonce() {
        byte[] nonce = new byte[16];
        // A fresh SecureRandom fills 16 bytes on every call, so two requests for the same
        // certificate carry different nonces.
        SecureRandom secureRand = new SecureRandom();
        secureRand.nextBytes(nonce);
        return nonce;
    }

    /**
     * Perform an actual OCSP validation check against the information that was retrieved with
     * the X509 certificates chain
     *
     * @param certList As retrieved from the X509 based signature
     * @return the OCSP responses for the certificates that are not self-signed
     */
    public List<OCSPResp> performOCSPValidityCheck(List<X509Certificate> certList) throws DSMException {
        try {
            List<OCSPResp> ocspResList = new ArrayList<>();
            // Self-signed certificates have no separate issuer to ask, so they are skipped and
            // produce no response.
            for (int i = 0; i < certList.size(); i++) {
                if (!DSMCertificate.getInstance(certList.get(i)).isSelfSigned()) {
                    getSubjectKeyIdentifier(certList.get(i));
                    String aki = getAuthorityKeyIdentifier(certList.get(i));
                    // Scans the whole list, including the certificate itself, and stops at the
                    // first certificate whose subject key identifier equals this authority key
                    // identifier, ignoring case. A certificate with no match gets no response, so
                    // the result can be shorter than certList while keeping its order.
                    for (int j = 0; j < certList.size(); j++) {
                        String incrementSki = getSubjectKeyIdentifier(certList.get(j));
                        getAuthorityKeyIdentifier(certList.get(j));
                        if (aki.equalsIgnoreCase(incrementSki)) {
                            /**
                             * The certificate in position j issued the one in position i,
                             * so it is used as the issuing certificate
                             */
                            OCSPResp ocspRes = processOCSPRequest(certList.get(j), certList.get(i), getOcspUrl(certList.get(i)));
                            ocspResList.add(ocspRes);
                            break;
                        }
                    }
                }
            }
            return ocspResList;
        } catch (Exception e) {
            throw new DSMException(e);
        }
    }

    /**
     * Extract a extension value associated to the X509 certificate.
     *
     * @param certificate
     * @param oid
     * @return the extension value, or null if the extension is absent
     * @throws IOException
     */
    private ASN1Primitive getExtensionValue(X509Certificate certificate, String oid) throws IOException {
        // The JDK returns the extension as a DER OCTET STRING wrapped around the extension's own
        // DER, so the bytes are read once to unwrap and again to parse.
        byte[] bytes = certificate.getExtensionValue(oid);
        if (bytes == null) {
            return null;
        }
        ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
        return aIn.readObject();
    }


    /**
     * Get the OCSP URL that is associated to the certificate being used to generate the signature
     *
     * @param cert
     * @return the OCSP URL, or null if none is present
     */
    public String getOcspUrl(X509Certificate cert) {
        ASN1Primitive obj = null;
        try {
            // A parse failure is printed and then handled like an absent extension, so the caller
            // gets null.
            obj = getExtensionValue(cert, Extension.authorityInfoAccess.getId());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (obj == null) {
            return null;
        }
        AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.getInstance(obj);
        AccessDescription[] accessDescriptions = authorityInformationAccess.getAccessDescriptions();
        for (AccessDescription accessDescription : accessDescriptions) {
            // Only OCSP access descriptions count; other entries in the same extension, such as CA
            // issuer locations, are skipped.
            boolean correctAccessMethod = accessDescription.getAccessMethod().equals(X509ObjectIdentifiers.ocspAccessMethod);
            if (!correctAccessMethod) {
                continue;
            }
            GeneralName name = accessDescription.getAccessLocation();
            // Only URI names qualify, and the first matching description wins even if more follow.
            if (name.getTagNo() != GeneralName.uniformResourceIdentifier) {
                continue;
            }
            // The URI is an implicitly tagged IA5String, hence getInstance with explicit set to
            // false on the tagged object.
            ASN1IA5String derStr = DERIA5String.getInstance((ASN1TaggedObject) name.toASN1Primitive(), false);
            return derStr.getString();
        }
        return null;
    }

    /**
     * Process an actual OCSP request to determine if a certificate has been revoked.
     *
     * @param issuerCert The issuing certificate for cert
     * @param cert       The certificate being checked
     * @param hostaddr   URL to the responder
     * @return the OCSP response, or null if the responder did not answer with a 2xx status
     * @throws OCSPException
     * @throws IOException
     * @throws CertificateException
     * @throws OperatorCreationException
     */
    public OCSPResp processOCSPRequest(X509Certificate issuerCert, X509Certificate cert, String hostaddr)
            throws OCSPException, IOException, CertificateException, OperatorCreationException {
        OCSPReq request = generateOCSPRequest(issuerCert, cert.getSerialNumber());
        byte[] array = request.getEncoded();
        HttpURLConnection con = null;
        URL url = new URL(hostaddr);
        // Without a proxy, openConnection follows the JDK's default proxy selection.
        if (proxyConfig != null) {
            con = (HttpURLConnection) url.openConnection(proxyConfig);
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        con.setRequestProperty("Accept", "application/ocsp-response");
        // Enabling output makes HttpURLConnection send a POST whose body is the DER-encoded
        // request.
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
        dataOut.write(array);

        dataOut.flush();
        // Closing the stream completes the request body before the response is read.
        dataOut.close();

        InputStream in = (InputStream) con.getContent();
        // Integer division keeps only the status class: 200 gives 2 and the body is parsed, while
        // 404 gives 4 and the method returns null.
        if (con.getResponseCode() / 100 != 2) {
            return null;
        }
        return new OCSPResp(in);
    }

    /**
     * Indicates if a specified OCSP response was generated for the associated certificate
     *
     * @param cert
     * @param ocspByteArray
     * @return true if the response matches the certificate
     */
    public boolean isOCSPResponseForCertificate(X509Certificate cert, byte[] ocspByteArray) throws DSMException {
        ByteArrayInputStream ocspStream = null;
        try {
            ocspStream = new ByteArrayInputStream(ocspByteArray);
            OCSPResp ocspResponse = new OCSPResp(ocspStream);
            // Relies on the basic response type requested in generateOCSPRequest.
            BasicOCSPResp basicOCSPResp = (BasicOCSPResp) ocspResponse.getResponseObject();
            ASN1Sequence ocspResSeq = ASN1Sequence.getInstance(basicOCSPResp.getEncoded());

            String sha1OID = CMSSignedGenerator.DIGEST_SHA1;
            X500Name issuerDN = new X509CertificateHolder(cert.getEncoded()).getIssuer();
            // SHA-1 over the DER of the certificate's issuer name, hex-encoded in lower case. This
            // is the form the issuer name hash of a SHA-1 certificate id takes in the response's
            // text.
            String hashOfIssuerDN = Hex.toHexString(MessageDigest.getInstance("SHA1").digest(issuerDN.getEncoded()));
            // Decimal text, as the serial appears in the element's text form; for example, serial
            // 0x1F is searched for as 31.
            String certSerialNumber = cert.getSerialNumber().toString();

            log.trace("Looking for the following in OCSP response sha1 OID [{}] Issuer DN Hash [{}] Cert Serial Number [{}]",
                    sha1OID, hashOfIssuerDN, certSerialNumber);

            // Matches by text. Each top-level element of the basic response is turned into a
            // string and must contain the digest OID, the issuer name hash and the serial. The
            // single-response list sits inside the first element.
            for (int i = 0; i < ocspResSeq.size(); i++) {
                String asn1EncodableStr = ocspResSeq.getObjectAt(i).toString();

                if (asn1EncodableStr.contains(sha1OID)) {
                    if (asn1EncodableStr.contains(hashOfIssuerDN)) {
                        if (asn1EncodableStr.contains(certSerialNumber)) {
                            log.debug("Located OCSP response for Cert Serial Number [{}]", certSerialNumber);
                            return true;
                        }
                    }
                }
            }
        } catch (OCSPException | IOException | NoSuchAlgorithmException |
                CertificateEncodingException e) {
            throw new DSMException(e);
        } finally {
            IOUtils.closeQuietly(ocspStream);
        }
        return false;
    }


    /**
     * Reads an X509 certificate from the local file system.
     *
     * @param path
     * @return the certificate
     * @throws DSMException
     */
    public X509Certificate getCertFromFile(String path) throws DSMException {
        X509Certificate cert = null;
        try {
            File certFile = new File(path);
            // An unreadable file becomes an IOException so that it takes the same wrapped path as
            // a parse error. The DSMException keeps only the message, not the cause.
            if (!certFile.canRead())
                throw new IOException(" File " + certFile.toString() + " is unreadable");
            FileInputStream fis = new FileInputStream(path);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            cert = (X509Certificate) cf.generateCertificate(fis);
            return cert;
        } catch (Exception e) {
            throw new DSMException("Can't construct X509 Certificate. " + e.getMessage());
        }
    }

    /**
     * Returns the subject key identifier of the certificate as a hex string.
     *
     * @param cert
     * @return hex encoded key identifier
     */
    public String getSubjectKeyIdentifier(X509Certificate cert) {
        // The extension value arrives wrapped in an octet string whose octets are the identifier's
        // own encoding. The result is lower-case hex, which performOCSPValidityCheck compares
        // ignoring case.
        byte[] extensionValue = cert.getExtensionValue("2.5.29.14");
        if (extensionValue == null) {
            return null;
        }
        byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(octets);
        byte[] keyIdentifier = subjectKeyIdentifier.getKeyIdentifier();
        return new String(Hex.encode(keyIdentifier));
    }

    /**
     * Returns the authority key identifier of the certificate as a hex string.
     *
     * @param cert
     * @return hex encoded key identifier, or null if the extension is absent
     */
    public String getAuthorityKeyIdentifier(X509Certificate cert) {
        // Uses only the key identifier field and ignores any issuer name and serial the extension
        // may hold, so issuer matching in performOCSPValidityCheck is by key id alone.
        byte[] extensionValue = cert.getExtensionValue("2.5.29.35");
        if (extensionValue == null) {
            return null;
        }
        byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(octets);
        byte[] keyIdentifier = authorityKeyIdentifier.getKeyIdentifier();
        return new String(Hex.encode(keyIdentifier));
    }

    /**
     * Provider name passed to the digest calculator builder in generateOCSPRequest.
     */
    private static final String BC = "BC";
}
