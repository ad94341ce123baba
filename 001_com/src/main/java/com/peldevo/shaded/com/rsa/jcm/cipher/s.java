package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

/**
 * A message digest of the module, as the short-named classes ask for it by name.
 */
interface s extends MessageDigest {
}
