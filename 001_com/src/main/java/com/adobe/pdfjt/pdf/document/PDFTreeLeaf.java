/*
 * Wraps a leaf dictionary of a PDF name or number tree, whose array under the tree's name key
 * holds alternating key and value objects in ascending key order. Lookups such as keyValue,
 * previousKey and inRange scan that flat array two elements at a time. putValue inserts a pair in
 * order, refreshes the Limits, and splits the array into a new sibling leaf once it passes the
 * split threshold, returning that leaf so the caller (PDFTreeList.addValue) can add it beside this
 * one. deleteValue and the iterator's remove drop whole pairs, and resetLimits carries Limits
 * changes up the parent chain. The factories attach the parent, which resetLimits needs.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosScalarOps;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ListIterator;

/**
 * <code>com.adobe.pdfjt.pdf.document.PDFTreeLeaf</code> is an internal implementation object
 * used to represent leaf nodes in the tree structure of PDF Name and Number trees.
 */
class PDFTreeLeaf<K, V> extends PDFTreeNode<K, V>
{

	/**
	 * Private so that every leaf is built through getInstance or newInstance, which also set the
	 * parent.
	 */
	private PDFTreeLeaf(final CosObject root, final ASName nameDictionaryKey)
	throws PDFInvalidDocumentException
	{
		super(root, nameDictionaryKey);
	}
	


	/**
	 * Returns null for a null Cos object and reuses a cached wrapper, so one dictionary maps to
	 * one leaf object; the parent is set even on a cached instance, replacing any earlier one.
	 */
	public static
	<K, V> PDFTreeLeaf<K, V> getInstance(final CosObject root,
	                                     final PDFTreeNode<K, V> parent,
	                                     final ASName nameDictionaryKey)
	throws PDFInvalidDocumentException
	{
		if (PDFCosObject.checkNullCosObject(root) == null)
		{
			return null;
		}

		PDFTreeLeaf<K, V> result =
			PDFCosObject.getCachedInstance(root, PDFTreeLeaf.class);

		if (result == null)
		{
			result = new PDFTreeLeaf<K, V>(root, nameDictionaryKey);
		}

		result.setParent(parent);

		return result;
	}



	/**
	 * insertValue runs before setParent; on an empty dictionary putValue takes its first-pair
	 * branch, which builds the array and sets Limits directly to [key, key] without needing a
	 * parent.
	 */
	static
	<K, V> PDFTreeLeaf<K, V> newInstance(final PDFDocument pdfDoc,
	                                     final PDFTreeNode<K, V> parent,
	                                     final ASName nameDictionaryKey,
	                                     final CosScalar key,
	                                     final CosObject value)
	throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
	       PDFSecurityException
	{
		final CosDictionary dict = PDFCosObject.newCosDictionary(pdfDoc);

		final PDFTreeLeaf<K, V> result =
			new PDFTreeLeaf<K, V>(dict, nameDictionaryKey);

		result.insertValue(key, value);

		result.setParent(parent);

		return result;
	}


	/**
	 * The parent is set before resetLimits, because resetLimits returns early when there is no
	 * parent; the array is used as given, so its pairs must already be in key order for Limits
	 * taken from its first and last keys to be right.
	 */
	static
	<K, V> PDFTreeLeaf<K, V> newInstance(final PDFDocument pdfDoc,
	                                     final PDFTreeNode<K, V> parent,
	                                     final ASName nameDictionaryKey,
	                                     final CosArray keyValArray)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final CosDictionary dict = PDFCosObject.newCosDictionary(pdfDoc);

		final PDFTreeLeaf<K, V> result =
			new PDFTreeLeaf<K, V>(dict, nameDictionaryKey);

		result.setParent(parent);

		result.getCosDictionary().put(nameDictionaryKey, keyValArray);

		result.resetLimits();

