/*
 * Typed lookups over an AlgInputParams map. Each method fetches the value stored under paramId and
 * casts it to the expected boxed type or byte array, so a value of another type throws
 * ClassCastException. The get variants fall back to defVal when the entry is absent. The require
 * variants throw InvalidAlgorithmParameterException naming the missing paramId. The Copy variants
 * clone a found array so the caller can change it without touching the params entry.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

public class AlgParamUtil
{

    /**
     * Unlike the other methods here, this one tolerates a null params object and returns defVal;
     * the others call params.get directly. A stored Integer is unboxed to int.
     */
    public static int getIntParam(AlgInputParams params, String paramId, int defVal) {
        if (params == null) return defVal;
        Integer val = (Integer) params.get(paramId);
        return val == null ? defVal : val;
    }

    public static byte[] getBytesParam(AlgInputParams params, String paramId, byte[] defVal) {
        // Returns the array exactly as params.get yields it, with no clone, unlike
        // getBytesParamCopy.
        byte[] val = (byte[]) params.get(paramId);
        return val == null ? defVal : val;
    }

    public static byte[] getBytesParamCopy(AlgInputParams params, String paramId, byte[] defVal) {
        byte[] val = (byte[]) params.get(paramId);
        // Only a found array is cloned; defVal is returned as passed, so a shared default array
        // reaches the caller uncopied.
        return val == null ? defVal : val.clone();
    }

    public static byte[] requireBytesParam(AlgInputParams params, String paramId) {
        byte[] val = (byte[]) params.get(paramId);
        if (val == null) throw new InvalidAlgorithmParameterException("Expected "+paramId+" parameter not present.");
        return val;
    }

    public static byte[] requireBytesParamCopy(AlgInputParams params, String paramId) {
        byte[] val = (byte[]) params.get(paramId);
        if (val == null) throw new InvalidAlgorithmParameterException("Expected "+paramId+" parameter not present.");
        return val.clone();
    }

    /**
     * Needs a Long entry; an Integer stored under the same id fails the cast rather than widening.
     */
    public static long getLongParam(AlgInputParams params, String paramId, long defVal) {
        Long val = (Long) params.get(paramId);
        return val == null ? defVal : val;
    }

    public static int requireIntParam(AlgInputParams params, String paramId) {
        Integer val = (Integer) params.get(paramId);
        if (val == null) throw new InvalidAlgorithmParameterException("Expected "+paramId+" parameter not present.");
        return val;
    }

    public static long requireLongParam(AlgInputParams params, String paramId) {
        Long val = (Long) params.get(paramId);
        if (val == null) throw new InvalidAlgorithmParameterException("Expected "+paramId+" parameter not present.");
        return val;
    }

    public static String getStringParam(AlgInputParams params, String paramId, String defVal) {
        String val = (String) params.get(paramId);
        return val == null ? defVal : val;
    }

    public static String requireStringParam(AlgInputParams params, String paramId) {
        String val = (String) params.get(paramId);
        if (val == null) throw new InvalidAlgorithmParameterException("Expected "+paramId+" parameter not present.");
        return val;
    }

    public static boolean getBooleanParam(AlgInputParams params, String paramId, boolean defVal) {
        Boolean val = (Boolean) params.get(paramId);
        return val == null ? defVal : val;
    }

}
