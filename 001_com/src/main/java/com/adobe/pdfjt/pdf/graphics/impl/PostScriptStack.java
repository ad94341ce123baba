/*
 * Wraps an ArrayList whose last element is the top of the stack, so push, pop and peek each touch
 * only the end of the list.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * The last-in first-out stack the type 4 function calculator works on (operands, booleans and
 * open blocks). Popping or peeking an empty stack throws EmptyStackException.
 */
public class PostScriptStack<T>
{
    private final ArrayList<T> items = new ArrayList<>();

    public void push(T item)
    {
        this.items.add(item);
    }

    public T pop()
    {
        if (this.items.isEmpty())
        {
            throw new EmptyStackException();
        }
        // Removing the last index means no other element has to shift.
        return this.items.remove(this.items.size() - 1);
    }

    public T peek()
    {
        if (this.items.isEmpty())
        {
            throw new EmptyStackException();
        }
        return this.items.get(this.items.size() - 1);
    }

    public boolean isEmpty()
    {
        return this.items.isEmpty();
    }

    public int size()
    {
        return this.items.size();
    }
}
