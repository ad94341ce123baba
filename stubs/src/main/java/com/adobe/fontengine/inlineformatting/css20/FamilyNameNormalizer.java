// Stand-in for com.adobe.fontengine.inlineformatting.css20.FamilyNameNormalizer (Adobe's font engine AFE, not served by any registry):
// turns a family name into the form a font set files and searches it by.
package com.adobe.fontengine.inlineformatting.css20;

import java.io.Serializable;

public interface FamilyNameNormalizer extends Serializable {
    String normalize(String familyName);
}
