package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuditedCryptoModule;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.ProviderService;
import com.peldevo.shaded.com.rsa.cryptoj.core.ServiceEntry;
import com.peldevo.shaded.com.rsa.cryptoj.core.ServiceTable;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.na;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Security;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * JsafeJCEPKCS11 provider JCE. A provider is initialized with a
 * configuration describing a PKCS11 cryptographic module. Its services
 * are registered once the provider has been logged in to the token.
 */
public class JsafeJCEPKCS11 extends AuthProvider {
    /* Name of this provider class */
    private static final String PROVIDER_NAME = "JsafeJCEPKCS11";
            
    /* Log in configuration */
    private final na config;

    /* Callback handler set for this provider */
    private volatile CallbackHandler callbackHandler;

    /**
     * Null until loginToken runs and again after logout(). Services are built with the token that
     * is current when they are registered.
     */
    private AuditedCryptoModule token;
    
    /* Fips context for this provider */
    private final FipsContext context;
    
    /**
     * Constructs a <code>JsafeJCEPKCS11</code> object 
     * from the specified configuration file.
     *
     * @param configFileName File describing a given PKCS11 FIPS140
     * cryptographic module.
     */    
    public JsafeJCEPKCS11(String configFileName) {
        // A null context is passed on. requireConfig still rejects a null file name.
        this(configFileName, null);
    }

    /**
     * Constructs a <code>JsafeJCEPKCS11</code> object 
     * from the specified configuration file.
     *
     * @param configFileName File describing a given PKCS11 FIPS140
     * cryptographic module.
     *
     * @param context A labelled context containing the desired FIPS mode.
     */    
    public JsafeJCEPKCS11(String configFileName, FIPS140Context context) {
        // requireConfig runs before delegation, so a null name throws IllegalArgumentException
        // before any configuration is read. The cast only selects the private constructor.
        this((String) requireConfig(configFileName), null,
             JceSupport.toCryptoContext(context));
    }

    /**
     * Constructs a <code>JsafeJCEPKCS11</code> object 
     * from the specified configuration stream.
     *
     * @param configInputStream Stream describing a given PKCS11
     * cryptographic module.
     */
    public JsafeJCEPKCS11(InputStream configInputStream) {
        this(configInputStream, null);
    }
    
    /**
     * Constructs a <code>JsafeJCEPKCS11</code> object 
     * from the specified configuration stream.
     *
     * @param configInputStream Stream describing a given PKCS11
     * cryptographic module.
     *
     * @param context A labelled context containing the desired FIPS mode.
     */
    public JsafeJCEPKCS11(InputStream configInputStream, FIPS140Context context) {
        // A stream has no name, so one is made from System.nanoTime(), e.g. "DummyName" followed
        // by its digits.
        this("DummyName" + System.nanoTime(),
             (InputStream) requireConfig(configInputStream),
             JceSupport.toCryptoContext(context));
    }
    
    /* Private constructor called from the public constructors taking a String and an InputStream */
    private JsafeJCEPKCS11(String providerName,
            InputStream configInputStream, FipsContext context) {
        // super must come first, so the name suffix and info text are taken from na.a results
        // here, before the config field can be set.
        super(PROVIDER_NAME + "_" + na.a(providerName, configInputStream).a(),
                VersionInfo.getVersionDouble(), na.a(providerName, configInputStream).c());
        /*
         * Creates the configuration from configuration parameters
         */
        this.config = na.a(providerName, configInputStream);

        na.a(providerName);
        
        this.context = context;
    }
    
    /* Throws exception if configuration source is null */
    private static Object requireConfig(Object config) {
        // Returns its argument unchanged so it can be used inside a this(...) call, where no
        // statement may come before the delegation.
        if (config == null) {
            throw new IllegalArgumentException("Configuration object cannot"
                    + " be null");
        }
        return config;
    }

