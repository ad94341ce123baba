/*
 * Wraps one AcroForm field of a PDF, found by its indirect object number, and keeps it linked to
 * an XFA form node. The constructor counts the field's widget annotations, taken either from its
 * /Kids array or from the field dictionary itself when that is a widget, and getWidget fills a
 * cache of widget wrappers on demand. The setters for flags, text appearances, borders, colours
 * and appearances act on the cached widgets when the field has any. Otherwise they recurse into
 * the child fields in /Kids, or into the form's /Fields for the root. Values are written to the
 * field dictionary only when they differ from the stored entry, and the nested linker keeps the
 * two-way link between this field and its XFA field or exclusion group consistent.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldFactory;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.xfa.Node;
import com.adobe.xfa.NodeList;
import com.adobe.xfa.form.FormExclGroup;
import com.adobe.xfa.form.FormField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CPDField {
    /**
     * Indirect object number of the field dictionary, or -1 when there is no field node. In that
     * case getCosObject and getPDFFieldNode return null and getKids falls back to the form's
     * /Fields.
     */
    private int objectNumber;
    private String name;
    private PDFFieldType fieldType;
    // Linked XFA node: a FormField or a FormExclGroup
    protected Node m_XFANode;
    /**
     * Cache of widget wrappers, filled in index order by getWidget. It is allocated only when the
     * constructor finds a widget dictionary, and in that case numWidgets is above zero, so it is
     * never read while numWidgets is 0.
     */
    protected List<CWidget> m_vectorWidgets;
    /**
     * Widget count set as a side effect of getWidgetObject(true, 0) during construction;
     * hasWidgets and the getWidget bound both depend on it.
     */
    protected int numWidgets;
    /**
     * Owning collection, used to reach the PDF document and to look up CPDField wrappers for child
     * dictionaries during recursion.
     */
    protected CPDFields m_pCPDFlds;

    /**
     * pFieldNode may be null for the root field. The name is stored as given and is not read from
     * the dictionary.
     */
    CPDField(CPDFields cpdFields, PDFFieldNode pFieldNode, String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this.numWidgets = 0;
        this.objectNumber = -1;
        this.m_pCPDFlds = cpdFields;
        if (pFieldNode != null) {
            this.objectNumber = pFieldNode.getCosObject().getObjNum();
            this.fieldType = pFieldNode.getFieldType();
        }
        this.name = name;
        // Probing index 0 with modifyWidget true sets numWidgets to the kid count, or to 1 for a
        // merged field and widget. For example, /Kids holding three widget dictionaries gives
        // numWidgets 3 and a list with capacity 3.
        if (pFieldNode != null && this.fieldType != null) {
            // 6: dictionary
            if (this.getWidgetObject(true, 0).getType() == CosObject.t_Dictionary) {
                this.m_vectorWidgets = new ArrayList<CWidget>(this.numWidgets);
            }
            else {
                // The first entry is not a widget dictionary, for example when the first kid is a
                // child field with a /T string, so the field is treated as having no widgets and
                // recursion goes through /Kids instead.
                this.numWidgets = 0;
            }
        }
    }

    /**
     * Returns the widget dictionary at index, or a CosNull when there is none. A non-empty /Kids
     * array is indexed directly. A field without kids counts as its own single widget when its
     * /Subtype is /Widget. Only when modifyWidget is true does it update numWidgets.
     */
    private CosObject getWidgetObject(final boolean modifyWidget, final int index) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        CosObject obj = null;
        final PDFFieldNode pdFieldNode = this.getPDFFieldNode();
        final CosObject kids = pdFieldNode.getDictionaryCosObjectValue(ASName.k_Kids);
        // 5: array
        final boolean kidsExist = kids != null && kids.getType() == CosObject.t_Array;
        final int kidCount = kidsExist ? ((CosArray)kids).size() : 0;
        // An empty /Kids array falls through to the /Subtype test, just as a missing one does.
        if (kidsExist && kidCount > 0) {
            if (modifyWidget) {
                this.numWidgets = kidCount;
            }
            assert index < kidCount;
            obj = ((CosArray)kids).get(index);
            if (obj.getType() == CosObject.t_Dictionary) {
                // A kid with a string /T is a child field, not a widget
                if (((CosDictionary)obj).get(ASName.k_T) != null && ((CosDictionary)obj).get(ASName.k_T).getType() == CosObject.t_String) {
                    obj = this.getCosDoc().createCosNull();
                }
                else {
                    assert ((CosDictionary)obj).getName(ASName.k_Subtype) == ASName.k_Widget;
                }
            }
        }
        else if (pdFieldNode.getDictionaryCosObjectValue(ASName.k_Subtype) != null && pdFieldNode.getDictionaryNameValue(ASName.k_Subtype) == ASName.k_Widget) {
            assert index == 0;
            if (modifyWidget) {
                this.numWidgets = 1;
            }
            obj = pdFieldNode.getCosObject();
        }
        else {
            // A field with neither kids nor a widget subtype has no widget, and the constructor
            // then leaves numWidgets at 0.
            obj = this.getCosDoc().createCosNull();
        }
        return obj;
    }

    /**
     * Returns null for any index at or past numWidgets. Otherwise it returns the cached wrapper,
     * or fills the cache first.
     */
    public CWidget getWidget(final int count) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        if (count >= this.numWidgets) {
            return null;
        }
        if (count < this.m_vectorWidgets.size()) {
            return this.m_vectorWidgets.get(count);
        }
        // Visits every index from the current cache size up to numWidgets - 1 and passes each kid
        // dictionary to attachWidget. The final get depends on the cache having been filled at
        // least up to count.
        for (int i = 0; i < this.numWidgets; ++i) {
            if (this.m_vectorWidgets.size() <= i) {
                this.attachWidget(this.getWidgetObject(false, i), i);
            }
        }
        return this.m_vectorWidgets.get(count);
    }

    void attachWidget(final CosObject obj, final int widget) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
    }

    /**
     * A new wrapper is built on each call from the current COS object. When the field type is
     * known, the factory is given its value so the matching subclass is built.
     */
    public PDFFieldNode getPDFFieldNode() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final CosObject obj = this.getCosObject();
        if (obj != null) {
            if (this.fieldType == null) {
                return PDFFieldNode.getInstance(obj, true);
            }
            return PDFFieldFactory.getInstance(obj, this.fieldType.getValue());
        }
        return null;
    }

    Node getXFANode() {
        return this.m_XFANode;
    }

    protected CosDocument getCosDoc() {
        return this.m_pCPDFlds.getPDDoc().getCosDocument();
    }

    /**
     * Returns the cached XFA node only while it is still attached to a model. A detached node is
     * dropped from the cache.
     */
    public Node getXFAField(final boolean fContinue) {
        if (this.m_XFANode != null) {
            if (this.m_XFANode.getModel() != null) {
                return this.m_XFANode;
            }
            this.m_XFANode = null;
        }
        // With fContinue set, the node is looked up through the document's XFA context, and the
        // result is not stored here. Without a context the result is null.
        if (fContinue) {
            final DocumentContext pDocCtx = DocumentContext.find(this.m_pCPDFlds.getPDDoc(), false, null);
            if (pDocCtx == null) {
                return null;
            }
            return pDocCtx.getFieldXFANode(this);
        }
        // Reaching this line means the cache is null, so a call with fContinue false returns null
        // whenever no attached node is cached.
        return this.m_XFANode;
    }

    /**
     * Returns true only if /V actually changed. A null or empty string removes /V, so clearing an
     * already empty field returns false.
     */
    public boolean setValueFromEStr(final String sValueStr) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        boolean fModified = false;
        if (AFUtils.isNullOrEmpty(sValueStr)) {
            fModified = this.setCosValue(this.getCosDoc().createCosNull(), ASName.k_V);
        }
        else {
            // Strings longer than 65535 characters are created with the Unicode flag set. The text
            // is then stored as a Flate-filtered object.
            final boolean isUnicode = sValueStr.length() > 65535;
            final PDFText text = PDFText.newInstance(this.m_pCPDFlds.getPDDoc(), sValueStr, isUnicode, false);
            text.setFilter(PDFFilterFlate.newInstance(this.m_pCPDFlds.getPDDoc(), null));
            final CosObject obj = text.getCosObject();
            if (obj != null) {
                fModified = this.setCosValue(obj, ASName.k_V);
            }
        }
        return fModified;
    }

    /**
     * Compares the new value with the current entry before writing. An absent entry is compared as
     * null, which counts as a CosNull, so removing a key that is already missing reports no
     * change.
     */
    boolean setCosValue(final CosObject obj, final ASName keyName) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        boolean fModified = false;
        final PDFFieldNode fieldNode = this.getPDFFieldNode();
        final CosObject oldObj = fieldNode.getCosDictionary().get(keyName);
        if (!this.AFCosObjEquivalent(obj, oldObj)) {
            fModified = true;
            // 0: null removes the entry
            if (obj.getType() != CosObject.t_Null) {
                fieldNode.getCosDictionary().put(keyName, obj);
            }
            else {
                fieldNode.removeValue(keyName);
            }
        }
        return fModified;
    }

    /**
     * Compares two COS objects by value. The first argument must not be null, because its type is
     * read directly, while a null second argument is treated as a CosNull.
     */
    protected boolean AFCosObjEquivalent(final CosObject cosObj1, final CosObject cosObj2) throws PDFCosParseException {
        boolean fEquiv = cosObj1 == cosObj2;
        if (fEquiv) {
            return true;
        }
        final int type1 = cosObj1.getType();
        final int type2 = (cosObj2 != null) ? cosObj2.getType() : CosObject.t_Null;
        if (type1 == type2) {
            if (type1 == CosObject.t_Stream) {
                // Streams are compared through their string forms, not through their decoded data.
                fEquiv = cosObj1.toString().equals(cosObj2.toString());
            }
            else if (type1 == CosObject.t_String) {
                try {
                    // Strings are compared by decoded text. If decoding throws a security
                    // exception, the pair counts as different.
                    fEquiv = cosObj1.stringValue().asString().equals(cosObj2.stringValue().asString());
                    return fEquiv;
                }
                catch (final PDFSecurityException ignored) {
                    return false;
                }
            }
            if (type1 == CosObject.t_Numeric) {
                // Numbers are compared by their fixed-point values, so an integer and a real are
                // equal when those values match.
                fEquiv = ((CosNumeric)cosObj1).fixedValue() == ((CosNumeric)cosObj2).fixedValue();
            }
            else if (type1 == CosObject.t_Null) {
                fEquiv = true;
            }
            else if (type1 == CosObject.t_Name) {
                fEquiv = (cosObj1.nameValue() == cosObj2.nameValue());
            }
            else if (type1 == CosObject.t_Boolean) {
                fEquiv = (cosObj1.booleanValue() == cosObj2.booleanValue());
            }
            else if (type1 == CosObject.t_Array) {
                final CosArray pArray1 = (CosArray)cosObj1;
                final CosArray pArray2 = (CosArray)cosObj2;
                if (pArray1.size() == pArray2.size()) {
                    fEquiv = true;
                    final Iterator<CosObject> pIter1 = pArray1.iterator();
                    final Iterator<CosObject> pIter2 = pArray2.iterator();
                    while (pIter1.hasNext() && pIter2.hasNext() && fEquiv) {
                        fEquiv = this.AFCosObjEquivalent(pIter1.next(), pIter2.next());
                    }
                }
                else {
                    fEquiv = false;
                }
            }
        }
        return fEquiv;
    }

    /**
     * Child field dictionaries: /Kids of this field, or the form's /Fields entry for the root
     * field, which has no field node.
     */
    protected CosObject getKids() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFFieldNode fieldNode = this.getPDFFieldNode();
        if (fieldNode == null) {
            assert this == this.m_pCPDFlds.getRootField();
            return this.m_pCPDFlds.getPDDoc().getInteractiveForm().getDictionaryCosObjectValue(ASName.k_Fields);
        }
        return fieldNode.getDictionaryCosObjectValue(ASName.k_Kids);
    }

    /**
     * The target picks both the scope and the operation. Flags_Annot, SetFlagsAnnot and
     * ClrFlagsAnnot pass the flags on to each widget annotation. The field targets rewrite /Ff.
     */
    public void setFlags(final int target, final int flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            if (target == Flags_Annot || target == SetFlagsAnnot || target == ClrFlagsAnnot) {
                // The loop bound is the cache size, so each getWidget call here returns a wrapper
                // that is already held.
                for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                    this.getWidget(i).setFlags(flags, target);
                }
            }
            else {
                final int oldFlags = this.getFlags();
                int newFlags = flags;
                // Flags_Field replaces the flags outright, SetFlagsField ORs them in, and
                // ClrFlagsField masks them out. For example, with old flags 6 (binary 110),
                // clearing 2 gives ~2 & 6 = 4.
                if (target == SetFlagsField) {
                    newFlags |= oldFlags;
                }
                else if (target == ClrFlagsField) {
                    newFlags = ~newFlags & oldFlags;
                }
                // A result that is not positive removes /Ff instead of writing an explicit value.
                if (newFlags > 0) {
                    this.getPDFFieldNode().setFlags(newFlags);
                }
                else {
                    this.getPDFFieldNode().removeValue(ASName.k_Ff);
                }
            }
        }
        else {
            // A field without widgets passes the same request to each child wrapper that the
            // collection can produce. Children for which getCPDField returns null are skipped.
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.setFlags(target, flags);
                    }
                }
            }
        }
    }

    /**
     * Applies the text appearance and font to every cached widget, or recurses into the child
     * fields when this field has no widgets.
     */
    public void setDefaultTextAppearances(final TextAppearance_t textInfo, final int asFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                this.getWidget(i).setDefaultTextAppearance(textInfo, asFont);
            }
        }
        else {
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.setDefaultTextAppearances(textInfo, asFont);
                    }
                }
            }
        }
    }

    /**
     * Reads /Ff through the field node, so it needs a field node to exist; the root field has
     * none.
     */
    public int getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.getPDFFieldNode().getFlags();
    }

    public ASName getType() {
        return null;
    }

    public String getName() {
        return this.name;
    }

    public int getNumWidgets() {
        return this.numWidgets;
    }

    void clearWidgets() {
    }

    boolean hasWidgets() {
        return this.numWidgets > 0;
    }

    /**
     * The object is fetched again by number on each call. A negative number means there is no
     * backing object.
     */
    public CosObject getCosObject() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (this.objectNumber < 0) {
            return null;
        }
        return this.getCosDoc().getIndirectObjectByNumber(this.objectNumber);
    }

    /**
     * Does nothing when the link already matches. Otherwise it detaches the current XFA node
     * before attaching the new one, and a null node leaves the field unlinked.
     */
    public void setXFALink(final Node xfaNode) {
        final XFALinker linker = new XFALinker(this);
        if (!linker.needsRelink(xfaNode)) {
            return;
        }
        // Radio buttons may only be linked to an exclusion group.
        assert (this.getType() == CPDField.k_RadioButton && xfaNode instanceof FormExclGroup) || this.getType() != CPDField.k_RadioButton;
        linker.unlink();
        linker.link(xfaNode);
    }

    public CPDFields getCPDFields() {
        return this.m_pCPDFlds;
    }

    /**
     * Applies the border settings to every cached widget, or recurses through the kids when this
     * field has none.
     */
    public void setBorders(final AFUtils.AFPDWidgetBorderRec pData) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                this.getWidget(i).setBorder(pData);
            }
        }
        else {
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.setBorders(pData);
                    }
                }
            }
        }
    }

    /**
     * Applies the background colour to every cached widget, or hands it on to each child field.
     */
    public void setBackgroundColors(final TextAppearance_t.PDColorValueRec pData) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                this.getWidget(i).setBackgroundColor(pData);
            }
        }
        else {
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.setBackgroundColors(pData);
                    }
                }
            }
        }
    }

    /**
     * Applies the border colour to every cached widget, or recurses into the child fields in
     * /Kids.
     */
    public void setBorderColors(final TextAppearance_t.PDColorValueRec pData) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                this.getWidget(i).setBorderColor(pData);
            }
        }
        else {
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.setBorderColors(pData);
                    }
                }
            }
        }
    }

    /**
     * A null or empty name removes /TU. Any other value is stored as a string.
     */
    public void setUserName(final String userName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (AFUtils.isNullOrEmpty(userName)) {
            this.getPDFFieldNode().removeValue(ASName.k_TU);
        }
        else {
            this.getPDFFieldNode().setDictionaryStringValue(ASName.k_TU, userName);
        }
    }

    protected CosObject getValue(final ASName keyName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        return this.CPDField_getValue(keyName);
    }

    /**
     * Never returns null: a missing key yields a new CosNull, so callers can test getType
     * directly.
     */
    public final CosObject CPDField_getValue(final ASName keyName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        CosObject obj = this.getPDFFieldNode().getDictionaryCosObjectValue(keyName);
        if (obj == null) {
            obj = this.getCosDoc().createCosNull();
        }
        return obj;
    }

    /**
     * When the field has widgets, the display value is worked out once and shared by all of them.
     * When recursing, the raw sValue is passed on, so a null value makes each child fall back to
     * its own /V.
     */
    public void generateAppearances(final String sValue, final boolean fHidden) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        if (this.hasWidgets()) {
            final String sNewVal = this.getValueForDisplay(sValue);
            for (int i = 0; i < this.m_vectorWidgets.size(); ++i) {
                this.getWidget(i).generateAppearance(sNewVal, fHidden);
            }
        }
        else {
            final CosObject kids = this.getKids();
            if (kids.getType() == CosObject.t_Array) {
                for (int fCount = ((CosArray)kids).size(), kidsCount = 0; kidsCount < fCount; ++kidsCount) {
                    final CPDField tempField = this.m_pCPDFlds.getCPDField(((CosArray)kids).getCosDictionary(kidsCount), true);
                    if (tempField != null) {
                        tempField.generateAppearances(sValue, fHidden);
                    }
                }
            }
        }
    }

    /**
     * Only null falls back to the stored /V; an empty string is shown as it is.
     */
    protected String getValueForDisplay(final String sNewValStr) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException {
        return (sNewValStr != null) ? sNewValStr : this.getValueAsEStr();
    }

    protected String getValueAsEStr() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException {
        return AFUtils.getStringValue(this.getValue(ASName.k_V));
    }

    CosObject getDefaultValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.getPDFFieldNode().getDictionaryCosObjectValue(ASName.k_DV);
    }

    /**
     * The argument must not be null. A CosNull removes /DV, and any other object replaces it.
     */
    void setDefaultValue(final CosObject pCosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (pCosObj.getType() != CosObject.t_Null) {
            this.getPDFFieldNode().getCosDictionary().put(ASName.k_DV, pCosObj);
        }
        else {
            this.getPDFFieldNode().removeValue(ASName.k_DV);
        }
    }

    /**
     * Target codes for setFlags. The Annot variants act on the widget annotations and the Field
     * variants act on /Ff, with plain codes replacing the flags, Set ORing them in and Clr
     * clearing them.
     */
    public static final int Flags_Annot = 0;
    public static final int Flags_Field = 1;
    public static final int SetFlagsAnnot = 2;
    public static final int ClrFlagsAnnot = 3;
    public static final int SetFlagsField = 4;
    public static final int ClrFlagsField = 5;

    /**
     * Type names that getType results are compared against, as in the radio-button check in
     * setXFALink.
     */
    public static final ASName k_Button = ASName.create("Button");
    public static final ASName k_CheckBox = ASName.create("CheckBox");
    public static final ASName k_ComboBox = ASName.create("ComboBox");
    public static final ASName k_ListBox = ASName.create("ListBox");
    public static final ASName k_RadioButton = ASName.create("RadioButton");

    /**
     * Maintains the two-way link between the owning field and an XFA node. The field holds the
     * node in m_XFANode, and the node, together with each FormField child of a group, holds the
     * field as its back-pointer.
     */
    private class XFALinker {
        private CPDField owner;

        XFALinker(final CPDField cpdField) {
            this.owner = cpdField;
        }

        /**
         * Returns false when the node is already the cached one, or when both are null. A null
         * node with a non-null cache returns true. A field or group returns true when its
         * back-pointer, or for a group any child FormField's back-pointer, is not the owner. Any
         * other node type returns false.
         */
        boolean needsRelink(final Node xfaRelink) {
            boolean fNeed = false;
            if (this.owner.m_XFANode != xfaRelink) {
                if (xfaRelink == null) {
                    return true;
                }
                if (xfaRelink instanceof FormField) {
                    if (((FormField)xfaRelink).getCPDField() != this.owner) {
                        fNeed = true;
                    }
                }
                else if (xfaRelink instanceof FormExclGroup) {
                    if (((FormExclGroup)xfaRelink).getCPDField() != this.owner) {
                        return true;
                    }
                    final NodeList nl = xfaRelink.getNodes();
                    for (int numNodes = nl.length(), i = 0; i < numNodes; ++i) {
                        final Node xfaField = nl.item(i);
                        if (xfaField instanceof FormField) {
                            if (((FormField)xfaField).getCPDField() != this.owner) {
                                return true;
                            }
                        }
                    }
                }
            }
            return fNeed;
        }

        /**
         * Back-pointers are cleared only while the cached node is still attached to a model. The
         * owner's cache is cleared in every case.
         */
        void unlink() {
            if (this.owner.m_XFANode != null && this.owner.m_XFANode.getModel() != null) {
                if (this.owner.m_XFANode instanceof FormField) {
                    final FormField formField = (FormField)this.owner.m_XFANode;
                    if (formField.getCPDField() == this.owner) {
                        formField.setCPDField(null);
                    }
                    else {
                        assert false;
                    }
                }
                else if (this.owner.m_XFANode instanceof FormExclGroup) {
                    final FormExclGroup formExclGroup = (FormExclGroup)this.owner.m_XFANode;
                    if (formExclGroup.getCPDField() == this.owner) {
                        formExclGroup.setCPDField(null);
                    }
                    else {
                        assert false;
                    }
                    final NodeList nl = this.owner.m_XFANode.getNodes();
                    for (int numNodes = nl.length(), i = 0; i < numNodes; ++i) {
                        final Node xfaField = nl.item(i);
                        if (xfaField instanceof FormField) {
                            final FormField formField2 = (FormField)xfaField;
                            if (formField2.getCPDField() == this.owner) {
                                formField2.setCPDField(null);
                            }
                            else {
                                assert false;
                            }
                        }
                    }
                }
            }
            this.owner.m_XFANode = null;
        }

        /**
         * Takes over the node: if another field currently owns it, that field is unlinked first,
         * which clears its cache and its back-pointers. Then the back-pointer is set on the node,
         * and for a group on each FormField child too.
         */
        void link(final Node xfaNode) {
            if (xfaNode != null) {
                if (xfaNode instanceof FormField) {
                    final FormField formField = (FormField)xfaNode;
                    final CPDField otherCPD = (CPDField)formField.getCPDField();
                    if (otherCPD != null && otherCPD != this.owner) {
                        final XFALinker otherLinker = new XFALinker(otherCPD);
                        otherLinker.unlink();
                    }
                    formField.setCPDField(this.owner);
                }
                else if (xfaNode instanceof FormExclGroup) {
                    final FormExclGroup formExclGroup = (FormExclGroup)xfaNode;
                    final CPDField otherCPD = (CPDField)formExclGroup.getCPDField();
                    if (otherCPD != null && otherCPD != this.owner) {
                        final XFALinker otherLinker = new XFALinker(otherCPD);
                        otherLinker.unlink();
                    }
                    formExclGroup.setCPDField(this.owner);
                    final NodeList nl = xfaNode.getNodes();
                    for (int numNodes = nl.length(), i = 0; i < numNodes; ++i) {
                        final Node xfaField = nl.item(i);
                        if (xfaField instanceof FormField) {
                            ((FormField)xfaField).setCPDField(this.owner);
                        }
                    }
                }
            }
            // Set even when xfaNode is null or of another type, so the cache always reflects the
            // last link request.
            this.owner.m_XFANode = xfaNode;
        }
    }
}
