package com.peldevo.shaded.com.rsa.crypto;

/**
 * Miscellaneous algorithm operations. To retrieve
 * a ModuleOperations, use 
 * CryptoModule.getModuleOperations().
 */
public interface ModuleOperations
{

/**
 * Operation name for retrieving the current GCM IV.
 */
public static final String GCM_IV = "gcmIV";


/** Perform an operation on the object.
 * @param operation the String representation of the operation of perform
 * @param object an object used to perform the operation or further identify the operation
 * @return Value corresponding to the operation and input parameter
 */
public Object perform(String operation, Object object);

}
