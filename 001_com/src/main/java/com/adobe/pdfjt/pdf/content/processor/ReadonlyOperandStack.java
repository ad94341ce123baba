package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFOperandStackUnderflowException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.OperandStack;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * This class is needed for specific type of content snippets used during low level content
 * parsing. It is derived from OperandStack class and operating an content related stack of objects
 * with some modifications.
 *
 * <p><b>Note:</b> The methods <code>iterator()</code>, <code>pushBoolean(ASBoolean)</code>,
 * <code>pushArray(ASArray)</code>, <code>pushDictionary(ASDictionary)</code>,
 * <code>pushName(ASName)</code>, <code>pushString(ASString)</code>,
 * <code>pushASNumber(ASNumber)</code>, <code>pushInputByteStream(InputByteStream)</code>, 
 * <code>peekTypeIsNumber()</code>, <code>peekTypeIsInputByteStream()</code>,
 * <code>peekTypeIsBoolean()</code>, <code>peekTypeIsArray()</code>, <code>peekTypeIsString()</code>, 
 * <code>peekNumber()</code>, <code>peekInputByteStream()</code>,<code>toString()</code>,
 * <code>peekBoolean()</code>, <code>peekArray()</code>, <code>peekDictionary()</code>,
 * <code>peekName()</code>, <code>peekString()</code>, <code>peek()</code>, <code>push(java.lang.Object)</code>
 * and <code>clone()</code> have been overridden and cannot be used as they throw an
 * <code>UnsupportedOperationException</code>.
 */
public class ReadonlyOperandStack extends OperandStack
{
    /**
     * Index of the current top in mStack. pop only moves this cursor down and never removes from
     * the list; -1 means empty.
     */
    private int topIndex = -1;
    
    public ReadonlyOperandStack(ArrayList stack)
    {
        super(stack);
        // mStack is read after the superclass constructor has run. An empty list gives -1, so
        // isEmpty is true and pop throws at once.
        topIndex = mStack.size() - 1;
    }

