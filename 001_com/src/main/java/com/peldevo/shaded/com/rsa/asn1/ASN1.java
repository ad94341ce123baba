/*
 * Turns a flat template of ASN1Container objects into a tree and walks it to decode BER or encode
 * DER. tree flattens CompositeContainers, then nests each container that opensLevel over the
 * containers up to its EndContainer. berDecode matches each node against the input by its outer
 * tag. An optional node that does not match, or finds no input left, is marked absent together
 * with its subtree. decodeNode passes the offsets to the container and recurses into the content.
 * derEncode builds each node's bytes bottom-up and joins them with Der.concat.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes and decodes container templates. A template is matched in order; the containers it
 * names are filled in place with offsets into the decoded buffer.
 */
public final class ASN1 {

    private ASN1() {
    }

    /** A template entry with the entries of the level it opens. */
    static final class Node {
        final ASN1Container container;
        /**
         * build fills this only when the container opensLevel; for any other container it stays
         * empty.
         */
        final List<Node> children = new ArrayList<Node>();

        Node(ASN1Container container) {
            this.container = container;
        }

        /** Marks this node and everything below it absent. */
        void absent() {
            // The whole subtree is marked, not only its root, because nested containers have no
            // element of their own to be matched against.
            container.absent();
            for (Node child : children)
                child.absent();
        }
    }

    /**
     * Decodes the BER encoding at offset into the containers of the template. Bytes after the
     * last element the template describes are not read.
     */
    public static void berDecode(byte[] encoding, int offset, ASN1Container[] template)
        throws ASN_Exception {
        if (encoding == null)
            throw new ASN_Exception("Cannot decode a null encoding.");
        List<Node> nodes = tree(template);
        // The limit is the end of the array, and top is true, so at the top level a pair of zero
        // bytes is not taken as the end of the level.
        decodeLevel(nodes, encoding, offset, encoding.length, true);
    }

    /** Returns the DER encoding of the template. */
    public static byte[] derEncode(ASN1Container[] template) throws ASN_Exception {
        List<Node> nodes = tree(template);
        List<byte[]> parts = new ArrayList<byte[]>();
        for (Node node : nodes)
            parts.add(encode(node));
        return Der.concat(parts);
    }

    /** Builds the level tree of a flat template; CompositeContainers are opened in place. */
    static List<Node> tree(ASN1Container[] template) throws ASN_Exception {
        if (template == null)
            throw new ASN_Exception("Template is null.");
        List<ASN1Container> flat = new ArrayList<ASN1Container>();
        flatten(template, flat);
        List<Node> top = new ArrayList<Node>();
        // A stray EndContainer stops the top-level build before the end. For [Seq, Int, End, End],
        // the Seq level closes at index 3, the top loop returns 3, and the size is 4, so an
        // exception is thrown.
        int end = build(flat, 0, top, false);
        if (end != flat.size())
            throw new ASN_Exception("EndContainer without an open level in the template.");
        return top;
    }

    private static void flatten(ASN1Container[] template, List<ASN1Container> out) throws ASN_Exception {
        for (ASN1Container c : template) {
            if (c == null)
                throw new ASN_Exception("Template holds a null container.");
            if (c instanceof CompositeContainer)
                flatten(((CompositeContainer) c).getContainers(), out);
            else
                out.add(c);
        }
    }

    private static int build(List<ASN1Container> flat, int index, List<Node> into, boolean inLevel)
        throws ASN_Exception {
        while (index < flat.size()) {
            ASN1Container c = flat.get(index++);
            // Inside a level, the index past the EndContainer is returned. At the top level the
            // EndContainer's own index is returned so that tree can detect it.
            if (c instanceof EndContainer) {
                if (!inLevel)
                    return index - 1;
                return index;
            }
            Node node = new Node(c);
            into.add(node);
            if (c.opensLevel())
                index = build(flat, index, node.children, true);
        }
        // Running out of containers while a level is still open means an EndContainer is missing.
        if (inLevel)
            throw new ASN_Exception("Template level is not closed by an EndContainer.");
        return index;
    }

    /** Decodes the nodes one after the other from offset up to limit; returns the offset reached. */
    private static int decodeLevel(List<Node> nodes, byte[] buf, int offset, int limit, boolean top)
        throws ASN_Exception {
        int pos = offset;
        for (Node node : nodes) {
            ASN1Container c = node.container;
            // At the limit, or (inside a nested level only) at two zero bytes, which form the
            // end-of-contents marker of indefinite-length BER, no element is left for this node.
            if (pos >= limit || (pos + 1 < limit && !top && buf[pos] == 0 && buf[pos + 1] == 0)) {
                if (c.isOptional()) {
                    node.absent();
                    continue;
                }
                throw new ASN_Exception("Missing element for " + c.getClass().getSimpleName() + ".");
            }
            Der d = Der.read(buf, pos, limit);
            // A skipped optional node uses no bytes, so the same element is tried against the next
            // node.
            if (!ASN1Container.matches(c.outerIdentifier(), d.identifier)) {
                if (c.isOptional()) {
                    node.absent();
                    continue;
                }
                throw new ASN_Exception("Unexpected tag 0x" + Integer.toHexString(d.identifier)
                    + " for " + c.getClass().getSimpleName() + ".");
            }
            decodeNode(node, buf, d);
            pos += d.totalLen;
        }
        return pos;
    }

    /** Decodes one element, already matched against its outer tag. */
    static void decodeNode(Node node, byte[] buf, Der d) throws ASN_Exception {
        ASN1Container c = node.container;
        Der inner = d;
        if (c.isExplicit()) {
            // For an explicit container, the outer element's content must hold exactly one inner
            // element, and the inner element's tag is checked as well.
            inner = Der.read(buf, d.contentStart, d.contentStart + d.contentLen);
            if (!ASN1Container.matches(c.innerIdentifier(), inner.identifier))
                throw new ASN_Exception("Unexpected tag 0x" + Integer.toHexString(inner.identifier)
                    + " inside the explicit tag of " + c.getClass().getSimpleName() + ".");
        }
        int start = inner.contentStart;
        int len = inner.contentLen;
        if (c instanceof ChoiceContainer) {
            // A ChoiceContainer with tag class 0 receives the whole element, tag included;
            // otherwise it receives only the content of the outer element.
            start = c.tagClass() == 0 ? d.start : d.contentStart;
            len = c.tagClass() == 0 ? d.totalLen : d.contentLen;
        }
        // The container gets both the full element span and the content span, as offsets into buf.
        c.decoded(buf, d.start, d.totalLen, start, len);
        if (c.opensLevel())
            decodeLevel(node.children, buf, start, start + len, false);
    }

    /** Encodes a node; null when it is absent and optional. */
    static byte[] encode(Node node) throws ASN_Exception {
        ASN1Container c = node.container;
        if (!c.opensLevel())
            return c.encode();
        if (!c.dataPresent) {
            if (c.isOptional())
                return null;
            throw new ASN_Exception(c.getClass().getSimpleName() + " is not present.");
        }
        List<byte[]> parts = new ArrayList<byte[]>();
        for (Node child : node.children)
            parts.add(encode(child));
        byte[] body = Der.concat(parts);
        if (c instanceof ChoiceContainer)
            return c.tagClass() == 0 ? body : Der.tlv(c.outerIdentifier(), body);
        if (c.isExplicit())
            return Der.tlv(c.outerIdentifier(), Der.tlv(c.innerIdentifier(), body));
        return Der.tlv(c.outerIdentifier(), body);
    }
}
