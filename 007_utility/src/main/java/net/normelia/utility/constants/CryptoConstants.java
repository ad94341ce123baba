/*
 * Holds the AES key sizes in bits as a fixed-size list built with Arrays.asList.
 */
package net.normelia.utility.constants;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CryptoConstants {

    public static final List<Integer> AES_KEY_LENGTH = Arrays.asList(128, 192, 256);

}
