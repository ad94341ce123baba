/*
 * Keeps a single IA5String for a second certificate extension type, bound to its own special OID,
 * and converts it between BER input and DER output with a one-container ASN.1 template. Decoding
 * replaces the stored string. Encoding is prepared by derEncodeValueInit, which stores the
 * template and reports its length, and is performed by derEncodeValue, which calls the init step
 * itself when no template is held. clone and reset both act on that stored template as well as the
 * string.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN1Template;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.IA5StringContainer;
import com.peldevo.shaded.com.rsa.certj.cert.CertExtension;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

public class VeriSignNetscapeInBoxV2 extends X509V3Extension implements
    CertExtension
{
  /**
   * Current string value; stays null until set, and a null passed to the constructor or setter
   * leaves the earlier value unchanged.
   */
  private String value;

  /**
   * Encoding template shared between the init call, the encode call and clone; null until
   * derEncodeValueInit succeeds and again after reset.
   */
  ASN1Template asn1TemplateValue;

  public VeriSignNetscapeInBoxV2()
  {
    extensionTypeFlag = 112;
    criticality = false;
    setSpecialOID(VERISIGN_NETSCAPE_INBOX_V2_OID);
    extensionTypeString = "VeriSignNetscapeInBoxV2";
  }

  public VeriSignNetscapeInBoxV2(
                                 String value,
                                 boolean criticality)
  {
    extensionTypeFlag = 112;
    this.criticality = false;
    setSpecialOID(VERISIGN_NETSCAPE_INBOX_V2_OID);
    this.criticality = criticality;
    if (value != null)
      this.value = value;
    extensionTypeString = "VeriSignNetscapeInBoxV2";
  }

  /**
   * Ignores null, and does not rebuild a template that already exists.
   */
  public void setNetscapeInBox(String value)
  {
    if (value != null)
      this.value = value;
  }

  public String getNetscapeInBox()
  {
    return value;
  }

  /**
   * Parses one IA5String at offset and stores it in value; a null input or an ASN.1 parse error
   * raises a CertificateException.
   */
  public void decodeValue(byte[] valueBER, int offset)
      throws CertificateException
  {
    if (valueBER == null) throw new CertificateException("Encoding is null.");
    try {
      IA5StringContainer inBox = new IA5StringContainer( 0 );
      ASN1Container[] asn1Def = {inBox};
      ASN1.berDecode(valueBER, offset, asn1Def);
      value = inBox.getValueAsString();
    } catch (ASN_Exception asnException) {
      throw new CertificateException("Could not decode VeriSignNetscapeInBoxV2 extension.");
    }
  }

  /**
   * Wraps the current value in a fresh template and returns its encoded length; an ASN_Exception
   * gives 0 instead of propagating.
   */
  public int derEncodeValueInit()
  {
    try {
      IA5StringContainer inBox = new IA5StringContainer( 0, true, 0, value );
      ASN1Container asn1Def[] = {inBox};
      asn1TemplateValue = new ASN1Template(asn1Def);
      int totalLen = asn1TemplateValue.derEncodeInit();
      return totalLen;
    } catch (ASN_Exception asnException) {
      return 0;
    }
  }

  /**
   * Writes the encoding at offset and returns its length, or 0 when the buffer is null,
   * preparation fails or encoding throws.
   */
  public int derEncodeValue(byte[] encoding, int offset)
  {
    if (encoding == null)
      return 0;
    // When no template is held it runs the init step here, and a length of 0 from that step stops
    // the encoding.
    if (asn1TemplateValue == null && derEncodeValueInit() == 0)
      return 0;
    try {
      int totalLen = asn1TemplateValue.derEncode(encoding, offset);
      asn1Template = null;
      return totalLen;
    } catch (ASN_Exception asnException) {
      asn1Template = null;
      return 0;
    }
  }

  /**
   * Makes a new instance, copies the string, and prepares the template only if this object had
   * one, before the superclass copies its own fields.
   */
  public Object clone()
      throws CloneNotSupportedException
  {
    VeriSignNetscapeInBoxV2 otherSelf = new VeriSignNetscapeInBoxV2();
    otherSelf.value = value;
    if (asn1TemplateValue != null) otherSelf.derEncodeValueInit();
    super.copyValues(otherSelf);
    return otherSelf;
  }

  /**
   * Resets the superclass state and drops both the string and the template.
   */
  protected void reset()
  {
    super.reset();
    value = null;
    asn1TemplateValue = null;
  }
}
