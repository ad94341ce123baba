/*
 * Produces detached CMS (PKCS#7) signatures through Bouncy Castle and the JCE provider named by
 * the credentials, and estimates how large that signature packet will be. sign buffers the whole
 * input, builds a content signer from the context's digest and signature algorithm names, combines
 * it with the signer certificate into SignedData, and returns its encoding. getSignatureSize
 * reuses the RSA-based packet estimator by turning the JCE certificate and chain into RSA
 * credentials. Both methods cast the inherited credentials to JCECredentials, so this signer only
 * works when constructed with that credential type.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.CredentialFactory;
import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.Signer;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7JCESigner
    extends Signer
{
    /**
     * True when the content must be left out of the signature packet. It is taken from the
     * constructor's shouldHashFirst, gates sign, and is passed to the size estimator.
     */
    protected boolean isDetached = false;

    public PKCS7JCESigner(Credentials signingCredentials, CryptoContext signingContext,
            boolean shouldHashFirst,
            AbstractDigester digester, RSAPKCS7SignedDataBuilder
            signedDataBuilder) {

        super(signingCredentials, signingContext);
        // shouldHashFirst is stored as the detached flag, so a caller that does not hash first
        // gets an attached signer, which sign rejects.
        isDetached = shouldHashFirst;
    }


    /**
     * Signs the data in the specified input stream and returns the resulting
     * signature.
     *
     * @param inputByteStream input data stream.
     * @return The DER encoded PKCS#7 signature.
     * @throws PDFSignatureException if an exception occurs while signing the
     * document.
     */
    @Override
    public byte[] sign(final InputStream inputByteStream)
            throws PDFSignatureException {

        // Only the detached path is implemented: with isDetached false every call fails here,
        // before the input stream is read.
        if (!isDetached) {
            throw new PDFSignatureException("Signature's using pkcs7 with attached SHA1" +
                    " digests are currently not supported by this signer.");
        } else {
            // We use BC's CMS JCE classes to produce the final signature.

            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            // Throws ClassCastException if the credentials given to the constructor were not
            // JCECredentials.
            JCECredentials credentials = (JCECredentials) this.credentials;

            // The whole input is held in memory because CMSProcessableByteArray takes a byte
            // array. An empty stream gives an empty array, which is still signed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final int inputBufSize = 1024;
            byte[] inputBuffer = new byte[inputBufSize];
            try {
                int bytesRead = 0;
                // Reads in 1024-byte chunks until read returns -1; bytesRead bounds each write, so
                // a short final read adds no stale bytes from the buffer.
                while ((bytesRead = inputByteStream.read(inputBuffer, 0, inputBufSize)) != -1) {
                    baos.write(inputBuffer, 0, bytesRead);
                }
            } catch (IOException ioEx) {
                // Rethrow wrapped
                throw new PDFSignatureException(ioEx.getMessage());
            }
            // contents is the exact byte sequence the signature covers; nothing is digested or
            // altered beforehand.
            byte[] contents = baos.toByteArray();
            CMSProcessableByteArray content = new CMSProcessableByteArray(contents);
            // Only the signer's own certificate goes into the packet; the chain is not embedded
            // here.
            List certList = new ArrayList();
            certList.add(credentials.getCertificate());
            JcaCertStore certs = null;
            try {
                certs = new JcaCertStore(certList);

                // Builds a JCA-style algorithm name, e.g. digest "SHA256" and signature "RSA" give
                // "SHA256withRSA", which JcaContentSignerBuilder must recognise or build fails
                // with OperatorCreationException.
                String sigAlgo = cryptoContext.getDigestAlgorithm() + "with" +
                    cryptoContext.getSignatureAlgorithm();            
                String jceProviderName = credentials.getProviderName();
                ContentSigner sha1Signer = null;
                // Despite the variable name, the algorithm is whatever sigAlgo names. The private
                // key is used through the credentials' own provider, so keys kept in a
                // provider-specific store sign there.
                sha1Signer = new JcaContentSignerBuilder(sigAlgo).setProvider(jceProviderName).build(credentials.getPrivateKey());

                JcaSignerInfoGeneratorBuilder signerInfoBuilder = 
                    new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build());
                // The signer certificate identifies the signer in the SignerInfo and must belong
                // to the same key that sha1Signer uses.
                SignerInfoGenerator sig = signerInfoBuilder.build(sha1Signer, credentials.getCertificate());

                CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
                gen.addSignerInfoGenerator(sig);
                gen.addCertificates(certs);
                // This code runs only when isDetached is true, so !isDetached is false and the
                // content is not encapsulated: the packet holds the signer info and certificate
                // but not the signed bytes.
                CMSSignedData signedData = gen.generate(content, !isDetached);
                // The returned encoding is what the caller embeds; its length must fit the space
                // estimated by getSignatureSize.
                return signedData.getEncoded();
            } catch (OperatorCreationException operation) {
                // Rethrow wrapped
                throw new PDFSignatureException(operation.getMessage());
            } catch (java.security.cert.CertificateEncodingException certEx) {
                throw new PDFSignatureException(certEx.getMessage());
            } catch (CMSException cms) {
                throw new PDFSignatureException(cms.getMessage());
            } catch (IOException io) {
                throw new PDFSignatureException(io.getMessage());
            } 
        }
    }

    /**
     * Returns an estimate of the length of the signature packet data that
     * the signer will return.
     * @return The signature length
     * @throws PDFSignatureException for unexpected run time exceptions
     */
    @Override
    public int getSignatureSize() throws PDFSignatureException {

        // Same cast as in sign: non-JCE credentials fail with ClassCastException.
        JCECredentials jceCreds = (JCECredentials) this.credentials;
        // Converts the JCE credentials (without private key) into RSA credentials
        // so the RSA packet size estimation can be used.
        PrivateKey aKey = null;
        RSACredentials rsaCreds = null;
        try {
            // The factory builds JCECredentials from a null key plus the certificate and chain,
            // and RSACredentials.newInstance converts them, since estimating the size needs the
            // certificates but not the key.
            rsaCreds = RSACredentials.newInstance((JCECredentials)CredentialFactory.newInstance().createCredentials(aKey,jceCreds.getCertificate(), jceCreds.getCertificateChain()));
        } catch (PDFInvalidParameterException ex) {
            throw new PDFSignatureException(ex.getMessage());
        } catch (CertificateEncodingException ex) {
            throw new PDFSignatureException(ex.getMessage());
        } catch (JSAFE_UnimplementedException ex) {
            throw new PDFSignatureException(ex.getMessage());
        } catch (CertificateException ex) {
            throw new PDFSignatureException(ex.getMessage());
        }
        // The digester uses the same digest and signature algorithms as sign, so the estimate
        // reflects the real digest size.
        JCESignatureDigester digester = new JCESignatureDigester(this.credentials, cryptoContext.getDigestAlgorithm(), cryptoContext.getSignatureAlgorithm());
        // isDetached is passed so the estimate matches the detached packet that sign produces.
        return RSASigningUtils.estimatePacketSizeUsingRSA(rsaCreds, cryptoContext, digester, isDetached);
    }
}
