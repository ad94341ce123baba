/*
 * Carries a GeneralNames as the value of an extension. decodeValue builds the names from the value
 * bytes. derEncodeValueInit encodes them into a cached buffer that derEncodeValue copies out, and
 * both report 0 when there is nothing to encode.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;

/**
 * The subject alternative name extension (2.5.29.17).
 */
public class SubjectAltName extends X509V3Extension {

    private GeneralNames generalNames;

    private byte[] encodedValue;

    public SubjectAltName() {
        extensionTypeFlag = 17;
        // Not critical by default; getInstance overwrites this with the flag it is given.
        criticality = false;
        setSpecialOID(SUBJECT_ALT_NAME_OID);
        extensionTypeString = "SubjectAltName";
    }

    /** The names, or null when none are set. */
    public GeneralNames getGeneralNames() {
        return generalNames;
    }

    public void decodeValue(byte[] valueBER, int offset) throws CertificateException {
        if (valueBER == null)
            throw new CertificateException("Encoding is null.");
        try {
            // The field is assigned only after the constructor returns, so a failed read leaves
            // any names read earlier in place.
            generalNames = new GeneralNames(valueBER, offset);
        } catch (NameException e) {
            throw new CertificateException("Could not decode SubjectAltName extension.");
        }
    }

    public int derEncodeValueInit() {
        if (generalNames == null)
            return 0;
        try {
            // The length query and the write each encode the names afresh from the same list, so
            // the buffer fits the bytes written.
            encodedValue = new byte[generalNames.getDERLen(0)];
            return generalNames.getDEREncoding(encodedValue, 0, 0);
        } catch (NameException e) {
            return 0;
        }
    }

    public int derEncodeValue(byte[] encoding, int offset) {
        // The value is encoded again on every call; the caller's buffer must hold the length that
        // derEncodeValueInit returns.
        if (encoding == null || derEncodeValueInit() == 0)
            return 0;
        System.arraycopy(encodedValue, 0, encoding, offset, encodedValue.length);
        return encodedValue.length;
    }
}
