/*
 * Holds raw bytes as the PKCS #7 data content and encodes them as a single OCTET STRING inside the
 * ContentInfo. It keeps its own copies on the way in and on the way out.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;

import java.util.Arrays;

/**
 * The data content type: an OCTET STRING of bytes.
 */
public class Data extends ContentInfo {

    private byte[] content;

    public Data() {
        super(null, null);
    }

    /** Sets the content to a copy of len bytes of data at offset. */
    public void setContent(byte[] data, int offset, int len) {
        // Bad offset or len values surface as the runtime exceptions of Arrays.copyOfRange.
        content = Arrays.copyOfRange(data, offset, offset + len);
    }

    /** The content, or null when none is set. */
    public byte[] getData() {
        return content == null ? null : content.clone();
    }

    @Override
    public int getContentType() {
        return DATA;
    }

    @Override
    byte[] encodeContent() throws PKCS7Exception {
        // No content gives null, which makes ContentInfo leave out the [0] element.
        if (content == null)
            return null;
        try {
            return ASN1.derEncode(new ASN1Container[] {new OctetStringContainer(0, true, 0, content, 0, content.length)});
        } catch (ASN_Exception e) {
            throw new PKCS7Exception("Could not encode data content: " + e.getMessage());
        }
    }
}