		return result;
	}



	/**
	 * Returns a negative result below the lower limit, a positive one above the upper limit, and 0
	 * inside; a missing limit leaves that side open. With limits "b" to "m": "a" gives negative,
	 * "b" gives 0 (the first check returns the zero compare), "z" gives positive.
	 */
	@Override
	protected int inRange(final CosScalar key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final CosScalar lowerLimit = this.getLimitLower();

		int result;

		if (lowerLimit != null)
		{
			result = CosScalarOps.compareTo(key, lowerLimit);

			if (result <= 0)
			{
				return result;
			}
		}

		final CosScalar upperLimit = this.getLimitUpper();

		if (upperLimit != null)
		{
			result = CosScalarOps.compareTo(key, upperLimit);

			if (result >= 0)
			{
				return result;
			}
		}

		return 0;
	}



	/**
	 * Scans only even indexes and returns the element after the matching key; returns null when
	 * the key is absent or the leaf has no array.
	 */
	@Override
	protected CosObject keyValue(final CosScalar key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());

		if (keyValArray != null)
		{
			for (int i = 0; i < keyValArray.size(); i = i + 2)
			{
				final CosScalar scalar = (CosScalar)keyValArray.get(i);

				if (CosScalarOps.equivalent(scalar, key))
				{
					return keyValArray.get(i + 1);
				}
			}
		}

		return null;
	}



	/**
	 * Returns the greatest key strictly less than the given one. With keys a, c, e: "d" gives c,
	 * "a" gives null, and "z" falls out of the loop and gives e.
	 */
	@Override
	protected CosScalar previousKey(final CosScalar key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		CosScalar prevScalar = null;

		final CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());

		if (keyValArray != null)
		{
			for (int i = 0; i < keyValArray.size(); i = i + 2)
			{
				final CosScalar scalar = (CosScalar)keyValArray.get(i);

				if (CosScalarOps.compareTo(scalar, key) >= 0)
				{
					return prevScalar;
				}

				prevScalar = scalar;
			}
		}

		return prevScalar;
	}



	@Override
	public boolean isEmpty()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());

		if (keyValArray == null)
		{
			return true;
		}

		return keyValArray.isEmpty();
	}



	@Override
	protected
	boolean deleteValue(final CosScalar key)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A key outside this leaf's Limits cannot be stored here, so the scan is skipped.
		if (this.inRange(key) != 0)
		{
			return false;
		}

		final CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());

		if (keyValArray == null)
		{
			return false;
		}

		final int keyValArraySize = keyValArray.size();

		for (int i = 0; i < keyValArraySize; i = i + 2)
		{
			final CosScalar scalar = (CosScalar)keyValArray.get(i);

			if (CosScalarOps.compareTo(scalar, key) == 0)
			{
				// After the key is removed, its value shifts into index i, so the same index is
				// removed twice.
				keyValArray.remove(i);

				keyValArray.remove(i);

				// When the last pair is gone the Limits are left untouched, since resetLimits
				// would read index 0 of an empty array.
				if (keyValArray.size() != 0)
				{
					this.resetLimits();
				}

				return true;
			}
		}

		return false;
	}



	/**
	 * Passes overwrite as false, so inserting a key that is already present throws instead of
	 * replacing it.
	 */
	PDFTreeNode<K, V> insertValue(final CosScalar key,
	                              final CosObject value)
	throws PDFInvalidDocumentException, PDFIOException,
	       PDFInvalidParameterException, PDFSecurityException
	{
		return this.putValue(key, value, false);
	}



	/**
	 * Returns null when the leaf did not split, or the new leaf holding the upper part of the
	 * pairs when it did.
	 */
	@Override
	protected
	PDFTreeNode<K, V> putValue(final CosScalar key,
	                           final CosObject value,
							   final boolean overwrite)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	       PDFInvalidParameterException
	{
		CosArray keyValArray;

		keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());
	
		if (keyValArray == null)
		{
			// First pair in this leaf: the new array's only key is both the lower and the upper
			// limit, and no split is possible yet.
			keyValArray = PDFCosObject.newCosArray(this.getPDFDocument());

			keyValArray.add(key);
			keyValArray.add(value);

			this.setDictionaryValue(this.getNameDictionaryKey(), keyValArray);

			this.setLimits(key, key);

			return null;
		}
		else
		{
			boolean isDone = false;

			final int keyValArraySize = keyValArray.size();

			for (int index = 0;
			     (index < keyValArraySize) && (!isDone);
			     index = index + 2)
			{
				final CosScalar keyFromArray =
					(CosScalar)keyValArray.get(index);

				final int result =
					CosScalarOps.compareTo(keyFromArray, key);

				// The first stored key that is not smaller than the new key marks where the pair
				// belongs.
				if (result >= 0)
				{
					if ((!overwrite) && (result == 0))
					{
						final PDFInvalidParameterException e =
							new PDFInvalidParameterException(
								"Value already associated with this name, " +
								key);

						throw e;
					}

					if ((overwrite) && (result == 0))
					{
						keyValArray.set(index, key);
						keyValArray.set(index + 1, value);
					}
					else
					{
						// Adding the value and then the key at the same index leaves the key
						// first; for [a,x,c,y] and key b, index 2 holds c, giving [a,x,v,c,y] and
						// then [a,x,b,v,c,y].
						keyValArray.add(index, value);

						keyValArray.add(index, key);
					}

					isDone = true;

					break;
				}
			}

			// The key is greater than every stored key, so the pair is appended at the end.
			if (!isDone)
			{
				keyValArray.add(key);
				keyValArray.add(value);
			}

			this.resetLimits();
		}

		return this.splitLeaf();
	}



	/**
	 * A leaf with no parent gets no Limits, matching the PDF rule that a tree's root carries none.
	 * Otherwise the lower limit is the key at index 0 and the upper limit is the key at size minus
	 * 2, the last pair's key. The call then climbs to the parent, so every ancestor's Limits
	 * follow the change.
	 */
	@Override
	protected void resetLimits()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (mParentNode == null)
		{
			return;
		}

		final CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());

		if (keyValArray == null)
		{
			return;
		}

		this.setLimitLower((CosScalar)keyValArray.get(0));

		this.setLimitUpper((CosScalar)keyValArray.get(keyValArray.size() - 2));


		mParentNode.resetLimits();
	}



	/**
	 * Split an array near its middle when it holds more than 64 key/value pairs.
	 * 
	 * @param keyValArray The CosArray which will be split up into two
	 * PDFCosArrays.  Note that this method relies on the fact that name tree
	 * arrays must always be an even length and so splits will always occur at
	 * even numbered indexes.
	 * 
	 * @return null if no split was performed.  Otherwise returns the second
	 * half of the split array.  The first half of the split array is
	 * left in place.
	 * 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFCosParseException 
	 */
	private CosArray splitArray(final CosArray keyValArray)
	throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException,
		   PDFSecurityException
	{
		// Counts pairs, not array elements, because every pair takes two elements.
		final int arraySize = keyValArray.size() >> 1; // number of pairs in array

		if (arraySize <= SPLIT_NUMBER)
		{
			return null;
		}

		// Rounds half the pair count down to an even element index, so the cut never separates a
		// key from its value; with 65 pairs (130 elements), 65>>1=32 and 32<<1=64, so the pairs
		// before element 64 stay and the rest move.
		final int splitIndex =
			((arraySize >> 1) << 1);

		final CosArray result = keyValArray.splitBefore(splitIndex);

		return result;
	}

		
	
	/**
	 * Split a leaf if necessary.
	 * 
	 * @return The new leaf that was removed from the original, or null
	 * if no split was performed.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException  
	 */
	PDFTreeNode<K,V> splitLeaf()
	throws PDFInvalidDocumentException, PDFIOException,
		   PDFSecurityException
	{
		CosArray keyValArray =
			this.getDictionaryArrayValue(this.getNameDictionaryKey());
	
		keyValArray = this.splitArray(keyValArray);

		if (keyValArray == null)
		{
			return null;
		}

		// Shrinks this leaf's upper limit to its remaining last key before the new sibling is
		// created.
		this.resetLimits();

		// The new leaf shares this leaf's parent and gets its own Limits in newInstance; the
		// caller still has to place it in the parent's kids list.
		return PDFTreeLeaf.newInstance(this.getPDFDocument(),
		                               this.getParent(),
		                               this.getNameDictionaryKey(),
		                               keyValArray);
	}



	@Override
	protected
	ListIterator<PDFTreeNode<K, V>.InternalEntry> treeNodeListIterator()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return this.new LeafIterator();
	}



	/**
	 * Walks the pairs, consuming two array elements per step; afterNext and afterPrevious record
	 * the last move so remove knows which way the pair lies.
	 */
	private class LeafIterator
	implements ListIterator
	{
		LeafIterator()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
		{
			final CosArray keyValArray =
				PDFTreeLeaf.this.getDictionaryArrayValue(PDFTreeLeaf.this.getNameDictionaryKey());

			// With no array the inner iterator stays null, and hasNext and hasPrevious report
			// false.
			if (keyValArray != null)
			{
				listIterator = keyValArray.listIterator();
			}
		}



		private ListIterator<CosObject> listIterator;

		boolean afterNext = false;

		boolean afterPrevious = false;



		public boolean hasNext()
		{
			if (listIterator == null)
			{
				return false;
			}

			return listIterator.hasNext();
		}



		/**
		 * Reads the key and then the value, leaving the cursor after the value.
		 */
		public PDFTreeNode<K, V>.InternalEntry nextEntry()
		{
			if (listIterator == null)
			{
				return null;
			}

			final CosScalar key = (CosScalar)listIterator.next();

			final CosObject value = listIterator.next();

			this.afterNext = true;

			this.afterPrevious = false;

			return PDFTreeLeaf.this.new InternalEntry(key, value);
		}



		/**
		 * After next, the first remove drops the value, previous steps back onto the key, and the
		 * second remove drops it; after previous, the key goes first and next steps over the
		 * value.
		 */
		public void remove()
		{
			if (listIterator != null)
			{
				if ((!this.afterNext) && (!this.afterPrevious))
					throw new IllegalStateException(
						"neither next nor previous have been called, " +
						"or remove or add have been called after " +
						"the last call to * next or previous.");

				listIterator.remove();

				if (this.afterNext)
				{
					listIterator.previous();
				}
				else
				{
					listIterator.next();
				}

				listIterator.remove();

				this.afterPrevious = false;

				this.afterNext = false;
			}

			// The Limits are recomputed unless the leaf is now empty; a PDFException is wrapped in
			// an IllegalStateException because ListIterator.remove cannot throw checked
			// exceptions.
			try
			{
				if (!PDFTreeLeaf.this.isEmpty())
				{
					PDFTreeLeaf.this.resetLimits();
				}
			}
			catch (final PDFException e)
			{
				final IllegalStateException wrapper =
					new IllegalStateException(
						"Error during PDFTreeLeafIterator.remove().");
				wrapper.initCause(e);
				throw wrapper;
			}
		}



		public int nextIndex()
		{
			throw new UnsupportedOperationException();
		}



		public int previousIndex()
		{
			throw new UnsupportedOperationException();
		}



		public boolean hasPrevious()
		{
			if (listIterator == null)
			{
				return false;
			}

			return listIterator.hasPrevious();
		}



		/**
		 * Moving backward meets the value before its key, so the two reads run in the reverse of
		 * nextEntry's order.
		 */
		public PDFTreeNode<K, V>.InternalEntry previousEntry()
		{
			final CosObject value = listIterator.previous();

			final CosScalar key = (CosScalar)listIterator.previous();

			this.afterNext = false;

			this.afterPrevious = true;

			return PDFTreeLeaf.this.new InternalEntry(key, value);
		}



		public void addEntry(final PDFTreeNode<K, V>.InternalEntry entry)
		{
			throw new UnsupportedOperationException();
		}



		public void setEntry(final PDFTreeNode<K, V>.InternalEntry entry)
		{
			throw new UnsupportedOperationException();
		}



		/**
		 * The raw ListIterator methods cast their arguments and delegate to the typed entry
		 * methods.
		 */
		public void add(final Object e)
		{
			this.addEntry((PDFTreeNode<K, V>.InternalEntry)e);
		}



		public void set(final Object e)
		{
			this.setEntry((PDFTreeNode<K, V>.InternalEntry)e);
		}



		public Object previous()
		{
			return this.previousEntry();
		}



		public Object next()
		{
			return this.nextEntry();
		}
	}
}
