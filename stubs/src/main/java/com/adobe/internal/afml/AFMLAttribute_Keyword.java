// Stand-in for com.adobe.internal.afml.AFMLAttribute_Keyword (the AFML text layout engine of Adobe, not served by any
// registry): a keyword such as "none" or "solid".
package com.adobe.internal.afml;

public class AFMLAttribute_Keyword extends AFMLAttribute__Abstract {
    private final String keyword;

    public AFMLAttribute_Keyword(AFMLAttribute__TypeId typeId, String keyword) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Keyword);
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
