package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNonPermittedNamedActionFound extends PDFA2AbstractAnnotationErrorCode {
    /**
     * Only this class holds the action name. toString leaves it out, so report it through getName.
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
     * Arguments are stored as given. A null name is kept and later returned by getName, and
     * setName can replace it.
     */
    public PDFA2AnnotationErrorNonPermittedNamedActionFound(String name, String subType, int flags, int objectNumber, int genNumber) {
        this.name = name;
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
