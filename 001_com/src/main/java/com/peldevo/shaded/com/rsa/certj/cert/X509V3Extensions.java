/*
 * Keeps a list of certificate extensions for lookup by type code. X509Certificate.getExtensions
 * fills it in the order in which it visits the OIDs.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.certj.cert.extensions.X509V3Extension;

import java.util.ArrayList;
import java.util.List;

/**
 * The extensions of a certificate, in encoded order.
 */
public class X509V3Extensions implements Cloneable {

    /**
     * Extensions in the order added; several of the same type are all kept.
     */
    private List<X509V3Extension> extensions = new ArrayList<X509V3Extension>();

    public X509V3Extensions() {
    }

    /** Adds an extension. */
    public void addV3Extension(X509V3Extension extension) {
        // Null is ignored, so the count reflects only the extensions actually added.
        if (extension != null)
            extensions.add(extension);
    }

    /** Number of extensions held. */
    public int getExtensionCount() {
        return extensions.size();
    }

    /**
     * The first extension of the given type (for instance 15 key usage, 17 subject alternative
     * name, 32 certificate policies), or null when there is none.
     */
    public X509V3Extension getExtensionByType(int type) throws CertificateException {
        for (X509V3Extension extension : extensions) {
            // A linear scan. When several extensions share a type, only the first one added is
            // returned.
            if (extension.getExtensionType() == type)
                return extension;
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        X509V3Extensions copy = (X509V3Extensions) super.clone();
        // Each extension is cloned, so the copy's list and its entries are independent.
        copy.extensions = new ArrayList<X509V3Extension>();
        for (X509V3Extension extension : extensions)
            copy.extensions.add((X509V3Extension) extension.clone());
        return copy;
    }
}
