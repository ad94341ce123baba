package com.adobe.pdfjt.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filtered reader that can detect whether an XML search path has matched a document.
 * RDF Description elements without attributes are skipped unless
 * ignoreDescription is set.
 */
public abstract class XMLFinder extends ConditionalXMLFilter {

    /**
     * <p>
     *   Utility class which provides a way for clients to specify paths in an XML
     * document that can be searched.</p>
     */
    public static final class XMLSearchPath {
        /**
         * Specify the set of XMLElements which comprise the search path.  The order
         * of the list is in depth first order.
         */
        public XMLSearchPath(int flags, XMLElement elements[]) {
            this.flags = flags;
            setElements(elements);
            // One counter per path entry, all starting at 0. A count is the number of open
            // elements currently matched by that entry.
            matchCounts = new ArrayList<Integer>(pathSize());
            for (int i = 0; i < this.elements.size(); i++)
                matchCounts.add(0);
        }

        /**
         * Specify the set of XMLElements which comprise the search path.  The order
         * of the list is in depth first order.
         */
        public XMLSearchPath(int flags, List<XMLElement> elements) {
            this.flags = flags;
            // The path list is empty at this point, so addAll keeps the given order.
            this.elements.addAll(elements);
            matchCounts = new ArrayList<Integer>(pathSize());
            for (int i = 0; i < this.elements.size(); i++) {
                matchCounts.add(0);
            }
        }

        private void setElements(XMLElement elements[]) {
            this.elements.clear();
            for (int i = 0; i < elements.length; i++) {
                this.elements.add(elements[i]);
            }
        }

        /**
         * Element at a given index of match path.
         *
         * @param i the index of the desired element
         * @return the desired element
         *
         */
        protected XMLElement getElement(int i) {
            return elements.get(i);
        }

        /**
         * The number of elements in the search path.
         *
         * @return number of elements
         */
        public int pathSize() {
            return elements.size();
        }

        /**
         * Sentinel which will match any node.
         */
        public static final XMLElement WILDCARD_ONE = new XMLElement(null, null);

        /**
         * Sentinel which will match one or more nodes
         */
        public static final XMLElement WILDCARD_ONE_OR_MORE = new XMLElement(null, null);

        /**
         * Sentinel which will match zero or more nodes
         */
        public static final XMLElement WILDCARD_ZERO_OR_MORE = new XMLElement(null, null);

        /**
         * Test if a particular flag is set.
         *
         * @param flag the flag to check
         * @return true if set, false if not set
         */
        protected boolean flagSet(int flag) {
            // Every bit of flag must be set, so a combined value matches only when all of its bits
            // are present.
            return (flags & flag) == flag;
        }

        /**
         * Specifies that no action is to be taken on the match of an XML structure .
         */
        public static final int NO_ACTION = 0x0;

        /**
         * Specifies a flag for the find mechanism to find on match of an opening element.
         */
        public static final int FIND_BEFORE_OPEN = 0x1;

        /**
         * Specifies a flag for the find mechanism to find after match of an opening element.
         */
        public static final int FIND_AFTER_OPEN = 0x2;

        /**
         * Specifies a flag for the find mechanism to find immediately prior to close of an
         * element.
         */
        public static final int FIND_BEFORE_CLOSE = 0x4;

        /**
         * Specifies a flag for the find mechanism to find after match on close of an
         * element.
         */
        public static final int FIND_AFTER_CLOSE = 0x8;

        protected int getElementsMatched(int depth) {
            return matchCounts.get(depth);
        }

        protected void setElementsMatched(int depth, int count) {
            matchCounts.set(depth, count);
        }

        protected int incrementElementsMatched(int depth) {
            int matchCount = getElementsMatched(depth);
            matchCount++;
            setElementsMatched(depth, matchCount);
            return matchCount;
        }

        protected int decrementElementsMatched(int depth) {
            int matchCount = getElementsMatched(depth);
            matchCount--;
            setElementsMatched(depth, matchCount);
            return matchCount;
        }

        private List<XMLElement> elements = new ArrayList<XMLElement>();
        private List<Integer> matchCounts = null;
        private int flags;

    }

    public XMLFinder(XMLSearchPath searchPath, boolean strict) {
        super(strict);
        this.searchPath = searchPath;
    }

