/*
 * Turns a Unicode password into UTF-8 bytes, first normalizing it with SASLprep through reflection
 * when a normalizer class is on the classpath. The static block checks this once and looks up the
 * helper class and its saslPrep method. Each instance creates a helper, and getPasswordFromUnicode
 * invokes it before encoding. Without the normalizer, the password is encoded unchanged.
 */
package com.adobe.pdfjt.services.security;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnicodePasswordUtil {
  /**
   * Becomes false only when the normalizer class cannot be loaded; both the constructor and
   * getPasswordFromUnicode branch on it.
   */
  static private boolean saslPrepAvailable = true;
  static private Method saslPrepMethod;
  static private Class helperClass;
  
  // SASLprep is only applied when the normalizer library is on the classpath
  static {
    try {
      Class.forName("com.adobe.agl.text.Normalizer");
    } catch (ClassNotFoundException e) {
      saslPrepAvailable = false;
    }
    if (saslPrepAvailable) {
      try {
        helperClass = Class.forName("com.adobe.pdfjt.services.security.UnicodePasswordUtilHelper");
          saslPrepMethod = helperClass.getDeclaredMethod("saslPrep", new Class[] {String.class});
      } catch (Exception e) {
      }
    }
  }
  
  private Object helper;
  public  UnicodePasswordUtil() {
    if (saslPrepAvailable) {
        try {
        // The helper is the receiver for saslPrepMethod.invoke; it stays null when SASLprep is
        // unavailable.
        helper = helperClass.newInstance();
      } catch (InstantiationException e) {
        throw new RuntimeException("Error while creating UnicodePasswordUtil", e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException("Error while creating UnicodePasswordUtil", e);
      }
       
    }
  }
  
  public byte[] getPasswordFromUnicode(String password) {
    String preppedString = password;
    
    if (saslPrepAvailable) {
     try {
        // Reflection failures, including an exception thrown inside saslPrep, are rethrown
        // unchecked.
        preppedString = (String)saslPrepMethod.invoke(helper, new Object[] {password});
      } catch (IllegalArgumentException e) {
        throw new RuntimeException("Error while getting unicode string", e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException("Error while getting unicode string", e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException("Error while getting unicode string", e);
      }      
    }
    
    byte[] bytes = null;
    try
    {
        // Every Java runtime must support UTF-8, so this catch is not expected to run.
        bytes = preppedString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e)
    {
        throw new RuntimeException("Error while getting UTF-8 bytes for a string", e);
    }
    return bytes;
  }
}
