package net.normelia.dsm.token;

public interface SignatureToken {
    /**
     * @return the names of the available slots
     */
    String[] getSlotList();

    /**
     * Returns the entry under alias, opened with password.
     */
    DSMPrivateKeyEntry getPrivateKeyEntry(String password, String alias);
}
