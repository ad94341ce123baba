package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * Empty marker Interface. Derived classes specify a certificate proof generation
 * operation. 
 */
public interface ProofGenerationParameters {
}
