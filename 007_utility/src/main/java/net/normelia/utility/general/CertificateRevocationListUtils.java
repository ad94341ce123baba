/*
 * Parses X.509 certificate revocation lists from Base64 text, byte arrays or streams using the JDK
 * CertificateFactory. The String overload decodes Base64 and passes the bytes to the byte[]
 * overload, which wraps them in a stream it closes. The byte-array-stream overloads read CRLs
 * until no bytes remain and return the last one; the InputStream overload reads exactly one.
 */
package net.normelia.utility.general;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Base64;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CertificateRevocationListUtils {

    public static X509CRL makeX509CRL(String crlData) throws CRLException, CertificateException, IOException {
        // Base64.getDecoder throws IllegalArgumentException on input that is not valid Base64, and
        // that exception is not among the declared ones.
        return CertificateRevocationListUtils.makeX509CRL(Base64.getDecoder().decode(crlData));
    }

    public static X509CRL makeX509CRL(byte[] crlData) throws CRLException, CertificateException, IOException {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(crlData)) {
            X509CRL x509CRL = null;
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // With several concatenated CRLs, each parse overwrites the previous result, so only
            // the last is returned; empty input returns null.
            while (byteArrayInputStream.available() > 0) {
                x509CRL = (X509CRL) cf.generateCRL(byteArrayInputStream);
            }

            return x509CRL;
        }
    }

    public static X509CRL makeX509CRL(ByteArrayInputStream crlDataByteArrayInputStream) throws CRLException, CertificateException {
        X509CRL x509CRL = null;
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        while (crlDataByteArrayInputStream.available() > 0) {
            x509CRL = (X509CRL) cf.generateCRL(crlDataByteArrayInputStream);
        }

        return x509CRL;
    }

    /**
     * Parses a single CRL and leaves any later bytes in the stream unread.
     */
    public static X509CRL makeX509CRL(InputStream crlDataInputStream) throws CRLException, CertificateException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509CRL) cf.generateCRL(crlDataInputStream);
    }
}
