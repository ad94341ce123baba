/*
 * Holds the parameters of one DRBG instantiation (strength, seed length and nonce length) together
 * with its working values: a key buffer, a counter, a value buffer and a chain buffer. Each field
 * has a plain getter and setter with no validation. The object fields start as fresh instances,
 * and a setter stores the reference it is given, so the caller and this holder share that object
 * afterwards.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class DrbgState {

    private int strength;

    private int seedLength;

    private int nonceLength;

    private BigFloat keyBuffer = new BigFloat();

    private DualFieldElement counter = new DualFieldElement();

    private BigFloat valueBuffer = new BigFloat();

    private BigFloat chainBuffer = new BigFloat();
    

    void setStrength(int strength) {
        this.strength = strength;
    }

    
    int getStrength() {
        return strength;
    }

    
    void setSeedLength(int seedLength) {
        this.seedLength = seedLength;
    }

    
    int getSeedLength() {
        return seedLength;
    }

    
    void setNonceLength(int nonceLength) {
        this.nonceLength = nonceLength;
    }

    
    int getNonceLength() {
        return nonceLength;
    }

    
    void setKeyBuffer(BigFloat keyBuffer) {
        this.keyBuffer = keyBuffer;
    }

    
    BigFloat getKeyBuffer() {
        return keyBuffer;
    }

    
    void setCounter(DualFieldElement counter) {
        this.counter = counter;
    }

    
    DualFieldElement getCounter() {
        return counter;
    }

    
    void setValueBuffer(BigFloat buffer) {
        this.valueBuffer = buffer;
    }

    
    BigFloat getValueBuffer() {
        return valueBuffer;
    }

    
    void setChainBuffer(BigFloat buffer) {
        this.chainBuffer = buffer;
    }

    
    BigFloat getChainBuffer() {
        return chainBuffer;
    }

    
}
