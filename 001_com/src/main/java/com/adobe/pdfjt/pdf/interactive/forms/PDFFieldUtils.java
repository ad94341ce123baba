package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.digsig.PDFDocumentTimeStampSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.impl.FieldAndAnnotationImpl;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers for field naming, lookup by qualified name, splitting a merged field and widget,
 * field removal, and choice field /Opt handling.
 */
public class PDFFieldUtils
{
    /**
     * Only static members, so no instances are made.
     */
    private PDFFieldUtils() { }
    
    /**
     * Create a new qualified name whose last part is made unique among the
     * fields under the given node.
     *
     * @param rootNode root interactive field node.
     * 
     * @param qualifiedName qualified name to derive the new name from.
     * 
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static String createNewQualifiedName(final PDFFieldNode rootNode,
                                                final String qualifiedName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Only whether the name holds a dot matters here; the last part is found below with
        // lastIndexOf. The name must not be empty, since its last character is read.
        final int lastDotIndex = qualifiedName.indexOf('.');
        if (lastDotIndex == -1) {
            // use naming convention xxx_index for the whole name
            final boolean lastChIsNum = Character.isDigit(qualifiedName.charAt(qualifiedName.length() - 1));
            // A single trailing digit is dropped before numbering, so "Name3" restarts from
            // "Name1". Only one digit goes, so "Name12" is numbered from "Name11".
            final String partialName = lastChIsNum
                                       ? qualifiedName.substring(0, qualifiedName.length() - 1)
                                       : qualifiedName;

            return PDFFieldUtils.generateUniqueFieldName(rootNode, partialName);
        }

        // use naming convention xxx_index for partial name only
        final String partialName = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
        // The prefix up to and including the last dot is kept as it is. For example, "a.b.Text2"
        // keeps "a.b." and renumbers "Text". The part after the last dot must not be empty.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(qualifiedName.substring(0, qualifiedName.lastIndexOf('.') + 1));
        final boolean lastChIsNum = Character.isDigit(partialName.charAt(partialName.length() - 1));
        if (lastChIsNum) {
            final String parsedPartialName = partialName.substring(0, partialName.length() - 1);
            // Uniqueness is tested against the partial names under rootNode, whatever node the
            // prefix names.
            stringBuilder.append(PDFFieldUtils.generateUniqueFieldName(rootNode, parsedPartialName));
        } else {
            stringBuilder.append(PDFFieldUtils.generateUniqueFieldName(rootNode, partialName));
        }
        return stringBuilder.toString();
    }

    /**
     * Generate a unique field name by appending an increasing number,
     * starting at 1, to the passed name.
     *
     * @param rootNode root interactive field node.
     * 
     * @param passedString name of original field.
     * 
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static String generateUniqueFieldName(final PDFFieldNode rootNode,
                                                 final String passedString)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Numbering starts at 1, and the bare name is never returned even when it is free. With
        // "Name1" and "Name2" taken, "Name" yields "Name3". The loop ends only once a free name is
        // found.
        int num = 1;
        String suggestedName = null;
        boolean generated = false;

        do {
            suggestedName = passedString + num++;
            generated = !PDFFieldUtils.hasChildWithPartialName(rootNode, suggestedName);
        } 
        while (generated == false);
            
        return suggestedName;
    }

    /* 
     * This is a helper method to check if there is a field under a PDFFieldNode
     * that has the specified inherited partial name.
     *
     * @param rootNode root interactive field node.
     * 
     * @param partialNameCheck partial name to check for.
     * 
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument
     * is in an unusable state.
     */
    static boolean hasChildWithPartialName(final PDFFieldNode rootNode,
                                           final String partialNameCheck)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Compares the inherited partial names of the nodes the iterator yields. Nodes with no
        // name never match, and the comparison is exact and case-sensitive.
        final Iterator<? extends PDFFieldNode> iterator = rootNode.iterator(false);
        while (iterator.hasNext()) {
            final String pname = iterator.next().getInheritedPartialName();
            if (pname != null && pname.equals(partialNameCheck)) {
                return true;
            }
        }

