/*
 * Wraps an in-memory CMSSignedData as a Doc of PKCS#7 type. Every byte view is produced by
 * writeTo, which re-encodes the structure as DER. getBytes, openStream and save all go through it.
 */
package net.normelia.dsm.cades.signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.MimeType;
import net.normelia.dsm.doc.Doc;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cms.CMSSignedData;

/**
 * A CMS document. This wraps a binary signed PKCS#7 data.
 */
public class CMSSignedDoc extends Doc {

  /**
   * Kept as given; nothing is encoded until a read or save.
   */
  private CMSSignedData signedData;

  /**
   * Create a wrapper CMS document for the provided CMSSignedData
   *
   * @param signedData the CMSSignedData to wrap
   */
  public CMSSignedDoc(CMSSignedData signedData) throws DSMException {
    this.signedData = signedData;
  }

  @Override
  public InputStream openStream() throws IOException {
    // The whole encoding is built in memory before the stream is returned.
    byte[] bytes = this.getBytes();
    return new ByteArrayInputStream(bytes);
  }

  public byte[] getBytes() throws IOException {
    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      this.writeTo(output);
      return output.toByteArray();
    }
  }

  public void writeTo(OutputStream stream) throws IOException {
    // Parsing the encoding and writing it back with DER encoding yields definite-length DER output
    // whatever form getEncoded produced.
    byte[] encoded = this.signedData.getEncoded();
    ASN1Primitive asn1Primitive = ASN1Primitive.fromByteArray(encoded);
    // The ASN.1 stream is not closed, so the caller's stream stays open.
    ASN1OutputStream asn1OutputStream = ASN1OutputStream.create(stream, ASN1Encoding.DER);
    asn1OutputStream.writeObject(asn1Primitive);
  }

  public MimeType getMimeType() {
    return MimeType.PKCS7;
  }

  public CMSSignedData getCMSSignedData() {
    return this.signedData;
  }

  /**
   * Creates or overwrites the file at filePath with the DER bytes.
   */
  public void save(String filePath) throws IOException {
    FileOutputStream fos = null;
    try{
      fos = new FileOutputStream(filePath);
      fos.write(this.getBytes());
    }finally{
    if(fos != null)
      fos.close();
    }
  }

}
