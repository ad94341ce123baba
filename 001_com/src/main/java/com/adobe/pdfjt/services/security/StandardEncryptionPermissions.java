package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.permissionprovider.PermissionProviderStandard;

/**
 * Represents the low-level permission switches for a standard encrypted PDF file.
 * The PDF specification defines a number of permissions that can be given to users
 * of the file (when it is encrypted as indicated).
 * <p/>
 * On this page the permissions are represented in both their low-level encoding
 * as specified in the PDF standard, and as a set of boolean accessors, each for
 * a particular operation which can be allowed or not.
 */
public class StandardEncryptionPermissions
{
    /**
     * The permission bits, representing the user access permissions of the
     * standard security handler.
     */
    private Integer permissions;

    /**
     * Constructs an encryption specification with given permission bits.
     *
     * @param permissions the permission bits as described in the PDF spec
     */
    private StandardEncryptionPermissions(Number permissions)
    {
        // Only the int value is kept. A null permissions argument throws NullPointerException
        // here.
        this(permissions.intValue());
    }

    /**
     * Constructs an encryption specification with given permission bits.
     *
     * @param permissions the permission bits as described in the PDF spec
     */
    private StandardEncryptionPermissions(int permissions)
    {
        // Keeps only the permission bits in 0x0F3E, forces every bit in 0xFFFFF0C0 on, and always
        // clears 0x0001. Examples: 0x0F3E becomes 0xFFFFFFFE (-2); 0 becomes 0xFFFFF0C0 (-3904).
        // Any input therefore ends up negative.
        this.permissions = Integer.valueOf((permissions & 0x00000F3E) | 0xFFFFF0C0);
    }

    /**
     * Creates an encryption specification object for the given permission bits.
     *
     * @param permissions the permission bits as described in the PDF spec
     * @return a new encryption specification object
     */
    public static StandardEncryptionPermissions newInstance(Number permissions)
    {
        // A null Number throws NullPointerException in the constructor.
        return new StandardEncryptionPermissions(permissions);
    }

    /**
     * Creates an encryption specification object for the given permission bits.
     *
     * @param permissions the permission bits as described in the PDF spec
     * @return a new encryption specification object
     */
    public static StandardEncryptionPermissions newInstance(int permissions)
    {
        // Any int is accepted; bits outside 0x0F3E are replaced as described in the constructor.
        return new StandardEncryptionPermissions(permissions);
    }

    /**
     * Creates an encryption specification object for the given permission bits.
     *
     * @param permissionProvider A Permissions Provider
     *
     * @return a new encryption specification object, or null when no provider is given
     * @throws PDFUnableToCompleteOperationException
     *
     */
    public static StandardEncryptionPermissions newInstance(PermissionProvider permissionProvider) throws PDFUnableToCompleteOperationException
    {
        // A missing provider gives null rather than an exception, so callers must check the
        // result.
        if (permissionProvider == null)
            return null;

        PermissionProviderStandard ppStandard = PermissionProviderStandard.newInstance(permissionProvider);
        // The provider's bits are normalised by the int constructor like any other input.
        return newInstance(ppStandard.getPermissionBits());
    }

    /**
     * Creates an encryption specification object with all permissions given.
     */
    public static StandardEncryptionPermissions newInstanceAll()
    {
        // Every bit in the keep mask, so all accessors return true; the stored value is
        // 0xFFFFFFFE.
        return newInstance(0x0F3E);
    }

    /**
     * Creates an encryption specification object with no permissions given.
     */
    public static StandardEncryptionPermissions newInstanceNone()
    {
        // All accessors return false; the stored value is 0xFFFFF0C0.
        return newInstance(0x000);
    }

    /**
     * Checks if the owner has given low-print permission.
     *
     * @return true when given, false when not
     */
    public boolean mayPrintLow()
    {
        return (getPermissions() & 0x0004) != 0;
    }

    /**
     * Checks if the owner has given security permission (bit 0x0002).
     *
     * @return true when given, false when not
     */
    public boolean maySecure()
    {
        return (getPermissions() & 0x0002) != 0;
    }

    /**
     * Checks if the owner has given modification permission.
     *
     * @return true when given, false when not
     */
    public boolean mayModify()
    {
        return (getPermissions() & 0x0008) != 0;
    }

    /**
     * Checks if the owner has given copy permission.
     *
     * @return true when given, false when not
     */
    public boolean mayCopy()
    {
        return (getPermissions() & 0x0010) != 0;
    }

    /**
     * Checks if the owner has given add permission.
     *
     * @return true when given, false when not
     */
    public boolean mayAdd()
    {
        return (getPermissions() & 0x0020) != 0;
    }

