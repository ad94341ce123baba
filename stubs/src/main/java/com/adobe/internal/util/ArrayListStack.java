// Stand-in for com.adobe.internal.util.ArrayListStack (Adobe's internal utility library, not served
// by any registry): an unsynchronized stack on an ArrayList; the top is the last element.
package com.adobe.internal.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class ArrayListStack<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;

    public ArrayListStack()
    {
    }

    public E push(E item)
    {
        add(item);
        return item;
    }

    public E pop()
    {
        if (isEmpty())
        {
            throw new EmptyStackException();
        }
        return remove(size() - 1);
    }

    public E peek()
    {
        if (isEmpty())
        {
            throw new EmptyStackException();
        }
        return get(size() - 1);
    }

    public boolean empty()
    {
        return isEmpty();
    }
}
