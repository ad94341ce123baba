/*
 * Represents a manifest: an action plus a list of references, either read from an XFA element or
 * built directly. Parsing takes the action attribute and the trimmed text of each ref child in
 * order. It then maps the action through a fixed set in which null means include. A static helper
 * walks from a field's ui element to its chosen ui type child. It returns that child's manifest
 * only when the type attribute is one of two exact strings, unwrapping a form manifest through
 * getProto.
 */
package com.adobe.pdfjt.services.xfa.template;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormManifest;
import com.adobe.xfa.template.containers.Field;

import java.util.ArrayList;
import java.util.List;

public class XFAManifest extends XFAElement
{
    public static final class Action
    {
        private final String value;
        private Action(String action)
        {
            value = action;
        }

        /**
         * Matching ignores case. Null maps to include, and an unknown action returns null.
         */
        public static Action getInstance(String action)
        {
            if(action == null)
                return INCLUDE;
            for(int i = 0; i < values.length; i++)
                if(action.equalsIgnoreCase(values[i].value))
                    return values[i];

            return null;
        }

        public String toString()
        {
            return value;
        }

        public boolean isEmpty()
        {
            return value.trim().length() == 0;
        }

        public boolean equals(Object other)
        {
            if(null == other)
                return false;
            if(!(other instanceof Action))
                return false;
            if(!((Action)other).value.equals(value))
                return false;
            else
                return true;
        }

        public int hashCode()
        {
            int hash = 1;
            hash = hash * 1000003 + (value != null ? value.hashCode() : 0);
            return hash;
        }

        public static final Action INCLUDE = new Action("include");
        public static final Action EXCLUDE = new Action("exclude");
        public static final Action ALL = new Action("all");
        private static final Action values[] = {
            INCLUDE, EXCLUDE, ALL
        };
    }


    /**
     * This constructor calls the no-argument super constructor, so the inherited element field
     * stays null for such instances.
     */
    public XFAManifest(Action action, List refElements)
    {
        this.action = action;
        this.refElements = refElements;
    }

    public XFAManifest(Element element)
        throws PDFInvalidParameterException
    {
        super(element);
        parseManifest(element);
    }

    private void parseManifest(Element manifestElement)
        throws PDFInvalidParameterException
    {
        String action = manifestElement.getAttribute(XFA.ACTIONTAG).getAttrValue();
        // The child count only sizes the list. Entries are added only for ref children, and other
        // children are skipped.
        ArrayList refNodes = new ArrayList(manifestElement.getXMLChildCount());
        for(Node aChild = manifestElement.getFirstXFAChild(); aChild != null; aChild = aChild.getNextXFASibling())
            if(aChild.getClassTag() == XFA.REFTAG)
            {
                TextNode textNode = ((Element)aChild).getText(true, false, false);
                // A ref with no text aborts the whole parse with an exception, leaving action and
                // references unset.
                if(textNode == null)
                    throw new PDFInvalidParameterException("Empty ref elements in the manifest. This is invalid.");
                if(textNode != null)
                    refNodes.add(SOMExpressionUtils.trimSomExpression(textNode.getValue()));
            }

        setAction(Action.getInstance(action));
        setRefElements(refNodes);
    }

    public static Element getManifestNode(Field fieldElement)
    {
        Element uiElement = fieldElement.peekElement(XFA.UITAG, false, 0);
        if(uiElement == null)
            return null;
        Element uiTypeElement = (Element)uiElement.getOneOfChild(true, false);
        if(uiTypeElement == null)
            return null;
        // The type must equal one of the two strings exactly and case-sensitively; any other value
        // returns null.
        if(!uiTypeElement.getAttribute(XFA.TYPETAG).getAttrValue().equals("PDF1.6") && !uiTypeElement.getAttribute(XFA.TYPETAG).getAttrValue().equals("PDF1.7"))
            return null;
        Element manifest = uiTypeElement.peekElement(XFA.MANIFESTTAG, false, 0);
        if(manifest == null)
            return null;
        // A manifest found as a FormManifest is replaced by the element returned from its
        // getProto.
        if(manifest instanceof FormManifest)
            manifest = ((FormManifest)manifest).getProto();
        return manifest;
    }

    /**
     * These outer constants alias the nested Action instances, so both refer to the same objects
     * and compare equal by identity.
     */
    public static final Action ACTION_INCLUDE;
    public static final Action ACTION_EXCLUDE;
    public static final Action ACTION_ALL;
    Action action;
    List refElements;

    static 
    {
        ACTION_INCLUDE = Action.INCLUDE;
        ACTION_EXCLUDE = Action.EXCLUDE;
        ACTION_ALL = Action.ALL;
    }

    public Action getAction()
    {
        return action;
    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    /**
     * Returns the stored list reference itself, so caller changes show through. setRefElements
     * likewise keeps the list it is given.
     */
    public List getRefElements()
    {
        return refElements;
    }

    public void setRefElements(List refElements)
    {
        this.refElements = refElements;
    }
}
