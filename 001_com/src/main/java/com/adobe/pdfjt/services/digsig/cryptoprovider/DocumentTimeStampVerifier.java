package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * This class encapsulates the verification of document time stamp signatures.
 */

public class DocumentTimeStampVerifier extends Verifier {
    /**
     * Constructor for the DocumentTimeStampVerifier object
     */

    public DocumentTimeStampVerifier() {
    }

    /**
     * Verifies the time stamp token and checks that its message imprint matches
     * the digest of the data.
     * 
     * @param inputStream
     *            The InputStream object used for the verification.
     * @param signatureContents
     *            The contents that were specified when the signature was created.
     * @return boolean If <code>true</code> then the signature is valid.
     * @exception PDFSignatureException
     *                Thrown when the verification fails for various reasons.
     */

    public boolean verify(InputStream inputStream, byte[] signatureContents) throws PDFSignatureException {

        // Malformed signatureContents raise PDFSignatureException instead of returning false.
        try {
            CMSSignedData signedData = new CMSSignedData(signatureContents);
            TimeStampToken tst = new TimeStampToken(signedData);
            // Both checks must pass. The && short-circuits, so the data stream is not read when
            // the token itself fails validation.
            if ((SignatureSupport.validateTimeStamp(tst)) && verifyDigest(inputStream, tst)) {
                return true;
            }
            else {
                return false;
            }
        }

        catch (Exception e) {
            throw new PDFSignatureException("Error Verifying Time Stamp Signature", e);
        }
    }

    /*
     * Verify that the digest of the data stream matches the digest in the Time
     * Stamp Token
     */
    private boolean verifyDigest(InputStream dataStream, TimeStampToken tst) throws IOException,
            NoSuchAlgorithmException {
        TimeStampTokenInfo tstInfo = tst.getTimeStampInfo();
        // The digest algorithm comes from the token's message imprint, not from the caller, so
        // each token is checked with the algorithm it was issued for.
        String algo = SignatureUtils.getAlgorithmName(tstInfo.getMessageImprintAlgOID());
        byte[] digestInToken = tstInfo.getMessageImprintDigest();
        MessageDigest digest = MessageDigest.getInstance(algo);
        byte inputData[] = new byte[8192];
        int bytesRead;
        while ((bytesRead = dataStream.read(inputData, 0, 8192)) != -1) {
            digest.update(inputData, 0, bytesRead);
        }
        byte[] digestCalculated = digest.digest();
        // Arrays.equals also requires equal lengths, so a digest made with a different algorithm
        // never matches.
        return Arrays.equals(digestCalculated, digestInToken);
    }
}
