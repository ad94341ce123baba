package com.peldevo.shaded.com.rsa.crypto.ncm.cert;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.util.Iterator;

/**
 * The <code>CertIterator</code> interface is used to iterate through digital certificates.
 */

public interface CertIterator extends SensitiveData, Iterator<PKCS11Certificate> {

}
