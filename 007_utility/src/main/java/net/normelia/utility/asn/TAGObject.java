/*
 * Holds one tag byte and its value bytes, which TLV.searchBlock fills in on a match.
 */
package net.normelia.utility.asn;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TAGObject {

    private byte  tag;
    private byte[] data;
}
