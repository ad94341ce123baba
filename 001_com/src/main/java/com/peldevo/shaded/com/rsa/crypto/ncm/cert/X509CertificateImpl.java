/*
 * Builds native-backed X.509 certificate objects for a crypto module in one of four ways: decoding
 * a range of encoded bytes, making an empty template, or looking up a certificate on a PKCS#11
 * device by ID or by label.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.cert;

import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.mes.MESCertContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.mes.MESCertificate;

public class X509CertificateImpl extends MESCertificate {

    public X509CertificateImpl(CryptoModuleImpl cryptoModule,
            byte[] encodedCert, int offset, int length) {
        super(cryptoModule);
        // Only length bytes starting at offset are decoded; for example, offset 4 and length 100
        // read indices 4 through 103 of encodedCert.
        createObject(cryptoModule.getCertContext(),  
                cryptoModule.getConfigBytes(), 
                encodedCert, offset, length);
    }
    
    
    /**
     * With isTemplate false this constructor makes no native call; X509CertSearchImpl uses that
     * form for result objects and true for its search template.
     */
    public X509CertificateImpl(CryptoModuleImpl cryptoModule, boolean isTemplate) {
        super(cryptoModule);
        if(isTemplate) {
            createTemplate(cryptoModule.getCertContext(),  
                    cryptoModule.getConfigBytes()); 
        }
    }
    

    /**
     * Creates an X509CertificateImpl from the PKCS11 device using the specified byte[] id.
     * @param cryptoModule
     * @param certId
     */
    public X509CertificateImpl(CryptoModuleImpl cryptoModule, byte[] certId) {
        super(cryptoModule);
        MESCertContext context = cryptoModule.getCertContext();
        // The lookup runs against the library context that the module's certificate context
        // returns, together with that certificate context.
        findPKCS11CertByID(context.getLibraryContext(), context, certId);
    }


    /**
     * Creates an X509CertificateImpl from the PKCS11 device using the specified object label.
     * @param cryptoModule
     * @param label
     */
    public X509CertificateImpl(CryptoModuleImpl cryptoModule, String label) {
        super(cryptoModule);
        MESCertContext context = cryptoModule.getCertContext();
        // The label string is turned into bytes by the superclass getBytes before the native
        // lookup receives it.
        findPKCS11CertByLabel(context.getLibraryContext(), context, getBytes(label));
    }


    private native void createObject(MESCertContext certContext, 
            byte[] configBytes, 
            byte[] encodedCert, int offset, int length);
    private native void createTemplate(MESCertContext certContext, byte[] configBytes);

    private native void findPKCS11CertByID(CCMELibraryContext libraryContext, MESCertContext certContext, byte[]id);
    private native void findPKCS11CertByLabel(CCMELibraryContext libraryContext, MESCertContext certContext, byte[]label);


}
