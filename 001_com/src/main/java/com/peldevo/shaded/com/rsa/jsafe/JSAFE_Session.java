/*
 * Bundles a device's crypto module, the spec the session was opened with and a read-only lookup of
 * named elements; JSAFE_Signature.signInit takes its module from a session to sign on that device.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A session with a cryptographic device: the crypto module that works on it, the spec it was
 * opened with and the named elements that describe it, such as {@code "tokenLabel"}.
 */
public class JSAFE_Session {

  private final CryptoModule cryptoModule;

  private final JSAFE_SessionSpec sessionSpec;

  private final Map<String, Object> elements;

  JSAFE_Session(CryptoModule cryptoModule, JSAFE_SessionSpec sessionSpec, Map<String, Object> elements) {
    this.cryptoModule = cryptoModule;
    this.sessionSpec = sessionSpec;
    // The caller's map is copied, so later changes to it do not show here; a null map becomes an
    // empty one, on which getElement returns null for every name.
    this.elements = elements == null ? Collections.<String, Object>emptyMap()
                                     : new HashMap<String, Object>(elements);
  }

  /**
   * @return the crypto module of the device
   */
  public CryptoModule getCryptoModule() {
    return cryptoModule;
  }

  /**
   * @return the spec the session was opened with, such as a {@link JSAFE_PKCS11SessionSpec}
   */
  public JSAFE_SessionSpec getSessionSpec() {
    return sessionSpec;
  }

  /**
   * @param name the name of the element
   * @return the element, or {@code null} if the session has none of that name
   */
  public Object getElement(String name) {
    return elements.get(name);
  }
}
