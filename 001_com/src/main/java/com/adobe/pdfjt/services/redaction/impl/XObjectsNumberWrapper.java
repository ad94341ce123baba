/*
 * Hands out two independent int counters, each starting at zero and returning its current value
 * before advancing.
 */
package com.adobe.pdfjt.services.redaction.impl;

class XObjectsNumberWrapper {

    private int firstCounter;

    private int secondCounter = 0;

    public XObjectsNumberWrapper() {
        this.secondCounter = 0;
    }

    public int nextSecond() {
        return secondCounter++;
    }

    public int nextFirst() {
        return firstCounter++;
    }
}
