/*
 * Declares how a document keeps, messages and tracks its listeners: each listener is registered
 * under a key, and that key is then used to fetch it, to mark it dirty and to choose whether it is
 * held strongly.
 */
package com.adobe.pdfjt.pdf.document.listener;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

/**
 * A document's listeners, kept under keys (usually the listener's class). A listener is held
 * softly unless it is dirty or held strongly, so that an unused one can be collected.
 */
public interface DocumentListenerRegistry
{
    /**
     * Sends the message to every listener; returns the failures, or null when none failed.
     */
    PDFUnableToCompleteOperationException[] sendMessage(DocumentMessage message, boolean failOnNonClose)
        throws PDFUnableToCompleteOperationException;

    /**
     * False when the key is already in use.
     */
    boolean registerListener(Object key, DocumentListener listener);

    boolean deregisterListener(Object key);

    /**
     * The listener under the key, or null when there is none or it has been collected.
     */
    DocumentListener getListener(Object key);

    /**
     * Returns the former dirty state.
     */
    boolean markDirty(Object listenerKey, boolean dirty);

    boolean isDirty(Object listenerKey);

    /**
     * Answers for all keys at once, so a caller need not know every key to learn whether any
     * listener is dirty.
     */
    boolean isAnyListenerDirty();

    /**
     * Returns the former state.
     */
    boolean holdStrongly(Object listenerKey, boolean strongly);

    boolean isHeldStrongly(Object listenerKey);

    boolean isAnyListenerHeldStrongly();
}
