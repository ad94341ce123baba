package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Iterator;

/**
 * The <code>com.adobe.pdfjt.pdf.document.PDFTreeList</code> class used to represent an array of Name Tree
 * or Number Tree Nodes.  Used internally in the implementation of
 * methods and classes that provide Tree functionality.
 *
 * @see PDFTreeNode
 *
 */
public class PDFTreeList<K, V>
extends PDFCosArrayList<PDFTreeNode<K, V>>
{
	/**
	 * Parent and name live only on this wrapper, not in the COS array. getInstance overwrites them
	 * on every call, including for a cached instance.
	 */
	private PDFTreeNode<K, V>	parent = null;

	private ASName name;



	private PDFTreeList(final CosObject root)
	throws PDFInvalidDocumentException
	{
		super(root);
	}



	/**
	 * Returns null for a null COS object; a cached wrapper for the same array is reused.
	 */
	public static
	<K, V> PDFTreeList<K, V> getInstance(final CosObject root,
	                                     final PDFTreeNode<K, V> parent,
	                                     final ASName name)
	throws PDFInvalidDocumentException
	{
		if (PDFCosObject.checkNullCosObject(root) == null)
		{
			return null;
		}

		PDFTreeList<K, V> result =
				(PDFTreeList<K, V>)PDFCosObject.getCachedInstance(root, PDFTreeList.class);

		if (result == null)
		{
			result = new PDFTreeList<K, V>(root);
		}

		result.setName(name);

		result.setParent(parent);

		return result;
	}



	/**
	 * Construct a new <code>PDFTreeList</code>.
	 *
	 * @param pdfDoc	The document to which this object will be associated.
	 *
	 * @return A new <code>PDFTreeList</code>.
	 *
	 */
	static
	<K, V> PDFTreeList<K, V> newInstance(final PDFDocument pdfDoc,
										 final PDFTreeNode<K, V> parent,
										 final ASName name)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);

		final PDFTreeList<K, V> result = new PDFTreeList<K, V>(cosArray);

		result.setName(name);

		result.setParent(parent);

		return result;
	}



	static
	<K, V> PDFTreeList<K, V> newInstance(final PDFDocument pdfDoc,
	                                     final PDFTreeNode<K, V> parent,
	                                     final ASName name,
	                                     final PDFTreeNode<K, V> child)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		final PDFTreeList<K, V> result = PDFTreeList.newInstance(pdfDoc, parent, name);

		result.add(child);

		return result;
	}



	/**
	 * Set name (i.e., Kids, Names, Nums) for this array.
	 *
	 * @param name Name (i.e., Kids, Names, Nums) for this array.
	 *
	 */
	void setName(final ASName name)
	{
		this.name = name;
	}



	/**
	 * Set parent for this array.
	 *
	 * @param parent Parent for this array.
	 *
	 */
	void setParent(final PDFTreeNode<K, V> parent)
	{
		this.parent = parent;
	}



	/**
	 * Return parent for this array.
	 *
	 * @return Parent for this array.
	 */
	PDFTreeNode<K, V> getParent()
	{
		return this.parent;
	}



	/**
	 * Return name (i.e., Kids, Names, Nums) for this array.
	 *
	 * @return Name (i.e., Kids, Names, Nums) for this array.
	 */
	ASName getName()
	{
		return this.name;
	}



	/**
	 * A child dictionary holding this list's name key becomes a leaf; any other child becomes an
	 * intermediate node. Every element must be a dictionary for the cast.
	 */
	@Override
	public PDFTreeNode<K, V> itemInstantiator(final CosObject theCosObject)
	throws PDFInvalidDocumentException
	{
		if (((CosDictionary)theCosObject).containsKey(this.getName()))
		{
			return PDFTreeLeaf.<K, V>getInstance(theCosObject, this.getParent(), this.getName());
		}
		return PDFTreeNode.getInstance(theCosObject, this.getParent(), this.getName());
	}



	/**
	 * Split this array if necessary.
	 *
	 * @return The new array that was removed from this, or null if no split
	 * was performed.
	 *
	 */
	PDFTreeList<K, V> split()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Splits only above 64 nodes. With 65 nodes, splitBefore(32) leaves 32 here and moves 33
		// into the returned list, which keeps this list's parent and name; the caller must attach
		// it.
		if (this.size() <= PDFTreeNode.SPLIT_NUMBER)
		{
			return null;
		}

		final CosArray elements = this.getCosArray().splitBefore(this.size() / 2);

		return PDFTreeList.getInstance(elements, this.getParent(), this.getName());
	}



	/**
	 * Puts the pair into the first child whose range does not end below key. A key below every
	 * lower limit therefore lands in the first child, and one above every upper limit in the last.
	 * A child split off is inserted right after its source. Returns the part of this list split
	 * off, or null.
	 */
	PDFTreeList<K, V> addValue(final CosScalar key,
	                        final CosObject value,
	                        final boolean overwrite)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	       PDFInvalidParameterException
	{
		PDFTreeNode<K, V> lastNode = null;

		int itemIndex = 0;

		final Iterator<PDFTreeNode<K, V>> iter = this.iterator();

		while (iter.hasNext())
		{
			lastNode = iter.next();

			if (lastNode.inRange(key) <= 0)
			{
				final PDFTreeNode<K, V> splitNode =
					lastNode.putValue(key, value, overwrite);

				if (splitNode != null)
				{
					this.add(itemIndex + 1, splitNode);
				}

				return this.split();
			}

			itemIndex = itemIndex + 1;
		}

		final PDFTreeNode<K, V> splitNode =
			lastNode.putValue(key, value, overwrite);

		if (splitNode != null)
		{
			this.add(splitNode);
		}

		return this.split();
	}
}
