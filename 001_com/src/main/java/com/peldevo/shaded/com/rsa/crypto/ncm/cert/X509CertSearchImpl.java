/*
 * Sets up a certificate search: it fills a template X509CertificateImpl with an optional ID and
 * label and passes it to native initSearch. Whenever the superclass asks getNewImpl for a result
 * object, it gets a blank, non-template certificate.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.cert;

import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.mes.MESCertSearch;
import com.peldevo.shaded.com.rsa.crypto.ncm.mes.MESCertificate;

public class X509CertSearchImpl extends MESCertSearch {

    private X509CertificateImpl certificate = null;
    
    public X509CertSearchImpl(CryptoModuleImpl cryptoModule, byte[] id, String label) {
        super(cryptoModule);
        
        certificate = new X509CertificateImpl(cryptoModule, true);
        // A null ID or label leaves that field unset on the template, so it does not narrow the
        // search.
        if(id != null) {
            certificate.setCertID(id);
        }
        if(label != null) certificate.setCertLabel(label);
        
        initSearch(certificate);
    }

    @Override
    public synchronized void clearSensitiveData() {
        super.clearSensitiveData();
        certificate.clearSensitiveData();
    }

    @Override
    protected MESCertificate getNewImpl() {
        return new X509CertificateImpl(cryptoModule, false);
    }

    private native void initSearch(X509CertificateImpl certificate);
}
