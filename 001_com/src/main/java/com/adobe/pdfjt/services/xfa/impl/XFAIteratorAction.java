/*
 * Callback that takes an XFA node plus caller-typed data and returns nothing.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.xfa.Node;

public interface XFAIteratorAction<T>
{
	public void action(Node node, T data);
}
