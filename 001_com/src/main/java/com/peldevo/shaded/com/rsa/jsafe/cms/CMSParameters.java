package com.peldevo.shaded.com.rsa.jsafe.cms;

/**
 * Parameters for Encoders. Must provide the required parameters when creating the encoder.
 * 
 */
public interface CMSParameters {

    // Exists only for type checking purposes
}
