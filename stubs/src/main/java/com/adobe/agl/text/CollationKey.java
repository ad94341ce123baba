// Stand-in for com.adobe.agl.text.CollationKey (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// wraps an icu4j collation key.
package com.adobe.agl.text;

public final class CollationKey implements Comparable<CollationKey> {
    private final com.ibm.icu.text.CollationKey icu;

    CollationKey(com.ibm.icu.text.CollationKey icu) {
        this.icu = icu;
    }

    @Override
    public int compareTo(CollationKey target) {
        return icu.compareTo(target.icu);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollationKey && icu.equals(((CollationKey) o).icu);
    }

    @Override
    public int hashCode() {
        return icu.hashCode();
    }
}
