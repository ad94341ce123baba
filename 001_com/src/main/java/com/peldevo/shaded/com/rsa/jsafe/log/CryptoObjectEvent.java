/*
 * Immutable event that carries the device, algorithm type and algorithm name of a newly created
 * crypto object.
 */
package com.peldevo.shaded.com.rsa.jsafe.log;

import java.util.EventObject;

public class CryptoObjectEvent extends EventObject {

    private final String algorithm;
    private final String algorithmType;
    private final String device;

    public CryptoObjectEvent(String theDevice, String theAlgorithmType, String theAlgorithm) {
        // The algorithm name also serves as the event source, so getSource() equals
        // getAlgorithm(), and EventObject rejects a null algorithm.
        super(theAlgorithm);
        device = theDevice;
        algorithmType = theAlgorithmType;
        algorithm = theAlgorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getAlgorithmType() {
        return algorithmType;
    }

    public String getDevice() {
        return device;
    }
}
