/*
 * Raised by the BER reader, the ANY type and the type registry on malformed encodings, unexpected
 * tags and unknown type names. Callers need not declare it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Unchecked: thrown when ASN.1 data cannot be decoded or encoded.
 */
public class Asn1DecodeException extends RuntimeException {
  public Asn1DecodeException() {
  }

  public Asn1DecodeException(String msg) {
    super(msg);
  }

  public Asn1DecodeException(Throwable ex) {
    super(ex);
  }
}
