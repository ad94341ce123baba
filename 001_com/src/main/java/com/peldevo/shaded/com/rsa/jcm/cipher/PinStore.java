/*
 * Creates, changes, resets and verifies the two role PINs kept in a file, storing only a salted
 * SHA-512 of each. Every operation that takes a current PIN reads the file again and runs check,
 * which matches the stored role value, compares hashes in constant time and enforces the expiry.
 * Changes then rebuild the two-record list with a fresh salt and save it. The methods synchronize
 * on the class, so their file reads and writes do not interleave within one JVM, and ready is
 * shared by all callers.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The FIPS 140 role PINs of the module, kept in an {@link ItemList} file: the crypto officer's
 * record first, the user's second. A record holds the role, a random 64-byte salt, the SHA-512 of
 * salt and PIN, and the expiry date if there is one. PINs are 64 random bytes; the arrays handed
 * out are indexed by ModuleConfig's PIN positions.
 */
final class PinStore {

    private static final int PIN_LENGTH = 64;
    /**
     * These role codes are stored inside each record and compared on every check; position maps
     * them to the record's slot.
     */
    private static final int ROLE_CRYPTO_OFFICER = 10;
    private static final int ROLE_USER = 11;

    /**
     * Set only by save, and never cleared by these methods.
     */
    private static boolean ready;

    private PinStore() {
    }

    /**
     * The module runs at security level 1 unless the FIPS 140 feature is built in.
     */
    static int getSecurityLevel() {
        return FeatureFlags.isEnabled() ? ModuleConfig.LEVEL_TWO : ModuleConfig.LEVEL_ONE;
    }

    /**
     * True once a role has logged in with its PIN.
     */
    static synchronized boolean isReady() {
        return ready;
    }

    /**
     * Creates new PINs for both roles and writes them to the file. Only the expiry date is kept
     * with them; before it they are valid from now on.
     */
    static synchronized byte[][] initFIPS140RolePINs(Calendar start, Calendar expires, File file) {
        // Both PINs are placed at ModuleConfig's positions, which must be 0 and 1 for this
        // two-element array. The file order is fixed regardless: officer first, then user.
        byte[][] pins = new byte[2][];
        pins[ModuleConfig.CRYPTO_OFFICER_ROLE_PIN_POS] = newPin();
        pins[ModuleConfig.USER_ROLE_PIN_POS] = newPin();
        List<Item> items = new ArrayList<Item>();
        items.add(record(ROLE_CRYPTO_OFFICER, pins[ModuleConfig.CRYPTO_OFFICER_ROLE_PIN_POS], expires));
        items.add(record(ROLE_USER, pins[ModuleConfig.USER_ROLE_PIN_POS], expires));
        new ItemList(items).save(file);
        return pins;
    }

    /**
     * Replaces the PIN of a role after checking its current PIN.
     */
    static synchronized void setFIPS140RolePIN(byte[] currentPin, int role, byte[] newPin, Calendar expires,
                                               File file) {
        ItemList list = ItemListStore.read(file);
        // The current PIN is checked first, so a wrong or expired PIN cannot be changed this way;
        // resetFIPS140RolePIN checks the officer's PIN instead.
        check(list, role, currentPin);
        // Only a 64-byte PIN is accepted, the same length that newPin generates.
        if (newPin == null || newPin.length != PIN_LENGTH) {
            throw new CryptoException("Invalid PIN");
        }
        replace(list, role, newPin, expires).save(file);
    }

    /**
     * Gives a role a new random PIN after checking the crypto officer's PIN, and returns it.
     */
    static synchronized byte[] resetFIPS140RolePIN(byte[] officerPin, int role, Calendar expires, File file) {
        ItemList list = ItemListStore.read(file);
        // The officer's PIN authorizes a reset of any role, including the officer's own.
        check(list, ROLE_CRYPTO_OFFICER, officerPin);
        byte[] pin = newPin();
        // The new PIN goes back to the caller in clear; only its salted hash goes to the file.
        replace(list, role, pin, expires).save(file);
        return pin;
    }

    /**
     * Logs a role in: the PIN must match the one stored for the role and must not have expired.
     */
    static synchronized void save(byte[] pin, int role, File file) {
        // Login rereads the file every time, so a PIN changed by another call takes effect at the
        // next login.
        check(ItemListStore.read(file), role, pin);
        ready = true;
    }

    private static byte[] newPin() {
        byte[] pin = new byte[PIN_LENGTH];
        // The JDK's SecureRandom supplies both the PINs and the salts.
        new java.security.SecureRandom().nextBytes(pin);
        return pin;
    }

    /**
     * The returned slot is used as an index into a two-element list, so KIND_A and KIND_B must be
     * 0 and 1; any other role is rejected.
     */
    private static int position(int role) {
        if (role == ROLE_CRYPTO_OFFICER) {
            return ItemList.KIND_A;
        }
        if (role == ROLE_USER) {
            return ItemList.KIND_B;
        }
        throw new CryptoException("Invalid role");
    }

    private static Item record(int role, byte[] pin, Calendar expires) {
        byte[] salt = newPin();
        // Every record gets a fresh 64-byte salt, so writing the same PIN again still changes the
        // stored hash.
        return new Item(SealedHeader.create(role, salt, hash(salt, pin), expires));
    }

    private static ItemList replace(ItemList list, int role, byte[] pin, Calendar expires) {
        List<Item> items = new ArrayList<Item>();
        // The untouched record is carried over as read; only the target slot is rebuilt.
        items.add(list.getFirst());
        items.add(list.getSecond());
        items.set(position(role), record(role, pin, expires));
        return new ItemList(items);
    }

    private static void check(ItemList list, int role, byte[] pin) {
        SealedHeader header = (position(role) == ItemList.KIND_A ? list.getFirst() : list.getSecond()).getHeader();
        // A null PIN fails before any hashing. A stored role value that differs from the requested
        // role fails even with the right PIN.
        if (pin == null || header.getValue() != role
            || !ByteUtils.constantTimeEquals(header.getSecondPart(), hash(header.getFirstPart(), pin))) {
            throw new CryptoException("Invalid PIN");
        }
        Calendar expires = header.getTimestamp();
        // A record without a timestamp never expires. The PIN is checked before the expiry, so a
        // wrong PIN on an expired record reports Invalid PIN.
        if (expires != null && System.currentTimeMillis() > expires.getTimeInMillis()) {
            throw new CryptoException("PIN has expired");
        }
    }

    private static byte[] hash(byte[] salt, byte[] pin) {
        Sha512Digest digest = new Sha512Digest(null);
        byte[] out = new byte[digest.getDigestSize()];
        // The salt is hashed before the PIN, matching how record built the stored value.
        digest.update(salt, 0, salt.length);
        digest.update(pin, 0, pin.length);
        digest.digest(out, 0);
        return out;
    }
}
