/*
 * Holds the state of one CertJ instance. Providers passed to registerService are instantiated at
 * once and kept in registration order. The bind methods pick implementations by service type, and
 * bindService also by name, then hand them to service. Database bindings become one
 * DatabaseService over all matches, while other types must match exactly one provider. The device
 * name lives in a context that internal packages reach through CertJInternalHelper, and the static
 * FIPS methods act on the crypto library, not on this object.
 */
package com.peldevo.shaded.com.rsa.certj;

import com.peldevo.shaded.com.rsa.certj.internal.CertJContext;
import com.peldevo.shaded.com.rsa.jsafe.CryptoJ;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CertJ object: the registered providers with their implementations, the device and the
 * PKCS #11 sessions the JSAFE objects use.
 */
public class CertJ {

    /** Service type of the certificate, CRL and key databases. */
    public static final int SPT_DATABASE = 1;

    /** Service type of the certification path providers. */
    public static final int SPT_CERT_PATH = 2;

    /**
     * Shared with the internal packages through CertJInternalHelper; setDevice writes into it, so
     * they see the change.
     */
    final CertJContext context = new CertJContext();

    /**
     * A linked map, so iteration follows registration order, which fixes the order in which bound
     * providers are used.
     */
    private final Map<Provider, ProviderImplementation> providers =
        new LinkedHashMap<Provider, ProviderImplementation>();

    /**
     * null until set, and otherwise a copy of the caller's array.
     */
    private JSAFE_Session[] pkcs11Sessions;

    /** A CertJ object with no providers. */
    public CertJ() {
    }

    /** A CertJ object with the providers registered in order. */
    public CertJ(Provider[] providerList)
        throws InvalidParameterException, ProviderManagementException, InvalidUseException {
        if (providerList == null)
            throw new InvalidParameterException("Provider list is null.");
        // The first provider that fails aborts construction with its exception, including a
        // repeated name for the same type.
        for (Provider provider : providerList)
            registerService(provider);
    }

    /** Whether the crypto library is FIPS 140 compliant. */
    public static boolean isFIPS140Compliant() {
        return CryptoJ.isFIPS140Compliant();
    }

    /** Sets the FIPS 140 role of the crypto library (10 crypto officer, 11 user). */
    public static void setRole(int role) throws JSAFE_InvalidUseException {
        CryptoJ.setRole(role);
    }

    /** Sets the FIPS 140 mode of the crypto library (0 FIPS 140, 1 non-FIPS 140). */
    public static void setMode(int mode) throws JSAFE_InvalidUseException {
        CryptoJ.setMode(mode);
    }

    /** Registers provider and creates its implementation. */
    public void registerService(Provider provider) throws InvalidParameterException, ProviderManagementException {
        if (provider == null)
            throw new InvalidParameterException("Provider is null.");
        // Names must be unique only within a type: "A" can be both a database and a cert path
        // provider, but not two databases.
        for (Provider registered : providers.keySet()) {
            if (registered.getType() == provider.getType() && registered.getName().equals(provider.getName()))
                throw new ProviderManagementException("A provider named " + provider.getName()
                    + " is already registered for this service.");
        }
        // The implementation is created during registration with this object, so its errors
        // surface here and not at bind time.
        ProviderImplementation implementation = provider.instantiate(this);
        // A null implementation is refused, so the bind methods never hand out null.
        if (implementation == null)
            throw new ProviderManagementException("Provider " + provider.getName() + " gave no implementation.");
        providers.put(provider, implementation);
    }

    /**
     * Binds the service of type to all providers registered for it, in registration order. For
     * SPT_DATABASE the result is a <code>DatabaseService</code>.
     */
    public Object bindServices(int type) throws InvalidParameterException, ProviderManagementException {
        List<ProviderImplementation> bound = new ArrayList<ProviderImplementation>();
        for (Map.Entry<Provider, ProviderImplementation> entry : providers.entrySet()) {
            if (entry.getKey().getType() == type)
                bound.add(entry.getValue());
        }
        // An empty match is left for service to reject.
        return service(type, bound);
    }

    /** Binds the service of type to the provider registered under name. */
    public Object bindService(int type, String name) throws InvalidParameterException, ProviderManagementException {
        List<ProviderImplementation> bound = new ArrayList<ProviderImplementation>();
        for (Map.Entry<Provider, ProviderImplementation> entry : providers.entrySet()) {
            // A null name matches nothing, since equals(null) is false, so it ends in the
            // exception below.
            if (entry.getKey().getType() == type && entry.getKey().getName().equals(name))
                bound.add(entry.getValue());
        }
        if (bound.isEmpty())
            throw new ProviderManagementException("No provider named " + name + " is registered for this service.");
        return service(type, bound);
    }

    private Object service(int type, List<ProviderImplementation> bound)
        throws InvalidParameterException, ProviderManagementException {
        if (bound.isEmpty())
            throw new ProviderManagementException("No provider is registered for service type " + type + ".");
        // All database providers are combined into one DatabaseService, whose constructor throws
        // if an implementation is not a DatabaseInterface.
        if (type == SPT_DATABASE)
            return new DatabaseService(bound);
        // Other types bind exactly one implementation: with two SPT_CERT_PATH providers
        // registered, bindServices(SPT_CERT_PATH) throws, while bindService with one of their
        // names succeeds because names are unique per type.
        if (bound.size() == 1)
            return bound.get(0);
        throw new InvalidParameterException("Service type " + type + " binds one provider only.");
    }

    /** Sets the device the JSAFE objects are created on, for instance "Java" or "PKCS11/Java". */
    public void setDevice(String device) throws InvalidParameterException {
        if (device == null)
            throw new InvalidParameterException("Device is null.");
        context.device = device;
    }

    public String getDevice() {
        return context.device;
    }

    /** Sets the PKCS #11 sessions the PKCS11 device works in. */
    public void setPKCS11Sessions(JSAFE_Session[] sessions) {
        // The array is copied, so later changes to the caller's array don't affect the stored
        // sessions; the session objects themselves are shared.
        pkcs11Sessions = sessions == null ? null : sessions.clone();
    }

    public JSAFE_Session[] getPKCS11Sessions() {
        // Returns a fresh copy on each call, so callers cannot change the stored array.
        return pkcs11Sessions == null ? null : pkcs11Sessions.clone();
    }
}
