/*
 * Writes a count and then each key and value in ascending key order. Reading uses append, which
 * stays cheap because the keys arrive already sorted.
 */
package com.solvelin.appsupport.subclasses;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A SparseArray that serializes its keys and values itself (SparseArray's own fields are not Serializable). */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The boolean only selects this constructor; its value is not used.
     */
    public SerializableSparseArray(boolean dummy) { super(); }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int n = size();
        out.writeInt(n);
        for(int i = 0; i < n; i++) {
            out.writeInt(keyAt(i));
            // Each value must itself be serializable, or the write fails.
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int n = in.readInt();
        for(int i = 0; i < n; i++) {
            int key = in.readInt();
            append(key, (E)in.readObject());
        }
    }
}
