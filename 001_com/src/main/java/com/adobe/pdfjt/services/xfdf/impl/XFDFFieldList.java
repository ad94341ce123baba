/*
 * Arranges form fields into a tree of lists that mirrors their name hierarchy for XFDF output. The
 * package constructor takes top-level field nodes and passes each to addField. addField splits a
 * dotted partial name into a leaf name and a chain of prefix lists, created or reused by
 * getOrCreateList. It then adds the field itself or, for a non-terminal field, a sublist built
 * recursively from its children. Each list keeps its leaf name, the parent link set by the
 * overridden add, and the field node it was built from, and getFullName walks those parent links
 * to rebuild a dotted name.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

import java.util.ArrayList;
import java.util.List;

final class XFDFFieldList extends ArrayList
{
    private static final long serialVersionUID = 1L;

    /**
     * Leaf name of this level: empty for the root, the part after the last dot for other lists.
     */
    private String name;
    /**
     * Set only by add(Object); stays null for the root and for lists inserted through other
     * ArrayList methods.
     */
    private XFDFFieldList parent;
    
    /**
     * Non-terminal field this list was built from; null for the root and for prefix lists made by
     * getOrCreateList, and getFullName joins names only through parents that have one.
     */
    private PDFFieldNode basePDFField;

    private XFDFFieldList(final List list, final String name)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        this.name = name;
        basePDFField = null;
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                addField(list.get(i));
            }
        }
    }

    private XFDFFieldList(final PDFFieldNode field, final String name)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        this(field.getChildren(), name);
        // Assigned only after the children have been added, because the delegating constructor
        // call must come first.
        basePDFField = field;
    }

    XFDFFieldList(final List fieldList )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        this(fieldList, "");
    }

    private XFDFFieldList(final String name)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        this((List) null, name);
    }

    private void addField(final Object o)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        if (o instanceof PDFFieldNode)
        {
            PDFFieldNode field = (PDFFieldNode) o;
            Object toAdd = field;
            String partialName = field.getPartialName();
            if (partialName != null)
            {
                String name = getLeafName(partialName);
                // For "a.b.c" the leaf is "c" and the parent is the list for "a.b", created under
                // this list if absent.
                XFDFFieldList parent = getParentListFor(partialName);
                // A non-terminal field becomes its own sublist; when none of its children were
                // added, that list is empty and the field is added as a PDFField instead, if
                // PDFField.getInstance returns one.
                if (!((PDFFieldNode) o).isTerminalField())
                {
                    toAdd = new XFDFFieldList((PDFFieldNode) o, name);
                    if ((((XFDFFieldList) toAdd).size() == 0))
                    {
                        PDFField aform = PDFField.getInstance(field.getCosObject());
                        if (aform != null)
                        {
                            toAdd = aform;
                        }
                    }
                }
                parent.add(toAdd);
            }
            else
            {
                // A field without a partial name is skipped only when it is a terminal field that
                // is also an annotation; every other such field, and any non-field element, throws
                // PDFInvalidDocumentException.
                if (field.isTerminalField())
                {
                    PDFField pdfField = (PDFField) field;
                    if (pdfField.isAnnotation())
                    {
                        return;
                    }
                }
                throw new PDFInvalidDocumentException("Expected a partial field name");
            }
        }
        else
        {
            throw new PDFInvalidDocumentException("Expected a field");
        }
    }

    static String getLeafName(final String fullName)
    {
        String name = fullName;
        // For example "a.b.c" gives "c", "abc" gives "abc" and "a." gives "".
        int index = fullName.lastIndexOf('.');
        if (index >= 0)
        {
            name = fullName.substring(index + 1);
        }
        return name;
    }

    private XFDFFieldList getParentListFor(final String fullName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        int index = fullName.lastIndexOf('.');
        // A name with no dot belongs directly in this list.
        XFDFFieldList ret = (index != (-1))
                ? getOrCreateList(fullName.substring(0, index)) : this;
        return ret;
    }

    private XFDFFieldList getOrCreateList(final String fullName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        XFDFFieldList parent = getParentListFor(fullName);
        String name = getLeafName(fullName);
        // Reusing an existing child list with the same name lets fields that share a prefix, such
        // as "a.x" and "a.y", land in one list "a".
        XFDFFieldList ret = parent.findChild(name);
        if (ret != null)
            return ret;
        ret = new XFDFFieldList(name);
        parent.add(ret);
        return ret;
    }

    XFDFFieldList findChild(final String name)
    {
        if (name == null)
            return null;
        // Only sublists are matched, never plain field entries, and the first match wins.
        for (int i = 0; i < size(); i++)
        {
            Object o = get(i);
            if (o instanceof XFDFFieldList)
            {
                if (name.equals(((XFDFFieldList) o).name))
                {
                    return (XFDFFieldList) o;
                }
            }
        }
        return null;
    }

    @Override
    public boolean add(final Object obj)
    {
        super.add(obj);
        if (obj instanceof XFDFFieldList)
            ((XFDFFieldList) obj).parent = this;
        return true;
    }

    String getFullName()
    {
        XFDFFieldList parent = getParent();
        // For example a list "b" whose parent "a" has a base field, and whose grandparent is the
        // root, gives "a.b"; the root has no base field, so "a" returns just its own name.
        if (parent != null && parent.getBasePDFField() != null)
        {
            String parentFull = parent.getFullName();
            String mine = getName();
            if (mine != null)
            {
                parentFull += (".");
                parentFull += (mine);
            }
            return parentFull;
        }
        return getName();
    }

    public PDFFieldNode getBasePDFField()
    {
        return basePDFField;
    }

    String getName()
    {
        return name;
    }

    XFDFFieldList getParent()
    {
        return parent;
    }
}
