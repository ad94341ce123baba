/*
 * Holds one shared zero-length byte array, and the private constructor prevents instances.
 */
package net.normelia.utility.constants;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class GeneralConstants {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

}