    /**
     * Returns an iterator for the elements in this OperandStack.
     * This method is not supported in this class.
     *
     * @return  an Iterator object
     */
    public Iterator iterator()
    {
        // The superclass iterator is not available here; reading goes through pop, which honours
        // topIndex.
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Adds a boolean operand to the top of this OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     *  
     * @param val a boolean operand
     */
    public void pushBoolean(ASBoolean val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Adds an array operand to the top of this OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     *  
     * @param val an array operand
     */
    public void pushArray(ASArray val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }
    
    /**
     * Adds a dictionary operand to the top of this OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param val the dictionary operand to be added
     */
    public void pushDictionary(ASDictionary val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }
    
    /**
     * Adds name operand to the top of this OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param val the name operand to be added
     */
    public void pushName(ASName val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }
    
    /**
     * Push an ASString operand object to the top of the OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param val an ASString operand object
     */
    public void pushString(ASString val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Adds a number operand to the top of this OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param val an ASNumber operand
     */
    public void pushASNumber(ASNumber val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Push an InputByteStream operand object to the top of the OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param val an InputByteStream operand
     */
    public void pushInputByteStream(InputByteStream val)
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Convenience method, returns true if the operand on 'top' 
     * of the stack is a number.  
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return  
     * 
     */
    public boolean peekTypeIsNumber()
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Convenience method, returns true if the operand on 'top' 
     * of the stack is an InputByteStream.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     *  
     * @return
     * 
     */
    public boolean peekTypeIsInputByteStream()
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Convenience method, returns true if the operand on 'top' 
     * of the stack is a boolean.  
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * 
     */
    public boolean peekTypeIsBoolean()
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Convenience method, returns true if the operand on 'top'
     * of the stack is a dictionary.
     * 
     * @return
     * @throws PDFOperandStackUnderflowException if no operands are left
     * 
     */
    public boolean peekTypeIsDictionary()
    {
        // Underflow is judged by topIndex, not by the list size, since popped operands are still
        // held in mStack.
        if (topIndex < 0) {
            throw new PDFOperandStackUnderflowException("No operands left on operand stack during content parsing.");
        } else { 
            // The top is read without moving topIndex, so a following pop returns this same
            // operand.
            if (mStack.get(topIndex) instanceof ASDictionary) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Convenience method, returns true if the operand on 'top'
     * of the stack is an array.  
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * 
     */
    public boolean peekTypeIsArray()
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Convenience method, returns true if the operand on 'top'
     * of the stack is a name.  
     * 
     * @return
     * @throws PDFOperandStackUnderflowException if no operands are left
     */
    public boolean peekTypeIsName()
    {
        // Same rule as peekTypeIsDictionary: throws when empty, and leaves the cursor where it
        // was.
        if (topIndex < 0) {
            throw new PDFOperandStackUnderflowException("No operands left on operand stack during content parsing.");
        } else { 
            if (mStack.get(topIndex) instanceof ASName) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Convenience method, returns true if the operand on 'top' 
     * of the stack is a string.  
     * <p><b>Note:</b> This this method is not supported in this class.</p>
     * 
     * @return
     * 
     */
    public boolean peekTypeIsString()
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASNumber object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return 
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASNumber peekNumber() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }


    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an InputByteStream object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return 
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public InputByteStream peekInputByteStream() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * This method converts the OperandStack to a String representation 
     * and then returns it. Operands in the returned String will be separated
     * by a space.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return 
     * 
     */
    public String toString()
    {
        // Any string concatenation or logging of this stack throws, so it must not appear in
        // messages or debug output.
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASBoolean object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASBoolean peekBoolean() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASArray object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASArray peekArray() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASDictionary object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * @throws PDFInvalidContentException if this operation cannot be successful
     *
     */
    public ASDictionary peekDictionary() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASName object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASName peekName() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns the object on the 'top' of the OperandStack and casts it
     * to an ASString object before returning.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASString peekString() throws PDFInvalidContentException
    {
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as ASNumber object.
     * 
     * @return the object cast to an ASNumber object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASNumber popNumber() throws PDFInvalidContentException
    {
        // pop throws PDFOperandStackUnderflowException when empty, before the type is checked. On
        // a type mismatch the operand has already been consumed and the cursor does not move back.
        Object rv = pop();
        if (!(rv instanceof ASNumber)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "ASNumber was expected for the object " + rv);
        }
        return (ASNumber)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an InputByteStream object.
     * 
     * @return the object cast to an InputByteStream object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public InputByteStream popInputByteStream() throws PDFInvalidContentException
    {
        // Same consume-then-check order as popNumber.
        Object rv = pop();
        if (!(rv instanceof InputByteStream)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "InputByteStream was expected for the object " + rv);
        }
        return (InputByteStream)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an ASBoolean object.
     * 
     * @return the object cast to an ASBoolean object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASBoolean popBoolean() throws PDFInvalidContentException
    {
        Object rv = pop();
        if (!(rv instanceof ASBoolean)) {
            throw new PDFInvalidContentException("Unexpected operand type: " + 
                "ASBoolean was expected for the object " + rv);
        }
        return (ASBoolean)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an ASDictionary object.
     * 
     * @return the object cast to an ASDictionary object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASDictionary popDictionary() throws PDFInvalidContentException
    {
        Object rv = pop();
        if (!(rv instanceof ASDictionary)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "ASDictionary was expected for the object " + rv);
        }
        return (ASDictionary)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an ASArray object.
     * 
     * @return the object cast to an ASArray object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASArray popArray() throws PDFInvalidContentException
    {
        Object rv = pop();
        if (!(rv instanceof ASArray)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "ASArray was expected for the object " + rv);
        }
        return (ASArray)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an ASName object.
     * 
     * @return the object cast to an ASName object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASName popName() throws PDFInvalidContentException
    {
        Object rv = pop();
        if (!(rv instanceof ASName)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "ASName was expected for the object " + rv);
        }
        return (ASName)rv;
    }

    /**
     * Pops an operand from the top of this OperandStack and
     * returns it as an ASString object.
     * 
     * @return the object cast to an ASString object
     * @throws PDFInvalidContentException if this operation cannot be successful
     * 
     */
    public ASString popString() throws PDFInvalidContentException
    {
        Object rv = pop();
        if (!(rv instanceof ASString)) {
            throw new PDFInvalidContentException("Unexpected operand type: " +
                "ASString was expected for the object " + rv);
        }
        return (ASString)rv;
    }

    /**
     * Builds an ASDictionary from the operands on this stack.
     * The operands are read from the top down as pairs of a value followed
     * by its {@link com.adobe.pdfjt.core.types.ASName ASName} key.
     * {@link com.adobe.internal.io.stream.InputByteStream InputByteStream}
     * operands are skipped. The stack itself is left unchanged.
     * 
     * @return an ASDictionary object
     * @throws PDFInvalidContentException
     */
    public ASDictionary stackToImageDictionary() throws PDFInvalidContentException
    {
        // Walks from topIndex down in value-then-key pairs without touching topIndex, so pops
        // afterwards see the same operands.
        Object key;
        Object obj;
        ASDictionary dict = new ASDictionary();
        int i=topIndex;

        // The loop stops before index 0 can be taken as a value. Example: [/W, 10, /H, 20] with
        // topIndex 3 reads 20 with key /H, then 10 with key /W, and ends at i = -1. With an odd
        // number of slots the bottom element is never read.
        while (i>0) {
            obj = mStack.get(i--);
            // An InputByteStream takes a single slot and has no key, so i moves down by one only.
            if (obj instanceof InputByteStream) {
                continue;
            }
            key = mStack.get(i--);
            // The key slot must hold an ASName and the value an ASObject, otherwise the cast
            // throws ClassCastException.
            dict.put((ASName)key, (ASObject)obj);
        }
        
        return dict;
    }
 
    /**
     * Returns the object on the 'top' of the OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @return
     * 
     */
    public Object peek()
    {
        // peek is refused; the top can be tested with peekTypeIsDictionary or peekTypeIsName, or
        // taken with pop.
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Pops/Removes an operand from the top of this OperandStack.
     * 
     * @return the popped/removed operand
     */
    public Object pop()
    {
        if (topIndex < 0) {
            throw new PDFOperandStackUnderflowException("No operands left on operand stack during content parsing.");
        }
        // Post-decrement returns the element at the old top; the element stays in mStack.
        return mStack.get(topIndex--);
    }

    /**
     * Push an operand object to the top of the OperandStack.
     * <p><b>Note:</b> This method is not supported in this class.</p>
     * 
     * @param op
     * 
     */
    public void push(Object op)
    {
        // Without push the stack can only shrink from the list given to the constructor.
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }

    /**
     * Returns true if no operands exist in this OperandStack, false otherwise.
     * 
     * @return boolean which is true if empty, otherwise false
     * 
     */
    public boolean isEmpty()
    {
        return (topIndex < 0);
    }
    
    /**
     * Returns the number of operands in this OperandStack.
     * 
     * @return an integer representing the number of operands in OperandStack
     * 
     */
    public int getSize()
    {
        // Size counts only what lies at or below the cursor: a five-element list after two pops
        // reports 3, while mStack still holds 5.
        return (topIndex + 1);
    }

    /**
     * Returns a clone of this ReadonlyOperandStack.
     *
     * @return A clone of this ReadonlyOperandStack object
     *
     * <p><b>Note:</b> This method is not supported in this class.</p>
     */
    protected OperandStack clone()
    {
        // Clones are refused; a new stack is made through the constructor instead.
        throw new UnsupportedOperationException(
            "This is readonly object." +
            "Use com.adobe.pdfjt.pdf.content.OperandStack to call this method.");
    }
}
