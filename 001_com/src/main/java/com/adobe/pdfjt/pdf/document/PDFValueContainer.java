/*
 * Pairs a type tag with a value so both travel as one object. The constructor stores them as
 * given, and the two getters hand them back unchanged. The nested enum links each kind of value to
 * the Java class that carries it.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.transparency.PDFSoftMask;

/**
 * This class holds a type and a value together as one Object
 * 
 */
public class PDFValueContainer<T, V> {

    T          type;
    V          value;

    /**
     * Each constant records the Java class of its values, which getType returns. Array kinds map
     * to Java array classes, and the list kinds map to the library's list types.
     */
    public enum Type {
        String(String.class),
        Double(Double.class),
        Boolean(Boolean.class),
        DoubleArray(Double[].class),
        BooleanArray(Boolean[].class),
        FieldList(PDFFieldList.class),
        StringArray(String[].class),
        Annotation(PDFAnnotation.class),
        AnnotationArray(PDFAnnotationList.class),
        Name(ASName.class),
        NameArray(ASName[].class),
        Function(PDFFunction.class),
        FunctionArray(PDFFunction[].class),
        SoftMask(PDFSoftMask.class);

        private Class classType;

        Type(Class cl) {
            this.classType = cl;
        }

        public Class getType() {
            return classType;
        }
    }

    public PDFValueContainer(T t, V v) {
        this.type = t;
        this.value = v;
    }

    public T getType() {
        return this.type;
    }

    public V getValue() {
        return this.value;
    }
}
