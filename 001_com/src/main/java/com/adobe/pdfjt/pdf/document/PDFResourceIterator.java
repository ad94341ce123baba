/*
 * Walks the resource dictionaries reachable from a document's page tree and yields each named
 * entry of their category maps, one at a time. The work is done by a chain of inner iterators.
 * Page-tree nodes are visited depth first, and each node's own resources are produced; for pages,
 * the resources of each annotation appearance state are produced too. Form XObjects named in those
 * resources are then followed, each underlying dictionary at most once. Each resulting resource
 * set is split into its category maps, and the outer class flattens those maps into Entry objects.
 * Every stage fetches lazily from hasNext, and removal is refused at every level.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.page.PDFPageTreeList;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

/**
 * Checked PDF exceptions raised while fetching are rethrown as PDFRuntimeException at each stage,
 * because Iterator methods cannot declare them.
 */
public class PDFResourceIterator implements Iterator<PDFResourceIterator.Entry> {

    /**
     * One constant per resource category, each holding the ASName key of that category.
     * PDFCosDictionaryMapIterator checks a set of these to decide which category maps to push.
     */
    public enum ResourceType {
        EXT_G_STATE(ASName.k_ExtGState),
        COLOR_SPACE(ASName.k_ColorSpace),
        PATTERN(ASName.k_Pattern),
        SHADING(ASName.k_Shading),
        XOBJECT(ASName.k_XObject),
        FONT(ASName.k_Font);

        private ASName name;

        /**
         * Reverse index from ASName to constant. It stays null until the first valueOf(ASName)
         * call builds it.
         */
        private static Map<ASName, ResourceType> typeByName = null;

        private ResourceType(ASName name) { this.name = name; }

        public ASName getName() { return name; }

        /**
         * Builds the index from values() on first use, then looks the name up. A name that matches
         * no constant throws IllegalArgumentException rather than returning null.
         */
        public static ResourceType valueOf(ASName name) {
            if (typeByName == null) {
                ResourceType[] types = values();
                typeByName = new HashMap<>(types.length);
                for (ResourceType type : types)
                    typeByName.put(type.getName(), type);
            }
            ResourceType type = typeByName.get(name);
            if (type == null)
                throw new IllegalArgumentException(name + " not in " + ResourceType.class.getSimpleName());
            return type;
        }
    }

    /**
     * One name/value pair from a resource category dictionary, together with the map it was read
     * from, so the caller knows which dictionary holds the key.
     */
    public static class Entry {
        private final PDFCosDictionaryMap<? extends PDFCosObjectContainer> parent;
        private final ASName key;
        private final PDFCosObject value;

        public Entry(PDFCosDictionaryMap<? extends PDFCosObjectContainer> parent, ASName key, PDFCosObject value) {
            super();
            this.parent = parent;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Entry [parent=");
            builder.append(this.parent);
            builder.append(" (");
            builder.append(parent.getCosObject().getObjNum());
            builder.append("), key=");
            builder.append(this.key);
            builder.append(", value=");
            builder.append(this.value);
            builder.append(" (");
            builder.append(value.getCosObject().getObjNum());
            builder.append(")]");
            return builder.toString();
        }

        public PDFCosDictionaryMap<? extends PDFCosObjectContainer> getParent() {
            return parent;
        }

        public ASName getKey() {
            return key;
        }

        public PDFCosObject getValue() {
            return value;
        }
    }

    /**
     * Produces the PDFResources of a page-tree subtree in this order: a node's own resources, then
     * (for a page) the resources of each appearance state of each annotation, then the next node.
     * Null resources are skipped rather than returned.
     */
    private static class NodeResourceDictionaryIterator implements Iterator<PDFResources> {
        /**
         * This shared exhausted iterator and EMPTY_ANNOTATIONS serve as starting and reset values,
         * so fillNext can call hasNext on the inner sources without null checks.
         */
        private static final Iterator<PDFAppearance.NamedAppearanceState> EMPTY_APPEARANCES = (new ArrayList<PDFAppearance.NamedAppearanceState>()).iterator();
        private static final PDFAnnotationIterator EMPTY_ANNOTATIONS = new PDFAnnotationIterator() {

            @Override
            public void remove() throws PDFUnsupportedFeatureException {
                throw new PDFUnsupportedFeatureException("removing via this iterator is not allowed");
            }

            @Override
            public PDFAnnotation next() {
                throw new NoSuchElementException();
            }

            @Override
            public boolean hasNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
                return false;
            }
        };

