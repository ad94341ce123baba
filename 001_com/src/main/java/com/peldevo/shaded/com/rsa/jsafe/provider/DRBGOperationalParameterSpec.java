package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.security.spec.AlgorithmParameterSpec;

public final class DRBGOperationalParameterSpec implements AlgorithmParameterSpec {
    
    /**
     * Prediction resistance is not requested.
     */
    public static final int PRED_RESIST_REQ_OFF = 0;
    
    /**
     * Prediction resistance is requested.
     */
    public static final int PRED_RESIST_REQ_ON = 1;

    /**
     * Buffered prediction resistance is requested.
     */
    public static final int PRED_RESIST_REQ_BUFFERED = 2;

    private final int strength;
    private final int predictionResistance;
    private final byte[] additionalInputString;
    

    /**
     * Constructs a {@link DRBGOperationalParameterSpec} object.
     * 
     * @param strength
     *            the strength required by the caller.
     * 
     * @param predictionResistance
     *            - <code>PRED_RESIST_REQ_ON</code>, <code>PRED_RESIST_REQ_OFF</code> or
     *            <code>PRED_RESIST_REQ_BUFFERED</code>.
     * 
     * @param additionalInputString
     *            non-secret additional input; <code>null</code> is stored as an empty array.
     */
    public DRBGOperationalParameterSpec(int strength, int predictionResistance, byte[] additionalInputString) {
        // Strength is stored as given, with no range check.
        this.strength = strength;
        // Not checked against the PRED_RESIST_REQ constants; any int is stored.
        this.predictionResistance = predictionResistance;
        // Null is replaced by an empty array, so the stored field is never null. Non-null input
        // goes through ObjectCopier.
        this.additionalInputString = additionalInputString == null ? new byte[0] : ObjectCopier
                .copyOf(additionalInputString);
    }

    /**
     * @return the security strength requested.
     */
    public int getStrength() {
        return strength;
    }

    /**
     * @return value indicating whether prediction resistance is requested.
     */
    public int getPredictionResistance() {
        return predictionResistance;
    }

    /**
     * @return a copy of the non-secret additional input.
     */
    public byte[] getAdditionalInputString() {
        // The caller receives the result of ObjectCopier, never the field itself.
        return ObjectCopier.copyOf(additionalInputString);
    }

}