    public XMLFinder(XMLSearchPath searchPath, boolean strict, boolean ignoreDesc) {
        super(strict);
        this.searchPath = searchPath;
        ignoreDescription = ignoreDesc;
    }

    public XMLFinder(XMLReader parent, XMLSearchPath searchPath, boolean strict) {
        super(parent, strict);
        this.searchPath = searchPath;
    }

    protected abstract int found(String namespaceUri, String elementName,
        int foundType) throws SAXException;

    @Override
    protected int preElementStart(String namespaceUri,
        String elementName) throws SAXException {

        return handleEvent(namespaceUri, elementName, XMLSearchPath.FIND_BEFORE_OPEN);
    }

    @Override
    protected int postElementEnd(String namespaceUri, String elementName) throws SAXException {
        return handleEvent(namespaceUri, elementName, XMLSearchPath.FIND_AFTER_CLOSE);
    }

    @Override
    protected int postElementStart(String namespaceUri, String elementName) throws SAXException {
        return handleEvent(namespaceUri, elementName, XMLSearchPath.FIND_AFTER_OPEN);
    }

    @Override
    protected int preElementEnd(String namespaceUri,
        String elementName) throws SAXException {
        return handleEvent(namespaceUri, elementName, XMLSearchPath.FIND_BEFORE_CLOSE);
    }

    private int handleEvent(String namespaceUri, String elementName, int eventType) throws SAXException {
        // Stays -1 unless found() is called; otherwise it is found()'s result.
        int status = COPYING_NO_CHANGE;
        XMLElement current = null;
        XMLElement next = null;
        switch (eventType) {
        case XMLSearchPath.FIND_AFTER_CLOSE:
            // endMatched is set by FIND_BEFORE_CLOSE only when the last path entry closed, so this
            // fires once, right after that close.
            if (endMatched) {
                if (searchPath.flagSet(eventType)) {
                    status = found(namespaceUri, elementName, eventType);
                }
                endMatched = false;
            }
            break;
        case XMLSearchPath.FIND_AFTER_OPEN:
            // atPathEnd is set by FIND_BEFORE_OPEN when the last path entry matched.
            if (atPathEnd) {
                if (searchPath.flagSet(eventType)) {
                    status = found(namespaceUri, elementName, eventType);
                }
                atPathEnd = false;
            }
            break;
        case XMLSearchPath.FIND_BEFORE_CLOSE:
            // Only the close of the deepest matched element unwinds the path. pathIndex below 0
            // means nothing is matched yet.
            if (matchDepth != xmlTreeDepth || pathIndex < 0) {
                return status;
            }
            if (pathIndex == (searchPath.pathSize() - 1)) {
                if (searchPath.flagSet(eventType)) {
                    status = found(namespaceUri, elementName, eventType);
                }
                endMatched = true;
            }
            int matchCount = 0;
            // Skips back over entries whose count is 0, such as a zero-or-more wildcard that the
            // greedy step below passed over.
            while (pathIndex >= 0) {
                matchCount = searchPath.getElementsMatched(pathIndex);
                if (matchCount > 0) {
                    break;
                }
                else
                    pathIndex--;
            }

            // One close takes one off the count. The path steps back only when the count reaches
            // 0; for example, a one-or-more wildcard holding 3 nested elements is left after the
            // third of them closes. matchDepth moves to the parent.
            if (matchCount > 0) {
                matchCount--;
                searchPath.setElementsMatched(pathIndex, matchCount);
                if (matchCount == 0)
                    pathIndex--;
                matchDepth = xmlTreeDepth - 1;
            }

            break;
        case XMLSearchPath.FIND_BEFORE_OPEN:
            // have we matched?
            if (!((matchDepth + 1) == xmlTreeDepth)) {
                return status;
            }
            // Wildcards are recognized by identity (==), so only the three sentinel objects act as
            // wildcards, even though each is built as new XMLElement(null, null).
            current = pathIndex < 0 ? null : searchPath.getElement(pathIndex);
            int matchCount2 = current == null ? -1 : searchPath.getElementsMatched(pathIndex);
            // next is null when pathIndex is at the last entry.
            next = (pathIndex > (searchPath.pathSize() - 2)) ? null : searchPath.getElement(pathIndex + 1);

            // ok what can we match?
            if ((current == XMLSearchPath.WILDCARD_ONE_OR_MORE) && (matchCount2 > 0)
                || (current == XMLSearchPath.WILDCARD_ZERO_OR_MORE)) {
                // A matched one-or-more wildcard, or any zero-or-more wildcard, may take this
                // element. It advances when the next entry matches; the wildcard keeps its nonzero
                // count, so unwinding returns to it.
                if (next != null && next.matches(namespaceUri, elementName)) {
                    // move to the next item in the pathIndex, but leave the wildcard on the stack
                    matchDepth = xmlTreeDepth;
                    pathIndex++;
                    searchPath.incrementElementsMatched(pathIndex);
                }
                else {
                    matchDepth = xmlTreeDepth;
                    searchPath.incrementElementsMatched(pathIndex);
                }
                // are we at the end?
                if (pathIndex == (searchPath.pathSize() - 1)) {
                    // yes
                    if (searchPath.flagSet(eventType)) {
                        status = found(namespaceUri, elementName, eventType);
                    }
                    atPathEnd = true;
                }
            }
            else if (current == XMLSearchPath.WILDCARD_ONE_OR_MORE) {
                // check for case of repeated matches
                matchDepth = xmlTreeDepth;
                // A one-or-more wildcard with no match yet takes any element as its first.
                searchPath.incrementElementsMatched(pathIndex);
                // are we at the end?
                if (pathIndex == (searchPath.pathSize() - 1)) {
                    // yes
                    if (searchPath.flagSet(eventType)) {
                        status = found(namespaceUri, elementName, eventType);
                    }
                    atPathEnd = true;
                }
            }
            else if (next != null && next.matches(namespaceUri, elementName)) {
                matchDepth = xmlTreeDepth;
                pathIndex++;
                // Greedy step: if the element also matches the entry after a zero-or-more
                // wildcard, the wildcard is skipped with its count left at 0.
                if (next == XMLSearchPath.WILDCARD_ZERO_OR_MORE) {
                    // be greedy if we can, peek at next to see if we can eat the
                    // wildcard
                    next = (pathIndex > (searchPath.pathSize() - 2)) ? null : searchPath.getElement(pathIndex + 1);
                    if (next != null && next.matches(namespaceUri, elementName))
                        pathIndex++;
                }
                searchPath.incrementElementsMatched(pathIndex);
                if (pathIndex == (searchPath.pathSize() - 1)) {
                    // yes
                    if (searchPath.flagSet(eventType)) {
                        status = found(namespaceUri, elementName, eventType);
                    }
                    atPathEnd = true;
                }
            }

            break;
        }
        return status;
    }

