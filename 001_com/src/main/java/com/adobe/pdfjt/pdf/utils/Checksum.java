/*
 * Digests everything left in an InputStream with a named MessageDigest algorithm and renders the
 * digest as lowercase hex. The MD5 and SHA-1 helpers each call createChecksum and then
 * toHexString.
 */
package com.adobe.pdfjt.pdf.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {

    /**
     * Reads 1024-byte chunks until read returns -1, so the stream is consumed to its end but left
     * open for the caller to close. A read returning 0 feeds nothing to the digest, and the loop
     * keeps going.
     */
    public static byte[] createChecksum(InputStream is, String algorithm) throws NoSuchAlgorithmException,
                                                                                 IOException {
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance(algorithm);
        int numRead;
        do {
            numRead = is.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        return complete.digest();
    }

    /**
     * Get hex MD5 checksum of a stream
     * 
     * @return MD5 hex checksum
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static String getMD5Checksum(InputStream is) throws NoSuchAlgorithmException, IOException {
        byte[] bytesMD5 = createChecksum(is, "MD5");
        return toHexString(bytesMD5);
    }

    /**
     * Get hex SHA-1 checksum of a stream
     * 
     * @return sha-1 hex checksum
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static String getSha1Checksum(InputStream is) throws NoSuchAlgorithmException, IOException {
        byte[] bytesSha1 = createChecksum(is, "SHA-1");
        return toHexString(bytesSha1);
    }

    private static String toHexString(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded two-digit
            // pair: byte 0x0A gives 266, then "10a", then "0a".
            hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }
}
