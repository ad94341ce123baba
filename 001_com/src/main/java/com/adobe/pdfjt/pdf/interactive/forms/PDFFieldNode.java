/*
 * Wraps one dictionary of a PDF form-field tree, which may be the form root, an intermediate node
 * or a terminal field, and reads and writes its entries. getInstance picks the wrapper class from
 * the dictionary's keys, and getParent and getChildren re-enter that dispatch, so walking the tree
 * yields mixed node types. Inheritable entries such as FT, Ff, V, DV and AA are looked up through
 * the Parent chain, but setters write only to this node, or to its parent when isAcrobatAnnotation
 * is true. FieldIterator walks Kids depth first and yields terminal PDFField objects, optionally
 * filtered by field type.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsField;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The base versions of isTerminalField, isAnnotation and isAcrobatAnnotation all return false, so
 * any other answer, and the redirect-to-parent paths of the value setters, depend on a subclass
 * overriding them.
 */
public class PDFFieldNode
extends PDFCosDictionary
{
    /**
     * Bit masks tested against the value from getFlags. For example, an Ff of 5 reads as read-only
     * and no-export but not required.
     */
    public static final int kReadOnly = 1;
    public static final int kRequire = 2;
    public static final int kNoExport = 4;

    /**
     * Keys that copyEntriesFrom copies and removeFieldEntries deletes; any key not listed here is
     * left untouched by both.
     */
    static final ASName[] fieldKeys = new ASName[]
    {
        ASName.k_FT, ASName.k_Parent, ASName.k_Kids, ASName.k_T,
        ASName.k_TU, ASName.k_TM, ASName.k_Ff, ASName.k_V,
        ASName.k_DV, ASName.k_AA, ASName.k_DA, ASName.k_Q,
        ASName.k_DS, ASName.k_RV, ASName.k_Opt, ASName.k_MaxLen,
        ASName.k_TI, ASName.k_I, ASName.k_Lock, ASName.k_SV
    };

    /**
     * Same list as fieldKeys plus StructParent and StructParents; no method in this class reads
     * it.
     */
    static final ASName[] fieldKeysWithStruct = new ASName[]
    {
        ASName.k_FT, ASName.k_Parent, ASName.k_Kids, ASName.k_T,
        ASName.k_TU, ASName.k_TM, ASName.k_Ff, ASName.k_V,
        ASName.k_DV, ASName.k_AA, ASName.k_DA, ASName.k_Q,
        ASName.k_DS, ASName.k_RV, ASName.k_Opt, ASName.k_MaxLen,
        ASName.k_TI, ASName.k_I, ASName.k_Lock, ASName.k_SV,
        ASName.k_StructParent, ASName.k_StructParents
    };

    /**
     * Filter handed to the Kids list iterators so that typed iteration still descends into
     * intermediate nodes but yields only terminal fields of the wanted type.
     */
    private static class FieldTypeFilter implements PDFCosArrayList.PDFObjectFilter
    {
        private final PDFField.FieldTypeMatcher typeMatcher;

        /**
         * Passed to hasOnlyWidgetKids so that the filter classifies nodes the same way the list
         * iterator does for the same recursive setting.
         */
        private final boolean recursive;

        private FieldTypeFilter(final PDFFieldType fieldType, final boolean recursive) {
            typeMatcher = new PDFField.FieldTypeMatcher(fieldType);
            this.recursive = recursive;
        }

        @Override
        public boolean accept(final CosObject cosObject) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            // The cast assumes every Kids entry is a dictionary; any other object type would throw
            // ClassCastException here.
            final CosDictionary dictionary = (CosDictionary)cosObject;
            // The form root, marked by a Fields key, is always rejected. Any other node that is
            // not terminal-like passes whatever its type, so its children can be searched, while a
            // terminal field passes only when its FT matches. For example, when filtering for
            // buttons, a text field is dropped but its non-terminal parent is kept.
            return !dictionary.containsKey(ASName.k_Fields) &&
                    (!PDFFieldUtils.hasOnlyWidgetKids(dictionary, recursive) || typeMatcher.matches(cosObject));
        }
    }

    protected PDFFieldNode(final CosObject cosobj)
        throws PDFInvalidDocumentException
    {
        super(cosobj);
    }

    /**
     * Uses includeIntermediate false, which is the same classification that getParent relies on.
     */
    public static PDFFieldNode getInstance(final CosObject cosObject) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getInstance(cosObject, false);
    }

    /**
     * The order of tests matters: the Fields check comes first so that a root dictionary is never
     * wrapped as a field, and only then is the only-widget-kids test used to tell a terminal field
     * from an intermediate node. A null Cos object gives null rather than throwing.
     */
    public static PDFFieldNode getInstance(final CosObject cosObject, final boolean includeIntermediate) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        } else {
            final CosDictionary dictionary = (CosDictionary)cosObject;
            if (dictionary.containsKey(ASName.k_Fields)) {
                return PDFInteractiveForm.getInstance(cosObject);
            } else if (PDFFieldUtils.hasOnlyWidgetKids(dictionary, includeIntermediate)) {
                return PDFField.getInstance(cosObject);
            } else {
                // Reuses an existing wrapper for this dictionary when the cache holds one, so
                // repeated lookups of the same node return the same object.
                PDFFieldNode fieldNode = PDFCosObject.getCachedInstance(cosObject, PDFFieldNode.class);
                if (fieldNode == null) {
                    fieldNode = new PDFFieldNode(cosObject);
                }
                return fieldNode;
            }
        }
    }

    /**
     * The new dictionary has no entries, so until Kids or other keys are added it classifies as a
     * plain intermediate node.
     */
    public static PDFFieldNode newInstance(final PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        return new PDFFieldNode(dict);
    }

    /**
     * Copies only fieldKeys entries, so the copy also takes the original's Parent and Kids
     * entries. The final getInstance re-runs the dispatch, so the result may come back as a
     * PDFField or as the form root rather than as the plain node built here.
     */
    public static PDFFieldNode newInstance(final PDFFieldNode original)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFFieldNode fieldCopy = newInstance(original.getPDFDocument());
        fieldCopy.copyEntriesFrom(original);
        return getInstance(fieldCopy.getCosObject());
    }

    /**
     * Takes FT from the nearest dictionary in the Parent chain that has it, and returns null when
     * no ancestor does. The cast assumes the stored value is a name.
     */
    public PDFFieldType getFieldType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosName value = (CosName)PDFCosUtils.getInheritableValue(ASName.k_FT,
                                                                       ASName.k_Parent,
                                                                       this);
        return (value == null) ? null : PDFFieldType.getInstance(value.nameValue());
    }

    public String getPartialName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_T);
    }

    public boolean hasPartialName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_T);
    }

    /**
     * Climbs the Parent chain until some node has a T entry, but stops below the form root, so the
     * root's own T is never used. Returns null when no node on the way has a T entry.
     */
    public String getInheritedPartialName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String name = getPartialName();
        if (null == name) {
            final PDFFieldNode parent = getParent();
            if ((null != parent) && !(parent instanceof PDFInteractiveForm)) {
                name = parent.getInheritedPartialName();
            }
        }
        return name;
    }

    /**
     * A null name removes T entirely instead of storing an empty string.
     */
    public void setPartialName(final String pname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( pname == null )
            removeValue(ASName.k_T);
        else
            setDictionaryStringValue(ASName.k_T, pname);
    }

    /**
     * The unicode flag is passed through to PDFText.newInstance to choose the text encoding; null
     * still removes T.
     */
    public void setPartialName(final String pname, final boolean unicode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( pname == null )
            removeValue(ASName.k_T);
        else
            setDictionaryTextValue(ASName.k_T,
                                   PDFText.newInstance(getPDFDocument(), pname, false, unicode));
    }

    /**
     * Builds the name recursively from the top-level node down, joining with dots. For example, a
     * parent named address and a child named city give address.city. A node without its own T
     * returns its parent's name unchanged, and a node directly under the form root returns only
     * its own partial name, which may be null.
     */
    public String getQualifiedName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFFieldNode parent = getParent();
        if( parent == null || parent instanceof PDFInteractiveForm)
            return getPartialName();
        else {
            final String parentName = parent.getQualifiedName();
            final String partialName = getPartialName();
            if( partialName != null )
                return parentName+'.'+partialName;
            else
                return parentName;
        }
    }

    /**
     * Returns the parent's qualified name, leaving out this node's own T. For a top-level node it
     * returns the node's own partial name instead.
     */
    public String getQualifiedNameNoPartialName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFFieldNode parent = getParent();
        if( parent == null || parent instanceof PDFInteractiveForm)
            return getPartialName();
        else {
            return parent.getQualifiedName();
        }
    }

    /**
     * Reads RV as either a text string or a stream. When it is absent and isAcrobatAnnotation is
     * true, it falls back to the parent's RV, one level only, with no further inheritance.
     */
    public String getValueRichText()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String rt = getDictionaryTextStringOrStreamValue(ASName.k_RV);
        if (rt == null && isAcrobatAnnotation()) {
            PDFFieldNode widgetParent = getParent();
            if (widgetParent != null) {
                rt = widgetParent.getDictionaryTextStringOrStreamValue(ASName.k_RV);
            }
        }
        return rt;
    }

    public String getAlternateName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_TU);
    }

    public void setAlternateName(final String newName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_TU, newName);
    }

    public String getMappingName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_TM);
    }

    public void setMappingName(final String newName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_TM, newName);
    }

    /**
     * True when Ff is present on this node or on any ancestor.
     */
    public boolean hasFlags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCosUtils.containsInheritableKey(ASName.k_Ff, ASName.k_Parent, this);
    }

    /**
     * Inherited like FT; when no node in the chain has Ff the result is 0, meaning every flag is
     * clear.
     */
    public int getFlags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosNumeric ff = (CosNumeric) PDFCosUtils.getInheritableValue(ASName.k_Ff,
                                                             ASName.k_Parent,
                                                             this);
        return (ff == null) ? 0 : ff.numberValue().intValue();
    }

    /**
     * Writes Ff on this node only, which from then on hides any Ff inherited from ancestors.
     */
    public void setFlags(final int flags)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_Ff, flags);
    }

    public boolean isReadOnly()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final int flags = getFlags();
        return ((flags & PDFFieldNode.kReadOnly) != 0);
    }

    /**
     * Reads the inherited flags and writes the result locally, so inherited bits are copied onto
     * this node. For example, a parent with Ff 2 and a child without Ff: setReadOnly(true) on the
     * child writes Ff 3 on the child.
     */
    public void setReadOnly(final boolean isReadOnly)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( isReadOnly )
            setFlags(getFlags()|PDFFieldNode.kReadOnly);
        else
            setFlags(getFlags()&(~PDFFieldNode.kReadOnly));
    }

    /**
     * Unlike isReadOnly this compares against the mask itself, which gives the same result for a
     * single-bit mask.
     */
    public boolean isRequired()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final int flags = getFlags();
        return ((flags&PDFFieldNode.kRequire) == PDFFieldNode.kRequire);
    }

    public void setRequired(final boolean isRequired)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( isRequired )
            setFlags(getFlags()|PDFFieldNode.kRequire);
        else
            setFlags(getFlags()&(~PDFFieldNode.kRequire));
    }

    /**
     * Converts the inherited V or DV into a list. A name becomes one string, an array becomes one
     * text string per element, a dictionary is added as the raw CosObject, and anything else is
     * read as a single text string. For example, V [(A) (B)] gives ["A", "B"]. Returns null when
     * no node in the chain has the key, so callers must handle null as well as mixed element
     * types.
     */
    private List getInheritableList(final ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosObject value = PDFCosUtils.getInheritableValue(key,
                                                                ASName.k_Parent,
                                                                this);
        if (value == null) {
            return null;
        }
        final LinkedList list = new LinkedList();
        if (value.getType() == CosObject.t_Name) {
            list.add(((CosName) value).nameValue().asString(true));
        }
        else if (value.getType() == CosObject.t_Array) {
            final CosArray array = (CosArray) value;
            for (int i = 0; i < array.size(); i++) {
                final String str = PDFText.getInstance(array.get(i)).stringValue();
                list.add(str);
            }
        }
        else if (value.getType() == CosObject.t_Dictionary) {
            // this type is added as the raw CosObject, not as text
            list.add(value);
        }
        else {
            final String str = PDFText.getInstance(value).stringValue();
            list.add(str);
        }
        return list;
    }

    public List getValueList()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getInheritableList(ASName.k_V);
    }

    public List getDefaultValueList()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getInheritableList(ASName.k_DV);
    }

    /**
     * When isAcrobatAnnotation is true the value goes to the parent. With no parent nothing is
     * written and no error is raised; the same pattern appears in each value setter below.
     */
    public void setDefaultStringValue(final String stringValue)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            fieldNode.setDictionaryTextValue(ASName.k_DV,
                                             PDFText.newInstance(getPDFDocument(), stringValue));
        }
    }

    /**
     * Stores the given PDFText as RV, on the parent in the isAcrobatAnnotation case.
     */
    public void setRichText(final PDFText richText)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            fieldNode.setDictionaryTextValue(ASName.k_RV, richText);
        }
    }

    /**
     * A null value is passed on as a null PDFText rather than being turned into an empty string.
     */
    public void setStringValue(final String pvalue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            fieldNode.setDictionaryTextValue(ASName.k_V,
                    (pvalue == null) ? null : PDFText.newInstance(getPDFDocument(), pvalue));
        }
    }

    public void setTextValue(final PDFText pvalue)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            fieldNode.setDictionaryTextValue(ASName.k_V, pvalue);
        }
    }

    /**
     * Unlike the setters, this removes V from this node's own dictionary only, with no redirect to
     * the parent. A V inherited from an ancestor therefore stays visible through getValueList.
     */
    public void removeValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        getCosDictionary().remove(ASName.k_V);
    }

    /**
     * Stores V as a name rather than as text, on the parent in the isAcrobatAnnotation case.
     */
    public void setNameValue(final ASName pvalue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            fieldNode.setDictionaryNameValue(ASName.k_V, pvalue);
        }
    }

    /**
     * Sets the value as a string or a stream.
     */
    public void setStringValue(final String pvalue, final boolean isCompressed)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        PDFFieldNode fieldNode = this;

        if (isAcrobatAnnotation()) {
            fieldNode = getParent();
        }
        if (null != fieldNode) {
            // Whether V ends up as a string or a stream, and whether it is compressed, is decided
            // by setDictionaryStringOrStreamValue.
            fieldNode.setDictionaryStringOrStreamValue(ASName.k_V, pvalue, isCompressed);
        }
    }

    /**
     * A null or empty list returns without any change, so this cannot be used to clear V. Strings
     * are added as text, PDFText entries as their Cos objects, and any other element type throws
     * before V is touched.
     */
    public void setListValue(final List pvalue)
        throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        if( pvalue == null || pvalue.isEmpty() )
            return;
        final Iterator iterator = pvalue.iterator();
        final CosArray array = PDFCosObject.newCosArray(getPDFDocument());
        while( iterator.hasNext() ) {
            final Object obj = iterator.next();
            if( obj instanceof String )
                array.addText((String)obj);
            else if( obj instanceof PDFText )
                array.add(((PDFText)obj).getCosObject());
            else
                throw new PDFInvalidParameterException("Bad value type in list");

        }
        if( !array.isEmpty() ) {
            PDFFieldNode fieldNode = this;

            if (isAcrobatAnnotation()) {
                fieldNode = getParent();
            }
            if (null != fieldNode) {
                // The array replaces V directly through the Cos dictionary, on the parent in the
                // isAcrobatAnnotation case.
                fieldNode.getCosDictionary().put(ASName.k_V, array);
            }
        }
    }

    public PDFVariableText getVariableText()
        throws PDFInvalidDocumentException
    {
        return PDFVariableText.getInstance(getCosObject());
    }

    /**
     * Inherited, so the result may be an ancestor's AA dictionary rather than this node's.
     */
    public PDFAdditionalActions getAdditionalActions()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFAdditionalActionsField.getInstance(
            PDFCosUtils.getInheritableValue(ASName.k_AA,
                ASName.k_Parent,
                this));
    }

    /**
     * If any node in the chain has AA, that dictionary is returned, so changes made through it may
     * affect an ancestor and its other descendants. Only when none exists is a new one created and
     * stored on this node. The inheritable lookup is done twice on the found path.
     */
    public PDFAdditionalActions procureAdditionalActions()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( PDFAdditionalActionsField.getInstance(
                PDFCosUtils.getInheritableValue(ASName.k_AA,ASName.k_Parent,this)) != null )
        {
            return PDFAdditionalActionsField.getInstance(PDFCosUtils.getInheritableValue(ASName.k_AA,
                                                                                         ASName.k_Parent,
                                                                                         this));
        }
        else {
            final PDFAdditionalActionsField field =
                PDFAdditionalActionsField.newInstance(getPDFDocument());
            setAdditionalActions(field);
            return field;
        }
    }

    public void setAdditionalActions(final PDFAdditionalActions actions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_AA, actions);
    }

    /**
     * Sets the A entry on this node; no inheritance or redirect is involved.
     */
    public void setActions(final PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_A, action);
    }

    /**
     * Uses the inherited flags, so a NoExport bit set on an ancestor also applies here.
     */
    public boolean noExport()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final int flag = getFlags();
        return (flag&kNoExport)!=0;
    }

    /**
     * The parent goes through getInstance dispatch, so it may come back as the form root, a
     * PDFField or a plain node.
     */
    public PDFFieldNode getParent()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if( getCosDictionary().containsKey(ASName.k_Parent) )
            return PDFFieldNode.getInstance(getCosDictionary().get(ASName.k_Parent));
        else
            return null;
    }

    public void setParent(final PDFFieldNode parent)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Ignored when either side is the form root, so top-level nodes never get a Parent
        // pointing at the root; getQualifiedName and getInheritedPartialName treat the root as the
        // end of the chain.
        if( (parent instanceof PDFInteractiveForm) || (this instanceof PDFInteractiveForm) )
            return;
        setDictionaryValue(ASName.k_Parent, parent);
    }

    public PDFFieldList getChildren()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getChildren(false);
    }

    /**
     * Returns null when there is no Kids entry; addChild and removeChild rely on that null.
     */
    public PDFFieldList getChildren(final boolean recurseKids)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFieldList.getInstance(getDictionaryCosObjectValue(ASName.k_Kids), recurseKids);
    }

    public void removeChildren()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_Kids);
    }

    /**
     * Creates Kids when it is missing, appends the child, and then points the child's Parent here.
     * The child is not removed from any previous parent's Kids.
     */
    public void addChild(final PDFFieldNode child)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFFieldList list = getChildren();
        if( list == null ) {
            final PDFFieldList newList = PDFFieldList.newInstance(getPDFDocument());
            newList.add(child);
            setDictionaryArrayValue(ASName.k_Kids, newList.getCosArray());
        }
        else
            list.add(child);
        child.setParent(this);
    }

    /**
     * When the last child is removed, the Kids key is dropped rather than left as an empty array;
     * FieldIterator.remove relies on getChildren then being null. The child's own Parent entry is
     * left as it was.
     */
    public void removeChild(final PDFFieldNode child)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFFieldList list = getChildren();
        if( list == null )
            return;
        list.remove(child);
        if( list.isEmpty() )
            removeChildren();
    }

    /**
     * FieldIterator casts a node to PDFField only when this returns true, so a subclass that
     * returns true must be a PDFField.
     */
    public boolean isTerminalField()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return false;
    }

    public boolean isAnnotation() {
        return false;
    }

    public boolean isAcrobatAnnotation()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return false;
    }

    /**
     * Copies only keys listed in fieldKeys.
     */
    private void copyEntriesFrom(final PDFFieldNode original)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final Iterator keys = original.getCosDictionary().keyIterator();
        while( keys.hasNext() ) {
            final ASName key = (ASName)(keys.next());
            if( Utility.nameInArray(key, fieldKeys) )
                setDictionaryValue(key, original.getDictionaryCosObjectValue(key));
        }
    }

    /**
     * Deletes only the keys listed in fieldKeys, leaving every other entry in the dictionary.
     */
    public void removeFieldEntries()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for( int i=0; i<fieldKeys.length; i++ ) {
            final ASName key = fieldKeys[i];
            if( dictionaryContains(key))
                getCosDictionary().remove(key);
        }
    }

    /**
     * Checked exceptions from getQualifiedName are rethrown as RuntimeException, so toString
     * itself can throw.
     */
    @Override
    public String toString() {
        final String objString = super.toString();
        try {
            return getQualifiedName()+" "+objString;
        }
        catch( Exception e ) {
            throw new RuntimeException(e);
        }
    }

   /**
    * Finds the dictionary in the Parent chain that holds the key and wraps it through getInstance;
    * null when no node has it.
    */
   public PDFFieldNode getInheritableValueFieldNode(final ASName name)
       throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
       return getInstance(PDFCosUtils.getInheritableValueDictionary(name,ASName.k_Parent,this));
   }

   /**
    * Depth-first iterator over terminal fields. nodeIterator walks this level's Kids, and
    * childIterator drains the subtree of the current non-terminal kid. A one-field lookahead in
    * nextField lets hasNext answer without moving past a field.
    */
   private class FieldIterator implements Iterator {

       /**
        * Non-null only while a subtree is being drained; fetchNext resets it to null when the
        * subtree is exhausted.
        */
       private FieldIterator childIterator = null;

       private Iterator<PDFFieldNode> nodeIterator = null;

       private final PDFCosArrayList.PDFObjectFilter filter;

       private final PDFFieldList fieldList;

       private final boolean recursive;

       /**
        * Filled by hasNext and cleared by consumeField.
        */
       private PDFField nextField = null;

       private PDFFieldNode currentNode = null;

       /**
        * A null list leaves nodeIterator null, so the iterator is empty; this is what terminal
        * nodes get.
        */
       private FieldIterator(final PDFFieldList list, final boolean recursive) {
           filter = null;
           fieldList = list;
           this.recursive = recursive;
           if (list == null) return;
           nodeIterator = list.iterator(recursive);
       }

       private FieldIterator(final PDFFieldList list, final PDFCosArrayList.PDFObjectFilter filter,
                             final boolean recursive) {
           this.filter = filter;
           fieldList = list;
           this.recursive = recursive;
           if( list == null ) return;
           nodeIterator = list.iterator(filter, recursive);
       }

       /**
        * Repeated calls do not advance, because a field that is already fetched is kept until it
        * is consumed.
        */
       @Override
       public boolean hasNext() {
           if( nextField == null )
               nextField = fetchNext();
           return(nextField != null);
       }

       /**
        * Returns only a field that hasNext has prefetched; calling next without a preceding
        * hasNext throws NoSuchElementException even when fields remain.
        */
       public PDFField consumeField() {
           if( nextField == null )
               throw new NoSuchElementException("Error in PDFFieldNodeIterator next().");
           else {
               final PDFField field = nextField;
               nextField = null;
               return field;
           }
       }

       /**
        * At this level, removes the last node and drops Kids when the level becomes empty. Inside
        * a subtree, it delegates to the child iterator and, if that removal left the subtree node
        * without Kids, removes the node itself from this level as well.
        */
       @Override
       public void remove() {
           try {
               if( childIterator == null ) {
                   nodeIterator.remove();
                   if( getChildren().size() == 0 )
                       removeChildren();
               }
               else {
                   childIterator.remove();
                   // The child's removeChildren drops Kids when the child's list empties, so a
                   // null here signals that the whole subtree is now empty.
                   if( currentNode.getChildren() == null ) {
                       nodeIterator.remove();
                       if( getChildren().size() == 0 )
                           removeChildren();
                   }
               }
           }
           catch( PDFException pdfe ) {
               // Iterator.remove cannot throw checked PDFExceptions, so they are wrapped with the
               // cause kept.
               final IllegalStateException ise = new IllegalStateException("Error in PDFFieldNodeIterator remove().");
               ise.initCause(pdfe);
               throw ise;
           }
       }

       @Override
       public Object next() {
           return consumeField();
       }

       /**
        * Returns terminal kids directly and opens a nested iterator for each other kid. For
        * example, Kids [A terminal, B with Kids [C, D]] yields A, C, D.
        */
       private PDFField fetchNext() {

           if( childIterator == null ) {
               if( nodeIterator == null )
                   return null;
               try {
                   // Applies this iterator's recursive setting to the shared list before each
                   // advance.
                   fieldList.includeIntermediate = recursive;
                   currentNode = nodeIterator.hasNext()?nodeIterator.next():null;
                   if( currentNode == null )
                       return null;
                   if( currentNode.isTerminalField() )
                       return (PDFField)currentNode;
                   // Child iterators are created through this class's own factory methods, so the
                   // casts hold, and the same filter and recursive setting are passed down each
                   // level.
                   if( filter == null )
                       childIterator = (FieldIterator)currentNode.iterator(recursive);
                   else
                       childIterator = (FieldIterator)currentNode.filteredIterator(filter, recursive);
               } catch (PDFException e) {
                   // Checked PDFExceptions are wrapped in an unchecked NoSuchElementException with
                   // the cause kept.
                   final NoSuchElementException nsee = new NoSuchElementException("Error in PDFFieldNodeIterator next().");
                   nsee.initCause(e);
                   throw nsee;
               }
           }

           nextField = childIterator.fetchNext();
           // An exhausted subtree is dropped and fetchNext recurses to move to the next sibling,
           // so recursion depth grows with each run of consecutive empty subtrees.
           if( nextField == null ) {
               childIterator = null;
               nextField = fetchNext();
           }
           return nextField;
       }

   }

    /**
     * Returns an iterator over the terminal fields below this PDFFieldNode, depth first.
     *
     * @return a FieldIterator over the terminal PDFFields below this node.
     */
    public Iterator<PDFField> iterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return iterator(false);
    }

    /**
     * A terminal node gets an empty iterator; it never yields itself.
     */
    public Iterator<PDFField> iterator(final boolean recursive) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( isTerminalField() )
            return new PDFFieldNode.FieldIterator(null, recursive);
        return new PDFFieldNode.FieldIterator(getChildren(recursive), recursive);
    }

    /**
     * Builds the type filter with recursive false, which matches the list iteration used here.
     */
    public Iterator<PDFField> iterator(final PDFFieldType fieldType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return filteredIterator(new FieldTypeFilter(fieldType, false), false);
    }

    public Iterator<PDFField> iterator(final PDFFieldType fieldType, final boolean recursive)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return filteredIterator(new FieldTypeFilter(fieldType, recursive), recursive);
    }

    /**
     * Like iterator(boolean), but the same filter is applied at every level so that only matching
     * terminal fields come out.
     */
    private Iterator<PDFField> filteredIterator(final PDFCosArrayList.PDFObjectFilter filter, final boolean recursive)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( isTerminalField() )
            return new PDFFieldNode.FieldIterator(null, filter, recursive);
        return new PDFFieldNode.FieldIterator(getChildren(recursive), filter, recursive);
    }

}
