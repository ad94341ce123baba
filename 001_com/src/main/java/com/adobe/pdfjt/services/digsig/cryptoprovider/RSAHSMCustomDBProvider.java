/*
 * A Cert-J provider whose instantiate creates an HsmCredentialsDatabase named after the provider
 * and gives it the HSMCredentials held here. setCredentials must be called before Cert-J
 * instantiates the provider, otherwise the database gets null.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.Provider;
import com.peldevo.shaded.com.rsa.certj.ProviderImplementation;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;

public final class RSAHSMCustomDBProvider
    extends Provider
{
    /**
     * Each database gets the reference held at instantiate time; a later setCredentials does not
     * reach databases already created.
     */
    HSMCredentials credentials = null;

    public void setCredentials(HSMCredentials creds)
    {
        this.credentials = creds;
    }

    public RSAHSMCustomDBProvider(final String name)
            throws InvalidParameterException
    {
        super(1, name);
    }

    @Override
    public ProviderImplementation instantiate(CertJ certj)
            throws ProviderManagementException
    {
        try
        {
            HsmCredentialsDatabase customDBImpl;
            customDBImpl = new HsmCredentialsDatabase(certj, getName());
            customDBImpl.setCredentials(this.credentials);
            return customDBImpl;
        }
        catch (InvalidParameterException ex)
        {
            // Only the message of the InvalidParameterException is kept in the
            // ProviderManagementException.
            throw new ProviderManagementException("Could not instantiate the CustomDB Provider: "
                             + ex.getMessage());
        }
    }
}
