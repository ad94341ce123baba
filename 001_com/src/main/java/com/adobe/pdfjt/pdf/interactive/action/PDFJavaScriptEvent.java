/*
 * Holds a form field, a JavaScript action, an event type and an event name together. One
 * constructor takes the name and type directly. The other fixes the type to Field and maps a
 * one-letter code to the name. Both constructors store their values through the public setters, so
 * the constructors and later callers change state the same way.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public class PDFJavaScriptEvent {
    private PDFCosObject parent;

    private String eventName;

    private String eventType;

    private PDFActionJavaScript pdfJSAction;

    public static final String fieldEventType = "Field";

    protected PDFJavaScriptEvent(final PDFField parent, final String eventName,
            final String eventType, final PDFActionJavaScript action) {
        setParent(parent);
        setEventType(eventType);
        setPdfJSAction(action);
        setEventName(eventName);
    }

    public PDFJavaScriptEvent(final PDFField parent, final PDFActionJavaScript action,
            final String eventChar) {
        
        setParent(parent);
        setEventType(fieldEventType);
        setPdfJSAction(action);
        
        // Matching ignores case, so "C" and "c" both give Calculate. A letter other than c, f, v
        // or k leaves the name null. A null eventChar throws NullPointerException here.
        if (eventChar.equalsIgnoreCase("c")) {            
            setEventName("Calculate");   
        }
        if (eventChar.equalsIgnoreCase("f")) {            
            setEventName("Format");   
        }
        if (eventChar.equalsIgnoreCase("v")) {            
            setEventName("Validate");   
        }
        if (eventChar.equalsIgnoreCase("k")) {            
            setEventName("Keystroke");   
        }
    }

    /**
     * Returned as PDFCosObject, although the setter only accepts a PDFField.
     */
    public PDFCosObject getParent() {
        return parent;
    }

    public void setParent(final PDFField parent) {
        this.parent = parent;
    }

    public PDFActionJavaScript getPdfJSAction() {
        return pdfJSAction;
    }

    public void setPdfJSAction(final PDFActionJavaScript action) {
        this.pdfJSAction = action;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(final String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(final String eventName) {
        this.eventName = eventName;
    }

}
