/*
 * Immutable-version wrapper around a list of Item objects. The constructor copies the given list,
 * but getItems returns that internal copy, so caller edits show through. getFirst and getSecond
 * read indexes 0 and 1, and save delegates to ItemListStore.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ItemList
{
    private final List items;

    public static final int KIND_A = 0;

    public static final int KIND_B = 1;

    public static final short KIND_C = 1;

    public ItemList(List items)
    {
        this.items = new ArrayList(items);
    }

    public short getVersion()
    {
        return KIND_C;
    }

    public List getItems()
    {
        return items;
    }

    public Item getFirst()
    {
        return (Item) items.get(KIND_A);
    }

    public Item getSecond()
    {
        return (Item) items.get(KIND_B);
    }

    public void save(File output)
    {
        ItemListStore.write(this, output);
    }
}
