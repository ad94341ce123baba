/*
 * Moves an ItemList to and from a file through DataOutputStream and DataInputStream in big-endian
 * order. Every IOException is wrapped in a CryptoException that names the file, and
 * try-with-resources closes the stream on both paths.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes an {@link ItemList} file: the version (2 bytes), the item count (2 bytes),
 * then each item's sealed record of SealedHeader.ENCODED_LENGTH bytes.
 */
final class ItemListStore {

    private ItemListStore() {
    }

    static void write(ItemList list, File file) {
        List items = list.getItems();
        byte[] record = new byte[SealedHeader.ENCODED_LENGTH];
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(list.getVersion());
            // writeShort keeps only the low 16 bits of the size, and read takes the count back as
            // unsigned, 0 to 65535.
            out.writeShort(items.size());
            for (Object item : items) {
                ((Item) item).getHeader().encode(record, 0);
                out.write(record);
            }
        } catch (IOException e) {
            throw new CryptoException("Could not write " + file + ".", e);
        }
    }

    static ItemList read(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Only KIND_C is accepted, whatever version write put in the file.
            if (in.readShort() != ItemList.KIND_C) {
                throw new CryptoException("Unsupported version of " + file + ".");
            }
            int count = in.readUnsignedShort();
            List<Item> items = new ArrayList<Item>();
            byte[] record = new byte[SealedHeader.ENCODED_LENGTH];
            for (int i = 0; i < count; i++) {
                // A file that ends early makes readFully throw EOFException, which is reported as
                // a CryptoException.
                in.readFully(record);
                items.add(new Item(SealedHeader.parse(record, 0)));
            }
            return new ItemList(items);
        } catch (IOException e) {
            throw new CryptoException("Could not read " + file + ".", e);
        }
    }
}
