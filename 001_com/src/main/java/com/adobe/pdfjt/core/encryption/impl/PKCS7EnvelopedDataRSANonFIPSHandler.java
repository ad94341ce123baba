/*
 * Builds and opens PKCS#7 enveloped data for PDF public-key security, using CertJ in non-FIPS
 * mode. Building wraps the payload as data content and encrypts it for one or more recipient
 * certificates. Encryption goes to a CMS encryptor when the first certificate has an EC key, and
 * otherwise to a CertJ RSA envelope. Decryption tries a CMS decryptor with the caller's private
 * key and falls back to CertJ parsing when that throws. Both directions share buildCertPathCtx for
 * the certificate path context.
 */
package com.adobe.pdfjt.core.encryption.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.core.securityframework.PKCS7EnvelopedDataHandler;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.pkcs7.ContentInfo;
import com.peldevo.shaded.com.rsa.certj.pkcs7.Data;
import com.peldevo.shaded.com.rsa.certj.pkcs7.EnvelopedData;
import com.peldevo.shaded.com.rsa.certj.pkcs7.RecipientInfo;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;

import java.util.Date;
import java.util.Map;

public class PKCS7EnvelopedDataRSANonFIPSHandler implements PKCS7EnvelopedDataHandler {

    /**
     * Given a set of credentials, the PDF data, and other pdf alg paramters, builds a PKCS7 Enveloped Data object
     *
     * @param creds A set of credentials
     * @param data The data to envelope
     * @param encAlg other parameters needed to build the pkcs7envelopeddata object
     * @return the enveloped data
     * @throws Exception
     */
    @Override
    public byte[] buildPKCS7EnvelopedData(Credentials[] creds, byte[] data, Map encAlg) throws Exception
    {
        // set content info to enveloped data
        Data contentInfo;
        // The inner content is cast to Data so the raw payload can be set on it; it is later
        // placed inside the RSA envelope.
        contentInfo = (Data) ContentInfo.getInstance(
                1, null, null);
        contentInfo.setContent(data, 0, data.length);

        CertJ certj = null;
        EnvelopedData envData = null;
        RSACredentials[] rsaCreds = null;
        try {
            rsaCreds = RSACredentials.newInstance(creds);
        }
        catch (Exception e) {
            // Any conversion failure is rethrown as a plain Exception, with the cause's text
            // appended to the message.
            throw new Exception(
                "Unknown or invalid signature algorithm." + e);
        }

        X509Certificate[] certs = new X509Certificate[rsaCreds.length];
        for (int i = 0; i < rsaCreds.length; i++) {
            certs[i] = rsaCreds[i].getRSAX509Cert();
        }

        // Get the sig algorithm.
        String[] arr = null;

        // arr stays null when there are no credentials; otherwise it holds the first certificate's
        // signature algorithm split on "/".
        if (rsaCreds != null && rsaCreds.length > 0) {
            arr = rsaCreds[0].getRSAX509Cert().getSignatureAlgorithm().split("/");
        }


        certj = PKCS7Utils.createCertJContext(rsaCreds,
                CryptoMode.NON_FIPS_MODE);

        CertPathCtx ctx = buildCertPathCtx(certj, certs);

        // Only the first certificate's key algorithm picks the branch, so every recipient in the
        // call follows that one path.
        if(certs[0].getSubjectPublicKey("Java").getAlgorithm().equals("EC")){
            byte[] envelopedData = null;
            try{
                CMSEnvelopedDataEncryptor encryptor = new CMSEnvelopedDataEncryptor();
                // The CMS encryptor receives all credentials, certificates, the raw data, the
                // split algorithm and encAlg, and returns the finished encoding.
                envelopedData = encryptor.encryptForRecipients(rsaCreds, certs, data, arr, encAlg);
            }
            catch (Exception e)
            {
                throw e;
            }
            return envelopedData;
        }
        else
        {
            envData = (EnvelopedData) ContentInfo.getInstance(
                    3, certj, ctx);

            // add recipient info
            for (int i = 0; i < creds.length; i++) {
                // Each recipient is identified by its certificate's issuer name and serial number,
                // and its key is wrapped with RSA; certs is indexed by the same position as creds.
                RecipientInfo ri = new RecipientInfo();

                X500Name issuer = certs[i].getIssuerName();
                byte[] serial = certs[i].getSerialNumber();

                ri.setIssuerAndSerialNumber(issuer, serial, 0, serial.length);
                ri.setEncryptionAlgorithm("RSA");
                envData.addRecipientInfo(ri);
            }

            // set encryption algorithm
            envData.setEncryptionAlgorithm("3DES_EDE/CBC/PKCS5Padding", 128);

            // set content Info
            envData.setContentInfo(contentInfo);

            // The buffer is sized to the exact DER length before writeMessage fills it from offset
            // 0.
            byte[] buf = new byte[envData.getContentInfoDERLen()];
            envData.writeMessage(buf, 0);
            return buf;
        }
    }

