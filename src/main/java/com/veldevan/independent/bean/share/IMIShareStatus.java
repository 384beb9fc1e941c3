/*
 * Maps share states to the numbers 0 to 8 and back.
 */
package com.veldevan.independent.bean.share;

/**
 * State of a device share. The number is the one the share services use
 * (the IoT platform's share status + 1).
 */
public enum IMIShareStatus {
    /** sent, waiting for the receiver */
    pending(0),
    /** the receiver accepted it */
    accept(1),
    /** the receiver refused it */
    reject(2),
    /** the sender took it back before it was answered */
    cancel(3),
    /** nobody answered in time */
    timeout(4),
    /** the share failed */
    error(5),
    /** another account accepted it first */
    grab(6),
    /** deleted */
    delect(7),
    /** the device was unbound */
    unbind(8);

    /**
     * Each constant carries its own fixed number rather than its ordinal, though the two are equal
     * here.
     */
    private final int value;

    IMIShareStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * @return the state with this number; an unknown number gives error
     */
    public static IMIShareStatus valueOf(int value) {
        for (IMIShareStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return error;
    }
}
