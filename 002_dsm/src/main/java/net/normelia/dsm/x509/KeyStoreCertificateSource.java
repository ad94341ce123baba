/*
 * Loads a keystore when constructed and then serves it as a source of certificates. Only
 * trusted-certificate entries are wrapped as DSMCertificate; key entries are skipped. Failures
 * while loading or while listing are reported as DSMException.
 */
package net.normelia.dsm.x509;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.KeyStoreUtils;

/**
 * 密钥库处理
 *
 */
public class KeyStoreCertificateSource extends KeyStoreUtils implements CertificateSource {

    /**
     * Loading happens up front through the inherited helper, and a load error means no instance is
     * created.
     */
    public KeyStoreCertificateSource(String keyStoreUrl, String keyStoreType, char[] keyStorePass) throws DSMException {
        try {
            this.loadKeyStore(keyStoreUrl, keyStorePass, keyStoreType);
        } catch (GeneralSecurityException | IOException e) {
            throw new DSMException("Unable to load keystore", e);
        }
    }

    /**
     * 获取密钥库中的证书
     *
     * @return
     * @throws DSMException
     */
    public List<DSMCertificate> getCertificatesFromKeyStore() throws DSMException {
        List<DSMCertificate> list = new ArrayList<>();
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isCertificateEntry(alias)) {
                    // A certificate entry of another type fails the cast, and like any error in
                    // the loop it ends the whole listing with a DSMException rather than skipping
                    // the entry.
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                    DSMCertificate certificateToken = DSMCertificate.getInstance(certificate);
                    list.add(certificateToken);
                }
            }
        } catch (Exception e) {
            throw new DSMException("Unable to retrieve certificates from the keystore", e);

        }
        return list;
    }

    @Override
    public List<DSMCertificate> getCertificates() throws DSMException {
        return getCertificatesFromKeyStore();
    }
}
