// Stand-in for com.adobe.agl.text.Collator (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// hands on to the icu4j collator it wraps.
package com.adobe.agl.text;

public abstract class Collator implements Cloneable {
    protected com.ibm.icu.text.Collator icu;

    protected Collator(com.ibm.icu.text.Collator icu) {
        this.icu = icu;
    }

    public int compare(String source, String target) {
        return icu.compare(source, target);
    }

    public CollationKey getCollationKey(String source) {
        return new CollationKey(icu.getCollationKey(source));
    }

    public void setStrength(int strength) {
        icu.setStrength(strength);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Collator copy = (Collator) super.clone();
        copy.icu = (com.ibm.icu.text.Collator) icu.clone();
        return copy;
    }
}
