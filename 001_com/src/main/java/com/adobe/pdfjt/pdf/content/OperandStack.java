/*
 * Holds the operands of a content-stream operator on an ArrayList whose last element is the top of
 * the stack. Push methods append, peek methods read the last element and pop methods remove it.
 * The typed variants check the element with instanceof and raise PDFInvalidContentException on a
 * mismatch. stackToImageDictionary reads the whole list as alternating keys and values to build an
 * inline-image dictionary, without removing anything. clone copies the list shallowly, so the copy
 * and the original share element objects but not their order or size.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;

import java.util.ArrayList;
import java.util.Iterator;

public class OperandStack implements Cloneable
{

    /**
     * Index 0 is the bottom and size minus one the top; elements are typed only as Object, so
     * anything pushed through push is accepted.
     */
    protected ArrayList<Object> mStack;

    public OperandStack()
    {
        mStack = new ArrayList<Object>();
    }

    /**
     * Adopts the given list as the backing store without copying it, so later changes made through
     * either the caller's reference or this stack show in both; clone hands it a fresh copy.
     */
    protected OperandStack(ArrayList<Object> list)
    {
        mStack = list;
    }

    public Iterator<Object> iterator()
    {
        // Iterates bottom to top over the live list, not over a copy.
        return mStack.iterator();
    }

    /**
     * The typed push methods differ only in the argument type they accept; each appends to the top
     * with no check, and a null argument is stored as is.
     */
    public void pushBoolean(ASBoolean inValue)
    {
        mStack.add(inValue);
    }

    public void pushArray(ASArray inValue)
    {
        mStack.add(inValue);
    }

    public void pushDictionary(ASDictionary inValue)
    {
        mStack.add(inValue);
    }

    public void pushName(ASName inValue)
    {
        mStack.add(inValue);
    }

    public void pushString(ASString inValue)
    {
        mStack.add(inValue);
    }

    public void pushASNumber(ASNumber inValue)
    {
        mStack.add(inValue);
    }

    public void pushInputByteStream(InputByteStream inValue)
    {
        mStack.add(inValue);
    }

    public boolean peekTypeIsNumber()
    {
        // Each peekTypeIs method calls peek, so on an empty stack it throws
        // IndexOutOfBoundsException instead of returning false; check isEmpty first.
        if (peek() instanceof ASNumber)
            return true;
        return false;
    }
    public boolean peekTypeIsInputByteStream()
    {
        if (peek() instanceof InputByteStream)
            return true;
        return false;
    }
    public boolean peekTypeIsBoolean()
    {
        if (peek() instanceof ASBoolean)
            return true;
        return false;
    }
    public boolean peekTypeIsDictionary()
    {
        if (peek() instanceof ASDictionary)
            return true;
        return false;
    }
    public boolean peekTypeIsArray()
    {
        if (peek() instanceof ASArray)
            return true;
        return false;
    }
    public boolean peekTypeIsName()
    {
        if (peek() instanceof ASName)
            return true;
        return false;
    }
    public boolean peekTypeIsString()
    {
        if (peek() instanceof ASString)
            return true;
        return false;
    }

    public ASNumber peekNumber() throws PDFInvalidContentException
    {
        // Reads the top without removing it, so after a type mismatch the operand is still on the
        // stack for another typed peek.
        Object lastObject = peek();
        if (!(lastObject instanceof ASNumber))
            throw new PDFInvalidContentException("Unexpected operand type: ASNumber was expected for the object " + lastObject);
        return (ASNumber)lastObject;
    }
    
    public InputByteStream peekInputByteStream() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof InputByteStream))
            throw new PDFInvalidContentException("Unexpected operand type: InputByteStream was expected for the object " + lastObject);
        return (InputByteStream)lastObject;
    }

    public String toString()
    {
        // Builds a bottom-to-top listing with a trailing space after each operand. ASString is
        // shown in parentheses, ASHexString in angle brackets and other objects by their own
        // toString; an empty stack gives no characters.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < mStack.size(); i++)
        {
            Object oper = mStack.get(i);
            if (oper instanceof ASString)
                sb.append("(").append(((ASString)oper).asString()).append(") ");
            else if (oper instanceof ASHexString)
                sb.append("<").append(((ASHexString)oper).asString()).append("> ");
            else
                sb.append(mStack.get(i).toString()).append(" ");
        }
        return sb.toString();
    }

    public ASBoolean peekBoolean() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof ASBoolean))
            throw new PDFInvalidContentException("Unexpected operand type: ASBoolean was expected for the object " + lastObject);
        return (ASBoolean)lastObject;
    }
    public ASArray peekArray() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof ASArray))
            throw new PDFInvalidContentException("Unexpected operand type: ASArray was expected for the object " + lastObject);
        return (ASArray)lastObject;
    }
    public ASDictionary peekDictionary() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof ASDictionary))
            throw new PDFInvalidContentException("Unexpected operand type: ASDictionary was expected for the object " + lastObject);
        return (ASDictionary)lastObject;
    }
    public ASName peekName() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof ASName))
            throw new PDFInvalidContentException("Unexpected operand type: ASName was expected for the object " + lastObject);
        return (ASName)lastObject;
    }
    public ASString peekString() throws PDFInvalidContentException
    {
        Object lastObject = peek();
        if (!(lastObject instanceof ASString))
            throw new PDFInvalidContentException("Unexpected operand type: ASString was expected for the object " + lastObject);
        return (ASString)lastObject;
    }

    /**
     * The element is removed before the type check, so when the exception is thrown the mismatched
     * operand is already gone from the stack.
     */
    public ASNumber popNumber() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASNumber))
            throw new PDFInvalidContentException("Unexpected operand type: ASNumber was expected for the object " + lastObject);
        return (ASNumber)lastObject;
    }
    
    public InputByteStream popInputByteStream() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof InputByteStream))
            throw new PDFInvalidContentException("Unexpected operand type: InputByteStream was expected for the object " + lastObject);
        return (InputByteStream)lastObject;
    }
    
    public ASBoolean popBoolean() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASBoolean))
            throw new PDFInvalidContentException("Unexpected operand type: ASBoolean was expected for the object " + lastObject);
        return (ASBoolean)lastObject;
    }
    public ASDictionary popDictionary() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASDictionary))
            throw new PDFInvalidContentException("Unexpected operand type: ASDictionary was expected for the object " + lastObject);
        return (ASDictionary)lastObject;
    }
    public ASArray popArray() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASArray))
            throw new PDFInvalidContentException("Unexpected operand type: ASArray was expected for the object " + lastObject);
        return (ASArray)lastObject;
    }
    public ASName popName() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASName))
            throw new PDFInvalidContentException("Unexpected operand type: ASName was expected for the object " + lastObject);
        return (ASName)lastObject;
    }
    public ASString popString() throws PDFInvalidContentException
    {
        Object lastObject = pop();
        if (!(lastObject instanceof ASString))
            throw new PDFInvalidContentException("Unexpected operand type: ASString was expected for the object " + lastObject);
        return (ASString)lastObject;
    }
    public ASDictionary stackToImageDictionary() throws PDFInvalidContentException
    {
        ASDictionary imageDictionary = new ASDictionary();
        // Starts at the top. Index 0 is never read as a value, because the loop stops once i
        // reaches 0, so with an odd number of non-stream entries the bottom one is left out.
        // Example with [/W, 10, /H, 20, stream]: i=4 skips the stream, i=3 gives 20 with key /H at
        // 2, i=1 gives 10 with key /W at 0, and i=-1 ends the loop.
        int i = mStack.size() - 1;
        // walk value/key pairs from the top, skipping the image data stream
        while (i > 0)
        {
            Object value = mStack.get(i--);
            // Only the stream element is skipped, without consuming a key, so the stream is
            // expected above the pairs; a stream between a key and its value would break the
            // pairing.
            if (value instanceof InputByteStream)
                continue;
            // An element below a value that is not an ASName, or a value that is not an ASObject,
            // makes the cast throw ClassCastException rather than PDFInvalidContentException.
            ASName key = (ASName) mStack.get(i--);
            imageDictionary.put(key, (ASObject)value);
        }
        return imageDictionary;
    }

    public Object peek()
    {
        // On an empty list this asks for index -1, and ArrayList throws IndexOutOfBoundsException;
        // pop behaves the same way.
        return mStack.get(mStack.size() - 1);
    }

    public Object pop()
    {
        return mStack.remove(mStack.size() - 1);
    }

    public void push(Object inValue)
    {
        mStack.add(inValue);
    }

    public boolean isEmpty()
    {
        return mStack.isEmpty();
    }

    public int getSize()
    {
        return mStack.size();
    }

    @SuppressWarnings("unchecked")
    protected OperandStack clone()
    {
        OperandStack clone = null;
        // mStack is null only if the protected constructor received null, and then clone returns
        // null instead of a stack.
        if (mStack != null)
        {
            // ArrayList.clone copies references only, so pushes and pops on the clone leave this
            // stack unchanged while the operand objects themselves stay shared.
            ArrayList<Object> cloneArray = (ArrayList<Object>) mStack.clone();
            clone = new OperandStack(cloneArray);
        }
        return clone;
    }
}
