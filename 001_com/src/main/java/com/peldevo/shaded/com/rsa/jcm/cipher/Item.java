/*
 * Immutable holder of one SealedHeader, the only part of an item that ItemListStore writes or
 * reads.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * One entry of an {@link ItemList}: a sealed record.
 */
public final class Item {

    private final SealedHeader header;

    public Item(SealedHeader header) {
        this.header = header;
    }

    public SealedHeader getHeader() {
        return header;
    }
}
