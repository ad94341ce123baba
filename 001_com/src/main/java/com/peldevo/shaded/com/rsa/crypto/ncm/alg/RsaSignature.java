/*
 * Resolves native digest and signature algorithm IDs for an RSA signature and hands both to
 * configureNative in the constructor.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;

public class RsaSignature extends AbstractSignature {
    public RsaSignature(final CryptoModuleImpl cryptoModuleImpl, final String algName, final String digestAlgName, final SignatureAlgorithm signatureAlg) {
        super(cryptoModuleImpl, algName, digestAlgName, signatureAlg);
        String sigAlgName;
        switch (signatureAlg) {
            case RSAPSS:
                // SHA256 keeps the bare PSS name; other digests are appended, so SHA512 gives
                // RSA_PSS_SHA512.
                if (digestAlgName.equals("SHA256"))
                    sigAlgName = "RSA_PSS";
                else
                    sigAlgName = "RSA_PSS_" + digestAlgName;
                break;
            default:
                sigAlgName = signatureAlg.nativeName;
                break;
        }
        // getAlgId throws CCMEException for a name the native side does not know, so an
        // unsupported pair fails here before configureNative runs.
        int digestAlgId = CCMEAlgorithmIdentifier.getAlgId(digestAlgName);
        int sigAlgId = CCMEAlgorithmIdentifier.getAlgId(sigAlgName);
        configureNative(digestAlgId, sigAlgId);
    }
}
