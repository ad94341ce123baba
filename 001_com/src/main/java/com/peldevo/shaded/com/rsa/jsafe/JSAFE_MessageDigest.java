/*
 * Wraps a MessageDigest obtained from a CryptoModule so that JSAFE callers can create, run and
 * encode message digests. Factories accept the algorithm as a name, as BER bytes at an offset, or
 * together with a JSAFE_Session. Each factory turns the algorithm into an ea object, then takes
 * the digest either from the first device in the device list that supplies it or from the
 * session's module. Hashing must start with digestInit, then digestUpdate calls, then one
 * digestFinal, which clears the initialized flag so the next message needs digestInit again. The
 * stored ea object answers the DER algorithm ID and derEncode requests.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoModuleException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.ea;

public final class JSAFE_MessageDigest extends JSAFE_Object {
  private static final long serialVersionUID = 4574780712709382496L;

  /**
   * Module that created the digest; getDevice reports its device type.
   */
  private final CryptoModule module;

  private final ea algorithmId;

  /**
   * Set by digestInit and cleared by either digestFinal form, even when the digest call throws, so
   * update and final fail until the next digestInit.
   */
  private boolean initialized;

  /**
   * Not final because clone stores the result of digest.clone() in the copy's field.
   */
  private MessageDigest digest;

  private JSAFE_MessageDigest(MessageDigest digest, ea algorithmId, CryptoModule module) {
    this.digest = digest;
    this.algorithmId = algorithmId;
    this.module = module;
  }

  /**
   * Uses GlobalFipsContext's current context; pos is the offset of the encoded algorithm ID inside
   * berAlgorithmId.
   */
  public static JSAFE_MessageDigest getInstance(byte[] berAlgorithmId, int pos,
                                                String transformations) throws JSAFE_UnimplementedException,
      JSAFE_InvalidParameterException {
    FipsContext context = GlobalFipsContext.getCurrentContext();
    return instanceFromBer(berAlgorithmId, pos, transformations, context);
  }

  public static JSAFE_MessageDigest getInstance(byte[] berAlgorithmId, int pos,
                                                String transformations,
                                                FIPS140Context fips140Context)
      throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
    return instanceFromBer(berAlgorithmId, pos, transformations, fips140Context.getCryptoContext());
  }

  private static JSAFE_MessageDigest instanceFromBer(byte[] berAlgorithmId, int pos, String deviceList,
                                                     FipsContext context)
      throws JSAFE_UnimplementedException {
    try {
      // A NoSuchAlgorithmException escaping here is rethrown as JSAFE_UnimplementedException, with
      // the original message in parentheses.
      ea algorithmId = ea.a(berAlgorithmId, pos);
      return instanceFromAlgorithmId(algorithmId, deviceList, context);
    } catch (NoSuchAlgorithmException e) {
      throw new JSAFE_UnimplementedException("Could not read BER data.(" + e.getMessage() + ")");
    }
  }

  public static int getNextBEROffset(byte[] berEncodedAlgorithmId, int pos)
      throws JSAFE_UnimplementedException {
    return ea.c(berEncodedAlgorithmId, pos);
  }

  public static JSAFE_MessageDigest getInstance(String algorithm, String devices)
      throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
    return instanceFromName(algorithm, devices, GlobalFipsContext.getCurrentContext());
  }

  public static JSAFE_MessageDigest getInstance(String algorithm, String Devices, FIPS140Context fipsCtx)
      throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
    return instanceFromName(algorithm, Devices, fipsCtx.getCryptoContext());

  }

  /**
   * The transformations parameter receives the algorithm name given to the public getInstance
   * overloads.
   */
  private static JSAFE_MessageDigest instanceFromName(String transformations, String deviceList, FipsContext context)
      throws JSAFE_UnimplementedException {
    ea algorithmId = ea.a(transformations);
    return instanceFromAlgorithmId(algorithmId, deviceList, context);
  }

  private static JSAFE_MessageDigest instanceFromAlgorithmId(ea algorithmId, String deviceList,
                                                             FipsContext context)
      throws JSAFE_UnimplementedException {
    // Devices are tried in list order and the first module that creates the digest wins. For
    // example, with two devices, if the first device's module throws NoSuchAlgorithmException, the
    // second device is tried, and only when every device fails does the final throw run.
    Device[] devices = parseAlgorithms(deviceList);
    for (Device device : devices) {
      // A device equal to Device.PKCS11 stops the search at once with an exception, even if later devices
      // remain.
      if (device.equals(Device.PKCS11)) {
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithmId.b());
      }
      try {
        CryptoModule module = ModuleLocator.getModule(context, device);
        return new JSAFE_MessageDigest(module.newMessageDigest(algorithmId.a()), algorithmId, module);
      } catch (NoSuchAlgorithmException | CryptoModuleException ignore) {
        // Try the next device.
      }
    }
    throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithmId.b());
  }

  public static JSAFE_MessageDigest getInstance(String transformations, JSAFE_Session session)
      throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
    return instanceForSession(transformations, session);
  }

  private static JSAFE_MessageDigest instanceForSession(String transformations, JSAFE_Session session)
      throws JSAFE_UnimplementedException {
    // The null check on transformations runs before the session check, so a call where both are
    // null reports the no-transformation message.
    if (transformations == null) {
      throw new JSAFE_UnimplementedException(noTransformationMessage);
    }
    try {
      if (session == null) {
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + transformations);
      }
      CryptoModule module = session.getCryptoModule();
      ea algorithmId = ea.a(transformations);
      return new JSAFE_MessageDigest(module.newMessageDigest(algorithmId.a()), algorithmId, module);
    } catch (NoSuchAlgorithmException | CryptoModuleException ignore) {
      // The cause is dropped; only the not-supported message with the transformations text reaches
      // the caller.
      throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + transformations);
    }
  }

  public byte[] getDERAlgorithmID() {
    return algorithmId.e();
  }

  public String getDevice() {
    return module.getDeviceType();
  }

  /**
   * Always exactly one element, the device of the module in use.
   */
  public String[] getDeviceList() {
    return new String[]{getDevice()};
  }

  public String getAlgorithm() {
    return digest.getAlg();
  }

  public int getDigestSize() {
    return digest.getDigestSize();
  }

  /**
   * Computed by the ea object from the current digest size.
   */
  public int getEncodedDigestSize() {
    return algorithmId.a(getDigestSize());
  }

  /**
   * Resets the digest, so calling it partway through a message discards the input fed so far.
   */
  public void digestInit() {
    digest.reset();
    initialized = true;
  }

  public void digestUpdate(byte[] input, int offset, int inputLen)
      throws JSAFE_InvalidUseException {
    if (!initialized) {
      throw new JSAFE_InvalidUseException("Object not initialized");
    }
    digest.update(input, offset, inputLen);
  }

  public byte[] digestFinal() throws JSAFE_InvalidUseException {
    if (!initialized) {
      throw new JSAFE_InvalidUseException("Object not initialized");
    }
    try {
      // The buffer is sized from the digest, so it exactly fits the result.
      byte[] output = new byte[digest.getDigestSize()];
      digest.digest(output, 0);
      return output;
    } finally {
      initialized = false;
    }
  }

  public int digestFinal(byte[] output, int outputOffset)
      throws JSAFE_InvalidUseException {
    if (!initialized) {
      throw new JSAFE_InvalidUseException("Object not initialized");
    }
    try {
      // The value returned is whatever the wrapped digest reports.
      return digest.digest(output, outputOffset);
    } finally {
      initialized = false;
    }
  }

  public byte[] derEncode(byte[] input, int inputOffset) {
    // Allocates getEncodedDigestSize bytes and fills them from offset 0; the count returned by the
    // four-argument form is ignored.
    byte[] output = new byte[getEncodedDigestSize()];
    derEncode(input, inputOffset, output, 0);
    return output;
  }

  public int derEncode(byte[] input, int inputOffset, byte[] output, int outputOffset) {
    // Passes the digest size as the input length, so the input must hold that many bytes starting
    // at inputOffset.
    return algorithmId.a(input, inputOffset, digest.getDigestSize(), output, outputOffset);
  }

  public static String berDecodeAlgorithm(byte[] input, int inputOffset) throws JSAFE_InputException {
    try {
      return ea.a(input, inputOffset).b();
    } catch (JSAFE_UnimplementedException e) {
      // Only the message carries over into the JSAFE_InputException; the cause is not attached.
      throw new JSAFE_InputException(e.getMessage());
    }
  }

  public static byte[] berDecodeDigest(byte[] input, int inputOffset) throws JSAFE_InputException {
    return ea.b(input, inputOffset);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    JSAFE_MessageDigest clone = (JSAFE_MessageDigest) super.clone();
    clone.digest = (MessageDigest) digest.clone();
    return clone;
  }

  @Override
  public void clearSensitiveData() {
    // Only the wrapped digest is cleared; module, algorithm ID and the initialized flag stay as
    // they are.
    digest.clearSensitiveData();
  }
}
