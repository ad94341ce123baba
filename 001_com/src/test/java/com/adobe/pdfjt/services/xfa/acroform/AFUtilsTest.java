/*
 * Writes a three-component colour record into a dictionary under the background key and reads it
 * back into a fresh record, expecting the same three components.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.types.ASName;

import org.junit.jupiter.api.Test;

class AFUtilsTest
{
    @Test
    void writtenColorReadsBackUnchanged() throws Exception
    {
        // An in-memory document with no source, used only to create the dictionary.
        CosDocument doc = CosDocument.newDocument(new CosOpenOptions() {});
        CosDictionary dict = doc.createCosDictionary();
        TextAppearance_t.PDColorValueRec rgb = new TextAppearance_t.PDColorValueRec();
        rgb.colorSpace = 1;
        // 0.25, 0.5 and 0.75 are exact binary fractions, so exact array equality can hold after
        // the round trip.
        rgb.value[0] = 0.25;
        rgb.value[1] = 0.5;
        rgb.value[2] = 0.75;

        AFUtils.putColorArray(dict, ASName.k_BG, rgb);
        TextAppearance_t.PDColorValueRec read = new TextAppearance_t.PDColorValueRec();
        AFUtils.readColorValue(dict.get(ASName.k_BG), read);

        // Only the first three components are compared; the rest of the read record is ignored.
        assertArrayEquals(new double[] {0.25, 0.5, 0.75}, new double[] {read.value[0], read.value[1], read.value[2]});
    }
}