        @Override
        public void startElement(String namespaceUri, String localName, String qualifiedName,
                Attributes atts) throws SAXException {
                // An RDF Description with no attributes is not passed to the superclass, so path
                // matching skips it; its depth is stacked to pair it with its close. A null atts
                // sends it on as usual.
                if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespaceUri)
                        && "Description".equals(localName)
                        && !ignoreDescription
                        && atts != null && atts.getLength() == 0) {
                    descriptionDepths.push(xmlTreeDepth);
                } else {
                    super.startElement(namespaceUri, localName, qualifiedName, atts);
                }
            }

        @Override
        public void endElement(String namespaceUri, String localName, String qualifiedName)
                throws SAXException {
                // peek() is unboxed here, so the depth is compared by value. A close at the
                // recorded depth ends the skipped Description and is likewise not passed on.
                if (!descriptionDepths.isEmpty() && descriptionDepths.peek()==xmlTreeDepth) {
                    descriptionDepths.pop();
                } else {
                    super.endElement(namespaceUri, localName, qualifiedName);
                }

            }


    private Stack<Integer> descriptionDepths=new Stack<Integer>();


    private final XMLSearchPath searchPath;
    /**
     * -1 means no path entry is matched. With matchDepth 0, the first candidate must be at depth
     * 1.
     */
    private int pathIndex = -1;
    private int matchDepth = 0;
    private boolean atPathEnd = false;
    private boolean endMatched = false;
    private boolean ignoreDescription = false;
}
