/*
 * Splits a slash-separated list by delegating to StringUtil.splitPath, whose rules for empty or
 * odd input are the ones that apply.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Splits the {@code /}-separated lists of the JSAFE API, such as a device list
 * {@code "Native/Java"} or a transformation {@code "AES/CBC/PKCS5Padding"}.
 */
public final class SlashListSplitter
{
    private SlashListSplitter()
    {
    }

    /**
     * @param list the list
     * @return its elements
     */
    public static String[] split(String list)
    {
        return StringUtil.splitPath(list);
    }
}
