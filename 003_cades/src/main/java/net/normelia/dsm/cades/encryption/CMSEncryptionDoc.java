/*
 * Wraps and unwraps bytes in CMS enveloped data through Bouncy Castle. Encryption adds one
 * key-transport recipient per certificate and encrypts the content with AES-256-CBC. Decryption
 * tries each recipient with a single private key. Both methods return a CMSEncryptionInfo that
 * pairs the resulting bytes with the time the result was built.
 */
package net.normelia.dsm.cades.encryption;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OutputEncryptor;

public class CMSEncryptionDoc {
    /**
     * Envelopes the message with AES-256-CBC for every certificate in the list.
     */
    public static CMSEncryptionInfo CmsEncrypt(byte[] message, List<X509Certificate> certList, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            CMSException, IOException, CertificateEncodingException {

        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();

        // Each certificate becomes its own recipient, so any holder of a matching private key can
        // recover the content key.
        for (X509Certificate destinationCertificate : certList)    {

            // The recipient generator's provider is fixed to "BC", while the content encryptor and
            // the decryptor use the provider argument. Both providers must be registered with the
            // JCA.
            gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(destinationCertificate).setProvider("BC"));
        }
        new CMSProcessableByteArray(message);

        OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(provider).build();

        // The generator encrypts the content under a key from the encryptor, then wraps that key
        // once for each added recipient.
        CMSEnvelopedData enveloped = gen.generate(new CMSProcessableByteArray(message),encryptor);

        // The timestamp is taken after encryption has finished, not when the call starts.
        return new CMSEncryptionInfo(enveloped.getEncoded(), new Date());
    }

    /**
     * Tries each recipient with the given key until one can be decrypted.
     */
    public static CMSEncryptionInfo CmsDecrypt(byte[] cipher, PrivateKey key, String provider)
            throws CMSException {

        byte[] contents = null;
        CMSEnvelopedData  enveloped = new CMSEnvelopedData(cipher);
        Collection recip = enveloped.getRecipientInfos().getRecipients();
        Iterator it = recip.iterator();
        // failCount counts the recipients tried so far, so the loop can tell when the last one has
        // failed.
        int failCount = 0;

        while (it.hasNext()) {
            failCount = failCount + 1;
            try {
                // The cast assumes every recipient is key-transport. Any other kind throws
                // ClassCastException, which the catch below treats like a failed decryption.
                KeyTransRecipientInformation   recipient = (KeyTransRecipientInformation)it.next();
                contents = recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(provider));
                break;
            } catch (Exception ex) {
                // Only the last failure is reported. With three recipients and a key matching the
                // second, the first failure (count 1) is swallowed and the second returns its
                // content and breaks. If no recipient matches, the third failure (3 == 3) throws.
                // With no recipients the loop never runs and the result holds null.
                if (failCount == recip.size()) {
                    throw new CMSException("Not a Valid Recipient");
                }
            }
        }

        return  new CMSEncryptionInfo(contents, new Date());
    }
}
