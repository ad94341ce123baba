// Stand-in for com.adobe.agl.text.RuleBasedCollator (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// a collator built from tailoring rules, handed on to com.ibm.icu.text.RuleBasedCollator.
// The toolkit writes reset positions as [before1]; icu4j reads them only as [before 1].
package com.adobe.agl.text;

import com.ibm.icu.text.CollationElementIterator;

public class RuleBasedCollator extends Collator {

    public RuleBasedCollator(String rules) throws Exception {
        // So a reset written &[before2]b reaches icu4j as &[before 2]b; digits outside 1 to 3 are
        // left as written.
        super(new com.ibm.icu.text.RuleBasedCollator(rules.replaceAll("\\[before([123])\\]", "[before $1]")));
    }

    private com.ibm.icu.text.RuleBasedCollator rules() {
        return (com.ibm.icu.text.RuleBasedCollator) icu;
    }

    public void setAlternateHandlingShifted(boolean shifted) {
        rules().setAlternateHandlingShifted(shifted);
    }

    public CollationElementIterator getCollationElementIterator(String source) {
        return rules().getCollationElementIterator(source);
    }

    @SuppressWarnings("deprecation")
    public void setVariableTop(int varTop) {
        rules().setVariableTop(varTop);
    }
}
