/*
 * Pairs an encoded result of any type with its Encoding and a length. Every field can be replaced
 * after construction, and the length is stored as given, never checked against the output.
 */
package com.adobe.pdfjt.core.util;

/**
 * Class to hold both the encoded output & meta data.
 */
public class EncodedData<T> {

    public EncodedData(Encoding encoding, int outputDataLength, T encodedOutput){
        this.encodedDataLength = outputDataLength;
        this.encoding = encoding;
        this.encodedOutput = encodedOutput;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }

    public int getEncodedDataLength() {
        return encodedDataLength;
    }

    public void setEncodedDataLength(int encodedDataLength) {
        this.encodedDataLength = encodedDataLength;
    }

    public T getEncodedOutput() {
        return encodedOutput;
    }

    public void setEncodedOutput(T encodedOutput) {
        this.encodedOutput = encodedOutput;
    }

    /**
     * Package-private, so util classes may read or set these two without the accessors.
     */
    Encoding encoding;
    int encodedDataLength;
    private T encodedOutput;

}
