/*
 * Acts as a JCA Provider.Service whose newInstance builds the implementing class by reflection,
 * passing it the FIPS context, the device list and, where the class accepts it, the crypto module.
 * The constructor is chosen by service type. SecureRandom takes (context, spec, devices),
 * CertStore takes (parameters, context), and every other type takes (context, devices, module) or
 * (context, devices). The context is resolved on every call, so a service built without one uses
 * the global context current at the time of creation. Reflection failures are rethrown as
 * NoSuchAlgorithmException with the underlying cause attached.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertStoreParameters;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * A provider service of the service table ({@link ServiceTable}): builds the implementing class with the
 * provider's FIPS 140 context and devices, and with the provider's module (the token of a
 * JsafeJCEPKCS11 provider) where the class takes one.
 */
public final class ProviderService extends Provider.Service
{
    private final ServiceEntry info;
    private final FipsContext context;
    private final List<Device> devices;
    private final CryptoModule module;

    /**
     * @param provider the provider the service belongs to
     * @param info the service table entry
     * @param context the FIPS 140 context of the provider, or {@code null} for the global context
     * @param devices the devices of the provider, in order of preference, or {@code null}
     * @param module the module the services run on, or {@code null} to locate one from the devices
     */
    public ProviderService(Provider provider, ServiceEntry info, FipsContext context, List<Device> devices, AuditedCryptoModule module)
    {
        // The implementation's class name is registered with the service, and no attributes map is
        // given.
        super(provider, info.getType(), info.getAlgorithm(), info.getImplementation().getName(), info.getAliases(),
            null);
        this.info = info;
        this.context = context;
        this.devices = devices;
        this.module = module;
    }

    @Override
    public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException
    {
        Class<?> implementation = info.getImplementation();
        // A provider built without a context follows the global context current at creation.
        FipsContext context = this.context != null ? this.context : GlobalFipsContext.getCurrentContext();
        try {
            if (getType().equals("SecureRandom")) {
                // A constructor parameter that is not an AlgorithmParameterSpec is passed on as
                // null rather than rejected.
                AlgorithmParameterSpec spec = constructorParameter instanceof AlgorithmParameterSpec
                    ? (AlgorithmParameterSpec) constructorParameter : null;
                // getConstructor finds only public constructors. A missing one throws
                // NoSuchMethodException, which falls into the ReflectiveOperationException handler
                // below.
                return implementation.getConstructor(FipsContext.class, AlgorithmParameterSpec.class, List.class)
                    .newInstance(context, spec, devices);
            }
            if (getType().equals("CertStore")) {
                return implementation.getConstructor(CertStoreParameters.class, FipsContext.class)
                    .newInstance(constructorParameter, context);
            }
            Constructor<?> withModule = constructor(implementation, FipsContext.class, List.class, CryptoModule.class);
            Constructor<?> plain = constructor(implementation, FipsContext.class, List.class);
            // The module constructor is used when a module is set, or when it is the only
            // constructor there is, in which case the module passed may be null. With no module
            // and both constructors present, the plain one is used.
            if (withModule != null && (module != null || plain == null)) {
                return withModule.newInstance(context, devices, module);
            }
            if (plain == null) {
                // This point is reached only when the class has neither the three-argument nor the
                // two-argument public constructor.
                throw new NoSuchAlgorithmException("No constructor for " + getAlgorithm() + " in "
                    + implementation.getName());
            }
            return plain.newInstance(context, devices);
        } catch (InvocationTargetException e) {
            // The wrapped exception is unwrapped so that the message names the failure raised
            // inside the implementation's constructor.
            Throwable cause = e.getCause();
            NoSuchAlgorithmException failure =
                new NoSuchAlgorithmException("Error constructing " + getType() + "." + getAlgorithm() + ": "
                    + cause.getMessage());
            failure.initCause(cause);
            throw failure;
        } catch (ReflectiveOperationException e) {
            NoSuchAlgorithmException failure =
                new NoSuchAlgorithmException("Error constructing " + getType() + "." + getAlgorithm());
            failure.initCause(e);
            throw failure;
        }
    }

    /**
     * The constructor is returned as null instead of throwing, so newInstance can test which
     * constructor shapes exist.
     */
    private static Constructor<?> constructor(Class<?> implementation, Class<?>... parameterTypes)
    {
        try {
            return implementation.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
