package com.adobe.pdfjt.pdf.document.listener;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A base for a PDFDocument-specific registry of listeners.
 **/
public abstract class DocumentListenerRegistryBase implements DocumentListenerRegistry
{
	/**
	 * Information about each listener which must be maintained by the registry:
	 * whether the listener is held strongly, whether it is dirty, and whether
	 * it is referenced softly.
	 */
	public static final class ListenerEntry
	{
		/**
		 * Whether the listener is held through a soft reference, so that it may be
		 * garbage collected.
		 */
		private boolean wrapped;
		/**
		 * The key under which the listener is registered.
		 */
		private final Object key;
		/**
		 * Is the listener itself, possibly wrapped in a soft reference.
		 */
		private Object reference;
		/**
		 * This reference queue receives the soft references whose listeners
		 * have been garbage collected.
		 */
		private final ReferenceQueue queue;

		/**
		 * Is the listener dirty.
		 */
		private boolean dirty;
		/**
		 * Is the listener held strongly. A strongly held listener is held even in absence of another
		 * reference to the listener.
		 */
		private boolean heldStrongly;

		/**
		 * When some object is registered to receive message from the PDFDocument, an entry
		 * is created here, so that the listener may be remembered as needed.
		 * @param isWrapped whether the entry holds a soft rather than a hard reference to the listener instance.
		 * @param theQueue this queue is used to find entries which have had
		 * their listener soft-reference collected, so that the key can be removed from the
		 * map of keys to listeners.
		 * @param listenerKey An object which is to become a key to the added listener instance.
		 * The key is used later to unregister a listener corresponding to a particular key.
		 * @param listener is to get messages from the document processing.
		 * @see #getListener2()
		 */
		ListenerEntry(boolean isWrapped, ReferenceQueue theQueue, Object listenerKey, DocumentListener listener)
		{
			// A wrapped entry gets its own SoftListenerRef on the shared registry queue. Once the
			// listener is collected, purgeCollectedEntries finds the key there and drops the
			// entry.
			this.wrapped = isWrapped;
			this.key = listenerKey;
			this.queue = theQueue;
			if (this.wrapped) {
				this.reference = new SoftListenerRef(this.queue, this.key, listener);
			} else {
				this.reference = listener;
			}
		}

		/**
		 * Get the listener, taking care to take out contents of soft references if needed.
		 * @return the listener for this entry.
		 */
		DocumentListener getListener2()
		{
			if (wrapped) {
				// May return null for a soft entry whose listener was collected, so every caller
				// must check for null.
				return (DocumentListener)((SoftListenerRef)reference).get();
			} else {
				return (DocumentListener)reference;
			}
		}

		/**
		 * Convert the listener reference to a soft reference.
		 * If the reference is already soft, this method is a no-op.
		 */
		void makeSoft()
		{
			if (wrapped) {
				return;
			}
			// The new soft reference uses the registry queue and this key, so collection of the
			// listener removes the entry by key.
			reference = new SoftListenerRef(queue, key, reference);
			wrapped = true;
		}

		/**
		 * This method causes the reference that the entry holds to be a strong reference.
		 * If the reference is already strong, this method is a no-op.
		 */
		void makeStrong()
		{
			if (!wrapped) {
				return;
			}
			// Read the referent before clearing; after clear() get() returns null. If the listener
			// was already collected, the entry now holds null strongly.
			SoftListenerRef safe = (SoftListenerRef)reference;
			Object uhoh = safe.get();
			// clear() also nulls the key, so the reference enqueued next gives
			// purgeCollectedEntries no key of this entry.
			safe.clear();
			safe.enqueue();
			reference = uhoh;
			wrapped = false;
		}

		/**
		 * Can the entries listener be garbage collected if the only reference to it is our private "soft" version?
		 * @return whether or not an additional reference to the listener object is needed to hold it around.
		 */
		boolean isSoft()
		{
			return wrapped;
		}

		/**
		 * Mark the listener as dirty.
		 * @param mark whether the listener is now to be marked as dirty or not.
		 * @return whether the listener was already dirty or not.
		 */
		boolean setDirty(boolean mark)
		{
			boolean old = dirty;
			dirty = mark;
			return old;
		}

		/**
		 * Check to see whether or not the listener has been marked as dirty.
		 * @return whether or not the listener has been marked as dirty.
		 */
		boolean isDirty2()
		{
			return dirty;
		}

		/**
		 * Mark the listener as being held strongly.
		 * @param mark whether the listener is now to be marked as held strongly or not.
		 * @return whether the listener was already held strongly or not.
		 */
		boolean setHeldStrongly(boolean mark)
		{
			boolean old = heldStrongly;
			heldStrongly = mark;
			return old;
		}

		/**
		 * Check to see whether or not the listener has been marked as held strongly.
		 * @return whether or not the listener has been marked as held strongly.
		 */
		boolean isHeldStrongly2()
		{
			return heldStrongly;
		}

