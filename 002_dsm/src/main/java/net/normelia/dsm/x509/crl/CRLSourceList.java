/*
 * Collects the CRLs of other sources into one per-issuer cache, where the inherited addCRL keeps
 * the newest CRL for each issuer.
 */
package net.normelia.dsm.x509.crl;

import java.util.List;

public class CRLSourceList extends CachedCRLSource {


    public void importCRL(CRLSource source) {
        List<DSMCRL> crls = source.getCRLs();
        for (DSMCRL crl : crls) {
            addCRL(crl);
        }
    }

}
