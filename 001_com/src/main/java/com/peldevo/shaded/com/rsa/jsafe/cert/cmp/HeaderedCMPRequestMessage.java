package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;

import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;

/**
 * Common base for request messages, providing the elements
 * taken from the message header information.
 */
abstract class HeaderedCMPRequestMessage implements CMPRequestMessage {
    /**
     * The set of header information.
     */
    MessageHeaderInfo header;

    /**
     * Leaves header null, so the header-backed getters throw NullPointerException unless a
     * subclass sets header first.
     */
    HeaderedCMPRequestMessage() {
    }

    /**
     * Takes the set of header information and clones it into our local
     * object.
     *
     * @param header a set of properties used to create our local copy
     */
    HeaderedCMPRequestMessage(MessageHeaderInfo header) {
        if (header == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
        // Keeps a clone, so later changes to the caller's header do not alter this message.
        this.header = ((MessageHeaderInfo) header.clone());
    }

    @Override
    public List<Certificate> getExtraCertificates() {
        return header.getExtraCerts();
    }

    @Override
    public List<String> getFreeText() {
        return header.getFreeText();
    }

    @Override
    public List<byte[]> getGeneralInfo() {
        return header.getGeneralInfo();
    }

    @Override
    public Date getMessageTime() {
        // Always null in this base class, whatever the header holds; subclasses may override.
        return null;
    }

    @Override
    public GeneralName getRecipient() {
        return header.getRecipient();
    }

    @Override
    public byte[] getRecipientKeyID() {
        return header.getRecipientKeyID();
    }

    @Override
    public byte[] getRecipientNonce() {
        // Always null here; the header is not consulted.
        return null;
    }

    @Override
    public GeneralName getSender() {
        return header.getSender();
    }

    @Override
    public byte[] getSenderKeyID() {
        return header.getSenderKeyID();
    }

    @Override
    public byte[] getSenderNonce() {
        // Always null here; the header is not consulted.
        return null;
    }

    @Override
    public byte[] getTransactionID() {
        return header.getTransactionID();
    }

    @Override
    public int getVersion() {
        // Fixed at 2 for every message built on this base, independent of the header.
        return 2;
    }
}
