/*
 * Contract for any source that can hand back a list of CRLs.
 */
package net.normelia.dsm.x509.crl;

import java.util.List;

public interface CRLSource {

    /**
     * Returns the CRLs held by this source.
     *
     * @return can be an empty list
     */
    List<DSMCRL> getCRLs();
}
