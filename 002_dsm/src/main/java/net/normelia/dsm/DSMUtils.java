/*
 * Static helpers for signing code: reading document streams into bytes, converting certificates
 * and CRLs between the DSM wrappers and Bouncy Castle holders, pulling an identity out of a
 * subject CN, formatting dates in GMT and handling OCSP responses. The OCSP lookup runs from
 * getLatestSingleResponse through getSingleResponses, which reads each entry, builds a
 * CertificateID for the target certificate with that entry's own digest via getOCSPCertificateID
 * and getDigestCalculator, and keeps the entries that matches accepts; the latest of those by
 * thisUpdate is returned. The only shared state is the static digest calculator builder.
 */
package net.normelia.dsm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.crl.DSMCRL;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class DSMUtils {

    /**
     * Provider for creation of the different digest calculator instances.
     */
    private static JcaDigestCalculatorProviderBuilder jcaDigestCalculatorProviderBuilder = new JcaDigestCalculatorProviderBuilder();
    /**
     * The empty byte's array
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static final Charset UTF8 = Charset.forName("UTF-8");


    /**
     * Reads at most headerLength bytes with a single read call into the start of the array and
     * returns that call's count, or -1 when the document is empty; the array must hold at least
     * headerLength bytes or read throws IndexOutOfBoundsException. The stream is closed before
     * returning.
     */
    public static int readToArray(final DocOutStream document, final int headerLength, final byte[] destinationByteArray)
            throws IOException {

        try (final InputStream inputStream = document.openStream()) {

            return inputStream.read(destinationByteArray, 0, headerLength);
        }
    }

    /**
     * Opens a fresh stream from the document, reads it fully and closes it even when reading
     * fails.
     */
    public static byte[] toByteArray(final DocOutStream document) throws IOException {
        try (final InputStream documentInputStream = document.openStream()) {
            return toByteArray(documentInputStream);
        }
    }

    public static byte[] toByteArray(final InputStream inputStream) throws IOException {
        // Fails with NullPointerException before handing null to IOUtils.
        if (inputStream == null) {
            throw new NullPointerException();
        }
        return IOUtils.toByteArray(inputStream);
    }

    /**
     * length counts random bytes before UTF-8 decoding, so the returned string's length in chars
     * need not equal it.
     */
    public static String randomString(final int length) {
        final byte[] array = new byte[length];
        new SecureRandom().nextBytes(array);
        return new String(array, UTF8);
    }


    /**
     * Round-trips the holder through its encoding and the JCA X.509 factory, so parse errors
     * surface as CertificateException or IOException, and then wraps the result.
     */
    public static DSMCertificate getCertificate(final X509CertificateHolder hldr) throws CertificateException, IOException, DSMException {
        final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(hldr.getEncoded()));
        return DSMCertificate.getInstance(certificate);
    }

    /**
     * An IOException while parsing the encoded bytes becomes a DSMException carrying the original
     * message.
     */
    public static X509CertificateHolder getX509CertificateHolder(DSMCertificate dsmCertificate) throws DSMException {
        try {
            return new X509CertificateHolder(dsmCertificate.getEncoded());
        } catch (IOException e) {
            throw new DSMException(String.format("Unable to instantiate a X509CertificateHolder : %s", e.getMessage()), e);
        }
    }

    public static X509CRLHolder getX509CrlHolder(DSMCRL crlToken) throws DSMException {
        try {
            // The try-with-resources closes the stream; a parse failure becomes DSMException.
            try (final InputStream is = new ByteArrayInputStream(crlToken.getEncoded())) {
                return new X509CRLHolder(is);
            }
        } catch (IOException e) {
            throw new DSMException("Unable to convert X509CRL to X509CRLHolder", e);
        }
    }

    public static String getDigitalName(final X509Certificate certificate) {
        final X500Name x500sname = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        // Uses only the first CN RDN; a subject without a CN gives an empty array and this throws
        // ArrayIndexOutOfBoundsException.
        RDN scn = x500sname.getRDNs(BCStyle.CN)[0];
        // a multi-valued CN carries the identity in its second value
        if (scn.getTypesAndValues().length == 2) {
            // The second value is taken whatever its attribute type; an RDN with three or more
            // values falls to the else branch and yields its first value.
            String serialNumber = scn.getTypesAndValues()[1].getValue().toString();
            return getIdentityFromSerialNumber(serialNumber);
        } else {
            return scn.getFirst().getValue().toString();
        }
    }

    /**
     * Example: "AB-123:9" splits on "-" into "AB" and "123:9", keeps "123:9", splits on ":" and
     * returns "123". A string without separators comes back unchanged, null gives null, and with
     * several dashes only the text between the first and second dash is kept.
     */
    private static String getIdentityFromSerialNumber(String serialNumber) {
        String toReturn = null;

        if (serialNumber != null) {
            // take the part after the first "-" (if any) and before the first ":"
            String[] temp = serialNumber.split("-");
            if (temp.length > 1) {
                serialNumber = temp[1];
            } else {
                serialNumber = temp[0];
            }
            temp = serialNumber.split(":");
            toReturn = temp[0];
        }

        return toReturn;
    }

    /**
     * Formats the provided date in UTC
     */
    public static String formatToUTC(Date date) {
        // A formatter is built per call, which keeps this method usable from several threads since
        // SimpleDateFormat instances are not thread-safe; the pattern gives two-digit year, month,
        // day, hour, minute and second followed by the zone name.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmsszzz");
        // Fields are rendered in GMT, so the output does not depend on the JVM's default zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(date);
    }

    public static byte[] getEncodedFromBasicResp(BasicOCSPResp basicOCSPResp) throws DSMException {
        try {
            // The null check throws DSMException directly; the catch only wraps IOException from
            // encoding.
            if (basicOCSPResp == null)
                throw new DSMException("Empty OCSP response");
            final OCSPResp ocspResp = fromBasicToResp(basicOCSPResp);
            return ocspResp.getEncoded();
        } catch (IOException e) {
            throw new DSMException(String.format("OCSP encoding error : %s", e.getMessage()), e);
        }
    }

    /**
     * This method converts BasicOCSPResponse to OCSPResponse
     */
    public static OCSPResp fromBasicToResp(BasicOCSPResp basicOCSPResp) throws DSMException {
        try {
            // Encodes the basic response and rewraps those bytes; an encoding IOException becomes
            // DSMException.
            byte[] encoded = basicOCSPResp.getEncoded();
            return fromBasicToResp(encoded);
        } catch (IOException e) {
            throw new DSMException(String.format("Unable to convert BasicOCSPResp to OCSPResp : %s", e.getMessage()), e);
        }
    }

    /**
     * Builds the outer OCSPResponse around already encoded basic response bytes: status fixed to
     * SUCCESSFUL whatever the content, response type id-pkix-ocsp-basic, and the bytes placed as
     * an octet string.
     */
    public static OCSPResp fromBasicToResp(byte[] basicOCSPRespBinary) {
        final OCSPResponseStatus responseStatus = new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL);
        final DEROctetString derBasicOCSPResp = new DEROctetString(basicOCSPRespBinary);
        final ResponseBytes responseBytes = new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, derBasicOCSPResp);
        final OCSPResponse ocspResponse = new OCSPResponse(responseStatus, responseBytes);

        return new OCSPResp(ocspResponse);
    }

    /**
     * Returns the latest SingleResp which matches the given certificate and its issuer.
     */
    public static SingleResp getLatestSingleResponse(BasicOCSPResp basicResponse, DSMCertificate certificate, DSMCertificate issuer) throws DSMException {
        final List<SingleResp> singleResponses = getSingleResponses(basicResponse, certificate, issuer);
        // Returns null when nothing matches; a single match is returned without comparing dates.
        if (singleResponses.isEmpty())
            return null;
        if (singleResponses.size() == 1)
            return singleResponses.get(0);
        return getLatestSingleRespInList(singleResponses);
    }

    /**
     * Keeps the entry with the strictly latest thisUpdate, so on equal times the earlier one in
     * list order wins; for thisUpdate values t1, t3, t3 the second entry is picked.
     */
    private static SingleResp getLatestSingleRespInList(List<SingleResp> singleResponses) {
        Date latest = null;
        SingleResp latestResp = null;
        for (SingleResp singleResp : singleResponses) {
            final Date thisUpdate = singleResp.getThisUpdate();
            if (latest == null || thisUpdate.after(latest)) {
                latestResp = singleResp;
                latest = thisUpdate;
            }
        }
        return latestResp;
    }

    /**
     * Returns all SingleResp entries which match the given certificate and its issuer.
     */
    public static List<SingleResp> getSingleResponses(BasicOCSPResp basicResponse, DSMCertificate certificate, DSMCertificate issuer) throws DSMException {
        List<SingleResp> result = new ArrayList<SingleResp>();
        final SingleResp[] responses = getSingleResps(basicResponse);
        for (SingleResp singleResp : responses) {
            // Each entry's CertificateID is rebuilt with that entry's own hash algorithm, since
            // issuer name and key hashes only compare equal when computed with the same digest, so
            // entries hashed with different algorithms can all match. A DSMException from the
            // algorithm lookup or ID creation stops the whole scan.
            final DigestAlgorithm usedDigestAlgorithm = getUsedDigestAlgorithm(singleResp);
            final CertificateID certId = getOCSPCertificateID(certificate, issuer, usedDigestAlgorithm);
            if (matches(certId, singleResp)) {
                result.add(singleResp);
            }
        }
        return result;
    }


    /**
     * Any exception while reading the responses yields an empty array, so getSingleResponses
     * returns an empty list and getLatestSingleResponse returns null instead of failing.
     */
    private static SingleResp[] getSingleResps(BasicOCSPResp basicResponse) {
        try {
            return basicResponse.getResponses();
        } catch (Exception e) {
            return new SingleResp[0];
        }
    }

    /**
     * @param certId     the certId to compare
     * @param singleResp the singleResp to compare
     * @return true if the singleResp matches the certId, false otherwise
     */
    public static boolean matches(CertificateID certId, SingleResp singleResp) {

        // Recuperate SingleResp's CertificateID
        CertificateID singleRespCertID = singleResp.getCertID();
        ASN1ObjectIdentifier singleRespCertIDHashAlgOID = singleRespCertID.getHashAlgOID();
        byte[] singleRespCertIDIssuerKeyHash = singleRespCertID.getIssuerKeyHash();
        byte[] singleRespCertIDIssuerNameHash = singleRespCertID.getIssuerNameHash();
        BigInteger singleRespCertIDSerialNumber = singleRespCertID.getSerialNumber();

        // Recuperate given CertificateID
        ASN1ObjectIdentifier certIdHashAlgOID = certId.getHashAlgOID();
        byte[] certIdIssuerKeyHash = certId.getIssuerKeyHash();
        byte[] certIdIssuerNameHash = certId.getIssuerNameHash();
        BigInteger certIdSerialNumber = certId.getSerialNumber();

        // All four fields must agree: hash algorithm OID, issuer key hash and issuer name hash
        // (compared by content through Arrays.equals) and the certificate serial number.
        return singleRespCertIDHashAlgOID.equals(certIdHashAlgOID) &&
                Arrays.equals(singleRespCertIDIssuerKeyHash, certIdIssuerKeyHash) &&
                Arrays.equals(singleRespCertIDIssuerNameHash, certIdIssuerNameHash) &&
                singleRespCertIDSerialNumber.equals(certIdSerialNumber);
    }


    public static DigestAlgorithm getUsedDigestAlgorithm(SingleResp singleResp) throws DSMException {
        // Maps the OID in the entry's CertID to a DigestAlgorithm by its dotted string form.
        return DigestAlgorithm.forOID(singleResp.getCertID().getHashAlgOID().getId());
    }

    public static CertificateID getOCSPCertificateID(DSMCertificate cert, DSMCertificate issuerCert, DigestAlgorithm digestAlgorithm) throws DSMException {
        try {
            // The serial number comes from the subject certificate, while the name and key hashes
            // are computed from the issuer certificate's holder.
            BigInteger serialNumber = cert.getSerialNumber();
            final DigestCalculator digestCalculator = getDigestCalculator(digestAlgorithm);
            final X509CertificateHolder x509CertificateHolder = getX509CertificateHolder(issuerCert);
            return new CertificateID(digestCalculator, x509CertificateHolder, serialNumber);
        } catch (OCSPException e) {
            throw new DSMException("Unable to create CertificateID", e);
        }
    }

    /**
     * This method returns the Digest Calculator from the given digest algorithm type.
     *
     * @param digestAlgorithm the digest algorithm to use
     * @return a DigestCalculator for requested digest algorithm
     * @throws DSMException if the digest algorithm is not supported
     */
    public static DigestCalculator getDigestCalculator(DigestAlgorithm digestAlgorithm) throws DSMException {
        try {
            // A provider is built from the shared static builder on every call.
            final DigestCalculatorProvider digestCalculatorProvider = jcaDigestCalculatorProviderBuilder.build();
            // The digest's AlgorithmIdentifier is given explicit DER NULL parameters.
            return digestCalculatorProvider.get(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestAlgorithm.getOid()), DERNull.INSTANCE));
        } catch (OperatorCreationException e) {
            throw new DSMException(String.format("Unable to create a DigestCalculator instance. DigestAlgorithm %s is not supported", digestAlgorithm.name()), e);
        }
    }

    public static byte[] getDEREncoded(ASN1Encodable asn1Encodable) throws DSMException {
        return getEncoded(asn1Encodable, "DER");
    }

    /**
     * Converts to the ASN.1 primitive before encoding; an IOException becomes DSMException naming
     * the requested encoding.
     */
    private static byte[] getEncoded(ASN1Encodable asn1Encodable, final String encoding) throws DSMException {
        try {
            return asn1Encodable.toASN1Primitive().getEncoded(encoding);
        } catch (IOException e) {
            throw new DSMException(String.format("Unable to encode to %s. Reason : %s", encoding, e.getMessage()), e);
        }
    }



}
