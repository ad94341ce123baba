/*
 * Holds at most one CRL per issuer, keyed by the issuer id of DSMCRL. Subclasses feed parsed CRLs
 * in through addCRL, and callers read back a read-only snapshot through getCRLs.
 */
package net.normelia.dsm.x509.crl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a source of X509CRL which will be checked for certificate revocation.
 *
 */
public abstract class CachedCRLSource implements CRLSource {

    /**
     * The key is DSMCRL.getIssuerId(). The map object also serves as the lock that addCRL
     * synchronizes on.
     */
    private Map<String, DSMCRL> crlByIssuerId = new HashMap<String, DSMCRL>();

    /**
     * @param crlToAdd stored if it is the first one for the corresponding CA, else if its thisUpdate date is later than the stored one.
     */
    public DSMCRL addCRL(DSMCRL crlToAdd) {
        String issuerId = crlToAdd.getIssuerId();
        synchronized (crlByIssuerId) {
            DSMCRL retrieved = crlByIssuerId.get(issuerId);
            if (retrieved == null) {
                crlByIssuerId.put(issuerId, crlToAdd);
                return crlToAdd;
            }

            // An entry is replaced only when the new thisUpdate is strictly later. A stored CRL
            // dated 10:00 gives way to one dated 11:00, but not to another 10:00 or a 09:00 one.
            if (retrieved.getThisUpdate().before(crlToAdd.getThisUpdate())) {
                crlByIssuerId.put(issuerId, crlToAdd);
            }
            return crlToAdd;
        }
    }

    public int getNumberOfCRLs() {
        return crlByIssuerId.size();
    }

    @Override
    public List<DSMCRL> getCRLs() {
        // Copying the values means later adds or clears do not change a list that was already
        // returned.
        List<DSMCRL> crls = new ArrayList<DSMCRL>(crlByIssuerId.values());
        return Collections.unmodifiableList(crls);
    }

    public void clearCRLs() {
        crlByIssuerId.clear();
    }


}