    /**
     * Checks if the owner has given field-fill-in permission.
     *
     * @return true when given, false when not
     */
    public boolean mayFill()
    {
        return (getPermissions() & 0x0100) != 0;
    }

    /**
     * Checks if the owner has given extraction permission.
     *
     * @return true when given, false when not
     */
    public boolean mayExtract()
    {
        return (getPermissions() & 0x0200) != 0;
    }

    /**
     * Checks if the owner has given assembly permission.
     *
     * @return true when given, false when not
     */
    public boolean mayAssemble()
    {
        return (getPermissions() & 0x0400) != 0;
    }

    /**
     * Checks if the owner has given hi-print permission.
     *
     * @return true when given, false when not
     */
    public boolean mayPrintHigh()
    {
        return (getPermissions() & 0x0800) != 0;
    }

    /**
     * Allows or disallows low-print permission.
     *
     * @param print if true, low-print permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowPrintLow(boolean print)
    {
        // The old state is read before the change so it can be returned.
        final boolean was = this.mayPrintLow();
        this.setPermissionBit(0x0004, print);
        return was;
    }

    /**
     * Allows or disallows security permission.
     *
     * @param secure if true, the secure permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     * @see StandardEncryptionPermissions#maySecure
     */
    public boolean allowSecure(boolean secure)
    {
        final boolean was = this.maySecure();
        this.setPermissionBit(0x0002, secure);
        return was;
    }

    /**
     * Allows or disallows modification permission.
     *
     * @param copy if true, the modification permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowModify(boolean copy)
    {
        final boolean was = this.mayModify();
        this.setPermissionBit(0x0008, copy);
        return was;
    }

    /**
     * Allows or disallows copy permission.
     *
     * @param copy if true, the copy permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowCopy(boolean copy)
    {
        final boolean was = this.mayCopy();
        this.setPermissionBit(0x0010, copy);
        return was;
    }

    /**
     * Allows or disallows add permission.
     *
     * @param add if true, the add permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowAdd(boolean add)
    {
        final boolean was = this.mayAdd();
        // 0x00020 equals 0x0020, the same bit that mayAdd tests.
        this.setPermissionBit(0x00020, add);
        return was;
    }

    /**
     * Allows or disallows field-fill-in permission.
     *
     * @param fill if true, the field-fill-in permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowFill(boolean fill)
    {
        final boolean was = this.mayFill();
        this.setPermissionBit(0x0100, fill);
        return was;
    }

    /**
     * Allows or disallows extraction permission.
     *
     * @param extract if true, the extraction permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowExtract(boolean extract)
    {
        final boolean was = this.mayExtract();
        this.setPermissionBit(0x0200, extract);
        return was;
    }

    /**
     * Allows or disallows assembly permission.
     *
     * @param assemble if true, the assembly permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowAssemble(boolean assemble)
    {
        final boolean was = this.mayAssemble();
        this.setPermissionBit(0x0400, assemble);
        return was;
    }

    /**
     * Allows or disallows hi-print permission.
     * If hi-print is allowed, low-print is also allowed.
     *
     * @param print if true, hi-print permission is allowed; otherwise not
     * @return indication of whether this permission was previously given
     */
    public boolean allowPrintHigh(boolean print)
    {
        // Returns only the previous high-print state, not the low-print one.
        final boolean was = this.mayPrintHigh();
        this.setPermissionBit(0x0800, print);
        // Granting high print also grants low print. Revoking high print leaves low print as it
        // was.
        if (print) this.setPermissionBit(0x0004, print);
        return was;
    }

    /**
     * Gets the PermissionProvider reflecting the encryption specification.
     *
     * @return a new permission provider reflecting the encryption specification
     */
    public PermissionProvider getPermissionProvider()
    {
        // Built from the current bits, so later allow calls do not change a provider already
        // returned.
        return new PermissionProviderStandard(getPermissions());
    }

    /**
     * Gets the permission bits.
     *
     * @return an Integer representing the user access permissions.
     */
    public Integer getPermissions()
    {
        return permissions;
    }

    /**
     * Sets or clears a specific permission bit.
     *
     * @param mask the permission bit, as defined by the constant
     * @param set  whether the permission is to be granted
     */
    private void setPermissionBit(int mask, boolean set)
    { 
        // Unboxes the stored Integer; it is set in the constructor and is never null afterwards.
        int tmp = getPermissions();

        if (set)
        { 
            tmp |= mask;
        }
        else
        { 
            // 0xFFFFFFFF ^ mask equals ~mask; for mask 0x0010 it is 0xFFFFFFEF, which clears just
            // that bit. Callers pass only masks inside 0x0F3E, so the forced bits from the
            // constructor stay set.
            tmp &= (0xFFFFFFFF ^ mask);
        }

        // Boxed back into the Integer field.
        permissions = tmp;
    }
}
