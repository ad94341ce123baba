/*
 * A last-in, first-out stack kept in an ArrayList with the top at the end; peek or pop on an empty
 * stack throws IndexOutOfBoundsException.
 */
package com.adobe.pdfjt.xpdf.impl;

import java.util.ArrayList;

final class ObjectStack<T>
{
    ObjectStack()
    {
        items = new ArrayList<T>();
    }

    void push(T item)
    {
        items.add(item);
    }

    T peek()
    {
        return items.get(items.size()-1);
    }

    T pop()
    {
        return items.remove(items.size()-1);
    }

    private ArrayList<T> items;
}
