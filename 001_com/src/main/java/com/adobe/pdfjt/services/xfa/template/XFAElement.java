/*
 * Base for wrappers around one XFA template element, held in a package-visible field that
 * subclasses read directly. It offers attribute lookup by namespace and name. Two search methods
 * first resolve a start expression from the wrapped element. They then climb parent by parent,
 * trying a relative lookup at each level, until one succeeds or the wrapped element itself has
 * been tried.
 */
package com.adobe.pdfjt.services.xfa.template;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.ut.ExFull;

public abstract class XFAElement
{
    Element element;

    public XFAElement()
    {
    }

    protected XFAElement(Element element)
    {
        this.element = element;
    }

    /**
     * Scans attributes in order and returns the first match, or null if there is none. Resetting a
     * after each miss stops a non-matching last attribute from being returned.
     */
    public Attribute getAttribute(String namespace, String name)
    {
        Attribute a = null;
        for(int i = 0; i < element.getNumAttrs(); i++)
        {
            a = element.getAttr(i);
            if(compareNamespaceAndName(namespace, name, a.getNS(), a.getName()))
                return a;
            else
                a = null;
        }

        return a;
    }

    /**
     * A null target namespace matches any attribute namespace, so only the name is compared.
     */
    protected boolean compareNamespaceAndName(String targetNamespace, String targetName, String attrNS, String attrName)
    {
        if(!targetName.equals(attrName))
            return false;
        if(targetNamespace == null)
            return true;
        if(!targetNamespace.equals(attrNS))
            return false;
        else
            return true;
    }

    public Element find(String search, String strToBeResolved)
        throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Element element1 = null;
        boolean finished = false;
        try
        {
            Element startNode = (Element)element.resolveNode(search, true, false, false);
            if(startNode == null)
                return null;
            Element node = startNode;
            // The stop check runs before the lookup, so the wrapped element itself is still
            // searched on the final pass.
            while(!finished) 
            {
                if(node == element)
                    finished = true;
                element1 = (Element)node.resolveNode(strToBeResolved);
                if(element1 != null)
                    return element1;
                node = node.getXMLParent();
            }
        }
        catch(ExFull ex)
        {
            // Resolution errors from the XFA library surface to callers as an invalid parameter.
            throw new PDFInvalidParameterException(ex);
        }
        return null;
    }

    public Element find(String search, int indexArray[])
        throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Element element1 = null;
        boolean finished = false;
        try
        {
            Element startNode = (Element)element.resolveNode(search, true, false, false);
            if(startNode == null)
                return null;
            Element node = startNode;
            while(!finished) 
            {
                if(node == element)
                    finished = true;
                element1 = find(node, indexArray);
                if(element1 != null)
                    return element1;
                node = node.getXMLParent();
            }
        }
        catch(ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
        return null;
    }

    /**
     * Each index is passed to getElement on the current node to step one level down. The loop ends
     * with null once a step yields none. An empty array returns the start element unchanged.
     */
    public Element find(Element element1, int indexArray[])
    {
        Element node = element1;
        for(int i = 0; node != null && i < indexArray.length; i++)
        {
            node = node.getElement(indexArray[i], true, 0, false, false);
        }

        return node;
    }
}
