/*
 * Reads typed values out of an AlgInputParams by name. Each type has a get form, which falls back
 * to a caller default, and some have a require form, which throws
 * InvalidAlgorithmParameterException naming the missing parameter. Every method casts the stored
 * object to the expected wrapper or array type. So a value of another type, such as an Integer
 * stored where getLong expects a Long, fails with ClassCastException and is not converted.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

public class AlgParamUtil
{
    public static int getInt(AlgInputParams params, String paramName, int defVal)
    {
        Integer val = (Integer) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return val.intValue();
    }

    /**
     * Hands back the stored array itself, so changes the caller makes to it reach the parameter
     * set.
     */
    public static byte[] getBytes(AlgInputParams params, String paramName, byte[] defVal)
    {
        byte val[] = (byte[]) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return val;
    }

    /**
     * Only a found value goes through ArrayCopier.copy; the default is returned just as the caller
     * passed it.
     */
    public static byte[] getBytesCopy(AlgInputParams params, String paramName, byte[] defVal)
    {
        byte val[] = (byte[]) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return ArrayCopier.copy(val);
    }

    public static byte[] requireBytes(AlgInputParams params, String paramName)
    {
        byte val[] = (byte[]) params.get(paramName);
        if (val == null)
            throw new InvalidAlgorithmParameterException("Expected " + paramName + " parameter not present.");
        else
            return val;
    }

    public static byte[] requireBytesCopy(AlgInputParams params, String paramName)
    {
        byte val[] = (byte[]) params.get(paramName);
        if (val == null)
            throw new InvalidAlgorithmParameterException("Expected " + paramName + " parameter not present.");
        else
            return ArrayCopier.copy(val);
    }

    public static long getLong(AlgInputParams params, String paramName, long defVal)
    {
        Long val = (Long) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return val.longValue();
    }

    /**
     * Unlike getInt there is no fallback: an absent or null entry throws
     * InvalidAlgorithmParameterException.
     */
    public static int requireInt(AlgInputParams params, String paramName)
    {
        Integer val = (Integer) params.get(paramName);
        if (val == null)
            throw new InvalidAlgorithmParameterException("Expected " + paramName + " parameter not present.");
        else
            return val.intValue();
    }

    public static long requireLong(AlgInputParams params, String paramName)
    {
        Long val = (Long) params.get(paramName);
        if (val == null)
            throw new InvalidAlgorithmParameterException("Expected " + paramName + " parameter not present.");
        else
            return val.longValue();
    }

    public static String getString(AlgInputParams params, String paramName, String defVal)
    {
        String val = (String) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return val;
    }

    public static String requireString(AlgInputParams params, String paramName)
    {
        String val = (String) params.get(paramName);
        if (val == null)
            throw new InvalidAlgorithmParameterException("Expected " + paramName + " parameter not present.");
        else
            return val;
    }

    /**
     * A stored Boolean.FALSE wins over a true default; only a null entry falls back to defVal.
     */
    public static boolean getBoolean(AlgInputParams params, String paramName, boolean defVal)
    {
        Boolean val = (Boolean) params.get(paramName);
        if (val == null)
            return defVal;
        else
            return val.booleanValue();
    }
}
