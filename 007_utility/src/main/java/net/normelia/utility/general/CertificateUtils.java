/*
 * Builds X.509 certificates from Base64, bytes or streams, checks whether a certificate verifies
 * against its own key, and takes subject distinguished names apart. DN handling goes through
 * X500Principal in RFC 1779 form, where the serial number attribute appears as OID.2.5.4.5.
 * getSerialNumberFromDN reads that value from the first RDN, and getIdentityFromSerialNumber
 * matches it against a caller-supplied regex. getCommonDNFormat rewrites a DN into a fixed RDN
 * order with the attribute spelled SERIALNUMBER.
 */
package net.normelia.utility.general;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import net.normelia.utility.exception.NormeliaException;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CertificateUtils {
    
    public static X509Certificate makeX509Cert(String certData) throws CertificateException, IOException {
        return CertificateUtils.makeX509Cert(Base64.getDecoder().decode(certData));
    }
    
    public static X509Certificate makeX509Cert(byte[] certData) throws CertificateException, IOException {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certData)) {
            X509Certificate x509Certificate = null;
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // With several concatenated certificates, only the last is kept; empty input returns
            // null.
            while (byteArrayInputStream.available() > 0) {
                x509Certificate = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
            }

            return x509Certificate;
        }
    }
    
    public static X509Certificate makeX509Cert(ByteArrayInputStream certDataByteArrayInputStream) throws CertificateException {
        X509Certificate x509Certificate = null;
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        while (certDataByteArrayInputStream.available() > 0) {
            x509Certificate = (X509Certificate) cf.generateCertificate(certDataByteArrayInputStream);
        }

        return x509Certificate;
    }

    /**
     * Parses one certificate, not a CRL, and leaves any later bytes in the stream unread.
     */
    public static X509Certificate makeX509CRL(InputStream certDataInputStream) throws CertificateException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(certDataInputStream);
    }

    public static String getSerialNumberFromDN(String dn) throws NormeliaException {
        String toReturn = "";

        if(dn == null || dn.equals("")) {
            throw new NormeliaException("Input parameters is null or empty.");
        }

        try {
            X500Principal principal = new X500Principal(dn);
            String formattedDN = principal.getName(X500Principal.RFC1779);
            // Only the first RDN is examined, so a serial number in any later RDN yields the empty
            // string.
            String cnAndSerial = formattedDN.split(",")[0];

            // In a multi-valued RDN, the serial can come before or after the other value; the
            // branch takes whichever half of the "+" split holds it.
            if (cnAndSerial.contains("OID.2.5.4.5")) {
                if (cnAndSerial.startsWith("OID.2.5.4.5")) {
                    // E.g. "OID.2.5.4.5=ABC123 + CN=Example" splits into "OID.2.5.4.5=ABC123 " and
                    // " CN=Example"; the part after "=" in the first half, trimmed, gives
                    // "ABC123".
                    toReturn = cnAndSerial.split("\\+")[0].split("=")[1].trim();
                } else {
                    toReturn = cnAndSerial.split("\\+")[1].split("=")[1].trim();
                }
            }
        } catch (IllegalArgumentException e) {
            // X500Principal rejects a malformed DN with IllegalArgumentException, which becomes
            // the checked exception here.
            throw new NormeliaException(e.getMessage());
        }

        return toReturn;
    }

    public static String getIdentityFromSerialNumber(String serialNumber, String regex, String captureGroupName) throws NormeliaException {
        String toReturn = "";

        if(serialNumber == null || serialNumber.equals("")
                || regex == null || regex.equals("")) {
            throw new NormeliaException("Input parameters is null or empty.");
        }

        // matches() requires the whole serial number to fit the regex; a partial match returns the
        // empty string.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(serialNumber);

        if(matcher.matches()) {
            // Without a group name, the whole match is returned. Matcher.group(String) throws
            // IllegalArgumentException for a name not in the pattern, which also falls back to the
            // whole match. E.g. regex "(?<id>\d+)-X" on "123-X" with group "id" gives "123".
            if(captureGroupName == null || captureGroupName.equals("")) {
                toReturn = matcher.group(0);
            } else {
                try {
                    toReturn = matcher.group(captureGroupName);
                } catch (IllegalArgumentException e) {
                    toReturn = matcher.group(0);
                }
            }
        }

        return toReturn;
    }

    /**
     * Returns normally only if the certificate's signature verifies with its own public key.
     * Otherwise it throws NormeliaException wrapping the cause.
     */
    public static void isCertificateSelfSigned(X509Certificate certificateToCheck) throws NormeliaException {
        try {
            certificateToCheck.verify(certificateToCheck.getPublicKey());
        } catch (InvalidKeyException e) {
            throw new NormeliaException("Invalid key used for validation", e);
        } catch (SignatureException e) {
            throw new NormeliaException("Signature validation error", e);
        } catch (CertificateException e) {
            throw new NormeliaException("Parsing error on encoded data", e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new NormeliaException("Invalid provider used for signature validation", e);
        }
    }

    /**
     * Reorders the RDNs so the output order does not depend on the input's order. E.g. the RFC
     * 1779 form "C=DE, O=Org, OID.2.5.4.5=123 + CN=Name" becomes "CN=Name + SERIALNUMBER=123,
     * O=Org, C=DE".
     */
    public static String getCommonDNFormat(String rawDN) throws NormeliaException {
        try {
            String formattedDN = "";
            String finalDN = "";
            X500Principal principal = new X500Principal(rawDN);
            formattedDN = principal.getName(X500Principal.RFC1779);
            String[] splitDN = formattedDN.split(","); //return order is inconsistent
            Deque<String> splitDNDeque = new ArrayDeque<>(Arrays.asList(splitDN));
            boolean correctOrder = true;

            // A leading country RDN marks the list as reversed, so parts are then taken from the
            // back of the deque.
            if(splitDN[0].startsWith("C=")) {
                correctOrder = false;
            }

            for(int count = 0; count < splitDN.length; count++) {
                String currentPart = correctOrder ? splitDNDeque.removeFirst().trim() : splitDNDeque.removeLast().trim();

                // When the serial leads a multi-valued RDN, the two halves are swapped so the
                // other value comes first, joined by " + ".
                if(currentPart.startsWith("OID.2.5.4.5=") && currentPart.contains("+")) {
                    String[] cnSerialSplit = currentPart.split("\\+");
                    currentPart = cnSerialSplit[1].trim() + " + " + cnSerialSplit[0].trim(); //ensure that SERIALNUMBER comes before CN
                }

                if(currentPart.contains("OID.2.5.4.5=")) {
                    currentPart = currentPart.replace("OID.2.5.4.5=", "SERIALNUMBER=");
                }

                finalDN += currentPart + ", ";
            }

            // Removes the trailing ", " left by the last append.
            finalDN = finalDN.substring(0, finalDN.length() - 2);

            return finalDN;
        }  catch (IllegalArgumentException e) {
            throw new NormeliaException(e.getMessage());
        }  catch (NoSuchElementException e) {
            throw new NormeliaException(e.getMessage());
        }
    }

}
