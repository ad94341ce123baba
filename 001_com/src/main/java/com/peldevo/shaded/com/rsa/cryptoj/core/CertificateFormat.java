package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The forms a certificate is decoded from by {@link CertificateDecoder}.
 */
public enum CertificateFormat
{
    /** The DER (or BER) encoding of the certificate. */
    ENCODED
}
