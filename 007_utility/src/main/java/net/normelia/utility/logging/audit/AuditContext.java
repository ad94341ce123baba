/*
 * Holds one earlier value of type T: storeOldData sets it, getOldData reads it back, and clear
 * resets it to null.
 */
package net.normelia.utility.logging.audit;

public class AuditContext<T> {

    private T previousState;

    /**
     * 保存旧数据
     */
    public void storeOldData(T oldData) {
        this.previousState = oldData;
    }

    public T getOldData() {
        return this.previousState;
    }

    public void clear() {
        this.previousState = null;
    }

}
