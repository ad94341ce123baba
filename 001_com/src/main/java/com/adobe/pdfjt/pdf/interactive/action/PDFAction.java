/*
 * Wraps a PDF action dictionary and walks chains of actions linked through the Next entry.
 * ArrayIterator turns one COS object into actions: none when the object is null, one for a
 * dictionary, and one per element for an array. TreeIterator keeps a stack of ArrayIterators. Each
 * time it returns an action, the following hasNext call pushes that action's Next iterator, so
 * actions come out depth-first in document order. addNextAction appends an action to Next and
 * turns a single dictionary into an array when needed.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * PDFAction is the base class of all actions stored as action dictionaries.
 * Actions can also have Next entry which represents an additional actions to perform.
 */
public abstract class PDFAction extends PDFCosDictionary
{
   
    /**
     * Wraps an existing COS object as it is; no Type or S entry is written.
     */
    protected PDFAction(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Creates a new action dictionary with the required /Type /Action entry.
     *
     * @param pdfDocument
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    protected PDFAction(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is created in pdfDocument and Type is set to Action here; subclass
        // constructors set S through setSubtype after this returns.
        super(PDFCosObject.newCosDictionary(pdfDocument));
        setType(ASName.k_Action);
    }

    /**
     * @return the subtype of the current action.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_S);
    }

    /**
     * Set the Subtype name for an action.
     */
    protected void setSubtype(ASName name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_S, name);

    }

    /**
     * Sets the type of PDFCosDictionary. For all actions the type key set to Action
     *
     * @param name
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    private void setType(ASName name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, name);
    }

    /**
     * Get the type of object
     *
     * @return type name (always Action)
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Its object is this action's own dictionary, so it yields exactly this action once;
     * treeIterator uses it as the root of the walk.
     */
    ArrayIterator getArrayIterator()
    {     
        return new ArrayIterator(getCosDictionary());
    }

