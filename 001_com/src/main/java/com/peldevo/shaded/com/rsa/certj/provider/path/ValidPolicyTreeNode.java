package com.peldevo.shaded.com.rsa.certj.provider.path;

import com.peldevo.shaded.com.rsa.certj.CertJUtils;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.PolicyQualifiers;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.X509V3Extension;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathException;
import com.peldevo.shaded.com.rsa.certj.spi.path.PolicyInformation;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Policy Tree Node internal structure.
 */
final class ValidPolicyTreeNode {
    /**
     * Policy Qualifiers (or null).
     */
    private PolicyQualifiers policyQualifiers;

    /**
     * Policy OID this Policy Tree Node relates to.
     */
    private byte[] policyOID;

    /**
     * List of Expected Policy OID's.
     */
    private Vector<byte[]> expectedPolicyOIDs;

    /**
     * Parent Policy Tree Node.
     */
    private ValidPolicyTreeNode parent;

    /**
     * Children Policy Tree Nodes.
     */
    private Vector<ValidPolicyTreeNode> children;

    /**
     * @param pvaliadPolicyOID        the policyOID parameter
     * @param ppolicyQualifiers       the policy qualifiers to associate internally
     * @param pexpectedPolicyOIDs     the list of expected policy OIDs
     */
    private ValidPolicyTreeNode(byte[] pvaliadPolicyOID, PolicyQualifiers ppolicyQualifiers,
            Vector<byte[]> pexpectedPolicyOIDs) {
        policyOID = pvaliadPolicyOID;
        policyQualifiers = ppolicyQualifiers;
        // Arguments are stored as given, so the caller's array and vector stay shared with this
        // node.
        expectedPolicyOIDs = pexpectedPolicyOIDs;
    }

    /**
     * Construct a new Policy Tree Node.
     *
     * @param pvalidPolicyOID        the policyOID parameter
     * @param ppolicyQualifiers      the policy qualifiers to associate internally
     * @param pexpectedPolicyOIDs    the list of expected policy OIDs
     * @return the constructed Policy Tree Node
     * @throws CertPathException thrown if either pvalidPolicyOID or pexpectedPolicyOIDs evaluates to null
     */
    static ValidPolicyTreeNode createNode(byte[] pvalidPolicyOID, PolicyQualifiers ppolicyQualifiers,
            Vector<byte[]> pexpectedPolicyOIDs) throws CertPathException {
        // Qualifiers may be null, but the OID and the expected list may not, so their getters
        // never return null.
        if ((pvalidPolicyOID == null) || (pexpectedPolicyOIDs == null)) {
            throw new CertPathException("ValidPolicyTreeNode parameters cannot be null!");
        }

        return new ValidPolicyTreeNode(pvalidPolicyOID, ppolicyQualifiers, pexpectedPolicyOIDs);
    }

    /**
     * @return the parent Policy Tree Node or null if there is no parent
     */
    ValidPolicyTreeNode getParent() {
        return parent;
    }

    /**
     * Adds a child Policy Tree Node to this Policy Tree Node.
     *
     * @param pchild the child Policy Tree Node to add
     */
    void addChild(ValidPolicyTreeNode pchild) {
        if (pchild == null) {
            return;
        }
        if (children == null) {
            children = new Vector<>();
        }

        children.add(pchild);
        // Only the new parent link is set here. An earlier parent still lists this child unless it
        // is removed there first.
        pchild.parent = this;
    }

    /**
     * Removes the child Policy Tree Node.
     *
     * @param pchild the child to remove
     */
    void removeChild(ValidPolicyTreeNode pchild) {
        if ((pchild == null) || (children == null)) {
            return;
        }

        // This matches by identity, since this class does not override equals, and only the first
        // occurrence is removed. The removed child keeps its parent link.
        children.remove(pchild);
        // An empty list is stored as null, so hasChildren and callers of getChildren can treat
        // null as meaning no children.
        if (children.size() == 0) {
            children = null;
        }
    }

    /**
     * Removes all children Policy Tree Nodes from a Policy Tree Node.
     */
    void removeChildren() {
        // Detached children keep their parent reference.
        children = null;
    }

    /**
     * Returns the list of children Policy Tree Nodes.
     *
     * @return A vector of children Policy Tree Nodes or null if none exist
     */
    Vector<ValidPolicyTreeNode> getChildren() {
        // The live internal vector is returned, not a copy, so a caller's edits change this node's
        // children. A vector the caller empties is not reset to null.
        return children;
    }

    /**
     * @return true if this Policy Tree Node has children
     */
    boolean hasChildren() {
        // This relies on children being null whenever the list would be empty, which addChild and
        // removeChild maintain.
        return (children != null) ? true : false;
    }

    /**
     * @return the policy OID value
     */
    byte[] getPolicyOID() {
        return policyOID;
    }

    /**
     * @return the expected policy oids
     */
    Vector<byte[]> getExpectedPolicyOIDs() {
        return expectedPolicyOIDs;
    }

    /**
     * @param poid the OID to find the child node of
     * @return the child Policy Tree Node with the corresponding policy OID
     */
    ValidPolicyTreeNode getChildByOID(byte[] poid) {
        if (children == null) {
            return null;
        }

        for (Enumeration<ValidPolicyTreeNode> cei = children.elements(); cei.hasMoreElements();) {
            ValidPolicyTreeNode cn = cei.nextElement();
            // This compares content, not identity, and the first match in insertion order wins. A
            // null poid never matches, because child OIDs are never null.
            if (Arrays.equals(cn.getPolicyOID(), poid)) {
                return cn;
            }
        }
        return null;
    }

    /**
     * @return the policy qualifiers associated with this node
     */
    PolicyQualifiers getPolicyQualifiers() {
        return policyQualifiers;
    }

    /**
     * @return the PolicyInformation object which corresponds to this Policy Tree Node.
     * @throws CertPathException on any error
     */
    PolicyInformation asPolicyInfo() throws CertPathException {
        return new PolicyInformation(policyOID, policyQualifiers);
    }

    /**
     * @param pbytes the policy OID to determine equality to
     * @return true if this policy OID is equal to <tt>pbytes</tt>
     */
    boolean hasPolicyOID(byte[] pbytes) {
        return CertJUtils.byteArraysEqual(policyOID, pbytes);
    }

    /**
     * @return true if this node's policy OID is the anyPolicy OID
     */
    boolean hasAnyPolicyOID() {
        return hasPolicyOID(X509V3Extension.ANY_POLICY_OID);
    }
}
