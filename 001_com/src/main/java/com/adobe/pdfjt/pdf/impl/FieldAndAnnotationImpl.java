/*
 * Pairs a form field node with its widget annotation and keeps a flag recording whether an
 * annotation has been set.
 */
package com.adobe.pdfjt.pdf.impl;

import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

public class FieldAndAnnotationImpl
{
    PDFFieldNode node;
    PDFAnnotationWidget annot;
    boolean acrobatAnnot;

    public PDFFieldNode getNode()
    {
        return node;
    }

    public void setNode(PDFFieldNode node)
    {
        this.node = node;
    }

    public PDFAnnotationWidget getAnnot()
    {
        return annot;
    }

    public void setAnnot(PDFAnnotationWidget annot)
    {
        this.annot = annot;
        // The flag is true for a non-null widget and false for null; setNode leaves it unchanged,
        // and it starts false.
        this.acrobatAnnot = annot != null;
    }

    public boolean hasAcrobatAnnot()
    {
        return acrobatAnnot;
    }
}
