/*
 * Anything that can supply a list of certificates, where retrieval may fail with a DSMException.
 */
package net.normelia.dsm.x509;

import java.util.List;

import net.normelia.dsm.DSMException;

public interface CertificateSource {

    List<DSMCertificate> getCertificates() throws DSMException;

}
