/*
 * Checks PKCS#1 signatures with a JSAFE signature engine tied to one signer certificate given at
 * construction. The constructor parses the first non-null DER certificate, reads its public-key
 * algorithm, creates a SHA1-based RSA or DSA engine for it and initializes that engine for
 * verification with the public key. verify streams the signed data into the engine, gets the raw
 * signature bytes from the stored form through RSAVerifyUtils, and calls verifyFinal. Parsing,
 * setup and verification errors are translated into PDF exceptions, with padding failures reported
 * as a possible invalid document. The engine is created once per instance, and each verification
 * attempt ends by clearing its sensitive data.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.services.digsig.spi.Verifier;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PaddingException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Signature;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Verifies an RSA PKCS#1 Version 1.5 signature.  This should be audited
 * by a security practitioner for exceptions.
 */
public final class RSAPKCS1Verifier
    extends Verifier
{
    /**
     * JSAFE Signature object
     */
    private JSAFE_Signature signature;

    /**
     * Creates a new instance of RSAPCKS1Verifier that utilizes the RSA JSAFE
     * implementation.
     *
     * @param derCertificates der-encoded signature certificates for the signer
     * of the components
     *
     * @throws PDFSignatureException thrown if the interaction with the JSafe
     * library finds a problems.
     */
    public RSAPKCS1Verifier(final byte[][] derCertificates)
            throws PDFSignatureException
    {
        // Every certificate or setup failure from loadCertificates is rewrapped as
        // PDFSignatureException with the cause kept; a PDFSignatureException thrown for a null
        // array passes through unchanged.
        try
        {
            loadCertificates(derCertificates);
        }
        catch (java.security.cert.CertificateException ce)
        {
            throw new PDFSignatureException(
                    "Certificate exception when initializing the RSA PKCS1 verifier",
                    ce);
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFConfigurationException pce)
        {
            throw new PDFSignatureException(
                    "Exception when initializing the RSA PKCS1 verifier", pce);
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException pipe)
        {
            throw new PDFSignatureException(
                    "Exception when initializing the RSA PKCS1 verifier", pipe);
        }
        catch (com.peldevo.shaded.com.rsa.certj.cert.CertificateException certe)
        {
            throw new PDFSignatureException(
                    "Exception when initializing the RSA PKCS1 verifier", certe);
        }
    }

    /**
     * Load signing certificates.  This method parses the first non-null
     * certificate of the array and initializes the verifier with it.
     *
     * @param derCertificates der-encoded signing certificates.
     * @throws java.security.cert.CertificateException if an error occurs
     * while loading or parsing any of the certificates.
     * @throws com.adobe.pdfjt.core.exceptions.PDFConfigurationException if the
     * key algorithm is not available.
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException if any problems were encountered when
     * initializing the verifier.
     */
    void loadCertificates(final byte[][] derCertificates) throws
            java.security.cert.CertificateException,
            com.peldevo.shaded.com.rsa.certj.cert.CertificateException,
            com.adobe.pdfjt.core.exceptions.PDFConfigurationException,
            com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException,
            com.adobe.pdfjt.core.exceptions.PDFSignatureException
    {
        // A null array is rejected before any parsing.
        if (derCertificates == null)
            throw new PDFSignatureException("No signing certificates have been provided."
                    + " Use PKCS1Verifier.setSigningCertificates(byte[][] derCertificates)"
                    + " to set up the certs");
        // load the first signing certificate in the array and init the verifier
        X509Certificate signingCert = null;
        // Scans for the first non-null entry and ignores the rest, e.g. {null, certA, certB}
        // selects certA; certB is never parsed.
        for (int i = 0; i < derCertificates.length; i++)
        {
            if (derCertificates[i] != null)
            {
                // Parses the DER bytes from offset 0; malformed bytes raise the Cert-J
                // CertificateException that the constructor wraps.
                signingCert = new X509Certificate(derCertificates[i], 0, 0);
                break;
            }
        }
        // The engine is created and bound to this certificate's public key here, so verify can
        // only check signatures made with the matching private key.
        initVerifier(signingCert);
    }

    /**
     * Process the Signature by calling <code>JSAFE_Signature.verifyFinal</code>
     * and returns <code>true</code> if the signature is valid.
     *
     * @param inputByteStream data to verify
     * @param signature signature that needs to be verified
     * @return <code>true</code> if the signature is valid.
     * @throws PDFSignatureException if an error occurs during verification.
     */
    @Override
    public boolean verify(final InputStream inputByteStream,
                          final byte[] signature) throws PDFSignatureException
    {
        try
        {
            /*
             * Feed the signature engine the data in order to verify the signature.
             */
            byte[] buf = new byte[8192];
            int nread = 0;
            // The loop ends when read returns -1, or on a zero-length read.
            while ((nread = inputByteStream.read(buf)) > 0)
            {
                    // this.signature is the JSAFE engine field; the signature parameter is the
                    // stored signature and is used only after all data is fed.
                    this.signature.verifyUpdate(buf, 0, nread);
            }
            // Verification happens only after the whole stream has been consumed, because
            // verifyFinal compares against everything fed so far.
            return verifySignature(this.signature, signature);
        }
        catch (PDFInvalidDocumentException pid)
        {
            // All failures from the data feed and from verifySignature become
            // PDFSignatureException with the cause kept.
            throw new PDFSignatureException("Exception when validating PKCS1 signature using RSA", pid);
        }
        catch (PDFUnableToCompleteOperationException puce)
        {
            throw new PDFSignatureException("Exception when validating PKCS1 signature using RSA", puce);
        }
        catch (JSAFE_InvalidUseException iue)
        {
            throw new PDFSignatureException("Exception when validating PKCS1 signature using RSA", iue);
        }
        catch (com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException je)
        {
            throw new PDFSignatureException("Exception when validating PKCS1 signature using RSA", je);
        }
        catch (java.io.IOException e)
        {
            throw new PDFSignatureException("Exception when validating PKCS1 signature using RSA", e);
        }
    }

    /**
     * Verify the signature using the RSA JSAFE library.
     * @param theEngine JSAFE_Signature object already fed with the signed data.
     * @param normalizedSignature normalized signature byte array.
     * @return <code>true</code> if normalizedSignature matches the signature generated
     * from the signed data.
     * @throws PDFInvalidDocumentException thrown if there is a problem verifying the
     * document.  There might be something wrong with the signed document.
     * @throws PDFUnableToCompleteOperationException thrown if there is some
     * problem verifying either the document or the signature, but it might not
     * be the document's fault.
     */
    private boolean verifySignature(final JSAFE_Signature theEngine,
                                    final byte[] normalizedSignature)
            throws PDFInvalidDocumentException,
                   PDFUnableToCompleteOperationException {
        // Starts false, so a failed verification never returns true.
        boolean retVal = false;
        int offset = 0;
        byte[] signature = null;
        try {
            // The normalized signature passed to verify is converted by RSAVerifyUtils into the
            // raw signature bytes verifyFinal expects, and the whole converted array is checked
            // from offset 0.
            signature = RSAVerifyUtils.getSignatureBytes(normalizedSignature);
            // verifyFinal returns false for a signature that does not match the data; structural
            // problems raise the exceptions below.
            retVal = theEngine.verifyFinal(signature,
                                           offset,
                                           signature.length);
        }
        catch (JSAFE_InvalidUseException iue) {
          //normalized sig could have been munged
          throw new PDFUnableToCompleteOperationException("Verification error.", iue);
        }
        catch (JSAFE_InputException jie) {
            // Input problems are reported as an operation failure, not as a document fault.
            throw new PDFUnableToCompleteOperationException("Verification " +
                                                            "error", jie);
        }
        catch (JSAFE_PaddingException jpe) {
          // A padding failure is the one case reported as PDFInvalidDocumentException, marking the
          // signed document itself as suspect.
          throw new PDFInvalidDocumentException("Possible invalid document. " +
                                                "Verification error.", jpe);
        }
        finally {
          //making sure sensitive data is cleaned
          if(theEngine != null) {
              // Runs on success, mismatch and failure alike, so the engine's sensitive data is
              // cleared after every verification attempt.
              theEngine.clearSensitiveData();
          }
        }
        return retVal;
    }

    /**
     * Init the signature engine used to verify the signature.
     * @param signingCert certificate used to verify any incoming signatures.
     * @throws PDFConfigurationException thrown if the key algorithm of the
     * certificate is not available.
     */
    private void initVerifier(final X509Certificate signingCert)
            throws com.adobe.pdfjt.core.exceptions.PDFConfigurationException,
            com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException {
        // Declared outside the try so the configuration error message can include the algorithm
        // name.
        String keyAlgo = null;
        try {
            keyAlgo = getKeyAlgorithm(signingCert);
            signature = createSignatureEngine(keyAlgo);
            // Binds the engine to the certificate's public key; verify depends on this having
            // succeeded in the constructor.
            signature.verifyInit(signingCert.getSubjectPublicKey("Java"),null);
        } catch (java.security.NoSuchAlgorithmException ae) {
            // A key algorithm other than RSA or DSA ends up here and is reported as a
            // configuration problem.
            throw new com.adobe.pdfjt.core.exceptions.PDFConfigurationException("The key algorithm" +
                    keyAlgo + " is not available", ae);
        } catch (com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException us){
            // Every JSAFE or certificate failure during setup is reported as
            // PDFInvalidParameterException with the cause kept.
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException(
                    "Could not initialize the JSAFE Verifier", us);
        } catch (com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException a) {
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException(
                    "Could not initialize the JSAFE Verifier. The parameters provided are invalid", a);
        } catch (com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException av) {
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException(
                    "Could not initialize the JSAFE Verifier", av);
        } catch (com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException ke) {
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException("Could not initialize"
                    + " the JSAFE Verifier. The private key is invalid", ke);
        } catch(com.peldevo.shaded.com.rsa.certj.cert.CertificateException cert) {
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException("Certificate exception when initializing the JSAFE Verifier", cert);
        }
    }

    /**
     * Returns the key algorithm of the public key of the specified certificate.
     * @param cert PKCS#1 signature certificate.
     * @return the key algorithm.
     * @throws com.peldevo.shaded.com.rsa.certj.cert.CertificateException thrown if there is a problem
     * with the public key.
     */
    private String getKeyAlgorithm(final X509Certificate cert)
            throws com.peldevo.shaded.com.rsa.certj.cert.CertificateException {
        // Returns the public key's algorithm name, e.g. "RSA", which createSignatureEngine matches
        // against.
        return cert.getSubjectPublicKey("Java").getAlgorithm();
    }

    /**
     * Creates a signature engine for the specified key algorithm.
     * @param keyAlgo algorithm to create
     * @return signature engine for the specified key algorithm.
     * @throws NoSuchAlgorithmException thrown if the algorithm is not supported.
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     */
    private JSAFE_Signature createSignatureEngine(final String keyAlgo)
            throws java.security.NoSuchAlgorithmException,
                   com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException,
                   com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException
    {
        // Matching ignores case, so "rsa" also selects SHA1 with RSA and PKCS#1 block type 01
        // padding; the digest is SHA1 for both key types.
        if (keyAlgo.equalsIgnoreCase("RSA")) {
            return JSAFE_Signature.getInstance("SHA1/RSA/PKCS1Block01Pad", "Java");
        }
        if (keyAlgo.equalsIgnoreCase("DSA")) {
            return JSAFE_Signature.getInstance("SHA1/DSA", "Java");
        }
        // Any other key algorithm, e.g. "EC", raises NoSuchAlgorithmException, which initVerifier
        // turns into PDFConfigurationException.
        throw new NoSuchAlgorithmException(keyAlgo);
    }

}
