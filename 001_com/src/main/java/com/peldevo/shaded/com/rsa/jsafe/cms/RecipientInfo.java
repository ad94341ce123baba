package com.peldevo.shaded.com.rsa.jsafe.cms;

/**
 * Base recipient information type.
 */
public interface RecipientInfo
{

}
