package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A class of nothing but convenience methods for commonly used bits of code.
 *
 */
public class NameUtil
{
    /**
     * Returns whether the given name segment is the whole of the name, or is a segment within the name.
     * <p>
     * Given a string name, returns whether that string begins with a {@code segment} string and is indeed a whole
     * segment by being followed by the end of the {@code name} or the name segment separator {@code -}
     *
     * @param name
     *            the name
     * @param segment
     *            possible segment of {@code name}
     * @return {@code true} if {@code segment} is either the whole {@code name} or a segment of {@code name}
     */
    public static boolean startsWithSegment(String name,
                                            String segment)
    {
        // The charAt call runs only when name is longer than segment. For example, ("AES-128",
        // "AES") and ("AES", "AES") are true, but ("AESX", "AES") is false.
        return name.startsWith(segment) && (name.length() == segment.length() // Test 1: equal lengths means equality
                                            || name.charAt(segment.length()) == '-'); // Test 2: the next char is the
                                                                                 // segment separator
    }

    /**
     * Given a list of names, forms the '/' separated path described by that list of names.
     *
     * @param names
     *            the components names
     * @return the complete '/' separated path with these names included as components
     */
    public static String joinPath(String[] names)
    {
        StringBuffer nameBuffer = new StringBuffer();
        int i;
        // Every name except the last is followed by a separator: {"a", "b", "c"} gives "a/b/c".
        for (i = 0; i < names.length - 1; i++)
        {
            nameBuffer.append(names[i]).append("/");
        }
        // For an empty array the loop never runs and i stays 0, so the result is "".
        if (i < names.length)
        {
            nameBuffer.append(names[i]); // The last one has no appended separator
        }
        return nameBuffer.toString();
    }
}
