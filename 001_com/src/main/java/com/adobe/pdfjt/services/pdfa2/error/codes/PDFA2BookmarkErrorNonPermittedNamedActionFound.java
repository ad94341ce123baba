package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorNonPermittedNamedActionFound extends PDFA2AbstractBookmarkErrorCode {
    /**
     * This field is extra to the base code. toString omits it, so callers get the action name only
     * through getName.
     */
    private String name;

    @Override
    public String toString() {
        return "Named action with a value other than standard page navigation used.";
    }

    /**
     * Returns name of the non-permitted named action
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name of the non-permitted named action.
     * @param name String containing name of the non-permitted named action.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null name is accepted and kept.
     */
    public PDFA2BookmarkErrorNonPermittedNamedActionFound(String name, int objectNumber, int genNumber) {
        this.name = name;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
