/*
 * Splits strings on separator characters, with split using the slash.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.util.StringTokenizer;

public class StringSplitter {

    public static String[] split(String s) {
        return tokenize(s, "/");
    }

    /**
     * Empty tokens are dropped, so "A//B/" gives [A, B]; countTokens sizes the array exactly
     * before it is filled.
     */
    public static String[] tokenize(String s, String separators) {
        StringTokenizer st = new StringTokenizer(s, separators);
        String[] stringArray = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreElements()) {
            stringArray[i++] = st.nextToken();
        }

        return stringArray;
    }

}
