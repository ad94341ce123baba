package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

/**
 * Converts dynamically-typed version of inputs to those in implementation classes.
 */
public class ParamsConverter {
    
    private static final String invalidParamsMessage = "Invalid parameters, parameters have handle or NULL";
    
    /**
     * translate a generic com.rsa.crypto.DHParams object into our specific algorithm sub-class by copying section data
     */
    public static DHParams toDHParams(CryptoModuleImpl cm, DHParams params) {
        
        if (params == null || (params instanceof CCMEParameters && !((CCMEParameters)params).isHandleNull()))
            throw new CryptoException(invalidParamsMessage);
        
        // Each component that is null stays null in the copy rather than failing. The maximum
        // exponent length is passed through unchanged.
        return new DHParamsImpl(cm, (params.getP() == null ? null : params.getP().toOctetString()), (params.getQ() == null ? null : params.getQ().toOctetString()),
                (params.getG() == null ? null : params.getG().toOctetString()), (params.getJ() == null ? null : params.getJ()
                        .toOctetString()), params.getMaxExponentLen());
    }
    
    /**
     * translate a generic com.rsa.crypto.ECParams object into our specific algorithm sub-class by copying section data
     */
    public static ECParams toECParams(CryptoModuleImpl cm, ECParams params) {
        
        if (params == null || (params instanceof CCMEParameters && !((CCMEParameters)params).isHandleNull()))
            throw new CryptoException(invalidParamsMessage);
        
        ECParamsImpl result;
        String curvename;
        
        // Precedence: a curve name wins, then a non-empty binary encoding, then the explicit
        // field, curve and base point values. An empty encoding counts as absent.
        if ((curvename = params.getCurveName()) != null) {
            result = new ECParamsImpl(cm, curvename);
        } else {
            byte[] encoding;
            if (params instanceof CCMEParameters && (encoding = ((CCMEParameters)params).getBinaryEncoding()) != null && encoding.length > 0)
                result = new ECParamsImpl(cm, encoding);
            else {
                
                // field type 0 is a prime field
                if (params.getFieldType() == ECParams.FIELD_FP) {
                    result = new ECParamsImpl(cm, params.getFieldPrime().toOctetString(), params.getA().toOctetString(), params.getB().toOctetString(), params
                            .getSeed(), params.getBase().getX(), params.getBase().getY(), params.getCofactor(), params.getOrder().toOctetString(), params
                            .getDigest(), params.getVersion(), params.getBaseSeed(), params.getBaseDigest());
                } else {
                    
                    // Any field type other than 0 is built from the field size and mid terms
                    // instead of a field prime.
                    int[] terms = params.getFieldMidTerms();
                    result = new ECParamsImpl(cm, params.getFieldSize(), terms, params.getA().toOctetString(), params.getB().toOctetString(), params.getSeed(), params.getBase().getX(),
                            params.getBase().getY(), params.getCofactor(), params.getOrder().toOctetString(), params.getDigest(), params.getVersion(), 
                            params.getBaseSeed(), params.getBaseDigest());
                }
                
            }
            
        }
        return result;
    }
    
    /**
     * translate a generic com.rsa.crypto.DSAParams object into our specific algorithm sub-class by copying section data
     */
    public static DSAParams toDSAParams(CryptoModuleImpl cm, DSAParams params) {
        
        if (params == null || (params instanceof CCMEParameters && !((CCMEParameters)params).isHandleNull()))
            throw new CryptoException(invalidParamsMessage);
                
        byte[] seed;
        
        // A non-empty seed carries the counter and digest algorithm with it. A null or empty seed
        // yields a key with P, Q and G only. P, Q and G must be non-null here, unlike the DH path.
        if ((seed = params.getSeed()) != null && seed.length > 0)
            return new DSAParamsImpl(cm, params.getP().toOctetString(), params.getQ().toOctetString(), params.getG().toOctetString(), seed, params.getCounter(),
                    params.getDigestAlg());
        
        return new DSAParamsImpl(cm, params.getP().toOctetString(), params.getQ().toOctetString(), params.getG().toOctetString());
    }
    
    /**
     * translate a generic com.rsa.crypto.PQGParams object into our specific algorithm sub-class. If the generic object is
     * actually an DH variant, we build an instance of our DH object instead
     */
    public static DHParams toDHParamsFromPQG(CryptoModuleImpl cm, PQGParams params) {
        
        if (params == null || (params instanceof CCMEParameters && !((CCMEParameters)params).isHandleNull()))
            throw new CryptoException(invalidParamsMessage);
        
        // A DHParams goes through toDHParams so that J and the maximum exponent length are kept. A
        // plain PQGParams gives only P, Q and G.
        if (params instanceof DHParams)
            return toDHParams(cm, (DHParams)params);
        return new DHParamsImpl(cm, (params.getP() == null ? null : params.getP().toOctetString()), (params.getQ() == null ? null : params.getQ().toOctetString()),
                (params.getG() == null ? null : params.getG().toOctetString()));
    }
    
    /**
     * translate a generic com.rsa.crypto.PQGParams object into our specific algorithm sub-class. If the generic object is
     * actually an DSA variant, we build an instance of our DSA object instead
     */
    public static DSAParams toDSAParamsFromPQG(CryptoModuleImpl cm, PQGParams params) {
        
        if (params == null || (params instanceof CCMEParameters && !((CCMEParameters)params).isHandleNull()))
            throw new CryptoException(invalidParamsMessage);
        
        // A DSAParams goes through toDSAParams so that seed, counter and digest algorithm are
        // kept. A plain PQGParams gives only P, Q and G.
        if (params instanceof DSAParams)
            return toDSAParams(cm, (DSAParams)params);
        return new DSAParamsImpl(cm, params.getP().toOctetString(), params.getQ().toOctetString(), params.getG().toOctetString());
    }
    
}
