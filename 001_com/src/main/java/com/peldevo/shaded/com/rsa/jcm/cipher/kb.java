package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The crypto module as the short-named algorithm classes of this package hold it. The module
 * itself is {@link KeyData}.
 */
public abstract class kb extends com.peldevo.shaded.com.rsa.jcm.c.kb {
}
