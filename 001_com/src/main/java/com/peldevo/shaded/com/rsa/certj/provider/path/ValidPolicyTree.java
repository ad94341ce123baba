package com.peldevo.shaded.com.rsa.certj.provider.path;

import com.peldevo.shaded.com.rsa.certj.cert.extensions.PolicyQualifiers;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.X509V3Extension;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathException;

import java.util.Enumeration;
import java.util.Vector;

/**
 ** Encodes the valid policy tree used to calculate the
 ** PKI certification path.
 **
 ** <p>                 
 ** Although the structure is called a "tree", it actually has only
 ** one root, and may have many leaves.  Thus, in normal terminology,
 ** this structure is really not a "tree".
 **
 */
final class ValidPolicyTree
{
  //
  //  Private state.
  //
  
  /**
   ** Root node of valid policy tree.
   */
  private ValidPolicyTreeNode root;

  //
  //  Constructor.
  //

  /**
   ** Constructor for valid policy tree.
   ** Constructs the "root" node with the anyPolicy ID, empty
   ** qualifiers and anyPolicy as the only expected policy.
   **
   ** @throws IllegalStateException if the valid policy
   **    tree cannot be constructed.
   */
  ValidPolicyTree()
  {
    // Create new vector to hold allowed OIDs for this node
    Vector<byte[]> expectedPolicies = new Vector<byte[]>();

    // Everything is allowed
    expectedPolicies.add(X509V3Extension.ANY_POLICY_OID);

    // Create new policy qualifier set for this node
    PolicyQualifiers qualifiers = new PolicyQualifiers();

    // Create the "anyPolicy" node, which has unrestricted
    // policy mapping
    try 
    {
      // The root matches any policy: anyPolicy as its ID, no qualifiers, and anyPolicy as its only
      // expected policy.
      root = ValidPolicyTreeNode.createNode(X509V3Extension.ANY_POLICY_OID,
                                            qualifiers,
                                            expectedPolicies);
    } 
    catch(CertPathException ex)
    {
      // The constructor declares no checked exception, so a failure building the root becomes an
      // unchecked error.
      throw new IllegalStateException("Internal error!");
    }
  }

  //
  //  Static mutators.
  //

  /**
   ** Remove the entire branch from the valid policy tree.
   **
   ** <p>
   ** Removes the given node, then walks up towards the root removing
   ** each parent that is left without children.
   ** Used if a path has no more valid policies.
   **
   ** @param node is the current node being processed for removal.
   */
  static void removeBranch(ValidPolicyTreeNode node)
  {
    // Return if null
    if (node == null)
      return;

    // If no parents, then this is the root, return
    ValidPolicyTreeNode parent = node.getParent();
    // Only the root has no parent, so the root is never removed and the upward walk stops there.
    if (parent == null)
      return;

    // Remove node
    parent.removeChild(node);

    // If there is any other child, then we are done
    Vector<?> children = parent.getChildren();
    // A null children vector means the parent has no children left. Any other value means a
    // sibling remains, so the branch above is still needed. For root→A→B, where B is A's only
    // child, removing B also removes A and stops at the root.
    if (children != null)
      return;

    // Parent has no children left, so remove it too
    removeBranch(parent);
  }

  /**
   ** Removes any nodes without children nodes.
   **
   ** <p>It calls a recursive helper that first processes the
   ** child nodes and then determines if the current node should
   ** be removed.
   ** It will not process past the specified depth.
   **
   ** @param depth is the deepest level to process (inclusive).
   */
  void removeNodesWithoutChildren(int depth)
  {
    // If depth is below 1, or if the root has no
    // children, then just return
    if (depth < 1 || !root.hasChildren())
      return;

    // Copy of root's children
    Vector<ValidPolicyTreeNode> rootsChildren = new Vector<ValidPolicyTreeNode>(root.getChildren());

    // This will call itself recursively, but will not examine nodes
    // below the specified depth.
    removeNodesWithoutChildrenHelper(rootsChildren, 1, depth);

  }