    /**
     * Iterates the Next entry: one action when Next is a single dictionary, one per element in
     * array order when it is an array, and none when the value is null.
     */
    public ArrayIterator nextArrayIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new ArrayIterator(this.getDictionaryValue(ASName.k_Next));
    }
    
    /**
     * Object and size are fixed at construction; index counts the actions returned so far and
     * starts at 0.
     */
    public final class ArrayIterator
    {
        private final CosObject object;
        private int index;
        private int size;

        protected ArrayIterator(final CosObject object)
        {
            this.object = object;
            if (object == null) {
                this.size = 0;
            }
            else if (object instanceof CosDictionary) {
                // A lone dictionary counts as one action, and next() wraps the whole object rather
                // than an element.
                this.size = 1;
            }
            else {
                this.size = ((CosArray)object).size();
            }
        }

        public boolean hasNext()
        {
            return (this.index < this.size);
        }

        public PDFAction next()
        {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }

            PDFAction action = null;
            try {
                if (this.object instanceof CosDictionary) {
                    action = PDFActionFactory.getInstance(this.object);
                }
                else {
                    // The index moves on only after the factory call succeeds, so a failing
                    // element is not skipped by the exception.
                    action = PDFActionFactory.getInstance(((CosArray)this.object).get(this.index));
                }
                ++this.index;
            }
            catch (PDFException e) {
                // next() cannot declare the checked PDFException, so the exception is wrapped with
                // the original kept as its cause.
                final NoSuchElementException exception = new NoSuchElementException("PDF error inside PDFAction.Iterator.next()");
                exception.initCause(e);
                throw exception;
            }

            return action;
        }
    }

    /**
     * Returns this action first, then every action reachable through Next entries, depth-first.
     */
    public TreeIterator treeIterator()
    {
        return new TreeIterator(this.getArrayIterator());
    }

    /**
     * Starts at this action's Next entries, so this action itself is not returned.
     */
    public TreeIterator nextTreeIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new TreeIterator(this.nextArrayIterator());
    }        
    
    /**
     * For A with Next [B, C] and B with Next D, the order is A, B, D, C. After B is returned, the
     * next hasNext pushes B's Next iterator, so D comes before C.
     */
    public final class TreeIterator
    {
        /**
         * Holds ArrayIterators from the root down to the current depth; while it is non-empty its
         * last element is current.
         */
        private final LinkedList stack;
        private ArrayIterator current;
        /**
         * pending is the action prefetched by hasNext; last is the one just returned by next,
         * whose Next entries have not been pushed yet.
         */
        private PDFAction pending;
        private PDFAction last;

        protected TreeIterator(final ArrayIterator first)
        {
            (this.stack = new LinkedList()).add(this.current = first);
        }

        public boolean hasNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // The work runs only when nothing is pending, so repeated hasNext calls without next()
            // return the same result and do not advance.
            if (this.pending == null) {
                if (this.last != null) {
                    // The pushed iterator may be empty; if so, the loop below pops it straight
                    // away.
                    this.stack.add(this.current = this.last.nextArrayIterator());
                    this.last = null;
                }
                // Pops exhausted iterators so the walk resumes in the parent's array; current
                // becomes null once the root iterator is used up.
                while (this.current != null && !this.current.hasNext()) {
                    this.stack.removeLast();
                    if (!this.stack.isEmpty()) {
                        this.current = (ArrayIterator)this.stack.getLast();
                    }
                    else {
                        this.current = null;
                    }
                }
                if (this.current != null && this.current.hasNext()) {
                    this.pending = this.current.next();
                }
            }
            return this.pending != null;
        }

        /**
         * hasNext must be called before each next, because hasNext is what fetches the pending
         * action; calling next alone throws even when actions remain.
         */
        public PDFAction next()
        {
            if (this.pending == null) {
                throw new NoSuchElementException();
            }
            // Kept so that the following hasNext descends into this action's Next entries.
            this.last = this.pending;
            this.pending = null;
            return this.last;
        }
    }

    /**
     * Check if a 'Next' key is present
     */
    public boolean hasNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // True for any Next value, whether a single dictionary or an array.
        return this.dictionaryContains(ASName.k_Next);
    }

    /**
     * Sets the next action
     *
     * @param nextAction
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    public void setNext(PDFAction nextAction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any existing Next value; addNextAction keeps the existing ones.
        this.setDictionaryValue(ASName.k_Next, nextAction);
    }


    /**
     * True for an array, name or string object, and for a dictionary only when it has an S entry.
     */
    public boolean isValid()
    {
        CosObject object = getCosObject();
        int type = object.getType();

        return type == CosObject.t_Array ||
               type == CosObject.t_Name ||
               type == CosObject.t_String ||
               (type == CosObject.t_Dictionary && ((CosDictionary)object).containsKey(ASName.k_S));
    }

    /**
     * Appends at the top level of baseAction's Next. With no Next, the added action becomes Next.
     * A dictionary Next D becomes the new array [D, added]. An array [X, Y] grows in place to [X,
     * Y, added]. Any other type throws PDFInvalidDocumentException.
     */
    public static void addNextAction(PDFAction baseAction, PDFAction actionToBeAdded)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (baseAction.hasNext()) {
            CosObject nextObject = baseAction.getDictionaryCosObjectValue(ASName.k_Next);
            CosArray nextArray = null;
            if (nextObject instanceof CosArray) {
                nextArray = (CosArray)nextObject;
                nextArray.add(actionToBeAdded.getCosObject());
            }
            else if (nextObject instanceof CosDictionary) {
                nextArray = baseAction.getPDFDocument().getCosDocument().createCosArray();
                nextArray.add(nextObject);
                nextArray.add(actionToBeAdded.getCosObject());
            }
            else {
                throw new PDFInvalidDocumentException("/Next entry in action should " +
                        "either be an array or dictionary");
            }

            // Written back in both branches; in the array case the same array object is stored
            // again.
            baseAction.setDictionaryValue(ASName.k_Next, nextArray);
        }
        else {
            baseAction.setNext(actionToBeAdded);
        }
    }
}