        Iterator<PDFPageTreeNode> nodeIterator;
        PDFAnnotationIterator annotationIterator;
        Iterator<PDFAppearance.NamedAppearanceState> appearanceIterator;
        /**
         * Look-ahead slot. While it is non-null, fillNext does not advance any source.
         */
        PDFResources nextResources;

        public NodeResourceDictionaryIterator(PDFPageTreeNode node)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            super();
            this.nodeIterator = new PageTreeNodeIterator(node);
            this.annotationIterator = EMPTY_ANNOTATIONS;
            this.appearanceIterator = EMPTY_APPEARANCES;
        }

        /**
         * Loops until a non-null resource set is found or all three sources are empty. The
         * innermost source is checked first, so one annotation's appearance states are drained
         * before the next annotation, and a page's annotations before the next node. A pass that
         * yields null just loops again; this covers a node without own resources, an annotation
         * without an appearance, or an appearance without resources.
         */
        private void fillNext()
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

            while (nextResources == null) {
                if (appearanceIterator.hasNext()) {

                    nextResources = appearanceIterator.next().getAppearance().getResources();

                } else if (annotationIterator.hasNext()) {

                    // When the annotation has no appearance, appearanceIterator keeps its old,
                    // already exhausted value, so the next pass moves on to the following
                    // annotation.
                    PDFAppearance appearance = annotationIterator.next().getAppearance();
                    if (appearance != null)
                        appearanceIterator = appearance.iterator();

                } else if (nodeIterator.hasNext()) {
                    PDFPageTreeNode node = nodeIterator.next();
                    // Intermediate page-tree nodes arrive here as well as pages, so resources held
                    // by them are produced too. Only pages get their annotations scanned.
                    nextResources = node.getOwnResources();

                    // The annotation iterator is replaced only for pages. A node that is not a
                    // page leaves the exhausted one in place, which is safe because this branch is
                    // reached only after it ran out.
                    if (node instanceof PDFPage) {
                        PDFAnnotationList annotationList = ((PDFPage)node).getAnnotationList();
                        if (annotationList == null)
                            annotationIterator = EMPTY_ANNOTATIONS;
                        else
                            annotationIterator = annotationList.iterator();
                    }
                } else {
                    break;
                }
            }
        }

        /**
         * May advance the underlying sources. Repeated calls are harmless because a filled slot
         * stops the loop.
         */
        @Override
        public boolean hasNext() {
            try {
                fillNext();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e1) {
                throw new PDFRuntimeException(e1);
            }
            return nextResources != null;
        }

        /**
         * Fills the slot, hands its value out and clears it, so each resource set is returned
         * once. Throws NoSuchElementException when the subtree is exhausted.
         */
        public PDFResources takeNextResources() {
            try {
                fillNext();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e1) {
                throw new PDFRuntimeException(e1);
            }
            if (nextResources == null)
                throw new NoSuchElementException();

            PDFResources value = nextResources;
            nextResources = null;
            return value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("can't remove items via " + NodeResourceDictionaryIterator.class.getSimpleName());
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("NodeResourceDictionaryIterator [nextResource=");
            builder.append(PDFResourceIterator.indent(this.nextResources));
            builder.append(",\n    nodeIterator=");
            builder.append(PDFResourceIterator.indent(this.nodeIterator));
            builder.append(",\n    annotationIterator=");
            builder.append(PDFResourceIterator.indent(this.annotationIterator));
            builder.append(",\n    appearanceIterator=");
            builder.append(PDFResourceIterator.indent(this.appearanceIterator));
            builder.append("\n]");
            return builder.toString();
        }

        @Override
        public PDFResources next() {
            return takeNextResources();
        }
    }

    /**
     * Pre-order depth-first walk over a page tree, using an explicit stack instead of recursion.
     * Each node is yielded before its kids, and the kids come in Kids array order. A null root
     * gives an empty iteration.
     */
    private static class PageTreeNodeIterator implements Iterator<PDFPageTreeNode> {
        private final Stack<PDFPageTreeNode> pendingNodes;
        private PDFPageTreeNode currentNode;

        public PageTreeNodeIterator(final PDFPageTreeNode root) {
            super();
            pendingNodes = new Stack<>();
            if (root != null)
                pendingNodes.push(root);
        }

        /**
         * Pushes in reverse index order so kid 0 ends up on top and pops first. For example, Kids
         * [A, B, C] are pushed C, B, A, and A comes out next. If no kid list is obtained, nothing
         * is pushed.
         */
        private void pushKids(PDFPageTreeNode node)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

            PDFPageTreeList pageTreeKids = PDFPageTreeList.getInstance(node.getDictionaryCosObjectValue(ASName.k_Kids));
            if (pageTreeKids != null)
                for (int i = pageTreeKids.size() - 1; i >= 0; --i)
                    pendingNodes.push(pageTreeKids.get(i));
        }

        /**
         * A node's kids are pushed as soon as it is popped into the slot, before the caller takes
         * it. The stack therefore always holds the rest of the walk.
         */
        private void fillCurrent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            while (currentNode == null && !pendingNodes.empty()) {
                currentNode = pendingNodes.pop();
                pushKids(currentNode);
            }
        }

        @Override
        public boolean hasNext() {
            try {
                fillCurrent();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            return currentNode != null;
        }

        /**
         * Same hand-off as takeNextResources: fill, return the slot's node, then clear the slot,
         * so each node is returned once.
         */
        public PDFPageTreeNode takeNextNode() {
            try {
                fillCurrent();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            if (currentNode != null) {
                PDFPageTreeNode value = currentNode;
                currentNode = null;
                return value;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("can't remove items via " + PageTreeNodeIterator.class.getSimpleName());
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("PageTreeNodeIterator [currentNode=");
            builder.append(PDFResourceIterator.indent(this.currentNode));
            builder.append(",\n    pendingNodes=");
            builder.append(PDFResourceIterator.indent(this.pendingNodes));
            builder.append("\n]");
            return builder.toString();
        }

        @Override
        public PDFPageTreeNode next() {
            return takeNextNode();
        }

    }

    /**
     * Wraps a resource iterator and also yields the resources of form XObjects named in each
     * returned set, following nested forms to any depth. The visited set makes a dictionary
     * reached again (shared by several pages or forms, or part of a cycle) be returned and
     * expanded only once.
     */
    private static class XObjectRecursionResourceIterator implements Iterator<PDFResources> {

        private final Iterator<PDFResources> resourceIterator;
        private final Stack<PDFXObjectForm> xObjects;
        private PDFResources nextResource;
        /**
         * Identity-based, so duplicates are caught only when the same CosDictionary instance is
         * reached again. Two distinct instances with equal contents are both returned.
         */
        private Set<CosDictionary> visited;

        public XObjectRecursionResourceIterator(Iterator<PDFResources> resourceIterator) {
            super();
            this.resourceIterator = resourceIterator;
            this.xObjects = new Stack<>();
            this.visited = Collections.newSetFromMap(new IdentityHashMap<>());
            this.nextResource = null;
        }

        /**
         * Returns null for a null or already seen set, which fillNext treats as "keep looking".
         * Otherwise it records the dictionary and returns the set.
         */
        private PDFResources claimResources(PDFResources res) {
            if (res == null || visited.contains(res.getCosDictionary()))
                return null;
            else
                visited.add(res.getCosDictionary());

            return res;
        }

        /**
         * Pending forms are drained before the wrapped iterator is asked again. This gives
         * depth-first order: a page's resources, its forms' resources, their nested forms'
         * resources, and only then the next page's. Forms are pushed only for a freshly claimed
         * set, which is what ends cycles.
         */
        private void fillNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            while (nextResource == null) {
                if (!xObjects.empty()) {
                    nextResource = claimResources(xObjects.pop().getResources());
                    pushXObjectForms(nextResource);
                } else if (resourceIterator.hasNext()) {
                    nextResource = claimResources(resourceIterator.next());
                    pushXObjectForms(nextResource);
                } else {
                    break;
                }
            }
        }

        /**
         * Only form XObjects are queued, since they carry their own resources; other XObject kinds
         * are skipped. Forms are pushed in key iteration order and therefore pop in reverse.
         */
        private void pushXObjectForms(PDFResources res)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException {
            if (res == null)
                return;

            PDFXObjectMap xObjectMap = res.getXObjectMap();
            if (xObjectMap == null)
                return;

            for (ASName name : xObjectMap.keySet()) {
                PDFXObject value = xObjectMap.get(name);
                if (value instanceof PDFXObjectForm)
                    xObjects.push((PDFXObjectForm)value);
            }
        }

        @Override
        public boolean hasNext() {
            try {
                fillNext();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            return nextResource != null;
        }

        public PDFResources takeNextResources() {
            try {
                fillNext();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            if (nextResource == null)
                throw new NoSuchElementException();

            PDFResources value = nextResource;
            nextResource = null;
            return value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("can't remove items via " + XObjectRecursionResourceIterator.class.getSimpleName());
            }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("XObjectRecursionResourceIterator [resourceIterator=");
            builder.append(resourceIterator);
            builder.append(",\n    xObjects=");
            builder.append(PDFResourceIterator.indent(this.xObjects));
            builder.append(",\n    nextResource=");
            builder.append(PDFResourceIterator.indent(this.nextResource));
            builder.append("\n]");
            return builder.toString();
        }

        @Override
        public PDFResources next() {
            return takeNextResources();
        }

    }

    /**
     * Splits each resource set into its non-null category maps, limited to the selected
     * ResourceTypes, and yields the maps one by one.
     */
    private static class PDFCosDictionaryMapIterator implements Iterator<PDFCosDictionaryMap<? extends PDFCosObjectContainer>> {
        private final Iterator<PDFResources> resourceIterator;
        private final Stack<PDFCosDictionaryMap<? extends PDFCosObjectContainer>> currentDictionaries;
        /**
         * The one-argument constructor fills this with all six types.
         */
        private final Set<ResourceType> resourceTypes;

        public PDFCosDictionaryMapIterator(Iterator<PDFResources> resourceIterator) {
            this(resourceIterator, EnumSet.allOf(ResourceType.class));
        }

        public PDFCosDictionaryMapIterator(Iterator<PDFResources> resourceIterator, Set<ResourceType> resourceTypes) {
            super();
            this.resourceIterator = resourceIterator;
            this.resourceTypes = resourceTypes;
            this.currentDictionaries = new Stack<>();
        }

        private void pushDictionary(PDFCosDictionaryMap<? extends PDFCosObjectContainer> dict) {
            if (dict != null)
                currentDictionaries.push(dict);
        }

        /**
         * Pulls the next resource set only when no maps are pending, and keeps pulling while the
         * selected categories of a set are all absent. Maps are pushed Font, XObject, Shading,
         * Pattern, ColorSpace, ExtGState and pop in reverse. For example, with {FONT, XOBJECT}
         * selected and both present, the XObject map is returned before the Font map. An empty
         * type set consumes every resource set and yields nothing.
         */
        private void fetchDictionaries()
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            while (currentDictionaries.empty() && resourceIterator.hasNext()) {
                PDFResources resources = resourceIterator.next();

                if (resourceTypes.contains(ResourceType.FONT))
                    pushDictionary(resources.getFontMap());
                if (resourceTypes.contains(ResourceType.XOBJECT))
                    pushDictionary(resources.getXObjectMap());
                if (resourceTypes.contains(ResourceType.SHADING))
                    pushDictionary(resources.getShadingMap());
                if (resourceTypes.contains(ResourceType.PATTERN))
                    pushDictionary(resources.getPatternMap());
                if (resourceTypes.contains(ResourceType.COLOR_SPACE))
                    pushDictionary(resources.getColorSpaceMap());
                if (resourceTypes.contains(ResourceType.EXT_G_STATE))
                    pushDictionary(resources.getExtGStateMap());
            }
        }

        @Override
        public boolean hasNext() {
            try {
                fetchDictionaries();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            return !currentDictionaries.empty();
        }

        public PDFCosDictionaryMap<? extends PDFCosObjectContainer> takeNextMap() {
            try {
                fetchDictionaries();
            } catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }

            if (currentDictionaries.empty())
                throw new NoSuchElementException();

            return currentDictionaries.pop();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("can't remove items via " + PDFCosDictionaryMapIterator.class.getSimpleName());
            }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("PDFCosDictionaryMapIterator [");
            builder.append("\n    resourceIterator=");
            builder.append(PDFResourceIterator.indent(this.resourceIterator));
            builder.append(",\n    currentDictionaries=");
            builder.append(PDFResourceIterator.indent(this.currentDictionaries));
            builder.append("\n]");
            return builder.toString();
        }

        @Override
        public PDFCosDictionaryMap<? extends PDFCosObjectContainer> next() {
            return takeNextMap();
        }
    }

    /**
     * End of the chain. currentMap is the map whose entries currentMapIterator walks, and it
     * becomes the parent of each Entry.
     */
    private final PDFCosDictionaryMapIterator cosDictIterator;
    private PDFCosDictionaryMap<? extends PDFCosObjectContainer> currentMap;
    private Iterator<? extends Map.Entry<ASName, ? extends PDFCosObjectContainer>> currentMapIterator;

    /**
     * Starts from the catalog's page tree root, so only resources reached from pages, their
     * annotation appearances and nested forms are visited. All categories are included.
     */
    public PDFResourceIterator(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super();
        PDFPageTree node = doc.requireCatalog().getPages();
        NodeResourceDictionaryIterator resIterator = new NodeResourceDictionaryIterator(node);
        XObjectRecursionResourceIterator xobjIterator = new XObjectRecursionResourceIterator(resIterator);
        cosDictIterator = new PDFCosDictionaryMapIterator(xobjIterator);
    }

    /**
     * @param doc The document to iterate over.
     * @param desiredTypes The types of resources to include.
     */
    public PDFResourceIterator(PDFDocument doc, Set<ResourceType> desiredTypes) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super();
        PDFPageTree node = doc.requireCatalog().getPages();
        NodeResourceDictionaryIterator resIterator = new NodeResourceDictionaryIterator(node);
        XObjectRecursionResourceIterator xobjIterator = new XObjectRecursionResourceIterator(resIterator);
        // desiredTypes is stored by reference in the map iterator, so changing the set during
        // iteration changes which categories later resource sets contribute.
        cosDictIterator = new PDFCosDictionaryMapIterator(xobjIterator, desiredTypes);
    }

    /**
     * Opens maps until one has a remaining entry or no maps are left, so empty category maps are
     * skipped here. currentMapIterator stays null only if no map was ever opened.
     */
    private void advance() {
        while ((currentMapIterator == null || !currentMapIterator.hasNext()) && cosDictIterator.hasNext()) {
            currentMap = cosDictIterator.takeNextMap();
            currentMapIterator = currentMap.entrySet().iterator();
        }
    }

    @Override
    public boolean hasNext() {
        advance();
        // The null check covers a document where no category map was found at all.
        return currentMapIterator != null && currentMapIterator.hasNext();
    }

    @Override
    public PDFResourceIterator.Entry next() {
        advance();
        if (currentMapIterator == null || !currentMapIterator.hasNext())
            throw new NoSuchElementException();

        // Category dictionaries map ASName keys to PDFCosObjectContainer values.
        java.util.Map.Entry<ASName, ? extends PDFCosObjectContainer> cosDict = currentMapIterator.next();
        ASName key = cosDict.getKey();
        PDFCosObjectContainer value = cosDict.getValue();
        // The parent passed is the map the entry came from, because advance replaces currentMap
        // only after its iterator is exhausted. The value is converted to its PDF-level object
        // with getPDFCosObject.
        return new Entry(currentMap, key, value.getPDFCosObject());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("can't remove items via " + PDFResourceIterator.class.getSimpleName());
    }

    /**
     * Indents every continuation line of a nested toString by four spaces, so nested dumps line up
     * under their parent. Null passes through and is appended as "null".
     */
    private static String indent(Object o) {
        if (o == null)
            return null;
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("PDFResourceIterator [currentMap=");
        builder.append(currentMap != null ? limitedToString(currentMap.entrySet(), 10) : null);
        builder.append(",\n    currentMapIterator=");
        builder.append(indent(this.currentMapIterator));
        builder.append(",\n    cosDictIterator=");
        builder.append(indent(this.cosDictIterator));
        builder.append("\n]");
        return builder.toString();
    }

    /**
     * Prints at most maxItems elements in iteration order, with no marker for the rest. For
     * example, a 25-entry map with maxItems 10 shows only its first 10 entries.
     */
    private String limitedToString(Collection<?> collection, int maxItems) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<?> ci = collection.iterator();
        for (int i = 0; ci.hasNext() && i < maxItems; ++i) {
            if (i > 0)
                sb.append(", ");
            sb.append(ci.next());
        }
        sb.append("]");
        return sb.toString();
    }
}
