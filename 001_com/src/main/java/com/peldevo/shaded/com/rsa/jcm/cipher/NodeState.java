package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Node holding a flag, three integer attributes and an optional parent node.
 */
class NodeState {
    /**
     * Until set, the flag is false, the integers are 0 and parent is null.
     */
    private boolean flag;
    private int index;
    private int level;
    private int size;
    private NodeState parent;

    /**
     * @param value value
     */
    void setFlag(final boolean value) {
        flag = value;
    }

    /**
     * @return the value
     */
    boolean isFlag() {
        return flag;
    }

    /**
     * @param value the index to set
     */
    void setIndex(final int value) {
        index = value;
    }

    /**
     * @return the index
     */
    int getIndex() {
        return index;
    }

    /**
     * @param value the level to set
     */
    void setLevel(final int value) {
        level = value;
    }

    /**
     * @return the level
     */
    int getLevel() {
        return level;
    }

    /**
     * @param value the size to set
     */
    void setSize(final int value) {
        size = value;
    }

    /**
     * @return the size
     */
    int getSize() {
        return size;
    }

    /**
     * @param value parent node
     */
    void setParent(final NodeState value) {
        parent = value;
    }

    /**
     * @return the parent
     */
    NodeState getParent() {
        return parent;
    }

    /**
     * @return true if node has a parent
     */
    boolean hasParent() {
        // A null parent marks a root. getParent returns null in that case, so check this first.
        return parent != null;
    }
}