    /**
     * Login to an <code>AuthProvider</code>. The provided handler, or
     * otherwise the registered or default one, is used to retrieve
     * the token password.
     *
     * @param subject Subject used in the authentication of the
     * provider.
     *
     * @param handler CallbackHandler to use in the authentication of
     * the provider.
     *
     * @exception LoginException on authentication failures.
     */      
    public void login(Subject subject, CallbackHandler handler)
            throws LoginException {
        // The handler argument wins, then the one given to setCallbackHandler, then the class
        // named by the security property.
        CallbackHandler ch = resolveHandler(handler);
        if (ch == null) {
            throw new LoginException("No password provided and no handler available.");
        }
        
        // false means the password is not echoed while it is typed.
        PasswordCallback pCallback = new PasswordCallback("PKCS11 Token Password:", false);
        Callback[] callbacks = new Callback[] { pCallback };
        
        try {
            // Both handler failures become LoginException carrying the cause's message.
            ch.handle(callbacks);
        } catch (IOException ioe) {
            throw new LoginException("Error retrieving password: " + ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException("Error retrieving password: " + uce.getMessage());
        }
        // May be null if the handler never set a password. That value goes to loginToken as is.
        char[] password = pCallback.getPassword();
        
        // finally clears the password whether or not login succeeds.
        try {
            loginToken(password);
        } finally {
            SensitiveData.clear(password);
        }
    }
    
    /**
     * Provider specific login method to authenticate this provider.
     * If successfully logged in to the <code>AuthProvider</code>, 
     * the services of this provider are registered.
     *
     * @param password <em>PKCS11Token</em> password used for authentication.
     *
     * @exception <code>LoginException</code> on authentication failures.
     */
    public void login(char[] password) throws LoginException {
        // Unlike login(Subject, CallbackHandler), this does not clear the caller's array; the
        // caller keeps ownership of it.
        loginToken(password);
    }
    
    private void loginToken(char[] password) {
        // The token is stored before registration because each service is built with it. A
        // repeated login puts the services again, replacing entries with the same type and
        // algorithm.
        this.token = ModuleLocator.openModule(
                context, config.b(), config.d(), password);
        
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run()
            {
                JsafeJCEPKCS11.this.registerServices(ServiceTable.getModuleServices());
                return null;
            }
        });
    }

    /*
     * If no call back handler is provided in the location, see if there
     * is a default one.
     */
    private CallbackHandler resolveHandler(CallbackHandler loginHandler)
    throws LoginException {
        if (loginHandler != null) {
            return loginHandler;
        } else if (callbackHandler != null) {
            return callbackHandler;
        } else {
            try {
                return (CallbackHandler) AccessController.doPrivileged(
                        new PrivilegedExceptionAction<Object>() {
                            public Object run() throws Exception {
                                // An unset or empty property means no handler, and login then
                                // throws LoginException.
                                String classname = Security.getProperty("auth.login.defaultCallbackHandler");
                                if (classname == null || classname.length() == 0) {
                                    return null;
                                }
                                // The handler class is loaded through the thread's context class
                                // loader and built with its no-argument constructor. Any failure
                                // arrives as PrivilegedActionException and becomes LoginException.
                                return Class.forName(classname, true,
                                        Thread.currentThread().getContextClassLoader()).newInstance();
                            }
                        }
                );
            } catch (PrivilegedActionException pae) {
                throw new LoginException( pae.getMessage() );
            }
        }
    }
    
    private void registerServices(List<ServiceEntry> serviceList) {
        for (ServiceEntry info: serviceList) {
            try {
                // No device list is passed here, only the token. The first failure aborts the loop
                // with SecurityException.
                ProviderService keyData = new ProviderService(this, info, context, null, token);
                putService(keyData);
            } catch (Exception e) {
                throw new SecurityException("Error constructing provider: " +
                                            e.getMessage());
            }
        }
    }
    
    /**
     * Provider specific logout method to de-authenticate this provider.
     */
    public void logout() {
        ((com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl) token.getDelegate()).close();
        // Services registered at login stay on the provider after the token is dropped.
        token = null;
    }
        
    /**
     * Sets the <code>CallbackHandler</code> for this <code>JsafeJCEPKCS11</code>.
     *
     * @param newHandler <code>CallbackHandler</code> to register with this instance.
     */
    public void setCallbackHandler(CallbackHandler newHandler) {
        // The field is volatile, so a handler set on one thread is seen by a later login on
        // another.
        this.callbackHandler = newHandler;
    }
    
    
}
