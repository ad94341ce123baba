/*
 * Unchecked, so callers need not declare it; it takes no argument, a message, or a cause.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Unchecked: thrown when an ASN.1 value or object identifier cannot be parsed.
 */
public class b extends RuntimeException {
  public b() {
  }

  public b(String msg) {
    super(msg);
  }

  public b(Throwable ex) {
    super(ex);
  }
}
