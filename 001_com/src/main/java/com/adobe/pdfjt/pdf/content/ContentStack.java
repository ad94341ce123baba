/*
 * Keeps contents last in, first out on an ArrayDeque, so peek always gives the most recently
 * pushed content not yet popped.
 */
package com.adobe.pdfjt.pdf.content;

import java.util.ArrayDeque;

/**
 * The contents being processed, innermost (the form XObject being walked) on top; its resources
 * are the ones names are looked up in.
 */
public class ContentStack
{
    private final ArrayDeque<Content> stack = new ArrayDeque<Content>();

    public ContentStack()
    {
    }

    public void push(Content content)
    {
        // ArrayDeque rejects null with a NullPointerException.
        this.stack.push(content);
    }

    /**
     * Removes and returns the top content; null when empty.
     */
    public Content pop()
    {
        // poll rather than pop, because ArrayDeque.pop throws on an empty deque.
        return this.stack.poll();
    }

    /**
     * The top content; null when empty.
     */
    public Content peek()
    {
        return this.stack.peek();
    }

    public boolean isEmpty()
    {
        return this.stack.isEmpty();
    }
}
