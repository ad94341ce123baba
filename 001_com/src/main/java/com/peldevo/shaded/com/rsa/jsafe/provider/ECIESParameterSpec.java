package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.security.spec.AlgorithmParameterSpec;

public class ECIESParameterSpec implements AlgorithmParameterSpec {

    /**
     * ECDHC key agreement algorithm.
     */
    public static final int ECDHC = 0;

    /**
     * ECDH key agreement algorithm.
     */
    public static final int ECDH = 1;
    
    // instance fields.
    private byte[] sharedData1;
    private byte[] sharedData2;
    /**
     * ECDHC is the default and stays in place until a valid algorithm is set.
     */
    private int keyAgreementAlgorithm = ECDHC;

    /**
     * Constructor
     *
     */
    public ECIESParameterSpec() {
        // Both shared data fields stay null, and the algorithm stays ECDHC.
        this(null, null);        
    }
    
    /**
     * Constructor
     * @param algorithm 
     *          key agreement algorithm, {@link #ECDHC} or {@link #ECDH}
     * @param sharedData1
     *          first shared data
     * @param sharedData2
     *          second shared data
     */
    public ECIESParameterSpec(int algorithm, byte[] sharedData1, byte[] sharedData2) {
        // Goes through the setter, so an unknown algorithm keeps ECDHC instead of failing.
        setKeyAgreeemntAlgorithm(algorithm);
        setSharedData1(sharedData1);
        setSharedData2(sharedData2);
    }
    
    /**
     * Constructor
     * @param sharedData1
     *          first shared data
     * @param sharedData2
     *          second shared data
     */
    public ECIESParameterSpec(byte[] sharedData1, byte[] sharedData2) {
        // The algorithm is not set here, so it stays ECDHC.
        setSharedData1(sharedData1);
        setSharedData2(sharedData2);
    }
    
    /**
     * getKeyAgreementAlgorithm
     *
     * @return the key agreement algorithm
     */
    public int getKeyAgreementAlgorithm() {
        return keyAgreementAlgorithm;
    }

    /**
     * setKeyAgreeemntAlgorithm; values other than {@link #ECDHC} and {@link #ECDH} are ignored.
     * @param algorithm 
     *          key agreement algorithm
     */
    public void setKeyAgreeemntAlgorithm(int algorithm) {
        // An invalid value keeps the previous algorithm rather than raising an error.
        if ((algorithm == ECDHC) || (algorithm == ECDH)) {
            keyAgreementAlgorithm = algorithm;
        }
    }
    
    /**
     * getSharedData1
     *
     * @return a copy of the first shared data
     */
    public byte[] getSharedData1() {
        return ObjectCopier.copyOf(sharedData1);
    }

    /**
     * setSharedData1; null or empty data is ignored.
     * @param sharedData1 
     *          first shared data
     */
    public void setSharedData1(byte[] sharedData1) {
        // Because null and empty input are skipped, a setter call can never clear data that was
        // set before.
        if ((sharedData1 != null) && (sharedData1.length > 0)) {
            this.sharedData1 = ObjectCopier.copyOf(sharedData1);
        }
    }
    
    /**
     * getSharedData2
     *
     * @return a copy of the second shared data
     */
    public byte[] getSharedData2() {
        return ObjectCopier.copyOf(sharedData2);
    }

    /**
     * setSharedData2; null or empty data is ignored.
     * @param sharedData2 
     *          second shared data
     */
    public void setSharedData2(byte[] sharedData2) {
        // Because null and empty input are skipped, a setter call can never clear data that was
        // set before.
        if ((sharedData2 != null) && (sharedData2.length > 0)) {
            this.sharedData2 = ObjectCopier.copyOf(sharedData2);
        }
    }   
}
