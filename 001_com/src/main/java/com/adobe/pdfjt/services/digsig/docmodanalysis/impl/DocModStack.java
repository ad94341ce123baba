/*
 * A thin wrapper over an ArrayList whose end is the top of the stack. Levels count from the
 * bottom, so get(0) is the first entry pushed and get(size() - 1) is the most recent.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;

/**
 * The explicit stack of the depth-first walk over the object graph. Level 0 is
 * the entry of the root dictionary the walk went in through.
 */
public final class DocModStack
{
	private final ArrayList<DocModStackItem> items = new ArrayList<DocModStackItem>();

	public void push(DocModStackItem item)
	{
		items.add(item);
	}

	/**
	 * Removes the top item and returns it.
	 */
	public DocModStackItem popAndGet()
	{
		// On an empty stack this throws IndexOutOfBoundsException, as popAndFlush does, so callers
		// must check isEmpty first.
		return items.remove(items.size() - 1);
	}

	/**
	 * Removes the top item.
	 */
	public void popAndFlush()
	{
		items.remove(items.size() - 1);
	}

	public DocModStackItem get(int level)
	{
		// Does no range check, unlike getKeyAtLevel, which returns null for a level out of range.
		return items.get(level);
	}

	/**
	 * The key the walk followed at the given level, null when the level is out of
	 * range or is an array entry.
	 */
	public ASName getKeyAtLevel(int level)
	{
		if (level < 0 || level >= items.size())
			return null;
		return items.get(level).getContainerKey();
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}
}
