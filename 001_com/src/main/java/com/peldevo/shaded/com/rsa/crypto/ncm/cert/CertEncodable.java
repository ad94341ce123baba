package com.peldevo.shaded.com.rsa.crypto.ncm.cert;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 *  This interface is implemented by those API classes that have an associated encoded certificate.
 */
public interface CertEncodable extends JCMCloneable, SensitiveData {

    /**
     * Returns the encoding of the certificate.
     * @return a byte array of getEncoded data
     */
    byte[] getEncoded(); 
}
