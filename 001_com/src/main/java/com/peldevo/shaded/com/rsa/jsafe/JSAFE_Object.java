/*
 * Base class for the JSAFE objects, making them Serializable and Cloneable and giving subclasses
 * shared helpers. It holds the error message texts, null checks on device and transformation
 * strings, splitting of those strings with count checks, and overwrite methods that pass arrays to
 * WorkingArrayWiper. clearSensitiveData is an empty hook that subclasses holding sensitive data
 * override.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.InvalidDeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.SlashListSplitter;
import com.peldevo.shaded.com.rsa.cryptoj.core.WorkingArrayWiper;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;

import java.io.Serializable;

public class JSAFE_Object implements Serializable, Cloneable {
  private static final long serialVersionUID = -4591623210692300429L;

  private static final String noDeviceMessage = "Cannot instantiate: no device given.";
  static final String noTransformationMessage = "Cannot instantiate: no transformation given.";
  /**
   * Used as a prefix; callers append the algorithm name or transformation text.
   */
  static final String algorithmNotSupportedMessage = "Algorithm not supported on any devices: ";

  protected static final String badParameterMessage = "Bad Parameter";

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public void overwrite(byte[] bs) {
    WorkingArrayWiper.wipe(bs);
  }

  public void overwrite(byte[][] bs) {
    WorkingArrayWiper.wipe(bs);
  }

  public void overwrite(int[] ints) {
    WorkingArrayWiper.wipe(ints);
  }

  /**
   * Clear sensitive data. This method will only have any effect on objects that directly contain
   * sensitive data.
   */
  void clearSensitiveData() {
    // By default, we don't have any sensitive data to clear; but derivatives might.
  }

  /**
   * Devices are checked first, so when both arguments are null the no-device message is thrown.
   */
  static void checkArguments(String transformations, String devices) throws JSAFE_UnimplementedException {
    if (devices == null) {
      throw new JSAFE_UnimplementedException(noDeviceMessage);
    }
    if (transformations == null) {
      throw new JSAFE_UnimplementedException(noTransformationMessage);
    }
  }

  /**
   * Keeps input order, one string per device from toString; an empty array gives an empty result.
   */
  protected static String[] toStringArray(Device[] devices) {
    String[] a = new String[devices.length];
    for (int i = 0; i < devices.length; i++) {
      a[i] = devices[i].toString();
    }
    return a;
  }

  protected static Device[] parseAlgorithms(String devices) throws JSAFE_UnimplementedException {

    // A null device list is rejected before parsing, and parse errors of type InvalidDeviceException are wrapped with
    // their cause kept.
    if (devices == null) {
      throw new JSAFE_UnimplementedException(noDeviceMessage);
    }
    String[] deviceStrings = SlashListSplitter.split(devices);
    try {
      return Device.parseAll(deviceStrings);
    } catch (InvalidDeviceException e) {
      throw new JSAFE_UnimplementedException(e);
    }
  }

  private static String[] parseTransformations(String transformations)
      throws JSAFE_UnimplementedException {
    if (transformations == null) {
      throw new JSAFE_UnimplementedException(noTransformationMessage);
    }
    return SlashListSplitter.split(transformations);
  }

  /**
   * Throws unless the split yields exactly expected pieces; with expected 2, a split of three
   * pieces is rejected.
   */
  protected static String[] parseTransformationsExact(String transformations,
                                                     int expected) throws JSAFE_UnimplementedException {
    String[] rv = parseTransformations(transformations);
    if (rv.length != expected) {
      throw new JSAFE_UnimplementedException("Invalid number of transformations");
    }
    return rv;
  }

  /**
   * Accepts any piece count listed in expectedLengths. With {2, 3} and three pieces the loop
   * breaks at i = 1; with one piece i reaches 2, equal to the length, so it throws. An empty
   * expectedLengths always throws.
   */
  protected static String[] parseTransformationsAny(String transformations,
                                                    int[] expectedLengths) throws JSAFE_UnimplementedException {
    String[] rv = parseTransformations(transformations);
    int i;
    for (i = 0; i < expectedLengths.length; ++i) {
      if (rv.length == expectedLengths[i]) {
        break;
      }
    }
    if (i == expectedLengths.length) {
      throw new JSAFE_UnimplementedException("Invalid number of transformations");
    }
    return rv;
  }

  protected static void checkBuffer(byte[] buf, int requiredSize) throws JSAFE_UnimplementedException {
    if (buf == null || requiredSize >= buf.length) {
      throw new JSAFE_UnimplementedException("");
    }
  }
}
