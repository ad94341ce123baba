/*
 * Stores certificates under two keys, the SHA-1 thumbprint and the canonical subject name, so a
 * certificate can be found by identity or by subject. addCertificate is the only writer, and it
 * fills both maps together while holding a lock on the thumbprint map, so each certificate sits
 * once in the first map and once in its subject's list. Readers return unmodifiable lists, and get
 * returns an empty list rather than null for a null or unknown subject. merge feeds another
 * cache's certificates through addCertificate, so entries already present are kept.
 */
package net.normelia.dsm.x509;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CertificateCache {

    /**
     * Contains the unique Id of the DSMCertificate pointing to the DSMCertificate
     */
    private Map<String, DSMCertificate> certByUId = new HashMap<>();
    /**
     * Contains the SubjectX500Principal as the key pointing to the list of corresponding DSMCertificate
     */
    private Map<String, List<DSMCertificate>> certBySubject = new HashMap<>();



    /**
     * Adds a DSMCertificate
     *
     * @param certificateToAdd
     * @return
     */
    public DSMCertificate addCertificate(DSMCertificate certificateToAdd) {
        // The thumbprint decides identity: a certificate whose id is already stored is not added
        // again, and the stored instance is returned instead, so callers should use the return
        // value.
        String id = certificateToAdd.getUId();
        synchronized (certByUId) {
            DSMCertificate retrieved = certByUId.get(id);
            if (retrieved == null) {
                certByUId.put(id, certificateToAdd);
                // The canonical form lets names that differ only in case or spacing share one
                // bucket, and it matches the key that get computes.
                String subjectName = certificateToAdd.getSubjectX500Principal().getName(X500Principal.CANONICAL);
                List<DSMCertificate> list = certBySubject.get(subjectName);
                if (list == null) {
                    list = new ArrayList<>();
                    certBySubject.put(subjectName, list);
                }
                list.add(certificateToAdd);
                return certificateToAdd;
            }else {
                //compare the signatures to detect a different certificate sharing the same unique id
                X509Certificate foundCertificate = certificateToAdd.getCertificate();
                byte[] foundCertificateSignature = foundCertificate.getSignature();
                byte[] certificateToAddSignature = certificateToAdd.getSignature();
                if (!Arrays.equals(foundCertificateSignature,certificateToAddSignature)){
                    log.warn(" Possible duplicate certificate issued by: " +
                            certificateToAdd.getCertificate().getIssuerX500Principal().toString() + "|" +
                            certificateToAdd.getSerialNumber());
                }

                return retrieved;
            }
        }
    }

    public List<DSMCertificate> getCertificates() {
        // Copies the values, so later additions do not change the list handed out.
        List<DSMCertificate> certificateTokenArrayList = new ArrayList<>(certByUId.values());
        return Collections.unmodifiableList(certificateTokenArrayList);
    }

    public int getNumberOfCertificates() {
        return certByUId.size();
    }

    public List<DSMCertificate> get(X500Principal subjectPrincipal) {
        List<DSMCertificate> certificateContainerList = null;
        if (null != subjectPrincipal) {
            String x500PrincipalCanonicalized = subjectPrincipal.getName(X500Principal.CANONICAL);
            certificateContainerList = certBySubject.get(x500PrincipalCanonicalized);
        }
        if (null == certificateContainerList) {
            certificateContainerList = new ArrayList<>();
        }
        // For a known subject this wraps the cache's own list, so later additions for that subject
        // show through it.
        return Collections.unmodifiableList(certificateContainerList);
    }

    /**
     * Merges one CertificateCache instance to current instance of the CertificateCache
     *
     * @param certCache
     */
    public void merge(CertificateCache certCache) {
        Collection<DSMCertificate> certContainers = certCache.getCertificates();
        for (DSMCertificate certificate : certContainers) {
            addCertificate(certificate);
        }
    }
}
