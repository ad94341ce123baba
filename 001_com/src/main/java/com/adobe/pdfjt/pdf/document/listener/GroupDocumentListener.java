package com.adobe.pdfjt.pdf.document.listener;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A utility listener which relays messages to a nested series of listeners
 * in a given order.
 */
public class GroupDocumentListener extends DocumentListenerRegistryBase implements DocumentListener
{


	/**
	 * Construct an empty group listener for a document.
	 * @param docA is the document for which the listeners are registered.
	 * @param listenerKey is the key under which this listener is registered with the document's registry.
	 */
	protected GroupDocumentListener(PDFDocument docA, Object listenerKey)
	{
		super(docA);
		this.listenerKey = listenerKey;
		this.listenerOrder = new ArrayList();
	}

	/**
	 * Register a listener with this key to receive events for the document this
	 * listener is receiving events for.
	 * @param order the position in the notification order; Integer.MIN_VALUE makes
	 * the listener the head, Integer.MAX_VALUE makes it the tail.
	 * @param listenerKey is to be the identity of the key which is to be used to later
	 * identify and deregister this particular listener from the ordered list of listeners.
	 * @param listenerB is the listener instance to receive messages from PDFDocuments.
	 * @return true if the listener was added, false if the key was previously in use
	 * by another listener.
	 * @see #registerListener(Object, DocumentListener)
	 */
	public boolean registerListener(int order, Object listenerKey, DocumentListener listenerB)
	{
		// The key enters the order only after base registration succeeds, so a duplicate key or a
		// refused call leaves the order untouched.
		boolean ret = super.registerListener(listenerKey, listenerB);
		if (ret) {
			insertIntoOrder(order, listenerKey);
		}
		return ret;
	}

	public boolean registerListener(Object listenerKey, DocumentListener listener)
	{
		// Without an explicit order the listener becomes the tail.
		return this.registerListener(Integer.MAX_VALUE, listenerKey, listener);
	}

	/**
	 * Insert the key into the notification order, keeping the head listener
	 * first and the tail listener last.
	 * @param order the requested position; Integer.MIN_VALUE makes the key the head,
	 * Integer.MAX_VALUE makes it the tail.
	 * @param listenerKey the key of the registered listener.
	 */
	private void insertIntoOrder(int order, Object listenerKey)
	{
		if (order == Integer.MIN_VALUE) {
			this.headListener = listenerKey;
		}
		if (order == Integer.MAX_VALUE) {
			this.tailListener = listenerKey;
		}

		// Example: with order [H, A, T], H the head and T the tail, order -5 inserts at 1 to give
		// [H, K, A, T]. Order 10 inserts at 2 to give [H, A, K, T].
		if (order <= 0) {
			if (this.headListener == null || listenerKey == this.headListener) {
				order = 0;
			} else {
				order = 1;
			}
		} else if (order >= listenerOrder.size()) {
			order = listenerOrder.size();
			// With MAX_VALUE the new key has just become the tail, so it is appended after the
			// previous tail.
			if (tailListener == null || listenerKey == tailListener) {
				order = listenerOrder.size();
			} else {
				order = listenerOrder.size() - 1;
			}
		}

		listenerOrder.add(order, listenerKey);
	}

	/**
	 * Remove the key from the notification order, clearing the head or tail if it was one.
	 * @param listenerKey is the registration identity of the listener.
	 */
	private void unregisterListener(Object listenerKey)
	{
		// List removal uses equals, while head and tail are matched by identity.
		listenerOrder.remove(listenerKey);
		if (headListener == listenerKey) {
			headListener = null;
		}
		if (tailListener == listenerKey) {
			tailListener = null;
		}
	}

	public DocumentListenerProperties getProperties()
	{
		return new DocumentListenerProperties();
	}

	public void message(DocumentMessage messageType) throws PDFUnableToCompleteOperationException
	{
		// Failures from nested listeners are rethrown, not collected, so the first one stops
		// delivery to the rest.
		super.sendMessage(messageType, false);
	}

	protected void notifyListenerAdded(Object listenerKey, ListenerEntry entry)
	{
	}

	protected void notifyListenerChanged(Object listenerKey, ListenerEntry entry)
	{
	}

	protected Iterator getListenerIterator()
	{
		return listenerOrder.iterator();
	}

	protected void notifyListenerRemoved(Object listenerKey, ListenerEntry entry)
	{
		// Keeps the order list in step with every map removal, including purges of collected
		// listeners.
		unregisterListener(listenerKey);
	}

	public boolean holdStrongly(Object listenerIdentity, boolean holdStrongly)
	{
		boolean orig = super.holdStrongly(listenerIdentity, holdStrongly);
		if (orig != holdStrongly) {
			// When a nested flag changes, the group's own entry in the document registry is held
			// strongly exactly when any nested listener is.
			pdfDocument.getListenerRegistry().holdStrongly(listenerKey, super.isAnyListenerHeldStrongly());
		}
		return orig;
	}

	public boolean markDirty(Object listenerIdentity, boolean dirty)
	{
		boolean orig = super.markDirty(listenerIdentity, dirty);
		if (orig != dirty) {
			// Likewise, the group's own entry is marked dirty exactly when any nested listener is
			// dirty.
			pdfDocument.getListenerRegistry().markDirty(listenerKey, super.isAnyListenerDirty());
		}
		return orig;
	}


	/**
	 * The key under which this group listener is registered with the document's registry.
	 */
	protected Object listenerKey;


	/**
	 * The registration keys in the order in which messages are sent to the listeners.
	 */
	protected List listenerOrder;


	/**
	 * The key of the listener to be notified before all others.
	 */
	protected Object headListener;

	/**
	 * The key of the listener to be notified after all others.
	 */
	protected Object tailListener;

}