		/**
		 * Entries are equal when their listeners are equal.
		 */
		public boolean equals(Object o)
		{
			if (o == null) {
				return false;
			}
			if (!(o instanceof ListenerEntry)) {
				return false;
			}
			ListenerEntry entry = (ListenerEntry)o;
			// Compares listeners with their own equals, not by identity as the registry map does.
			return getListener2().equals(entry.getListener2());
		}

		/**
		 * Hash the object according by the listener.
		 * @return hash code of the listener.
		 */
		public int hashCode()
		{
			return getListener2().hashCode();
		}

	}

	/**
	 * A soft reference to a listener which remembers the key it was registered under.
	 */
	private final static class SoftListenerRef extends SoftReference
	{
		/**
		 * The key under which the listener was registered.
		 */
		private Object key;

		/**
		 * Create a soft reference to a listener, remembering its key.
		 * @param q the reference queue on which this reference is enqueued once the listener is collected.
		 * @param key the key under which the listener is registered.
		 * @param listener is the object which is to receive messages from the {@link PDFDocument}.
		 */
		SoftListenerRef(ReferenceQueue q, Object key, Object listener)
		{
			// The queue receives this reference once the collector clears the listener, with the
			// key still set.
			super(listener, q);
			this.key = key;
		}

		/**
		 * Get the key under which the listener is registered.
		 * @return the key under which the listener is registered.
		 */
		Object getKey()
		{
			return key;
		}

		/**
		 * Clear the key along with the reference.
		 */
		public void clear()
		{
			// The key goes with the referent, so a reference cleared here no longer names its
			// entry.
			key = null;
			super.clear();
		}
	}

	/**
	 * Maps each registration key, by identity, to its listener entry.
	 */
	private final Map<Object, ListenerEntry> entries;


	/**
	 * A reference queue is used to track what entries in the map are to be garbage collected.
	 */
	private final ReferenceQueue referenceQueue;

	/**
	 * The document to which all listeners of this registry pertain.
	 */
	protected PDFDocument pdfDocument;

	/**
	 * True only while sendMessage runs; registerListener refuses then, but deregistration is not
	 * blocked.
	 */
	private boolean sendingMessage;

	/**
	 * Construction of the doc-listener registry is used for
	 * storing listeners belonging to the indicated document.
	 * @param doc is the document to which all listeners of this registry will pertain.
	 */
	public DocumentListenerRegistryBase(PDFDocument doc)
	{
		this.entries = new IdentityHashMap<Object, ListenerEntry>();
		this.referenceQueue = new ReferenceQueue();
		this.sendingMessage = false;
		this.pdfDocument = doc;
	}

	/**
	 * Sends to listeners in iterateListeners order and skips collected ones. With failOnNonClose
	 * false, the first failure is rethrown and later listeners get nothing; with true, all
	 * failures are returned. Returns null when nothing failed.
	 */
	public PDFUnableToCompleteOperationException[] sendMessage(DocumentMessage message, boolean failOnNonClose)
		throws PDFUnableToCompleteOperationException
	{
		try {
			// Registration is refused while a message is being sent.
			this.sendingMessage = true;
			// Stays null when failures are not collected, and the catch then rethrows instead of
			// adding.
			List<PDFUnableToCompleteOperationException> filterFails = null;
			if (failOnNonClose) {
				filterFails = new ArrayList<PDFUnableToCompleteOperationException>();
			}
			// The dirty flag is taken before the purge, from all entries still in the map.
			message.setListenersDirty(isAnyListenerDirty());
			purgeCollectedEntries();
			List<Object> keys = new ArrayList<Object>();
			for (Iterator i = iterateListeners(); i.hasNext(); ) {
				keys.add(i.next());
			}
			for (Iterator i = keys.iterator(); i.hasNext(); ) {
				Object key = i.next();
				ListenerEntry entry = entries.get(key);
				DocumentListener send = entry == null ? null : entry.getListener2();
				try {
					// A softly held listener may have been collected.
					if (send != null) {
						send.message(message);
					}
				} catch (PDFUnableToCompleteOperationException e) {
					if (failOnNonClose) {
						// Collect to return at the end.
						filterFails.add(e);
					} else {
						throw e;
					}
				}
			}
			// Removes listeners collected while the message was being delivered.
			purgeCollectedEntries();
			if (filterFails == null || filterFails.isEmpty()) {
				return null;
			} else {
				return filterFails.toArray(new PDFUnableToCompleteOperationException[filterFails.size()]);
			}
		} finally {
			// Allow registration again.
			this.sendingMessage = false;
		}
	}

	/**
	 * Keys are matched by identity; a key already in use, or a call during sendMessage, returns
	 * false. New entries are always strong, not dirty and not held strongly.
	 */
	public boolean registerListener(Object key, DocumentListener listener)
	{
		// A message is being sent, so registration of a listener is not possible.
		if (this.sendingMessage) {
			return false;
		}
		// Purge first so a key whose listener was collected can be registered again.
		purgeCollectedEntries();
		ListenerEntry entry = entries.get(key);
		if (entry != null) {
			return false;
		}
		entry = new ListenerEntry(false, referenceQueue, key, listener);
		entries.put(key, entry);
		notifyListenerAdded(key, entry);
		return true;
	}

