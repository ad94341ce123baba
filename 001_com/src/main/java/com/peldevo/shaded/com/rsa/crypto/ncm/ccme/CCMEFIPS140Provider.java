/*
 * Opens the native FIPS 140 provider from a library path and handles role selection and PIN login.
 * The constructor loads the provider with a default role, and setRole switches between user and
 * officer. authenticateRole binds one module config file on first use, then authenticates the
 * mapped role with a PIN. close releases the native handle.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsRoleConfig;

import java.io.File;
import java.io.IOException;

/**
 * Class CCMEFIPS140Provider controls access to the FIPS-140 module.
 */
public class CCMEFIPS140Provider extends CCMEHandle implements CCMEProvider {
    public static final String NATIVE_FIPS140_PATH_PROPERTY_NAME = "com.peldevo.shaded.com.rsa.cryptoj.native.fips140.path";
    public static final String CCME_LD_LIBRARY_PATH_ENV_VAR = "R_SHLIB_LD_LIBRARY_PATH";

    private static final int ROLE_USER = 1;
    private static final int ROLE_OFFICER = 2;

    private File moduleConfigFile;

    public CCMEFIPS140Provider(final FipsRoleConfig roleConfig) {
        String nativePath = FipsEnvironment.getNativePath();
        // The environment variable is consulted only when FipsEnvironment gives no path; the
        // result may still be null and is passed as is.
        if (nativePath == null) nativePath = System.getenv(CCME_LD_LIBRARY_PATH_ENV_VAR);
        try {
            // The default role from roleConfig goes to native code unmapped, unlike setRole and
            // authenticateRole, which translate role 10.
            createCCMEFIPS140Provider(nativePath, roleConfig == null ? ROLE_USER : roleConfig.getDefaultRole());
        } catch (CCMEException e) {
            // Load failures become a plain CryptoException without the native cause; other codes
            // propagate unchanged.
            switch (e.getErrorCode()) {
                case CCMEException.R_ERROR_SHOULD_NOT_HAVE_BEEN_CALLED:
                case CCMEException.R_ERROR_FAILED:
                    throw new CryptoException("Unable to load FIPS provider");
                default:
                    throw e;
            }
        }
    }

    private native void createCCMEFIPS140Provider(String libPath, int defaultRole);

    @Override
    public void close() {
        if (!isHandleNull()) freeProvider();
    }

    private native void freeProvider();

    // role 10 is the crypto officer; every other role maps to the user role
    public void setRole(final int jcmRole) {
        switch (jcmRole) {
            case 10:
                setRoleNative(ROLE_OFFICER);
                break;
            default:
                setRoleNative(ROLE_USER);
                break;
        }
    }

    private native void setRoleNative(final int role);

    private void setRolesFile(final File configFile) {
        if (!configFile.exists()) throw new CryptoException("Module Config file doesn't exist.");
        try {
            // The field is set before the native call, so it stays set even if that call throws.
            this.moduleConfigFile = configFile;
            // The canonical path resolves symbolic links and relative segments; its IOException
            // and native errors are both rethrown as CryptoException with the message only.
            setRolesFileNative(configFile.getCanonicalPath());
        } catch (CCMEException ce) {
            throw new CryptoException("FIPS140 Role file: " + ce.getMessage());
        } catch (IOException e) {
            throw new CryptoException("FIPS140 Role file: " + e.getMessage());
        }
    }

    private native void setRolesFileNative(String filePath);

    public void authenticateRole(final int jcmRole, final byte[] pinValue, final File cfgFile) {
        if (pinValue == null) throw new CryptoException("Bad PIN.");
        // The first non-null cfgFile is bound for the life of the provider. A later, different
        // File is refused, and a null one is allowed only once a file is bound. File.equals
        // compares path names, so another spelling of the same file is refused.
        if (cfgFile != null && moduleConfigFile == null) {
            setRolesFile(cfgFile);
        } else if (cfgFile != null && !cfgFile.equals(moduleConfigFile)) {
            throw new CryptoException("Cannot change the module file.");
        } else if (moduleConfigFile == null) {
            throw new CryptoException("Module Config File must be set.");
        }

        // Role 10 authenticates as officer; any other value authenticates as user.
        switch (jcmRole) {
            case 10:
                authenticateRoleNative(ROLE_OFFICER, pinValue);
                break;
            default:
                authenticateRoleNative(ROLE_USER, pinValue);
                break;
        }
    }

    private native void authenticateRoleNative(final int role, final byte[] pinValue);
}
