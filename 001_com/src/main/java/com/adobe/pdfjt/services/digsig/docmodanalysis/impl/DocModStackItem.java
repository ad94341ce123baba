/*
 * An immutable record of one level of the walk. The item holds the iterator object itself rather
 * than a position, so advancing the iterator returned by getContainerIter changes the state that
 * every holder of this item sees.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Iterator;

/**
 * One level of the walk over the object graph: the container being walked, the
 * iterator over its entries, and the key and item the walk descended into.
 */
public final class DocModStackItem
{
	private final CosContainer container;
	/**
	 * The reference is final, but the iterator it points to moves forward as entries are read.
	 */
	private final Iterator containerIter;
	private final ASName containerKey;
	private final CosObject containerItem;

	/**
	 * containerKey is expected to be null when the container is an array, which getKeyAtLevel and
	 * isPagesNode depend on.
	 */
	public DocModStackItem(CosContainer container, Iterator containerIter, ASName containerKey, CosObject containerItem)
	{
		this.container = container;
		this.containerIter = containerIter;
		this.containerKey = containerKey;
		this.containerItem = containerItem;
	}

	public CosContainer getContainer()
	{
		return container;
	}

	public Iterator getContainerIter()
	{
		return containerIter;
	}

	/**
	 * The key under which the item sits in the container; null inside arrays.
	 */
	public ASName getContainerKey()
	{
		return containerKey;
	}

	public CosObject getContainerItem()
	{
		return containerItem;
	}
}
