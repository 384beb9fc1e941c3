/*
 * Provides an ArrayList that serializes itself through Externalizable in its own format: an int
 * element count, then each element as an object. readExternal expects exactly what writeExternal
 * produced, and both rethrow any failure unchecked through sneakyThrow.
 */
package com.xiaomi.smarthome.common.plug.utils;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SerializableList<E> extends ArrayList<E> implements Externalizable {

    private static final long serialVersionUID = -4530779262273287465L;

    public SerializableList() {
    }

    public SerializableList(Collection<? extends E> collection) {
        super(collection);
    }

    @Override
    public void readExternal(ObjectInput in) {
        try {
            // The count comes first so the loop knows how many objects to read; ensureCapacity
            // grows the backing array once, and elements are appended after any already held.
            int size = in.readInt();
            ensureCapacity(size);
            for (int i = 0; i < size; i++) {
                add((E) in.readObject());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        try {
            // The count covers every element, since non-serializable ones still take a slot, which
            // keeps the reader's loop in step.
            out.writeInt(size());
            for (int i = 0; i < size(); ++i) {
                if (get(i) instanceof Serializable) {
                    out.writeObject(get(i));
                } else {
                    // Elements that are not serializable are written as null.
                    out.writeObject(null);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable escapes unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