        return false;
    }

    /** 
     * Get the last non-empty part of a qualified field name. 
     * For "myForm.child1.child2" this returns "child2".
     * This method will return null if the supplied name is null or consists of an empty string. 
     *  
     * @param qualifiedName a qualified name that may contain a "." to delimit
     * name part. A string that does not contain the delimiter is interpreted to
     * be all of the name part. 
     *  
     * @return the non-empty part of the qualified name or null.
     */
    static String getLastNonEmptyPart(final String qualifiedName)
    {
        // split drops trailing empty strings but keeps inner ones, so "a..b." gives a, "", b and
        // the result is "b". "..." gives no parts and a null result, as does a null name.
        final String[] parts = (qualifiedName != null ? qualifiedName.split("\\.") : new String[0]);
        int lastNonEmptyIndex = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].equals("")) {
                lastNonEmptyIndex = i;
            }
        }
        return ((lastNonEmptyIndex > -1) ? parts[lastNonEmptyIndex] : null);
    }

    /**
     * Tells whether the kids of fieldDict are taken as widget annotations rather than child
     * fields. Only the first dictionary among the kids is examined, so a mixed kid array is judged
     * by that one entry.
     */
    static boolean hasOnlyWidgetKids(final CosDictionary fieldDict,
                                     final boolean createNew)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        final CosObject cosKids = fieldDict.get(ASName.k_Kids);
        // No /Kids, or a null one, counts as only widgets.
        if ((cosKids == null) || (cosKids instanceof CosNull)) {
            return true;
        }
        if (!(cosKids instanceof CosArray)) {
            // A /Kids that is present but is not an array makes the document invalid.
            throw new PDFInvalidDocumentException(cosKids.getObjNum() + " should be a CosArray.");
        }
        CosDictionary firstKid = null;
        /*
         * The array may hold entries that are not dictionaries,
         * so scan through it for the first dictionary.
         */
        final CosArray kidArray = (CosArray) cosKids;
        for (int i = 0; i < kidArray.size(); i++) {
            final CosObject kidObj = kidArray.get(i);
            if (kidObj instanceof CosDictionary) {
                firstKid = (CosDictionary) kidObj;
                break;
            }
        }
        // An array holding no dictionary at all also counts as only widgets.
        if (firstKid == null)
        {
            return true;
        }

        // Without createNew, a kid is a widget when it has /Subtype but neither /FT nor /Parent.
        if (createNew == false)
        {
            if (firstKid.containsKey(ASName.k_Subtype) &&
            !firstKid.containsKey(ASName.k_FT) &&
            !firstKid.containsKey(ASName.k_Parent))
                return true;
        }
        else
        {
            // A widget kid carrying its own /T name entry is not treated as a bare widget.
            if ((!firstKid.containsKey(ASName.k_T) ||
                 firstKid.get(ASName.k_T).getType() != CosObject.t_String) &&
                firstKid.getName(ASName.k_Subtype) == ASName.k_Widget)
                return true;

            // If it has a subtype of widget then it is a widget node
            if (fieldDict.getName(ASName.k_Subtype) == ASName.k_Widget)
                return true;
        }

        return false;
    }

    /** Determines if the FieldNode exists within the InteractiveForm. This
     *  is done in order to distinguish FieldNode objects from Widget
     *  annotations.
     */
    public static boolean isFieldNode(final PDFDocument _pdfDoc, final CosDictionary node)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        final PDFInteractiveForm interactiveForm = _pdfDoc.getInteractiveForm();
        if (interactiveForm == null)
            return false;
        if (interactiveForm.getChildren() == null)
            return false;
        CosDictionary pNode = null;
        CosDictionary cNode = node;
        // The visited set stops the walk if /Parent entries form a cycle. pNode ends as the last
        // dictionary reached before the chain ends or repeats.
        final Set<CosDictionary> visited = new HashSet<>();
        // walk up the /Parent chain to the topmost dictionary
        while (cNode != null && visited.add(cNode))
        {
            pNode = cNode;
            cNode = cNode.getCosDictionary(ASName.k_Parent);
        }
        final PDFFieldNode tNode = PDFFieldNode.getInstance(pNode);
        if (tNode == null) return false;
        // Only a topmost ancestor that is a direct child of the form makes node a field node.
        return interactiveForm.getChildren().contains(tNode);
    }

    /**
     * Check to see if an annotation may in fact be a field. This
     * method only deals with field specific keys and not the ones
     * which are shared between fields and annotations.
     * 
     * @param annotation PDFAnnotation to test.
     *  
     * @return true if annotation contains field specific keys.
     */
    public static boolean containsPureFieldKeys(final PDFAnnotation annotation) {
        for (final ASName key : annotation.getCosDictionary().getKeys()) {
            if (Utility.nameInArray(key, PDFFieldNode.fieldKeys)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets all the fully qualified field names in the fields
     * tree 
     *
     * @param fieldTreeRoot root node of field hierachy.
     * 
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static String[] getFullyQualifiedFieldNames(final PDFFieldNode fieldTreeRoot)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        final ArrayList<String> list = new ArrayList<>();
        final Iterator<? extends PDFFieldNode> iterator = fieldTreeRoot.iterator(false);
        while (iterator.hasNext()) {
            // Every node the iterator yields must be a PDFField, since it is cast directly. Nodes
            // without a qualified name are left out, so the array can be shorter than the node
            // count.
            final String fullyQualifiedName = ((PDFField) iterator.next()).getQualifiedName();
            if (fullyQualifiedName != null) {
                list.add(fullyQualifiedName);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Checks for conflict between two different lists of fully qualified
     * field names. If any fields in the first list are present in the
     * second list, return true to indicate there is a conflict. 
     *
     * @param list1 first list of fully qualified field names
     * 
     * @param list2 second list of fully qualified field names. Lists
     * may not be null.
     * 
     * @return true if there is a conflict.
     */
    public static boolean qualifiedNamesConflict(final String[] list1,
            final String[] list2) {
        // Every pair is compared as exact strings. Entries of list1 must not be null, since equals
        // is called on them.
        for (int i1 = 0; i1 < list1.length; i1++) {
            final String nameToCheck = list1[i1];
            for (int i = 0; i < list2.length; i++) {
                if (nameToCheck.equals(list2[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the specified partial name, building 
     * from the that of parent fields, would make the full field name of this
     * field or any of its children conflict with other full field names
     * under the document.
     *  
     * @param partialName the specified partial name to check. This may be null.
     * @param node the specified node. This can not be null.
     * @return true if the partial name would make full field names for
     * this field or its children conflict with those of the document,
     * or false if it could be renamed without issue.
     * 
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static boolean partialNameConflicts(final String partialName,
            final PDFFieldNode node) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // check for conflict among siblings, parents, and children via the fully qualified name
        final PDFFieldNode parent = node.getParent();
        // Despite its name, this holds the new fully qualified name of node itself: the parent's
        // name plus the new partial name. For a top-level node, or a parent without a name, it is
        // just the partial name. A null partial name leaves the parent's name, or "".
        final String fullyQParentName;
        if ((parent == null) || (parent instanceof PDFInteractiveForm)) {
            fullyQParentName = (partialName == null) ? "" : partialName;
        } else {
            // get the fully qualified parent name
            final String parentName = parent.getQualifiedName();
            fullyQParentName = (parentName != null) ? 
                    parentName + ((partialName == null) ? "" : "." + partialName) :
                    	(partialName == null) ? "" : partialName;
        }
        // The length of the current name is cut off each descendant name so the new prefix can
        // replace it. This relies on every descendant's qualified name starting with node's
        // current name.
        final String oldName = node.getQualifiedName();
        final int lengthOld = (oldName != null) ? oldName.length() : 0;

        String[] possibleConflictingNames = getFullyQualifiedFieldNames(node); 
        
        // if this field node has children, check that the full field name of any
        // child would not conflict after the rename
        if (possibleConflictingNames.length > 0) {
            for (int i = 0; i < possibleConflictingNames.length; i++) {
                // For node "form.addr" (length 9) renamed to "home", the child "form.addr.street"
                // becomes ".street" and then "form.home.street".
                final String posName = possibleConflictingNames[i];
                // this strips the old name of this node from the child's full name.
                final String nameWithoutParent = posName.substring(lengthOld);
                // now prefix it with the new name
                possibleConflictingNames[i] = fullyQParentName + nameWithoutParent;
            }
        } else { // no - there are no children so use the name supplied
            // With no names returned for the node, only its own new name is checked.
            possibleConflictingNames = new String[]{ fullyQParentName };
        }
        
        final PDFInteractiveForm interactiveForm = node.getPDFDocument().requireCatalog().procureInteractiveForm();
        final String[] existingFullyQualifiedNames = getFullyQualifiedFieldNames(interactiveForm);

        // The new names are compared with every name now in the form, node's own current ones
        // included. Keeping the same name would therefore report a conflict, so callers check for
        // an unchanged name first.
        return (qualifiedNamesConflict(possibleConflictingNames, existingFullyQualifiedNames));
    }

    /**
     * If a partial name would be unique, then it will just return the partial
     * name. Otherwise, it will generate a unique partial name by
     * appending an integer at the end of the name.
     * 
     * @param partialName
     *            partial name to check for uniqueness.
     * 
     * @param node
     *            node to compare against the other fields.
     * 
     * @return a unique partial name.
     * 
     * @throws PDFInvalidDocumentException
     *             if the document is invalid.
     * @throws PDFIOException
     *             if an I/O error occurs.
     * @throws PDFSecurityException
     *             if the underlying PDFDocument is in an unusable state.
     * @throws PDFInvalidParameterException
     *             if the partial name is invalid. The partial name may not be
     *             empty or have a '.' in it.
     */
    public static String generateUniquePartialName(final String partialName,
            final PDFFieldNode node) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,PDFInvalidParameterException {
        // null is allowed and means no partial name. Only an empty name or one holding a '.' is
        // rejected, since a dot would split the name into further levels.
        if ((partialName != null) &&
            ((partialName.length() == 0) || (partialName.indexOf('.') >= 0))) {
            throw new PDFInvalidParameterException("The partial name supplied is not valid. It either is an empty string or contains a \".\"");
        }
        final String nodePartialName = node.getPartialName();
        if ((nodePartialName == null) && (partialName == null)) {
            // Both are null, so nothing changes and null is returned.
            return partialName;
        }
        // An unchanged name is returned at once, because partialNameConflicts would find the
        // node's own names and report a conflict.
        if ((nodePartialName != null) && nodePartialName.equals(partialName)) {
            return partialName;
        }
        if (partialNameConflicts(partialName, node)) {
            // The free name is sought among the nodes under the parent and always ends in a
            // number. For example, "addr" with addr1 taken gives "addr2".
            final PDFFieldNode parent = node.getParent();
            return PDFFieldUtils.generateUniqueFieldName((parent != null) ? parent
                    : node.getPDFDocument().requireCatalog().procureInteractiveForm(), partialName);
        } else {
            return partialName;
        }
    }
    
    /**
     * Determines if the partial name can be allowed on the field. 
     * 
     * @param partialName
     *            partial name to check for uniqueness.
     * 
     * @param node
     *            node to compare against the other fields.
     * 
     * @return true if the partial name can be used on the field. False otherwise.
     * @throws PDFInvalidDocumentException
     *             if the document is invalid.
     * @throws PDFIOException
     *             if an I/O error occurs.
     * @throws PDFSecurityException
     *             if the underlying PDFDocument is in an unusable state.
     */
    public static boolean isPartialNameAllowed(final String partialName,
            final PDFFieldNode node) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
    	// Same rules as generateUniquePartialName, but this answers false instead of throwing or
    	// renaming.
    	if ((partialName != null) &&
           ((partialName.length() == 0) || (partialName.indexOf('.') >= 0))) {
    		return false;
    	}
        final String nodePartialName = node.getPartialName();
        if ((nodePartialName == null) && (partialName == null)) {
            return true;
        }
        if ((nodePartialName != null) && nodePartialName.equals(partialName)) {
            return true;
        }
        if (partialNameConflicts(partialName, node)) {
        	return false;
        } else {
            return true;
        }
    }

    /**
     * This method is used to separate a PDFField that is both an annotation and a
     * PDFField into separate instances. It removes any widget annotation 
     * keys from the field and puts these into a new annotation that is created.
     * The keys are removed in place without making a copy of the
     * dictionary.
     * @param field field to separate.
     * @return the new widget, or null if the field is not an annotation.
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if underlying PDFDocument is in an unusable state.
     */
    public static PDFAnnotationWidget separateFieldAnnot(final PDFField field) 
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException {
        if (!field.isAnnotation()) {
            return null;
        }
        // The field and the widget share one dictionary here; the widget view is taken of the
        // field's own object.
        final PDFAnnotationWidget widget = PDFAnnotationWidget.getInstance(field.getCosObject());
        // now remove the annotation from the original page. 
        final PDFPage oldPage = widget.getPage();
        // The combined object is taken off its page before a new widget is created on the same
        // page with the same rectangle.
        oldPage.getAnnotationList().remove(widget);
        
        // recreate on the same page
        final PDFAnnotationWidget newWidget =
            PDFAnnotationWidget.newInstance(oldPage, widget.getRect());
        // move the widget keys from the field to the new widget
        final CosDictionary newWidgetCosDict = newWidget.getCosDictionary();
        final CosDictionary fieldCosDict = field.getCosDictionary();
        // Widget keys are moved, and they are removed through the iterator while the key set is
        // walked. The field's dictionary is changed in place and keeps only its non-widget keys.
        final Iterator<ASName> iter = fieldCosDict.keySet().iterator();
        while (iter.hasNext()) {
            final ASName key = iter.next();
            if (PDFAnnotationWidget.widgetAnnotKeys.contains(key)) {
                newWidgetCosDict.put(key, fieldCosDict.get(key));
                iter.remove();
            }
        }
        // The field and the new widget are linked both ways: the field lists the widget, and the
        // widget names the field as its parent.
        field.addAnnotation(newWidget);
        newWidget.setParentField(field);
        return newWidget;
    }

    // Given a non-terminal field node, this will return the first widget annotation.
    // It is used only if the field node appears to have kid dictionaries that are annotations
    // and then this is called.
    static PDFAnnotationWidget getFirstWidget (final PDFFieldNode node,
                                               final boolean traverseParent)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // The first node the iterator yields is taken as the widget. The first entry of the child
        // list is used only when the iterator yields nothing.
        final Iterator<? extends PDFFieldNode> iter = node.iterator(traverseParent);
        if (iter.hasNext()) {
            final PDFFieldNode kid = iter.next();
            return PDFAnnotationWidget.getInstance(kid.getCosObject());
        }
        else {
            final PDFFieldList list = node.getChildren(traverseParent);
            return PDFAnnotationWidget.getInstance(list.get(0).getCosObject());
        }
    }

    /**
     * Helper method, recursively tries to find the child field node with the
     * specified fully qualified child field name. This method will return a
     * PDFFieldNode even if the name matches a child field node under the
     * specified hierarchy that is actually an annotation.
     * 
     * @param targetChild
     *            parts of the fully qualified child field name to search for.
     * 
     * @param rootNode root PDF field node.
     * 
     * @param fieldTreeRoot field root node.
     * 
     * @param index1 index of the name part to match at this level.
     * 
     * @return the field node and annotation that were found with the specified name or null
     *         if can not be found.
     * @throws PDFInvalidDocumentException
     *             if the document is invalid.
     * @throws PDFIOException
     *             if an I/O error occurs.
     * @throws PDFSecurityException
     *             if the underlying PDFDocument is in an unusable state.
     */
    public static FieldAndAnnotationImpl findChildFieldNode(final String[] targetChild,
                                                            final PDFFieldNode rootNode,
                                                            final PDFFieldNode fieldTreeRoot,
                                                            final boolean isPdf20,
                                                            int index1)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        final PDFFieldList children = fieldTreeRoot.getChildren(isPdf20);
        if (children == null) {
            return null;
        }
        final Iterator<PDFFieldNode> iter = children.iterator(isPdf20);
        // kidIndex counts every kid visited, named or not. An unnamed widget-only kid is thus
        // addressed by its position among all its siblings, so "group.1" names the second kid of
        // "group".
        int kidIndex = 0;
        for (; iter.hasNext();) {
            final PDFFieldNode currentKid = iter.next();
            if (currentKid.getPartialName() != null) {
                if (currentKid.getPartialName().equals(targetChild[index1])) {
                    if (index1 == targetChild.length - 1) {
                        // A terminal field's own dictionary also serves as its widget. A
                        // non-terminal one supplies the first widget among its kids.
                        if (currentKid.isTerminalField()) {
                            FieldAndAnnotationImpl impl = new FieldAndAnnotationImpl();
                            impl.setNode(currentKid);
                            impl.setAnnot(PDFAnnotationWidget.getInstance(currentKid.getCosObject()));
                            return impl;
                        }
                        else {
                            FieldAndAnnotationImpl impl = new FieldAndAnnotationImpl();
                            impl.setNode(currentKid);
                            impl.setAnnot(PDFFieldUtils.getFirstWidget(currentKid, isPdf20));
                            return impl;
                        }
                    } else {
                        // look through children now
                        index1++;
                        // The next part is matched one level down. A null result lets the search
                        // go on with the remaining siblings.
                        FieldAndAnnotationImpl impl = 
                                PDFFieldUtils.findChildFieldNode(targetChild, rootNode, currentKid, isPdf20, index1);
                        if (impl != null) {
                            return impl;
                        }
                    }
                }
            } else {
                // unnamed kids that hold only widgets are matched by their index
                if (PDFFieldUtils.hasOnlyWidgetKids(currentKid.getCosDictionary(), isPdf20)) {
                    // if the index matches then construct and return it.
                    if (String.valueOf(kidIndex).equals(targetChild[index1])) {
                        // A positional match is valid only as the last part, since there is
                        // nothing below a widget to continue into.
                        if (index1 != targetChild.length - 1) {
                            // we are not at the end of the path. give up.
                            return null;
                        }
                        // get the widget annotation for this node
                        final PDFAnnotationWidget annot = PDFAnnotationWidget.getInstance(currentKid.getCosObject());
                        FieldAndAnnotationImpl impl = new FieldAndAnnotationImpl();
                        impl.setNode(currentKid);
                        impl.setAnnot(annot);
                        return impl;
                    }
                }
                else {
                    // An unnamed kid with field kids is transparent: its kids are searched with
                    // the same part index.
                    FieldAndAnnotationImpl impl = PDFFieldUtils.findChildFieldNode(targetChild, rootNode, currentKid,
                                                                                   isPdf20, index1);
                    if (impl != null) {
                        return impl;
                    }
                }
            }
            kidIndex++;
        }
        return null;
    }
    
    /**
     * Helper method, recursively tries to find the child field node with the
     * specified fully qualified child field name.
     * 
     * @param fullyQualifiedChildFieldName
     *            fully qualified child field name to search for.
     * 
     * @param fieldTreeRoot root node to begin search at. Typically this will be the InteractiveForm
     * or the root of the document.
     * 
     * @return the PDFFieldNode that was found with the specified name or null
     *         if can not be found.
     * @throws PDFInvalidDocumentException
     *             if the document is invalid.
     * @throws PDFIOException
     *             if an I/O error occurs.
     * @throws PDFSecurityException
     *             if the underlying PDFDocument is in an unusable state.
     */
    public static PDFFieldNode findChildFieldNode(final String fullyQualifiedChildFieldName,
                                                  final PDFFieldNode fieldTreeRoot,
                                                  final boolean isPdf20)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        final PDFFieldList children = fieldTreeRoot.getChildren(isPdf20);
        if (children == null) {
            return null;
        }
        // Named kids are matched on their whole qualified name, not their partial name, and are
        // not searched into when that name differs. Unnamed kids are searched through. Callers
        // therefore look for one level at a time, as getFieldNode does.
        final Iterator<PDFFieldNode> iter = children.iterator(isPdf20);
        for (; iter.hasNext();) {
            final PDFFieldNode currentKid = iter.next();
            if (currentKid == null) {
                continue;
            }
            if (currentKid.getPartialName() != null) {
                if (currentKid.getQualifiedName().equals(fullyQualifiedChildFieldName)) {
                    return currentKid;
                }
            } else {
                // look through children now
                PDFFieldNode result = PDFFieldUtils.findChildFieldNode(fullyQualifiedChildFieldName, currentKid, isPdf20);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Gets a the single field node with the specified fully qualified field name
     * from the specified PDF field root node.
     * 
     * @param fullyQualifiedName the fully qualified field name.
     * 
     * @param pdfFieldRoot the PDF interactive form field root element.
     * 
     * @param isPdf20 whether the interactive form written by PDF 2.0 or later.
     * 
     * @return the PDF field node.
     * @throws PDFInvalidDocumentException if an error occurs looking up the field
     * due to a miss-formed document.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static PDFFieldNode getFieldNode(final String fullyQualifiedName,
                                            final PDFInteractiveForm pdfFieldRoot,
                                            final boolean isPdf20)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        final String[] parts = fullyQualifiedName.split("\\.");
        String fqName = "";
        PDFFieldNode node = pdfFieldRoot;
        // Builds the prefixes one part at a time and searches for each from the node found for the
        // previous one. For "a.b.c" the lookups are "a", then "a.b", then "a.b.c". Any missing
        // level gives null.
        for (int i = 0; i < parts.length; i++) {
            if (fqName.length() == 0) {
                fqName += parts[i];
            } else {
                fqName += "." + parts[i]; 
            }
            final PDFFieldNode n = PDFFieldUtils.findChildFieldNode(fqName, node, isPdf20);
            if (n == null) {
                return null;
            }
            node = n;
        }
        return node;
    }

    /**
     * This helper method will create and return a child node and any PDFFieldNode that appear before 
     * the last name segment of the name string. If the supplied name already includes 
     * any PDFFieldNodes, then these will be used. If the name supplied is null or empty, then the
     * supplied parent node will be returned. Else, all missing PDFFieldNodes will be created
     * and added into the children of the PDFFieldNode up to the last 
     * dotted section of the name. The PDFField node that will result can then have
     * a PDFAnnotation node added to it.
     * 
     * @param name the name to use - not a fully qualified name used for the PDFAnnotation.
     * 
     * @param isPdf20 if the document is written for PDF 2.0 or later.
     * 
     * @param parentNode the root PDFFieldNode where these field nodes should start from. If the
     * input name parameter is null, then this parameter will be returned.
     *
     * @return the suitable parent PDF field node that will hold the PDF annotation
     * 
     * @throws PDFInvalidParameterException if the child field node already exists as a 
     * terminal field node.
     */
    public static PDFFieldNode procureIntermediateFieldNodes(final String name,
                                                             final boolean isPdf20,
                                                             final PDFFieldNode parentNode) 
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException {
        if (name == null || "".equals(name))
            return parentNode;
        final String[] parts = name.split("\\.");
        // The last non-empty part is the leaf name and is not created here. For "a.b.c", nodes a
        // and a.b are found or created and a.b is returned. A name with no dot returns parentNode.
        int lastNonEmptyIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].equals("")) {
                lastNonEmptyIndex = i;
            }
        }
        PDFFieldNode targetNode = parentNode;
        StringBuilder sb = null;
        for (int i = 0; i < lastNonEmptyIndex; i++) {
            if (parts[i] != null && !parts[i].equals("")) {
                if (sb == null) {
                    sb = new StringBuilder(parts[i]);
                } else {
                    sb.append('.');
                    sb.append(parts[i]);                    
                }
                // An existing node is reused unless it is a terminal field, which cannot take
                // children.
                final PDFFieldNode child = PDFFieldUtils.findChildFieldNode(sb.toString(), targetNode, false);
                if (child != null) {
                    if (child.isTerminalField()) {
                        throw new PDFInvalidParameterException("Cannot procure intermediate field nodes because the specified qualified name is in use by a terminal field.");
                    }
                    targetNode = child;
                } else {
                    // create new nodes for all remaining pieces
                    for (; i < lastNonEmptyIndex; i++) {
                        // From the first missing part on, no more lookups are done. The inner loop
                        // advances the outer index too, creating each remaining level under the
                        // previous one.
                        final PDFFieldNode newNode = PDFFieldNode.newInstance(parentNode.getPDFDocument());
                        targetNode.addChild(newNode);
                        // Nodes placed directly under the form get no /Parent entry, as top-level
                        // fields have none.
                        if (!(targetNode instanceof PDFInteractiveForm)) {
                            newNode.setParent(targetNode);
                        }
                        newNode.setPartialName(parts[i], isPdf20);
                        targetNode = newNode;
                    }
                }
            }
        }
        return targetNode;
    }
    
    /**
     * Find PDFFieldNode based on a list of fully qualified names.
     * 
     * @param fullyQualifiedFieldNames String array containing a list of fully
     * qualified field names.
     * 
     * @param pdfDoc PDF document object.
     * 
     * @return array of PDFFieldNode object whose fully qualified field names
     * match one of the supplied names. If no PDFFieldNode
     * are found, null is returned.
     * 
     * @throws PDFInvalidDocumentException if the PDFDocument is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */   
    public static PDFFieldNode[] searchFields(final String [] fullyQualifiedFieldNames,
                                              final PDFDocument pdfDoc)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        final PDFInteractiveForm interactiveForm = pdfDoc.getInteractiveForm();
        if (interactiveForm == null) {
            return null;
        }
        final HashMap<PDFFieldNode, Set<String>> searchTable = new HashMap<>();
        final HashSet<PDFFieldNode> results = new HashSet<>();

        // The TreeSet keeps the names sorted, so names sharing the same first part sit next to
        // each other, and the inner loop below consumes one such run at a time. Duplicate names
        // collapse here.
        final Set<String> oneMatchSet = new TreeSet<>();

        for (int i = 0; i < fullyQualifiedFieldNames.length; i++) {
            oneMatchSet.add(fullyQualifiedFieldNames[i]);
        }
        
        searchTable.put(interactiveForm, oneMatchSet);

        // The map is a work list from a field node to the dotted name suffixes still to be
        // resolved beneath it. Each pass takes one entry, hands groups of suffixes on to the
        // matching child nodes, then drops the processed entry.
        Iterator<Map.Entry<PDFFieldNode, Set<String>>>itr = searchTable.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<PDFFieldNode, Set<String>> e = itr.next();
            final PDFFieldNode parentNode = e.getKey();
            String[] currFullyQFldNameList = e.getValue().toArray(new String[0]);
            int i = 0;
            while (i < currFullyQFldNameList.length) {
                String cur_fldName = currFullyQFldNameList[i];
                String [] tmp_fldName = cur_fldName.split("\\.", 2);
                String first_fld = tmp_fldName[0];

                final PDFFieldList bkmkChildList = parentNode.getChildren(); 
                // A node without children cannot resolve anything, so the current name is skipped.
                if (bkmkChildList == null || bkmkChildList.size() == 0) {
                    i++;
                    continue;
                }
                
                PDFFieldNode selectedBookmark = bkmkChildList.getFieldNamed(first_fld);
                final Set<String> childNameSet = new HashSet<String>();
                // Consumes every following name with the same first part. For "a.b", "a.c", "d"
                // under the form, the run for "a" puts "b" and "c" into the set for child a, and
                // "d" is then a result if a child named d exists. A name with no dot left is a
                // full match for the selected node.
                while (cur_fldName.split("\\.", 2)[0].equals(first_fld)) {
                    tmp_fldName = cur_fldName.split("\\.", 2);
                    if (tmp_fldName.length == 2) {
                        childNameSet.add(tmp_fldName[1]);
                    } else {
                        if (selectedBookmark != null) {
                            results.add(selectedBookmark);
                        }
                    }
                    i++;
                    if (i >= currFullyQFldNameList.length) {
                        break;
                    }
                    else {
                        cur_fldName = currFullyQFldNameList[i];
                    }
                }
                
                // Suffix sets bound for a node already in the work list are merged, not replaced.
                // Names whose first part matches no child are dropped without notice.
                if (selectedBookmark != null) {
                    if (searchTable.containsKey(selectedBookmark)) {
                        childNameSet.addAll(searchTable.get(selectedBookmark));  
                    }
                    searchTable.put(selectedBookmark, childNameSet);
                }          
            }
            // this node has been searched; continue with the remaining ones
            searchTable.remove(parentNode);
           // The map changed during this pass, so a fresh iterator is taken instead of resuming
           // the old one. The loop ends once every node entry has been removed.
           itr = searchTable.entrySet().iterator();
        }
        final int resultCnt = results.size();
        // Returns null, not an empty array, when nothing matched.
        if (resultCnt > 0) {
            return results.toArray(new PDFFieldNode[resultCnt]);
        }
        else {
            return null;
        }
    }

    /**
     * Translates coordinates from unrotated to rotated page coordinates
     * for signature widgets of signature fields, according to the
     * rotation of the page.
     *
     * @param page PDF page on which annotation is found.
     *
     * @param rect to transform.
     *
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static PDFRectangle transformSignatureFieldAnnot(final PDFPage page,
                                                            final PDFRectangle rect)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {
        // Sizes come from the art box. For a 612 by 792 art box, 90 degrees shifts by (0, -612),
        // 180 by (-612, -792) and 270 by (-792, 0) before the rotation by the page's angle is
        // concatenated.
        final PDFRotation rotation = page.getRotation();
        final double pageWidth = page.getArtBox().width();
        final double pageHeight = page.getArtBox().height();

        // With no rotation, the same rectangle object is returned, not a new one.
        ASMatrix rotateMatrix = null;
        // compute rotation matrix equivalent to the rotation attribute of the page
        if (rotation == PDFRotation.ROTATE_0) {
            // no rotation matrix needed
            return rect;
        } else if (rotation == PDFRotation.ROTATE_90) {
            // shift back to 0
            final ASMatrix shiftLR = ASMatrix.createIdentityMatrix().translate(0, -pageWidth);
            rotateMatrix = shiftLR;
        } else if (rotation == PDFRotation.ROTATE_180) {
            final ASMatrix shiftBot = ASMatrix.createIdentityMatrix().translate(-pageWidth, -pageHeight);
            rotateMatrix = shiftBot;
        } else if (rotation == PDFRotation.ROTATE_270) {
            final ASMatrix shiftTB = ASMatrix.createIdentityMatrix().translate(-pageHeight, 0);
            rotateMatrix = shiftTB;
        }

        // rotate current page
        final ASMatrix rotMatrix = ASMatrix.createIdentityMatrix().rotate(Math.toRadians(rotation.getValue()));
        rotateMatrix = rotateMatrix.concat(rotMatrix);
        final ASRectangle retRect =  rect.getRectangle().transform(rotateMatrix);
        // The transformed rectangle is normalized so its corners are ordered again after the
        // rotation.
        return PDFRectangle.newInstance(page.getPDFDocument(), retRect).normalized(page.getPDFDocument());
    }

    /**
     * Remove an annotation from its page. The page's annotation list is
     * removed when it becomes empty.
     * @param annot annotation to remove.
     * @throws PDFInvalidDocumentException if the document is invalid.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     */
    public static void removeAnnotation (final PDFAnnotation annot) throws PDFInvalidDocumentException,
                                                              PDFIOException,
                                                              PDFSecurityException {
        final PDFPage page = annot.getPage();
        if (page != null) {
            final PDFAnnotationList allAnnot = page.getAnnotationList();
            // The list is dropped from the page only if this call removed the annotation and left
            // the list empty. An annotation without a page is ignored.
            if (allAnnot.remove(annot)) {
                if (allAnnot.isEmpty()) {
                    page.removeAnnotationList();
                }
            }
        }
    }

    /**
     * Return the index of the selection for a choice field from the specified
     * value. The specified value is searched for in the options and the index
     * to it is returned.
     * 
     * @param fieldValue field value to search for.
     * 
     * @param options option array of objects derived from the /Opt entry.
     * 
     * @param fullyQualifiedFieldName of field.
     * 
     * @return the index selection based on its value.
     * 
     * @throws PDFInvalidDocumentException if the option list is null, the value
     * is not found or an option is malformed.
     */
    public static int getSelectedIndexForChoiceField(final String fieldValue,
            final List<?> options,
            final String fullyQualifiedFieldName)
                    throws PDFInvalidDocumentException {
    	
        // case when field not set to any option
        if (fieldValue.trim().equals("")) {
            // A blank or whitespace-only value means no selection and gives -1. fieldValue itself
            // must not be null.
            return -1;
        }

        // find and return the matched item
        final String itemToCheck = fieldValue;
        int itemIndex = -1;
        if (options == null) {
            throw new PDFInvalidDocumentException("Item " + itemToCheck
                    + " cannot be found in the choice field"
                    + fullyQualifiedFieldName + ". Option list for the field is null.");
        }
        // The first pass matches a string option, or the second element of a two-element pair. For
        // options "a" and ["x","X"], the value "X" gives 1 here.
        for (int i = 0; i < options.size(); i++) {
            final String currentOption = getValueFromOptions(
                    options.get(i), fullyQualifiedFieldName);
            if (currentOption.equals(itemToCheck)) {
                itemIndex = i;
                return itemIndex;
            }
        }

        /*
         * Handling a workaround for an Acrobat defect. For a
         * combo box with 2 strings in an /Opt entry, the
         * item value to select may be found in
         * the first element of the entry.
         */
        for (int i = 0; i < options.size(); i++) {
            // The second pass matches the first element of a pair instead, so "x" in the example
            // above also gives 1. The first pass wins when both could match.
            final String currentOption = getValueFromOptionsHandleAcrobatBug(options.get(i),
                    fullyQualifiedFieldName);
            if (currentOption.equals(itemToCheck)) {
                itemIndex = i;
                return itemIndex;
            }
        }

        // A value found in neither pass is an error, not -1.
        throw new PDFInvalidDocumentException("Item " + itemToCheck
                + " cannot be found in the choice field"
                + fullyQualifiedFieldName + ".");
    }

    /**
     * @return first element of the option entry, or the option itself if it is a string.
     * 
     * @param opt object derived from an /Opt entry.
     * 
     * @throws PDFInvalidDocumentException if the option has more than 2 elements.
     */
    static String getFirstOptionName(final Object opt, final String fullyQualifiedFieldName)
            throws PDFInvalidDocumentException {
        // A string option is returned as it is. For a one- or two-element array the first element
        // is returned, and it is cast to String. Any other type, including an empty array, gives
        // null.
        String selectedName = null;
        if (opt instanceof String) {
            selectedName = ((String) opt);
        }
        if ((opt instanceof ArrayList) && (opt != null) &&
                (((ArrayList<?>) opt).size() > 0)) {
            if (((ArrayList<?>) opt).size() > 2) {
                throw new PDFInvalidDocumentException(
                        "More than 2 elements in Opt array for choice field "
                                + fullyQualifiedFieldName + ".");
            } else if (((ArrayList<?>) opt).size() == 1) {
                selectedName = (String) ((ArrayList<?>) opt).get(0);
            } else if (((ArrayList<?>) opt).size() == 2) {
                selectedName = (String) ((ArrayList<?>) opt).get(0);
            }
        }
        return selectedName;
    }
    
    /**
     * @return the value of the option whose name matches the field value
     * 
     * @param options array of objects derived from the /Opt entry.
     * 
     * @throws PDFInvalidDocumentException if the value is not found or an
     * option is malformed.
     */
    public static String getSelectedNameForChoiceField(
            final String fieldValue, final List<?> options,
            final String fullyQualifiedFieldName)
            throws PDFInvalidDocumentException {
        // Unlike the index lookup, options must not be null here. A blank value gives null.
        if (fieldValue.trim().equals("")) {
            return null;
        }

        String selectedItem = null;
        for (int i = 0; i < options.size(); i++) {
            final String currentOption = getNameFromOptions(options.get(i),
                    fullyQualifiedFieldName);
            // Both calls read the same element, so a match returns that text itself: the string
            // option, or the second element of a pair.
            if (currentOption.equals(fieldValue)) {
                selectedItem = getValueFromOptions(options.get(i),
                        fullyQualifiedFieldName);
                return selectedItem;
            }
        }

        /*
         * Handling a workaround for an Acrobat defect. For a
         * combo box with 2 strings in an /Opt entry, the
         * item to select may be found in
         * the first element of the entry.
         */
        for (int i = 0; i < options.size(); i++) {
            // The second pass matches the first element of a pair and returns the second. For
            // option ["x","X"], the value "x" gives "X".
            final String currentOption = getFirstOptionName(options.get(i),
                    fullyQualifiedFieldName);
            if (currentOption.equals(fieldValue)) {
                selectedItem = getValueFromOptions(options.get(i),
                        fullyQualifiedFieldName);
                return selectedItem;
            }
        }

        throw new PDFInvalidDocumentException("Item " + fieldValue
                + " cannot be found in the choice field"
                + fullyQualifiedFieldName + ".");
    }

    // Returns the option itself if it is a string, the only element of a
    // one-element array, or the second element of a two-element array.
    public static String getValueFromOptions(final Object opt,
            final String fullyQualifiedFieldName)
            throws PDFInvalidDocumentException {
        // A string is returned as it is; otherwise the only element, or the second of a pair, is
        // returned. Other types and empty arrays give null, and more than two elements is an
        // error.
        String selectedItem = null;
        if (opt instanceof String) {
            selectedItem = ((String) opt);
        }
        if ((opt instanceof ArrayList) && (opt != null) &&
                (((ArrayList<?>) opt).size() > 0)) {
            if (((ArrayList<?>) opt).size() > 2) {
                throw new PDFInvalidDocumentException(
                        "More than 2 elements in Opt array for choice field "
                                + fullyQualifiedFieldName + ".");
            } else if (((ArrayList<?>) opt).size() == 1) {
                selectedItem = (String) ((ArrayList<?>) opt).get(0);
            } else {
                selectedItem = (String) ((ArrayList<?>) opt).get(1);
            }
        }
        return selectedItem;
    }

    /**
     * @return value of opt object.
     * 
     * @param opt object derived from an /Opt entry.
     * 
     * @throws PDFInvalidDocumentException if the option has more than 2 elements.
     */
    public static String getValueFromOptionsHandleAcrobatBug(final Object opt, 
                                                             final String fullyQualifiedFieldName)
            throws PDFInvalidDocumentException
    {
        // This method is kept separate from getValueFromOptions to
        // handle an Acrobat defect: when an /Opt entry has 2 elements,
        // Acrobat may use the first element as the value. So the first
        // element is always returned here.
        String selectedItem = null;
        // Same result as getFirstOptionName: the string itself, or the first array element, even
        // for a pair.
        if (opt instanceof String) {
            selectedItem = ((String) opt);
        }
        if ((opt instanceof ArrayList) && (opt != null) && (((ArrayList<?>) opt).size() > 0)) {
            if (((ArrayList<?>) opt).size() > 2) {
                throw new PDFInvalidDocumentException(
                        "More than 2 elements in Opt array for choice field "
                                + fullyQualifiedFieldName + ".");
            } else {
                selectedItem = (String) ((ArrayList<?>) opt).get(0);
            }
        }
        return selectedItem;
    }
    
    /**
     * @return name associated with Object opt
     * 
     * @param opt object derived from an /Opt entry.
     * 
     * @throws PDFInvalidDocumentException if the option has more than 2 elements.
     */
    public static String getNameFromOptions(final Object opt,
            final String fullyQualifiedFieldName)
            throws PDFInvalidDocumentException {
        // Returns the same element as getValueFromOptions: the string itself, the only element, or
        // the second of a pair.
        String selectedName = null;
        if (opt instanceof String) {
            selectedName = ((String) opt);
        }
        if ((opt instanceof ArrayList) && (opt != null)
                && (((ArrayList<?>) opt).size() > 0)) {
            if (((ArrayList<?>) opt).size() > 2) {
                throw new PDFInvalidDocumentException(
                        "More than 2 elements in Opt array for choice field "
                                + fullyQualifiedFieldName + ".");
            } else if (((ArrayList<?>) opt).size() == 1) {
                selectedName = (String) ((ArrayList<?>) opt).get(0);
            } else if (((ArrayList<?>) opt).size() == 2) {
                selectedName = (String) ((ArrayList<?>) opt).get(1);
            }
        }
        return selectedName;
    }
    
    /**
     * Gets the PDFSignature object based on the internal implementation of the Signature
     * object with respect to its subfilter type.
     *
     * @param cdict a signature dictionary.
     * 
     * @return a PDFSignature or a PDFDocumentTimeStampSignature.
     * 
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the underlying PDFDocument is in an unusable state.
     * @throws PDFInvalidDocumentException if an error occurs when getting subfilter type.
     */
    public static PDFSignature getSignature(final CosDictionary cdict) 
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        // Only a /SubFilter matching ETSIRFC3161 yields a document time stamp signature. A missing
        // or other subfilter gives a plain PDFSignature.
        final ASName name = cdict.getName(ASName.k_SubFilter);
        if ((name != null) && name.asString(true).equals(PDFSignatureSubFilter.ETSIRFC3161.getValue())) {
            return PDFDocumentTimeStampSignature.getInstance(cdict);
        } else {
            return PDFSignature.getInstance(cdict);
        }
    }
    /**
     * Helper method to remove a given PDFField.  It will also remove any
     * parents left without kids and the field's widget annotations.
     * @param field field to remove.
     */
     public static void removeField(final PDFField field) 
        	 throws PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
        {
        	final PDFInteractiveForm acroForm = field.getPDFDocument().getInteractiveForm();
            // The field is unlinked from the tree first, and its widgets are taken off their pages
            // afterwards. If the field has no parent and is not a top-level form child, the
            // exception comes before any widget is touched.
            final PDFFieldNode p = field.getParent();
            if (p != null) {
                PDFFieldList children = p.getChildren();
                children.remove(field);
                PDFFieldNode parent = p;
                final Set<PDFFieldNode> marked = new HashSet<>();
                // Walks up while the node just emptied has no kids, removing it from its own
                // parent. For form, A, B, field, where field is B's only kid and B is A's only
                // kid, field, B and A all go. The marked set stops the walk on a parent cycle.
                while (children.isEmpty() && !marked.contains(parent)) {
                    marked.add(parent);
                    final PDFFieldNode grandParent = parent.getParent();
                    if (grandParent == null) {
                        // A node with no parent is top-level, so it is removed from the form's
                        // children and the walk ends.
                        acroForm.getChildren().remove(parent);
                        break;
                    }
                    children = grandParent.getChildren();
                    children.remove(parent);
                    parent = grandParent;
                }
            } else {
                if (acroForm.getChildren().contains(field)) {
                    acroForm.getChildren().remove(field);
                } else {
                    throw new PDFInvalidDocumentException(
                            "Field does not contain Parent entry");
                }
            }

            // remove widgets from document
            final PDFAnnotationIterator annotationItr = field.getAnnotationsIterator();
            while (annotationItr.hasNext()) {
                final PDFAnnotation anno = annotationItr.next();
                // Every widget must be on a page here. An annotation list left empty stays on the
                // page, unlike in removeAnnotation.
                final PDFPage page = anno.getPage();
                final PDFAnnotationList annList = page.getAnnotationList();
                annList.remove(anno);
            }
        }

}
