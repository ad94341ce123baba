/*
 * A last-in, first-out stack of graphics states held in an ArrayList whose end is the top. The
 * constructor pushes the initial state. peek returns null when the stack is empty, while pop on an
 * empty stack throws IndexOutOfBoundsException.
 */
package com.adobe.pdfjt.pdf.content.processor;

import java.util.ArrayList;

public class GStateStack<T extends GState>
{
    public GStateStack(final T gState)
    {
        push(gState);
    }

    public void push(final T gState)
    {
        states.add(gState);
    }

    public T pop()
    {
    	return states.remove(states.size()-1);
    }

    public T peek()
    {
        if (!isEmpty())
        {
            return states.get(states.size()-1);
        }
        return null;
    }

    boolean isEmpty()
    {
        return states.isEmpty();
    }
    
    public int size()
    {
        return states.size();
    }

    private ArrayList<T> states = new ArrayList<T>();
}