	public boolean deregisterListener(Object key)
	{
		purgeCollectedEntries();
		return unregisterListener(key);
	}

	/**
	 * Remove the listener registered under the key.
	 * @param key is the key to identify a listener to be removed as a listener.
	 * @return whether the operation was successful.
	 */
	private boolean unregisterListener(Object key)
	{
		// The subtype is told only when an entry was actually removed.
		ListenerEntry entry = entries.remove(key);
		if (entry == null) {
			return false;
		}
		notifyListenerRemoved(key, entry);
		return true;
	}

	public DocumentListener getListener(Object key)
	{
		purgeCollectedEntries();
		ListenerEntry entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		DocumentListener listener = entry.getListener2();
		// Since this entry may hold a soft reference
		// to the listener, the listener may now be null.
		if (listener == null) {
			// The collected reference is normally queued by now, so this drops the stale entry.
			purgeCollectedEntries();
		}
		return listener;
	}

	public boolean markDirty(Object listenerKey, boolean dirty)
	{
		purgeCollectedEntries();
		ListenerEntry l = entries.get(listenerKey);
		if (l == null) {
			return false;
		}
		// An entry is soft only while it is neither dirty nor held strongly. Both flags must be
		// clear before makeSoft.
		boolean oldDirty = l.setDirty(dirty);
		if (dirty && l.isSoft()) {
			// A dirty listener must not be garbage collected.
			l.makeStrong();
			notifyListenerChanged(listenerKey, l);
		} else if (!dirty && !l.isSoft() && !l.isHeldStrongly2()) {
			// The listener no longer contains data which needs to be
			// maintained, allow the listener to be garbage collected.
			l.makeSoft();
			notifyListenerChanged(listenerKey, l);
		}
		purgeCollectedEntries();
		return oldDirty;
	}

	public boolean isDirty(Object listenerKey)
	{
		ListenerEntry l = entries.get(listenerKey);
		if (l == null) {
			return false;
		}
		boolean ret = l.isDirty2();
		// The subtype is notified on every query, even though nothing changed.
		notifyListenerChanged(listenerKey, l);
		return ret;
	}

	public boolean isAnyListenerDirty()
	{
		// isDirty calls notifyListenerChanged during this iteration; a subtype that changes the
		// map there would break the key-set iterator.
		for (Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
			if (isDirty(i.next())) {
				return true;
			}
		}
		return false;
	}

	public boolean holdStrongly(Object listenerKey, boolean strongly)
	{
		purgeCollectedEntries();
		ListenerEntry l = entries.get(listenerKey);
		if (l == null) {
			return false;
		}
		// Mirrors markDirty: held strongly forces a strong reference, and release makes it soft
		// only if the entry is also not dirty.
		boolean ret = l.setHeldStrongly(strongly);
		if (strongly && l.isSoft()) {
			// A strongly held listener must not be garbage collected.
			l.makeStrong();
			notifyListenerChanged(listenerKey, l);
		} else if (!strongly && !l.isSoft() && !l.isDirty2()) {
			// The listener no longer contains data which needs to be
			// maintained, allow the listener to be garbage collected.
			l.makeSoft();
			notifyListenerChanged(listenerKey, l);
		}
		purgeCollectedEntries();
		return ret;
	}

	public boolean isHeldStrongly(Object listenerKey)
	{
		ListenerEntry l = entries.get(listenerKey);
		if (l == null) {
			return false;
		}
		return l.isHeldStrongly2();
	}

	public boolean isAnyListenerHeldStrongly()
	{
		for (Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
			if (isHeldStrongly(i.next())) {
				return true;
			}
		}
		return false;
	}

	protected abstract void notifyListenerAdded(Object listenerKey, ListenerEntry listener);

	protected abstract void notifyListenerRemoved(Object listenerKey, ListenerEntry listener);

	protected abstract void notifyListenerChanged(Object listenerKey, ListenerEntry listener);

	protected abstract Iterator getListenerIterator();

	/**
	 * Use the subtype's iterator over the registered keys, or the map's keys if it provides none.
	 */
	private Iterator iterateListeners()
	{
		// With no subtype order, keys come in IdentityHashMap order, which is unspecified.
		Iterator i = getListenerIterator();
		if (i != null) {
			return i;
		}
		return entries.keySet().iterator();
	}

	/**
	 * Look at the reference queue to learn which listeners of this registry
	 * have been garbage collected, so their keys may be removed from the registry.
	 */
	private void purgeCollectedEntries()
	{
		// Each polled reference still carries its key unless clear() was called on it;
		// unregisterListener also notifies the subtype.
		Reference r = null;
		while ((r = referenceQueue.poll()) != null) {
			Object eliminate = ((SoftListenerRef)r).getKey();
			unregisterListener(eliminate);
		}
	}

}