  /**
   ** Retrieve vector of nodes at specific depth.
   **
   ** <p>
   ** Gets the vector that contains all ValidPolicyTreeNodes
   ** that exist at a specific depth.
   **
   ** @param depthWanted is the depth requested (0 indicates root only).
   **
   ** @return a <code>java.util.Vector</code> that contains all of the nodes at the
   **   specified depth if successful. If there are no nodes at that level,
   **   the vector will return empty.
   */
  Vector<ValidPolicyTreeNode> getNodesAtDepth(int depthWanted)
  {
    // Vector used to return results
    Vector<ValidPolicyTreeNode> nodes = new Vector<ValidPolicyTreeNode>();

    // If negative level, return empty vector
    if (depthWanted < 0)
      return nodes;

    // Create temp vector only containing root node
    Vector<ValidPolicyTreeNode> rootNode = new Vector<ValidPolicyTreeNode>();
    // The walk starts with the root at depth 0. A depthWanted of 0 returns the root alone, and a
    // depth past the deepest leaf returns an empty vector.
    rootNode.add(root);

    // Call helper function, looking for 'depthWanted' at 0 depth
    getNodesAtDepthHelper(rootNode, 0, nodes, depthWanted);

    // Return vector
    return nodes;
  }

  /**
   ** Retrieve valid policy tree root.
   **
   ** @return a <code>ValidPolicyTreeNode</code> that represents the root
   **   of the valid policy tree.
   */
  ValidPolicyTreeNode getRoot() 
  { 
    // Returns the live root node, so changes made through it alter this tree.
    return root; 
  }

  //
  //  Utility.
  //

  /**
   ** Recursive helper function for removeNodesWithoutChildren.
   **
   ** @param childrenVector is the list of nodes to process.
   ** @param depth is the current depth in the tree.
   ** @param maxDepth is the max depth to process to.
   */
  private void removeNodesWithoutChildrenHelper(Vector<ValidPolicyTreeNode>childrenVector, int depth, int maxDepth)
  {
    // If nothing to process, or if past the maximum depth,
    // then just return
    if (childrenVector == null || depth > maxDepth)
      return;

    // Work on a copy, since nodes are removed while iterating
    Vector<ValidPolicyTreeNode> children = new Vector<ValidPolicyTreeNode>(childrenVector);

    // Go through each of the child nodes
    Enumeration<ValidPolicyTreeNode> childEnum = children.elements();
    while (childEnum.hasMoreElements())
    {
      ValidPolicyTreeNode child = childEnum.nextElement();

      // Get all of the child nodes and perform lower-level removals
      Vector<ValidPolicyTreeNode> grandChildren = child.getChildren();
      // Pruning runs bottom-up, grandchildren first, so a child whose whole subtree emptied out is
      // removed in the same pass. With maxDepth 2, empty nodes at depths 1 and 2 are removed and
      // deeper nodes are left alone.
      removeNodesWithoutChildrenHelper(grandChildren, depth + 1, maxDepth);

      // If child still has no children, then remove it
      if (child.getChildren() == null)
      {
        ValidPolicyTreeNode parent = child.getParent();
        // Nodes handled here are at depth 1 or more, so they always have a parent.
        parent.removeChild(child);
      }
    }
  }

  /**
   ** Recursive helper that returns all children at specific depth.
   **
   ** @param children are all children at current level.
   ** @param curDepth is the current depth from root.
   ** @param resultNodes is the list of requested results.
   ** @param depthWanted is the depth requested.
   */
  private void getNodesAtDepthHelper(Vector<ValidPolicyTreeNode> children,
                                     int curDepth,
                                     Vector<ValidPolicyTreeNode> resultNodes,
                                     int depthWanted)
  {
    // If no vector, then just return
    if (children == null)
      return;

    // If current depth matches target depth then add immediate children
    // to result vector, then we are done
    if (curDepth == depthWanted)
    {
      // The whole level is appended, grouped by parent in depth-first order.
      resultNodes.addAll(children);
      return;
    }

    // Call for each of the child nodes in this level
    // looking for children below the nodes at this level
    Enumeration<ValidPolicyTreeNode> childEnum = children.elements();
    while (childEnum.hasMoreElements())
    {
      // Recursive to next level
      ValidPolicyTreeNode child = childEnum.nextElement();
      // A leaf's null children vector ends the descent on that branch without adding anything.
      getNodesAtDepthHelper(child.getChildren(), curDepth + 1, resultNodes, depthWanted);
    }
  }

}
