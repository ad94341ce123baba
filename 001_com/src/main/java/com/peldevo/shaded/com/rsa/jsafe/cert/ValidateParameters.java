package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * A marker interface, containing no methods or constants. 
 */
public interface ValidateParameters {
}