    /**
     * Gets the enveloped data.
     *
     * @param creds the set of credentials used for decryption
     * @param pkcsData the pkcs7 enveloped data
     * @return decrypted enveloped data
     * @throws Exception
     */
    @Override
    public byte[] getEnvelopeData(Credentials creds, byte[] pkcsData) throws Exception {
        EnvelopedData envData = null;

        // A null credential yields null without attempting decryption.
        if (creds == null) {
            return null;
        }

        try{
            CMSEnvelopedDataDecryptor decryptor = new CMSEnvelopedDataDecryptor();
            if (creds instanceof JCECredentials) {
                // JCE credentials are converted first because the CMS path needs the JSAFE private
                // key from an RSACredentials.
                creds = RSACredentials.newInstance(creds);
            }

            return decryptor.getCMSEnvelopeData(
                    ((RSACredentials) creds).getJSAFEPrivateKey(), pkcsData);

        }
        catch(Exception e)
        {
            // Fall back to reading the enveloped data with CertJ.
            CertJ certj;
            Certificate[] certChain;
            ContentInfo contentInfo;
            Data ctData;

            // If the conversion on the CMS path succeeded before the failure, creds is already an
            // RSACredentials here; it stays a JCECredentials only if that conversion threw.
            certj = PKCS7Utils.createCertJContext(RSACredentials.newInstance(
                    new Credentials[] { creds }),
                    CryptoMode.NON_FIPS_MODE);
            certChain = null;
            if (creds instanceof JCECredentials) {
                certChain = RSACredentials.buildRSACertChain(((JCECredentials) creds).getCertificateChain());
            } else if (creds instanceof RSACredentials) {
                certChain = ((RSACredentials) creds).getRSAX509CertChain();
            } else {
                throw new RuntimeException("Unsupported Credential Type: "
                        + creds.getClass());
            }

            // The recipient's own certificate chain feeds the path context used while reading the
            // envelope.
            envData = (EnvelopedData) ContentInfo.getInstance(
                    3, certj,
                    buildCertPathCtx(certj, certChain));
            // read message
            if (envData.readInit(pkcsData, 0,
                    pkcsData.length) && !envData.readFinal()) {
                // A message that starts reading but fails readFinal returns null.
                return null;
            }
            contentInfo = envData.getContent();
            // verify content type
            if (contentInfo.getContentType() == 1) {
                // set and return the data
                ctData = (Data) contentInfo;
                // Only content whose type equals 1 is returned as data; any other content type
                // falls through to the final null.
                return ctData.getData();
            }

        }
        return null;
    }


    private static CertPathCtx buildCertPathCtx(CertJ certj,
            Certificate[] certChain) throws InvalidParameterException,
            ProviderManagementException {
        // The database service bound from the CertJ context is passed to the path context
        // alongside the chain.
        DatabaseService memDB = (DatabaseService) certj
                .bindServices(1);
        // The current time is used as the validation date, and no extra certificates or CRLs are
        // supplied.
        return new CertPathCtx(4, certChain,
                null, new Date(), memDB);
    }

}
