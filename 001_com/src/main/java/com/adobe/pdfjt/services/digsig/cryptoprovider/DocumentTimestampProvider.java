package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * TimeStampProvider implementation that requests a time stamp token from a remote
 * Time Stamping Server by an HTTP POST, retrying a limited number of times on failure.
 * 
 * This is a very simple implementation and does not support a proxy server.
 */
public class DocumentTimestampProvider implements TimeStampProvider {

    /**
     * "SHA" is the JCA name for SHA-1. The same string is used for the JCA lookup in
     * computeDataDigest and for the algorithm id in the request, so both must accept it.
     */
    String digestAlgorithm = "SHA"; // Default Digest Algorithm
    String tsaUrl = "http://adobe-timestamp.geotrust.com";
    /**
     * With a 2000 ms delay and 10 retries there are at most 11 attempts and about 20 seconds of
     * sleeping before giving up.
     */
    private static final int DEFAULT_RETRY_DELAY_MILLIS = 2000;
    private static final int DEFAULT_MAX_RETRIES = 10;
    private int retryDelayMillis = DEFAULT_RETRY_DELAY_MILLIS;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    /**
     * This is per-instance state. Calls running at the same time on one provider share the
     * counter.
     */
    private int retryCount = 0;
    // Digest computed on the first attempt of the current request, reused by its retries.
    private byte[] pendingDigest;

    // Data to be recorded in the time stamping server
    InputStream dataStream;

    public DocumentTimestampProvider() {

        return;
    }

    /**
     * Get the digest algorithm
     * 
     * @return String Digest algorithm
     */
    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Get the TSA URL
     * 
     * @return the Time Stamp Server URL
     */

    public String getTSAURL() {
        return tsaUrl;
    }

    /**
     * Set the data to calculate the Time Stamp Token (TST)
     * 
     * @param data
     *            A byte array contining the data for which the TST needs to be
     *            calculated.
     */
    public void setDataToTimestamp(byte data[]) {
        // Replaces any stream set earlier, and is consumed by the next getTimestampToken call.
        dataStream = new ByteArrayInputStream(data);
        return;
    }

    /**
     * Set the digest algorithm
     * 
     * @param digestAlgorithm
     *            digest algorithm
     */
    public void setDigestAlgorithm(String digestAlgorithm) {

        this.digestAlgorithm = digestAlgorithm;

        return;
    }

    /**
     * Set the Time Stamp Server URL
     * 
     * @param tsaUrl
     *            URL of the Time Stamp server.
     */
    public void setTSAURL(String tsaUrl) {
        this.tsaUrl = tsaUrl;
        return;
    }

    /**
     * Requests a time stamp token for the digest of the data from the server,
     * retrying after a delay on failure.
     */
    public byte[] getTimestampToken() throws PDFSignatureException {

        try {
            if (dataStream == null) {
                throw new PDFInvalidParameterException("Data To Be Time Stamp can not be null");
            }

            byte[] digest = (pendingDigest != null) ? pendingDigest : computeDataDigest();
            pendingDigest = digest;

            byte[] timeStampResponse;
            TimeStampRequestGenerator reqgen = new TimeStampRequestGenerator();
            // Asks the time stamp authority to include its signing certificate in the token, so
            // the token can be checked without fetching it separately.
            reqgen.setCertReq(true);
            // The algorithm id must name the same algorithm that computeDataDigest used, or the
            // imprint will not match on verification.
            TimeStampRequest request = reqgen.generate(SignatureUtils.getAlgorithmId(digestAlgorithm), digest);
            byte[] requestBytes = request.getEncoded();

            // call the Time Stamp Server

            // Setup connection to the server
            URL url = new URL(tsaUrl);
            URLConnection con = url.openConnection();
            // Only http and https URLs produce an HttpURLConnection. Any other scheme fails the
            // cast and goes to the retry path.
            HttpURLConnection httpCon = (HttpURLConnection) con;
            con.setDoOutput(true);
            con.setDoInput(true);
            httpCon.setRequestMethod("POST");

            // application/timestamp-query is the RFC 3161 media type for a time stamp request.
            httpCon.setRequestProperty("Content-type", "application/timestamp-query");

            httpCon.setRequestProperty("Content-length", String.valueOf(requestBytes.length));
            OutputStream out = con.getOutputStream();
            out.write(requestBytes);
            out.flush();

            // Read the response from the server
            if (httpCon.getResponseCode() != 200) {
                throw new IOException("Received HTTP error: " + httpCon.getResponseCode() + " - "
                        + httpCon.getResponseMessage());
            }
            InputStream in = httpCon.getInputStream();
            TimeStampResponse response = new TimeStampResponse(in);

            int status = response.getStatus();
            // A token granted with modifications is accepted as well as a plainly granted one.
            if ((status == PKIStatus.GRANTED) || (status == PKIStatus.GRANTED_WITH_MODS)) {
                TimeStampToken timeStampToken = response.getTimeStampToken();
                // The token is returned as encoded CMS SignedData, which is what
                // DocumentTimeStampVerifier parses.
                timeStampResponse = timeStampToken.toCMSSignedData().getEncoded();
            }
            else {

                throw new PDFSignatureException("Time Stamp Token Not found. " + response.getFailInfo().toString()
                        + ", Status: " + response.getStatusString());

            }
            return timeStampResponse;
        }
        catch (Exception e) {
            // The original call plus each recursive retry raise retryCount. Once it reaches
            // maxRetries, the next failure is thrown instead of retried.
            if (retryCount == maxRetries) {
                throw new PDFSignatureException("Error fetching Time Stamp from server with url: " + tsaUrl, e);
            }
            else {
                retryCount++;
                // Sleeping
                try {
                    Thread.sleep(retryDelayMillis);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // retry now
                return getTimestampToken();
            }
        }
        finally {
            // This runs as each nested call unwinds. The counter is back at zero for the next
            // request, whether this one succeeded or gave up.
            retryCount = 0;
            pendingDigest = null;
        }
    }

    /**
     * The 6 * 1024 = 6144 bytes reserved here are fixed and do not depend on the server's actual
     * response.
     */
    public int getTimestampTokenSize() throws PDFSignatureException {

        // We will allocate 6K for the time stamp token
        return 6 * 1024;
    }

    /*
     * Compute the digest of the asked datastream
     */
    private byte[] computeDataDigest() throws NoSuchAlgorithmException, IOException {

        // The digest engine comes from SignatureSupport.provider, while DocumentTimeStampVerifier
        // uses the default JCA lookup.
        MessageDigest digester = MessageDigest.getInstance(digestAlgorithm, SignatureSupport.provider);
        byte digestInputBuffer[] = new byte[8192];
        int bytesRead;
        while ((bytesRead = dataStream.read(digestInputBuffer)) != -1) {
            digester.update(digestInputBuffer, 0, bytesRead);
        }
        return digester.digest();

    }

    /**
     * Set the stream of data to calculate the Time Stamp Token (TST)
     */
    @Override
    public void setDataToTimestamp(InputStream dataStream) {
        this.dataStream = dataStream;
        return;
    }
}
