/*
 * Names a text recoding, only Base64, and picks a device for it; the object holds just the chosen
 * algorithm and device name and does no recoding itself.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.Device;

/**
 * A recoding of binary data into text, named as a transformation: "Base64". Recoding involves no
 * key and runs in Java on any of the listed devices but PKCS11.
 */
public final class JSAFE_Recode extends JSAFE_Object
{
    private static final long serialVersionUID = 8027781960327427744L;

    private static final String BASE64 = "Base64";

    private final String algorithm;

    private final String device;

    private JSAFE_Recode(String algorithm, String device)
    {
        this.algorithm = algorithm;
        this.device = device;
    }

    /**
     * @param algorithm the recoding, "Base64"
     * @param devices the device list
     * @return the object
     * @throws JSAFE_UnimplementedException if the recoding is not known or no listed device fits
     */
    public static JSAFE_Recode getInstance(String algorithm, String devices)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, devices);
    }

    /**
     * As {@link #getInstance(String, String)}; the FIPS context takes no part in recoding.
     */
    public static JSAFE_Recode getInstance(String algorithm, String devices, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, devices);
    }

    private static JSAFE_Recode createInstance(String algorithm, String devices)
        throws JSAFE_UnimplementedException
    {
        checkArguments(algorithm, devices);
        // The name is trimmed and compared ignoring case, so " base64 " is accepted; the stored
        // algorithm is always the constant "Base64", not the caller's spelling.
        if (!BASE64.equalsIgnoreCase(algorithm.trim())) {
            throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
        }
        // Unlike the key factories, a PKCS11 entry is skipped rather than ending the search, so
        // the first non-PKCS11 device is chosen and its toString becomes the device name.
        for (Device device : parseAlgorithms(devices)) {
            if (!device.equals(Device.PKCS11)) {
                return new JSAFE_Recode(BASE64, device.toString());
            }
        }
        // Reached only when every listed device is PKCS11, or the list parses to no devices.
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getDevice()
    {
        return device;
    }
}
