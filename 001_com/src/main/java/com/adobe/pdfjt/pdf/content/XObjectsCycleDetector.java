/*
 * Records the chain of XObjects currently being processed, by object number, so an XObject reached
 * again inside its own processing is reported. getInstance keeps one instance per document in its
 * listener registry, shared by every handler. Callers push on entering and pop on leaving, in
 * strict nesting order.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;

import java.util.HashSet;
import java.util.Stack;

public class XObjectsCycleDetector implements DocumentListener {
    private XObjectsCycleDetector() {
    }

    public static XObjectsCycleDetector getInstance(PDFDocument doc) {
        DocumentListener listener = doc.getListenerRegistry().getListener(XObjectsCycleDetector.class);
        if (listener == null) {
            listener = new XObjectsCycleDetector();
            doc.getListenerRegistry().registerListener(XObjectsCycleDetector.class, listener);
        }

        return (XObjectsCycleDetector)listener;
    }

    /**
     * The stack gives the order for pop; the set gives fast membership checks.
     */
    private Stack<Integer> objNumStack = new Stack<Integer>();
    private HashSet<Integer> objNumSet = new HashSet<Integer>();

    public boolean cycleDetected(PDFXObject xobj) {
        // With nothing open, no cycle is possible.
        if (objNumStack.isEmpty()) return false;

        return objNumSet.contains(xobj.getCosObject().getObjNum());
    }

    public void push(PDFXObject xobj) {
        Integer objnum = Integer.valueOf(xobj.getCosObject().getObjNum());
        objNumStack.push(objnum);
        objNumSet.add(objnum);
    }

    /**
     * Removes the most recently pushed number from both the stack and the set.
     */
    public void pop() {
        Integer objnum = objNumStack.pop();
        objNumSet.remove(objnum);
    }

    public void message(DocumentMessage msg) throws PDFUnableToCompleteOperationException {
    }

    public DocumentListenerProperties getProperties() {
        return null;
    }
}
