package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.NativeByteConverter;
import com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveArrayWiper;

/**
 * Holds its own copy of the pass phrase until clearSensitiveData drops it.
 */
public final class JSAFE_PKCS11SessionSpec extends JSAFE_SessionSpec {

  private String libraryName;
  private String tokenLabel;
  private char[] passPhrase;
  private int mode;

  public JSAFE_PKCS11SessionSpec(String libraryName,
                                 String tokenLabel,
                                 char[] passPhrase,
                                 int offset,
                                 int passPhraseLength,
                                 int mode) {
    // Only modes 0, 1 and 2 are accepted; any other value throws before any field is set.
    if ((mode == 0) ||
        (mode == 1) ||
        (mode == 2)) {
      this.mode = mode;
    } else {
      throw new SecurityException("Invalid FIPS140 mode.");
    }
    // The pass phrase range must be non-empty and lie inside the array.
    if ((passPhraseLength <= 0) ||
        (offset < 0) ||
        ((passPhrase.length - offset) < passPhraseLength)) {
      // An invalid range throws, so no spec is left without its library name, token label and
      // pass phrase. For example, offset 2 and length 4 need at least 6 chars.
      throw new IllegalArgumentException("Invalid pass phrase range.");
    }
    // This object owns the copy, so the caller's array is left untouched.
    this.passPhrase = new char[passPhraseLength];
    System.arraycopy(passPhrase, offset, this.passPhrase, 0, passPhraseLength);

    this.libraryName = libraryName;
    this.tokenLabel = tokenLabel;
  }

  public JSAFE_PKCS11SessionSpec(String libraryName,
                                 String tokenLabel,
                                 char[] passPhrase,
                                 int offset,
                                 int passPhraseLength) {
    this(libraryName, tokenLabel, passPhrase, offset, passPhraseLength,
         FipsEnvironment.isFips140Compliant() ? 0 : 1);
  }

  public byte[] getSessionHandle(JSAFE_Session session) {
    // Always null in this class.
    return null;
  }

  public byte[] getCryptokiFunctions(JSAFE_Session session) {
    return null;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getTokenLabel() {
    return tokenLabel;
  }

  /**
   * Get the token label.
   *
   * @param session session.
   * @return the tokenLabel.
   */
  public String getTokenLabel(JSAFE_Session session) {
    if (session == null) {
      return null;
    }
    Object tokenLabelObj = session.getElement("tokenLabel");
    if (tokenLabelObj instanceof String) {
      return (String) tokenLabelObj;
    }
    return null;
  }

  public byte[] getPassPhrase() {
    // Null after clearSensitiveData.
    if (passPhrase == null) {
      return null;
    }
    return NativeByteConverter.toBytes(passPhrase);
  }

  /**
   * Get the FIPS140 mode.
   *
   * @return the FIPS140 mode.
   */
  public int getMode() {
    return mode;
  }

  @Override
  public void clearSensitiveData() {
    super.clearSensitiveData();
    // Runs before the field is nulled, because afterwards the array could no longer be reached;
    // passPhrase may already be null here.
    SensitiveArrayWiper.INSTANCE.wipe(passPhrase);
    libraryName = null;
    tokenLabel = null;
    passPhrase = null;
  }
}
