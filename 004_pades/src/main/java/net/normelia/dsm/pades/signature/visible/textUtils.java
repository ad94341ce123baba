/*
 * Extracts identity strings from free text and from certificate names, and masks them for display
 * in the visible signature. Values come from the subject CN or from the DN's serialNumber
 * attribute. A caller-supplied list of regular expressions, tried in order with a named group
 * "identity", decides which part is the identity, and maskNric then swaps that part inside the
 * original text.
 */
package net.normelia.dsm.pades.signature.visible;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.pades.signature.VisibleSignatureParameters;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class textUtils {

    /**
     * The whole string must match, because matches is used and not find, and no match yields "". A
     * blank group name, or one the pattern lacks, returns the full match, while a defined group
     * that took no part gives null. For example, "AB12 Jane" with (?<identity>[A-Z]{2}\d{2}) .*
     * gives "AB12".
     */
    public static String getIdentityFromString(String string, String regex, String captureGroupName) throws IOException {

        String toReturn = "";

        if (string == null || string.equals("") || regex == null || regex.equals("")) {
            throw new IOException("Input parameters is null or empty.");
        }

        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(string);

        if (matcher.matches()) {

            if (captureGroupName == null || captureGroupName.equals("")) {
                toReturn = matcher.group(0);

            }
            else {
                try {
                    toReturn = matcher.group(captureGroupName);
                }
                catch (IllegalArgumentException e) {
                    toReturn = matcher.group(0);
                }
            }
        }

        return toReturn;
    }

    /**
     * List order sets priority, and no hit or an empty list gives "", while a null or empty regex
     * throws.
     */
    public static String matchIdentityAgainstRegexList(String str, List<String> regexList) throws IOException {
        for (String regex : regexList) {
            String identity = getIdentityFromString(str, regex, "identity");
            if (identity != null && !identity.isEmpty()) {
                return identity;
            }
        }
        return "";
    }

    /**
     * Only the first comma-separated part of the RFC1779 form is examined, where the serialNumber
     * type prints as OID.2.5.4.5. For example, "CN=Jane + OID.2.5.4.5=AB12" yields "AB12". The
     * result is "" when that part has no serial, and a malformed DN is rethrown as IOException.
     */
    public static String getSerialNumberFromDN(String dn) throws IOException {

        String toReturn = "";

        if (dn == null || dn.equals("")) {
            throw new IOException("Input parameters is null or empty.");
        }

        X500Principal principal = null;

        try {
            principal = new X500Principal(dn);

            String formattedDN = principal.getName("RFC1779");

            String cnAndSerial = formattedDN.split(",")[0];

            if (cnAndSerial.contains("OID.2.5.4.5")) {

                if (cnAndSerial.startsWith("OID.2.5.4.5")) {
                    toReturn = cnAndSerial.split("\\+")[0].split("=")[1].trim();

                }
                else {
                    // When the serial is not first, the piece after the first plus sign is taken.
                    toReturn = cnAndSerial.split("\\+")[1].split("=")[1].trim();

                }
            }
        }
        catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }

        return toReturn;
    }

    /**
     * For NDI signatures whose issuer name contains "1 - G1", as many leading CN characters as the
     * matched identity has are cut. So CN "AB12 Jane" with identity "AB12" returns "Jane", and no
     * match leaves the whole CN trimmed.
     */
    public static String getIdentityFromCertificate(X509Certificate x509Certificate, VisibleSignatureParameters visibleSignatureParameters) throws IOException {

        if (x509Certificate == null) {
            throw new IOException("Missing x509 certificate getIdentityFromCertificate()");
        }

        if (visibleSignatureParameters.getClientIdentityFormatList() == null) {
            throw new IOException("Missing Client Identity format List getIdentityFromCertificate()");
        }

        List<String> clientIdentityFormatList = visibleSignatureParameters.getClientIdentityFormatList();
        String identity = getCommonNameFromCertificate(x509Certificate);

        if (visibleSignatureParameters.isNDISignature()) {
            String idn = x509Certificate.getIssuerX500Principal().getName();
            if (idn.contains("1 - G1")) {
                // get the nric in CN
                String nric = matchIdentityAgainstRegexList(identity, clientIdentityFormatList);
                return identity.substring(nric.length()).trim();
            }
            else {
                return identity;
            }
        }
        else {
            return identity;
        }
    }

    /**
     * Takes the first RDN containing a CN and returns that attribute's value, which also covers
     * multi-valued RDNs such as CN plus serial.
     */
    public static String getCommonNameFromCertificate(X509Certificate x509Certificate) throws IOException {
        X500Name x500sname = X500Name.getInstance(x509Certificate.getSubjectX500Principal().getEncoded());
        RDN[] cnRdns = x500sname.getRDNs(BCStyle.CN);
        if (cnRdns.length == 0) {
            throw new IOException("Unable to find CN");
        }
        RDN rdn = cnRdns[0];

        AttributeTypeAndValue[] attributeTypeAndValues = rdn.getTypesAndValues();
        for (AttributeTypeAndValue attributeTypeAndValue : attributeTypeAndValues) {

            if (attributeTypeAndValue.getType().equals(BCStyle.CN)) {
                return attributeTypeAndValue.getValue().toString();
            }
        }

        throw new IOException("Unable to find CN");
    }

    /**
     * With a non-empty regex list, a subject without a serial number ends in IOException, because
     * the empty serial is rejected by getIdentityFromString.
     */
    public static String getNricFromCertificate(X509Certificate x509Certificate, List<String> clientIdentityFormatList) throws IOException {

        String serialNumber = getSerialNumberFromDN(x509Certificate.getSubjectDN().getName());
        return matchIdentityAgainstRegexList(serialNumber, clientIdentityFormatList);
    }

    public static String maskNric(String rawNric, VisibleSignatureParameters visibleSignatureParameters, boolean returnOnlyNRIC) throws IOException {

        String result = "";
        String identity = "";

        List<String> clientIdentityList = visibleSignatureParameters.getClientIdentityFormatList();

        // null, "" and a single space are returned unchanged, and any other value must match some
        // regex or an IOException is thrown.
        if ((rawNric != null) && (!rawNric.equals("") && !rawNric.equals(" "))) {

            for (String individualIdentityRegex : clientIdentityList) {

                result = getIdentityFromString(rawNric, individualIdentityRegex, "identity");
                if (result != null && !result.equalsIgnoreCase("")) {
                    break;
                }
            }

            if (result == null || result.equalsIgnoreCase("")) {

                throw new IOException("ImageUtil::maskNric - unable to find an identity that matches any regular expression. NRIC: " + rawNric + "");
            }

            identity = result;

            if (visibleSignatureParameters.isMaskNric()) {
                // The identity needs at least five characters, so that "ABCDEFGH" becomes
                // "XXXXXFGH".
                result = "XXXXX" + result.substring(5);

                if (returnOnlyNRIC) {
                    return result;
                }

                // replaceFirst reads identity as a regex, so regex metacharacters in the identity
                // change what is replaced.
                return rawNric.replaceFirst(identity, result);

            }

            // Unmasked, result still equals the matched identity, so this returns either that
            // identity or rawNric with the identity replaced by itself.
            if (returnOnlyNRIC) {
                return result;

            }

            return rawNric.replaceFirst(identity, result);
        }
        return rawNric;
    }

}
