/*
 * Forwards FIPS 140 role-PIN operations to the software ModuleConfig: initializing both role PINs,
 * resetting one, and setting a new one. Whenever the caller passes a null file, the module's FIPS
 * 140 jar file is used in its place. Dates, roles and PIN arrays pass through unchanged.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.File;
import java.util.Calendar;

public class FipsPinHelper
{
  public static byte[][] initRolePins(Calendar firstDate, Calendar secondDate, File file)
  {
    // A null file selects the jar reported by FipsEnvironment.
    if (file == null) {
      file = FipsEnvironment.getFips140JarFile();
    }
    return ModuleConfigHolder.getSoftwareConfig().initFIPS140RolePINs(firstDate, secondDate, file);
  }
  
  public static byte[] resetRolePin(byte[] pin, int role, Calendar date, File file)
  {
    if (file == null) {
      file = FipsEnvironment.getFips140JarFile();
    }
    return ModuleConfigHolder.getSoftwareConfig().resetFIPS140RolePIN(pin, role, date, file);
  }
  
  public static void setRolePin(byte[] pin, int role, byte[] newPin, Calendar date, File file)
  {
    if (file == null) {
      file = FipsEnvironment.getFips140JarFile();
    }
    ModuleConfigHolder.getSoftwareConfig().setFIPS140RolePIN(pin, role, newPin, date, file);
  }
}
